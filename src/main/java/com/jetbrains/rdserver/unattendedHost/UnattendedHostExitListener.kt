/*
 * On application shutdown, tells the controller session of a remote dev host that the host is
 * ending, sending RESTARTED for a restart and EXIT otherwise.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.AppLifecycleListener
import com.intellij.idea.AppMode
import com.jetbrains.codeWithMe.model.UnattendedHostTerminationReason
import com.jetbrains.rd.platform.util.getApplicationOrNull
import com.jetbrains.rdserver.connection.HostConnectionManager

class UnattendedHostExitListener : AppLifecycleListener {
  override fun appWillBeClosed(isRestart: Boolean) {
    if (!AppMode.isRemoteDevHost()) return
    val connectionManager: HostConnectionManager = UnattendedHostManager.getInstance().connectionManager
    val reason = if (isRestart) UnattendedHostTerminationReason.RESTARTED else UnattendedHostTerminationReason.EXIT
    // No notification is sent unless the universal starter is active.
    if (!UnattendedHostUniversalStarter.isActive()) return
    val application = getApplicationOrNull() ?: return
    // Without a controller session the notification is skipped.
    connectionManager.notifyConnectionTermination(application.getControllerSessionOrNull() ?: return, reason)
  }
}
