package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeSizingType

/** The MigLayout constraint of a grid row: it grows when its element fills, and it is in the grid's size group. */
internal class `GridViewControl$bind$1$rows$1`(private val commonsize: String) : (BeGridElement) -> CharSequence {
  override fun invoke(element: BeGridElement): CharSequence =
    if (element.size.unit == BeSizingType.Fill) "[grow,fill,$commonsize]" else "[$commonsize]"
}
