package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.MouseMotionListener
import javax.swing.JComponent

/** Draws a model as a cell of a tree grid. */
interface ITreeGridRenderer<T : BeControl> {
  fun reset(component: JComponent?, value: T, settings: RdCellSettings): JComponent
}

interface IRendererOwner<T : BeControl> {
  fun getRenderer(viewModel: T): ITreeGridRenderer<T>
}

interface IActionOwner<T : BeControl> {
  fun getAction(lifetime: Lifetime, viewModel: T): AnAction?
}

/** How a cell is drawn: for showing, or for editing. */
class RdCellSettings(val isEditor: Boolean)

/** The listener that a component's mouse motion goes to: the component's own, if it has one. */
fun getMouseMotionListener(component: JComponent): MouseMotionListener =
  component as? MouseMotionListener ?: component.mouseMotionListeners.firstOrNull() ?: object : java.awt.event.MouseMotionAdapter() {}
