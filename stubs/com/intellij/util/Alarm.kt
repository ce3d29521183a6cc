// Stand-in for the host platform: com.intellij.util (Alarm, and SVGLoader through the jsvg library).
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.Image
import java.io.InputStream
import java.net.URL
import javax.swing.Timer

/** Runs requests on the event dispatch thread after their delay, unless its parent was disposed first. */
class Alarm(parent: Disposable) : Disposable {
  private val timers = mutableListOf<Timer>()

  init {
    Disposer.register(parent, this)
  }

  fun addRequest(request: Runnable, delayMillis: Int) {
    val timer = Timer(delayMillis) { request.run() }.apply { isRepeats = false }
    synchronized(timers) { timers.add(timer) }
    timer.start()
  }

  override fun dispose() = synchronized(timers) { timers.forEach(Timer::stop); timers.clear() }
}

/** Draws SVG images at a scale, through the jsvg library. */
object SVGLoader {
  @JvmStatic fun load(stream: InputStream, scale: Float): Image? = render(com.github.weisj.jsvg.parser.SVGLoader().load(stream), scale)
  @JvmStatic fun load(url: URL, scale: Float): Image? = render(com.github.weisj.jsvg.parser.SVGLoader().load(url), scale)

  private fun render(document: com.github.weisj.jsvg.SVGDocument?, scale: Float): Image? {
    if (document == null) return null
    val size = document.size()
    val image = java.awt.image.BufferedImage(maxOf(1, (size.width * scale).toInt()), maxOf(1, (size.height * scale).toInt()),
                                             java.awt.image.BufferedImage.TYPE_INT_ARGB)
    val g = image.createGraphics()
    g.scale(scale.toDouble(), scale.toDouble())
    document.render(null as javax.swing.JComponent?, g)
    g.dispose()
    return image
  }
}
