// Stand-in for the host platform: com.intellij.ide.IdeBundle, the host's messages; this stand-in holds none.
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeBundle : DynamicBundle("messages.IdeBundle") {
  @JvmStatic fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
