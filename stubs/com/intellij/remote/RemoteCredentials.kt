// Stand-in for the host platform: com.intellij.remote.RemoteCredentials.
package com.intellij.remote

/** Where and as whom to connect to a remote host. */
data class RemoteCredentials(val host: String, val port: Int, val userName: String)
