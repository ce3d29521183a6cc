/*
 * Checks that an SshConfig can connect and authenticate, and shows an error dialog when it cannot.
 * Both public entry points pass a different SshConnectionCheckUtil check into one private routine.
 * That routine copies the config into credentials, runs the check, picks the most specific error
 * text, and returns only the success flag. Callers must be on the event dispatch thread, which the
 * routine asserts before doing anything.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ide.IdeCoreBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfo
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.util.SshConnectStatus
import com.jetbrains.gateway.ssh.util.SshConnectionCheckUtil

internal object SshAuthenticationUi {

  data class SshConnectionStatus(val isSucceeded: Boolean)

  suspend fun checkConnectionAndAuthenticate(sshConfig: SshConfig): SshConnectionStatus {
    return checkConnectionAndAuthenticate(sshConfig, { SshConnectionCheckUtil.checkConnectionAndAuthenticate(it) })
  }

  suspend fun checkConnectionAndAuthenticateNoProgress(sshConfig: SshConfig): SshConnectionStatus {
    // Same flow as above, but runs the check variant without progress.
    return checkConnectionAndAuthenticate(sshConfig, { SshConnectionCheckUtil.checkConnectionAndAuthenticateNoProgress(it) })
  }

  private suspend fun checkConnectionAndAuthenticate(sshConfig: SshConfig,
                                                     checkConnection: suspend (RemoteCredentials) -> SshConnectStatus): SshConnectionStatus {
    // Fails fast off the EDT, since the error dialog below is Swing UI.
    ThreadingAssertions.assertEventDispatchThread()

    val remoteCredentials = sshConfig.copyToCredentials()
    val connectStatus: SshConnectStatus = checkConnection(remoteCredentials)

    val isSucceeded = connectStatus.isSucceeded

    if (!isSucceeded) {
      // The macOS hint comes first, then the detailed message, then the generic one. For example,
      // "No route to host" on Sequoia gives the local network hint, while "Connection refused"
      // gives the detailed message with that text.
      val errorMessage = (getMacOSLocalNetworkErrorSolutionMessage(connectStatus)
                          ?: connectStatus.errorMessage?.let { GatewayBundle.message("ssh.deploy.failed.to.connect.details", it) }
                          ?: GatewayBundle.message("ssh.deploy.failed.to.connect"))

      val dialogTitle = GatewayBundle.message("ssh.deploy.sshConnectionCheckFailed")

      Messages.showErrorDialog(errorMessage, dialogTitle)
    }

    // The dialog has already been shown on failure, so callers only branch on the flag.
    return SshConnectionStatus(isSucceeded)
  }

  private fun getMacOSLocalNetworkErrorSolutionMessage(connectionStatus: SshConnectStatus): String? {
    if (SystemInfo.isMacOSSequoia) {
      // Case-insensitive substring match; a null error message compares as not true and falls
      // through to null.
      if (connectionStatus.errorMessage?.contains("No route to host", ignoreCase = true) == true) {
        return IdeCoreBundle.message("mac15.local.network.issue.full.message")
      }
    }

    return null
  }

  private val logger = Logger.getInstance(SshAuthenticationUi::class.java)
}
