// Stand-in for the host platform: com.intellij.ide.IdeCoreBundle, the host's core messages; this stand-in holds none.
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeCoreBundle : DynamicBundle("messages.IdeCoreBundle") {
  @JvmStatic fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
