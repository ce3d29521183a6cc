/*
 * Forwards lookup UI events from the listened wrapper onto outer, skipping each kind the event
 * mask says to ignore and running every update under the client id captured at construction. Two
 * shared flags link the paths: shown records uiIsShown and shows outer only once
 * firstItemsReceived is set, while the visible-items path hands both flags to its success handler.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeWithMe.ClientId
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mirrors lookup UI events onto [outer], running each update under the client id that was current when this listener was created.
 */
class LookupWrapperMirrorFrom2(
  private val eventMask: LookupWrapperListener.EventMask,
  private val outer: LookupWrapper,
  private val target: LookupWrapper,
  private val uiIsShown: AtomicBoolean,
  private val firstItemsReceived: AtomicBoolean,
) : LookupWrapperListener {
  /**
   * Captured once, so updates run under this creator's id whichever client context delivers the
   * event.
   */
  private val ownerId = ClientId.current

  override fun prefixChanged(prefix: String) {
    if (eventMask.ignorePrefixChange) return
    runWithOwnerClientId {
      outer.prefix = prefix
    }
  }

  override fun selectedIndexChanged(index: Int) {
    if (eventMask.ignoreSelectedIndexChange) return
    runWithOwnerClientId {
      outer.setSelectedIndex(index)
    }
  }

  override fun focusDegreeChanged(lookupFocusDegree: LookupFocusDegree) {
    if (eventMask.ignoreFocusDegreeChange) return
    runWithOwnerClientId {
      outer.lookupFocusDegree = lookupFocusDegree
    }
  }

  override fun visibleItemsChanged(
    items: List<LookupElement>,
    itemCount: Int
  ) {
    if (eventMask.ignoreVisibleItemsChange) return

    runWithOwnerClientId {
      // The handler is attached only to success, so a failed async update skips it.
      val promise = outer.setVisibleItemsAsync(items, itemCount)
      promise.onSuccess(
        LookupWrapperMirrorFrom2VisibleItemsChanged1_1(outer, target, uiIsShown, firstItemsReceived)
      )
    }
  }

  override fun hidden() {
    if (eventMask.ignoreHiding) return

    runWithOwnerClientId {
      outer.hide()
    }
  }

  override fun shown() {
    if (eventMask.ignoreShowing) return

    runWithOwnerClientId {
      // Set before the check, so the shown state is recorded even when outer stays hidden for now.
      uiIsShown.set(true)
      if (firstItemsReceived.get()) {
        outer.show()
      }
    }
  }

  /**
   * Inline, so the lambda body is inlined at each call site instead of allocated.
   */
  private inline fun runWithOwnerClientId(task: () -> Unit) {
    ClientId.withClientId(ownerId, task)
  }
}
