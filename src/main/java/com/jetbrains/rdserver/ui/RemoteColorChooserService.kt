/*
 * Stands in for the colour chooser while the host works for a remote client. Each request
 * publishes a ColorChooserSession in the client's protocol model and subscribes handlers to its
 * colorChanged and closed signals under a fresh lifetime. showDialog blocks its caller until the
 * result future completes, then ends the lifetime and removes the session itself. showPopup
 * returns as soon as the session is added, and its subscriptions end on the first close.
 */
package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.intellij.ui.ColorChooserService
import com.intellij.ui.ColorPickerListener
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.picker.ColorListener
import com.intellij.ui.picker.ColorPickerPopupCloseListener
import com.intellij.util.concurrency.FutureResult
import com.jetbrains.rd.ide.model.ColorChooserSession
import com.jetbrains.rd.ide.model.RgbaColor
import com.jetbrains.rd.ide.model.colorChooserModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocol
import java.awt.Color
import java.awt.Component

/** The colour chooser of a remote client: the chooser shows on the client, which tells the colours its user picks. */
class RemoteColorChooserService(private val session: ClientAppSession) : ColorChooserService() {
  /**
   * Read through the session's protocol on every access rather than cached.
   */
  private val model get() = session.protocol.colorChooserModel

  /**
   * A null colour gives a session with no starting colour; otherwise each channel is copied as it
   * is, e.g. Color(255, 0, 0, 128) becomes RgbaColor(255, 0, 0, 128).
   */
  private fun open(color: Color?) = ColorChooserSession(color?.let { RgbaColor(it.red, it.green, it.blue, it.alpha) })

  /** Waits until the client closes its chooser, with the colour it closes with. */
  override fun showDialog(project: Project?, parent: Component?, caption: String?, preselectedColor: Color?, enableOpacity: Boolean,
                          listeners: List<ColorPickerListener>, opacityInPercent: Boolean): Color? {
    val result = FutureResult<Color>()
    val chooser = open(preselectedColor)
    val lifetime = LifetimeDefinition()
    // Both handlers are subscribed before the session is added below, so nothing the client sends
    // once it sees the session is missed.
    chooser.colorChanged.advise(lifetime, RemoteColorChooserServiceShowDialog1(listeners))
    chooser.closed.advise(lifetime, RemoteColorChooserServiceShowDialog2(listeners, result))
    model.colorChooserSessions.add(chooser)
    try {
      return result.get()
    }
    finally {
      // Runs even when get throws: ending the lifetime unsubscribes both handlers, and removing
      // the session takes the chooser off the client.
      lifetime.terminate()
      model.colorChooserSessions.remove(chooser)
    }
  }

  override fun showPopup(project: Project?, currentColor: Color?, listener: ColorListener, location: RelativePoint?, showAlpha: Boolean,
                         popupCloseListener: ColorPickerPopupCloseListener?) =
    showPopupInternal(currentColor, listener, popupCloseListener)

  private fun showPopupInternal(currentColor: Color?, listener: ColorListener, popupCloseListener: ColorPickerPopupCloseListener?) {
    val chooser = open(currentColor)
    val lifetime = LifetimeDefinition()
    chooser.colorChanged.advise(lifetime, RemoteColorChooserServiceShowPopupInternal11(listener))
    chooser.closed.advise(lifetime, RemoteColorChooserServiceShowPopupInternal12(popupCloseListener, model, chooser))
    // The first close ends the lifetime, so later signals reach none of this popup's handlers.
    chooser.closed.advise(lifetime) { lifetime.terminate() }
    model.colorChooserSessions.add(chooser)
  }
}
