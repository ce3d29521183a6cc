// Stand-in for the host platform: com.intellij.openapi.vcs.impl (the active changelist of each client).
package com.intellij.openapi.vcs.impl

import com.intellij.openapi.project.Project

/** The changelist that new changes of the current client go to. */
interface ActiveChangeListTracker {
  fun getActiveChangeListId(): String?

  companion object {
    @JvmStatic fun getInstance(project: Project): ActiveChangeListTracker = project.getService(ActiveChangeListTracker::class.java)
  }
}

/** The host's tracker; the stand-in's clients make no list active, so there is none. */
open class ActiveChangeListTrackerImpl(val project: Project) : ActiveChangeListTracker {
  override fun getActiveChangeListId(): String? = null
}
