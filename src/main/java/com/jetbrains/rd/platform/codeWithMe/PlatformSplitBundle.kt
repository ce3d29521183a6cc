/*
 * Looks up localized text in the PlatformSplitBundle properties by key, filling in the params.
 */
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.DynamicBundle

object PlatformSplitBundle : DynamicBundle("messages.PlatformSplitBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
