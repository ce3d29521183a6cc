/*
 * Applies a lookup focus degree: a FOCUSED value marks the selection as touched, then the lookup
 * UI is refreshed either way.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupFocusDegree

class LookupFocusDegreeCallback(private val value: LookupFocusDegree, private val wrapper: LookupImplWrapper): () -> Unit {
  override fun invoke() {
    if (value == LookupFocusDegree.FOCUSED) {
      wrapper.lookup.markSelectionTouched()
    }

    wrapper.lookup.refreshUi(true, false)
  }

}
