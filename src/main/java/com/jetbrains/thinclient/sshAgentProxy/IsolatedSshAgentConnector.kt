package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.openapi.util.SystemInfo
import com.jcraft.jsch.agentproxy.Buffer
import com.jcraft.jsch.agentproxy.Connector
import com.jcraft.jsch.agentproxy.connector.SSHAgentConnector
import com.jcraft.jsch.agentproxy.usocket.JNAUSocketFactory
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** How an agent asks for a key's passphrase: the variables that its helper processes get. */
class AskPassSupport(val environment: Map<String, String>)

/** An ssh-agent of the IDE's own, apart from the user's, that holds only the keys added to it. */
class IsolatedSshAgent(private val agentDirectory: File, private val askPass: AskPassSupport) : Connector {
  private val socket: Path = Files.createTempDirectory("isolated-agent").resolve("agent.sock")
  private val agent: Process = ProcessBuilder(File(agentDirectory, executable("ssh-agent")).path, "-D", "-a", socket.toString())
    .redirectErrorStream(true).start()
  private val connector by lazy {
    repeat(50) { if (!Files.exists(socket)) Thread.sleep(20) }
    SSHAgentConnector(JNAUSocketFactory(), socket.toString())
  }

  init {
    Runtime.getRuntime().addShutdownHook(Thread { agent.destroy() })
  }

  override fun getName(): String = "isolated-ssh-agent"
  override fun isAvailable(): Boolean = agent.isAlive
  override fun query(buffer: Buffer) = connector.query(buffer)

  /** Removes every key from the agent. */
  fun clearKeys() = sshAdd("-D")

  /** Adds the private key in [key] to the agent; its passphrase is asked for through the ask-pass support. */
  fun addSshKey(key: File) = sshAdd(key.path)

  private fun sshAdd(vararg args: String) {
    val process = ProcessBuilder(listOf(File(agentDirectory, executable("ssh-add")).path) + args)
      .apply { environment().putAll(askPass.environment); environment()["SSH_AUTH_SOCK"] = socket.toString() }
      .redirectErrorStream(true).start()
    check(process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0) { "ssh-add ${args.joinToString(" ")} failed" }
  }

  private fun executable(name: String) = if (SystemInfo.isWindows) "$name.exe" else name
}

object IsolatedSshAgentConnector {
  /** Passphrases are not asked for: ssh-add runs without a terminal and without an ask-pass helper. */
  fun createIdeaAskPassSupport(): AskPassSupport = AskPassSupport(mapOf("SSH_ASKPASS_REQUIRE" to "never", "DISPLAY" to ""))

  fun createConnector(support: AskPassSupport, agentDirectory: () -> File): IsolatedSshAgent = IsolatedSshAgent(agentDirectory(), support)
}

/** Finds the folder of the ssh-agent that the IDE runs: on Windows, the one of Git's MSYS tools; elsewhere, the one on the PATH. */
object MsysSshAgentBinariesLocator {
  fun getMsysSshAgentDirectory(): Path {
    val candidates = if (SystemInfo.isWindows) listOf(Path.of(System.getenv("ProgramFiles") ?: "C:\\Program Files", "Git", "usr", "bin"))
                     else System.getenv("PATH").orEmpty().split(File.pathSeparator).map { Path.of(it) }
    return candidates.firstOrNull { Files.isRegularFile(it.resolve(if (SystemInfo.isWindows) "ssh-agent.exe" else "ssh-agent")) }
           ?: throw IllegalStateException("no ssh-agent found")
  }
}
