// Stand-in for the host platform: com.intellij.openapi.actionSystem.impl.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import javax.swing.JComponent

/** A toolbar button that performs an action. */
open class ActionButton(val action: AnAction, val presentation: Presentation, val place: String) : JComponent()
