/*
 * Watches the protocol's projectIsReady events for this project's id and completes
 * endpointConnected on the first one reporting ready, with listening bound to serviceLifetime.
 */
package com.jetbrains.rdserver.settings

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.settingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rdserver.core.protocol

internal suspend fun BackendPerClientSettingsStorageService.observeProjectReady(project: Project) {
  val endpoints = serviceLifetime
  val myProjectId = project.rdProjectId
  val sourceEx = appSession.protocol.settingsModel.projectIsReady
  // Completes endpointConnected once the client reports this project as ready, then stops listening
  sourceEx.adviseUntil(endpoints) { event ->
    if (event.newValueOpt != true) return@adviseUntil false
    if (myProjectId != event.key) return@adviseUntil false
    endpointConnected.complete(Unit)
    true
  }
}
