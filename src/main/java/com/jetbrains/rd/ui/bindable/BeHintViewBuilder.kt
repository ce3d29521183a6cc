/*
 * Builds and shows an IntelliJ editor hint from a BeHint model. The constructor renders the hint
 * content into a Swing view, turns an optional component context into a hint position, behaviour
 * flags and a timeout, disables and hides the view's action buttons, and wraps the view in a
 * LightweightHint. A hidden callback may be set before show(). show() links the model's hiding to
 * the hint, works out the position and background colours, and hands the hint to the hint manager.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.HintHint
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import java.awt.Container
import java.awt.Point
import java.util.EnumSet
import java.util.EventObject
import javax.swing.JComponent

class BeHintViewBuilder(
    private val beHint: BeHint,
    private val lifetime: Lifetime,
    private val editor: Editor,
    project: Project
) {
    private val lightweightHint: LightweightHint

    /**
     * Stays ABOVE when the model carries no component context.
     */
    private var position: Short = HintManager.ABOVE;

    /**
     * When null, show() computes the position from the caret's logical position.
     */
    private var point: Point? = null
    /**
     * Bitmask of HintManager hide and update flags, built by decodeFlags; 0 when there is no
     * context.
     */
    private var flags: Int = 0
    private var timeout: Int = 0

    private var onHintHiddenCallback: (() -> Unit)? = null

    init {
        val view = beHint.content.getView(lifetime, project)

        // Any other context type is treated as no context, so the defaults stay in place.
        when (val context = beHint.context) {
            is BeHintComponentContext -> setContext(context)
            else -> setContext(null)
        }

        // Runs before the view is wrapped, so the hint never shows these buttons.
        hideAllActionButtons(view)

        lightweightHint = LightweightHint(view)
    }

    private fun setContext(context: BeHintComponentContext?): BeHintViewBuilder {
        // A null context keeps the current defaults and returns the builder unchanged.
        context ?: return this

        position = decodePosition(context.position);
        flags = decodeFlags(context.flags);
        timeout = context.timeout;

        return this;
    }

    @Suppress("SpellCheckingInspection")
    private fun decodePosition(pos: BePosition?): Short {
        //hint position
        return when (pos) {
            BePosition.TOP -> HintManager.ABOVE
            BePosition.BOTTOM -> HintManager.UNDER
            BePosition.RIGHT -> HintManager.RIGHT
            BePosition.LEFT -> HintManager.LEFT
            else -> HintManager.ABOVE
        }
    }

    /**
     * ORs the HintManager constant for each flag in the set. For example, {HideByEscape,
     * HideByAnyKey} gives HIDE_BY_ESCAPE or HIDE_BY_ANY_KEY. An empty set gives 0, and a null
     * element adds nothing.
     */
    private fun decodeFlags(flagsEnum: EnumSet<BeHintDisplayFlags>): Int {
        // hint behaviour
        var i = 0
        for (flag in flagsEnum) {
            i = i or (when (flag) {
                BeHintDisplayFlags.HideByEscape -> HintManager.HIDE_BY_ESCAPE
                BeHintDisplayFlags.HideByAnyKey -> HintManager.HIDE_BY_ANY_KEY
                BeHintDisplayFlags.HideByLookupItemChange -> HintManager.HIDE_BY_LOOKUP_ITEM_CHANGE
                BeHintDisplayFlags.HideByTextChange -> HintManager.HIDE_BY_TEXT_CHANGE
                BeHintDisplayFlags.HideByOtherHint -> HintManager.HIDE_BY_OTHER_HINT
                BeHintDisplayFlags.HideByScrolling -> HintManager.HIDE_BY_SCROLLING
                BeHintDisplayFlags.HideIfOutOfEditor -> HintManager.HIDE_IF_OUT_OF_EDITOR
                BeHintDisplayFlags.UpdateByScrolling -> HintManager.UPDATE_BY_SCROLLING
                BeHintDisplayFlags.HideByMouseover -> HintManager.HIDE_BY_MOUSEOVER
                BeHintDisplayFlags.DontConsumeEscape -> HintManager.DONT_CONSUME_ESCAPE
                BeHintDisplayFlags.HideByCaretMove -> HintManager.HIDE_BY_CARET_MOVE
                null -> 0
            })
        }
        return i
    }

    /**
     * Only takes effect if called before show(), because show() reads the callback a single time.
     */
    fun setOnHintHiddenCallback(onHintHidden: () -> Unit): BeHintViewBuilder {
        onHintHiddenCallback = onHintHidden
        return this
    }

    fun show() {
        // Hides the hint the first time the model reports it hidden, within this lifetime.
        beHint.onHidden.adviseOnce(lifetime) { lightweightHint.hide() }

        //position
        var point = point ?: HintManagerImpl.getHintPosition(
            lightweightHint, editor, editor.caretModel.logicalPosition, position
        )

        //style
        val hint: HintHint = HintManagerImpl.createHintHint(editor, point, lightweightHint, position).setShowImmediately(true)

        val component = lightweightHint.component
        // A bare label root already supplies the background the hint should use.
        if (component is HintUtil.HintLabel) {
            hint.setTextBg(component.background)
        } else {
            val hintLabel = UIUtil.findComponentOfType(component, HintUtil.HintLabel::class.java)

            hintLabel?.run {

                //color with one that fits hint content to have less noise
                run {
                    // Walks up from the label's parent to the root component, giving each ancestor
                    // the label's background so the content looks uniform. After the loop the root
                    // carries that colour, and it is then used as the hint's text background.
                    var containerToSetBackground = hintLabel as Container
                    while (true) {
                        containerToSetBackground = containerToSetBackground.parent
                        containerToSetBackground.background = background
                        if (containerToSetBackground == component) break
                    }
                    hint.setTextBg(component.background)
                }
            } ?: run {
                //no hint label: default hint border and background colors
                hint.setBorderColor(HintUtil.getHintBorderColor())
                hint.setTextBg(HintUtil.getInformationColor())
            }
        }

        // set OnHintHiddenCallback if present
        onHintHiddenCallback?.let { cb -> lightweightHint.addHintListener(object : HintListener {
            // The listener removes itself before calling back, so the callback fires at most once
            // per show.
            override fun hintHidden(event: EventObject) {
                lightweightHint.removeHintListener(this)
                cb()
            }
        }) }

        HintManagerImpl.getInstanceImpl().showEditorHint(lightweightHint, editor, point, flags, timeout, false, hint)
    }

    private fun hideAllActionButtons(component: JComponent) {
        // Searches the whole component tree. Each button is disabled as well as hidden, so it
        // can't be triggered while invisible.
        val list = UIUtil.findComponentsOfType(component, ActionButton::class.java)
        list.forEach {
            it.isEnabled = false
            it.isVisible = false
        }
    }

}
