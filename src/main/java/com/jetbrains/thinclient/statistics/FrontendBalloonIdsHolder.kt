/*
 * Reports frontend notification balloon IDs for usage statistics, controlled by a single flag
 * stored in the companion object.
 */
package com.jetbrains.thinclient.statistics

import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.jetbrains.thinclient.ui.FrontendNotificationsGroup

class FrontendBalloonIdsHolder : BalloonIdsHolder {

    override fun getBalloonIds(): List<String> {
        // A set flag yields no IDs, and a cleared flag yields the value of each DisplayId entry.
        return if (enabled) {
            listOf()
        }
        else {
            FrontendNotificationsGroup.DisplayId.entries.map { it.value }
        }
    }

    companion object {
        /**
         * Process-wide, so setEnabled changes the result for every instance.
         */
        private var enabled = false

        @JvmStatic
        fun setEnabled(value: Boolean) {
            enabled = value
        }

        @JvmStatic
        fun isEnabled(): Boolean = enabled

        @JvmStatic
        fun isDisabled(): Boolean = !enabled
    }
}
