// Stand-in for the host platform: com.intellij.openapi.options.newEditor.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import javax.swing.JPanel

/** A page with a marker text beside its name. */
interface ConfigurableMarkerProvider {
  fun getMarkerText(): String?
  fun setMarkerText(text: String?)
}

/** A page asks the settings editor to check it again. */
fun interface ExternalUpdateRequest {
  fun requestUpdate(configurable: Configurable)

  companion object {
    @JvmField val TOPIC: Topic<ExternalUpdateRequest> = Topic("settings update requests", ExternalUpdateRequest::class.java)
  }
}

/** The settings editor: it shows the page that is selected. */
open class SettingsEditor : JPanel() {
  var selected: Configurable? = null
    private set

  fun select(configurable: Configurable?) {
    selected = configurable
  }
}

object SettingsTreeView {
  /** The project that [configurable]'s settings apply to: the given one, or the project a project page names. */
  @JvmStatic fun prepareProject(project: Project?, configurable: Configurable): Project? =
    project ?: (configurable as? ConfigurableProjectProvider)?.project
}
