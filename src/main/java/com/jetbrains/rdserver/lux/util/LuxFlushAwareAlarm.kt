package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.CallTable
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.time.Instant
import javax.swing.JRootPane
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Watches a Swing window on an `Alarm` tied to the adapter's disposable, and steps in when the
 * adapter holds pending draw operations but `notifyFlush` has not been called for longer than the
 * configured interval. Settings are read once in the companion: `unpackStrings` fills the string
 * table, `decodeString` turns entries into keys, and `readBoolean` and `readInt` look those keys
 * up. Each `inspect` run reschedules itself through `schedule`. A stalled run collects diagnostics
 * from the repaint manager, buffer strategy, vsync and root pane, then may log them, repair them
 * and force `adapter.flush()`.
 */
class LuxFlushAwareAlarm(private val adapter: LuxComponentAdapter) : Alarm(adapter.getDisposable()) {
    companion object {
        private const val STATIC_SEED = 80468852668952L

        // Per-position masks applied while unpacking the packed string table
        private val UNPACK_MASK = intArrayOf(31, 35, 4, 15, 32, 31, 45)

        // Substitution table keyed by the first character of an encoded entry
        private val DECODE_OFFSETS = intArrayOf(
            68, 129, 166, 90, 117, 244, 88, 145, 179, 48, 198, 229, 12, 131, 195, 85,
            245, 100, 168, 205, 222, 149, 176, 169, 87, 254, 14, 159, 115, 67, 34, 196,
            56, 59, 182, 41, 6, 2, 28, 204, 200, 137, 32, 60, 40, 121, 103, 236,
            241, 82, 25, 141, 58, 214, 158, 124, 187, 172, 7, 142, 75, 27, 150, 77,
            188, 210, 17, 136, 125, 21, 89, 65, 38, 66, 165, 230, 154, 226, 55, 246,
            181, 81, 45, 3, 221, 247, 219, 69, 113, 249, 98, 148, 130, 70, 217, 184,
            44, 43, 22, 143, 105, 97, 213, 52, 64, 26, 19, 5, 248, 95, 156, 30,
            108, 253, 86, 216, 207, 93, 106, 243, 152, 36, 171, 116, 190, 111, 78, 80,
            155, 232, 18, 79, 83, 242, 197, 71, 114, 185, 199, 139, 161, 37, 231, 101,
            53, 51, 160, 133, 228, 126, 189, 47, 202, 31, 72, 92, 74, 224, 61, 109,
            35, 110, 57, 235, 127, 234, 62, 128, 170, 63, 151, 132, 54, 209, 180, 218,
            163, 208, 173, 29, 135, 251, 33, 16, 84, 225, 91, 193, 46, 146, 240, 177,
            164, 153, 186, 255, 0, 112, 99, 107, 178, 15, 73, 1, 138, 76, 8, 212,
            191, 123, 9, 203, 250, 192, 211, 119, 252, 239, 20, 238, 233, 157, 201, 223,
            183, 167, 220, 215, 102, 104, 13, 50, 39, 96, 206, 144, 10, 120, 24, 140,
            134, 49, 4, 11, 42, 94, 175, 162, 122, 174, 237, 147, 23, 227, 118, 194
        )

        /**
         * Filled by `unpackStrings`. Any index `decodeString` computes must fall inside these 40
         * slots.
         */
        private val encodedStrings = arrayOfNulls<String>(40)

        /**
         * Lazy cache of decoded entries, one slot per `encodedStrings` index.
         */
        private val decodedStrings = arrayOfNulls<String>(40)

        /**
         * Kotlin runs companion initializers in source order, so this block fills the table before
         * any `decodeString` call below dereferences it with `!!`. The second call starts at the
         * count the first returned, so the two blobs fill consecutive slots.
         */
        init {
            val unpacked = unpackStrings("", 7, 63, 0)
            unpackStrings("", 25, 53, unpacked)
        }

        private val FLUSH_AWARE_ENABLED_KEY = decodeString(-1654617954, 1654589719, STATIC_SEED.toInt())

        private val FLUSH_AWARE_INFORM_KEY = decodeString(-1654617953, 1654592550, STATIC_SEED.toInt())

        private val FLUSH_AWARE_INTERVAL_KEY = decodeString(-1654617960, -1654593312, STATIC_SEED.toInt())

        private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = decodeString(-1654617959, 1654595568, STATIC_SEED.toInt())

        private val FLUSH_AWARE_FORCE_FLUSH_KEY = decodeString(-1654617958, 1654593656, STATIC_SEED.toInt())

        private val FLUSH_AWARE_AUTO_RECOVERY = decodeString(-1654617957, -1654619537, STATIC_SEED.toInt())

        /**
         * These six flags are assigned exactly once, in the second companion `init`.
         */
        private val flushAwareEnabled: Boolean

        private val flushAwareInformEnabled: Boolean

        private val flushAwareIntervalMs: Int

        private val flushAwareFirstFlushDelayMs: Int

        private val flushAwareForceFlush: Boolean

        private val flushAwareAutoRecovery: Boolean

        /**
         * An absent value counts as true, so every boolean setting defaults to on. A present value
         * goes through `String.toBoolean`, so "TRUE" gives true and "yes" gives false.
         */
        private fun readBoolean(key: String): Boolean {
            val value: String? = invokeHidden(null, CallTable.arguments(key), CallTable.method(-295430789288410001L, STATIC_SEED)) as String?
            return value == null || value.toBoolean()
        }

        /**
         * A missing or non-numeric value falls back to `default`, so "abc" for the interval yields
         * 100.
         */
        private fun readInt(key: String, default: Int): Int {
            val value: String? = invokeHidden(null, CallTable.arguments(key), CallTable.method(-295430789288410001L, STATIC_SEED)) as String?
            return value?.toIntOrNull() ?: default
        }

        private val logger: Logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

        /**
         * Runs after the string table is filled. Interval defaults to 100 ms and first-flush delay
         * to 2000 ms.
         */
        init {
            flushAwareEnabled = readBoolean(decodeString(-1654627680 + 9735, -1654627680 + 27648, STATIC_SEED.toInt()))
            flushAwareInformEnabled = readBoolean(decodeString(-1654627680 + 9728, -1654627680 + 28445, STATIC_SEED.toInt()))
            flushAwareIntervalMs = readInt(decodeString(-1654627680 + 9729, -1654627680 + 35299, STATIC_SEED.toInt()), 100)
            flushAwareFirstFlushDelayMs = readInt(decodeString(-1654627680 + 9730, 1654627680 - 25597, STATIC_SEED.toInt()), 2000)
            flushAwareForceFlush = readBoolean(decodeString(-1654627680 + 9731, 1654627680 - 22380, STATIC_SEED.toInt()))
            flushAwareAutoRecovery = readBoolean(decodeString(-1654627680 + 9724, 1654627680 - 21609, STATIC_SEED.toInt()))
        }

        // Invokes a resolved method and rethrows the exception raised by its body
        private fun invokeHidden(target: Any?, args: Array<out Any?>, method: Method): Any? =
            try {
                method.invoke(target, *args)
            } catch (e: InvocationTargetException) {
                // Unwraps the reflection wrapper so callers see the exception thrown by the
                // invoked method itself.
                throw e.targetException
            }

        // Splits a packed blob into length-prefixed entries, unmasking each one into the string table
        private fun unpackStrings(blob: String, firstLength: Int, key: Int, start: Int): Int {
            var count = start
            // Only the first entry's length comes from the caller; each later length is read from
            // the character just before that entry.
            var length = firstLength
            var position = 0
            while (true) {
                val chars = blob.substring(position, position + length).toCharArray()
                for (i in chars.indices) {
                    // The mask index restarts at 0 for every entry, so the same position in each
                    // entry uses the same mask.
                    chars[i] = (chars[i].code xor (key xor UNPACK_MASK[i % 7])).toChar()
                }
                encodedStrings[count++] = String(chars).intern()
                position += length
                // Returns the next free slot, which is what lets a second call continue where the
                // first stopped.
                if (position >= blob.length) return count
                length = blob[position].code
                position++
            }
        }

        private fun decodeString(id: Int, salt: Int, seed: Int): String {
            // Only the low 16 bits are kept before indexing, so the same slot is reached for any
            // id/seed pair whose combination agrees in those bits.
            val index = (id xor seed xor 0x72a4) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The substitution table is indexed by the low byte of the entry's first
                // character, which sets the shift applied to both running keys.
                val offset = DECODE_OFFSETS[chars[0].code and 0xff]
                val mixed = salt xor seed
                // Wraps negative results into 0..255; for example, a low byte of 48 with offset 80
                // gives -32, which becomes 224.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) evenKey += 256
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) oddKey += 256
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // Rotates the key right by 3 within a byte, then mixes in the decoded
                        // character. For example, 224 rotates to 28 before the xor, so each
                        // character depends on every earlier character of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }

    /**
     * Set at construction, so the first check measures from creation until `notifyFlush` updates
     * it.
     */
    private var lastFlushTime = Instant.now()

    fun notifyFlush() {
        lastFlushTime = Instant.now()
    }

    init {
        // The first check waits the longer first-flush delay, and later checks use the interval.
        // Nothing is scheduled when the feature is off or `actionTimestamps()` is null.
        if (actionTimestamps() != null && flushAwareEnabled) schedule(flushAwareFirstFlushDelayMs)
    }

    private fun inspect() {
        val seed = 128114218445944L
        val now = Instant.now()
        val timestamps = actionTimestamps()
        val elapsed = now.toEpochMilli() - lastFlushTime.toEpochMilli()
        val load = adapter.drawOperationsCollected()
        val bound = adapter.isBound

        // With no timestamps, the loop continues only while the adapter is unbound. Once bound, it
        // stops here for good.
        if (timestamps == null) {
            if (!bound) schedule(flushAwareIntervalMs)
            return
        }

        // Every other case just waits for the next tick. With interval 100, elapsed 80
        // reschedules; a bound adapter with load 3 and elapsed 250 goes on to the checks.
        if (!bound || load <= 0 || elapsed <= flushAwareIntervalMs) {
            if (!isDisposed) schedule(flushAwareIntervalMs)
            return
        }

        val c = adapter.getWindow()
        // The cast throws if the window is not a `RootPaneContainer`.
        val rp = (c as RootPaneContainer).rootPane
        val rm = RepaintManager.currentManager(c)!!
        val managerPropertyName = decodeString(-361013538, -361012476, seed.toInt())
        @Suppress("UNCHECKED_CAST")
        val managerProperty = rm::class.memberProperties.firstOrNull { it.name == managerPropertyName } as? KProperty1<RepaintManager, *>
        managerProperty?.isAccessible = true
        val managerValue = managerProperty?.get(rm) as? Any
        // `managerValue!!` throws when the property is absent or holds null, ending this run
        // before it reschedules.
        val clazz = managerValue!!.javaClass.name.split("").last()
        val bs = c.bufferStrategy
        val vsync = SwingUtilities3.isVsyncRequested(c)

        // Stays null when there is no root pane, no matching property, or a non-Boolean value.
        val rootPaneFlag = rp?.let { rps ->
            val flagName = decodeString(-361013544, -361014238, seed.toInt())
            @Suppress("UNCHECKED_CAST")
            val flagProperty = rps::class.memberProperties.firstOrNull { it.name == flagName } as? KProperty1<JRootPane, *>
            flagProperty?.isAccessible = true
            flagProperty?.get(rps) as? Boolean
        }

        if (flushAwareInformEnabled) {
            // The extra text is added only when a forced flush will follow.
            val param = if (flushAwareForceFlush) decodeString(-361013543, 361036011, seed.toInt()) else ""
            logger.warn((decodeString(-361013542, -361013228, seed.toInt()) + elapsed + decodeString(-361013541, -361016236, seed.toInt()) + load + decodeString(-361013548, -361019733, seed.toInt()) + param + decodeString(-361013547, -361036276, seed.toInt()) + clazz + decodeString(-361013546, 361027745, seed.toInt()) + bs + decodeString(-361013545, 361009196, seed.toInt()) + vsync + decodeString(-361013552, 361021725, seed.toInt()) + rootPaneFlag + decodeString(-361013551, -361032576, seed.toInt())).trimIndent())
        }

        // Each repair runs only when its own diagnostic calls for it, and each step logs before
        // its check.
        if (flushAwareAutoRecovery) {
            logger.info(decodeString(-361013550, -361029476, seed.toInt()))
            logger.info(decodeString(-361013549, -361018605, seed.toInt()))
            if (clazz != decodeString(-361013556, 361035494, seed.toInt())) {
                logger.info(decodeString(-361013555, -361025019, seed.toInt()))
                val constructor = Class.forName(decodeString(-361013554, 361030514, seed.toInt())).getDeclaredConstructor()
                // A call resolved through `CallTable` on the constructor, with argument true,
                // comes before the instance is built from it.
                invokeHidden(constructor, CallTable.arguments(true), CallTable.method(3454355878131408445L, seed))
                val replacement = invokeHidden(constructor, CallTable.arguments(), CallTable.method(3336419842909999391L, seed))
                // Writes the new instance into a field of the repaint manager by name.
                setField(rm, decodeString(-361013553, 361015416, seed.toInt()), replacement)
            }
            logger.info(decodeString(-361013560, -361025942, seed.toInt()))
            if (bs == null) {
                logger.info(decodeString(-361013559, -361024258, seed.toInt()))
                // Creates a two-buffer strategy only when the window has none.
                c.createBufferStrategy(2)
            }
            logger.info(decodeString(-361013558, -361020429, seed.toInt()))
            if (!vsync) {
                logger.info(decodeString(-361013557, -361005499, seed.toInt()))
                SwingUtilities3.setVsyncRequested(c, true)
            }
            logger.info(decodeString(-361013564, -361036049, seed.toInt()))
            // Checked with `== false` so that a null flag skips this repair.
            if (rootPaneFlag == false) {
                logger.info(decodeString(-361013563, 361006822, seed.toInt()))
                setField(rp, decodeString(-361013562, -361034804, seed.toInt()), true)
            }
        }

        // Runs after any repairs, so the flush uses the updated setup.
        if (flushAwareForceFlush) adapter.flush()
        // Once the alarm is disposed together with the adapter, the self-rescheduling chain ends.
        if (!isDisposed) schedule(flushAwareIntervalMs)
    }

    private fun schedule(delay: Int) {
        // `ModalityState.any()` lets the check run even while a modal dialog is open. Each call
        // adds one request, and the chain continues only because `inspect` calls this again.
        addRequest({ inspect() }, delay, ModalityState.any())
    }
}
