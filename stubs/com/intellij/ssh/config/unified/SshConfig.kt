// Stand-in for the host platform: com.intellij.ssh.config.unified.SshConfig.
package com.intellij.ssh.config.unified

import com.intellij.remote.RemoteCredentials

/** A saved SSH connection. */
data class SshConfig(val host: String, val port: Int = 22, val username: String = System.getProperty("user.name")) {
  fun copyToCredentials(): RemoteCredentials = RemoteCredentials(host, port, username)
}
