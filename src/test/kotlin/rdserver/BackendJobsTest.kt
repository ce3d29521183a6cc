/*
 * Runs host-side services against a fixture project with connected guests: the caret service's
 * guest list, the highlighter diff with the colour page and key models, the clipboard model,
 * per-guest changelists, diff tab names and request chains, hints mirrored to followers, and the
 * protocol sync used by distributed tests. Tests that open a project close it in finally, and the
 * one that turns on unattended mode turns it off there too, because that mode lives on an
 * application-level instance and would otherwise reach later tests. Several steps call flushEdt so
 * work queued on the event thread by connections or listeners has run before the assertions read
 * its result.
 */
package rdserver

import HostFixture
import com.intellij.codeInsight.hint.ClientHintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeWithMe.ClientId
import com.intellij.diff.editor.SimpleDiffVirtualFile
import com.intellij.diff.requests.DiffRequest
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vcs.AbstractVcs
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.changes.VcsDirtyScope
import com.intellij.openapi.vcs.impl.ActiveChangeListTracker
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.codeStyle.DisplayPriority
import com.intellij.psi.codeStyle.DisplayPrioritySortable
import com.intellij.remoteDev.tests.DistributedTestBridge
import com.intellij.ui.HintHint
import com.intellij.ui.LightweightHint
import com.jetbrains.ide.model.highlighterRegistration.SettingsPageDisplayPriority
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.ide.model.ClipboardContent
import com.jetbrains.rd.ide.model.RemoteFileAddress
import com.jetbrains.rd.ide.model.SplitIde
import com.jetbrains.rdserver.clipboard.extractClipboardTransferableFromModel
import com.jetbrains.rdserver.clipboard.remoteFileListDataFlavor
import com.jetbrains.rdserver.clipboard.wrapClipboardTransferableIntoModel
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.daemon.getPriority
import com.jetbrains.rdserver.daemon.syntax.RangeHighlighterIterator
import com.jetbrains.rdserver.daemon.syntax.calculateDiff
import com.jetbrains.rdserver.daemon.syntax.textAttributesKeys
import com.jetbrains.rdserver.daemon.toModel
import com.jetbrains.rdserver.editors.MultiUserCaretSynchronizerProjectService
import com.jetbrains.rdserver.followMe.ClientFollowMeManager
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import com.jetbrains.rdserver.vcs.extractRequestChain
import com.jetbrains.rdserver.vcs.getDiffEditorTabName
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.io.File
import java.nio.file.Files
import javax.swing.JLabel
import javax.swing.SwingUtilities

/** The host-side jobs that run: carets, highlighting, clipboard, changelists and diffs, follow-me hints, distributed tests. */
class BackendJobsTest {
  @Test
  fun `a guest's project session goes to the caret service until it ends, unless the host is unattended`() {
    val project = HostFixture.openProject()
    try {
      val guest = HostFixture.connectClient(project)
      // Lets event-thread work started by the connection finish before the caret service's guest
      // list is read.
      HostFixture.flushEdt()
      val carets = MultiUserCaretSynchronizerProjectService.getInstance(project)
      assertEquals(listOf(guest), carets.guests)
      // Disposing the guest ends its session, which is expected to remove it from the list.
      Disposer.dispose(guest)
      assertTrue(carets.guests.isEmpty())

      // In unattended mode a newly connected client is not expected to reach the caret service at
      // all.
      UnattendedHostManager.getInstance().isUnattendedMode = true
      HostFixture.connectClient(project, "unattended")
      HostFixture.flushEdt()
      assertTrue(carets.guests.isEmpty())
    }
    finally {
      UnattendedHostManager.getInstance().isUnattendedMode = false
      HostFixture.close(project)
    }
  }

  @Test
  fun `changed highlighters are found, and colour pages and keys get their client models`() {
    // Ten characters leave room for the ranges 0..2, 3..5, 6..8 and 9..10 used below.
    val markup = DocumentMarkupModel.forDocument(DocumentImpl("0123456789"), null, true) as MarkupModelEx
    val plain = TextAttributesKey.createTextAttributesKey("PLAIN")
    val bold = TextAttributesKey.createTextAttributesKey("BOLD", plain)
    // Adds a highlighter and records its key in textAttributesKeys, so the diff can tell two
    // highlighters on the same range but with different keys apart.
    fun highlight(start: Int, end: Int, key: TextAttributesKey) =
      markup.addRangeHighlighterAndChangeAttributes(key, start, end, 0, HighlighterTargetArea.EXACT_RANGE, false, null)
        .also { it.textAttributesKeys = arrayOf(key) }
    val sent = listOf(highlight(0, 2, plain), highlight(3, 5, plain), highlight(6, 8, plain))
    val now = listOf(highlight(0, 2, plain), highlight(3, 5, bold), highlight(9, 10, plain))
    // Worked case: 0..2 plain is in both lists, so it is left out; 3..5 went from plain to bold,
    // so the old one is deleted and the new one added; 6..8 vanished and 9..10 appeared. Deleted
    // entries come from sent and added ones from now, each in range order.
    val (deleted, added) = calculateDiff(RangeHighlighterIterator(sent), RangeHighlighterIterator(now))
    assertEquals(listOf(sent[1], sent[2]), deleted)
    assertEquals(listOf(now[1], now[2]), added)

    // A page implementing DisplayPrioritySortable keeps its own priority; one without it is
    // expected to fall back to language settings.
    assertEquals(SettingsPageDisplayPriority.CODE_SETTINGS, page(DisplayPriority.CODE_SETTINGS).getPriority())
    assertEquals(SettingsPageDisplayPriority.LANGUAGE_SETTINGS, page(null).getPriority())
    // The model carries the key's name and, nested, the model of its fallback key; PLAIN has no
    // fallback, hence null.
    assertEquals(TextAttributesKeyModel("BOLD", TextAttributesKeyModel("PLAIN", null)), bold.toModel())
  }

  /**
   * Builds a minimal colour settings page; the local abstract class supplies the required members,
   * and the returned object adds getPriority only when a priority is given.
   */
  private fun page(priority: DisplayPriority?): ColorSettingsPage {
    abstract class Page : ColorSettingsPage {
      override fun getDisplayName() = "Page"
      override fun getIcon() = null
      override fun getAttributeDescriptors() = emptyArray<AttributesDescriptor>()
      override fun getColorDescriptors() = ColorDescriptor.EMPTY_ARRAY
      override fun getHighlighter(): SyntaxHighlighter = throw UnsupportedOperationException()
      override fun getDemoText() = ""
    }
    return if (priority == null) object : Page() {} else object : Page(), DisplayPrioritySortable {
      override fun getPriority() = priority
    }
  }

  @Test
  fun `the clipboard goes to the model with its files and comes back with those of the accepted side`() {
    // Only the file's absolute path is expected in the model, tagged as lying on the client side.
    val file = File("/tmp/copied.txt")
    val copied = object : Transferable {
      override fun getTransferDataFlavors() = arrayOf(DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor)
      override fun isDataFlavorSupported(flavor: DataFlavor) = flavor in transferDataFlavors
      override fun getTransferData(flavor: DataFlavor): Any = if (flavor == DataFlavor.stringFlavor) "text" else listOf(file)
    }
    // The false argument reappears as the model's third field, as the expected ClipboardContent
    // shows.
    val model = wrapClipboardTransferableIntoModel(copied, false)
    assertEquals(ClipboardContent("text", listOf(RemoteFileAddress(file.absolutePath, SplitIde.Client)), false), model)

    // Extracting for the Client side, where the files were tagged, offers them under
    // remoteFileListDataFlavor; extracting for the Host side does not offer that flavour.
    val withFiles = extractClipboardTransferableFromModel(model, SplitIde.Client)
    assertEquals("text", withFiles.getTransferData(DataFlavor.stringFlavor))
    assertEquals(model.remoteFiles, withFiles.getTransferData(remoteFileListDataFlavor))
    assertFalse(extractClipboardTransferableFromModel(model, SplitIde.Host).isDataFlavorSupported(remoteFileListDataFlavor))
  }

  @Test
  fun `a guest's edits go to a changelist of its own and the owner's to the active list`() {
    val project = HostFixture.openProject()
    try {
      // A temporary directory mapped to a stub VCS gives the change list manager a root to track.
      val root = Files.createTempDirectory("vcs").toFile()
      ProjectLevelVcsManager.getInstance(project).setDirectoryMapping(root.path, object : AbstractVcs(project, "vcs") {})
      val changes = ChangeListManager.getInstance(project)
      val guest = HostFixture.connectClient(project)
      // Creates a file under the root, inserts a character into its document on the event thread
      // under the given client id, and returns a Change for the file so processChanges can sort it
      // by who edited it.
      fun edit(name: String, clientId: ClientId): Change {
        val file = LocalFileSystem.findFileByIoFile(File(root, name).apply { writeText("text") })!!
        val document = FileDocumentManager.getDocument(file)
        SwingUtilities.invokeAndWait { ClientId.withClientId(clientId) { document.insertString(0, "x") } }
        return Change(FilePath(file.path), FilePath(file.path), file)
      }
      val guestChange = edit("guest.txt", guest.clientId)
      val ownerChange = edit("owner.txt", ClientId.localId)
      // The dirty scope covers the whole root, so both changes are processed in one pass.
      changes.processChanges(listOf(guestChange, ownerChange), VcsDirtyScope(setOf(FilePath(root.path))))

      // The guest's edit lands in a list named after the guest; the owner's stays in the default
      // Changes list.
      assertEquals("Changes of guest", changes.getChangeList(guestChange.virtualFile!!)?.name)
      assertEquals("Changes", changes.getChangeList(ownerChange.virtualFile!!)?.name)
      val tracker = ActiveChangeListTracker.getInstance(project)
      // The tracker answers per client: under the guest's id it returns the guest's list id, and
      // under the test's own id it returns null.
      assertEquals(changes.findChangeList("Changes of guest")?.id, ClientId.withClientId(guest.clientId) { tracker.getActiveChangeListId() })
      assertNull(tracker.getActiveChangeListId())
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `a diff's tab name is cut to fit and its request chain is found`() {
    // Worked cases: a short name is kept; a long one with spaces is cut back to its first word;
    // "Averyveryverylongnamewithoutanyspaceinit" has no space, so it is cut to its first 29
    // characters plus an ellipsis.
    assertEquals("Short name", getDiffEditorTabName("Short name"))
    assertEquals("Changes", getDiffEditorTabName("Changes in a great many files of the project"))
    assertEquals("Averyveryverylongnamewithouta\u2026", getDiffEditorTabName("Averyveryverylongnamewithoutanyspaceinit"))
    // A request wrapped in a SimpleDiffVirtualFile is found again as the chain's single producer,
    // whose process returns that same request.
    val request = DiffRequest("file.txt")
    assertEquals(request, extractRequestChain(SimpleDiffVirtualFile(request))!!.requests.single().process())
  }

  @Test
  fun `a hint the host shows while guests follow it is mirrored in the followers' editors`() {
    val project = HostFixture.openProject()
    try {
      val document = DocumentImpl("text")
      val guest = HostFixture.connectClient(project)
      val guestEditor = EditorImpl(project, document)
      // The guest's editor on the shared document is registered with its client editor manager,
      // and the guest is added as a follower of the local session, so a host hint on that document
      // has a follower editor to appear in.
      guest.appSession.getService(ClientEditorManager::class.java).addEditor(guestEditor, guest)
      ClientSessionsManager.getProjectSession(project, ClientId.localId)!!.getService(ClientFollowMeManager::class.java).followerSessions.add(guest)

      val hint = LightweightHint(JLabel("hint"))
      // The host shows the hint in its own editor on the shared document; 7 is passed as flags and
      // expected to reach the mirrored copy unchanged.
      HintManagerImpl.getInstanceImpl().showEditorHint(hint, EditorImpl(project, document), Point(1, 1), 7, 0, false, HintHint(Point(1, 1)))
      val mirrored = guest.appSession.getService(ClientHintManager::class.java).shown.single()
      assertEquals(guestEditor, mirrored.editor)
      assertEquals(7, mirrored.flags)
      // Hiding the host's hint is expected to hide the mirrored one as well.
      hint.hide()
      assertFalse(mirrored.hint.isVisible)
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `distributed tests wait for the events queued on each guest's protocol`() {
    val project = HostFixture.openProject()
    try {
      val guest = HostFixture.connectClient(project)
      var delivered = false
      // The queued task sleeps 100 ms before setting the flag, so the flag is true only if
      // syncProtocolEvents waited for the guest's protocol queue to run.
      guest.appSession.protocol.scheduler.queue {
        Thread.sleep(100)
        delivered = true
      }
      // Exactly one DistributedTestBridge extension is expected; its suspending call runs inside
      // runBlocking.
      runBlocking { DistributedTestBridge.EP_NAME.extensionList.single().syncProtocolEvents() }
      assertTrue(delivered)
    }
    finally {
      HostFixture.close(project)
    }
  }
}
