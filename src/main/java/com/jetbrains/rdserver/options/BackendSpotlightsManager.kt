/*
 * Highlights, in a settings page's Swing tree, the labels and buttons whose text contains the
 * client's search text, and restores them once they stop matching. Each change of the session's
 * search text starts a full recursive walk of the page component. A component's opacity and any
 * explicitly set background are stored in a client property on its first highlight, so later
 * matches keep that look and a later miss puts it back.
 */
package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import java.awt.Color
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel

/** Marks, on the pages that a client shows, the labels and buttons whose text holds the client's settings search. */
internal class BackendSpotlightsManager(
  project: Project?,
  providers: List<BackendTreeGroupProvider>,
  private val remoteSettings: RemoteSettingsSession,
  lifetime: Lifetime,
  coroutineScope: CoroutineScope,
) {
  /**
   * The subscription lasts as long as lifetime. The text is trimmed, so a search of only spaces
   * clears every mark.
   */
  fun installSpotlightPainter(component: JComponent, configurable: Configurable, lifetime: Lifetime) {
    remoteSettings.searchText.advise(lifetime) { text -> spotlight(component, text.trim()) }
  }

  private fun spotlight(container: Container, text: String) {
    for (child in container.components) {
      val childText = (child as? JLabel)?.text ?: (child as? AbstractButton)?.text
      if (child is JComponent && childText != null) {
        // An empty search never matches, so it restores every marked child. Example: the search
        // "font" hits a label "Editor Font", whatever the case.
        val hit = text.isNotEmpty() && childText.contains(text, ignoreCase = true)
        val saved = child.getClientProperty(SAVED_LOOK_KEY) as? Pair<*, *>
        if (hit) {
          // Only the first hit saves the look, so the yellow is never stored as the original. Null
          // stands for a background that was not set explicitly.
          if (saved == null) child.putClientProperty(SAVED_LOOK_KEY, child.isOpaque to (if (child.isBackgroundSet) child.background else null))
          child.isOpaque = true
          child.background = JBColor.YELLOW
        }
        else if (saved != null) {
          child.isOpaque = saved.first as Boolean
          child.background = saved.second as Color?
          child.putClientProperty(SAVED_LOOK_KEY, null)
        }
      }
      // Recurses into every container, including marked labels and buttons, so nested components
      // are reached at any depth.
      if (child is Container) spotlight(child, text)
    }
  }
}

private const val SAVED_LOOK_KEY = "BackendSpotlightsManager.savedLook"
