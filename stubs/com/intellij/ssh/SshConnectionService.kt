// Stand-in for the host platform: com.intellij.ssh.SshConnectionService.
package com.intellij.ssh

import com.jcraft.jsch.agentproxy.Connector
import com.jcraft.jsch.agentproxy.connector.SSHAgentConnector
import com.jcraft.jsch.agentproxy.usocket.JNAUSocketFactory
import java.util.function.Supplier

/** The host's SSH: here, the connection to the user's SSH agent, found through SSH_AUTH_SOCK. */
class SshConnectionService {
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
