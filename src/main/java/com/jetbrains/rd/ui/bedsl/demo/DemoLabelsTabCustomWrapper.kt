/*
 * Identity function object: returns the control it is given, unchanged, adding no wrapping.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl

internal object DemoLabelsTabCustomWrapper : ((BeControl) -> BeControl) {
	override fun invoke(it: BeControl): BeControl {
		return it
	}
}
