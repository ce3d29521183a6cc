/*
 * Reads and replaces the connection state held through ConnectionDefaults and classifies
 * connection exceptions; the reporting method overwrites whatever state was current.
 */
package com.jetbrains.thinclient.link

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.state.ConnectionDefaults
import com.jetbrains.thinclient.connection.TerminationReason
import com.jetbrains.thinclient.connection.errors.RemoteDevException
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object LinkConnectionUtil {
    suspend fun getConnectionState(): ConnectionStateKind? {
        return ConnectionDefaults.getInstance().stateHolder().currentState()
    }

    suspend fun reportUnexpectedError(message: String) {
        // Records the message together with the UNEXPECTED_ERROR reason id in a Terminated state.
        ConnectionDefaults.setConnectionState(ConnectionStateKind.Terminated(TerminationReason.UNEXPECTED_ERROR.id(), message))
    }

    /**
     * True for RemoteDevException and its subclasses, false for every other Throwable.
     */
    fun isUnableToConnectError(e: Throwable): Boolean {
        return e is RemoteDevException
    }
}
