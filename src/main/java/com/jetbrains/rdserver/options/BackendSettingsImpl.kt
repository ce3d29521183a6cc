package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.Settings
import com.jetbrains.codeWithMe.model.RemoteSettingsSession

/**
 * The settings editor that a page sees while a client shows it: a page that it finds or selects may be changed through
 * it, so it is checked on apply; a selected page is shown to the client.
 */
internal class BackendSettingsImpl(
  private val remoteSettings: RemoteSettingsSession,
  private val host: BackendRemoteSettingsHost,
  private val probablyChangedConfigurables: MutableSet<UnnamedConfigurable>,
  private val providers: List<BackendTreeGroupProvider>,
) : Settings() {
  override fun find(id: String): Configurable? =
    providers.firstNotNullOfOrNull { it.find(id) }?.also { probablyChangedConfigurables.add(it) }

  override fun select(configurable: Configurable?) {
    configurable ?: return
    probablyChangedConfigurables.add(configurable)
    host.getComponent(configurable, true)
    remoteSettings.selectedConfigurableId.set((configurable as? com.intellij.openapi.options.SearchableConfigurable)?.id ?: configurable.displayName)
  }
}
