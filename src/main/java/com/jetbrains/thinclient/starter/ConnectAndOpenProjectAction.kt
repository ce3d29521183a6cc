package com.jetbrains.thinclient.starter

import com.intellij.ui.ExperimentalUI

internal class ConnectAndOpenProjectAction(private val owner: ThinClientStarterBase) {

    operator fun invoke() {
        // Reapply the default look and feel before the project is opened
        ExperimentalUI.getInstance().saveCurrentValueAndReapplyDefaultLaf()

        owner.needsToStoreNewUiInStart = false
    }
}
