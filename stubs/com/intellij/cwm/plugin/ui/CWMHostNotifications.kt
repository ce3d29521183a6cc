// Stand-in for the bundled collaboration plugin: com.intellij.cwm.plugin.ui.
package com.intellij.cwm.plugin.ui

object CWMHostNotifications {
  enum class DisplayId(val value: String) {
    TERMINAL_SHARED_STATUS("cwm.terminal.shared.status"),
  }
}
