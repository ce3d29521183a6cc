/*
 * Shows a JBPopup when called with a DataContext, choosing where to place it from the popup
 * position context held in the model of the given PopupViewControlImpl. The work is queued onto
 * the Swing event thread. When the chosen placement has no usable point or focus target, it falls
 * back to the popup's own best-position logic.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.jetbrains.rd.ide.model.BePopupPositionActiveWindowContext
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ide.model.BePopupPositionFocusContext
import com.jetbrains.rd.ide.model.BePopupPositionMousePositionContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ui.bindable.views.contextProviders.BeContextProvider
import java.awt.MouseInfo
import java.awt.Point
import javax.swing.SwingUtilities

internal class LoadAndShowPopupLambda(private val popup: JBPopup, private val impl: PopupViewControlImpl) : (DataContext) -> Unit {
    override operator fun invoke(dataContext: DataContext) {
        SwingUtilities.invokeLater {
            // The task runs later, so the popup may have been disposed in the meantime; showing it
            // then is skipped.
            if (popup.isDisposed) return@invokeLater
            // A missing context is null, which matches no typed branch and goes to the else case.
            val context = impl.model.context.valueOrNull
            val wm = WindowManagerEx.getInstanceEx()
            // Get focused element
            val focus = wm.getFocusedComponent(impl.project)
                ?: wm.mostRecentFocusedWindow
            when (context) {
                is BePopupPositionFocusContext -> {
                    popup.showInFocusCenter()
                }
                is BePopupPositionActiveWindowContext -> {
                    popup.showCenteredInCurrentWindow(impl.project)
                }
                is BePopupPositionComponentContext -> {
                    val point = BeContextProvider.getPointFromContext(impl.project, context, popup.content.preferredSize)
                    // If no point can be derived from the component context, the popup is centered
                    // in the current window instead.
                    point?.let { popup.show(it) } ?: popup.showCenteredInCurrentWindow(impl.project)
                }
                is BePopupPositionMousePositionContext -> {
                    focus?.let {
                        // The pointer location is read when the queued task runs, not when invoke
                        // was called.
                        popup.showInScreenCoordinates(focus, MouseInfo.getPointerInfo().location)
                    } ?: popup.showInBestPositionFor(dataContext)
                }
                is BePopupPositionScreenPointContext -> {
                    focus?.let {
                        popup.showInScreenCoordinates(focus, Point(context.x, context.y)) // Show popup window
                    } ?: popup.showInBestPositionFor(dataContext)
                }
                is BePopupPositionDataContextContext -> {
                    popup.showInBestPositionFor(dataContext)
                }
                else -> {
                    // Unlisted context types go to BeShowPopupHandler first; the data context
                    // placement is used only when it returns false.
                    if (!BeShowPopupHandler.showPopup(impl.project, popup, context)) {
                        popup.showInBestPositionFor(dataContext)
                    }
                }
            }
        }
    }

}
