// Stand-in for the host platform: com.intellij.openapi.module (a project's modules; the stand-in's projects have none).
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/** A module of a project: its name and the path of its file. */
interface Module {
  val name: String
  val moduleFilePath: String
}

object ModuleUtilCore {
  @JvmStatic fun findModuleForPsiElement(element: PsiElement): Module? = null
}

/** Groups a project's modules. */
class ModuleGrouper private constructor(private val project: Project) {
  fun getAllModules(): List<Module> = emptyList()

  companion object {
    @JvmStatic fun instanceFor(project: Project): ModuleGrouper = ModuleGrouper(project)
  }
}
