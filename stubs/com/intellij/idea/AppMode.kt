// Stand-in for the host platform: com.intellij.idea.
package com.intellij.idea

/** How the host runs; the remote-development host mode is the setting idea.remote.dev.host. */
object AppMode {
  @JvmStatic fun isRemoteDevHost(): Boolean = System.getProperty("idea.remote.dev.host").toBoolean()
}
