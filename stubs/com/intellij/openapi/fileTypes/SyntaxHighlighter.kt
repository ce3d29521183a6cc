// Stand-in for the host platform: com.intellij.openapi.fileTypes.
package com.intellij.openapi.fileTypes

/** Colours the tokens of a text; the plain one leaves the text as it is. */
interface SyntaxHighlighter

class PlainSyntaxHighlighter : SyntaxHighlighter
