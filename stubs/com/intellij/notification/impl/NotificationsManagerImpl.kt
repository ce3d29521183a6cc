// Stand-in for the host platform: com.intellij.notification.impl.NotificationsManagerImpl.
package com.intellij.notification.impl

object NotificationsManagerImpl {
  /** The client property of a notification's balloon content. */
  @JvmField val NOTIFICATION_BALLOON_FLAG = Any()
}
