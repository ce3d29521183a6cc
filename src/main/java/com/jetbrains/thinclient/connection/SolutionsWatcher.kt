/*
 * Watches the solutions map of the registry's client and launches one watcher coroutine for each
 * entry, passing along that entry's lifetime, then suspends until the caller is cancelled.
 */
package com.jetbrains.thinclient.connection

import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

internal class SolutionsWatcher(private val solutionRegistry: SolutionRegistry) {
  suspend operator fun invoke(scope: CoroutineScope, lifetime: com.jetbrains.rd.util.lifetime.Lifetime) {
    // A supervisor child scope keeps one failing entry watcher from cancelling the others or this
    // scope.
    val scope = scope.childScope(supervisor = true)
    SolutionRegistry.client(solutionRegistry).solutions.view(lifetime) { lifetime, entry -> launchEntryWatcher(scope, solutionRegistry, lifetime, entry) }
    awaitCancellation()
  }

  private fun launchEntryWatcher(
    scope: CoroutineScope,
    registry: SolutionRegistry,
    lifetime: com.jetbrains.rd.util.lifetime.Lifetime,
    entry: Map.Entry<Any?, Any?>,
  ) {
    // UNDISPATCHED starts the watcher immediately inside the view callback until its first
    // suspension.
    scope.launch(start = CoroutineStart.UNDISPATCHED) { EntryWatcherJob(lifetime, registry, entry).invoke(this) }
  }
}
