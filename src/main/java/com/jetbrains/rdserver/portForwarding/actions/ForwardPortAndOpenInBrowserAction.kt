/*
 * Offers an action that, for a port-forwarding suggestion in the data context, forwards the
 * suggested host port and then opens the forwarded port in a browser. The update method hides the
 * action once ForwardPortAction reports that port as already forwarded. The actionPerformed method
 * needs both a suggestion and a project, and stops quietly if either is missing or forwarding
 * returns null.
 */
package com.jetbrains.rdserver.portForwarding.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys

internal class ForwardPortAndOpenInBrowserAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT;

  override fun update(e: AnActionEvent) {
    // Without a suggestion the method returns early and leaves the presentation unchanged.
    val suggestion = e.dataContext.getData(PortForwardingDataKeys.SUGGESTION) ?: return
    val isPortForwarded = ForwardPortAction.isPortForwarded(suggestion.suggestedHostPort)
    e.presentation.isVisible = !isPortForwarded
    e.presentation.text = PlatformSplitBundle.message(actionTextKey)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val suggestion = e.dataContext.getData(PortForwardingDataKeys.SUGGESTION) ?: return
    val project = e.project ?: return
    val forwardedPort = ForwardPortAction.forwardPortForSuggestion(suggestion, project) ?: return
    // Opening the browser is queued to run later on the application, after forwarding has
    // returned.
    application.invokeLater {
      OpenInBrowserAction.openInBrowser(forwardedPort)
    }
  }

  companion object {
    // Bundle key for the action text, stored XOR-encoded
    @Suppress("SSBasedInspection")
    private val actionTextKey: String = run {
      val chars = "".toCharArray()
      val keys = intArrayOf(103, 38, 72, 81, 30, 120, 37)
      var i = 0
      do {
        // The key index wraps every seven characters, and each mask combines 88 with that key.
        chars[i] = (chars[i].code xor (88 xor keys[i % 7])).toChar()
        i++
      } while (i < chars.size)
      // The text key is computed once when the companion initializes and is reused by every update
      // call.
      String(chars).intern()
    }
  }
}
