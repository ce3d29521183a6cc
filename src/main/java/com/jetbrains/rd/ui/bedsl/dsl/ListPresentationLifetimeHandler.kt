/*
 * Two-argument callback that wraps each incoming value, together with the node properties and e,
 * in a cookie action run by the local cookie.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.rd.ui.bedsl.dsl.util.BeLocalCookie
import com.jetbrains.rd.util.lifetime.Lifetime

internal class ListPresentationLifetimeHandler(
        private val localCookie: BeLocalCookie,
        private val c: ListNodeProperties,
        private val e: Any?
) : (Lifetime, Any?) -> Unit {

  /**
   * The lifetime argument is unused; only the value reaches the action.
   */
  override fun invoke(lifetime: Lifetime, it: Any?) {
    localCookie.Execute(ListPresentationCookieAction(c, e, it))
  }
}
