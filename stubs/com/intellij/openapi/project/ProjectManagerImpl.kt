// Stand-in for the host platform: the host's project manager and its projects.
package com.intellij.openapi.project

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.intellij.openapi.components.ServiceContainer
import com.intellij.openapi.util.Disposer
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

/** A project: a folder with its own services; the default project has none. */
class ProjectImpl(private val base: Path?) : ServiceContainer("projectService"), Project {
  init {
    ApplicationImpl.subscribeListeners(this, "projectListeners")
    if (base != null) ApplicationImpl.preloadServices(this, "projectService")
  }

  override fun getName(): String = base?.fileName?.toString() ?: "Default (Template) Project"
  override fun getBasePath(): String? = base?.toString()
  override fun isDefault(): Boolean = base == null
  override fun isOpen(): Boolean = !isDisposed && this in ProjectManagerImpl.instance().openProjects
}

class ProjectManagerImpl : ProjectManager() {
  private val open = CopyOnWriteArrayList<Project>()
  private val default = ProjectImpl(null)

  override fun getOpenProjects(): Array<Project> = open.toTypedArray()
  override fun getDefaultProject(): Project = default

  /** Opens the project in [dir], or returns it when it is open already. */
  fun openProject(dir: Path): Project = synchronized(open) {
    val normalized = dir.toAbsolutePath().normalize()
    open.firstOrNull { it.basePath == normalized.toString() } ?: ProjectImpl(normalized).also { project ->
      open.add(project)
      Disposer.register(project) { open.remove(project) }
      startupActivities = PluginXml.extensions("com.intellij.postStartupActivity").map { activity ->
        val instance = PluginXml.instantiate(PluginXml.loadClass(activity.getAttribute("implementation"))) as ProjectActivity
        project.coroutineScope.launch { instance.execute(project) }
      }
    }
  }

  /** The post-startup activities of the project opened last, running once it is open. */
  var startupActivities: List<Job> = emptyList()
    private set

  companion object {
    fun instance(): ProjectManagerImpl = ProjectManager.getInstance() as ProjectManagerImpl
  }
}
