package com.jetbrains.rdserver.permissions.ui

/** A permission as the host's dialogs name it: its words, split. */
fun Enum<*>.present(): String = name.replace(Regex("(?<=[a-z])(?=[A-Z])"), " ").lowercase().replaceFirstChar { it.uppercase() }
