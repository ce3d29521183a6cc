/*
 * Gives connections a holder for keyed user data via UserDataHolderBase.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.util.UserDataHolderBase

class ConnectionUserData : UserDataHolderBase() {
}
