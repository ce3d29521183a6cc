package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

private val entered = ThreadLocal.withInitial { HashSet<Any>() }

/** Runs [action] unless this thread is inside [action] for the same [guard] already. */
fun noReenter(guard: Any, action: () -> Unit) {
  val guards = entered.get()
  if (!guards.add(guard)) return
  try {
    action()
  }
  finally {
    guards.remove(guard)
  }
}

fun getApplicationOrNull(): Application? = ApplicationManager.getApplication()
