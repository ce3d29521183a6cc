package com.jetbrains.thinclient.link

import com.jetbrains.thinclient.connection.errors.RemoteDevException
import com.jetbrains.thinclient.ui.ControllerConnectionNotifications

internal class RemoteDevErrorHandler(private val e: Throwable, private val loop: LinkConnectionLoop) {

    fun invoke() {
        val cause = (e as RemoteDevException).userMessage()
        // The dialog's first parameter is left at its default value.
        ControllerConnectionNotifications.showRemoteDevErrorDialog(message = cause) { loop.terminate() }
    }
}
