/*
 * Forwards each new prefix string, unchanged, to the listener as a function-typed callback.
 */
package com.jetbrains.rd.ide.completion

private class PrefixChangedCallback(private val listener: LookupWrapperListener) :
  (String) -> Unit {
  override fun invoke(prefix: String) =
    listener.prefixChanged(prefix)
}
