/*
 * Replaces the registered "Terminal.NewTab" action at startup with a variant that opens a terminal
 * directly when no guests are connected to the project. When guests are connected, it instead
 * shows a popup offering a private or a shared terminal. Both popup entries build the widget
 * through one lambda supplied by the replacement action. The shared entry then retitles the widget
 * and hands its tool window content to BackendShareTerminalAction.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rdserver.CodeWithMePluginBundle
import java.awt.Point
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import org.jetbrains.plugins.terminal.action.TerminalNewTabAction

internal class BackendTerminalActionConfigurationCustomizer : ActionConfigurationCustomizer, ActionConfigurationCustomizer.LightCustomizeStrategy {
  companion object {
    private val LOG: Logger = Logger.getInstance(BackendTerminalActionConfigurationCustomizer::class.java)
  }

  override suspend fun customize(actionRegistrar: ActionRuntimeRegistrar) {
    LOG.trace("Patch action 'Terminal.NewTab'...")
    // Only actionPerformed is overridden, so the rest of TerminalNewTabAction stays as is and
    // super.actionPerformed serves as the no-guest path.
    actionRegistrar.replaceAction("Terminal.NewTab", object : TerminalNewTabAction() {
      override fun actionPerformed(e: AnActionEvent) {
        // When connectors() yields null the action returns before checking guests, so no terminal
        // of either kind is opened.
        val connectors = BackendTerminalHost.connectors() ?: return
        val project = e.project ?: return
        val manager = TerminalToolWindowManager.getInstance(project)

        val userManager = UserManager.getInstance(project)
        if (userManager.hasGuests.value) {
          LOG.info("There are connected guests, suggest to create private or shared terminal")
          // The lambda is not run here; a widget is created only when a popup entry is chosen, so
          // dismissing the popup creates nothing.
          showAddNewTerminalPopup(e) { manager.createShellWidget(null, null, true, true) }
        } else {
          LOG.info("There are no connected guests, just create a private terminal")
          super.actionPerformed(e)
        }
      }
    })
  }

  private fun showAddNewTerminalPopup(e: AnActionEvent, startTerminalWidget: () -> TerminalWidget) {
    val createPrivateTerminalTitle = CodeWithMePluginBundle.getLazyMessage("action.create.private.terminal")
    val createPrivateTerminalAction = object : DumbAwareAction(createPrivateTerminalTitle) {
      override fun actionPerformed(e: AnActionEvent) {
        startTerminalWidget()
      }
    }

    val createSharedTerminalTitle = CodeWithMePluginBundle.getLazyMessage("action.create.shared.terminal")
    val createSharedTerminalAction = object : DumbAwareAction(createSharedTerminalTitle, AllIcons.CodeWithMe.CwmShared) {
      override fun actionPerformed(e: AnActionEvent) {
        // Connectors are read before the widget exists; if they are null, the terminal is still
        // created and retitled but never shared.
        val connectors = BackendTerminalHost.connectors()

        val widget = startTerminalWidget()
        widget.terminalTitle.change {
          userDefinedTitle = CodeWithMePluginBundle.message("action.create.shared.terminal")
        }

        if (connectors == null) {
          return
        }

        val project = e.project ?: return
        val toolWindowManager = TerminalToolWindowManager.getInstance(project)
        // Sharing is skipped silently when the new widget has no container or content in the
        // terminal tool window.
        val content = toolWindowManager.getContainer(widget)?.content ?: return
        BackendShareTerminalAction().actionPerformedInTerminalToolWindow(e, project, content, widget)
      }
    }

    val group = DefaultActionGroup(
      createPrivateTerminalAction,
      createSharedTerminalAction,
    )

    val popup = JBPopupFactory.getInstance()
      .createActionGroupPopup(null, group, e.dataContext, false, true, true, null, -1, null)

    // The popup is anchored at the bottom-left corner of the component that received the
    // triggering input event, at y equal to its height.
    val component = e.inputEvent!!.component
    popup.show(RelativePoint(component, Point(0, component.height)))
  }
}
