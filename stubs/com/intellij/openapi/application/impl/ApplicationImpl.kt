// Stand-in for the host platform: the application the host runs.
package com.intellij.openapi.application.impl

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.ServiceContainer
import com.intellij.util.messages.Topic
import java.awt.GraphicsEnvironment
import com.intellij.openapi.util.Computable
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

class ApplicationImpl : ServiceContainer("applicationService"), Application {
  init {
    subscribeListeners(this, "applicationListeners")
    com.intellij.diagnostic.LoadingState.APP_READY.isOccurred = true
  }

  override fun isHeadlessEnvironment(): Boolean = GraphicsEnvironment.isHeadless()
  override fun isInternal(): Boolean = java.lang.Boolean.getBoolean("idea.is.internal")
  override fun isDispatchThread(): Boolean = SwingUtilities.isEventDispatchThread()
  override fun assertIsDispatchThread() = check(isDispatchThread) { "Access is allowed from the event dispatch thread only" }
  /**
   * A write action here is only this object's monitor, taken on any calling thread, not the
   * platform's read-write lock.
   */
  override fun <T> runWriteAction(computation: Computable<T>): T = synchronized(this) { computation.compute() }
  override fun isWriteAccessAllowed(): Boolean = Thread.holdsLock(this)
  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  /**
   * The modality state is ignored here, unlike the platform, which holds the runnable until that
   * modality allows it.
   */
  override fun invokeLater(runnable: Runnable, state: ModalityState) = SwingUtilities.invokeLater(runnable)
  override fun invokeAndWait(runnable: Runnable) = if (isDispatchThread) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  override fun exit() = exit(false, false, false)

  /**
   * Unlike the platform, this ignores force and exitConfirmed, asks for no confirmation and never
   * restarts: it always exits with status 0.
   */
  override fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    messageBus.syncPublisher(AppLifecycleListener.TOPIC).appWillBeClosed(restart)
    dispose()
    exitProcess(0)
  }

  companion object {
    /** Creates the services that plugin.xml marks preload="true" as soon as their owner is; one that fails is logged. */
    fun preloadServices(owner: ServiceContainer, tag: String, forClients: Boolean = false) {
      for (service in PluginXml.extensions("com.intellij.$tag")) {
        if (service.getAttribute("preload") == "true" && service.hasAttribute("client") == forClients) {
          val name = service.getAttribute("serviceImplementation")
          try {
            owner.getService(PluginXml.loadClass(name))
          } catch (e: Throwable) {
            com.intellij.openapi.diagnostic.Logger.getInstance(ApplicationImpl::class.java).error("preloading $name failed", e)
          }
        }
      }
    }

    /** Subscribes the listeners that plugin.xml registers under [group] to the owner's message bus. */
    fun subscribeListeners(owner: ServiceContainer, group: String) {
      val connection = owner.messageBus.connect()
      for (listener in PluginXml.elements(group, "listener")) {
        val topicClass = PluginXml.loadClass(listener.getAttribute("topic"))
        @Suppress("UNCHECKED_CAST")
        val topic = topicClass.getField("TOPIC").get(null) as Topic<Any>
        val listenerClass = PluginXml.loadClass(listener.getAttribute("class"))
        val instance by lazy { PluginXml.instantiate(listenerClass, owner, owner.coroutineScope) }
        // As the host does, the listener is created when it first hears something.
        val proxy = java.lang.reflect.Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(topic.listenerClass)) { self, method, args ->
          when (method.name) {
            "equals" -> self === args?.get(0)
            "hashCode" -> System.identityHashCode(self)
            "toString" -> "listener ${listenerClass.name}"
            else -> try {
              method.invoke(instance, *(args ?: emptyArray()))
            }
            catch (e: java.lang.reflect.InvocationTargetException) {
              throw e.targetException
            }
          }
        }
        connection.subscribe(topic, proxy)
      }
    }
  }
}

class ApplicationInfoImpl private constructor() : com.intellij.openapi.application.ex.ApplicationInfoEx() {
  companion object {
    private val shadow = ApplicationInfoImpl()
    @JvmStatic fun getShadowInstance(): ApplicationInfoImpl = shadow
  }
}
