/*
 * Starts the IDE as an unattended host and hands the remaining startup to a delegate starter.
 * Arguments are cleaned by dropping the first one and stripping remote-dev options. The first
 * cleaned argument picks the delegate. premain sets the active flag and runs the shared premain
 * before the delegate's premain. start runs the shared start with defaultPort, then the subclass
 * hook, then the delegate.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.ide.findStarter
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.HostPort
import com.jetbrains.rdserver.ports.HostPorts
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {

  private fun getCleanedArguments(args: List<String>): List<String> {
    return UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()
  }

  private fun getDelegateStarter(args: List<String>): ApplicationStarter {
    // If there is no first argument or no starter matches it, IdeStarter is used.
    return args.getOrNull(0)?.let(::findStarter) ?: IdeStarter()
  }

  open val defaultPort: HostPort = HostPorts.UNATTENDED

  override fun premain(args: List<String>) {
    // The flag is set before any other startup step.
    active = true
    UnattendedStarterUtil.premain()

    val cleanedArgs = getCleanedArguments(args)
    getDelegateStarter(cleanedArgs).premain(cleanedArgs)
  }

  /**
   * Runs after the shared start and before the delegate is chosen. The default does nothing.
   */
  open suspend fun beforeDelegatingInStart(args: List<String>) {
  }

  override suspend fun start(args: List<String>) {
    // The shared start gets the tail with remote-dev options still present.
    UnattendedStarterUtil.start(defaultPort, args.drop(1))

    val cleanedArgs = getCleanedArguments(args)
    beforeDelegatingInStart(cleanedArgs)

    val delegateStarter = getDelegateStarter(cleanedArgs)
    // Modern delegates run in the current context. Other delegates run main in a context chosen by
    // requiredModality.
    if (delegateStarter is ModernApplicationStarter) {
      delegateStarter.start(cleanedArgs)
    }
    else {
      // 2: run on EDT in any modality, 3: run outside of EDT
      val context: CoroutineContext = when (delegateStarter.requiredModality) {
        // An empty context keeps the caller's dispatcher.
        3 -> EmptyCoroutineContext
        2 -> Dispatchers.EDT + ModalityState.any().asContextElement()
        else -> Dispatchers.EDT
      }

      withContext(context) {
        delegateStarter.main(cleanedArgs)
      }
    }
  }

  override val isHeadless: Boolean = false

  override val canProcessExternalCommandLine: Boolean
    get() = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    return CommandLineProcessor.processExternalCommandLine(getCleanedArguments(args), currentDirectory).future.await()
  }

  companion object {
    /**
     * Volatile, so reads on other threads see the write made in premain.
     */
    @Volatile private var active = false

    /** Whether the host was started by this starter. */
    fun isActive(): Boolean = active
  }
}
