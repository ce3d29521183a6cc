/*
 * Decides per host whether this process connects or leaves the host to another client process, by
 * taking an exclusive lock on a file in the system directory's thin-client folder. The lock stays
 * held for as long as the returned DirectConnection keeps it.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.application.PathManager
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.outcome.ConnectionOutcome
import com.jetbrains.thinclient.connection.outcome.ConnectionRedirect
import com.jetbrains.thinclient.connection.outcome.DirectConnection
import com.jetbrains.thinclient.link.ConnectionFlowArguments
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.StandardOpenOption

/** Forms the client's connection to a host; another client process that already serves the host gets it instead. */
object ConnectionFlow {
  fun tryFormConnection(args: ConnectionFlowArguments): ConnectionOutcome {
    val locks = Files.createDirectories(PathManager.getSystemDir().resolve("thin-client"))
    // The file name is the authority with each ':' turned into '_', so host:5990 locks
    // host_5990.lock and each host and port gets its own file.
    val channel = FileChannel.open(locks.resolve(args.authority.authority.orEmpty().replace(':', '_') + ".lock"),
                                   StandardOpenOption.CREATE, StandardOpenOption.WRITE)
    // tryLock gives null while another process holds the lock; this channel is then closed and the
    // outcome is a redirect.
    val lock = channel.tryLock() ?: return ConnectionRedirect(args).also { channel.close() }
    return DirectConnection(args, lock)
  }

  /**
   * Needs setupConnectionSession to have run first, or ensureSessionCreated throws.
   */
  internal fun fail(message: String) =
    ConnectionSession.ensureSessionCreated().connectionState()
      .set(ConnectionStateKind.Terminated(TerminationReason.UNEXPECTED_ERROR.exitCode(), message))
}
