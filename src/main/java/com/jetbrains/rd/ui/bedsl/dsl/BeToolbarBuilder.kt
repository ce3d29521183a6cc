/*
 * Adds one action button to the wrapped toolbar, set up from the toolbar's extended action data
 * and from annotations on the chosen BeTableAddAction constant. buttonWithAction looks up that
 * data, builds the click callback and enablement, works out the label and common behavior, then
 * adds the button.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.rd.ui.bedsl.dsl.util.CommonBehavior
import com.jetbrains.rd.ui.bedsl.dsl.util.Description
import com.jetbrains.rd.ui.bedsl.extensions.getExtended
import com.jetbrains.rd.ui.bedsl.predefinedBehaviorButton
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto

class BeToolbarBuilder(private val toolbar: BeToolbar) {
    fun getToolbar(): BeToolbar = toolbar

    fun <T> buttonWithAction(
        action: BeTableAddAction,
        getNewElement: (Int) -> T,
        canExecute: (Int) -> Boolean,
        id: String,
        style: BeButtonStyle,
        customTooltip: String
    ): BeToolbar {
        // The extension key and the fallback tooltip are kept as encoded strings.
        val data = toolbar.getExtended<TreeGridActionData<T>>(
            decryptString(140769180 - (-5670).toChar().code, -140769180 - -(-2150).toChar().code, 121178066558355L.toInt())
        )
        // Without the extended data the toolbar is returned unchanged and no button is added.
        if (data == null) return toolbar

        // Only CLONE is treated as disable-when-empty.
        val disableWhenEmpty = action == BeTableAddAction.CLONE
        val enabledProperty = Property(true)
        val actionCallback = initOnClick(data, action, getNewElement)
        initActions(data, canExecute, disableWhenEmpty, enabledProperty)

        // The Description annotation is read from the enum constant's field, found by action.name;
        // without one the encoded fallback is used.
        val description = BeTableAddAction::class.java.getField(action.name).annotations
            .filterIsInstance<Description>()
            .firstOrNull()
            ?.description ?: decryptString(140769180 - (-5683).toChar().code, 140769180 - (-20206).toChar().code, 121178066558355L.toInt())

        // A null or empty customTooltip falls back to the description.
        val label = (if (customTooltip.isNullOrEmpty()) description else customTooltip).labelWithShortcut()
        val button = (label).predefinedBehaviorButton(
            data.lifetime,
            BeTableAddAction::class.java.getField(action.name).annotations
                .filterIsInstance<CommonBehavior>()
                .firstOrNull()
                ?.behavior ?: BeCommonBehavior.NONE,
            style,
            id,
            actionCallback
        )

        // Icon buttons get the label text as their tooltip.
        if (style == BeButtonStyle.ICON)
            button.tooltip.value = label.getText()
        // The button's enabled state follows enabledProperty for as long as data.lifetime lasts.
        enabledProperty.flowInto(data.lifetime, button.enabled)
        return addItem(button)
    }

}
