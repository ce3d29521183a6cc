package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.RdProjectId

/** The project's id on the protocol: its folder, or the name of a project without one. */
val Project.rdProjectId: RdProjectId get() = RdProjectId(basePath ?: name)

/** The open project that the id stands for, if it is open. */
fun RdProjectId.toProject(): Project? = ProjectManager.getInstance().openProjects.firstOrNull { it.rdProjectId == this }
