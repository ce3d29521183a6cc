package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.impl.LookupImpl
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.ListCellRenderer

/** Hears what happens to a completion list. */
interface LookupWrapperListener {
  fun prefixChanged(prefix: String)
  fun selectedIndexChanged(index: Int)
  fun focusDegreeChanged(lookupFocusDegree: LookupFocusDegree)
  fun visibleItemsChanged(items: List<LookupElement>, itemCount: Int)
  fun hidden()
  fun shown()

  /** The events a listener leaves alone. */
  class EventMask(
    val ignorePrefixChange: Boolean = false,
    val ignoreSelectedIndexChange: Boolean = false,
    val ignoreFocusDegreeChange: Boolean = false,
    val ignoreVisibleItemsChange: Boolean = false,
    val ignoreHiding: Boolean = false,
    val ignoreShowing: Boolean = false,
  )
}

/** A completion list that code on either side of the protocol works with alike. */
interface LookupWrapper {
  var prefix: String
  var lookupFocusDegree: LookupFocusDegree
  val isShown: Boolean

  fun setSelectedIndex(index: Int)
  fun setVisibleItemsAsync(items: List<LookupElement>, itemCount: Int): Promise<List<LookupElement>>
  fun hide()
  fun show()
  fun addListener(listener: LookupWrapperListener)

  /** Makes this list follow [target]: what happens to the target happens here too, but for the events that [eventMask] leaves alone. */
  fun mirrorFrom(target: LookupWrapper, eventMask: LookupWrapperListener.EventMask = LookupWrapperListener.EventMask()) {
    target.addListener(LookupWrapperMirrorFrom2(eventMask, this, target, AtomicBoolean(target.isShown), AtomicBoolean(false)))
  }
}

/**
 * The host's completion list as a [LookupWrapper]: its listeners hear the list's changes. Items are queried apart from
 * the caller, and a query's items are dropped when a newer query has started.
 */
class LookupImplWrapper(val lookup: LookupImpl) : LookupWrapper {
  val updateCounter = AtomicInteger()
  @Volatile var isChangingPrefix: Boolean = false
    private set
  private val listeners = CopyOnWriteArrayList<LookupWrapperListener>()

  override fun addListener(listener: LookupWrapperListener) {
    listeners.add(listener)
    lookup.addPrefixChangeListener(PrefixListener(this, listener))
  }

  /** Tells [listener] each item that the list draws. */
  fun addRenderListener(listener: (LookupElement) -> Unit) {
    val renderer = CellRendererListener(listener, lookup.list.cellRenderer)
    lookup.list.cellRenderer = ListCellRenderer { list, value, index, isSelected, cellHasFocus -> renderer(list, value, index, isSelected, cellHasFocus) }
  }

  override var prefix: String
    get() = lookup.getPrefix()
    set(value) {
      isChangingPrefix = true
      try {
        while (!value.startsWith(lookup.getPrefix())) lookup.truncatePrefix()
        value.drop(lookup.getPrefix().length).forEach(lookup::appendPrefix)
      }
      finally {
        isChangingPrefix = false
      }
      listeners.forEach { it.prefixChanged(value) }
    }

  override var lookupFocusDegree: LookupFocusDegree
    get() = lookup.lookupFocusDegree
    set(value) {
      lookup.lookupFocusDegree = value
      LookupFocusDegreeCallback(value, this)()
      listeners.forEach { it.focusDegreeChanged(value) }
    }

  override val isShown: Boolean get() = lookup.isShown

  override fun setSelectedIndex(index: Int) {
    lookup.selectedIndex = index
    listeners.forEach { it.selectedIndexChanged(index) }
  }

  override fun setVisibleItemsAsync(items: List<LookupElement>, itemCount: Int): Promise<List<LookupElement>> {
    val update = updateCounter.incrementAndGet()
    val query = CompletableFuture.supplyAsync { items }.thenApply { found ->
      ItemQueryCallback(update, this)(found)
      listeners.forEach { it.visibleItemsChanged(found, itemCount) }
      found
    }
    return Promise(query)
  }

  override fun hide() {
    lookup.hide()
    listeners.forEach { it.hidden() }
  }

  override fun show() {
    lookup.show()
    listeners.forEach { it.shown() }
  }
}

/** Once the mirror has its first items, it shows if the mirrored list is shown already. */
internal class LookupWrapperMirrorFrom2VisibleItemsChanged1_1(
  private val outer: LookupWrapper,
  private val target: LookupWrapper,
  private val uiIsShown: AtomicBoolean,
  private val firstItemsReceived: AtomicBoolean,
) : java.util.function.Consumer<List<LookupElement>> {
  override fun accept(items: List<LookupElement>) {
    if (!firstItemsReceived.compareAndSet(false, true)) return
    if (uiIsShown.get() && target.isShown) outer.show()
  }
}
