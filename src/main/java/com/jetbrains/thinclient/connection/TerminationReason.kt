package com.jetbrains.thinclient.connection

/** Why the client ended, with the exit code it ends with. */
enum class TerminationReason(private val code: Int) {
  UNEXPECTED_ERROR(1),
  TWO_CLIENTS_DIFFERENT_NEW_UI(2),
  LAUNCHED_IN_OTHER_PROCESS(3);

  fun exitCode(): Int = code
}
