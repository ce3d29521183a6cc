/*
 * Checks that popup models the host adds to a connected client's popup list show as client popups,
 * stay bound to their models, and close when the host removes them. clientPopups connects a
 * client, publishes the session-initialized event so the client's listeners attach, and returns
 * the host's list. A test adds BePopup models built by popup(), flushes the EDT, and takes the
 * newest entry of AbstractPopup.shown. The project is opened per test instance, and close ends the
 * lifetime before it closes the project. The last two tests check popup-settings callbacks and the
 * monospace helper without a client.
 */
package rdui

import HostFixture
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.popup.AbstractPopup
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BePopup
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ui.bindable.PopupViewControlImplLoadPopup
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.FrontendAppSession
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.ui.popup.BackendPopupModelHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ui.popup.settings.BePopupSettings
import ui.popup.settings.SetMonospaceFont
import javax.swing.JTextField

class ModelPopupTest {
  private val project = HostFixture.openProject()
  private val lifetime = LifetimeDefinition()

  @AfterEach
  fun close() {
    // Ended first so that the subscriptions advised on it, such as the text listener and the
    // client session, stop before the project is closed.
    lifetime.terminate()
    HostFixture.close(project)
  }

  /** The popups the host opens for a client, which the client's registered listeners show. */
  private fun clientPopups(): MutableList<BeAbstractPopup> {
    val guest = HostFixture.connectClient(project)
    // Wraps the guest's protocol in a frontend session under the guest's client id; the listeners
    // get the test lifetime, which close() terminates.
    val client = FrontendAppSession(guest.clientId, guest.appSession.protocol)
    // As the client's session set-up would; the SSH agent endpoint, which also listens, fails on its string table
    runCatching { ApplicationManager.getApplication().messageBus.syncPublisher(ClientSessionListener.TOPIC).appSessionInitialized(lifetime, client) }
    // Adding a model to this list is what opens a client popup, and removing it is what closes it,
    // as the tests below check.
    return BackendPopupModelHost.getInstance(guest.appSession).uiModel.bePopups
  }

  /**
   * The third argument becomes the caption that the first test checks as "Title"; the position
   * context is filled in before the model reaches the list.
   */
  private fun popup(content: BeControl) = BePopup(content, BeLabel("tools"), BeLabel("Title")).apply { context.set(BePopupPositionDataContextContext()) }

  @Test
  fun `a popup the host opens for a client shows on the client, its text box first, and only an explicit close ends it`() {
    val popups = clientPopups()
    val model = popup(BeTextBox(BeTextBoxSettings(UpdateSourceTrigger.TextChanged)))
    popups.add(model)
    // Runs the queued UI work so the client's popup exists before it is looked up.
    HostFixture.flushEdt()

    // The newest shown popup is the one just added.
    val popup = AbstractPopup.shown.last() as PopupViewControlImplLoadPopup
    assertEquals("Title", popup.caption)
    val field = popup.preferredFocusedComponent as JTextField
    val text = (model.content as BeTextBox).text
    // Records, in order, each value the model's text signals.
    val heard = mutableListOf<String>().also { heard -> text.change.advise(lifetime) { heard += it } }
    field.text = "typed"
    text.set("set")
    assertEquals("set", field.text)
    // Traced: typing gives one change, "typed"; setting the model to "set" updates the field and
    // gives one change, with no echo back from the field, so heard is [typed, set].
    assertEquals(listOf("typed", "set"), heard, "the model hears each text the user types once, and its own not again")

    // A cancel only records CANCEL in the model's result; the popup stays open until the host
    // removes the model, which disposes it.
    popup.cancel()
    assertFalse(popup.isDisposed, "a close that is not CLOSE is vetoed")
    assertEquals(DialogResult.CANCEL, model.result.valueOrNull)
    popups.remove(model)
    assertTrue(popup.isDisposed)
  }

  @Test
  fun `a popup the client can't show leaves the others to show, each until the host removes it`() {
    val popups = clientPopups()
    val grid = popup(BeGrid(GridOrientation.Vertical))
    popups.add(grid)
    // The grid popup comes first and the text-box popup second, so the newest shown popup is the
    // text box's; removing the grid must not dispose it, and clearing the list does.
    popups.add(popup(BeTextBox(BeTextBoxSettings(UpdateSourceTrigger.TextChanged))))
    HostFixture.flushEdt()
    val popup = AbstractPopup.shown.last() as PopupViewControlImplLoadPopup
    popups.remove(grid)
    assertFalse(popup.isDisposed)
    popups.clear()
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
    // Builds a popup model from the settings; setting its result drives the callbacks.
    val popup = settings.getBeModel(lifetime)

    // The cancel callback returns false here, so the result is put back to NONE and only "cancel"
    // is recorded.
    popup.result.set(DialogResult.CANCEL)
    HostFixture.flushEdt()
    assertEquals(DialogResult.NONE, popup.result.valueOrNull, "the cancel callback said no")
    allowCancel = true
    // Now OK runs okHandler, then CANCEL runs the cancel callback, which returns true, then
    // finalRunnable, and the result ends as CLOSE.
    popup.result.set(DialogResult.OK)
    popup.result.set(DialogResult.CANCEL)
    // Flushed twice so that UI work queued during the first flush also runs before the checks.
    HostFixture.flushEdt()
    HostFixture.flushEdt()
    assertEquals(DialogResult.CLOSE, popup.result.valueOrNull)
    assertEquals(listOf("cancel", "ok", "cancel", "final"), calls)
  }

  @Test
  fun `popup texts can be set in a monospace font`() {
    val label = BeLabel("text")
    // Sets the label's font style property to MONOSPACE in place.
    SetMonospaceFont(label)
    assertEquals(BeFontStyle.MONOSPACE, label.textSettings.fontStyle.value)
  }
}
