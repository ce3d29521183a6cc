/*
 * Calls the listener on two kinds of change: a replaced Swing look and feel or default font, and,
 * when the JDK's own graphics environment is in use, a display change; both hooks go when the
 * lifetime ends.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.GraphicsEnvironment
import java.beans.PropertyChangeListener
import javax.swing.UIManager
import sun.awt.DisplayChangedListener
import sun.java2d.SunGraphicsEnvironment

/** Runs [listener] each time the displays change (one is added, removed or rescaled) while [lifetime] lives. */
fun addDisplayChangeListener(lifetime: Lifetime, listener: () -> Unit) {
  // Without a screen nothing is registered, so the listener never runs.
  if (GraphicsEnvironment.isHeadless()) return
  val propertyListener = PropertyChangeListener { if (it.propertyName == "lookAndFeel" || it.propertyName == "defaultFont") listener() }
  UIManager.addPropertyChangeListener(propertyListener)
  lifetime.onTermination { UIManager.removePropertyChangeListener(propertyListener) }
  // Any other graphics environment keeps only the look-and-feel hook registered above.
  val environment = GraphicsEnvironment.getLocalGraphicsEnvironment() as? SunGraphicsEnvironment ?: return
  val displayListener = object : DisplayChangedListener {
    override fun displayChanged() = listener()
    override fun paletteChanged() {}
  }
  environment.addDisplayChangedListener(displayListener)
  lifetime.onTermination { environment.removeDisplayChangedListener(displayListener) }
}
