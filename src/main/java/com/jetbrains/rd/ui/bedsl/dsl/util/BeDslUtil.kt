/*
 * Holds what a validation check found, and a margin builder whose instance and companion margin
 * functions both pass the four sides to BeMargin in left, top, right, bottom order.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ide.model.IconModel

/** What a validation check found: no message when it passed. */
data class ValidationCheckResult(val message: String = "", val icon: IconModel? = null, val states: ValidationStates)

/** Builds margins. */
class BeMarginsBuilder {
  fun margin(left: Int, top: Int, right: Int, bottom: Int): BeMargin = BeMargin(left, top, right, bottom)

  companion object {
    fun margin(left: Int, top: Int, right: Int, bottom: Int): BeMargin = BeMargin(left, top, right, bottom)
  }
}
