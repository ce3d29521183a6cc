/*
 * Offers the widget only while the unattended host session has an id, and shows that id in the
 * bundle's status.bar.session text.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.unattendedHost.UnattendedHostSession

/** The status-bar widget that names the unattended host's session the client works in. */
class ThinClientStatusBarWidget : StatusBarWidgetFactory {
  override val id: String get() = "ThinClientStatusBarWidget"

  override fun isAvailable(project: Project): Boolean = UnattendedHostSession.sessionId() != null

  override fun createWidget(project: Project): StatusBarWidget = object : StatusBarWidget {
    override val id: String get() = this@ThinClientStatusBarWidget.id
    // The id is read again on every text request, so the text follows a changed id; once the id is
    // null, the text is built with an empty id.
    override val text: String get() = PlatformFrontendSplitBundle.message("status.bar.session", UnattendedHostSession.sessionId() ?: "")
  }
}
