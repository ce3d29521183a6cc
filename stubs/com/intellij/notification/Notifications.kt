// Stand-in for the host platform: com.intellij.notification.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

enum class NotificationDisplayType { NONE, BALLOON, STICKY_BALLOON, TOOL_WINDOW }

class NotificationGroup(val displayId: String, val displayType: NotificationDisplayType, val isLogByDefault: Boolean)

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  val actions = mutableListOf<NotificationAction>()

  fun addAction(action: NotificationAction): Notification = apply { actions.add(action) }
  fun expire() { NotificationsManager.shown.remove(this) }
  fun notify(project: Project?) = Notifications.Bus.notify(this, project)
}

abstract class NotificationAction(text: String?) : com.intellij.openapi.actionSystem.AnAction(text)

/** Knows the notifications shown and not yet expired. */
class NotificationsManager private constructor() {
  @Suppress("UNCHECKED_CAST")
  fun <T : Notification> getNotificationsOfType(klass: Class<T>, project: Project?): Array<T> =
    java.util.ArrayList(shown.filter(klass::isInstance)).toArray(java.lang.reflect.Array.newInstance(klass, 0) as Array<T>)

  companion object {
    internal val shown = java.util.concurrent.CopyOnWriteArrayList<Notification>()
    private val instance = NotificationsManager()
    @JvmStatic fun getNotificationsManager(): NotificationsManager = instance
  }
}

/** Shows notifications; the stand-in logs each one. */
object Notifications {
  object Bus {
    /**
     * Shows nothing and ignores project: the stub only records the notification and logs it,
     * unlike the host, which publishes it on its message bus for display.
     */
    @JvmStatic @JvmOverloads fun notify(notification: Notification, project: Project? = null) {
      NotificationsManager.shown.add(notification)
      Logger.getInstance(Notifications::class.java).info("${notification.type} [${notification.groupId}] ${notification.title}: ${notification.content}")
    }
  }
}
