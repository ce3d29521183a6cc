// Stand-in for the thin-client host: com.jetbrains.rdclient.ui.RichTextHtmlUtils.
package com.jetbrains.rdclient.ui

/** Turns the attributed parts that the backend marks in HTML into styled HTML. */
object RichTextHtmlUtils {
  private val attributed = Regex("<attr\\s+style=\"([^\"]*)\">(.*?)</attr>", RegexOption.DOT_MATCHES_ALL)

  /** The HTML with each `<attr style="...">` part made a styled span, or null when there is no HTML. */
  @JvmStatic fun highlightAttributedParts(html: String): String? =
    html.takeIf { it.isNotBlank() }?.replace(attributed) { "<span style=\"${it.groupValues[1]}\">${it.groupValues[2]}</span>" }
}
