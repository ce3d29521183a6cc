/*
 * Resolves GatewayBundle message keys and spreads the vararg parameters into getMessage.
 */
package com.jetbrains.gateway

import com.intellij.DynamicBundle

object GatewayBundle : DynamicBundle("messages.GatewayBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
