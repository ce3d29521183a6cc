// Stand-in for the host platform: com.intellij.ide.actions.CollectZippedLogsAction's archive of the host's logs.
package com.intellij.ide.actions

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.util.io.Compressor
import java.nio.file.Files
import java.nio.file.Path

object CollectZippedLogsAction {
  /** Zips the host's log folder, then what [addMore] adds, into a temporary archive. */
  @JvmStatic fun packLogs(project: Project?, addMore: (Compressor) -> Unit): Path {
    val archive = Files.createTempFile("logs-", ".zip")
    Compressor.Zip(archive.toFile()).use { compressor ->
      val logs = PathManager.getLogDir()
      if (Files.isDirectory(logs)) Files.walk(logs).use { paths ->
        paths.filter(Files::isRegularFile).forEach { file ->
          Files.newInputStream(file).use { compressor.addFile(logs.relativize(file).toString().replace('\\', '/'), it, Files.getLastModifiedTime(file).toMillis()) }
        }
      }
      addMore(compressor)
    }
    return archive
  }
}
