/*
 * Looks up the frontend's localized messages by key, filling in parameters.
 */
package com.jetbrains.thinclient

import com.intellij.DynamicBundle

object PlatformFrontendSplitBundle : DynamicBundle("messages.PlatformFrontendSplitBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
