package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.isRegularFile
import kotlin.io.path.relativeTo

/** The latency to the host as the thin client knows it. */
sealed class ThinClientNetworkLatency {
  object NotInitialized : ThinClientNetworkLatency()
  object NoConnectionToHost : ThinClientNetworkLatency()
  data class Connected(val latency: Int) : ThinClientNetworkLatency()

  /** The last value, which has grown stale: the gateway sent no newer one in time. */
  data class NoValueFromGateway(val lastLatency: Int) : ThinClientNetworkLatency()
}

/** How the pings to the host go. */
class PingStatus {
  companion object {
    sealed class Status {
      object Normal : Status()
      object Warning : Status()
      object Danger : Status()
    }
  }
}

/**
 * Zips the client's logs into a new file in the log folder and returns it, or null when there are no logs. The host's logs
 * can't be fetched from the client side, so [collectHostLogs] only names what the caller allows.
 */
fun collectLogsFromClient(project: Project?, collectHostLogs: Boolean): File? {
  val logDir = Path.of(PathManager.getLogPath())
  if (!Files.isDirectory(logDir)) return null
  val logs = Files.walk(logDir).use { paths -> paths.filter { it.isRegularFile() && !it.fileName.toString().endsWith(".zip") }.toList() }
  if (logs.isEmpty()) return null
  val zip = Files.createTempFile(logDir, "client-logs-", ".zip")
  ZipOutputStream(Files.newOutputStream(zip)).use { out ->
    for (log in logs) {
      out.putNextEntry(ZipEntry(log.relativeTo(logDir).toString()))
      Files.copy(log, out)
      out.closeEntry()
    }
  }
  return zip.toFile()
}
