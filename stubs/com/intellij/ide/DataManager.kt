// Stand-in for the host platform: com.intellij.ide.DataManager.
package com.intellij.ide

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.ProjectManager
import java.awt.Component
import java.util.WeakHashMap
import javax.swing.JComponent

/**
 * Gives the data context of a component: what the data providers registered for it or its parents answer, else the
 * component, and the open project if there is just one.
 */
open class DataManager {
  fun getDataContext(component: Component?): DataContext {
    val base = MapDataContext(mapOf(
      PlatformCoreDataKeys.CONTEXT_COMPONENT to component,
      CommonDataKeys.PROJECT to ProjectManager.getInstance().openProjects.singleOrNull(),
    ))
    val chain = generateSequence(component) { it.parent }.mapNotNull { (it as? JComponent)?.let(::getDataProvider) }.toList()
    return object : DataContext {
      @Suppress("UNCHECKED_CAST")
      override fun <T> getData(key: DataKey<T>): T? = chain.firstNotNullOfOrNull { it(key.name) } as T? ?: base.getData(key)
    }
  }

  companion object {
    private val instance = DataManager()
    private val providers = WeakHashMap<JComponent, (String) -> Any?>()

    @JvmStatic fun getInstance(): DataManager = instance

    @JvmStatic fun registerDataProvider(component: JComponent, provider: (String) -> Any?) { providers[component] = provider }

    @JvmStatic fun removeDataProvider(component: JComponent) { providers.remove(component) }

    @JvmStatic fun getDataProvider(component: JComponent): ((String) -> Any?)? = providers[component]
  }
}
