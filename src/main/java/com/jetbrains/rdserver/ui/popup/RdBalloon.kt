/*
 * Implements the platform Balloon interface for a client session by publishing a BeBalloon model
 * into the session's shared balloon map, rather than painting a Swing window. show() filters out
 * fake and notification balloons and turns the content component into a model control bound to a
 * nested lifetime. It then attaches an editor, gutter or point context for placement and stores
 * the model under a per-instance id. Every closing path (the model's hide result, removal of the
 * map entry, hide(), dispose()) leads into hideAndDispose, which terminates the lifetime once and
 * removes the entry. Log messages come from an encoded string table in the companion, decoded and
 * cached on first use.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.ide.DataManager
import com.intellij.ide.ui.ShowingContainer
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonListener
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.status.InfoAndProgressPanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.PositionTracker
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.editors.getTextControlId
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings

import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ActionListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

import javax.swing.JComponent
import javax.swing.JLayeredPane

import kotlin.Unit

class RdBalloon(private val session: ClientAppSession, private val settings: RdBalloonSettings) : Balloon {
    /**
     * Shared by all balloons of the session and keyed by each balloon's numeric id; show() inserts
     * this balloon's model and hideAndDispose removes it, while removal by anyone else also closes
     * this balloon through the subscription made in show().
     */
    private val beBalloons = BackendPopupModelHost.getInstance(session).uiModel.beBalloons
    /**
     * Nested under the model host's lifetime, so it ends when the host ends or when hideAndDispose
     * terminates it; the content model, the hideWithResult handler and the map subscription all
     * live on it.
     */
    private val lifetimeDefinition = BackendPopupModelHost.getInstance(session).defineNestedLifetime()
    private val lifetime: Lifetime = lifetimeDefinition.lifetime
    /**
     * The shared counter starts at zero and incrementAndGet is atomic, so ids are unique per
     * instance and the first balloon gets 1.
     */
    private val balloonRdMapId = idCounter.incrementAndGet()
    private var balloonBeModel: BeBalloon? = null
    /**
     * Copy-on-write set: the fire methods iterate over a snapshot, so a listener may add listeners
     * while being notified, and adding the same listener twice keeps one entry.
     */
    private val myPopupListeners: MutableCollection<JBPopupListener> = CopyOnWriteArraySet()

    private var myOnClickListener: ActionListener? = null

    /**
     * Set in show() before the model is built and cleared in hideAndDispose; it blocks a second
     * show() and is what wasFadedIn reports.
     */
    private var isShown = false
    private var showingContainer: ShowingContainer? = null

    override fun show(target: RelativePoint?, preferredPosition: Balloon.Position?) {
        show(PositionTracker.Static(target), preferredPosition)
    }

    override fun show(pane: JLayeredPane?) {
        // Anchors at the pane's top-left corner; a null pane throws here.
        show((RelativePoint(pane!!, Point(0, 0))), Balloon.Position.above)
    }

    override fun showInCenterOf(component: JComponent?) {
        val size = component!!.size
        // Centre of the component's current size, e.g. a 300x100 component gives the point (150,
        // 50) relative to it.
        show(RelativePoint(component, Point(size.width / 2, size.height / 2)), Balloon.Position.above)
    }

    override fun show(tracker: PositionTracker<Balloon?>?, preferredPosition: Balloon.Position?) {
        // Only the low 32 bits of the literal are kept, and the same key serves every message of
        // this method.
        val key = 16278345494874L.toInt()
        logger.trace(decryptString(419424000 + 27789, -419424000 - 22796, key))

        // do not show if displayed in fake popup
        val clientProperty: Any? = settings.content.getClientProperty(InfoAndProgressPanel.FAKE_BALLOON)
        if (clientProperty != null) {
            logger.trace(decryptString(419424000 + 27788, -419424000 - 33983, key))
            return
        }

        // do not show in notifications
        if (settings.content.getClientProperty(NotificationsManagerImpl.NOTIFICATION_BALLOON_FLAG) != null) {
            logger.trace(decryptString(419424000 + 27787, 419424000 + 26439, key))
            return
        }

        // A second call on the same instance is ignored until hideAndDispose resets the flag.
        if (isShown) {
            logger.trace(decryptString(419424000 + 27786, 419424000 + 10456, key))
            return
        }

        val component = tracker?.component

        // an anchor that is present but hidden keeps the balloon from showing
        if (component != null && !component.isVisible) {
            logger.trace(decryptString(419424000 + 27785, -419424000 - 36381, key))
            return
        }

        // Listeners run before the flag is set and before any model exists, so a beforeShown
        // handler sees the balloon as not yet shown.
        fireBeforeShown()
        isShown = true

        // The project comes from the data context of the anchor component; with no tracker or
        // component it stays null.
        val project: Project? = tracker?.component?.let { DataManager.getInstance().getDataContext(it).getProject() }

        showingContainer = ShowingContainer.getInstance(project)
        // The content stays registered with the showing container for as long as the balloon is
        // shown; hideAndDispose removes it.
        showingContainer?.add(settings.content)

        // The content component is converted in popup context, and the resulting model is bound to
        // this balloon's lifetime so it is torn down with it.
        val control = BeBehaviorControl(
            settings.content.toBeModel(
            TrackOptions(session, context = BeConversionContext.POPUP),
            lifetime)
        )

        val balloon = BeBalloon(control, settings.toBeModel())
        // The context is set before the model goes into the map below, so it is already present
        // when the entry appears.
        enrichContext(balloon, tracker, preferredPosition)

        balloonBeModel = balloon
        // The model's hide result carries the ok flag and closes the balloon through the common
        // path.
        balloon.hideWithResult.advise(lifetime) {
            logger.trace { decryptString(1811649540 + 25013, -1811649540 + 4239, 42908534937467L.toInt()) + it }
            hideAndDispose(it)
        }

        // Subscribed before this balloon's entry is added, so its later removal is seen; events
        // for other ids, and the addition of this one, only log.
        beBalloons.adviseAddRemove(lifetime) { type, rdMapId, _->
            val eventKey = 35933441082232L.toInt()
            logger.trace {
                decryptString(1744672770 + 2485, 1744672770 + 8426, eventKey) + type +
                    decryptString(1744672770 + 2484, 1744672770 + 4755, eventKey) + rdMapId
            }
            if (rdMapId == balloonRdMapId && type == AddRemove.Remove) {
                // this balloon was removed from the model
                logger.trace { decryptString(1744672770 + 2479, -1744672770 - 19732, eventKey) + rdMapId }
                // Removal from outside counts as a close that is not ok.
                hideAndDispose(false)
            } else {
                logger.trace(decryptString(1744672770 + 2478, 1744672770 + 1303, eventKey))
            }
        }

        logger.trace {
            decryptString(419424000 + 27783, 419424000 + 30428, key) + balloonRdMapId +
                decryptString(419424000 + 27782, -419424000 - 22593, key)
        }
        // Inserted only after all subscriptions and the context are in place; an updateLayout
        // event follows at once, the same event that revalidate() fires later.
        beBalloons[balloonRdMapId] = balloon
        balloon.updateLayout.fire(Unit)


        // Listeners on the application message bus are told only after the model has been
        // published.
        getBalloonListener().balloonShown(this)
    }

    private fun getBalloonListener(): BalloonListener {
        // The returned publisher delivers each call synchronously to every subscriber of the
        // balloon topic.
        return ApplicationManager.getApplication().messageBus.syncPublisher(BalloonListener.TOPIC)
    }

    /**
     * Picks at most one placement context, trying the editor text area, then the editor gutter,
     * then whatever the session derives for the point; the context stays unset when there is no
     * tracker, no location or no text control id.
     */
    private fun enrichContext(beBalloon: BeBalloon, tracker: PositionTracker<Balloon?>?, preferredPosition: Balloon.Position?) {
        if (tracker == null) return

        val point = tracker.recalculateLocation(this) ?: return
        val position = BeUtil.toBePosition(preferredPosition)

        // A static tracker carries its anchor inside the point, so the component is taken from
        // there; other trackers report it directly.
        val component =
            if (tracker is PositionTracker.Static) point.originalComponent else tracker.component

        // try to find the components
        if (component is EditorComponentImpl) {
            // A point that already resolves to an editor context is used as is, and the anchor
            // lookup is skipped.
            val pointContext = BeBackendContextProvider.getPointContext(session, point, null)
            if (pointContext is BePopupPositionEditorContext) {
                beBalloon.context.set(pointContext)
                return
            }
            val editor: EditorImpl = component.editor
            // Without a text control id nothing is set, yet the method still returns, so editors
            // never fall through to the generic point lookup below.
            editor.getTextControlId()?.let { textControlId ->
                val context = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)?.let { visualPosition ->
                    val logicalPosition = editor.visualToLogicalPosition(visualPosition)
                    // An anchor stored on the editor wins over the plain editor context; its
                    // visual position is turned into a logical line, column and lean so it refers
                    // to document text.
                    BePopupPositionEditorAnchorContext(
                        BeEditorAnchor(logicalPosition.line, logicalPosition.column, logicalPosition.leansForward),
                        textControlId,
                        position
                    )
                } ?: BePopupPositionEditorContext(textControlId, position)
                beBalloon.context.set(context)
            }
            return
        }

        if (component is EditorGutterComponentEx) {
            val editor = component.editor
            if (editor !is EditorImpl) return
            val synchronizer = BackendEditorHost.getSynchronizer(editor) ?: return
            val textControlId = synchronizer.textControlId ?: return
            // The gutter context needs only the line: the point's pixel location is mapped to a
            // logical position and the column is dropped.
            val line = editor.xyToLogicalPosition(point.originalPoint).line
            val context = BePopupPositionEditorGutterContext(line = line, position = position, controlId = textControlId)
            beBalloon.context.set(context)
            return
        }

        // otherwise use the context of the point itself
        val context = BeBackendContextProvider.getPointContext(session, point, position = position)
        if (context != null) {
            beBalloon.context.set(context)
        }
    }

    /**
     * The balloon reports no size of its own, and setBounds below ignores the bounds it is given.
     */
    override fun getPreferredSize(): Dimension {
        return Dimension(0, 0)
    }

    override fun setBounds(bounds: Rectangle?) {}

    override fun addListener(listener: JBPopupListener) {
        myPopupListeners.add(listener)
    }

    /**
     * Each listener gets its own event object naming this balloon.
     */
    private fun fireBeforeShown() {
        val copy: MutableCollection<JBPopupListener> = myPopupListeners
        for (each in copy) {
            each.beforeShown(LightweightWindowEvent(this))
        }
    }

    /**
     * Runs once per close, after the lifetime ends, with the ok flag of whichever path closed the
     * balloon.
     */
    private fun fireOnClosed(isOk: Boolean) {
        val copy: MutableCollection<JBPopupListener> = myPopupListeners
        for (each in copy) {
            each.onClosed(LightweightWindowEvent(this, isOk))
        }
    }

    /**
     * A plain hide counts as not ok.
     */
    override fun hide(): Unit {
        logger.trace(decryptString(1356443430 + 21887, -1356443430 - 45704, 85492680517245L.toInt()))
        hideAndDispose(false)
    }

    override fun hide(ok: Boolean) {
        val key = 30379364846132L.toInt()
        logger.trace(
            decryptString(1061142720 + 43055, -1061142720 - 22153, key) + ok +
                decryptString(1061142720 + 43054, 1061142720 + 26314, key)
        )
        hideAndDispose(ok)
    }

    /**
     * The single close path for every route; the lifetime serves as a once-only flag, so a second
     * call, including the one that Disposer.dispose(this) makes through dispose(), returns at the
     * guard.
     */
    private fun hideAndDispose(isOk: Boolean) {
        val key = 138014419992624L.toInt()
        logger.trace(decryptString(-59112570 + 8047, 59112570 - 18660, key) + isOk)
        if (lifetimeDefinition.isNotAlive) {
            logger.trace(decryptString(-59112570 + 8046, -59112570 + 10996, key))
            return
        }

        logger.trace(decryptString(-59112570 + 8049, -59112570 + 20479, key))
        // The flag and the showing container are reset first, so listeners notified below see the
        // balloon as hidden.
        isShown = false
        showingContainer?.remove(settings.content)

        logger.trace(decryptString(-59112570 + 8048, 59112570 - 6389, key))
        // Ending the lifetime tears down the content model and both subscriptions from show(), so
        // the map removal below is not handled as an outside removal, and any re-entry would stop
        // at the guard above.
        lifetimeDefinition.terminate()

        fireOnClosed(isOk)

        logger.trace(
            decryptString(-59112570 + 8043, 59112570 - 8797, key) + balloonRdMapId +
                decryptString(-59112570 + 8042, 59112570 - 21591, key)
        )
        // Removing the entry is the last model change; for a balloon that was never shown, the id
        // is simply absent.
        beBalloons.remove(balloonRdMapId)

        Disposer.dispose(this)
    }

    override fun setAnimationEnabled(enabled: Boolean): Unit {}

    /**
     * True from show() until the balloon closes.
     */
    override fun wasFadedIn(): Boolean {
        return isShown
    }

    override fun wasFadedOut(): Boolean {
        return lifetime.isAlive
    }

    /**
     * True once the lifetime has been terminated, either by hideAndDispose or by the end of the
     * host's lifetime.
     */
    override fun isDisposed(): Boolean {
        return !lifetime.isAlive
    }

    override fun setTitle(title: String?) {
        settings.setTitle(title)
    }

    /**
     * Disposal closes as not ok; when reached from hideAndDispose itself, the guard there stops
     * it.
     */
    override fun dispose() {
        hideAndDispose(false)
    }

    /**
     * Before show() there is no model, so both revalidate overloads do nothing; afterwards they
     * ask the model to lay out again, and the tracker argument is not used.
     */
    override fun revalidate(): Unit {
        balloonBeModel?.updateLayout?.fire(Unit)
    }

    override fun revalidate(tracker: PositionTracker<Balloon?>) {
        balloonBeModel?.updateLayout?.fire(Unit)
    }

    fun setOnClickListener(onClickListener: ActionListener?) {
        myOnClickListener = onClickListener
    }

    companion object {
        /**
         * Size of both string tables, so valid slots run from 0 to 30.
         */
        private const val STRING_COUNT = 31

        // per-position keys used when unpacking the string table
        private val CHUNK_KEYS = intArrayOf(62, 105, 45, 76, 27, 1, 13)

        // seed chosen by the low byte of the first character of an encoded string
        private val SEED_TABLE = intArrayOf(
            212, 68, 134, 145, 90, 54, 56, 216, 164, 170,
            254, 13, 37, 126, 220, 81, 228, 101, 46, 22,
            33, 119, 39, 95, 128, 84, 249, 12, 115, 122,
            10, 253, 204, 38, 194, 32, 41, 88, 80, 74,
            7, 193, 77, 148, 61, 205, 248, 70, 196, 28,
            156, 114, 20, 75, 136, 111, 91, 189, 71, 188,
            120, 252, 9, 240, 97, 60, 48, 171, 92, 246,
            113, 173, 244, 221, 52, 5, 78, 1, 124, 15,
            73, 231, 110, 11, 94, 47, 62, 4, 207, 237,
            72, 21, 30, 100, 63, 16, 106, 51, 89, 130,
            184, 210, 143, 66, 219, 141, 192, 166, 182, 178,
            247, 125, 208, 129, 180, 53, 117, 167, 104, 163,
            2, 55, 162, 45, 222, 155, 165, 153, 86, 138,
            64, 40, 14, 206, 177, 135, 232, 229, 161, 227,
            242, 250, 233, 160, 67, 82, 238, 123, 69, 224,
            26, 18, 169, 107, 102, 146, 42, 44, 132, 235,
            191, 35, 116, 24, 183, 140, 8, 98, 157, 154,
            93, 105, 179, 147, 181, 19, 186, 234, 137, 127,
            241, 58, 31, 152, 57, 76, 168, 223, 103, 209,
            139, 201, 203, 109, 25, 23, 185, 198, 159, 85,
            174, 190, 195, 217, 112, 218, 230, 150, 213, 211,
            131, 96, 151, 158, 133, 99, 149, 50, 118, 108,
            59, 202, 0, 225, 87, 43, 36, 197, 49, 27,
            121, 29, 251, 142, 187, 243, 255, 6, 175, 144,
            239, 79, 65, 34, 176, 17, 172, 226, 236, 214,
            200, 245, 199, 3, 83, 215
        )

        /**
         * Encoded messages filled by the init block; decryptString reads them by slot.
         */
        private val encryptedStrings: Array<String?> = arrayOfNulls(STRING_COUNT)
        /**
         * Cache of decoded messages, filled lazily per slot on first request.
         */
        private val decryptedStrings: Array<String?> = arrayOfNulls(STRING_COUNT)

        init {
            // Two runs fill the table back to back: the second starts at the slot count returned
            // by the first and uses its own first-chunk length and block key.
            val count = unpackStrings("", 7, 125, 0)
            unpackStrings("", 28, 57, count)
        }

        /**
         * Declared after the init block, and Kotlin runs companion initializers in order, so the
         * logger exists only after the tables are filled.
         */
        private val logger = Logger.getInstance(RdBalloon::class.java)

        private val idCounter = AtomicInteger()

        /**
         * Unpacks length-prefixed chunks of [packed] into [encryptedStrings], starting at slot [start].
         * The first chunk's length is [firstLength]; every later chunk is preceded by its length.
         * Returns the next free slot.
         */
        private fun unpackStrings(packed: String, firstLength: Int, blockKey: Int, start: Int): Int {
            // The offset starts one before the data because each pass first steps over a length
            // character, which the first chunk does not have.
            var count = start
            var offset = -1
            var length = firstLength
            while (true) {
                offset++
                val chars = packed.substring(offset, offset + length).toCharArray()
                var i = 0
                do {
                    // Each character is XORed with the block key combined with a key chosen by its
                    // position modulo 7, so positions 0 and 7 share a key.
                    chars[i] = (chars[i].code xor (blockKey xor CHUNK_KEYS[i % 7])).toChar()
                    i++
                } while (i < chars.size)
                // Interned, so equal messages share one instance.
                encryptedStrings[count++] = String(chars).intern()
                offset += length
                if (offset >= packed.length) return count
                // The character after a chunk gives the next chunk's length by its code; the loop
                // ends when the offset lands at or past the end right after a chunk.
                length = packed[offset].code
            }
        }

        /**
         * Returns a decoded log message, caching it so each slot is decoded once; id, salt and key
         * are combined one way for the slot and another way for the stream keys.
         */
        private fun decryptString(id: Int, salt: Int, key: Int): String {
            // Combined with the key, masked to 16 bits, and then used directly as an array index.
            val slot = (id xor key xor 0x62d5) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The seed is looked up by the low byte of the first encoded character, so even
                // characters above 255 index inside the 256-entry table.
                val seed = SEED_TABLE[chars[0].code and 0xff]
                val mixed = salt xor key
                // Two byte keys come from salt xor key: the low byte for even positions and the
                // next byte for odd ones, each minus the seed and wrapped into 0..255; e.g. a low
                // byte of 10 with seed 212 gives 10 - 212 + 256 = 54.
                var evenKey = (mixed and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character its key is rotated right by 3 within a byte and
                        // mixed with the decoded character, so each character depends on all
                        // earlier ones at the same parity; e.g. key 54 (00110110) rotates to 198
                        // (11000110) before the XOR.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Written once per slot, after the whole string is decoded; later calls return the
                // cached string without decoding.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }
}
