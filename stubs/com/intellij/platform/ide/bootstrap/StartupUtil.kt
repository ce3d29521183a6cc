// Stand-in for the host platform: com.intellij.platform.ide.bootstrap.StartupUtil; the stand-in's start has no initial-start phase to wait for.
package com.intellij.platform.ide.bootstrap

import kotlinx.coroutines.CompletableDeferred

object StartupUtil {
  @JvmField val isInitialStart: CompletableDeferred<Any>? = null
}
