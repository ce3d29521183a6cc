// Stand-in for the host platform: com.intellij.ui (the new-UI switch).
package com.intellij.ui

/** The new UI switch, kept in a system property; a one-session override wins over it. */
abstract class ExperimentalUI {
  fun saveCurrentValueAndReapplyDefaultLaf() {
    setNewUI(isNewUI())
  }

  companion object {
    private val instance = object : ExperimentalUI() {}

    @JvmStatic fun getInstance(): ExperimentalUI = instance
    @JvmStatic fun isNewUI(): Boolean = NewUiValue.isEnabled()
    @JvmStatic fun setNewUI(value: Boolean) {
      System.setProperty("ide.experimental.ui", value.toString())
    }
  }
}

object NewUiValue {
  @Volatile private var override: Boolean? = null

  @JvmStatic fun isEnabled(): Boolean = override ?: System.getProperty("ide.experimental.ui", "true").toBoolean()

  @JvmStatic fun overrideNewUiForOneRemDevSession(newUi: Boolean) {
    override = newUi
  }
}

/** Icons; activating it lets icons load without a display. */
abstract class IconManager {
  companion object {
    @Volatile var isActivated: Boolean = false
      private set

    @JvmStatic fun activate(impl: IconManager?) {
      isActivated = true
    }
  }
}
