/*
 * Matches a control only when it equals the control given at construction.
 */
package com.jetbrains.rd.ui.bedsl.util

import com.jetbrains.ide.model.uiautomation.BeControl

internal class PathToChildPredicate(private val thisGetHierarchyId: BeControl?) : (BeControl) -> Boolean {
    override fun invoke(it: BeControl): Boolean {
        // A null constructor value never matches, as invoke takes non-null controls.
        return it == thisGetHierarchyId
    }
}
