/*
 * Looks up localized text in the CodeWithMePlatformBundle properties by key, filling in the
 * params.
 */
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.DynamicBundle

object CodeWithMePlatformBundle : DynamicBundle("messages.CodeWithMePlatformBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
