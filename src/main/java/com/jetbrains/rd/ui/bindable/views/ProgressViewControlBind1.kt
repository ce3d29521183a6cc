/*
 * Rebuilds a Swing panel on each call so that it shows a widget matching the kind of progress
 * passed in. The call clears resultPanel and then adds one of three things: an indeterminate bar,
 * a grid holding an optional label, a bar and another optional label, or nothing at all. It then
 * revalidates and repaints the panel. The bars and labels subscribe to model properties for the
 * shared lifetime, so later value changes reach them without a rebuild. Layout constraint strings
 * come from the companion's decode, which fills a per-slot cache the first time each slot is
 * requested.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.AbstractProgress
import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.CancelableProgress
import com.jetbrains.ide.model.uiautomation.DefiniteProgress
import com.jetbrains.ide.model.uiautomation.IndefiniteProgress
import com.jetbrains.ide.model.uiautomation.TaskProgress
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JPanel
import javax.swing.JProgressBar

/**
 * Implemented as a Function1 so it can be passed wherever an (AbstractProgress?) -> Unit is
 * expected. Every call shares the four constructor values, and control is read only for its
 * project.
 */
internal class ProgressViewControlBind1(
    private val resultPanel: JPanel,
    private val viewModel: BeProgress,
    private val lifetime: Lifetime,
    private val control: ProgressViewControl
) : Function1<AbstractProgress?, Unit>
{
    /**
     * A null argument or a CancelableProgress matches no branch that adds anything, so resultPanel
     * is left empty after removeAll. Subscriptions made during earlier calls remain tied to
     * lifetime, not to this call.
     */
    override fun invoke(it: AbstractProgress?) {
        // Clearing first makes each call replace what the previous call built instead of appending
        // to it.
        resultPanel.removeAll()
        when (it)
        {
            is IndefiniteProgress ->                 {
        val progress = JProgressBar()
                // This bar is never given a value; the indeterminate flag makes Swing animate it
                // instead.
                progress.isIndeterminate = true
                viewModel.bindDefaultProperties(lifetime, progress)
                resultPanel.add(progress, decode(-1844616986, 1844620838, STRING_KEY.toInt()))
            }
            is CancelableProgress ->                 {
            }
            is DefiniteProgress ->                 {
        // A fresh grid is built on every call, so nothing from an earlier DefiniteProgress is
        // reused.
        val subPanel = BeComponents.getNewGridInstance()

                // rowConstraints starts with the bar's row and grows as the optional labels are
                // added. The task row is prepended and the step row is appended, so the constraint
                // order matches the order in which components are added.
                var rowConstraints = decode(-1844616985, 1844622183, STRING_KEY.toInt())

                if (it.taskName != null)
                {
                    // The label row exists only when taskName is non-null at build time; the !!
                    // reads the property a second time after the check.
                    subPanel.add(getView(it.taskName!!, lifetime, control.project), decode(-1844616988, 1844609830, STRING_KEY.toInt()))
                    rowConstraints = decode(-1844616987, -1844641237, STRING_KEY.toInt()) + rowConstraints
                }
                val progress = JProgressBar()
                // The bar's foreground follows the view model's color for as long as lifetime
                // lasts.
                viewModel.color.advise(lifetime, ProgressForegroundSetter(progress))

                subPanel.add(progress, decode(-1844616990, -1844626794, STRING_KEY.toInt()))
                progress.isBorderPainted = true
                // Fractions are scaled to the bar's default 0 to 100 range and truncated, so 0.456
                // becomes 45.
                it.fraction.advise(lifetime) { fraction -> progress.value = (fraction * 100).toInt() }

                if (it.stepName != null)
                {
                    subPanel.add(getView(it.stepName!!, lifetime, control.project), decode(-1844616989, -1844624144, STRING_KEY.toInt()))
                    rowConstraints += decode(-1844616992, -1844624911, STRING_KEY.toInt())
                }
                (subPanel.layout as? net.miginfocom.swing.MigLayout)?.setRowConstraints(rowConstraints)
                resultPanel.add(subPanel, decode(-1844616991, -1844639611, STRING_KEY.toInt()))
                // Default properties are bound to the grid rather than the bar, so they apply to
                // the whole group.
                viewModel.bindDefaultProperties(lifetime, subPanel)
            }
            is TaskProgress ->                 {
        val subPanel = BeComponents.getNewGridInstance()

                var rowConstraints = decode(-1844616978, 1844638809, STRING_KEY.toInt())

                // The header label is created from the current value and then kept up to date by
                // advise. A missing header property or a null value adds no row.
                it.taskModel.header?.let { header ->
                    if (header.value != null)
                    {
                        val subLabel = label(header.value!!)
                        header.advise(lifetime) { newHeader -> subLabel.text.set(newHeader) }
                        subPanel.add(getView(subLabel, lifetime, control.project), decode(-1844616989, -1844624144, STRING_KEY.toInt()))
                        rowConstraints = decode(-1844616977, -1844627993, STRING_KEY.toInt()) + rowConstraints
                    }
                }

                val six = JProgressBar()
                viewModel.color.advise(lifetime, ProgressForegroundSetter(six))

                subPanel.add(six, decode(-1844616980, -1844631169, STRING_KEY.toInt()))
                six.isBorderPainted = true
                // Same scaling as the definite case: the task model's fraction times 100,
                // truncated to an Int.
                it.taskModel.progress.advise(lifetime) { fraction -> six.value = (fraction * 100).toInt() }

                // Handled like the header, except that its row constraint is appended after the
                // bar's row instead of prepended.
                it.taskModel.description?.let { description ->
                    if (description.value != null)
                    {
                        val subLabel = label(description.value!!)
                        description.advise(lifetime) { progressText -> subLabel.text.set(progressText) }
                        subPanel.add(getView(subLabel, lifetime, control.project), decode(-1844616989, -1844624144, STRING_KEY.toInt()))
                        rowConstraints += decode(-1844616979, 1844629653, STRING_KEY.toInt())
                    }
                }

                (subPanel.layout as? net.miginfocom.swing.MigLayout)?.setRowConstraints(rowConstraints)
                resultPanel.add(subPanel, decode(-1844616991, -1844639611, STRING_KEY.toInt()))
                viewModel.bindDefaultProperties(lifetime, subPanel)
            }
        }
        // revalidate recomputes the layout after the children are swapped, and repaint clears
        // pixels left behind by the removed components.
        resultPanel.revalidate()
        resultPanel.repaint()
    }

    private companion object
    {
        // Only the low 32 bits of this constant reach decode as its seed, through toInt.
        private const val STRING_KEY = 81052778186696L

        private val XOR_TABLE = intArrayOf(50, 78, 102, 80, 109, 38, 51)

        private val SUBSTITUTION = intArrayOf(
            131, 156, 172, 105, 132, 122, 86, 128, 146, 244,
            98, 199, 233, 158, 70, 185, 2, 33, 89, 108,
            151, 3, 9, 21, 246, 135, 45, 147, 168, 205,
            171, 188, 35, 111, 157, 6, 202, 134, 160, 159,
            44, 238, 36, 16, 240, 66, 250, 31, 78, 69,
            145, 56, 38, 193, 129, 247, 217, 50, 71, 85,
            234, 191, 14, 228, 143, 37, 60, 225, 49, 57,
            119, 61, 208, 198, 65, 58, 232, 107, 67, 26,
            123, 125, 230, 167, 103, 29, 212, 10, 166, 224,
            243, 170, 17, 200, 93, 126, 180, 40, 94, 154,
            161, 255, 169, 253, 0, 112, 20, 97, 51, 53,
            52, 239, 77, 79, 43, 241, 245, 252, 19, 42,
            144, 99, 13, 88, 64, 30, 12, 113, 133, 218,
            130, 124, 92, 181, 138, 104, 194, 183, 109, 164,
            114, 220, 137, 18, 179, 47, 63, 106, 219, 254,
            195, 96, 73, 1, 55, 136, 101, 22, 84, 41,
            155, 121, 87, 7, 11, 174, 4, 186, 95, 139,
            27, 46, 162, 209, 34, 215, 23, 235, 242, 190,
            229, 90, 72, 120, 80, 91, 248, 196, 150, 100,
            211, 213, 8, 75, 24, 204, 68, 102, 176, 249,
            175, 237, 117, 216, 221, 201, 5, 54, 110, 222,
            203, 149, 28, 178, 223, 118, 82, 25, 148, 251,
            59, 153, 62, 226, 83, 206, 187, 210, 177, 184,
            15, 141, 189, 74, 227, 32, 173, 39, 142, 76,
            214, 192, 236, 182, 152, 163, 127, 231, 165, 115,
            48, 116, 197, 207, 140, 81
        )

        // Filled once by init and read only by decode, using the same slot index.
        private val encoded: Array<String?>
        // Holds decode results by slot; a null entry means that slot has not been requested yet.
        private val cache: Array<String?>

        // Unpacks the encrypted layout constraint strings; each chunk's length is stored in the char that follows it.
        init {
            // Both arrays have twelve slots, so decode's slot formula must land in 0 to 11.
            val decoded = arrayOfNulls<String>(12)
            var count = 0
            var data = ""
            var chunk = 5
            var key = 63
            var pos = -1
            // Lets the loop run over a second data segment with its own chunk length and key, and
            // break after that segment ends.
            var secondPart = false
            while (true)
            {
                // The pre-increment skips the length character that follows the previous chunk.
                pos++
                val chars = data.substring(pos, pos + chunk).toCharArray()
                var i = 0
                do
                {
                    // Each character is XORed with the segment key combined with an entry from
                    // XOR_TABLE, which cycles every seven characters.
                    chars[i] = (chars[i].code xor (key xor XOR_TABLE[i % 7])).toChar()
                    i++
                } while (i < chars.size)
                decoded[count++] = String(chars).intern()
                pos += chunk
                if (pos < data.length)
                {
                    // The character just past the chunk gives the next chunk's length, and
                    // continue loops back to read that chunk.
                    chunk = data[pos].code
                    continue
                }
                if (secondPart) break
                secondPart = true
                data = ""
                chunk = 17
                key = 14
                pos = -1
            }
            encoded = decoded
            cache = arrayOfNulls(12)
        }

        // Decrypts one of the unpacked strings on first use and caches the result.
        private fun decode(id: Int, mask: Int, seed: Int): String {
            // The id, the seed and a constant are XORed together and masked to 16 bits to pick the
            // slot.
            val slot = (id xor seed xor 0x272e) and 0xffff
            if (cache[slot] == null)
            {
                val chars = encoded[slot]!!.toCharArray()
                // The shift comes from SUBSTITUTION, indexed by the low byte of the first stored
                // character.
                val shift = SUBSTITUTION[chars[0].code and 0xff]
                val mixed = mask xor seed
                var evenKey = (mixed and 0xff) - shift
                // Adding 256 wraps a negative difference back into the 0 to 255 range.
                if (evenKey < 0)
                {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0)
                {
                    oddKey += 256
                }
                for (i in chars.indices)
                {
                    // Even and odd positions use separate running keys. Each key is rotated right
                    // by three bits within 8 bits and then XORed with the character just produced,
                    // so every output depends on all earlier characters of the same parity.
                    if (i % 2 == 0)
                    {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    }
                    else
                    {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interning and caching mean later calls for this slot skip the loop and return
                // the same String instance.
                cache[slot] = String(chars).intern()
            }
            return cache[slot]!!
        }
    }
}
