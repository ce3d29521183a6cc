// Stand-in for the host platform: com.intellij.openapi.fileTypes.
package com.intellij.openapi.fileTypes

/** Colours the tokens of a text; the plain one leaves the text as it is. */
interface SyntaxHighlighter

class PlainSyntaxHighlighter : SyntaxHighlighter

/** A kind of file: its name and what it shows as. */
interface FileType {
  val name: String
  val description: String
  val isBinary: Boolean
}

/** The file types the host knows: the stand-in knows plain text. */
object FileTypeManager {
  val PLAIN_TEXT: FileType = object : FileType {
    override val name = "PLAIN_TEXT"
    override val description = "Plain text"
    override val isBinary = false
  }

  @JvmStatic fun getInstance(): FileTypeManager = this
  fun findFileTypeByName(name: String): FileType? = PLAIN_TEXT.takeIf { it.name == name }
}
