package com.jetbrains.rd.platform.codeWithMe.users

import com.intellij.codeWithMe.ClientId
import com.jetbrains.codeWithMe.model.RdUserModel

/** The client id of the user's session. */
fun RdUserModel.getClientId(): ClientId = ClientId(clientIdValue)
