/*
 * Converts account data between the protocol model types and the account service's types. Login,
 * license and agreement results arrive from the model and become service objects through the
 * fromModel functions. A login mode chosen on the service side goes back to the model through
 * toModel. Each function copies fields or maps enum cases one to one, and each when is an
 * expression, so a new case on either side will not compile until it is mapped.
 */
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.JbaServiceConfigurationModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel

// The account's data between the host's account service and the protocol model.

fun JbaUserModel.fromModel(): JBAccountInfoService.JBAData = JBAccountInfoService.JBAData(id, loginName, email, presentableName)

fun JbaServiceConfigurationModel.fromModel(): JBAccountInfoService.JbaServiceConfiguration =
  JBAccountInfoService.JbaServiceConfiguration(accountUrl, authUrl)

/**
 * A result with no user keeps a null user, so only the error message comes across.
 */
fun LoginResultModel.fromModel(): JBAccountInfoService.LoginResult = JBAccountInfoService.LoginResult(user?.fromModel(), errorMessage)

fun LicenseListResultModel.fromModel(): JBAccountInfoService.LicenseListResult = JBAccountInfoService.LicenseListResult(licenseIds, errorMessage)

fun AgreementAcceptanceResultModel.fromModel(): JBAccountInfoService.AgreementAcceptanceResult = when (this) {
  AgreementAcceptanceResultModel.Accepted -> JBAccountInfoService.AgreementAcceptanceResult.ACCEPTED
  AgreementAcceptanceResultModel.Failed -> JBAccountInfoService.AgreementAcceptanceResult.FAILED
}

fun JBAccountInfoService.LoginMode.toModel(): LoginModeModel = when (this) {
  JBAccountInfoService.LoginMode.AUTO -> LoginModeModel.Auto
  JBAccountInfoService.LoginMode.BROWSER -> LoginModeModel.Browser
  JBAccountInfoService.LoginMode.TOKEN -> LoginModeModel.Token
}
