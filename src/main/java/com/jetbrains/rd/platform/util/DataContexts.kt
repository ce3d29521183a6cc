package com.jetbrains.rd.platform.util

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project

/** The project the context is in, if any. */
fun DataContext.getProject(): Project? = getData(CommonDataKeys.PROJECT)
