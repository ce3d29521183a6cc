/*
 * Writes the host's status JSON into two files named after the process id, one under the
 * active-projects folder of the system directory and one under the recent-projects folder.
 * startCommonStatusRenewal launches two coroutines on a shared IO scope: a collector of status
 * updates and a renewal loop on the active file. ApplicationStatusCollector rebuilds the status on
 * each emission and writes it to both files.
 */
package com.jetbrains.rdserver.unattendedHost.status

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.remoteDev.util.REMOTE_DEV_ACTIVE_PROJECTS_DIR
import com.intellij.remoteDev.util.REMOTE_DEV_RECENT_PROJECTS_DIR
import com.intellij.util.io.write
import com.jetbrains.rdserver.unattendedHost.UnattendedStatusUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.io.File
import java.nio.file.Path

/** Keeps the host's status files, the active one and the recent one, up to date while the host runs. */
object UnattendedHostRecentTrackingHelper {
  /**
   * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
   */
  const val RENEW_TIMEOUT = 5 * 60 * 1000L

  /**
   * replay = 1 keeps the latest update, so a collector that starts late still receives it.
   */
  val applicationStatusUpdateFlow = MutableSharedFlow<Unit>(replay = 1)

  /**
   * SupervisorJob keeps one failing coroutine from cancelling the other.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  fun startCommonStatusRenewal() {
    val pid = ProcessHandle.current().pid().toString()
    val root = PathManager.getSystemDir()
    val activeFile = root.resolve(REMOTE_DEV_ACTIVE_PROJECTS_DIR.joinToString(File.separator)).resolve(pid)
    val recentFile = root.resolve(REMOTE_DEV_RECENT_PROJECTS_DIR.joinToString(File.separator)).resolve(pid)
    scope.launch { StatusFlowCollector(activeFile, recentFile)(this) }
    scope.launch { StatusRenewalLoop(activeFile)(this) }
  }
}

/** Writes the host's status to both files on each update. */
internal class ApplicationStatusCollector(private val activeFile: Path, private val recentFile: Path) : FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    val status = UnattendedStatusUtil.getStatus(ProjectManager.getInstance().openProjects).toJson()
    activeFile.write(status)
    recentFile.write(status)
  }
}
