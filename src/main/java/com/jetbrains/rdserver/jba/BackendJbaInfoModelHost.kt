/*
 * Exposes JetBrains Account data and operations to backend code by forwarding them to the
 * session's RD protocol model. Two property views derive the current user data and ID token from
 * the model's auth data property. Each suspend method wraps its arguments in a model parameter
 * object, starts the matching remote call, suspends until it answers, and converts the reply back
 * to the JBAccountInfoService type with fromModel.
 */
package com.jetbrains.rdserver.jba

import com.intellij.ide.gdpr.Version
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.GetLicensesParams
import com.jetbrains.rd.ide.model.IssueTrialLicenseParams
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.RecordAgreementAcceptanceParams
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rdserver.core.protocol

internal class BackendJbaInfoModelHost(private val session: ClientAppSession) {
  companion object {
    /**
     * Returns the instance registered as a service of the given session, and throws the
     * serviceNotFoundError result if none is registered.
     */
    fun getInstance(session: ClientAppSession): BackendJbaInfoModelHost {
      return session.getService(BackendJbaInfoModelHost::class.java)
             ?: throw serviceNotFoundError(session, BackendJbaInfoModelHost::class.java)
    }
  }

  /**
   * The getter reads session.protocol again on every access instead of caching the model.
   */
  private val jbaInfoModel get() = session.protocol.jbaInfoModel
  /**
   * This is null when there is no auth data or the auth data has no user; otherwise it is the
   * model user converted with fromModel.
   */
  val userData: com.jetbrains.rd.util.reactive.IPropertyView<JBAccountInfoService.JBAData?> =
    (jbaInfoModel).jbaAuthData
      .map { (it?.jbaUser)?.fromModel() }
  /**
   * This is null whenever there is no auth data.
   */
  val idToken: com.jetbrains.rd.util.reactive.IPropertyView<String?> =
    (jbaInfoModel).jbaAuthData
      .map { it?.idToken }

  suspend fun getServiceConfiguration(): JBAccountInfoService.JbaServiceConfiguration {
    return jbaInfoModel.getServiceConfiguration.startSuspending(Unit).fromModel()
  }
  suspend fun performLogin(loginMode: JBAccountInfoService.LoginMode, authProviderId: String?): JBAccountInfoService.LoginResult {
    return jbaInfoModel.performLogin.startSuspending(LoginParams(loginMode.toModel(), authProviderId)).fromModel()
  }
  suspend fun getAvailableLicenses(productCode: String): JBAccountInfoService.LicenseListResult {
    return jbaInfoModel.getAvailableLicenses.startSuspending(GetLicensesParams(productCode)).fromModel()
  }
  suspend fun issueTrialLicense(productCode: String, consentOptions: List<String>): JBAccountInfoService.LicenseListResult {
    // IssueTrialLicenseParams takes the consent options first and the product code second.
    return jbaInfoModel.issueTrialLicense.startSuspending(IssueTrialLicenseParams(consentOptions, productCode)).fromModel()
  }
  /**
   * This sends the same parameter type as getAvailableLicenses, but to the dry-run call, and
   * passes no consent options.
   */
  suspend fun dryRunIssueTrialLicense(productCode: String): JBAccountInfoService.LicenseListResult {
    return jbaInfoModel.issueTrialLicenseDryRun.startSuspending(GetLicensesParams(productCode)).fromModel()
  }
  /**
   * The acceptance record carries the agreement version as its toString text.
   */
  suspend fun recordAgreementAcceptance(productCode: String, documentName: String, acceptedVersion: Version): JBAccountInfoService.AgreementAcceptanceResult {
    return jbaInfoModel.recordAgreementAcceptance.startSuspending(RecordAgreementAcceptanceParams(productCode, documentName, acceptedVersion.toString())).fromModel()
  }
}
