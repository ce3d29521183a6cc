/*
 * Builds tree-grid toolbar buttons from enum actions, reading each action's annotations by
 * reflection for label and behavior. initActions drives a shared enabled property from selection
 * and collection changes, and getButton binds that property to the button, both scoped to the
 * data's lifetime.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.rd.ui.bedsl.predefinedBehaviorButton
import com.jetbrains.rd.ui.bedsl.dsl.util.CommonBehavior
import com.jetbrains.rd.ui.bedsl.dsl.util.Description
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto

class BeToolbarBuilder() {

  // The label falls back to the action's @Description text when no custom tooltip is given;
  // the behavior comes from the action's @CommonBehavior annotation.
  private inline fun <T, reified E: Enum<E>> getButton(action: Enum<E>, id: String, style: BeButtonStyle, customTooltip: String, data: TreeGridActionData<T>, onClick: () -> Unit = {}, enabledProperty: Property<Boolean>): BeAbstractButton {
    // An empty customTooltip selects the annotation or lookup text; any other value, such as
    // "Delete", is used as is; either way it passes through labelWithShortcut.
    val label = labelWithShortcut((E::class.java.getField(action.name).annotations.filterIsInstance<Description>().firstOrNull()
                                     ?.description
                                   ?: lookupText(792842430 - 48114, 792842430 - 24124, 135758828438670L.toInt())).takeIf { customTooltip == "" } ?: customTooltip)
    return predefinedBehaviorButton(
      label,
      data.lifetime,
      E::class.java.getField(action.name).annotations.filterIsInstance<CommonBehavior>().firstOrNull()?.behavior ?: BeCommonBehavior.NONE,
      style,
      id,
      onClick
    ).apply {
      // Only icon-style buttons get the label as a tooltip.
      if (style == BeButtonStyle.ICON) tooltip.value = label.text
      enabledProperty.flowInto(data.lifetime, enabled)
    }
  }

  private fun <T> initActions(data: TreeGridActionData<T>, canExecute: (Int) -> Boolean = { true }, disableWhenEmpty: Boolean, enabledProperty: Property<Boolean>) {
    // Runs for the current selection and on each change; a null rowRdId passes -1 to canExecute,
    // otherwise the row index.
    data.selectedElement.view(data.lifetime) { _, value ->
      enabledProperty.value = canExecute(if (value.rowRdId.isNull) -1 else value.rowIndex)
    }

    if(disableWhenEmpty) {
      data.collection.change.advise(data.lifetime) {
        // Each collection change overrides the selection-based result: an empty collection asks
        // canExecute(-1), a non-empty one canExecute(0).
        enabledProperty.value = canExecute(if (data.collection.isEmpty()) -1 else 0)
      }
    }
  }
}
