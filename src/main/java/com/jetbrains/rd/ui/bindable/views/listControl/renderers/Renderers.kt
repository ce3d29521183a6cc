package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import javax.swing.JComponent

/**
 * A renderer that keeps one component for showing and one for editing each model, made once and reset for each cell;
 * a model's changes are noted so that its cell is drawn again.
 */
abstract class RdMultiRenderer<C : JComponent, T : BeControl> : ITreeGridRenderer<T> {
  private val components = HashMap<Pair<Boolean, T>, C>()
  private var counter = 0

  open fun resetCounter() {
    counter = 0
  }

  abstract fun addUpdate(element: T, lifetime: Lifetime, update: () -> Unit)
  abstract fun getNewInstance(isEditor: Boolean, model: T): C
  abstract fun containsEditor(model: T): Boolean
  abstract fun isEditable(): Boolean

  fun getElement(isEditor: Boolean, value: T): C {
    counter++
    return components.getOrPut(isEditor to value) { getNewInstance(isEditor, value) }
  }
}

/** Draws a grid in a cell through the grid's own view; each new view ends the last one made for showing, or for editing. */
class BeGridRenderer(private val project: Project) : ITreeGridRenderer<BeGrid> {
  private val lifetime = LifetimeDefinition()
  private val shownViewLifetimes = SequentialLifetimes(lifetime)
  private val editorViewLifetimes = SequentialLifetimes(lifetime)

  override fun reset(component: JComponent?, value: BeGrid, settings: RdCellSettings): JComponent =
    getView(value, (if (settings.isEditor) editorViewLifetimes else shownViewLifetimes).next(), project)
}
