// Stand-in for the protocol model: com.jetbrains.rd.ide.model.
package com.jetbrains.rd.ide.model

/** The name a tool window tab shows to clients. */
data class RdContentTabName(val name: String)

/** Where a delegated action goes in a client's action group. */
data class AddToGroupRuleModel(val groupId: String, val anchor: String?, val relativeToActionId: String?)

/** An icon as the protocol carries it: by its name in the host's icon set. */
data class IconModel(val name: String)

/** Text in parts, each with its own colour and style. */
data class RdRichText(val parts: List<Part>) {
  data class Part(val text: String, val foreground: Int?, val fontStyle: Int)
}

/** Where a model popup shows. */
class BePopupPositionFocusContext
class BePopupPositionActiveWindowContext
class BePopupPositionComponentContext(val componentId: String)
class BePopupPositionMousePositionContext
data class BePopupPositionScreenPointContext(val x: Int, val y: Int)
class BePopupPositionDataContextContext

/** The id of a control in the UI hierarchy. */
data class UIElementId(val id: String)

enum class ColorId { Success, Error, Warning }

/** A colour of the current theme. */
data class ThemeColorId(val id: ColorId)

/** A version of a document; each change counts it up by one. */
abstract class AbstractDocumentVersion

data class RdDocumentVersion(val value: Int) : AbstractDocumentVersion() {
  fun increment(): RdDocumentVersion = RdDocumentVersion(value + 1)
}

/** Which document, in which project. */
open class RdDocumentId(val projectId: String, val path: String) {
  override fun equals(other: Any?): Boolean = other is RdDocumentId && other.javaClass == javaClass && other.projectId == projectId && other.path == path
  override fun hashCode(): Int = projectId.hashCode() * 31 + path.hashCode()
  override fun toString(): String = "RdDocumentId($projectId, $path)"
}

/** The document of a file that the client knows by its id. */
class RdDocumentIdWithFileId(val fileId: RdFileId) : RdDocumentId("", "file/" + fileId.id)

/** A document shared over the protocol: its changes go both ways. */
open class RdDocumentModel {
  val change = com.jetbrains.rd.util.reactive.Signal<RdDocumentChangeBase>()
}

enum class RdTextModificationKind { LeftSide, RightSide, Both }

abstract class RdDocumentChangeBase {
  abstract val documentId: RdDocumentId
}

/** A change of a document's text; the whole new text comes along when it is asked for, as a check. */
data class RdDocumentChange(
  val offset: Int,
  val oldText: String,
  val newText: String,
  val text: String?,
  val oldDocumentLength: Int,
  val modificationKind: RdTextModificationKind,
  val moveOffset: Int,
  override val documentId: RdDocumentId,
) : RdDocumentChangeBase()

/** The whole text of a document, at a version. */
data class RdResetDocumentChange(val text: String, val version: RdDocumentVersion, override val documentId: RdDocumentId) : RdDocumentChangeBase()

data class FileTransmissionRequest(val name: String, val uuid: java.util.UUID) {
  /** Where the file lands on the receiving side. */
  val path: java.nio.file.Path get() = java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "$uuid-$name")

  /** The file's bytes, as the sending side sets them. */
  val data: FileTransmissionData get() = transmissionData.computeIfAbsent(uuid) { FileTransmissionData() }

  private companion object {
    val transmissionData = java.util.concurrent.ConcurrentHashMap<java.util.UUID, FileTransmissionData>()
  }
}

/** The bytes of a transmitted file: the sending side sets them, the receiving side pulls them into a file. */
class FileTransmissionData {
  val bytes = kotlinx.coroutines.CompletableDeferred<ByteArray>()

  suspend fun pull(target: java.nio.file.Path) {
    java.nio.file.Files.write(target, bytes.await())
  }
}

class FileTransmissionChunk(val bytes: ByteArray, val eof: Boolean, val error: String?)

/** One file on its way: chunks go one way, acknowledgements the other. */
class FileTransmissionSession : com.jetbrains.rd.framework.base.RdBindableBase() {
  val chunk = com.jetbrains.rd.util.reactive.Signal<FileTransmissionChunk>()
  val ack = com.jetbrains.rd.util.reactive.Signal<Unit>()
  val ackLength = com.jetbrains.rd.util.reactive.OptProperty<Long>()
}

/** The file transmissions of a session, with the sizes the sides agree on and a call that asks the other side for a file. */
class FileTransmissionModel : com.jetbrains.rd.framework.base.RdBindableBase() {
  val sessions = object : com.jetbrains.rd.util.reactive.ViewableMap<FileTransmissionRequest, FileTransmissionSession>() {
    override fun put(key: FileTransmissionRequest, value: FileTransmissionSession) = super.put(key, value.also { it.protocol = protocol })
  }
  val experimentalMode = com.jetbrains.rd.util.reactive.OptProperty<Boolean>()
  val chunkSizeKB = com.jetbrains.rd.util.reactive.OptProperty<Int>()
  val packetSizeKB = com.jetbrains.rd.util.reactive.OptProperty<Int>()
  val ackSizeKB = com.jetbrains.rd.util.reactive.OptProperty<Int>()
  val fetchFile = com.jetbrains.rd.framework.impl.RdCall<String, FileTransmissionRequest?>()
}

/** A language as the backend names it. */
data class RdLanguage(val name: String)

val com.jetbrains.rd.framework.IProtocol.fileTransmissionModel: FileTransmissionModel
  get() = getOrCreateExtension("fileTransmissionModel") { FileTransmissionModel() }

/** A file transfer that one side asks the other to simulate: its direction, the file's name and size. */
data class FileTransferSimulationRequest(val front2Back: Boolean, val fileName: String, val fileSize: Long)

class FileTransferSimulationModel {
  val launchTransfer = com.jetbrains.rd.util.reactive.Signal<FileTransferSimulationRequest>()
}

val com.jetbrains.rd.framework.IProtocol.fileTransferSimulationModel: FileTransferSimulationModel
  get() = getOrCreateExtension("fileTransferSimulationModel") { FileTransferSimulationModel() }

/** The id of a text control (an editor) of the client. */
data class TextControlId(val id: String)

data class SessionRequest(val editorId: TextControlId, val offset: Int)

data class QuickDocElementInfo(val descriptionHtml: String?)

/** A quick-documentation session for an element: its first documentation, and a call that follows links. */
class QuickDocSession(val initialInfo: QuickDocElementInfo?) {
  val fetchInfoByLink = com.jetbrains.rd.framework.impl.RdCall<String, QuickDocElementInfo>()
}

class QuickDocHostModel {
  val startQuickDocSession = com.jetbrains.rd.framework.impl.RdCall<SessionRequest, QuickDocSession>()
}

val com.jetbrains.rd.framework.IProtocol.quickDocHostModel: QuickDocHostModel
  get() = getOrCreateExtension("quickDocHostModel") { QuickDocHostModel() }

/** The id of a backend file that the client shows. */
data class RdFileId(val id: Int)

/** A file type as the backend names it. */
data class RdFileType(val name: String)

/** A file's content as the client asks the backend for it. */
class ThinClientVfsModel {
  val fileContent = com.jetbrains.rd.framework.impl.RdCall<RdFileId, ByteArray>()
}

val com.jetbrains.rd.framework.IProtocol.thinClientVfsModel: ThinClientVfsModel
  get() = getOrCreateExtension("thinClientVfsModel") { ThinClientVfsModel() }

/** A frame of a browser that the backend shows on the client. */
data class RdCefFrame(val id: String, val url: String?)

data class RdCefRequest(val url: String, val method: String, val headers: List<RdCefHeader>)

data class RdCefHeader(val name: String, val value: String)

data class RdCefResourceRequest(val request: RdCefRequest, val frame: RdCefFrame?)

/** The backend's response to a resource request; its body comes in chunks of at most the size asked for. */
class RdCefResponse(val status: Int, val statusText: String, val errorCode: Int, val mimeType: String, val headers: List<RdCefHeader>,
                    val length: Int, val redirectUrl: String?) {
  val nextDataChunk = com.jetbrains.rd.framework.impl.RdCall<Int, ByteArray>()
  override fun toString(): String = "RdCefResponse($status $statusText, $mimeType, $length bytes)"
}

/** A browser that the backend shows on the client: the client asks the backend for its resources. */
class RdCefBrowser {
  val resourceRequest = com.jetbrains.rd.framework.impl.RdCall<RdCefResourceRequest, RdCefResponse>()
}

/** The id of a project of the host, as the protocol names it. */
data class RdProjectId(val value: String)

enum class RdDndActionType { Copy, Move }

enum class RdDndOrderType { None, Before, After, Into }

/** How a node takes drops: into it, or beside it for reordering. */
enum class RdDndTargetType { Default, Reorder }

/** Which side of a split IDE a file is on. */
enum class SplitIde { Host, Client }

data class RemoteFileAddress(val path: String, val origin: SplitIde)

/** The clipboard as one side sends it to the other: its text and files. */
data class ClipboardContent(val text: String, val remoteFiles: List<RemoteFileAddress>, val internal: Boolean)

/** The id of a dialog a client shows for the host. */
data class DialogComponentId(val id: String)

/** Asks a client to show in its place the modal dialog with this id. */
data class RdModalDialogStep(val dialogId: DialogComponentId)

/** The popups and balloons a client shows for the host, made of host components; balloons by id. */
class BackendUiModel {
  val bePopups = com.jetbrains.rd.util.reactive.ViewableList<com.jetbrains.ide.model.uiautomation.BeAbstractPopup>()
  val beBalloons = com.jetbrains.rd.util.reactive.ViewableMap<Int, BeBalloon>()
}

val com.jetbrains.rd.framework.IProtocol.backendUiModel: BackendUiModel get() = getOrCreateExtension("backendUiModel") { BackendUiModel() }

/** What a balloon shows besides its content. */
data class BeBalloonSettings(val title: String?)

/** A balloon a client shows: its content, where (one of the BePopupPosition contexts), and signals both ways. */
class BeBalloon(val control: com.jetbrains.ide.model.uiautomation.BeControl, val settings: BeBalloonSettings) {
  val context = com.jetbrains.rd.util.reactive.OptProperty<Any>()
  /** Fired by the client when the balloon hides, with whether it was accepted. */
  val hideWithResult = com.jetbrains.rd.util.reactive.Signal<Boolean>()
  /** Fired by the host when the balloon's content changed its layout. */
  val updateLayout = com.jetbrains.rd.util.reactive.Signal<Unit>()
}

data class BeEditorAnchor(val line: Int, val column: Int, val leansForward: Boolean)
data class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, val textControlId: TextControlId,
                                              val position: com.jetbrains.ide.model.uiautomation.BePosition?)
data class BePopupPositionEditorContext(val textControlId: TextControlId, val position: com.jetbrains.ide.model.uiautomation.BePosition?)
data class BePopupPositionEditorGutterContext(val line: Int, val position: com.jetbrains.ide.model.uiautomation.BePosition?,
                                              val controlId: TextControlId)

/** A client's requests to join the host's projects, by their folders: the host answers whether its user lets the client in. */
class JoinModel {
  val joinProject = com.jetbrains.rd.framework.impl.RdCall<String, Boolean>()
}

val com.jetbrains.rd.framework.IProtocol.joinModel: JoinModel get() = getOrCreateExtension("joinModel") { JoinModel() }
