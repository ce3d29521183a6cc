// Stand-in for the host platform: com.intellij.ui.TreeUIHelper.
package com.intellij.ui

import javax.swing.JTree

/** Adds the host's look to trees: the stand-in's trees search by their first letters as Swing's do. */
open class TreeUIHelper {
  fun installTreeSpeedSearch(tree: JTree) {}

  companion object {
    private val instance = TreeUIHelper()
    @JvmStatic fun getInstance(): TreeUIHelper = instance
  }
}
