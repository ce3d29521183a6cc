// Stand-in for the host platform: com.intellij.ide.logsUploader.
package com.intellij.ide.logsUploader

import com.intellij.openapi.project.Project
import java.nio.file.Path

/** Adds files to the logs the user uploads; registered as com.intellij.logsUploader.logProvider. */
interface LogProvider {
  /** Files to upload, grouped under a name. */
  data class LogsEntry(val entryName: String, val files: List<Path>)

  fun getAdditionalLogFiles(project: Project?): List<LogsEntry>
}
