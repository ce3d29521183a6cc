/*
 * Covers small host utilities: remote carets read from range highlighters, random hex tokens, tree
 * traversal sequences, an optional property that reports changes, and project-scoped lifetimes.
 * Most tests build their own editor, highlighter or property and assert on what it hands back.
 * Only the lifetime test opens and closes a full project through the fixture. The two nested
 * classes are minimal subclasses so the project can create them as services and their lifetimes
 * can be read.
 */
package rdplatform

import HostFixture
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.platform.codeWithMe.carets.RemoteCaret
import com.jetbrains.rd.platform.util.SecureRandomString
import com.jetbrains.rd.platform.util.ThreadSafeOptProperty
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.platform.util.idea.LifetimedProjectService
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UtilitiesTest {
  /**
   * Adds nothing to its base; it exists so a concrete class can be requested from the project as a
   * service.
   */
  class LifetimedService(project: Project) : LifetimedProjectService(project)
  class SubscribedComponent(project: Project) : ProtocolSubscribedProjectComponent(project) {
    /**
     * Exposes projectComponentLifetime as a public property so the test can check it.
     */
    val lifetime get() = projectComponentLifetime
  }

  @Test
  fun `a remote caret stands at the start or the end of its highlighter and hears its removal`() {
    val editor = EditorImpl(null, DocumentImpl("hello world"))
    val markup = editor.markupModel as MarkupModelEx
    val user = RdUserModel(1, "guest-1", "Guest One")
    val highlighter = markup.addRangeHighlighterAndChangeAttributes(null, 2, 5, 0, HighlighterTargetArea.EXACT_RANGE, false, null)
    // The two carets differ only in the second RemoteCaretData argument: true places the caret at
    // the highlighter's start (2), false at its end (5).
    val atStart = RemoteCaret(editor, highlighter, RemoteCaretData(user, true, null, true, 0, false))
    val atEnd = RemoteCaret(editor, highlighter, RemoteCaretData(user, false, null, true, 0, false))
    assertEquals(2, atStart.offset)
    assertEquals(5, atEnd.offset)
    assertEquals("Guest One", atStart.userName)

    val lifetime = LifetimeDefinition()
    var removed = 0
    atStart.addRemoveListener(lifetime) { removed++ }
    // A different highlighter added and disposed at once shows the listener reacts only to its own
    // highlighter, leaving the count at 0.
    markup.addRangeHighlighterAndChangeAttributes(null, 0, 1, 0, HighlighterTargetArea.EXACT_RANGE, false, null).dispose()
    assertEquals(0, removed, "another highlighter's removal is not the caret's")
    // Disposing the caret's own highlighter is expected to notify once and leave the caret
    // invalid.
    highlighter.dispose()
    assertEquals(1, removed)
    assertFalse(atStart.isValid)
  }

  @Test
  fun `secure random strings are 32 hex digits and differ`() {
    val first = SecureRandomString.generate()
    // 32 hex digits amount to 128 bits; the second call must return a different string.
    assertTrue(first.matches(Regex("[0-9a-f]{32}")), first)
    assertNotEquals(first, SecureRandomString.generate())
  }

  @Test
  fun `tree traversal walks to the root and through the descendants depth first`() {
    val parents = mapOf("c" to "b", "b" to "a")
    // pathToRoot yields the start node, then follows the parent lambda until it returns null: c,
    // b, a, where a has no parent entry.
    assertEquals(listOf("c", "b", "a"), TreeTraverse.pathToRoot("c") { parents[this] }.toList())
    val children = mapOf("a" to listOf("b", "d"), "b" to listOf("c"))
    // The children of a are b then d; depth-first order visits b's child c before d, and
    // descendantsDfs gives the same order without the start node.
    assertEquals(listOf("a", "b", "c", "d"), TreeTraverse.thisAndDescendantsDfs("a") { children[this].orEmpty().asSequence() }.toList())
    assertEquals(listOf("b", "c", "d"), TreeTraverse.descendantsDfs("a") { children[this].orEmpty().asSequence() }.toList())
  }

  @Test
  fun `a thread-safe optional property tells each new value once`() {
    val property = ThreadSafeOptProperty<String>()
    val heard = mutableListOf<String>()
    property.set("first")
    // Advising after the first set delivers the current value at once; the repeated "first" is
    // then not reported again, so heard holds each distinct value once.
    property.advise(LifetimeDefinition()) { heard += it }
    property.set("first")
    property.set("second")
    assertEquals(listOf("first", "second"), heard)
    assertEquals("second", property.valueOrNull)
  }

  @Test
  fun `the lifetimes of project services end when the project closes`() {
    val project = HostFixture.openProject()
    val service = project.getService(LifetimedService::class.java)
    val component = project.getService(SubscribedComponent::class.java)
    assertTrue(service.componentLifetime.isAlive)
    assertTrue(component.lifetime.isAlive)
    // Closing the project through the fixture is expected to terminate both lifetimes.
    HostFixture.close(project)
    assertFalse(service.componentLifetime.isAlive)
    assertFalse(component.lifetime.isAlive)
  }
}
