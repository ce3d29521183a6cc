/*
 * Extension point through which registered implementations handle requests for a backend thread
 * dump.
 */
package com.jetbrains.rd.platform.diagnostics

import com.intellij.openapi.extensions.ExtensionPointName

interface BackendThreadDumper {
    fun requestBackendThreadDump()
    companion object {
        val EP_NAME: ExtensionPointName<BackendThreadDumper> = ExtensionPointName.create("")
    }
}
