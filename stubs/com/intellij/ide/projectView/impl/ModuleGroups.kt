// Stand-in for the host platform: com.intellij.ide.projectView.impl (module groups and the modules a selection is in).
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/** A group of modules, named by its path. */
class ModuleGroup(val groupPath: List<String>) {
  companion object {
    @JvmField val ARRAY_DATA_KEY: DataKey<Array<ModuleGroup>> = DataKey.create("moduleGroup.array")
  }
}

/** The module that a selected value stands for; the stand-in's projects have no modules. */
fun moduleContext(project: Project, value: Any?): Module? = null

fun moduleContexts(project: Project, values: Array<Any>): List<Module> = values.mapNotNull { moduleContext(project, it) }
