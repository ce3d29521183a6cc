/*
 * Tests small pieces of the UI DSL: a validation rule on a text box, a per-item guard against
 * reentrant actions, hierarchy ids built from unique ids, and the list presentation helpers that
 * tie a result property to a node's selection. Each test instance has its own lifetime, terminated
 * after the test so that the subscriptions made against it end.
 */
package rdui

import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ide.model.UIElementId
import com.jetbrains.rd.ui.bedsl.dsl.ListNodeProperties
import com.jetbrains.rd.ui.bedsl.dsl.ListPresentationClearOnSelect
import com.jetbrains.rd.ui.bedsl.dsl.ListPresentationLifetimeHandler
import com.jetbrains.rd.ui.bedsl.dsl.ListPresentationSetWhenSelected
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.util.BeLocalCookie
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlagOnItem
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BeDslTest {
  private val lifetime = LifetimeDefinition()

  @AfterEach
  fun close() = lifetime.terminate()

  @Test
  fun `a validation rule skips the first value, then shows each check's result`() {
    // The rule marks any text that is not an integer as an error and anything else as passed.
    val box = BeTextBox(BeTextBoxSettings(UpdateSourceTrigger.TextChanged)).withValidationRule(lifetime) {
      if (it.toIntOrNull() == null) ValidationCheckResult("not a number", states = ValidationStates.validationError)
      else ValidationCheckResult(states = ValidationStates.validationPassed)
    }
    // Before any edit the state is passed, because the rule is not run on the initial empty text.
    assertEquals(ValidationStates.validationPassed, box.validationResult.value.state, "the empty first value is not checked")
    box.text.set("x")
    assertEquals(ValidationStates.validationError, box.validationResult.value.state)
    assertEquals("not a number", box.validationResult.value.message)
    box.text.set("42")
    assertEquals(ValidationStates.validationPassed, box.validationResult.value.state)
  }

  @Test
  fun `an action on an item does not run again for that item while it runs`() {
    val flag = UpdateFlagOnItem<String>()
    val runs = mutableListOf<String>()
    // While the outer call for "a" runs, a nested call for "a" is skipped but one for "b" runs.
    // After the outer call returns, "a" runs again.
    flag.ignoreOnReentrancy("a") {
      runs.add("a")
      flag.ignoreOnReentrancy("a") { runs.add("a again") }
      flag.ignoreOnReentrancy("b") { runs.add("b") }
    }
    flag.ignoreOnReentrancy("a") { runs.add("a later") }
    assertEquals(listOf("a", "b", "a later"), runs)
  }

  @Test
  fun `a control's hierarchy id is the ids of the controls from the root down to it`() {
    // Unique ids are set by hand so the expected path is known.
    val target = label("target").apply { uniqueId.set(3) }
    val inner = horizontalGrid { column { label("other").apply { uniqueId.set(2) } }; column { target } }.apply { uniqueId.set(1) }
    val root = verticalGrid { row { inner } }.apply { uniqueId.set(0) }
    // The path runs root 0, then inner 1, then target 3, and skips sibling 2. A control that is
    // not under the root gives an empty list.
    assertEquals(listOf("0", "1", "3").map(::UIElementId), BeUtil.getHierarchyId(target, root))
    assertEquals(emptyList<UIElementId>(), BeUtil.getHierarchyId(BeLabel("elsewhere"), root))
  }

  @Test
  fun `a list presentation sets its result from the selected node and marks the node of the result`() {
    val node = ListNodeProperties()
    val result = Property<Any?>(null)
    // With false as the first argument the result stays null; with true it is set to "e".
    ListPresentationSetWhenSelected(false, result, "e")()
    assertNull(result.value)
    ListPresentationSetWhenSelected(true, result, "e")()
    assertEquals("e", result.value)

    val cookie = BeLocalCookie()
    // The handler runs on advise with the current value "e", which matches the node's item, so the
    // node is marked selected.
    result.advise(lifetime) { ListPresentationLifetimeHandler(cookie, node, "e")(lifetime, it) }
    assertTrue(node.selected.value)
    // Clearing sets the result to null and the node's selected flag to false.
    ListPresentationClearOnSelect(node, result)()
    assertNull(result.value)
    assertEquals(false, node.selected.value)
  }
}
