package com.jetbrains.rd.platform.internal.widgets

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/**
 * Tab content whose component is built lazily, with optional toolbar actions.
 */
abstract class InternalWidget(val lifetime: Lifetime) {
    /**
     * Lazy content for the current widget
     */
    val content: JComponent by lazy { build() }

    protected abstract fun build(): JComponent

    open fun toolbarActions(): List<AnAction> = emptyList()
}
