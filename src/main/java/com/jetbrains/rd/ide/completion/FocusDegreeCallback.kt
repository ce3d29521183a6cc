/*
 * Converts each focus-degree model update with toFocusDegree and passes the result to the
 * listener's focusDegreeChanged.
 */
package com.jetbrains.rd.ide.completion

import com.jetbrains.rd.ide.model.FocusDegreeModel

private class FocusDegreeCallback(private val listener: LookupWrapperListener) :
  (FocusDegreeModel) -> Unit {
  override fun invoke(focusDegreeModel: FocusDegreeModel) {
    listener.focusDegreeChanged(focusDegreeModel.toFocusDegree())
  }
}
