// Stand-in for the host platform: com.intellij.util.ui.accessibility.
package com.intellij.util.ui.accessibility

/** Whether a screen reader is on: the stand-in takes it from the javax.accessibility.screen_reader_present property. */
object ScreenReader {
  @JvmStatic fun isActive(): Boolean = System.getProperty("javax.accessibility.screen_reader_present").toBoolean()
}

/** Announces text to a screen reader through the component's accessible context. */
object AccessibleAnnouncerUtil {
  @JvmStatic fun isAnnouncingAvailable(): Boolean = ScreenReader.isActive()

  @JvmStatic fun announce(component: java.awt.Component, message: String, interrupt: Boolean) {
    component.accessibleContext?.firePropertyChange(javax.accessibility.AccessibleContext.ACCESSIBLE_TEXT_PROPERTY, null, message)
  }
}

object AccessibleContextUtil {
  /** The non-empty strings joined by the separator. */
  @JvmStatic fun combineAccessibleStrings(first: String?, separator: String, second: String?): String? =
    listOfNotNull(first?.takeIf { it.isNotEmpty() }, second?.takeIf { it.isNotEmpty() }).joinToString(separator).ifEmpty { null }
}
