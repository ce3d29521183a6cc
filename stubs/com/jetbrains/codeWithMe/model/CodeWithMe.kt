// Stand-in for the protocol model: com.jetbrains.codeWithMe.model.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

enum class UnattendedHostTerminationReason { EXIT, RESTARTED }

/** How the unattended host talks to its controller client. */
class CodeWithMeUnattendedHostControlModel {
  val hostTerminated = Signal<UnattendedHostTerminationReason>()
}

val IProtocol.codeWithMeUnattendedHostControlModel: CodeWithMeUnattendedHostControlModel
  get() = getOrCreateExtension("codeWithMeUnattendedHostControlModel") { CodeWithMeUnattendedHostControlModel() }

/** Port forwarding between the host and a client. */
class PortForwardingModel {
  /** Asks the client to open a URL in its browser. */
  val openUrlInBrowser = Signal<String>()
}

val IProtocol.portForwardingModel: PortForwardingModel get() = getOrCreateExtension("portForwardingModel") { PortForwardingModel() }

/** A user of the session: its number, the value of its client id and its display name. */
data class RdUserModel(val id: Int, val clientIdValue: String, val name: String)

/** A remote user's caret; [showCaretAtStart] puts the caret at the start of its selection. */
data class RemoteCaretData(val user: RdUserModel, val showCaretAtStart: Boolean, val selection: Any?, val isVisible: Boolean,
                           val colorIndex: Int, val isFollowed: Boolean)

/** A numbered piece of the traffic of a forwarded connection. */
class DebugTrafficInfo(val counter: Int, val bytes: ByteArray)

enum class PortStrategy { REASSIGN_WHEN_BUSY, ERROR_WHEN_BUSY }

enum class SocketState { LISTENING, CLOSED, ERROR }

data class RdSocketAddress(val host: String, val port: Int)

data class RdPortState(val state: SocketState, val socketAddress: RdSocketAddress?, val error: String?)

/** One connection through a forwarded port: the bytes each way, and each end's shutdowns. */
class RdConnection(val connectionId: String, val clientInitiatedPortNumber: Int) : com.jetbrains.rd.framework.base.RdBindableBase() {
  val toServerSocket = Signal<DebugTrafficInfo>()
  val toDestinationSocket = Signal<DebugTrafficInfo>()
  val acceptedConnectionSocketInputShutdown = Signal<Unit>()
  val acceptedConnectionSocketOutputShutdown = Signal<Unit>()
  val destinationSocketInputShutdown = Signal<Unit>()
  val destinationSocketOutputShutdown = Signal<Unit>()
  val ready = Signal<Unit>()
}

/** A port forwarded between the sides, with its state and its connections. */
class RdForwardedPort(val portNumber: Int, val portStrategy: PortStrategy, val desiredSocketAddress: RdSocketAddress?) :
  com.jetbrains.rd.framework.base.RdBindableBase() {
  val rdPortState = com.jetbrains.rd.util.reactive.OptProperty<RdPortState>()
  val connections = com.jetbrains.rd.util.reactive.ViewableList<RdConnection>()
}

/** The fingerprints of the sessions whose logs the host keeps. */
data class FingerprintsData(val fingerprints: List<String>)

/** The diagnostics a client asks the host for. */
class CodeWithMeDiagnosticsModel {
  val getFingerprints = com.jetbrains.rd.framework.impl.RdCall<Unit, FingerprintsData>()
}

val IProtocol.codeWithMeDiagnosticsModel: CodeWithMeDiagnosticsModel
  get() = getOrCreateExtension("codeWithMeDiagnosticsModel") { CodeWithMeDiagnosticsModel() }

/** What the client knows of a backend file: its name, path, type, size, content when sent along, and state. */
data class RdFileProperties(val name: String, val path: String, val fileType: com.jetbrains.rd.ide.model.RdFileType?, val length: Long,
                            val content: ByteArray?, val isWritable: Boolean, val isValid: Boolean, val isSplitForbidden: Boolean)

/** The process on the host that asks the client's SSH agent for something. */
data class SshRequesterProcessInfo(val pid: Int, val executable: String?, val processTree: String?, val fullCommandLine: String)

/** A key of the SSH agent: its public blob and comment. */
class SshIdentity(val blob: ByteArray, val comment: String)

class RequestIdentitiesArg(val requesterProcess: SshRequesterProcessInfo)

class SignRequestArg(val requesterProcess: SshRequesterProcessInfo, val keyBlob: ByteArray, val data: ByteArray, val flags: Int)

/** What the agent answered to a sign request. */
open class SignRequestResult

class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()

class FailureSignRequestResult : SignRequestResult()

/** The client's SSH agent, offered to the host: whether it is offered, and the agent's two requests. */
class SshAgentProxyModel {
  val enabled = Property(false)
  val requestIdentities = com.jetbrains.rd.framework.impl.RdCall<RequestIdentitiesArg, List<SshIdentity>>()
  val signRequest = com.jetbrains.rd.framework.impl.RdCall<SignRequestArg, SignRequestResult>()
}

val IProtocol.sshAgentProxyModel: SshAgentProxyModel get() = getOrCreateExtension("sshAgentProxyModel") { SshAgentProxyModel() }

enum class FontType { UI, Editor, Monospaced }

/** How text antialiasing is set, as the host's renderer names it. */
enum class LxTextAntialiasing { Default, Off, Gray, Gasp, LcdHrgb, LcdHbgr, LcdVrgb, LcdVbgr }

/** What a set of font metrics was measured for. */
data class FontMetricsKey(val fontType: FontType, val style: Int, val fontSize: Float, val monitorScale: Float,
                          val antiAliasing: LxTextAntialiasing, val fractionalMetrics: Boolean)

/** The advances of the ASCII characters, and of a CJK ideograph and a Hangul syllable. */
class CharacterAdvances(val ascii: FloatArray, val chinese: Float, val korean: Float)

class FontMetrics(val key: FontMetricsKey, val advances: CharacterAdvances)

/** How the client renders text, so that the host lays text out alike. */
class RemoteTextRenderingProperties(val uiAntiAliasing: LxTextAntialiasing, val uiFractionalMetrics: Boolean,
                                    val editorAntiAliasing: LxTextAntialiasing, val editorFractionalMetrics: Boolean,
                                    val fontMetrics: List<FontMetrics>)

/** The session that controls an unattended host: the client's text rendering, and metrics sent on demand. */
class RemoteControlSession {
  val textRenderingProperties = com.jetbrains.rd.util.reactive.OptProperty<RemoteTextRenderingProperties>()
  val additionalFontMetrics = Signal<List<FontMetrics>>()
}

/** A child page of a backend settings page. */
data class ConfigurableChild(val id: String, val displayName: String)

/** A backend settings page as the client lists it. */
class ConfigurableInfo(val id: String, val displayName: String, val description: String?, val parentId: String?, val children: List<Any>?,
                       val isTopComponentProvider: Boolean, val weight: Int, val projectId: com.jetbrains.rd.ide.model.RdProjectId?)

/** What a settings page shows: a backend control, or nothing of its own. */
open class ConfigurableComponentContent
class BeControlConfigurableComponentContent(val beControl: com.jetbrains.ide.model.uiautomation.BeControl) : ConfigurableComponentContent()
class EmptyConfigurableComponentContent : ConfigurableComponentContent()

/** The content the client asked for; the backend sets it. */
class ConfigurableComponent {
  val content = com.jetbrains.rd.util.reactive.OptProperty<ConfigurableComponentContent>()
}

/** What the top component of a page asks of the client's settings editor. */
class TopComponentControllerModel {
  val topLeftComponent = Property<com.jetbrains.ide.model.uiautomation.BeControl?>(null)
  val showProgress = Signal<Boolean>()
  val showProject = Signal<Boolean>()
}

class TopComponentModel {
  val topComponent = com.jetbrains.rd.util.reactive.OptProperty<com.jetbrains.ide.model.uiautomation.BeControl>()
  val topComponentControllerModel = com.jetbrains.rd.util.reactive.OptProperty<TopComponentControllerModel>()
}

/** A backend settings page that the client shows: its components, state and commands. */
class ConfigurableModel(val id: String) {
  val isModified = Property(false)
  val checkIsModified = Signal<Unit>()
  val apply = Signal<Unit>()
  val reset = Signal<Unit>()
  val contentComponent = Property<ConfigurableComponent?>(null)
  val topComponentModel = Property<TopComponentModel?>(null)
}

/** A group of backend settings pages as the client lists it: its name and the ids of its pages. */
class ConfigurableGroupInfo(val displayName: String, val configurableIds: List<String>)

/**
 * The backend settings pages that the client has open, with what it lists: the client applies or cancels them all,
 * searches them, and says when the session may be disposed; the backend may select a page.
 */
class RemoteSettingsSession(val configurablesInfos: List<ConfigurableInfo> = listOf(), val groupInfos: List<ConfigurableGroupInfo> = listOf()) {
  val configurablesModels = com.jetbrains.rd.util.reactive.ViewableMap<String, ConfigurableModel>()
  val canBeDisposed = Property(false)
  val plannedToDispose = Property(false)
  val apply = Signal<Unit>()
  val cancel = Signal<Unit>()
  val searchText = Property("")
  val selectedConfigurableId = Property<String?>(null)
}

/** Which settings session: the IDE's, or a project's. */
data class RemoteSettingsSessionKey(val projectId: com.jetbrains.rd.ide.model.RdProjectId?)

/** The settings sessions of a client. */
class RemoteSettingsModel {
  val remoteSettingsSessions = com.jetbrains.rd.util.reactive.ViewableMap<RemoteSettingsSessionKey, RemoteSettingsSession>()
}

val IProtocol.remoteSettingsModel: RemoteSettingsModel get() = getOrCreateExtension("remoteSettingsModel") { RemoteSettingsModel() }

/** A drag and drop in the project view that the backend carries out. */
abstract class AbstractRdProjectViewDndAction(val action: com.jetbrains.rd.ide.model.RdDndActionType, val order: com.jetbrains.rd.ide.model.RdDndOrderType)

class DndItemsInsideSelf(val ids: List<String>, val target: String, action: com.jetbrains.rd.ide.model.RdDndActionType,
                         order: com.jetbrains.rd.ide.model.RdDndOrderType) : AbstractRdProjectViewDndAction(action, order)

class DndFileFromClientFsToBackend(val files: List<com.jetbrains.rd.ide.model.RemoteFileAddress>, val target: String,
                                   action: com.jetbrains.rd.ide.model.RdDndActionType, order: com.jetbrains.rd.ide.model.RdDndOrderType) :
  AbstractRdProjectViewDndAction(action, order)

class DndFileFromBackendToClientFs(val ids: List<String>, action: com.jetbrains.rd.ide.model.RdDndActionType,
                                   order: com.jetbrains.rd.ide.model.RdDndOrderType) : AbstractRdProjectViewDndAction(action, order)

/** A node of a backend project view: its id, name, icon, file, and how it takes drops. */
data class ProjectViewNodeData(val id: Int, val name: String, val isLeaf: Boolean, val icon: com.jetbrains.rd.ide.model.IconModel?,
                               val fileId: com.jetbrains.rd.ide.model.RdFileId?, val dndTargetType: com.jetbrains.rd.ide.model.RdDndTargetType)

/** A clipboard action on nodes of a backend project view. */
enum class ProjectViewClipboardActionKind { Copy, Cut, Paste, Delete }

data class ProjectViewClipboardAction(val kind: ProjectViewClipboardActionKind, val ids: List<Int>)

/** A view of the backend's project view tool window: how it is listed, its nodes, and what the client asks of it. */
class ProjectViewPaneModel(val id: String, val weight: Int, val name: String, val icon: com.jetbrains.rd.ide.model.IconModel?,
                           val popupActionGroup: String, val dndEnabled: Boolean) {
  /** The children of a node, or of the root for null. */
  val getChildren = com.jetbrains.rd.framework.impl.RdCall<Int?, List<ProjectViewNodeData>>()

  /** The ids of the nodes from the root to the node of a file, if the view shows it. */
  val findFile = com.jetbrains.rd.framework.impl.RdCall<com.jetbrains.rd.ide.model.RdFileId, List<Int>?>()
  val runDndAction = Signal<AbstractRdProjectViewDndAction>()
  val clipboardAction = Signal<ProjectViewClipboardAction>()
}

/** The Code With Me part of a client's solution. */
class CodeWithMeSolutionExtModel

private val solutionExtModels = java.util.WeakHashMap<com.jetbrains.rd.ide.model.Solution, CodeWithMeSolutionExtModel>()

val com.jetbrains.rd.ide.model.Solution.codeWithMeSolutionExtModel: CodeWithMeSolutionExtModel
  get() = synchronized(solutionExtModels) { solutionExtModels.getOrPut(this) { CodeWithMeSolutionExtModel() } }

/** The search-everywhere contributors a client may use. */
class SearchEverywhereModel {
  val contributors = com.jetbrains.rd.util.reactive.Property<List<String>>(emptyList())
}

/** A log file that a client sends: its name and transmission id. */
data class LogFileData(val name: String, val uuid: java.util.UUID)
