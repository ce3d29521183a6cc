/*
 * Turns a shown flag into a listener call; a false value produces no notification.
 */
package com.jetbrains.rd.ide.completion

private class ShownCallback(private val listener: LookupWrapperListener) :
  (Boolean) -> Unit {
  override fun invoke(isShown: Boolean) {
    if (isShown) listener.shown()
  }
}
