// Stand-in for the host platform: com.intellij.openapi.util.io.
package com.intellij.openapi.util.io

import java.io.File

open class FileUtilRt {
  companion object {
    @JvmStatic fun getNameWithoutExtension(name: String): String = name.substringBeforeLast('.')
    @JvmStatic fun getExtension(name: String): String = if ('.' in name) name.substringAfterLast('.') else ""
  }
}

object FileUtil {
  /** The name with the characters that file systems refuse replaced. */
  @JvmStatic fun sanitizeFileName(name: String): String = name.replace(Regex("[^\\w.\\- ]"), "_")

  @JvmStatic fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    File.createTempFile(prefix.padEnd(3, '_'), suffix).also { if (deleteOnExit) it.deleteOnExit() }
}
