/*
 * Callable that sets the result property to e when built as selected.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.rd.util.reactive.IProperty

internal class ListPresentationSetWhenSelected(
        val isSelected: Boolean,
        private val resultProperty: IProperty<Any?>,
        private val e: Any?
) : () -> Unit {

  override fun invoke() {
    // The flag is fixed at construction, so later selection changes are not seen.
    if(!isSelected)
      return

    resultProperty.value = e
  }
}
