// Stand-in for the host platform: com.intellij.ide (opening links).
package com.intellij.ide

import com.intellij.openapi.diagnostic.Logger
import java.awt.Desktop
import java.net.URI

object BrowserUtil {
  /** Opens [url] in the system browser; without one, logs it. */
  @JvmStatic fun browse(url: String) {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(URI(url))
    else Logger.getInstance(BrowserUtil::class.java).info("open in a browser: $url")
  }
}
