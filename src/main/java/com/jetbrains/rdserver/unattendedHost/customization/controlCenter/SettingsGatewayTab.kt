/*
 * Provides the control centre's settings tab. getControl builds a horizontal grid from the tab and
 * its lifetime and wraps it in margins. The two small function objects below produce the
 * description label and call openSettings when they are invoked.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.application
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.CodeWithMePluginBundle

/** The control centre's tab that opens the host's settings. */
internal class SettingsGatewayTab : ControlCenterTab {
  override val title: String get() = CodeWithMePluginBundle.message("control.center.settings.tab")

  override fun getControl(lifetime: Lifetime, session: ClientAppSession): BeControl =
    horizontalGrid(GatewayGridBuilder(lifetime, this)).withMargin(GatewayMargins)

  /**
   * invokeLater queues the dialog on the UI thread, so this can be called from any thread; the
   * dialog shows the default project's settings, not those of an open project.
   */
  fun openSettings() = application.invokeLater {
    ShowSettingsUtil.getInstance().showSettingsDialog(ProjectManager.getInstance().defaultProject)
  }
}

internal class GatewayFirstColumn(private val lifetime: Lifetime, private val tab: SettingsGatewayTab) : () -> BeControl {
  override fun invoke(): BeControl = label(CodeWithMePluginBundle.message("control.center.settings.description"))
}

internal class GatewayButtonClick(private val tab: SettingsGatewayTab) : () -> Unit {
  override fun invoke() = tab.openSettings()
}
