// Stand-in for the host platform: com.intellij.openapi.util (the operating system the process runs on).
package com.intellij.openapi.util

private val osName: String get() = System.getProperty("os.name")
private val osMajorVersion: Int get() = System.getProperty("os.version").substringBefore('.').toIntOrNull() ?: 0

open class SystemInfoRt {
  companion object {
    @JvmStatic val isMac: Boolean get() = osName.startsWith("Mac")
    @JvmStatic val isWindows: Boolean get() = osName.startsWith("Windows")
    @JvmStatic val isUnix: Boolean get() = !isWindows
  }
}

object SystemInfo {
  @JvmField val isWindows: Boolean = SystemInfoRt.isWindows
  /**
   * Reread from the system properties on each access, unlike the host, which fixes it once.
   */
  @JvmStatic val isMacOSSequoia: Boolean get() = SystemInfoRt.isMac && osMajorVersion >= 15
}
