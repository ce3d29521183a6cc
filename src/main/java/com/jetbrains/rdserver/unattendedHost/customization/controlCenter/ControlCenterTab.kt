package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

/** A tab of the control centre that the unattended host shows its controller client. */
interface ControlCenterTab {
  val title: String

  fun getControl(lifetime: Lifetime, session: ClientAppSession): BeControl

  companion object {
    val EP_NAME = ExtensionPointName<ControlCenterTab>("com.jetbrains.rdserver.unattendedHost.customization.controlCenter.ControlCenterTab")
  }
}
