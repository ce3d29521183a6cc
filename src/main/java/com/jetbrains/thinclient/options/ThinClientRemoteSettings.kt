package com.jetbrains.thinclient.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.project.Project
import javax.swing.JComponent

/** Marks the settings pages that the backend serves. */
interface RemoteConfigurableMarker

/**
 * The backend's settings components the client keeps after their page is left, most recent first, so that going back to a page
 * shows it at once. When there are too many, the oldest is dropped, and its drop action lets its page dispose it.
 */
class DirectTransferComponentsCache(private val capacity: Int) {
  private val components = LinkedHashMap<JComponent, () -> Unit>()

  fun putAsFirst(component: JComponent, onDrop: () -> Unit) {
    components.remove(component)
    val rest = components.toList()
    components.clear()
    components[component] = onDrop
    for ((kept, action) in rest.take(capacity - 1)) components[kept] = action
    for ((_, action) in rest.drop(capacity - 1)) action()
  }

  fun remove(component: JComponent) {
    components.remove(component)
  }

  operator fun contains(component: JComponent): Boolean = component in components
}

/** The client's side of the backend's settings in a session: it ends with the session, and keeps the components of each project. */
class ThinClientRemoteSettingsManager : Disposable {
  private val caches = HashMap<Project?, DirectTransferComponentsCache>()

  fun getDirectTransferComponentsCache(project: Project?): DirectTransferComponentsCache =
    synchronized(caches) { caches.getOrPut(project) { DirectTransferComponentsCache(CACHED_COMPONENTS) } }

  override fun dispose() {}

  companion object {
    private const val CACHED_COMPONENTS = 10

    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsManager = session.service()
  }
}

/** The backend's settings pages of a session, by id, as the settings editor lists them. */
class ThinClientRemoteSettingsConfigurationGroupsHelper {
  private val configurables = java.util.concurrent.ConcurrentHashMap<Pair<Project?, String>, Configurable>()

  fun register(project: Project?, configurable: SearchableConfigurable) {
    configurables[project to configurable.getId()] = configurable
  }

  fun getConfigurableFromId(project: Project?, id: String): Configurable? = configurables[project to id]

  companion object {
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsConfigurationGroupsHelper = session.service()
  }
}

/** A backend page with local child pages under it: the backend page, whose own children it shows, with each added child. */
class ThinClientCompositeConfigurableWrapper(private val parent: ThinClientRemoteConfigurable, child: Configurable) :
  HierarchicalConfigurable by parent {
  val children: MutableList<Configurable> = mutableListOf(child)

  override fun addChild(configurable: Configurable?): HierarchicalConfigurable = apply { configurable?.let(children::add) }
}
