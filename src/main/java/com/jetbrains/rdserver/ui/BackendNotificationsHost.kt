package com.jetbrains.rdserver.ui

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientProjectSession

/** Tells a client's user what the host cannot do for them. */
object BackendNotificationsHost {
  fun showNotImplementedNotification(session: ClientProjectSession, text: String) {
    Notification("BackendNotificationsHost", "Not supported for ${session.name}", text, NotificationType.WARNING).notify(session.project)
  }
}
