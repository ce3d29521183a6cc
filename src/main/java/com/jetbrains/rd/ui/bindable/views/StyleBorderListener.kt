/*
 * Applies a style control's border modifier to a Swing component: each non-null modifier replaces
 * the component's border with its Swing equivalent, marks combo boxes given an empty border
 * through a client property, then repaints.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeBorderModifier
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toSwingBorder
import javax.swing.JComponent

internal class StyleBorderListener(private val initialContent: JComponent, private val viewModel: BeStyleControl) : (BeBorderModifier?) -> Unit {
    companion object {
        private const val EMPTY_BORDER_KEY = ""
    }

    override fun invoke(it: BeBorderModifier?) {
        // A null modifier leaves the current border untouched and skips the repaint.
        it ?: return
        initialContent.border = it.border.toSwingBorder()

        // Only combo box content gets the flag; other controls receive just the border.
        if (viewModel.content is BeComboBox && it.border is BeEmptyBorder)
            initialContent.putClientProperty(EMPTY_BORDER_KEY, true)

        initialContent.repaint()
    }
}
