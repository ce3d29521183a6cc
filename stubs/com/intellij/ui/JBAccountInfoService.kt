// Stand-in for the host platform: com.intellij.ui.JBAccountInfoService, the account sign-in service (not rebuilt: its types only).
package com.intellij.ui

/** The user's account: sign-in, licences and agreements. */
interface JBAccountInfoService {
  data class JBAData(val id: String, val loginName: String?, val email: String?, val presentableName: String?)

  data class JbaServiceConfiguration(val accountUrl: String?, val authUrl: String?)

  enum class LoginMode { AUTO, BROWSER, TOKEN }

  /** How a sign-in ended: the user, or why there is none. */
  data class LoginResult(val user: JBAData?, val errorMessage: String?)

  /** The licences of a product, or why they could not be had. */
  data class LicenseListResult(val licenseIds: List<String>, val errorMessage: String?)

  enum class AgreementAcceptanceResult { ACCEPTED, FAILED }
}
