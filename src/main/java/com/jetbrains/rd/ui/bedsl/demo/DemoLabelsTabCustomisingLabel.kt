/*
 * Function object that creates a new label from its labelText field each time it is invoked.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.label

internal object DemoLabelsTabCustomisingLabel : (() -> BeControl) {
	private val labelText: String = ""
	override fun invoke(): BeControl {
		return label(labelText)
	}
}
