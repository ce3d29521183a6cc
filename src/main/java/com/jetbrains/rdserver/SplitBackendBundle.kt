/*
 * Resolves a key in messages.SplitBackendBundle resources, substituting params into it.
 */
package com.jetbrains.rdserver

import com.intellij.DynamicBundle

object SplitBackendBundle : DynamicBundle("messages.SplitBackendBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
