package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.intellij.openapi.rd.util.lifetime as componentLifetime

/** Ends when the project is disposed. */
val Project.lifetime: Lifetime get() = componentLifetime
