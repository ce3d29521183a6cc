/*
 * Turns a popup built around a Swing component into its remote model and routes list selection and
 * acceptance back to caller callbacks. getBeModel builds the base popup model, then fixModel
 * configures the first BeTreeGrid found in its content. Line selection reads the JList's selected
 * value into itemSelectedCallback, and a grid click fires the popup's accept signal, whose handler
 * runs the chosen-item callbacks. The callbacks are read when events arrive, but
 * shouldScrollToPreselectedValue is read once, so it must be set before getBeModel.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.ui.update.MergingUpdateQueue
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeSpeedSearch
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ui.bedsl.dsl.withCursor
import com.jetbrains.rd.ui.bedsl.extensions.applyToLiveDescendantsOfType
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import ui.popup.settings.BePopupSettings
import javax.swing.JComponent
import javax.swing.JList

open class BePopupWithListSettings<T>(private val jComponent: JComponent?) : BePopupSettings() {
    var namerForFiltering: Function<in T, String>? = null

    var filterAlwaysVisible: Boolean = false

    /**
     * Called with the list's current selected value whenever a grid line becomes selected; only
     * used when the component is a JList.
     */
    var itemSelectedCallback: Consumer<in T>? = null

    var shouldScrollToPreselectedValue: Boolean = false

    var autoSelectIfEmpty: Boolean = false

    /**
     * Given every selected list value as a set on accept, skipped when nothing is selected.
     */
    var itemsChosenCallBack: Consumer<in MutableSet<out T>>? = null

    var itemChosenCallBack: Consumer<in T>? = null

    /**
     * Run when the popup is accepted
     */
    var itemChosenRunnable: Runnable? = null

    /**
     * shouldScrollToPreselectedValue defaults to true here, overriding the field's false
     * initializer.
     */
    init {
        requestFocus = true
        closeOnEnter = true
        content = jComponent
        shouldScrollToPreselectedValue = true
    }

    override fun getBeContent(): BeControl = super.getBeContent().withCursor(BeCursor.HAND)

    override fun getBeModel(lifetime: Lifetime): BeAbstractPopup =
        super.getBeModel(lifetime).also {
            fixModel(it, lifetime)
        }

    /**
     * Does nothing if the popup content holds no BeTreeGrid.
     */
    private fun fixModel(popup: BeAbstractPopup, lifetime: Lifetime) {
        var result = popup.content.descendantsOfType<BeTreeGrid>().firstOrNull() ?: return
        val list = jComponent as? JList<*>
        val mergingUpdateQueue = MergingUpdateQueue(
            name = "",
            mergingTimeSpan = 200,
            isActive = true,
            modalityStateComponent = jComponent,
            parent = lifetime.createNestedDisposable(),
        )

        result.applyToLiveDescendantsOfType<BeTreeGridLine>(lifetime) { line ->
            if (list != null) {
                // The value comes from the Swing list, not from the line itself, so the list
                // selection is assumed to match the selected line.
                line.isSelected.advise(lifetime) { selected ->
                    if (selected) {
                        val selectedValue = list.getSelectedValue() ?: return@advise
                        val itemSelectedCallback = itemSelectedCallback ?: return@advise
                        itemSelectedCallback.consume(selectedValue as T)
                    }
                }
            }
        }

        // A non-list component only highlights matches, while a list filters its rows.
        if (list == null) {
            result.configuration.speedSearch.set(BeSpeedSearch.ENABLED_HIGHLIGHT)
        } else {
            result.configuration.speedSearch.set(BeSpeedSearch.ENABLED_FILTER_AUTO)
        }

        result.configuration.infiniteCycleScroll.set(true)

        result.mouseClicked.advise(lifetime) {
            // a click accepts the popup
            popup.accept.fire()
            // With closeOnEnter false, a click only fires accept and leaves the dialog result
            // untouched.
            if (!closeOnEnter) return@advise
            popup.result.set(DialogResult.OK)
            popup.result.set(DialogResult.CANCEL)
        }

        if (shouldScrollToPreselectedValue) {
            result.configuration.autoScroll.set(BeScrollSettings.AUTOSCROLL_TO_SELECTION)
        }

        result.configuration.selectOnMouseOver.set(true)

        popup.accept.advise(lifetime) {
            itemChosenRunnable?.run()
            // Runs after itemChosenRunnable: first the single selected value, then the whole
            // selection.
            list?.selectedValue?.let { itemChosenCallBack?.consume(it as T) }
            list?.selectedValuesList?.takeIf { it.isNotEmpty() }?.let { itemsChosenCallBack?.consume((it as List<T>).toMutableSet()) }
        }
    }

}
