// Stand-in for the host platform: com.intellij.openapi.util.text.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic fun escapeXmlEntities(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
  @JvmStatic fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
  @JvmStatic fun isEmptyOrSpaces(text: String?): Boolean = text.isNullOrBlank()

  /** The text cut to [maxLength] with an ellipsis in its middle, keeping [suffixLength] characters of its end. */
  @JvmStatic fun shortenTextWithEllipsis(text: String, maxLength: Int, suffixLength: Int): String {
    if (text.length <= maxLength) return text
    val prefixLength = maxLength - suffixLength - 1
    return text.substring(0, prefixLength) + "\u2026" + text.substring(text.length - suffixLength)
  }
  @JvmStatic fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}

/** A piece of HTML: raw text, or an element that wraps its content. */
class HtmlChunk private constructor(private val tag: String?, private val style: String?, private val inner: String) {
  fun wrapWith(outer: HtmlChunk): HtmlChunk = HtmlChunk(outer.tag, outer.style, outer.inner + this)
  fun addRaw(html: String): HtmlChunk = HtmlChunk(tag, style, inner + html)

  /**
   * The style goes in unescaped here, unlike the host, which escapes attribute values.
   */
  override fun toString(): String = if (tag == null) inner else "<$tag${style?.let { " style=\"$it\"" } ?: ""}>$inner</$tag>"

  companion object {
    @JvmStatic fun raw(html: String): HtmlChunk = HtmlChunk(null, null, html)
    @JvmStatic fun div(style: String): HtmlChunk = HtmlChunk("div", style, "")
    @JvmStatic fun html(): HtmlChunk = HtmlChunk("html", null, "")
    @JvmStatic fun body(): HtmlChunk = HtmlChunk("body", null, "")
    @JvmStatic fun tag(name: String): HtmlChunk = HtmlChunk(name, null, "")
  }
}

/** Builds HTML from chunks. */
class HtmlBuilder {
  private val content = StringBuilder()

  fun append(chunk: HtmlChunk): HtmlBuilder = apply { content.append(chunk) }
  fun append(text: String): HtmlBuilder = append(HtmlChunk.raw(StringUtil.escapeXmlEntities(text)))
  fun br(): HtmlBuilder = apply { content.append("<br/>") }
  override fun toString(): String = content.toString()
  fun wrapWith(outer: HtmlChunk): HtmlChunk = HtmlChunk.raw(content.toString()).wrapWith(outer)
}
