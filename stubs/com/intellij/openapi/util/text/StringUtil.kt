// Stand-in for the host platform: com.intellij.openapi.util.text.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}

/** A piece of HTML: raw text, or an element that wraps its content. */
class HtmlChunk private constructor(private val tag: String?, private val style: String?, private val inner: String) {
  fun wrapWith(outer: HtmlChunk): HtmlChunk = HtmlChunk(outer.tag, outer.style, outer.inner + this)

  override fun toString(): String = if (tag == null) inner else "<$tag${style?.let { " style=\"$it\"" } ?: ""}>$inner</$tag>"

  companion object {
    @JvmStatic fun raw(html: String): HtmlChunk = HtmlChunk(null, null, html)
    @JvmStatic fun div(style: String): HtmlChunk = HtmlChunk("div", style, "")
    @JvmStatic fun html(): HtmlChunk = HtmlChunk("html", null, "")
  }
}
