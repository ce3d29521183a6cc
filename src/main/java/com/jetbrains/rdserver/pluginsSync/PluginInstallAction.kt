/*
 * Wraps a plugin downloader so that invoking the action in a coroutine scope installs the plugin.
 */
package com.jetbrains.rdserver.pluginsSync

import com.intellij.openapi.updateSettings.impl.PluginDownloader
import kotlinx.coroutines.CoroutineScope

internal class PluginInstallAction(
    private val downloader: PluginDownloader
) {
    /**
     * Callable as action() only with a CoroutineScope receiver and from suspend code.
     */
    suspend operator fun CoroutineScope.invoke() {
        downloader.install()
    }
}
