package com.jetbrains.gateway.statistics

/** Counts how the user goes through the connection wizard, for the usage statistics. */
object GatewayUsagesCollector {
  val events: MutableMap<String, Int> = java.util.concurrent.ConcurrentHashMap()

  private fun log(event: String) {
    events.merge(event, 1, Int::plus)
  }

  fun onUseDownloadLinkClick() = log("download.link")
  fun onUploadInstallerClick() = log("upload.installer")
  fun onJetbrainsInstallerClick() = log("suggested.installer")
  fun onLeavingPanelClick(panel: Class<*>) = log("leave.${panel.simpleName}")
  fun installationSourceSelected(source: String, isDefault: Boolean) = log("source.$source" + if (isDefault) ".default" else "")
}
