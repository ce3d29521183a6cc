// Stand-in for the host platform: com.intellij.remoteDev.util.
package com.intellij.remoteDev.util

import java.net.URI
import java.net.URLEncoder

/** Where the host's status files of active and recent projects lie, under the status root. */
val REMOTE_DEV_ACTIVE_PROJECTS_DIR: List<String> = listOf("remote-dev", "active")
val REMOTE_DEV_RECENT_PROJECTS_DIR: List<String> = listOf("remote-dev", "recent")

object LocalUserSettings {
  @Volatile var userName: String = System.getProperty("user.name")
}

/** What a client needs to reach a project over SSH. */
data class SshLinkConnectionDetails(val ideHome: String, val projectPath: String, val host: String, val port: Int, val user: String) {
  fun toParams(): Map<String, String> = linkedMapOf(
    "ideHome" to ideHome, "projectPath" to projectPath, "host" to host, "port" to port.toString(), "user" to user)
}

/** Builds the links that carry connection parameters: an http link and a link for the client launcher. */
object RemoteDevProtocolUtil {
  private fun query(params: Map<String, String>) =
    params.entries.joinToString("&") { (k, v) -> URLEncoder.encode(k, Charsets.UTF_8) + "=" + URLEncoder.encode(v, Charsets.UTF_8) }

  @JvmStatic fun createHttpUrl(params: Map<String, String>): String =
    URI("http", System.getProperty("remoteDev.link.host", "localhost"), "/remote-dev", null).toString() + "#" + query(params)

  @JvmStatic fun createGatewayUrl(params: Map<String, String>): String = "gateway://connect#" + query(params)
}

/** Adds every file of the zip archive at [zip], under [prefix]. */
fun com.intellij.util.io.Compressor.addAllFromZip(zip: java.nio.file.Path, prefix: String) {
  java.util.zip.ZipInputStream(java.nio.file.Files.newInputStream(zip)).use { input ->
    while (true) {
      val entry = input.nextEntry ?: break
      if (!entry.isDirectory) addFile("$prefix/${entry.name}", input, entry.time)
    }
  }
}
