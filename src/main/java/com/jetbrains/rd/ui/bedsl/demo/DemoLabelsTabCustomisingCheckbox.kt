/*
 * Builds a checkbox whose callback values go to a DemoLabelsTabCustomisingCheckboxToggle built
 * from the tab and six shared boolean refs. Because Ref.BooleanRef holders are passed by
 * reference, writes through them are seen by every holder of the same refs.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.jvm.internal.Ref

internal class DemoLabelsTabCustomisingCheckbox(
	private val lifetime: Lifetime,
	private val enabled: Ref.BooleanRef,
	private val tab: DemoLabelsTab,
	private val colored: Ref.BooleanRef,
	private val maxSize: Ref.BooleanRef,
	private val transparent: Ref.BooleanRef,
	private val margin: Ref.BooleanRef,
	private val opaque: Ref.BooleanRef
) : (() -> BeControl) {
	private val checkboxText: String = ""
	override fun invoke(): BeControl {
		val toggle = DemoLabelsTabCustomisingCheckboxToggle(enabled, tab, colored, maxSize, transparent, margin, opaque)
		// A new toggle is created on each invoke, but it shares the same refs.
		return checkbox(checkboxText, lifetime, true) { toggle(it) }
	}
}
