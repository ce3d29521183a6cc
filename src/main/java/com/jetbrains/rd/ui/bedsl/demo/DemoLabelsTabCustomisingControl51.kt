/*
 * Handles a toggle of the transparent checkbox in four steps. It stores the new value in the
 * shared box, keeps the opaque checkbox consistent with it, rebuilds the tab's wrapper from all
 * six shared flags, and then reloads the tab's content.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeCheckbox
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class DemoLabelsTabCustomisingControl51(
  private val transparent: Ref.BooleanRef,
  private val opaqueCheckBox: BeCheckbox,
  private val tab: DemoLabelsTab,
  private val enabled: Ref.BooleanRef,
  private val colored: Ref.BooleanRef,
  private val maxSize: Ref.BooleanRef,
  private val margin: Ref.BooleanRef,
  private val opaque: Ref.BooleanRef,
) : Lambda<Unit>(1), Function1<Boolean, Unit>{

  override fun invoke(value: Boolean) {
    transparent.element = value
    // A transparent label cannot be opaque: clear and lock the opaque checkbox
    if (value) opaqueCheckBox.property.value = false
    // Unchecking transparent enables the opaque checkbox again, but its value stays false until
    // the user changes it.
    opaqueCheckBox.enabled.value = !value
    // The transparent flag is read back from the box written above, so the wrapper is built with
    // the new value.
    tab.loadCustomWrapper(enabled.element, colored.element, maxSize.element, transparent.element, margin.element, opaque.element)
    tab.reloadContent()
  }
}
