/*
 * Builds a UIElementId for a control from the decimal text of its uniqueId.
 */
package com.jetbrains.rd.ui.bedsl.util

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.UIElementId
import com.jetbrains.rd.util.reactive.valueOrDefault

internal object PathToChildMapper : (BeControl) -> UIElementId {
    override fun invoke(it: BeControl): UIElementId {
        // An unset uniqueId falls back to -1, giving "-1"; uniqueId 42 gives "42".
        return UIElementId(it.uniqueId.valueOrDefault(-1).toString())
    }
}
