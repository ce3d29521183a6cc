// Stand-in for the host platform: com.intellij.openapi.vcs (file paths and the version control systems mapped to folders).
package com.intellij.openapi.vcs

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** A path of a file, whether or not the file exists. */
data class FilePath(val path: String)

/** A version control system of a project. */
abstract class AbstractVcs(val project: Project, val name: String)

/** Which version control system each folder of a project is under. */
@com.intellij.openapi.components.Service
class ProjectLevelVcsManager(private val project: Project) {
  private val mappings = ConcurrentHashMap<String, AbstractVcs>()

  fun setDirectoryMapping(path: String, vcs: AbstractVcs) { mappings[path] = vcs }

  /** The system of the innermost mapped folder that holds [path], if any. */
  fun getVcsFor(path: FilePath): AbstractVcs? =
    mappings.entries.filter { path.path == it.key || path.path.startsWith(it.key + "/") }.maxByOrNull { it.key.length }?.value

  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectLevelVcsManager = project.getService(ProjectLevelVcsManager::class.java)
  }
}
