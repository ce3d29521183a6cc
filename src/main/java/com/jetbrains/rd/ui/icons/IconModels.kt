package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

/** The icon as the protocol carries it, by its name. */
fun Icon.toModel(): IconModel = IconModel(toString())

/** The host icon that the model names. */
fun IconModel.toIdeaIcon(project: com.intellij.openapi.project.Project?): Icon = com.intellij.icons.NamedIcon(name)

/** The host icon that the model names, if any. */
fun IconModel.fromModel(): Icon? = toIdeaIcon(null)
