package com.jetbrains.gateway.wsl

import com.intellij.execution.wsl.WSLDistribution

/** The state of the WSL connection wizard: the distribution and the project in it. */
class WslMultistagePanelContext(var distribution: WSLDistribution? = null, var projectPath: String? = null)
