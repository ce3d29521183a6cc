/*
 * Callable that resets the shared result property to null, but only while the node is selected.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.rd.util.reactive.IProperty

internal class ListPresentationClearOnSelect(
        private val c: ListNodeProperties,
        private val resultProperty: IProperty<Any?>
) : () -> Unit {

  override fun invoke() {
    // Selection is read on each call, not fixed at construction.
    val selected = c.selected.value
    if(!selected)
      return

    resultProperty.value = null
  }
}
