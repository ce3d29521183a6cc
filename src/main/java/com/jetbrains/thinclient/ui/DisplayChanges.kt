package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.GraphicsEnvironment
import java.beans.PropertyChangeListener
import javax.swing.UIManager

/** Runs [listener] each time the displays change (one is added, removed or rescaled) while [lifetime] lives. */
fun addDisplayChangeListener(lifetime: Lifetime, listener: () -> Unit) {
  if (GraphicsEnvironment.isHeadless()) return
  val propertyListener = PropertyChangeListener { if (it.propertyName == "lookAndFeel" || it.propertyName == "defaultFont") listener() }
  UIManager.addPropertyChangeListener(propertyListener)
  lifetime.onTermination { UIManager.removePropertyChangeListener(propertyListener) }
}
