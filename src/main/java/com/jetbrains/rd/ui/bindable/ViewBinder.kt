package com.jetbrains.rd.ui.bindable

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** Makes the Swing view of a control's model, bound to it for the lifetime. */
interface ViewBinder<T : BeControl> {
  fun bind(viewModel: T, lifetime: Lifetime): JComponent
}

/** The view binders of a project, by the model class that plugin.xml registers each for. */
@Service(Service.Level.PROJECT)
class ViewRegistry(private val project: Project) {
  private val registrations: Map<String, String> by lazy {
    PluginXml.extensions(EP_NAME.name).associate { it.getAttribute("control") to it.getAttribute("implementation") }
  }
  private val binders = java.util.concurrent.ConcurrentHashMap<String, ViewBinder<*>>()

  /** The binder registered for the control's class or the nearest superclass; each binder is made once, when first needed. */
  @Suppress("UNCHECKED_CAST")
  fun <T : BeControl> getBinder(control: T): ViewBinder<T> {
    val modelClass = generateSequence<Class<*>>(control.javaClass) { it.superclass }.firstOrNull { it.name in registrations }
                     ?: error("no view binder is registered for ${control.javaClass.name}")
    return binders.getOrPut(modelClass.name) {
      PluginXml.instantiate(PluginXml.loadClass(registrations.getValue(modelClass.name)), project) as ViewBinder<*>
    } as ViewBinder<T>
  }

  /** The action of the control, when its binder has one. */
  @Suppress("UNCHECKED_CAST")
  fun getAction(control: BeControl, lifetime: Lifetime): AnAction? = (getBinder(control) as? IActionOwner<BeControl>)?.getAction(lifetime, control)

  companion object {
    val EP_NAME = ExtensionPointName<ViewBinder<*>>("com.jetbrains.rd.ui.bindable.ViewBinder")

    fun getInstance(project: Project): ViewRegistry = project.getService(ViewRegistry::class.java)
  }
}

fun getView(control: BeControl, lifetime: Lifetime, project: Project): JComponent =
  ViewRegistry.getInstance(project).getBinder(control).bind(control, lifetime)
