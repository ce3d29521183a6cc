/*
 * Drives host UI services for guests through a fixture project and reads what reaches each guest's
 * protocol models: account calls, memory settings in unattended mode, per-guest tool windows,
 * project view data for actions, colour choosers, component converters, modal dialogs, Alt+Enter
 * menus and popups. Most tests connect a guest, make the host-side call under the guest's ClientId
 * so the service answers for that client, and then play the client's part by setting or firing the
 * guest's models. Event-thread work is flushed with flushEdt before asserting. Projects are
 * closed, and global modes and properties reset, in finally blocks so a failing assertion leaves
 * nothing behind for later tests.
 */
package rdserver

import HostFixture
import com.intellij.codeWithMe.ClientId
import com.intellij.diagnostic.EditMemorySettingsService
import com.intellij.diagnostic.VMOptions
import com.intellij.ide.IdeView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.DeleteProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.ColorPickerListener
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.JBAccountInfoService
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ide.model.JbaAuthDataModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.ide.model.RgbaColor
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.ProjectViewSelection
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.jba.BackendJbaInfoModelHost
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.permissions.PermissionModel
import com.jetbrains.rdserver.toolWindow.BackendToolWindow
import com.jetbrains.rdserver.ui.BackendClientComponentHost
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.intellij.ui.ColorChooserService
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.ide.model.colorChooserModel
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.rdserver.ui.popup.BackendPopupModelHost
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.ListPopupStep
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.intellij.openapi.ui.popup.PopupStep
import com.jetbrains.ide.model.uiautomation.BeListMenu
import com.jetbrains.rd.ui.bedsl.extensions.getExtended
import com.jetbrains.rdserver.ui.converters.utils.TreeGridConverterUtil
import com.intellij.util.Consumer
import com.jetbrains.ide.model.uiautomation.BeSpeedSearch
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.reactive.fire
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.openapi.editor.ClientEditorManager
import com.jetbrains.ide.model.popups.RdAltEnterRequest
import com.jetbrains.rdserver.editors.getTextControlId
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewInfo
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdExpandSubmenuRequest
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.uIAutomationInteractionModel
import com.jetbrains.rd.ide.model.DialogComponentId
import com.jetbrains.rd.ide.model.RdModalDialogStep
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rdserver.requests.BackendPatchEngine
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import java.awt.Rectangle
import java.util.concurrent.Executors
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.io.File
import java.nio.file.Files
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingUtilities

/** The host's UI jobs that run: account calls, memory settings, tool windows, project view data, colour choosers, converters. */
class BackendUiJobsTest {
  @Test
  fun `a guest's account calls go to its client and come back converted`() {
    val project = HostFixture.openProject()
    try {
      val guest = HostFixture.connectClient(project)
      val model = guest.appSession.protocol.jbaInfoModel
      // The test plays the client: these handlers answer the calls the host service sends, echoing
      // the product code and the login mode into their results.
      model.getAvailableLicenses.set { _, params -> LicenseListResultModel(listOf(params.productCode + "-1"), null) }
      model.performLogin.set { _, params -> LoginResultModel(null, "no ${params.loginMode} sign-in") }
      val host = BackendJbaInfoModelHost.getInstance(guest.appSession)
      runBlocking {
        // The host's call is expected to come back converted to the platform's result type, with
        // "IU" turned into "IU-1" by the handler above.
        assertEquals(JBAccountInfoService.LicenseListResult(listOf("IU-1"), null), host.getAvailableLicenses("IU"))
        // The host's BROWSER mode is expected to arrive as LoginModeModel.Browser, and the
        // handler's error message comes back unchanged.
        assertEquals("no ${LoginModeModel.Browser} sign-in", host.performLogin(JBAccountInfoService.LoginMode.BROWSER, null).errorMessage)
      }
      // Setting the auth data on the model is expected to update the host's userData and idToken
      // at once, converted to the platform types.
      model.jbaAuthData.set(JbaAuthDataModel(JbaUserModel("id", "login", "mail", "Name"), "token"))
      assertEquals(JBAccountInfoService.JBAData("id", "login", "mail", "Name"), host.userData.value)
      assertEquals("token", host.idToken.value)
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `an unattended host without user options saves its heap size in the bundled options`() {
    val home = Files.createTempDirectory("home")
    // idea.home.path points at a new empty temporary directory, so the options files read back
    // below are the ones these calls write.
    System.setProperty("idea.home.path", home.toString())
    try {
      val service = ApplicationManager.getApplication().getService(EditMemorySettingsService::class.java)
      UnattendedHostManager.getInstance().isUnattendedMode = true
      // In unattended mode the heap size is expected as the single line -Xmx2048m in the platform
      // options file; once the mode is off, 1024 goes to the user options file instead.
      service.save(VMOptions.MemoryKind.HEAP, 2048)
      assertEquals(listOf("-Xmx2048m"), Files.readAllLines(VMOptions.getPlatformOptionsFile()!!))
      UnattendedHostManager.getInstance().isUnattendedMode = false
      service.save(VMOptions.MemoryKind.HEAP, 1024)
      assertEquals(listOf("-Xmx1024m"), Files.readAllLines(VMOptions.getUserOptionsFile()!!))
    }
    finally {
      // Reset here as well, so a failed assertion cannot leave unattended mode or the home path
      // set for later tests.
      UnattendedHostManager.getInstance().isUnattendedMode = false
      System.clearProperty("idea.home.path")
    }
  }

  /** Another plugin's tool window, which the tests' descriptor registers as "Files". */
  class FilesToolWindowFactory : ToolWindowFactory {
    /**
     * Adds one content titled "Tab", which the tool window test later reads back as the window's
     * title.
     */
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) =
      toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(JLabel(), "Tab", false))
  }

  @Test
  fun `a guest gets its own tool window from the registered factory, which follows its model, hides when made unavailable and goes with its session`() {
    val project = HostFixture.openProject()
    try {
      var guest = HostFixture.connectClient(project)
      // Looked up under the guest's ClientId, so the manager returns that guest's own window;
      // calling it twice checks the window is kept, not rebuilt.
      fun toolWindow() = ClientId.withClientId(guest.clientId) { ToolWindowManager.getInstance(project).getToolWindow("Files") }
      val toolWindow = toolWindow() as BackendToolWindow
      assertSame(toolWindow, toolWindow())
      // The window's model on the guest's solution, used below to see its state change.
      val model = guest.solution.toolWindows["Files"]!!
      assertEquals(ToolWindowAnchor.RIGHT, toolWindow.anchor)
      assertEquals("Files", toolWindow.stripeTitle)
      // The stripe button is expected to be shown for the guest as it is for the host's own
      // window.
      assertTrue(ClientId.withClientId(guest.clientId) { toolWindow.isShowStripeButton }, "as the host's own window")
      assertFalse(toolWindow.isVisible)
      // Activating is expected to make the window active, which the next step then undoes.
      toolWindow.activate(null, true, true)
      assertTrue(toolWindow.isActive)
      // Making the window unavailable is expected to set its model state to Hidden and deactivate
      // it.
      toolWindow.isAvailable = false
      assertEquals(BeToolWindowState.Hidden, model.state.valueOrNull)
      assertFalse(toolWindow.isActive)
      assertEquals("Tab", toolWindow.title)

      // After the guest disconnects and a new one connects, the lookup must build a new window
      // bound to the new session.
      Disposer.dispose(guest)
      guest = HostFixture.connectClient(project)
      val rejoined = toolWindow() as BackendToolWindow
      assertNotSame(toolWindow, rejoined)
      assertSame(guest, rejoined.session)
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `a guest's project view selection gives its actions files, folders, clipboard and delete providers with write access`() {
    val project = HostFixture.openProject()
    try {
      val guest = HostFixture.connectClient(project)
      val folder = Files.createTempDirectory("view").toFile()
      val file = LocalFileSystem.findFileByIoFile(File(folder, "a.txt").apply { writeText("a") })!!
      // A minimal project view node for the file, with no children.
      val node = object : ProjectViewNode<VirtualFile>(project, file) {
        override val name: String get() = file.name
        override fun getChildren(): Collection<AbstractTreeNode<*>> = emptyList()
        override val virtualFile: VirtualFile get() = file
      }
      // Plays the client's data: the guest's session and a project view selection holding the
      // node; any other key gives null.
      val snapshot = object : DataSnapshot {
        @Suppress("UNCHECKED_CAST")
        override fun <T> get(key: DataKey<T>): T? =
          mapOf<DataKey<*>, Any>(BackendDataKeys.PROJECT_SESSION to guest, BackendDataKeys.PROJECT_VIEW_SELECTION to ProjectViewSelection(listOf(node)))[key] as T?
      }
      // Runs the single registered BackendActionDataProvider into a sink that keeps the first
      // value for each key, evaluating lazy values at once, and returns what it set.
      fun collect(): Map<DataKey<*>, Any?> {
        val collected = HashMap<DataKey<*>, Any?>()
        val sink = object : DataSink {
          override fun <T> set(key: DataKey<T>, data: T?) { collected.putIfAbsent(key, data) }
          override fun <T> lazy(key: DataKey<T>, data: () -> T?) { collected.putIfAbsent(key, data()) }
        }
        ExtensionPointName<BackendActionDataProvider>("com.jetbrains.rdserver.actions.BackendActionDataProvider").extensionList.single()
          .dataSnapshot(sink, snapshot)
        return collected
      }
      val data = collect()
      assertEquals(file, data[CommonDataKeys.VIRTUAL_FILE])
      // The IDE view's single directory is the folder holding the selected file.
      assertEquals(folder.path, (data[LangDataKeys.IDE_VIEW] as IdeView).directories.single().virtualFile.path)
      assertNotNull(data[PlatformDataKeys.COPY_PROVIDER])
      val sub = File(folder, "sub").apply { mkdir(); File(this, "b.txt").writeText("b") }
      (data[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] as DeleteProvider).deleteElement(MapDataContext(mapOf(CommonDataKeys.VIRTUAL_FILE_ARRAY to arrayOf(LocalFileSystem.findFileByIoFile(sub)!!))))
      assertFalse(sub.exists(), "a folder goes with its files")
      // With file write access withdrawn, a fresh collection is expected to leave out the copy
      // provider.
      ClientPermissionManager.getInstance(guest).model = PermissionModel(fileWriteAccess = false)
      assertNull(collect()[PlatformDataKeys.COPY_PROVIDER])
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `a guest's colour choosers show on its client, whose picks reach the host's listeners until it closes them`() {
    val project = HostFixture.openProject()
    try {
      val guest = HostFixture.connectClient(project)
      val heard = mutableListOf<Color?>()
      val listener = object : ColorPickerListener {
        override fun colorChanged(color: Color?) { heard.add(color) }
        override fun closed(color: Color?) { heard.add(color) }
      }
      // The guest's protocol list of open chooser sessions; the test plays the client by firing
      // their signals.
      val choosers = guest.appSession.protocol.colorChooserModel.colorChooserSessions
      val service = ClientId.withClientId(guest.clientId) { ColorChooserService.getInstance() }
      // showDialog blocks until the client closes the chooser, so it runs on its own thread while
      // this thread plays the client.
      val dialog = Executors.newSingleThreadExecutor().submit<Color?> {
        service.showDialog(project, null, "Pick", Color.RED, false, listOf(listener, listener), false)
      }
      // Waits until the host has registered the session on the protocol.
      while (choosers.isEmpty()) Thread.sleep(10)
      // Red, given as the initial colour, arrives as RGBA 255, 0, 0, 255.
      assertEquals(RgbaColor(255, 0, 0, 255), choosers.single().initialColor)
      choosers.single().colorChanged.fire(RgbaColor(1, 2, 3, 255))
      choosers.single().closed.fire(RgbaColor(4, 5, 6, 255))
      assertEquals(Color(4, 5, 6), dialog.get())
      // The same listener is registered twice, so each change and the close are heard twice; the
      // dialog returns the colour given on close, and the session is then removed.
      assertEquals(listOf(Color(1, 2, 3), Color(1, 2, 3), Color(4, 5, 6), Color(4, 5, 6)), heard)
      assertTrue(choosers.isEmpty())

      var closed = false
      // The popup form does not block; its listener hears each change, and the close callback runs
      // when the client closes with no colour.
      service.showPopup(project, null, { color, _ -> heard.add(color) }, null, false) { closed = true }
      choosers.single().colorChanged.fire(RgbaColor(7, 8, 9, 255))
      assertEquals(Color(7, 8, 9), heard.last())
      choosers.single().closed.fire(null)
      assertTrue(closed && choosers.isEmpty())
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `converters click links where the client shows them, lay out grid bags, keep a list's selected rows and render rows for guests`() {
    var clicks = 0
    val bounds = mutableListOf<Any?>()
    // Each click records the screen bounds the link holds at that moment, to check the client's
    // reported bounds are applied before the action runs.
    val hyperlink = HyperlinkLabel("link").apply { addActionListener { clicks++; bounds += getClientProperty(BackendClientComponentHost.SCREEN_BOUNDS) } }
    val link = hyperlink.toBeModel(TrackOptions.getInstance()) as BeLink
    // The client reports where it shows the link; the click after it is expected to see
    // Rectangle(1, 2, 3, 4).
    link.clientBounds.set(RectangleModel(1, 2, 3, 4))
    link.click.fire()
    assertEquals(listOf<Any?>(Rectangle(1, 2, 3, 4)), bounds)
    (ActionLink("action") { clicks++ }.toBeModel(TrackOptions.getInstance()) as BeLink).click.fire()
    assertEquals(2, clicks)

    val panel = JPanel(GridBagLayout())
    // Adds a component at the given grid cell with the given horizontal weight.
    fun place(component: JComponent, x: Int, y: Int, weight: Double) =
      panel.add(component, GridBagConstraints().apply { gridx = x; gridy = y; weightx = weight })
    place(JLabel("Name"), 0, 0, 0.0)
    place(JTextField("Ann"), 1, 0, 1.0)
    // RELATIVE for both x and y places the label right after the last one added in its row, so it
    // lands in column 2.
    place(JLabel("Note"), GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1.0)
    val form = panel.toBeModel(TrackOptions.getInstance()) as BeSpanGrid
    // Columns follow the weights: 0.0 gives Fit, and the two columns with weight 1.0 give Fill.
    assertEquals(listOf(BeSizingType.Fit, BeSizingType.Fill, BeSizingType.Fill), form.columns.map { it.size.unit })
    // Flattens the grid into rows of cell values, replacing labels by their text and leaving other
    // content as its model.
    fun cells(grid: BeSpanGrid) = grid.items.valueOrNull!!.map { row -> row.content.valueOrNull!!.map { (it.content.content as? BeLabel)?.text?.value ?: it.content.content } }
    val rows = cells(form)
    assertEquals("Name", rows[0][0])
    assertTrue(rows[0][1] is BeTextBox, "the field beside its label")
    assertEquals("Note", rows[0][2], "a relative place follows the one before it in its row")
    // Components added with no constraints are expected in one row, in the order they were added.
    val relative = JPanel(GridBagLayout()).apply { add(JLabel("A")); add(JLabel("B")) }.toBeModel(TrackOptions.getInstance()) as BeSpanGrid
    assertEquals(listOf(listOf("A", "B")), cells(relative))

    val list = JList(arrayOf("a", "b", "c")).apply { selectedIndices = intArrayOf(0, 2) }
    // Conversion is expected to leave the list's selection of rows 0 and 2 as it was.
    list.toBeModel(TrackOptions.getInstance())
    assertEquals(listOf(0, 2), list.selectedIndices.toList())

    val provider = ApplicationManager.getApplication().getService(DefaultUiDslRendererProvider::class.java)
    // Renders one row through the provider's UI DSL renderer; the component it returns is a
    // JLabel.
    fun render() = provider.getLcrRenderer<String> { it.text(it.value) }
      .getListCellRendererComponent(JList(), "row", 0, false, false) as JLabel
    // Outside a guest context the label carries no BeLabel property; under a guest ClientId it
    // carries one whose text is the row's value.
    assertNull(render().getClientProperty(BeLabel::class.java))
    ClientId.withClientId(ClientId("guest")) { assertEquals("row", (render().getClientProperty(BeLabel::class.java) as BeLabel).text.value) }
  }

  private class QuestionDialog : DialogWrapper(false) {
    /**
     * DialogWrapper builds its window only once init() runs, so the subclass calls it in its
     * constructor.
     */
    init { init() }
    override fun createCenterPanel() = JLabel("Continue?")
  }

  @Test
  fun `a guest's modal dialog is replaced on its client and closes with its answer alone, and a controller's closes with the result its client gives`() {
    val project = HostFixture.openProject()
    try {
      val guests = listOf(HostFixture.connectClient(project), HostFixture.connectClient(project, "other"))
      // Records every modal dialog step each guest's patch engine sends, one list per guest in the
      // same order as guests.
      val steps = guests.map { guest ->
        mutableListOf<RdModalDialogStep>().also { BackendPatchEngine.getInstance(guest.appSession).uiChanges.advise(Lifetime.Eternal) { step -> it += step } }
      }
      // Each guest shows its own dialog under its ClientId; show returns here, since the dialog is
      // replaced on the guest's client.
      val dialogs = guests.map { guest -> QuestionDialog().also { ClientId.withClientId(guest.clientId) { it.show() } } }
      val shown = guests.map { it.appSession.protocol.uIAutomationInteractionModel.modalCWMDialogs.single() }
      // Each guest gets one step naming its dialog's control id, which starts with the dialog's
      // class name and differs between the two guests.
      assertEquals(shown.map { listOf(RdModalDialogStep(DialogComponentId(it.controlId.value))) }, steps)
      assertTrue(shown[0].controlId.value.startsWith(QuestionDialog::class.java.name))
      assertNotEquals(shown[0].controlId.value, shown[1].controlId.value)
      // The first guest answers OK on the event thread; only its dialog is expected to end OK.
      SwingUtilities.invokeAndWait { shown[0].result.set(DialogResult.OK) }
      HostFixture.flushEdt()
      assertTrue(dialogs[0].isOK)
      assertFalse(dialogs[1].isOK, "one guest's answer is not another's")

      val controller = HostFixture.connectClient(project, "controller", controller = true)
      // Plays a controller client that answers each dialog added to activeDialogs with OK, posted
      // later on the event thread.
      controller.appSession.protocol.uIAutomationInteractionModel.activeDialogs.advise(Lifetime.Eternal) {
        if (it is IViewableList.Event.Add) SwingUtilities.invokeLater { it.newValue.result.set(DialogResult.OK) }
      }
      val dialog = QuestionDialog()
      // Shown under the controller's ClientId; the assertion right after relies on show having
      // returned with the controller's answer.
      ClientId.withClientId(controller.clientId) { dialog.show() }
      assertTrue(dialog.isOK)
    }
    finally {
      HostFixture.close(project)
    }
  }

  /**
   * An intention action that counts how many times it is invoked.
   */
  private open class Fix(override val text: String) : IntentionAction {
    var invoked = 0
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) { invoked++ }
  }

  @Test
  fun `a guest's Alt+Enter in its editor gets the menu of the fixes there by kind and priority, which previews, runs and expands them`() = runBlocking<Unit> {
    val project = HostFixture.openProject()
    try {
      val guest = HostFixture.connectClient(project)
      val file = LocalFileSystem.findFileByIoFile(Files.createTempFile("fix", ".txt").toFile())!!
      val editor = EditorImpl(project, FileDocumentManager.getDocument(file))
      // Top priority with an HTML preview; this is the action the menu is expected to show.
      val urgent = object : Fix("Fix it"), PriorityAction {
        override val priority = PriorityAction.Priority.TOP
        override fun generatePreview(project: Project, editor: Editor, file: PsiFile) = IntentionPreviewInfo.Html("<b>fixed</b>")
      }
      // A plain action given as an option of the urgent one, so it appears in that item's submenu.
      val option = Fix("Suppress")
      val inspection = object : RunInspectionIntention() {
        override val text = "Run inspection"
        override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {}
      }
      // Plants the actions in the editor's cached intentions: the urgent one with its option among
      // errorFixes, and a RunInspectionIntention among the intentions.
      ShowIntentionActionsHandler.calcCachedIntentions(project, editor, PsiUtilBase.getPsiFileInEditor(editor, project)!!).apply {
        errorFixes += IntentionActionWithTextCaching(urgent, listOf(option))
        intentions += IntentionActionWithTextCaching(inspection)
      }
      guest.appSession.getService(ClientEditorManager::class.java).addEditor(editor, guest)
      // The request names the guest's text control for this editor, looked up under the guest's
      // ClientId.
      val altEnter = RdAltEnterRequest(ClientId.withClientId(guest.clientId) { editor.getTextControlId()!! })
      guest.solution.altEnter.fire(altEnter)
      val model = altEnter.menu.value!!
      // A single item is expected, the urgent one marked ErrorFix and TOP with a submenu; the
      // inspection intention does not appear.
      val item = model.items.value!!.items.single()
      assertEquals(listOf(RdPopupMenuItemKind.ErrorFix, RdPopupMenuItemPriority.TOP, true), listOf(item.kind, item.priority, item.hasSubmenu))
      // Preview and execute are suspending calls: previewing returns the action's HTML, and
      // executing reports true and runs it once.
      assertEquals(RdIntentionPreviewInfo("<b>fixed</b>"), model.previewItem.startSuspending(item.id))
      assertTrue(model.executeItem.startSuspending(item.id))
      assertEquals(1, urgent.invoked)

      // Expanding the item yields a submenu whose single entry is the option, which then runs
      // once.
      val request = RdExpandSubmenuRequest(item.id)
      model.expandSubmenu.set(request)
      val submenu = request.submenu.value!!
      assertTrue(submenu.executeItem.startSuspending(submenu.items.value!!.items.single().id))
      assertEquals(1, option.invoked)
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `a guest's chooser popup from its client's popup factory tells the line its client selects, and a click hands over the item and closes it`() {
    val project = HostFixture.openProject()
    try {
      val guest = HostFixture.connectClient(project)
      val selected = mutableListOf<String>()
      val chosen = mutableListOf<Any>()
      val events = mutableListOf<String>()
      val listener = object : JBPopupListener {
        override fun beforeShown(event: LightweightWindowEvent) { events += "shown" }
        override fun onClosed(event: LightweightWindowEvent) { events += "closed ${event.isOk}" }
      }
      // Built under the guest's ClientId so the factory makes a popup for that guest; both chosen
      // callbacks add to the same list.
      fun chooser() = ClientId.withClientId(guest.clientId) {
        JBPopupFactory.getInstance().createPopupChooserBuilder(listOf("a", "b")).setItemSelectedCallback { selected += it }
          .setItemChosenCallback(Consumer { chosen.add(it) }).setItemsChosenCallback(Consumer { chosen.add(it) }).addListener(listener).createPopup()
      }
      val popup = chooser()
      popup.showInFocusCenter()
      // The popups the host shows on the guest's client; the test plays the client by setting and
      // firing their models.
      val shown = BackendPopupModelHost.getInstance(guest.appSession).uiModel.bePopups
      val grid = shown.single().content.descendantsOfType<BeTreeGrid>().single()
      // Automatic filtering speed search is expected on the chooser's grid.
      assertEquals(BeSpeedSearch.ENABLED_FILTER_AUTO, grid.configuration.speedSearch.value)
      // Selecting the second row is expected to report "b" through the selected callback.
      grid.fakeRoot.children[1].isSelected.set(true)
      assertEquals(listOf("b"), selected)
      // A click chooses the selected line; flushing twice lets work queued during the first flush
      // run too, after which chosen holds the item and then the set of items, and the popup is
      // disposed.
      grid.mouseClicked.fire()
      HostFixture.flushEdt()
      HostFixture.flushEdt()
      assertEquals(listOf("b", setOf("b")), chosen)
      assertTrue(popup.isDisposed && shown.isEmpty())

      chooser().showInFocusCenter()
      // Cancelling from the client closes the second popup as not OK, which completes the
      // listener's expected order of events.
      shown.single().result.set(DialogResult.CANCEL)
      HostFixture.flushEdt()
      assertTrue(shown.isEmpty())
      assertEquals(listOf("shown", "closed true", "shown", "closed false"), events)
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `a guest's list popup is a menu on its client, where a line with a next step opens it and a chosen line ends the menu`() {
    val project = HostFixture.openProject()
    try {
      val guest = HostFixture.connectClient(project)
      val chosen = mutableListOf<Any>()
      var finished = 0
      // A step whose "Recent" line has a substep: a final choice records the value and returns
      // null, ending the menu, while a non-final one returns the next step.
      class Step(override val values: List<Any>, private val next: PopupStep<*>? = null) : ListPopupStep<Any> {
        override val title = "Open"
        /**
         * Counts how often the popup runs the final runnable once a choice ends it.
         */
        override val finalRunnable = Runnable { finished++ }
        override fun hasSubstep(selectedValue: Any) = selectedValue == "Recent"
        override fun onChosen(selectedValue: Any, finalChoice: Boolean): PopupStep<*>? = if (finalChoice) null.also { chosen += selectedValue } else next
      }
      val popup = ClientId.withClientId(guest.clientId) { JBPopupFactory.getInstance().createListPopup(Step(listOf("File", "Recent"), Step(listOf("a.txt")))) }
      popup.showInFocusCenter()
      val shown = BackendPopupModelHost.getInstance(guest.appSession).uiModel.bePopups
      val menu = shown.single().content.descendantsOfType<BeListMenu>().single()
      // Reads back the value each menu line carries under LIST_ROW_DATA.
      fun values(lines: List<BeTreeGridLine>) = lines.map { it.getExtended<String>(TreeGridConverterUtil.LIST_ROW_DATA) }
      assertEquals(listOf("File", "Recent"), values(menu.menuItems))

      // Selecting "Recent", the line with a substep, fills its children from the next step.
      menu.menuItems[1].isSelected.set(true)
      assertEquals(listOf("a.txt"), values(menu.menuItems[1].children))
      // Firing the signal on "File" chooses it as final: it is recorded, the final runnable runs
      // once and the popup closes after the flushes.
      menu.menuItems[0].signal.fire()
      HostFixture.flushEdt()
      HostFixture.flushEdt()
      assertEquals(listOf<Any>("File"), chosen)
      assertEquals(1, finished)
      assertTrue(popup.isDisposed && shown.isEmpty())
    }
    finally {
      HostFixture.close(project)
    }
  }
}
