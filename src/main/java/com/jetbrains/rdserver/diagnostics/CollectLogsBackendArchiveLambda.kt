/*
 * Passes the collected user log triples, the unique name generator and the zip compressor to
 * archiveUserLogs and returns whatever it returns.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import java.io.File

internal suspend fun CollectLogsBackendArchiveLambda(
    userLogs: List<kotlin.Triple<File, String, String>>,
    prefixGenerator: UniqueNameGenerator,
    compressor: Compressor.Zip
) {
    return archiveUserLogs(userLogs, prefixGenerator, compressor)
}
