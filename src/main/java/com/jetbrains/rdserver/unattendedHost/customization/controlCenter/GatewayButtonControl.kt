/*
 * Builds the gateway tab's button control: each invoke creates a button labelled with the bundle
 * message for a key computed once in the companion, whose click is handled by a GatewayButtonClick
 * bound to the same tab, and which lives for the given lifetime.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.CodeWithMePluginBundle

internal class GatewayButtonControl(
    private val lifetime: Lifetime,
    private val tab: SettingsGatewayTab
) : () -> BeControl {
    override fun invoke(): BeControl =
        button(CodeWithMePluginBundle.message(bundleKey), lifetime, click = GatewayButtonClick(tab))

    companion object {
        // Computed once when the companion initializes, so every button built by invoke reuses the
        // same key.
        private val bundleKey: String = decode("", 102, intArrayOf(97, 12, 22, 41, 47, 30, 47))

        // Each char is XORed with the seed and a key that cycles with the char's position
        private fun decode(encoded: String, seed: Int, table: IntArray): String {
            val chars = encoded.toCharArray()
            var index = 0
            do {
                chars[index] = (chars[index].code xor (seed xor table[index % table.size])).toChar()
                index++
            } while (index < chars.size)
            // Interning returns the pooled instance, so equal keys share one String.
            return String(chars).intern()
        }
    }
}
