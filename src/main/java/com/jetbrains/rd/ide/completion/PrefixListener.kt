/*
 * Forwards prefix appends and truncations of the wrapped lookup to a wrapper listener as the new
 * full prefix.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.impl.PrefixChangeListener

class PrefixListener(private val wrapper: LookupImplWrapper, private val listener: LookupWrapperListener): PrefixChangeListener {
  override fun afterAppend(c: Char) {
    // Ignored while isChangingPrefix is set, so those changes are not echoed back to the listener.
    if (wrapper.isChangingPrefix) return
    listener.prefixChanged(wrapper.lookup.getPrefix())
  }

  override fun afterTruncate() {
    if (wrapper.isChangingPrefix) return
    listener.prefixChanged(wrapper.lookup.getPrefix())
  }
}
