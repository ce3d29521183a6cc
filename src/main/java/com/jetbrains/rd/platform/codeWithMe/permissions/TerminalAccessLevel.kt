package com.jetbrains.rd.platform.codeWithMe.permissions

/** What a guest may do in the host's terminals. */
enum class TerminalAccessLevel { Disabled, ReadOnly, FullAccess }
