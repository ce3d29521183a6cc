/*
 * Runs the client-log collection for one session as a single item step of the given progress
 * reporter and returns that step's result triple.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.platform.util.progress.ProgressReporter
import java.io.File

internal suspend fun CollectClientLogsReporterLambda(
    reporter: ProgressReporter,
    session: ClientAppSession
): kotlin.Triple<File?, String, String?> {
    return reporter.itemStep {
        CollectClientLogsSessionLambda(session)
    }
}
