// Stand-in for the host platform: com.intellij.diagnostic.LoadingState.
package com.intellij.diagnostic

/** A stage of the host's start; APP_READY occurs once the application exists. */
enum class LoadingState {
  APP_READY;

  @Volatile var isOccurred: Boolean = false
    internal set
}
