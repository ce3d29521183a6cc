package com.jetbrains.rd.platform.codeWithMe.control.following

/** Marks the tool windows that following opens, so that their opening is not taken for the user's own. */
object CodeWithMeToolWindowCookie {
  @Volatile var isAutoOpening: Boolean = false
    private set

  fun autoOpen(action: () -> Unit) {
    isAutoOpening = true
    try {
      action()
    }
    finally {
      isAutoOpening = false
    }
  }
}
