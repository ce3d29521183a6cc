// Stand-in for the host platform: com.intellij.notification.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

enum class NotificationDisplayType { NONE, BALLOON, STICKY_BALLOON, TOOL_WINDOW }

class NotificationGroup(val displayId: String, val displayType: NotificationDisplayType, val isLogByDefault: Boolean)

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  fun notify(project: Project?) = Notifications.Bus.notify(this, project)
}

/** Shows notifications; the stand-in logs each one. */
object Notifications {
  object Bus {
    @JvmStatic @JvmOverloads fun notify(notification: Notification, project: Project? = null) =
      Logger.getInstance(Notifications::class.java).info("${notification.type} [${notification.groupId}] ${notification.title}: ${notification.content}")
  }
}
