package com.jetbrains.rd.platform.codeWithMe.permissions

/** What a guest may do in the host's terminals. */
enum class TerminalAccessLevel { Disabled, ReadOnly, FullAccess }

/** What a guest may do with the host's files. */
enum class FileAccess { ReadOnly, FullAccess }

/** What a guest may run on the host. */
enum class RunAccess { Disabled, FullAccess }

/** Which of the host's tool windows a guest may open. */
enum class ToolWindowAccess { Restricted, FullAccess }
