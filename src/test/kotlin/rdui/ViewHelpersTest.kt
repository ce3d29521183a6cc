/*
 * Calls helpers from the bindable views layer directly on plain Swing components and models, then
 * checks the state they leave. The first test covers the child-popup toggle, line firing and mouse
 * handlers. The second shows a BeHint in an EditorImpl and hides it through the model. The third
 * covers cursor, border, label text, scroll, mouse-motion and custom controls. Subscriptions use
 * the per-test lifetime, which close terminates after each test.
 */
package rdui

import HostFixture
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.ide.model.uiautomation.BeBorderModifier
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeCursorModifier
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMouseListener
import com.jetbrains.ide.model.uiautomation.BePopupListener
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BePositionData
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlag
import com.jetbrains.rd.ui.bindable.BeHintViewBuilder
import com.jetbrains.rd.ui.bindable.views.ActionDoubleClickListener
import com.jetbrains.rd.ui.bindable.views.ChildPopupLineFire
import com.jetbrains.rd.ui.bindable.views.ChildPopupToggle
import com.jetbrains.rd.ui.bindable.views.LabelTextSetter
import com.jetbrains.rd.ui.bindable.views.PositionPopupHandler
import com.jetbrains.rd.ui.bindable.views.StyleBorderListener
import com.jetbrains.rd.ui.bindable.views.StyleCursorListener
import com.jetbrains.rd.ui.bindable.views.customControls.ComboBoxEditorWithComponent
import com.jetbrains.rd.ui.bindable.views.customControls.IconToggleButton
import com.jetbrains.rd.ui.bindable.views.customControls.SimpleSeparator
import com.jetbrains.rd.ui.bindable.views.listControl.MouseMotionToggleListener
import com.jetbrains.rd.ui.bindable.views.listControl.ScrollSettingsListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Cursor
import java.awt.Point
import java.awt.event.MouseEvent
import java.util.EnumSet
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.DefaultTreeModel
import kotlin.jvm.internal.Ref

class ViewHelpersTest {
  private val lifetime = LifetimeDefinition()

  @AfterEach
  fun close() = lifetime.terminate()

  /**
   * Builds a BUTTON1 event on component with zero time and modifiers; x and y are in component's
   * coordinates.
   */
  private fun mouse(component: JPanel, id: Int, x: Int, y: Int, clicks: Int = 1, popupTrigger: Boolean = false) =
    MouseEvent(component, id, 0, 0, x, y, clicks, popupTrigger, MouseEvent.BUTTON1)

  @Test
  fun `a child popup closes when its line turns off, lines fire, and clicks report where they were`() {
    var cancelled = 0
    // The popup's cancel only counts, so the test sees each close the toggle asks for.
    val popup = Ref.ObjectRef<JBPopup?>().apply { element = object : com.intellij.ui.popup.AbstractPopup() { override fun cancel() { cancelled++ } } }
    val flag = UpdateFlag()
    val toggle = ChildPopupToggle(flag, popup)
    // Turning the line on returns false and leaves the popup alone; turning it off cancels the
    // popup once and returns true.
    assertFalse(toggle(true))
    assertEquals(0, cancelled)
    assertTrue(toggle(false))
    assertEquals(1, cancelled)
    // While ignoreOnReentrancy holds the flag, the toggle's call is skipped, so the count stays at
    // 1.
    flag.ignoreOnReentrancy(Unit) { toggle(false) }
    assertEquals(1, cancelled, "no cancel while the flag is taken")

    val line = BeTreeGridLine()
    var fired = 0
    line.signal.advise(lifetime) { fired++ }
    ChildPopupLineFire(line)
    // Only a tree grid line's signal fires; any other control is ignored, so fired ends at 1.
    ChildPopupLineFire(BeLabel("not a line"))
    assertEquals(1, fired)

    val target = JPanel().apply { setBounds(10, 10, 100, 100) }
    // The null layout keeps target at its bounds, (10, 10) inside parent.
    val parent = JPanel(null).apply { add(target) }
    val popupListener = BePopupListener()
    val positions = mutableListOf<BePositionData>()
    popupListener.reaction.advise(lifetime) { positions.add(it) }
    // A popup-trigger press at (15, 25) in parent coordinates is reported relative to target: (15
    // - 10, 25 - 10) = (5, 15).
    PositionPopupHandler(target, popupListener).mousePressed(mouse(parent, MouseEvent.MOUSE_PRESSED, 15, 25, popupTrigger = true))
    assertEquals(listOf(BePositionData(5, 15)), positions, "relative to the target")

    val mouseListener = BeMouseListener()
    var doubleClicks = 0
    mouseListener.reaction.advise(lifetime) { doubleClicks++ }
    // A click count of 2 makes the double-click listener react once.
    ActionDoubleClickListener(mouseListener).mouseClicked(mouse(target, MouseEvent.MOUSE_CLICKED, 1, 1, clicks = 2))
    assertEquals(1, doubleClicks)
  }

  @Test
  fun `a hint shows in the editor as its model says and hides with the model`() {
    val project = HostFixture.openProject()
    try {
      val editor = EditorImpl(project).apply { caretModel.logicalPosition = LogicalPosition(3, 4) }
      val hint = BeHint(BeLabel("hint"), BeHintComponentContext(BePosition.BOTTOM, EnumSet.of(BeHintDisplayFlags.HideByEscape, BeHintDisplayFlags.HideByCaretMove), 0))
      var hidden = false
      BeHintViewBuilder(hint, lifetime, editor, project).setOnHintHiddenCallback { hidden = true }.show()

      val shown = HintManagerImpl.getInstanceImpl().shown.last()
      assertSame(editor, shown.editor)
      // The two display flags map to HIDE_BY_ESCAPE | HIDE_BY_CARET_MOVE, that is 0x01 | 0x400 =
      // 0x401.
      assertEquals(HintManager.HIDE_BY_ESCAPE or HintManager.HIDE_BY_CARET_MOVE, shown.flags)
      // BOTTOM places the hint one line under the caret: with 8-pixel columns and 16-pixel lines,
      // x = 4 * 8 = 32 and y = 3 * 16 + 16 = 64.
      assertEquals(Point(4 * 8, 4 * 16), shown.point, "below the caret's line")
      assertTrue(shown.hint.isVisible)
      // Firing the model's onHidden hides the hint and runs the callback given to the builder.
      hint.onHidden.fire(Unit)
      assertFalse(shown.hint.isVisible)
      assertTrue(hidden)
    }
    finally {
      // Closed in finally so that a failed assertion does not leave the project open.
      HostFixture.close(project)
    }
  }

  @Test
  fun `style, scroll and custom controls follow their models`() {
    val view = JPanel()
    StyleCursorListener(view)(BeCursorModifier(BeCursor.HAND))
    assertEquals(Cursor.HAND_CURSOR, view.cursor.type)
    StyleBorderListener(view, BeStyleControl(BeComboBox()))(BeBorderModifier(BeEmptyBorder()))
    assertEquals(true, view.getClientProperty(""), "an empty-bordered combo box is marked")

    val label = BeLabel("text")
    // A null text gives an empty label text rather than null.
    LabelTextSetter(label)(null)
    assertEquals("", label.text.value)

    val model = DefaultTreeModel(null)
    val tree = Tree(model)
    val toSelection = TreeSelectionListener {}
    val toEnd = object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent?) {}
      override fun treeNodesInserted(e: TreeModelEvent?) {}
      override fun treeNodesRemoved(e: TreeModelEvent?) {}
      override fun treeStructureChanged(e: TreeModelEvent?) {}
    }
    // Each setting installs at most one of the two listeners and removes the other: scrolling to
    // the selection uses the tree's selection listener, scrolling to the end uses the model's
    // listener, and NONE uses neither.
    val scroll = ScrollSettingsListener(tree, toSelection, model, lifetime, toEnd)
    scroll(BeScrollSettings.AUTOSCROLL_TO_SELECTION)
    assertTrue(toSelection in tree.treeSelectionListeners && toEnd !in model.treeModelListeners)
    scroll(BeScrollSettings.AUTOSCROLL_TO_END)
    assertTrue(toSelection !in tree.treeSelectionListeners && toEnd in model.treeModelListeners)
    scroll(BeScrollSettings.NONE)
    assertTrue(toSelection !in tree.treeSelectionListeners && toEnd !in model.treeModelListeners)

    val motion = JPanel()
    // Turning the toggle on adds exactly one mouse-motion listener to the panel.
    MouseMotionToggleListener(motion, lifetime)(true)
    assertEquals(1, motion.mouseMotionListeners.size)

    val toggle = IconToggleButton()
    // Pressing the button through its own listeners checks it; the listeners receive a null event.
    toggle.mouseListeners.forEach { it.mousePressed(null) }
    assertTrue(toggle.isChecked.value)
    val inner = JPanel()
    assertSame(inner, ComboBoxEditorWithComponent(inner).editorComponent)
    // The editor's item is the fixed FAKE_EDITOR_ITEM, whatever component it wraps.
    assertSame(ComboBoxEditorWithComponent.FAKE_EDITOR_ITEM, ComboBoxEditorWithComponent(inner).item)
    // A separator control holds a single JSeparator child.
    assertTrue(SimpleSeparator().components.single() is JSeparator)
  }
}
