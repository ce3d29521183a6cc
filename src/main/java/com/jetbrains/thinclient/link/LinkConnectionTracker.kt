package com.jetbrains.thinclient.link

import com.jetbrains.thinclient.connection.ConnectionSettings
import com.jetbrains.thinclient.connection.flow.ConnectionFlowSource
import kotlinx.coroutines.flow.MutableStateFlow

// Runs the connection loop for the given settings and connection flows.
internal suspend fun LinkConnectionLoop.runConnectionTracker(
    settingsFlow: MutableStateFlow<ConnectionSettings?>,
    connectionFlow: ConnectionFlowSource
) {
    runConnectionLoop(settingsFlow, connectionFlow)
}
