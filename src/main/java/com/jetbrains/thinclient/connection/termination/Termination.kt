package com.jetbrains.thinclient.connection.termination

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.rd.util.launchBackground
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.connection.ClientSessionListener

/** Work that runs once the client's connection has ended, under a message that tells the user what happens. */
interface BackgroundTask {
  val message: String
  suspend fun runAfterTermination()
}

/** Gives the work to do when the connection ends, if this customizer has any; it may wait for the reason. */
interface TerminationCustomizer {
  suspend fun getTerminationActionSuspending(): BackgroundTask?
}

/** When the client's session with its host ends, runs the work that the registered customizers give, telling its message. */
class TerminationCustomizersRunner : ClientSessionListener {
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    lifetime.onTermination {
      Lifetime.Eternal.launchBackground {
        for (customizer in EP_NAME.extensionList) {
          val task = customizer.getTerminationActionSuspending() ?: continue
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
