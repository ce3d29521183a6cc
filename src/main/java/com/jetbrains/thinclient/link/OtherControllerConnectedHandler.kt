package com.jetbrains.thinclient.link

import com.jetbrains.thinclient.ui.ControllerConnectionNotifications

internal class OtherControllerConnectedHandler(private val loop: LinkConnectionLoop) {

    fun invoke() {
        // The dialog's first parameter is left at its default value.
        ControllerConnectionNotifications.showOtherControllerConnectedDialog { loop.terminate() }
    }
}
