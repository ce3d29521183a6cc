// Stand-in for the protocol model: com.jetbrains.rd.ide.model (the client's account, which the host asks it about).
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

/**
 * Plain data and enums for the client's account: the user and sign-in data, service addresses,
 * login, licence and agreement parameters and results, which JbaInfoModel carries as a property
 * and as the request and answer types of its calls.
 */
data class JbaUserModel(val id: String, val loginName: String?, val email: String?, val presentableName: String?)

data class JbaAuthDataModel(val jbaUser: JbaUserModel?, val idToken: String?)

data class JbaServiceConfigurationModel(val accountUrl: String?, val authUrl: String?)

enum class LoginModeModel { Auto, Browser, Token }

data class LoginParams(val loginMode: LoginModeModel, val authProviderId: String?)

data class LoginResultModel(val user: JbaUserModel?, val errorMessage: String?)

data class GetLicensesParams(val productCode: String)

data class IssueTrialLicenseParams(val consentOptions: List<String>, val productCode: String)

data class LicenseListResultModel(val licenseIds: List<String>, val errorMessage: String?)

data class RecordAgreementAcceptanceParams(val productCode: String, val documentName: String, val acceptedVersion: String)

enum class AgreementAcceptanceResultModel { Accepted, Failed }

/** The client's account: its sign-in data, and the calls the client answers. */
class JbaInfoModel {
  val jbaAuthData = Property<JbaAuthDataModel?>(null)
  val getServiceConfiguration = RdCall<Unit, JbaServiceConfigurationModel>()
  val performLogin = RdCall<LoginParams, LoginResultModel>()
  val getAvailableLicenses = RdCall<GetLicensesParams, LicenseListResultModel>()
  val issueTrialLicense = RdCall<IssueTrialLicenseParams, LicenseListResultModel>()
  val issueTrialLicenseDryRun = RdCall<GetLicensesParams, LicenseListResultModel>()
  val recordAgreementAcceptance = RdCall<RecordAgreementAcceptanceParams, AgreementAcceptanceResultModel>()
}

val IProtocol.jbaInfoModel: JbaInfoModel get() = getOrCreateExtension("jbaInfoModel") { JbaInfoModel() }
