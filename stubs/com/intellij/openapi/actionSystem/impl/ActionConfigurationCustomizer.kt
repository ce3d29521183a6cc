// Stand-in for the host platform: com.intellij.openapi.actionSystem.impl.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.extensions.ExtensionPointName

/** Customizes the host's actions once they are registered: the extensions of com.intellij.actionConfigurationCustomizer. */
interface ActionConfigurationCustomizer {
  interface LightCustomizeStrategy {
    suspend fun customize(actionRegistrar: ActionRuntimeRegistrar)
  }

  companion object {
    val EP = ExtensionPointName<ActionConfigurationCustomizer>("com.intellij.actionConfigurationCustomizer")

    /** Runs every light customizer against the action manager, as the host does at start. */
    suspend fun customizeAll(manager: ActionManager) {
      val registrar = object : ActionRuntimeRegistrar {
        override fun getActionOrStub(id: String): AnAction? = manager.getAction(id)
        override fun registerAction(id: String, action: AnAction) = manager.registerAction(id, action)
        override fun replaceAction(id: String, action: AnAction) = manager.replaceAction(id, action)
      }
      for (customizer in EP.extensionList) (customizer as? LightCustomizeStrategy)?.customize(registrar)
    }
  }
}
