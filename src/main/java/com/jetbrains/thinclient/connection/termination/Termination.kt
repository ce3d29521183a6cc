package com.jetbrains.thinclient.connection.termination

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.rd.util.launchBackground
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdclient.connection.ClientSessionListener
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.CopyOnWriteArrayList

/** Work that runs once the client's connection has ended, under a message that tells the user what happens. */
interface BackgroundTask {
  val message: String
  suspend fun runAfterTermination()
}

/** Gives the work to do when the connection ends, if this customizer has any; it may wait for the reason. */
interface TerminationCustomizer {
  suspend fun getTerminationActionSuspending(): BackgroundTask?
}

/**
 * When the client's session with its host ends, runs the work that the registered customizers gave while it lived, telling its
 * message; their waits end with the session. They are asked on the thread that tells them what they wait for, so that what
 * comes just before the end is not lost.
 */
class TerminationCustomizersRunner : ClientSessionListener {
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    val tasks = CopyOnWriteArrayList<BackgroundTask>()
    for (customizer in EP_NAME.extensionList) {
      lifetime.launch(Dispatchers.Unconfined) { customizer.getTerminationActionSuspending()?.let(tasks::add) }
    }
    lifetime.onTermination {
      Lifetime.Eternal.launchBackground {
        for (task in tasks) {
          Notification("Thin Client", task.message, "", NotificationType.INFORMATION).notify(null)
          task.runAfterTermination()
        }
      }
    }
  }

  companion object {
    val EP_NAME = ExtensionPointName<TerminationCustomizer>("com.jetbrains.thinclient.connection.termination.TerminationCustomizer")
  }
}
