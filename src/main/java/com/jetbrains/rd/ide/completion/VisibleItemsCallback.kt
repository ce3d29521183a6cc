/*
 * Forwards the visible lookup elements to the listener together with an item count taken from the
 * lookup items model.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.rd.ide.model.CustomLookupItemsModel

private class VisibleItemsCallback(
  private val listener: LookupWrapperListener,
  private val lookupItemsModel: CustomLookupItemsModel
) : (List<LookupElement>) -> Unit {
  /**
   * The count comes from the model rather than from items.size, and it is read again on every
   * call.
   */
  override fun invoke(items: List<LookupElement>) =
    listener.visibleItemsChanged(items, lookupItemsModel.lookupItemCount)
}
