// Stand-in for the host platform: com.intellij.codeInsight.lookup.impl (the completion list of an editor).
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JList

/** Hears the typed prefix grow or shrink. */
interface PrefixChangeListener {
  fun afterAppend(c: Char) {}
  fun afterTruncate() {}
}

/** The completion list: its items, the prefix typed so far, the selection, and whether it is shown. */
open class LookupImpl {
  private val prefixListeners = CopyOnWriteArrayList<PrefixChangeListener>()
  val items: MutableList<LookupElement> = CopyOnWriteArrayList()
  val list: JList<LookupElement> = JList<LookupElement>()
  private val prefix = StringBuilder()
  var selectedIndex: Int = -1
  var lookupFocusDegree: LookupFocusDegree = LookupFocusDegree.FOCUSED
  var isSelectionTouched: Boolean = false
    private set
  var isShown: Boolean = false
    private set
  var uiRefreshes: Int = 0
    private set

  fun getPrefix(): String = prefix.toString()

  fun appendPrefix(c: Char) {
    prefix.append(c)
    prefixListeners.forEach { it.afterAppend(c) }
  }

  fun truncatePrefix() {
    if (prefix.isEmpty()) return
    prefix.setLength(prefix.length - 1)
    prefixListeners.forEach { it.afterTruncate() }
  }

  fun addPrefixChangeListener(listener: PrefixChangeListener) = prefixListeners.add(listener)

  fun addItems(newItems: List<LookupElement>) = items.addAll(newItems)

  fun markSelectionTouched() {
    isSelectionTouched = true
  }

  fun refreshUi(mayCheckReused: Boolean, onExplicitAction: Boolean) {
    uiRefreshes++
  }

  fun show() {
    isShown = true
  }

  fun hide() {
    isShown = false
  }
}
