// Stand-in for the host platform: com.intellij.openapi.wm.impl.status.InfoAndProgressPanel.
package com.intellij.openapi.wm.impl.status

object InfoAndProgressPanel {
  /** The client property of a balloon's content that the status bar makes only to measure it. */
  @JvmField val FAKE_BALLOON = Any()
}
