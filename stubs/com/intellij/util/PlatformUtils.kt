// Stand-in for the host platform: com.intellij.util.PlatformUtils.
package com.intellij.util

/** Which product the host is, by the platform prefix it was started with. */
object PlatformUtils {
  @JvmStatic fun getPlatformPrefix(): String = System.getProperty("idea.platform.prefix") ?: "idea"
  @JvmStatic fun isGateway(): Boolean = getPlatformPrefix() == "Gateway"
}
