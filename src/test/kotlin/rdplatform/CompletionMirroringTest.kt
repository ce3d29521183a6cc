/*
 * Checks that a LookupImplWrapper mirroring another one follows its source: prefix edits, items,
 * focus, selection, showing and hiding, including a second mirror chained off the first. Each test
 * first wires the wrappers with mirrorFrom, then drives the source and reads the mirror's lookup
 * state. An event mask can make a mirror skip prefix changes or hiding. A query callback holding a
 * counter value older than the wrapper's current one must drop its items. The last test calls the
 * list's cell renderer directly to see each drawn item reported to render listeners.
 */
package rdplatform

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.lookup.impl.PrefixChangeListener
import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.ide.completion.ItemQueryCallback
import com.jetbrains.rd.ide.completion.LookupImplWrapper
import com.jetbrains.rd.ide.completion.LookupWrapperListener
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JList

class CompletionMirroringTest {
  /**
   * JUnit creates a new test instance for each test method, so every test starts with two
   * unconnected wrappers around new lookups.
   */
  private val source = LookupImplWrapper(LookupImpl())
  private val mirror = LookupImplWrapper(LookupImpl())

  /**
   * Polls the condition every 10 ms and fails with "timed out" once 5000 ms have passed since the
   * call; needed where the mirror only updates after setVisibleItemsAsync finishes in the
   * background.
   */
  private fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline) { "timed out" }
      Thread.sleep(10)
    }
  }

  @Test
  fun `a mirror, and its own mirror, follow the prefix, items, focus and showing of its source`() {
    // Mirroring is set up under the "guest" client id; the listener below records the id current
    // when the mirror appends, and both appends are expected to carry that id rather than the
    // test's own.
    ClientId.withClientId(ClientId("guest")) { mirror.mirrorFrom(source) }
    // A mirror of the mirror, wired with no client id, checks that changes pass on through a chain
    // of two.
    val mirrorOfMirror = LookupImplWrapper(LookupImpl()).also { it.mirrorFrom(mirror) }
    val clientIds = mutableListOf<ClientId>()
    mirror.lookup.addPrefixChangeListener(object : PrefixChangeListener {
      override fun afterAppend(c: Char) {
        clientIds += ClientId.current
      }
    })
    source.lookup.appendPrefix('f')
    source.lookup.appendPrefix('o')
    assertEquals("fo", mirror.lookup.getPrefix())
    assertEquals("fo", mirrorOfMirror.lookup.getPrefix())
    assertEquals(listOf(ClientId("guest"), ClientId("guest")), clientIds, "the mirror acts for the client that made it")
    source.lookup.truncatePrefix()
    assertEquals("f", mirror.lookup.getPrefix())

    // Showing the source alone is not enough: the mirror waits for items, which arrive
    // asynchronously, hence the wait on isShown.
    source.show()
    assertFalse(mirror.isShown, "the mirror shows only once it has items")
    val items = listOf(LookupElement("foo"), LookupElement("for"))
    source.setVisibleItemsAsync(items, 2)
    waitUntil { mirror.isShown }
    assertEquals(items, mirror.lookup.items)

    // Focusing the source is expected to mark the mirror's selection as touched and to cause at
    // least one UI refresh there.
    source.lookupFocusDegree = LookupFocusDegree.FOCUSED
    assertTrue(mirror.lookup.isSelectionTouched)
    assertTrue(mirror.lookup.uiRefreshes > 0)
    source.setSelectedIndex(1)
    assertEquals(1, mirror.lookup.selectedIndex)
    source.hide()
    assertFalse(mirror.isShown)
  }

  @Test
  fun `a mirror leaves alone the events its mask ignores, and drops the items of an outdated query`() {
    // The mask suppresses prefix and hiding events, so appending 'x' to the source leaves the
    // mirror's prefix empty, and hiding the source leaves the mirror, shown on its own, still
    // visible.
    mirror.mirrorFrom(source, LookupWrapperListener.EventMask(ignorePrefixChange = true, ignoreHiding = true))
    source.lookup.appendPrefix('x')
    assertEquals("", mirror.lookup.getPrefix())
    mirror.show()
    source.hide()
    assertTrue(mirror.isShown)

    // Simulates a stale query: the callback is built with the counter value from before the
    // increment, so its items are expected to be dropped and the lookup stays empty.
    val outdated = mirror.updateCounter.get()
    mirror.updateCounter.incrementAndGet()
    ItemQueryCallback(outdated, mirror)(listOf(LookupElement("old")))
    assertTrue(mirror.lookup.items.isEmpty())
  }

  @Test
  fun `the wrapper hears each item its list draws`() {
    val drawn = mutableListOf<LookupElement>()
    source.addRenderListener { drawn += it }
    val item = LookupElement("bar")
    // Calls the renderer as Swing would when painting row 0, so no visible list is needed to reach
    // the render listener.
    source.lookup.list.cellRenderer.getListCellRendererComponent(JList(), item, 0, false, false)
    assertEquals(listOf(item), drawn)
  }
}
