/*
 * Extension point for checking an action's requested timestamp set against the actual one in a
 * client app session.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName

interface BackendActionTimestampValidator {
    companion object {
        val EP = ExtensionPointName<BackendActionTimestampValidator>("")
    }

    /**
     * The return type is nullable, so an implementation may return null instead of an upgrade
     * result.
     */
    fun validate(session: ClientAppSession, actionId: String, requestSet: ActionTimestampSet, actualSet: ActionTimestampSet): TimestampUpgradeResult?
}
