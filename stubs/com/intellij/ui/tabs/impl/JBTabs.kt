// Stand-in for the host platform: com.intellij.ui.tabs.impl.
package com.intellij.ui.tabs.impl

import javax.swing.JPanel

/** A row of tabs, drawn with a border of [borderThickness] pixels. */
open class JBTabsImpl : JPanel() {
  var borderThickness: Int = 1
}

/** The tabs of an editor window. */
open class JBEditorTabs : JBTabsImpl()
