// Stand-in for the host platform: com.intellij.ui.content.
package com.intellij.ui.content

import javax.swing.JComponent

/** A tab of a tool window. */
open class Content(val component: JComponent?, var displayName: String) {
  var tabName: String = displayName
}
