// Stand-in for the host platform: com.intellij.openapi.actionSystem.ex.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction

/** Lets a customizer register or replace actions while the host sets its actions up. */
interface ActionRuntimeRegistrar {
  fun getActionOrStub(id: String): AnAction?
  fun registerAction(id: String, action: AnAction)
  fun replaceAction(id: String, action: AnAction)
}
