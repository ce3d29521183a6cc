// Stand-in for the host platform: com.intellij.openapi.project.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import java.util.function.Supplier
import javax.swing.Icon

/** Marks what works while indexes are built. */
interface DumbAware

abstract class DumbAwareAction : AnAction, DumbAware {
  constructor() : super()
  constructor(text: String?) : super(text)
  constructor(text: Supplier<String>) : super(text)
  constructor(text: Supplier<String>, icon: Icon?) : super(text, icon)
  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)
}

/** Whether the project's indexes are being built; the stand-in builds none, so it is never dumb. */
class DumbService private constructor() {
  val isDumb: Boolean get() = false

  /** Whether [obj] may run now: anything while the project is smart, and then only what is dumb-aware. */
  fun isUsableInCurrentContext(obj: Any?): Boolean = !isDumb || obj is DumbAware

  companion object {
    private val instance = DumbService()
    @JvmStatic fun getInstance(project: Project): DumbService = instance
  }
}
