// Stand-in for the host platform: com.intellij.openapi.util.JDOMUtil.
package com.intellij.openapi.util

import org.jdom.Element
import org.jdom.input.SAXBuilder
import java.io.StringReader

object JDOMUtil {
  /** Parses the XML text; its root element. */
  @JvmStatic fun load(text: String): Element = SAXBuilder().build(StringReader(text)).rootElement
}
