/*
 * Ties Swing listeners to an rd lifetime: each extension adds the listener at once and registers
 * its removal on the lifetime's termination, so callers need no matching remove call. A dynamic
 * resource bundle object also returns UI messages by key.
 */
package com.jetbrains.rd.ui

import com.intellij.DynamicBundle
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.awt.event.MouseMotionListener
import javax.swing.JTree
import javax.swing.event.TreeModelListener
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.TreeModel

/** Adds [listener] to the component while [lifetime] lives. */
fun Component.addMouseMotionListener(lifetime: Lifetime, listener: MouseMotionListener) {
  addMouseMotionListener(listener)
  lifetime.onTermination { removeMouseMotionListener(listener) }
}

fun TreeModel.addTreeModelListener(lifetime: Lifetime, listener: TreeModelListener) {
  addTreeModelListener(listener)
  lifetime.onTermination { removeTreeModelListener(listener) }
}

fun JTree.addTreeSelectionListener(lifetime: Lifetime, listener: TreeSelectionListener) {
  addTreeSelectionListener(listener)
  lifetime.onTermination { removeTreeSelectionListener(listener) }
}

object RdUiBundle : DynamicBundle("messages.RdUiBundle") {
  /**
   * Spreads params, so getMessage gets them as separate arguments, not as one array.
   */
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
