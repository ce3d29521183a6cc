/*
 * Defines an extension point whose implementations declare an argument name and a handler that
 * takes a string argument.
 */
package com.jetbrains.thinclient.starter

import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@ApiStatus.Experimental
interface ThinClientStarterArgConsumer {
  val argName: String

  /**
   * The scope is nullable, so implementations must cope with having no coroutine scope.
   */
  fun consume(arg: String, asyncCoroutineScope: CoroutineScope?)

  companion object {
    val EP: ExtensionPointName<ThinClientStarterArgConsumer> =
        ExtensionPointName.create<ThinClientStarterArgConsumer>("")
  }
}
