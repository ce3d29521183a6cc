// Stand-in for the host platform: com.intellij.openapi.options.ex (the settings editor that pages see, and its card panel).
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JPanel

/** The settings editor as a page sees it in its data context: it finds other pages and selects one. */
abstract class Settings {
  abstract fun find(id: String): Configurable?
  abstract fun select(configurable: Configurable?)

  companion object {
    @JvmField val KEY: DataKey<Settings> = DataKey.create("SettingsEditor")
  }
}

object ConfigurableCardPanel {
  /** The UI of [configurable], made now; an empty panel for a page without one. */
  @JvmStatic fun createConfigurableComponent(configurable: Configurable): JComponent =
    (configurable.createComponent() ?: JPanel()).also { configurable.reset() }
}
