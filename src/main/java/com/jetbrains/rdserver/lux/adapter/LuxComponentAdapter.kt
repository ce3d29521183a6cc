/*
 * Keeps an AWT Window and a remote LxPanel model in step in both directions and feeds the model's
 * input events into the IDE. Model changes to position, size, visibility and graphics
 * configuration are subscribed in init and applied to the window by the receive methods. Window
 * changes go back through sendPositionToClientIfNeeded, sendSizeToClientIfNeeded and setVisible,
 * and the shared reenterLock flag keeps one direction from echoing into the other. Painting needs
 * a binding: bindTo creates a graphics adapter for a connection under a lifetime that ends with
 * either side, and unbind or that lifetime's end drops it. Between notifyLayoutStarts and
 * notifyLayoutFinish, repaints are skipped and queued actions wait.
 */
package com.jetbrains.rdserver.lux.adapter

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.impl.toolkit.IdeGraphicsEnvironment
import com.intellij.platform.impl.toolkit.IdeKeyboardFocusManagerPeer
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.platform.codeWithMe.lux.fromLxInt
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBindingManager
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.util.fromModel
import com.jetbrains.rdserver.unattendedHost.UnattendedHostEventHelper
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.ComponentEvent
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.function.Consumer
import javax.swing.RootPaneContainer
import sun.awt.AWTAccessor

/**
 * Subclasses can override adjustWindowSizeIfNeeded, runWithKeyEventCatching, receiveSize and
 * sendSizeToClientIfNeeded; everything else is shared by every window kind.
 */
abstract class LuxComponentAdapter(
  outer: Lifetime,
  protected val model: LxPanel,
  val window: Window,
) {
  protected val logger: Logger = Logger.getInstance(LuxComponentAdapter::class.java)
  /**
   * Its name is a decoded prefix plus the class name, so it can be switched on apart from the
   * normal logger; when its trace is on, key methods log a Throwable to record the call stack.
   */
  protected val paranoidLogger: Logger = Logger.getInstance(
    decryptString(-1151581020 - 35282, 1151581020 + 30659, 46259941138329L.toInt()) + LuxComponentAdapter::class.java.name
  )
  open fun adjustWindowSizeIfNeeded() { }
  /**
   * True only between notifyLayoutStarts and notifyLayoutFinish; while set, repaint does nothing
   * and runOrQueueAfterLayout queues its work instead of running it.
   */
  private  var isInLayout: Boolean = false
  private val afterLayoutActions = ArrayList<() -> Unit>()
  // shared guard against re-entrant updates between the model and the window
  var reenterLock = false

  /**
   * Nested in the outer lifetime, so ending the owner ends this adapter, and the init block then
   * runs dispose.
   */
  val lifetime = outer.createNested()
  /**
   * Definition of the current binding, set at the end of bindTo and reset to null by the binding's
   * closing action; unbind terminates it.
   */
  private var bindingLifetime: LifetimeDefinition? = null
  val disposable = lifetime.createNestedDisposable()
  /**
   * Registration with the host service lasts as long as the adapter lifetime.
   */
  val luxId = LuxHostService.getInstance().register(lifetime, this)
  /**
   * Bound state is derived from graphicsAdapter, which only the bracket in bindTo sets and clears.
   */
  val isBound get() = graphicsAdapter != null

  val session get() = graphicsAdapter?.connection?.session

  /**
   * Falls back to the window itself when it is not a RootPaneContainer; size checks and size
   * changes work on this component.
   */
  protected val contentPane: Container
    get() = (window as? RootPaneContainer)?.contentPane ?: window

  init {
    if(logger.isTraceEnabled) {
      logger.trace(decryptString(-1151581020 - 35284, -1151581020 - 26447, 46259941138329L.toInt()) + this)
    }
    if (paranoidLogger.isTraceEnabled) {
      paranoidLogger.trace(Throwable())
    }
    lifetime.onTermination {
      dispose()
    }
  }


  /**
   * Each subscription uses the adapter lifetime, so no model change reaches the window after
   * termination.
   */
  init {
    model.position.advise(lifetime) {
      if (logger.isTraceEnabled) {
        logger.trace(
          decryptString(920242470 + 25379, -920242470 - 19231, 105326403275050L.toInt()) + it +
                  decryptString(920242470 + 25423, -920242470 - 22699, 105326403275050L.toInt()) + model.location
        )
      }
      receivePosition(it.fromLxInt());
    }

    model.size.advise(lifetime){
      if (logger.isTraceEnabled) {
        logger.trace(
          decryptString(-1860669720 - 11201, 1860669720 - 4024, 103975002580550L.toInt()) + it +
                  decryptString(-1860669720 - 11215, 1860669720 + 8235, 103975002580550L.toInt()) + model.location
        )
      }
      receiveSize(it.width, it.height)
    }

    model.events.advise(lifetime) {
      if (logger.isTraceEnabled) {
        logger.trace(
          decryptString(1138474020 + 50866, 1138474020 + 61474, 28416642181046L.toInt()) + it +
                  decryptString(1138474020 + 50885, -1138474020 - 54057, 28416642181046L.toInt()) + model.location
        )
      }
      receiveEvent(it)
    }

    model.visible.advise(lifetime) {
      if (logger.isTraceEnabled) {
        logger.trace(
          decryptString(-1328787660 + 18705, -1328787660 + 31548, 39417881099578L.toInt()) + it +
                  decryptString(-1328787660 + 18737, 1328787660 - 18061, 39417881099578L.toInt()) + model.location
        )
      }
      receiveVisibilityChange(it)
    }

    model.graphicsConfiguration.advise(lifetime) {
      setGraphicsConfiguration(it.fromModel())
    }

    // A handler is set, not advised, so the model side can trigger a repaint on demand.
    model.requestRepaint.set {
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(-17956590 - 44320, 17956590 + 35128, 65936319919756L.toInt()))
      }
      repaint()
    }

    trackInputLocation()
  }

  /**
   * If showing or hiding the window leads back into setVisible, the lock stops that call from
   * writing model.visible again.
   */
  private fun receiveVisibilityChange(v: Boolean) {
    if (reenterLock) return
    reenterLock = true
    try {
      window.isVisible = v
      // Only a bound adapter can paint, so an unbound window just changes visibility.
      if (v && isBound) {
        window.repaint()
      }
    } finally {

      reenterLock = false
    }
  }

  /**
   * The default runs the dispatch and returns false, so unprocessed key events are reported only
   * when an override returns true.
   */
  protected open fun runWithKeyEventCatching(fr: () -> Unit) : Boolean {
    fr()
    return false
  }

  /**
   * Events need a session, which exists only while bound; with no session the event is logged as
   * an error and dropped.
   */
  private fun receiveEvent(ev: LxEvent) {
    val session = this.session
    if (session == null) {
      logger.error(
        decryptString(-1527358710 + 60040, 1527227640 + 64557, 115713481580757L.toInt()) + ev +
                decryptString(-1527358710 + 60041, -1527358710 + 55753, 115713481580757L.toInt()) + this
      )
      return
    }

    val keyAdapterInvoked = runWithKeyEventCatching {
      // Drag events are passed the last pressed AWT MouseEvent so the converted drag can refer to
      // its press; other events get null.
      val isDraggedEvent = ev is LxMouseEvent && ev.type == LxMouseEventType.Dragged

      // Dispatch runs under the session's client id, and the AWT event it returns, if any, is
      // checked below.
      ClientId.withClientId(session.clientId) {
        UnattendedHostEventHelper.convertAndDispatchLxEvent(
          session, ev, window, if (isDraggedEvent) lastMousePressedEvent else null
        )
      }?.let {
        // Only MOUSE_PRESSED results are kept, so the next Dragged event finds its press.
        if (it.id == MouseEvent.MOUSE_PRESSED) {
          lastMousePressedEvent = it as MouseEvent
        }
      }
    }

    // For example, a key event dispatched under an override that returns true is fired back on
    // model.unprocessedKeyEvents; mouse events are never fired back.
    if(!keyAdapterInvoked){
      return;
    }

    if(ev is LxKeyEvent){
      model.unprocessedKeyEvents.fire(ev)
    }
  }

  /**
   * Latest pressed event returned by dispatch; this code never clears it, so a drag after another
   * window's press still sees this window's old press.
   */
  private var lastMousePressedEvent: MouseEvent? = null

  /**
   * When the window is showing and already at the point, nothing happens; when hidden, the
   * location is set even if equal.
   */
  private fun receivePosition(p: Point) {
    if (window.isShowing && window.location == p) return
    if (reenterLock) return
    reenterLock = true
    try {
      window.location = p
      if (window.isShowing) {
        // A COMPONENT_MOVED event is dispatched by hand so listeners on the IDE queue see a move
        // that came from the model.
        val awtEvent = ComponentEvent(window, ComponentEvent.COMPONENT_MOVED)
        IdeEventQueue.getInstance().dispatchEvent(awtEvent)
        window.repaint()
      }
    } finally {
      reenterLock = false
    }

  }

  /**
   * Sizes with a zero or negative side are ignored, e.g. 0x300; a size equal to the content pane's
   * is ignored too, so an echo of the current size does not repack.
   */
  protected open fun receiveSize(width: Int, height: Int) {
    if (width <= 0 || height <= 0) return

    val dimension = Dimension(width, height)
    if (contentPane.size == dimension) return

    if (reenterLock) return
    reenterLock = true
    try {
      // Both preferred sizes are set before revalidate and pack, so pack sizes the window around a
      // content pane of the requested size.
      contentPane.preferredSize = dimension
      window.preferredSize = dimension
      contentPane.revalidate()
      window.pack()
      if (window.isVisible) {
        window.repaint()
      }
    } finally {
      reenterLock = false
    }
  }





  /**
   * The lock is taken before the isShowing check; the finally block clears it on the early return
   * as well.
   */
  fun sendPositionToClientIfNeeded() {
    if (reenterLock) return
    reenterLock = true
    try {
      if (!window.isShowing) return
      val location = window.location.toLx()

      if (logger.isTraceEnabled) {
        logger.trace(
          decryptString(1026278100 - 55456, -1026278100 + 65308, 50484071796592L.toInt()) + this.model.position.valueOrNull +
                  decryptString(1026278100 - 55457, -1026147030 - 59181, 50484071796592L.toInt()) + location +
                  decryptString(1026278100 - 55458, -1026278100 + 55309, 50484071796592L.toInt()) + this.model.location
        )
      }
      if (paranoidLogger.isTraceEnabled) {
        paranoidLogger.trace(Throwable())
      }
      model.position.set(location)
    } finally {
      reenterLock = false
    }
  }

  /**
   * Compares the model's size with initialSize, or with the content pane size when that is null;
   * for example, model 800x600 and current 800x600 sends nothing, while a model with no size
   * always sends.
   */
  open fun sendSizeToClientIfNeeded(initialSize: Dimension?) {
    if (reenterLock) return
    reenterLock = true
    try {

      val modelSize = this.model.size.valueOrNull
      val currentSize = initialSize ?: contentPane.size
      val sendSizeNeeded = modelSize == null
              || modelSize.width != currentSize.width
              || modelSize.height != currentSize.height
      if (!sendSizeNeeded) return

      val isShowing = window.isShowing
      // Revalidation only happens while showing, so the layout is current before the size is
      // written.
      if (isShowing) {
        window.revalidate()
      }
      val size = model.preferredSize
      if (logger.isTraceEnabled) {
        logger.trace(
          decryptString(299232810 + 59800, 299232810 + 60746, 136773532824195L.toInt()) + size.valueOrNull +
                  decryptString(299232810 + 59801, 299232810 + 53915, 136773532824195L.toInt()) + currentSize.toLx() +
                  decryptString(299232810 + 59826, -299232810 - 60496, 136773532824195L.toInt()) + this.model.location
        )
      }
      if (paranoidLogger.isTraceEnabled) {
        paranoidLogger.trace(Throwable())
      }
      // The size goes out on model.preferredSize, while sizes from the model arrive on model.size,
      // so writing here does not trigger receiveSize.
      size.set(currentSize.toLx())
    } finally {
      reenterLock = false
    }
  }


  ///////////////////////////////////////
  private var graphicsAdapter: LuxGraphicsAdapter? = null
  /**
   * Pushes the window's position and size first if it is showing; the size check uses window.size
   * rather than the content pane size.
   */
  fun bindTo(connection: LuxHostConnection) {
    if (logger.isTraceEnabled) {
      logger.trace(
        decryptString(1365356190 + 46286, 1365356190 + 38998, 103986818582065L.toInt()) + this +
                decryptString(1365356190 + 46287, -1365356190 - 34861, 103986818582065L.toInt()) + connection
      )
    }
    if (paranoidLogger.isTraceEnabled) {
      paranoidLogger.trace(Throwable())
    }
    // A second bindTo while bound only logs a warning; unbind has to come first.
    if(isBound) { logger.warn(decryptString(1365356190 + 46284, -1365356190 - 26370, 103986818582065L.toInt())); return}

    if (window.isShowing) {
      sendPositionToClientIfNeeded()
      sendSizeToClientIfNeeded(window.size)
    }

    // The intersected lifetime ends when either the adapter or the connection ends; the closing
    // action then disposes the graphics adapter and clears the binding fields.
    val lifetime = LifetimeDefinition(this.lifetime.intersect(connection.lifetime))
    // bracketIfAlive runs the opening action only if the lifetime is still alive, so a connection
    // that has already ended leaves the adapter unbound.
    lifetime.bracketIfAlive({
      this.graphicsAdapter = connection.bindAdapter(lifetime, this, model);
      LuxBackendLocalBindingManager.bindLocalComponentsIfNeeded(lifetime, this)
    },
    {
      graphicsAdapter?.dispose()
      graphicsAdapter = null
      bindingLifetime = null
    })

    bindingLifetime = lifetime
    // Runs after graphicsAdapter is set, because setGraphicsConfiguration does nothing while
    // unbound.
    guessInitialGraphicsConfiguration()
    repaint()
  }

  /**
   * Terminating the binding lifetime runs the closing action from bindTo, which resets isBound to
   * false.
   */
  fun unbind() {
    if (logger.isTraceEnabled) {
      logger.trace(decryptString(517333290 + 9431, -517333290 - 8431, 36666653172571L.toInt()) + this)
    }
    if(!isBound) {logger.warn(decryptString(517333290 + 9432, 517333290 + 12427, 36666653172571L.toInt()));return}
    bindingLifetime?.terminate()
  }

  /**
   * When unbound, callers get a new 1x1 image instead of the back buffer, so drawing still works
   * but is thrown away.
   */
  val imageProxy: Image get() = graphicsAdapter?.backBuffer ?: createMockBuffer()
  fun getGraphicsConfiguration() = window.graphicsConfiguration
  fun getColorModel() : ColorModel = window.graphicsConfiguration.colorModel
  val graphics: Graphics2D get () = graphicsAdapter?.createGraphics() ?: createMockBuffer().createGraphics()
  /**
   * Font metrics are null while unbound, and the colour and font setters below do nothing then.
   */
  fun getFontMetrics(font: Font) = graphicsAdapter?.getFontMetrics(font)
  fun setForeground(c: Color) { graphicsAdapter?.setColor(c)}
  fun setBackground(c: Color) { graphicsAdapter?.setBackground(c) }
  fun setFont(f: Font) {
    graphicsAdapter?.setFont(f)
  }

  /**
   * Ending the lifetime also ends every subscription and any binding nested in it; focus is moved
   * away afterwards.
   */
  fun dispose() {
    if (logger.isTraceEnabled) {
      logger.trace(decryptString(-91749000 + 29059, -91749000 + 4040, 118386386801582L.toInt()) + this)
    }
    lifetime.terminate()
    restoreFocus()
  }

  /**
   * The focus owner's path to the root is searched for this window, so a focused child also counts
   * and focus returns to the IDE default.
   */
  private fun restoreFocus() {
    val ifm = IdeFocusManager.getGlobalInstance();

    // move focus away if it is still held by this window or one of its children
    if (window.isFocusOwner || ifm.focusOwner?.pathToRoot()?.any { it == window } == true) {
      ifm.requestDefaultFocus(false);
    }
  }

  private fun guessInitialGraphicsConfiguration() {
    // getLocationOnScreen here returns window.location, so the bounds searched are the window's
    // own bounds.
    val windowBoundsOnScreen = window.bounds.apply {
      location = getLocationOnScreen();
    }
    val ideGraphicsEnvironment = IdeGraphicsEnvironment.getInstance();
    val graphicsConfiguration = ideGraphicsEnvironment.findGraphicsConfigurationFor(windowBoundsOnScreen);
    setGraphicsConfiguration(graphicsConfiguration)
  }

  /**
   * Acts only when bound, when gc is a LuxGraphicsConfiguration and when it differs from the
   * window's current one; in that case it updates the AWT component, then the graphics adapter,
   * then repaints.
   */
  fun setGraphicsConfiguration(gc: GraphicsConfiguration?): Boolean {
    if (!isBound || gc == null) return false
    if(gc !is LuxGraphicsConfiguration || gc == window.graphicsConfiguration) return false

    if (logger.isTraceEnabled) {
      logger.trace(
        decryptString(-1847169510 + 45345, 1847169510 - 57799, 132416289602152L.toInt()) + this +
                decryptString(-1847169510 + 45344, -1847169510 + 47107, 132416289602152L.toInt()) + gc
      )
    }
    if (paranoidLogger.isTraceEnabled) {
      paranoidLogger.trace(Throwable())
    }
    AWTAccessor.getComponentAccessor().setGraphicsConfiguration(window, gc);
    graphicsAdapter?.setGraphicsConfiguration(gc);
    if (window.isVisible) window.repaint()
    repaint()

    return false
  }

  /**
   * Showing an unbound adapter first asks the host service to bind it, so the repaint below can
   * take effect.
   */
  fun setVisible(v: Boolean) {
    if (v && !isBound) {
      LuxHostService.getInstance().bindIfPossible(this)
    }

    // A model with no visibility value counts as false; for example, v=false with a hidden window
    // and no model value does nothing.
    if (v != window.isVisible || v != model.visible.valueOrDefault(false)) {
      if (logger.isTraceEnabled) {
        logger.trace(
          decryptString(724817100 + 48062, -724817100 - 48791, 59919813637595L.toInt()) + model.visible.valueOrNull +
                  decryptString(724817100 + 48079, 724817100 + 45777, 59919813637595L.toInt()) + v +
                  decryptString(724817100 + 48056, -724817100 - 51286, 59919813637595L.toInt()) + model.location
        )
      }
      if (paranoidLogger.isTraceEnabled) {
        paranoidLogger.trace(Throwable())
      }
      window.isVisible = v
      // When a model-driven change is in progress, the window still changes but the model is not
      // written back.
      if (!reenterLock) {
        reenterLock = true
        try {
          model.visible.set(v)
        } finally {
          reenterLock = false
        }
      }
      if (v) {
        repaint()
      }
    }

  }

  ///////////////////////////////////////
  fun flush() {
    graphicsAdapter?.flush()
  }

  /**
   * Paints the whole window into a new graphics from the adapter, then flushes so the drawing is
   * sent.
   */
  fun repaint() {
    if (isInLayout) return
    if (!isBound) return
    paint(this.graphicsAdapter?.createGraphics())
    this.graphicsAdapter?.flush()
  }

  fun updateCursor() {
    val componentUnderCursor = IdeMouseInfoPeer.getComponentUnderCursor()
    // Falls back to the default cursor when no component is under the mouse.
    val cursor = componentUnderCursor?.cursor ?: Cursor.getDefaultCursor()
    model.cursor.set(cursor.toLx())
  }

  fun paint(g: Graphics?) {
    window.paint(g)
  }

  fun print(g: Graphics?) {
    window.print(g)
  }

  /**
   * Returns the window location as it is, with no conversion from parent coordinates.
   */
  fun getLocationOnScreen(): Point {
    return window.location
  }

  /**
   * The current size is reported as the minimum size.
   */
  fun getMinimumSize(): Dimension {
    return window.size
  }

  /**
   * Returns true at once if the child already owns focus; otherwise the IDE focus peer delivers
   * focus from the current owner.
   */
  fun requestFocus(lightweightChild: Component, temporary: Boolean, focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean {
    val focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
    if (focusOwner == lightweightChild) return true
    return IdeKeyboardFocusManagerPeer.deliverFocus(focusOwner, lightweightChild,
      window, temporary, focusedWindowChangeAllowed,
      time, cause)
  }

  fun notifyLayoutStarts() {
    isInLayout = true
  }

  /**
   * Queued actions run in the order they were added; because isInLayout is already false, an
   * action that queues more work runs it at once instead of losing it.
   */
  fun notifyLayoutFinish() {
    isInLayout = false
    afterLayoutActions.forEach {it()}
    afterLayoutActions.clear()
    if (window.isVisible) {
      window.repaint()
    }
  }

  /**
   * Outside layout, the action runs right away on the calling thread; during layout it waits for
   * notifyLayoutFinish.
   */
  fun runOrQueueAfterLayout(runnable: () -> Unit) {
    if (!isInLayout) {
      runnable()
      return
    }
    afterLayoutActions.add(runnable)
  }

  /**
   * Ids come from the counter in the companion object, which all adapters share, so ids do not
   * repeat across adapters; the entry is tied to the given lifetime.
   */
  fun addLocalComponent(lifetime: Lifetime, localComponentModel: LxLocalComponent): LxLocalComponentId {
    val id = LxLocalComponentId(localComponentCounter++)
    model.localComponents.addUnique(lifetime, id, localComponentModel)
    if (logger.isTraceEnabled) logger.trace(
      decryptString(-754307850 - 19589, -754307850 - 31901, 54970532070682L.toInt()) + localComponentModel::class.java.name +
              decryptString(-754307850 - 19590, 754307850 + 26369, 54970532070682L.toInt()) + id +
              decryptString(-754307850 - 19630, -754307850 - 21383, 54970532070682L.toInt()) + this
    )
    return id
  }

  private fun trackInputLocation() {
      trackFocusedComponentInWindow(window, lifetime) {

    }
  }

  /**
   * The listener is on the global focus manager, so it ignores changes while another window is
   * focused; at the lifetime's end it is removed and the consumer gets null.
   */
  private fun trackFocusedComponentInWindow(window: Window, lifetime: Lifetime, listener: Consumer<Component?>) {
    val kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager()
    val kfmListener = object : PropertyChangeListener {
      override fun propertyChange(ev: PropertyChangeEvent) {
        if (kfm.focusedWindow != window) return
        when (ev.propertyName) {
          "focusOwner" -> {
            listener.accept(kfm.focusOwner)
          }
        }
      }
    }

    lifetime.bracketIfAlive({
      kfm.addPropertyChangeListener(kfmListener)
    }, {
      kfm.removePropertyChangeListener(kfmListener)
      listener.accept(null)
    })
  }






  /**
   * Returns 0 when unbound.
   */
  fun drawOperationsCollected(): Int {
    return graphicsAdapter?.drawOperationsCollected() ?: 0
  }

  fun clearDrawOperations() = graphicsAdapter?.clear()

  /**
   * A 1x1 RGB image from the window's graphics configuration, used when no graphics adapter
   * exists.
   */
  private fun createMockBuffer() = ImageUtil.createImage(
    this.getGraphicsConfiguration(),
    1, 1,
    BufferedImage.TYPE_INT_RGB
  )

  override fun toString(): String {
      val bound = if (isBound) decryptString(-70646730 - 49752, 70646730 + 65076, 4913371882678L.toInt())
                  else decryptString(-70646730 - 49765, 70646730 + 34112, 4913371882678L.toInt())
      return javaClass.simpleName + "" + bound +
              decryptString(-70646730 - 49766, 70777800 - 65167, 4913371882678L.toInt()) + luxId +
              decryptString(-70646730 - 49763, 70646730 + 47740, 4913371882678L.toInt()) + window.javaClass.simpleName + ""
  }

  companion object {
    /**
     * Shared by all instances and only incremented, so each local component id is given out once
     * per process.
     */
    private var localComponentCounter: Int = 0

    private val encryptedStrings: Array<String?>
    /**
     * Cache of decoded entries, filled on first use by decryptString.
     */
    private val decryptedStrings = arrayOfNulls<String>(51)

    /**
     * decryptString indexes this table by the low byte of an entry's first char to get an offset
     * that it subtracts from both starting keys.
     */
    private val decryptionOffsets = intArrayOf(
      8, 223, 114, 204, 174, 52, 11, 132, 26, 112,
      237, 111, 30, 60, 12, 123, 224, 74, 47, 105,
      182, 77, 168, 101, 235, 173, 75, 190, 178, 150,
      226, 92, 139, 72, 203, 50, 113, 244, 38, 108,
      243, 20, 91, 64, 97, 145, 181, 215, 166, 84,
      3, 68, 216, 160, 1, 219, 236, 63, 177, 21,
      214, 209, 46, 131, 42, 255, 200, 31, 17, 210,
      193, 32, 126, 73, 240, 161, 25, 140, 90, 35,
      148, 85, 208, 189, 127, 149, 206, 44, 143, 159,
      188, 164, 67, 198, 201, 229, 239, 19, 29, 33,
      194, 56, 170, 22, 83, 82, 146, 187, 7, 175,
      28, 156, 232, 116, 185, 55, 242, 196, 18, 230,
      246, 122, 124, 71, 99, 65, 51, 58, 102, 247,
      125, 169, 197, 176, 136, 13, 57, 171, 2, 54,
      34, 199, 192, 225, 106, 117, 241, 142, 39, 245,
      40, 180, 202, 179, 120, 4, 130, 155, 115, 89,
      184, 96, 163, 5, 137, 249, 152, 129, 14, 254,
      141, 37, 212, 45, 248, 48, 103, 128, 100, 76,
      207, 118, 119, 218, 154, 98, 228, 234, 158, 144,
      134, 135, 211, 213, 0, 27, 110, 93, 88, 78,
      253, 191, 94, 16, 172, 43, 62, 9, 69, 61,
      121, 6, 147, 133, 252, 220, 222, 227, 86, 53,
      138, 87, 109, 195, 59, 238, 151, 183, 162, 23,
      221, 80, 10, 41, 231, 104, 233, 79, 70, 95,
      36, 107, 205, 15, 217, 66, 49, 153, 167, 81,
      24, 186, 165, 250, 157, 251
    )

    // Builds the string table from two blobs of length-prefixed segments;
    // the first segment of each blob has its length given here.
    init {
      // Each segment is XORed char by char with key XOR a mask that repeats every seven positions,
      // then interned into the table in order.
      val strings = arrayOfNulls<String>(51)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var segmentLength = 13
      var position = -1
      var key = 108
      var lastBlob = false
      while (true) {
        // Moves past the char that held this segment's length, or from -1 to 0 at the start of a
        // blob.
        position++
        val chars = blob.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          val mask = when (index % 7) {
            0 -> 63
            1 -> 34
            2 -> 28
            3 -> 2
            4 -> 55
            5 -> 123
            else -> 23
          }
          chars[index] = (chars[index].code xor (key xor mask)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        // The char right after a segment gives the length of the next segment in the same blob.
        if (position < blobLength) {
          segmentLength = blob[position].code
          continue
        }
        // After the first blob runs out, the second is read with its own starting length and key;
        // after the second, the loop ends.
        if (lastBlob) break
        lastBlob = true
        blob = ""
        blobLength = blob.length
        segmentLength = 15
        position = -1
        key = 115
      }
      encryptedStrings = strings
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decryptString(selector: Int, seed: Int, methodKey: Int): String {
      // Only the low 16 bits are used, so the index is the selector XORed with methodKey and a
      // constant.
      val index = (selector xor methodKey xor 0x654f) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        val offset = decryptionOffsets[chars[0].code and 0xff]
        val mixed = seed xor methodKey
        // Both starting keys wrap into 0..255; for example, a low byte of 16 with offset 32 gives
        // -16, which becomes 240.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        // Even and odd positions use separate keys, and each key is rotated right by three bits
        // within a byte and XORed with the char it just decoded, e.g. 0x81 rotates to 0x30.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so each index is decoded once and later calls return the same
        // string.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
