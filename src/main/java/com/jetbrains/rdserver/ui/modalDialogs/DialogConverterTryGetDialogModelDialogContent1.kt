package com.jetbrains.rdserver.ui.modalDialogs

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder

class DialogConverterTryGetDialogModelDialogContent1(
  private val centerPane: BeControl,
  private val beErrorText: BeControl
) : (VerticalGridBuilder) -> Unit {
  override fun invoke(verticalGrid: VerticalGridBuilder) {
    // The center pane fills the grid; the error text sits in a row below it.
    verticalGrid.row(BeSizingType.Fill) {
      centerPane
    }
    verticalGrid.row {
      beErrorText
    }
  }
}
