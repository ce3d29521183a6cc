/*
 * Implements a tool window for the server side of a client session. It reads its position, title,
 * visibility and side flag from a BeToolWindow model, and it sends show, hide, activate and remove
 * requests to the project's BackendServerToolWindowManager under the session's client id. An
 * optional factory runs in two stages: init sets availability, calls the factory's init and starts
 * its manage coroutine, and content is built lazily on the first getContentManager call. Setters
 * for layout values held by the model do nothing. Runnables passed to show, hide and setAvailable
 * are posted to the application's event queue.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.ClientId.Companion.withClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.cancelOnDispose
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.toolWindows.toIdeaAnchor
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.launch

class BackendToolWindow(
  private val _id: String,
  val session: ClientProjectSession,
  private val _model: BeToolWindow,
  internal val toolWindowFactory: ToolWindowFactory?,
  private val lifetime: Lifetime) : ToolWindowEx
{
  // Owns the content manager, which is registered in init, so disposing the tool window disposes
  // it. isDisposed and the cancellation of the factory's manage coroutine both key off this
  // object.
  private val _disposable = Disposer.newDisposable()
  private val _contentManager: BackendContentManager = BackendContentManager(this)
  private val _decorator = BackendToolwindowHeaderDecorator(this)
  private var _available = true
  private var _icon: Icon? = null
  private var _iconModel: IconModel? = null
  private var _initialized = false
  private var _contentCreated = false
  private var additionalGearActions: ActionGroup? = null

  internal var titleActions: List<AnAction>? = null
  internal val westActionGroup = DefaultActionGroup()

  // Looked up on every access rather than cached. The cast throws if the project's manager is some
  // other ToolWindowManager.
  private val toolWindowManager: BackendServerToolWindowManager
    get() = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager

  init {
    // Registration ties the content manager's disposal to this window's disposable.
    Disposer.register(_disposable, _contentManager)
    // The decorator wraps the content manager's component, so header UI and content form one tree.
    _decorator.add(component)
  }

  internal fun init() {
    // _initialized is set before the factory check, so a window without a factory is still marked
    // initialized and later calls return at once.
    if (_initialized) return
    _initialized = true
    val factory = toolWindowFactory ?: return
    ClientId.withClientId(session.clientId) {
      // Availability is set under the session's client id, so a false result hides the window
      // through the manager for that client.
      isAvailable = factory.shouldBeAvailable(project)
      factory.init(this)
      // withClientId only covers the current call, so the coroutine gets the client id as a
      // context element. cancelOnDispose stops manage when the disposable is disposed.
      lifetime.coroutineScope.launch(session.clientId.asContextElement()) {
        factory.manage(this@BackendToolWindow, toolWindowManager)
      }.cancelOnDispose(disposable)
    }
  }

  internal fun createContentIfNeeded() {
    if (_contentCreated) {
      return
    }
    // The flag is set before the factory runs. If the factory calls getContentManager while
    // building content, the nested createContentIfNeeded returns at once instead of recursing.
    _contentCreated = true
    val factory = toolWindowFactory ?: return
    ClientId.withClientId(session.clientId) {
      factory.createToolWindowContent(project, this)
    }
  }

  //region ToolWindow
  override fun getId() = _id

  override fun getDisposable(): Disposable = _disposable

  override fun getProject() = session.project

  override fun isDisposed(): Boolean = Disposer.isDisposed(_disposable)

  override fun getComponent(): JComponent  = _contentManager.component

  override fun getContentManager(): ContentManager {
    createContentIfNeeded()

    return _contentManager
  }

  override fun getContentManagerIfCreated(): ContentManager? {
    // Unlike getContentManager, this never triggers content creation. It returns null until
    // createContentIfNeeded has run.
    return if (_contentCreated) _contentManager else null
  }

  override fun getDecorator() = _decorator

  override fun getDecoration(): ToolWindowEx.ToolWindowDecoration {
    return ToolWindowEx.ToolWindowDecoration(_icon, additionalGearActions)
  }

  override fun getAnchor(): ToolWindowAnchor {
    return _model.position.toIdeaAnchor()
  }

  override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) {
  }

  override fun canCloseContents(): Boolean {
    return _model.canCloseContents
  }

  override fun getReady(requestor: Any): ActionCallback {
    return ActionCallback.DONE
  }

  override fun isSplitMode() = _model.sideTool

  override fun setSplitMode(split: Boolean, runnable: Runnable?) {
  }

  override fun isVisible(): Boolean {
    // A missing state value counts as Hidden. Every other state counts as visible.
    return _model.state.valueOrDefault(BeToolWindowState.Hidden) != BeToolWindowState.Hidden
  }

  override fun isActive(): Boolean {
    // A hidden window is reported inactive without asking the manager.
    if (!isVisible) {
      return false
    }

    return withClientId(session.clientId) {
      toolWindowManager.isActiveToolWindow(id)
    }
  }

  override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
    withClientId(session.clientId) {
      toolWindowManager.activateToolWindow(id, runnable, autoFocusContents)
    }
  }

  override fun show(runnable: Runnable?) {
    withClientId(session.clientId) {
      toolWindowManager.showToolWindow(id)
    }

    // The runnable is not handed to the manager. It is posted with invokeLater after the show
    // request returns.
    callLater(runnable)
  }

  override fun hide(runnable: Runnable?) {
    withClientId(session.clientId) {
      toolWindowManager.hideToolWindow(id, false)
    }

    callLater(runnable)
  }

  override fun remove() {
    withClientId(session.clientId) {
      toolWindowManager.unregisterToolWindow(id)
    }
  }

  override fun isAutoHide(): Boolean {
    return false
  }

  override fun setAutoHide(value: Boolean) {
  }

  override fun getType(): ToolWindowType {
    return ToolWindowType.DOCKED
  }

  override fun setType(type: ToolWindowType, runnable: Runnable?) {
  }

  override fun getInternalType(): ToolWindowType {
    return ToolWindowType.DOCKED
  }

  override fun getIcon(): Icon? {
    return _icon
  }

  override fun setIcon(icon: Icon) {
    // Setting the same icon keeps the cached model. A different icon clears it, so iconModel
    // converts again on its next read.
    if (icon == _icon) return

    _icon = icon
    _iconModel = null
  }

  // Lazily converts the current icon to its model and caches it
  val iconModel: IconModel?
    get() {
      // On the first read after setIcon, the icon is converted and stored, and later reads return
      // that stored model. With no icon set, the result is null.
      if (_iconModel != null) return _iconModel
      if (_icon == null) return _iconModel

      _iconModel = _icon?.toModel()
      return _iconModel
    }

  override fun getTitle(): String? {
    // Reading contentManager here creates content if needed. The title is the selected content's
    // displayName, or null when nothing is selected.
    val title = contentManager.selectedContent ?: return null

    return title.displayName
  }

  override fun setTitle(title: String?) {
    // the title is taken from the selected content in the content manager
  }

  override fun getStripeTitle(): String {
    return _model.title.text.value
  }

  override fun getStripeTitleProvider(): Supplier<String> {
    return Supplier<String> { stripeTitle }
  }

  override fun setStripeTitle(title: String) {
  }

  override fun setStripeTitleProvider(title: Supplier<String>) {
  }

  override fun isAvailable() = _available

  override fun setAvailable(value: Boolean) {
    setAvailable(value, null)
  }

  override fun setAvailable(value: Boolean, runnable: Runnable?) {
    // Only a real change acts. Calling setAvailable(false) twice hides the window once, yet the
    // runnable is posted both times.
    if (_available != value) {
      _available = value

      if (!value) {
        withClientId(session.clientId) {
          toolWindowManager.hideToolWindow(id, false)
        }
      }
    }

    callLater(runnable)
  }

  override fun setContentUiType(type: ToolWindowContentUiType, runnable: Runnable?) {
  }

  override fun setDefaultContentUiType(type: ToolWindowContentUiType) {
  }

  override fun getContentUiType(): ToolWindowContentUiType {
    return ToolWindowContentUiType.TABBED
  }

  override fun installWatcher(contentManager: ContentManager) {
    ContentManagerWatcher.watchContentManager(this, contentManager)
  }

  override fun addContentManagerListener(listener: ContentManagerListener) {
    _contentManager.addContentManagerListener(listener)
  }

  override fun setDefaultState(anchor: ToolWindowAnchor?, type: ToolWindowType?, floatingBounds: Rectangle?) {
  }

  override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) {
  }

  override fun isShowStripeButton(): Boolean {
    // When the manager reports no host tool window, the stripe button is treated as shown.
    val toolWindow = toolWindowManager.getHostToolWindow(id) ?: return true
    return toolWindow.isShowStripeButton
  }

  override fun setShowStripeButton(value: Boolean) {
  }

  override fun showContentPopup(inputEvent: InputEvent) {
  }

  override fun setTitleActions(actions: List<AnAction>) {
    titleActions = actions
  }

  override fun stretchWidth(value: Int) {
  }

  override fun stretchHeight(value: Int) {
  }

  override fun setAdditionalGearActions(additionalGearActions: ActionGroup?) {
    this.additionalGearActions = additionalGearActions
  }

  override fun setTabActions(vararg actions: AnAction) {
    // Replaces the previous tab actions rather than adding to them.
    westActionGroup.removeAll()
    westActionGroup.addAll(*actions)
  }

  override fun setTabDoubleClickActions(actions: List<AnAction>) {
  }
  //endregion

  private fun callLater(runnable: Runnable?) {
    // A null runnable is ignored. Otherwise it runs later on the event dispatch thread, not inside
    // the caller.
    runnable?.let {
      ApplicationManager.getApplication().invokeLater(runnable)
    }
  }
}
