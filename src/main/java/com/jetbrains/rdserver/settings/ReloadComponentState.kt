/*
 * Lets code in this module force a component's state reload, passing the name, effective keys and
 * reason unchanged to forceReloadComponentState.
 */
package com.jetbrains.rdserver.settings

import com.jetbrains.rd.platform.codeWithMe.settings.RdSettingsStorageService

internal suspend fun BackendPerClientSettingsStorageService.reloadComponentState(
  componentName: String,
  effectiveKeys: List<String>,
  reloadReason: RdSettingsStorageService.ReloadReason
) {
  forceReloadComponentState(componentName, effectiveKeys, reloadReason)
}
