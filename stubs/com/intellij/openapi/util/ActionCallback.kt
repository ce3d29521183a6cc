// Stand-in for the host platform: com.intellij.openapi.util.ActionCallback.
package com.intellij.openapi.util

/** The end of an action that may come later: done or rejected. */
class ActionCallback {
  @Volatile var isDone: Boolean = false
    private set
  @Volatile var isRejected: Boolean = false
    private set

  fun setDone(): ActionCallback = apply { if (!isRejected) isDone = true }
  fun setRejected(): ActionCallback = apply { if (!isDone) isRejected = true }

  companion object {
    @JvmField val DONE: ActionCallback = ActionCallback().setDone()
    @JvmField val REJECTED: ActionCallback = ActionCallback().setRejected()
  }
}
