// Stand-in for the host platform: com.intellij.util.ui.accessibility.ScreenReader.
package com.intellij.util.ui.accessibility

/** Whether a screen reader is on: the stand-in takes it from the javax.accessibility.screen_reader_present property. */
object ScreenReader {
  @JvmStatic fun isActive(): Boolean = System.getProperty("javax.accessibility.screen_reader_present").toBoolean()
}
