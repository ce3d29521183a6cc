/*
 * Resolves a key in the messages.CodeWithMePluginBundle resources, substituting params into the
 * text.
 */
package com.jetbrains.rdserver

import com.intellij.DynamicBundle

object CodeWithMePluginBundle : DynamicBundle("messages.CodeWithMePluginBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
