// Stand-in for the host platform: com.intellij.ssh.SshConnectionService.
package com.intellij.ssh

import com.jcraft.jsch.agentproxy.Connector
import com.jcraft.jsch.agentproxy.connector.SSHAgentConnector
import com.jcraft.jsch.agentproxy.usocket.JNAUSocketFactory
import java.util.function.Supplier

/**
 * The host's SSH: the connection to the user's SSH agent, found through SSH_AUTH_SOCK, and connections to hosts. The stand-in connects
 * and reads the host's SSH identification; it does not authenticate.
 */
class SshConnectionService {
  /** A connection to the host of [credentials]; it fails with the reason when the host is no SSH server. */
  fun connect(credentials: com.intellij.remote.RemoteCredentials): java.io.Closeable {
    val socket = java.net.Socket()
    try {
      socket.connect(java.net.InetSocketAddress(credentials.host, credentials.port), 10_000)
      socket.soTimeout = 10_000
      val identification = socket.getInputStream().bufferedReader(Charsets.US_ASCII).readLine()
      if (identification == null || !identification.startsWith("SSH-")) throw java.io.IOException("${credentials.host}:${credentials.port} is no SSH server")
      return socket
    }
    catch (e: java.io.IOException) {
      socket.close()
      throw e
    }
  }

  /** The agent's connector and where it was found, or null without an agent. */
  val agentProxyConnectorFactory: Supplier<Pair<Connector, String>?> = Supplier {
    val socket = System.getenv("SSH_AUTH_SOCK") ?: return@Supplier null
    SSHAgentConnector(JNAUSocketFactory(), socket) to "SSH_AUTH_SOCK"
  }

  companion object {
    private val instance = SshConnectionService()
    @JvmStatic fun getInstance(): SshConnectionService = instance
  }
}
