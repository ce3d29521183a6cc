package com.jetbrains.thinclient.connection

/** Whether the client's connection has ended, or is restarting. */
enum class TerminationStatus { NOT_TERMINATED, RESTARTING, TERMINATED }
