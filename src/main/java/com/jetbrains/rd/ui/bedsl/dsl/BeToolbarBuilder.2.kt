/*
 * Builds toolbar buttons for table actions and appends them to the wrapped toolbar's left items.
 * Each button method first fetches the action data attached to the toolbar and returns the toolbar
 * unchanged when there is none. It then takes the label from the action enum's Description
 * annotation or from a custom tooltip, and the shortcut behavior from its CommonBehavior
 * annotation. Finally it wires a click handler and enabled-state tracking, both bound to that
 * data's lifetime. The enum invoke operator lets a DSL block write Action(...) as shorthand for
 * the first button method.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.rd.ui.bedsl.predefinedBehaviorButton
import com.jetbrains.rd.ui.bedsl.dsl.util.CommonBehavior
import com.jetbrains.rd.ui.bedsl.dsl.util.Description
import com.jetbrains.rd.ui.bedsl.extensions.getExtended
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto

@BeDslMarker
class BeToolbarBuilder(private val toolbar: BeToolbar) {
    // Behavior declared by the @CommonBehavior annotation on the enum constant, NONE if absent
    private inline fun <reified E : Enum<E>> shortcut(action : Enum<E>) : BeCommonBehavior =
            E::class.java.getField(action.name).annotations.filterIsInstance<CommonBehavior>().firstOrNull()?.behavior
                    ?: BeCommonBehavior.NONE

    /**
     * Items always go to the left side, and the same toolbar is returned so calls can chain.
     */
    private fun addItem(item : BeControl) : BeToolbar {
        toolbar.leftItems.add(item)
        return toolbar
    }

    fun <T> buttonWithAction(action : BeTableAction,
                             onExecute: (selectedIndex : Int) -> Unit = {},
                             canExecute : (selectedIndex : Int) -> Boolean = {_ -> true},
                             id : String = "",
                             style : BeButtonStyle = BeButtonStyle.ICON,
                             customTooltip : String = "") : BeToolbar {
        // Without attached action data there is no lifetime to bind to, so no button is added.
        val data = toolbar.getExtended<TreeGridActionData<T>>(a(1893778133, -1893770639, -1893772655)) ?: return toolbar

        // Starts enabled, and initActions is handed this property below so canExecute can update
        // it.
        val isEnabled = Property(true)
        val onClick = initOnClick<T>(data, action, onExecute)
        val descriptionText = BeTableAction::class.java.getField(action.name).getAnnotation(Description::class.java)?.description ?: a(1893778131, 1893770397, -1893772655)
        // A non-empty customTooltip overrides the annotation text, while an empty string keeps the
        // description.
        val text = if (customTooltip.isEmpty()) descriptionText else customTooltip
        val label = labelWithShortcut(text)
        val button = predefinedBehaviorButton(
                label,
                data.lifetime, shortcut(action),
                style, id, onClick
        )

        // Icon-style buttons show the full label text as their tooltip.
        if(style == BeButtonStyle.ICON)
            button.tooltip.value = label.text
        // Mirrors isEnabled into the button until data.lifetime ends.
        isEnabled.flowInto(data.lifetime, button.enabled)
        initActions<T>(data, canExecute, true, enabledProperty = isEnabled)
        return addItem(button)
    }

    fun <T> buttonWithAction(action : BeTableAddAction,
                             getNewElement: (selectedIndex : Int) -> T?,
                             canExecute : (selectedIndex : Int) -> Boolean = {_ -> true},
                             id : String = "",
                             style : BeButtonStyle = BeButtonStyle.ICON,
                             customTooltip : String = "") : BeToolbar {
        // Unlike the other overload, this one creates the action data extension when it is
        // missing.
        val data = toolbar.getOrCreateActionDataExtension<T>() ?: return toolbar
        val isEnabled = Property(true)
        val descriptionText = action::class.java.getField(action.name).getAnnotation(Description::class.java)?.description ?: "No description specified"

        val label = labelWithShortcut(if (customTooltip.isEmpty()) descriptionText else customTooltip)
        val text = label.text
        val button = predefinedBehaviorButton(label,
                data.lifetime, action::class.java.getField(action.name).getAnnotation(CommonBehavior::class.java)?.behavior
                ?: BeCommonBehavior.NONE,
                style, id, initOnClick(data, action, getNewElement)
        )
        if(style == BeButtonStyle.ICON) {
            // For icon buttons, every tooltip change clears the button text, and a null tooltip
            // falls back to the label text, so the hint is restored.
            button.tooltip.advise(data.lifetime) {
                button.text = ""
                if (it == null) button.tooltip.value = text
            }
        }
        isEnabled.flowInto(data.lifetime, button.enabled)

        // initActions runs after the button is added; as in the other add-action builder, only CLONE
        // is disabled while the collection is empty.
        return addItem(button).apply { initActions<T>(data, canExecute, action == BeTableAddAction.CLONE, enabledProperty = isEnabled) }
    }

    /**
     * Delegates with element type Any and forwards customToolTip as the tooltip.
     */
    operator fun <T : Enum<T>> T.invoke(onExecute: (selectedIndex : Int) -> Unit = {},
                         canExecute : (selectedIndex : Int) -> Boolean = {_ -> true},
                         customToolTip : String = "",
                         id : String = "" ,
                         style: BeButtonStyle = BeButtonStyle.ICON,
                         description : String = ""): BeToolbar = buttonWithAction<Any>(this as BeTableAction, onExecute, canExecute, id, style, customToolTip)
}
