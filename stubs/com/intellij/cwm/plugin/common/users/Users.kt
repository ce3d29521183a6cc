// Stand-in for the bundled collaboration plugin: com.intellij.cwm.plugin.common.users.
package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import javax.swing.Icon
import javax.swing.JComponent

/** The users of a project's collaborative session: whether guests are connected, and who follows the host. */
@Service(Service.Level.PROJECT)
class UserManager {
  val hasGuests: Property<Boolean> = Property(false)
  val followers: ViewableList<ClientId> = ViewableList()

  companion object {
    @JvmStatic fun getInstance(project: Project): UserManager = project.getService(UserManager::class.java)
  }
}

/** Notifications about users; the stand-in records what it shows and logs it. */
object UserNotifications {
  class Shown(val displayId: String, val title: String, val content: String)

  val shown: MutableList<Shown> = java.util.concurrent.CopyOnWriteArrayList()

  fun showCustomGreenNotification(project: Project, displayId: String, title: String, content: String, component: JComponent?,
                                  position: Balloon.Position, icon: Icon?, action: AnAction?) {
    shown.add(Shown(displayId, title, content))
    Logger.getInstance(UserNotifications::class.java).info("$displayId: $title $content")
  }
}
