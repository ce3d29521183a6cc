package com.jetbrains.rd.platform.util

import com.intellij.openapi.components.ComponentManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.intellij.openapi.rd.util.lifetime as hostLifetime

/** Ends when the application or project is disposed. */
val ComponentManager.lifetime: Lifetime get() = hostLifetime
