/*
 * Builds a checkbox on demand: each call of this zero-argument function makes a handler from the
 * shared boolean boxes and the tab, and passes it to the checkbox DSL with the given lifetime.
 * Because the boxes are shared by reference, any flag the handler writes is seen by every holder.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class DemoLabelsTabCustomisingControl3(
  private val lifetime: Lifetime,
  private val colored: Ref.BooleanRef,
  private val tab: DemoLabelsTab,
  private val enabled: Ref.BooleanRef,
  private val maxSize: Ref.BooleanRef,
  private val transparent: Ref.BooleanRef,
  private val margin: Ref.BooleanRef,
  private val opaque: Ref.BooleanRef,
) : Lambda<BeControl>(0), Function0<BeControl>{

  override fun invoke(): BeControl {
    // A new handler is made on every invoke; it holds the Ref boxes themselves, not a snapshot of
    // their current values.
    val action = DemoLabelsTabCustomisingControl31(colored, tab, enabled, maxSize, transparent, margin, opaque)
    return checkbox(label, lifetime, false) { action(it) }
  }

  companion object {
    private val label: String = ""
  }
}
