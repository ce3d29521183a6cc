/*
 * Sends each registered ColorSettingsPage to the registry: the host turns the page into a page
 * model, which is fired on the DefaultRegistryModel colorSettingsPage signal.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.ide.model.highlighterRegistration.AbstractRegistryModel
import com.jetbrains.ide.model.highlighterRegistration.DefaultRegistryModel
import kotlinx.coroutines.CoroutineScope

private class BackendHighlighterRegistrationsHostBindWithModelAction(
  private val registry: AbstractRegistryModel,
  private val host: BackendHighlighterRegistrationsHost
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // Safe iteration lets later pages still go out if one extension fails.
    ColorSettingsPage.EP_NAME.forEachExtensionSafe { page ->
      (registry as DefaultRegistryModel).colorSettingsPage
        .fire(host.createPageModel(page))
    }
  }
}
