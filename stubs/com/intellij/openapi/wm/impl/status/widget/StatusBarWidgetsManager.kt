// Stand-in for the host platform: com.intellij.openapi.wm.impl.status.widget.
package com.intellij.openapi.wm.impl.status.widget

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.WindowManager

/** Puts each registered widget on the project's status bar while its factory says it is available. */
@Service(Service.Level.PROJECT)
class StatusBarWidgetsManager(private val project: Project) {
  fun updateWidget(factoryClass: Class<out StatusBarWidgetFactory>) {
    val registered = PluginXml.extensions("com.intellij.statusBarWidgetFactory").firstOrNull { it.getAttribute("implementation") == factoryClass.name }
                     ?: return
    val factory = PluginXml.instantiate(PluginXml.loadClass(registered.getAttribute("implementation"))) as StatusBarWidgetFactory
    val statusBar = WindowManager.getInstance().getStatusBar(project) ?: return
    if (factory.isAvailable(project)) statusBar.widgets[factory.id] = factory.createWidget(project) else statusBar.widgets.remove(factory.id)
  }
}
