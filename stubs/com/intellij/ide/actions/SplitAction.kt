// Stand-in for the host platform: com.intellij.ide.actions.SplitAction.
package com.intellij.ide.actions

import com.intellij.openapi.util.Key

object SplitAction {
  /** Set on a file whose editor tab may not be split. */
  @JvmField val FORBID_TAB_SPLIT: Key<Boolean> = Key.create("FORBID_TAB_SPLIT")
}
