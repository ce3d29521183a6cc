package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerImpl
import com.intellij.openapi.util.Key
import com.jetbrains.rdserver.connection.HostConnectionManager
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.HostPort
import com.jetbrains.rdserver.ports.PortSpec
import com.jetbrains.rdserver.ports.PredefinedPort
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Paths
import java.security.SecureRandom

/** Where clients reach the host: the listening host and port, and the token a client joins with. */
class ConnectionDetails(val address: Pair<String, Int>, val joinToken: String)

class ProjectAddress(val project: Project, val address: Pair<String, Int>)

/** The host's unattended mode: it listens for clients and serves them the projects it opens. */
@Service
class UnattendedHostManager {
  var isUnattendedMode: Boolean = false
  val connectionManager: HostConnectionManager get() = HostConnectionManager.getInstance()
  @Volatile var isDirectMode: Boolean = false
    private set
  @Volatile private var details: ConnectionDetails? = null
  private var serverSocket: ServerSocket? = null

  /** Starts listening on [port], on [address] or on every interface. */
  fun initUnattendedMode(address: InetAddress?, port: PortSpec): ConnectionDetails = synchronized(this) {
    details?.let { return it }
    val socket = bind(address, port)
    serverSocket = socket
    val host = address?.hostAddress ?: InetAddress.getLoopbackAddress().hostName
    val token = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
    ConnectionDetails(host to socket.localPort, token).also { details = it }
  }

  private fun bind(address: InetAddress?, port: PortSpec): ServerSocket = when (port) {
    is FixedPort -> ServerSocket().apply { bind(InetSocketAddress(address, port.port)) }
    is HostPort -> (port.preferred until port.preferred + PORT_ATTEMPTS).firstNotNullOfOrNull { candidate ->
      try {
        ServerSocket().apply { bind(InetSocketAddress(address, candidate)) }
      }
      catch (e: IOException) {
        null
      }
    } ?: ServerSocket().apply { bind(InetSocketAddress(address, 0)) }
  }

  /** The link a client connects with, once the host listens. */
  fun remoteDevDirectLink(): String? = details?.let { "tcp://${it.address.first}:${it.address.second}#jt=${it.joinToken}" }

  fun openProject(projectPath: String): Project = ProjectManagerImpl.instance().openProject(Paths.get(projectPath))

  fun setDirectMode() {
    isDirectMode = true
  }

  companion object {
    private const val PORT_ATTEMPTS = 100

    val UNATTENDED_HOST_PROJECT_LINK_KEY: Key<String?> = Key.create("UNATTENDED_HOST_PROJECT_LINK_KEY")

    /** Whether projects opened in unattended mode are trusted without asking: the setting `unattended.trust.all.projects`. */
    val shouldTrustAllProjects: Boolean get() = toBooleanWithNumerics(System.getProperty("unattended.trust.all.projects")) == true

    fun getInstance(): UnattendedHostManager = ApplicationManager.getApplication().getService(UnattendedHostManager::class.java)

    /** "true"/"1" and "false"/"0", in any case; null for anything else. */
    fun toBooleanWithNumerics(value: String?): Boolean? = when (value?.trim()?.lowercase()) {
      "true", "1" -> true
      "false", "0" -> false
      else -> null
    }

    /** Listens on [port] (or the default port) and opens the project: the direct mode with no lobby. */
    fun openProjectAndGetDirectAddress(projectPath: String, address: InetAddress?, port: Int?): ProjectAddress {
      val manager = getInstance()
      val details = manager.initUnattendedMode(address, port?.let(::FixedPort) ?: PredefinedPort.DEFAULT)
      return ProjectAddress(manager.openProject(projectPath), details.address)
    }
  }
}

fun Project.remoteDevDirectLink(): String? = UnattendedHostManager.getInstance().remoteDevDirectLink()
