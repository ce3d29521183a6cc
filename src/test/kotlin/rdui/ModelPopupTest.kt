package rdui

import HostFixture
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BePopup
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ui.bindable.PopupViewControlImpl
import com.jetbrains.rd.ui.bindable.PopupViewControlImplLoadPopup
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ui.popup.settings.BePopupSettings
import ui.popup.settings.SetMonospaceFont
import java.awt.Point
import javax.swing.JButton
import javax.swing.JTextField

class ModelPopupTest {
  private val project = HostFixture.openProject()
  private val lifetime = LifetimeDefinition()

  @AfterEach
  fun close() {
    lifetime.terminate()
    HostFixture.close(project)
  }

  @Test
  fun `a model popup shows its content where the context says and only an explicit close ends it`() {
    val model = BePopup(BeTextBox(BeTextBoxSettings(UpdateSourceTrigger.TextChanged)), BeLabel("tools"), BeLabel("Title"))
    model.context.set(BePopupPositionDataContextContext())
    val anchor = JButton()
    val popup = PopupViewControlImpl(model, lifetime, project).show(MapDataContext(mapOf(PlatformCoreDataKeys.CONTEXT_COMPONENT to anchor)))
      as PopupViewControlImplLoadPopup
    HostFixture.flushEdt()

    assertEquals("Title", popup.caption)
    assertTrue(popup.preferredFocusedComponent is JTextField, "the first focusable control gets the focus")
    assertEquals(Point(0, anchor.height), popup.shownAt, "shown below the component of the data context")

    popup.cancel()
    assertFalse(popup.isDisposed, "a close that is not CLOSE is vetoed")
    assertEquals(DialogResult.CANCEL, model.result.valueOrNull)
    model.result.set(DialogResult.CLOSE)
    assertTrue(popup.isDisposed)
  }

  @Test
  fun `a popup's results run its settings' callbacks, and a cancel callback can keep it open`() {
    val calls = mutableListOf<String>()
    var allowCancel = false
    val settings = BePopupSettings().apply {
      cancelCallback = com.intellij.openapi.util.Computable { calls.add("cancel"); allowCancel }
      okHandler = Runnable { calls.add("ok") }
      finalRunnable = Runnable { calls.add("final") }
      content = javax.swing.JLabel("question")
    }
    val popup = settings.getBeModel(lifetime)

    popup.result.set(DialogResult.CANCEL)
    HostFixture.flushEdt()
    assertEquals(DialogResult.NONE, popup.result.valueOrNull, "the cancel callback said no")
    allowCancel = true
    popup.result.set(DialogResult.OK)
    popup.result.set(DialogResult.CANCEL)
    HostFixture.flushEdt()
    HostFixture.flushEdt()
    assertEquals(DialogResult.CLOSE, popup.result.valueOrNull)
    assertEquals(listOf("cancel", "ok", "cancel", "final"), calls)
  }

  @Test
  fun `popup texts can be set in a monospace font`() {
    val label = BeLabel("text")
    SetMonospaceFont(label)
    assertEquals(BeFontStyle.MONOSPACE, label.textSettings.fontStyle.value)
  }
}
