package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

/** The icon as the protocol carries it, by its name. */
fun Icon.toModel(): IconModel = IconModel(toString())
