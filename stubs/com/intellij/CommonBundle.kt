// Stand-in for the host platform: com.intellij (the host's common messages).
package com.intellij

object CommonBundle {
  @JvmStatic fun message(key: String, vararg params: Any?): String = DynamicBundle("messages.CommonBundle").getMessage(key, *params)
  @JvmStatic fun getOkButtonText(): String = "OK"
  @JvmStatic fun getCancelButtonText(): String = "Cancel"
}
