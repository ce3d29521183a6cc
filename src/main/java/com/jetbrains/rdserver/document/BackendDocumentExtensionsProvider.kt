/*
 * Defines an extension point where registered providers each return a list of document extensions
 * for a given client app session and document.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.DocumentExtension

internal interface BackendDocumentExtensionsProvider {
  fun getExtensions(session: ClientAppSession, document: Document): List<DocumentExtension>

  companion object {
    // Registered providers are looked up through this extension point name.
    val EP_NAME: ExtensionPointName<BackendDocumentExtensionsProvider> = ExtensionPointName("")
  }
}
