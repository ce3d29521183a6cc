/*
 * Fires the mouse listener's reaction with empty data on each double click, passing on no
 * position.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.ui.DoubleClickListener
import com.jetbrains.ide.model.uiautomation.BeActionListener
import com.jetbrains.ide.model.uiautomation.BeEmptyData
import com.jetbrains.ide.model.uiautomation.BeMouseListener
import java.awt.event.MouseEvent

class ActionDoubleClickListener(private val actionListener: BeActionListener) : DoubleClickListener() {
  override fun onDoubleClick(event: MouseEvent): Boolean {
    // Throws ClassCastException unless the listener is a BeMouseListener.
    val currentReaction = actionListener as BeMouseListener
    currentReaction.reaction.fire(BeEmptyData())
    return true
  }
}
