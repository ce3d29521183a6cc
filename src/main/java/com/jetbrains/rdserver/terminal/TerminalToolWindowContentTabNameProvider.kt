/*
 * Names a terminal tab only when its widget's backend connector is marked shared, removing the
 * widget's title tag from the display name; any other case yields null.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import com.jetbrains.rd.ide.model.RdContentTabName
import com.jetbrains.rd.platform.codeWithMe.toolWindow.ToolWindowContentTabNameProvider
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

class TerminalToolWindowContentTabNameProvider : ToolWindowContentTabNameProvider {

    companion object {
        private fun passException(e: IllegalStateException) = e
    }

    override fun getSelectedContentName(project: Project, toolWindowId: String, content: Content): RdContentTabName? {
        try {
            val hostId = BackendTerminalHost.getConnectors()
            // A non-null connector result limits handling to the tool window with id Terminal.
            if (hostId != null && toolWindowId != "Terminal") {
                return null
            }

            val terminalManager = TerminalToolWindowManager.getInstance(project)
            // With hostId null no widget can match, because content is never null.
            var selectedWidget = terminalManager.terminalWidgets.firstOrNull { widget ->
                val widgetContent = if (hostId != null) terminalManager.getContainer(widget)?.content else null
                widgetContent == content
            }

            if (selectedWidget == null) return null

            // Stays null unless the connector is a BackendTtyConnector and hostId is non-null.
            val isShared = (selectedWidget.ttyConnector as? BackendTtyConnector)?.shared?.let { shared ->
                hostId?.let { shared.value }
            }
            if (isShared != true) return null
            // Example: display name "bash (ssh)" with tag "ssh" becomes "bash"; a missing tag
            // yields null.
            return selectedWidget.terminalTitle.tag
                ?.let { RdContentTabName(content.displayName.replace(" ($it)", "")) }
        }
        catch (e: IllegalStateException) {
            throw passException(e)
        }
    }
}
