/*
 * Fetches one client session's logs without ever throwing: the triple holds the logs file, the
 * session name and null on success, or null, the name and the exception message on any failure.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.diagnostics.LogTransmissionException
import java.io.File
import java.util.concurrent.CancellationException

internal suspend fun CollectClientLogsSessionLambda(
    session: ClientAppSession
): kotlin.Triple<File?, String, String?> {
    val name = session.name
    try {
        val logs = getLogsFromClient(session)
        return kotlin.Triple(logs, name, null)
    } catch (e: CancellationException) {
        return kotlin.Triple(null, name, e.message)
    } catch (e: LogTransmissionException) {
        return kotlin.Triple(null, name, e.message)
    } catch (e: Throwable) {
        return kotlin.Triple(null, name, e.message)
    }
}
