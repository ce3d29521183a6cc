// Stand-in for the host platform: com.intellij.openapi.module (a project's modules; the stand-in's projects have none).
package com.intellij.openapi.module

import com.intellij.psi.PsiElement

/** A module of a project, by its name. */
interface Module {
  val name: String
}

object ModuleUtilCore {
  @JvmStatic fun findModuleForPsiElement(element: PsiElement): Module? = null
}
