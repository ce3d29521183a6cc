// Stand-in for the host platform: the service container behind the application and each project.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap

/**
 * Creates each service once, on first request: the class registered for it in plugin.xml under [serviceTag]
 * (by serviceInterface or serviceImplementation; a client session's services have the attribute client), or a class
 * annotated with [Service].
 * Constructors may take the owner and a coroutine scope.
 */
abstract class ServiceContainer(private val serviceTag: String, private val forClients: Boolean = false) : UserDataHolderBase(), ComponentManager, Disposable {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val bus = MessageBus()
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())
  @Volatile private var disposed = false

  override fun getMessageBus(): MessageBus = bus
  override fun isDisposed(): Boolean = disposed

  @Suppress("UNCHECKED_CAST")
  override fun <T> getService(serviceClass: Class<T>): T =
    currentClientSession(serviceClass)?.getService(serviceClass)
    ?: synchronized(services) { services[serviceClass] ?: create(serviceClass).also { services[serviceClass] = it as Any } } as T

  /** The registrations of services under [serviceTag], with the names of the class each serves: its interface and its implementation. */
  private val registrations: List<Pair<org.w3c.dom.Element, Set<String>>> by lazy {
    PluginXml.extensions("com.intellij.$serviceTag").map { it to setOf(it.getAttribute("serviceInterface"), it.getAttribute("serviceImplementation")) }
  }

  /** Under a remote client's id, a service that plugin.xml registers for remote clients is that client's session's own. */
  private fun currentClientSession(serviceClass: Class<*>): ComponentManager? {
    val clientId = com.intellij.codeWithMe.ClientId.current
    if (forClients || clientId == com.intellij.codeWithMe.ClientId.localId) return null
    if (registrations.none { (element, names) -> element.getAttribute("client") == "remote" && serviceClass.name in names }) return null
    return if (this is com.intellij.openapi.project.Project) com.intellij.openapi.client.ClientSessionsManager.getProjectSession(this, clientId)
           else com.intellij.openapi.client.ClientSessionsManager.getAppSession(clientId)
  }

  private fun <T> create(serviceClass: Class<T>): T {
    val registered = registrations.firstOrNull { (element, names) -> element.hasAttribute("client") == forClients && serviceClass.name in names }?.first
    val impl = registered?.let { PluginXml.loadClass(it.getAttribute("serviceImplementation")) } ?: hostServices[serviceClass] ?: serviceClass.also {
      require(it.isAnnotationPresent(Service::class.java)) { "${it.name} is not a registered $serviceTag" }
    }
    val instance = PluginXml.instantiate(impl, this, coroutineScope)
    if (instance is Disposable) Disposer.register(this, instance)
    @Suppress("UNCHECKED_CAST")
    return instance as T
  }

  /** The host's own services, by the type they are asked for. */
  private val hostServices: Map<Class<*>, Class<*>> = mapOf(
    com.intellij.openapi.project.ProjectManager::class.java to com.intellij.openapi.project.ProjectManagerImpl::class.java,
    com.intellij.openapi.wm.ToolWindowManager::class.java to com.intellij.openapi.wm.ToolWindowManagerImpl::class.java,
    com.intellij.openapi.fileEditor.FileEditorManager::class.java to com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl::class.java,
    com.intellij.openapi.vcs.impl.ActiveChangeListTracker::class.java to com.intellij.openapi.vcs.impl.ActiveChangeListTrackerImpl::class.java,
    com.intellij.openapi.ui.DialogWrapperPeerFactory::class.java to com.intellij.openapi.ui.DialogWrapperPeerFactory.Host::class.java,
    com.intellij.openapi.ui.popup.JBPopupFactory::class.java to com.intellij.ui.popup.PopupFactoryImpl::class.java,
  )

  override fun dispose() {
    disposed = true
    coroutineScope.cancel()
  }
}

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level = []) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
inline fun <reified T : Any> service(): T = com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)
suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = getService(T::class.java)

/** The error that a service is not registered for its owner. */
fun serviceNotFoundError(owner: ComponentManager, serviceClass: Class<*>): Throwable =
  IllegalStateException("${serviceClass.name} is not a service of $owner")
