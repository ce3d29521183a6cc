// Stand-in for the host platform: com.intellij.execution.wsl.WSLDistribution.
package com.intellij.execution.wsl

/** A Linux distribution of the Windows Subsystem for Linux, by its id. */
data class WSLDistribution(val msId: String) {
  val presentableName: String get() = msId
}
