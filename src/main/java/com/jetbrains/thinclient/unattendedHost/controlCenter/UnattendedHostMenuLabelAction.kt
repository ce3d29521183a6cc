package com.jetbrains.thinclient.unattendedHost.controlCenter

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Key
import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus
import com.jetbrains.thinclient.unattendedHost.UnattendedHostSession
import com.jetbrains.thinclient.unattendedHost.controlCenter.ui.HostLabelDropdown
import javax.swing.JComponent
import javax.swing.SwingUtilities

/** The status of the connection that the host label shows: how it stands, and its name. */
data class StatusLabelUpdate(val kind: MetricsStatus, val name: String)

/**
 * The toolbar label of the unattended host's session, shown as a [HostLabelDropdown]; a click opens the host's menu, whose actions
 * are updated for [ACTION_PLACE].
 */
class UnattendedHostMenuLabelAction : AnAction(), CustomComponentAction {
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent = HostLabelDropdown(this, place, presentation)

  override fun update(e: AnActionEvent) {
    val sessionId = UnattendedHostSession.sessionId()
    e.presentation.isEnabledAndVisible = sessionId != null
    e.presentation.text = sessionId
  }

  override fun actionPerformed(e: AnActionEvent) {
    val menu = ActionManager.getInstance().getAction(MENU_GROUP_ID) as? ActionGroup ?: return
    val popup = JBPopupFactory.getInstance().createActionGroupPopup(null, menu, e.dataContext, false, false, false, null, -1, null, ACTION_PLACE)
    // The menu closes when the frame under it moves or resizes, unless it is detached
    e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)?.let { SwingUtilities.getWindowAncestor(it) }?.addComponentListener(UnattendedHostPopupCloser(popup))
    popup.showInBestPositionFor(e.dataContext)
  }

  companion object {
    const val ACTION_PLACE: String = "UnattendedHostMenu"
    const val MENU_GROUP_ID: String = "UnattendedHostMenu"
    val STATUS_KEY: Key<StatusLabelUpdate> = Key.create("UnattendedHostMenuLabelAction.status")
  }
}
