package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

fun BeControl.getView(lifetime: Lifetime, project: Project): JComponent = getView(this, lifetime, project)

/** The view of a control that belongs to no project, such as an application settings page. */
fun BeControl.getView(lifetime: Lifetime): JComponent = getView(this, lifetime, com.intellij.openapi.project.ProjectManager.getInstance().defaultProject)
