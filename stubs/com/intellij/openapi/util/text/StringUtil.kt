// Stand-in for the host platform: com.intellij.openapi.util.text.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
