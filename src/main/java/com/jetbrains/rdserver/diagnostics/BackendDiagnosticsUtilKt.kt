/*
 * Collects diagnostic logs from remote clients into a temporary zip and, after consent, sends that
 * zip to a client that asks for it. getLogsFromBackend first checks consent through
 * askForLogCollection, then calls collectLogsBackend. That function uses collectClientLogs and
 * getLogsFromClient to fetch every other remote client's archive concurrently, and archiveUserLogs
 * merges the archives into one zip. The zip goes out through FileTransmissionService and is
 * deleted once sending ends. User-visible strings come from decrypt, which reads tables built once
 * at load time and caches each decoded entry.
 */
@file:JvmName("BackendDiagnosticsUtilKt")

package com.jetbrains.rdserver.diagnostics

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.mapConcurrent
import com.intellij.platform.util.progress.reportProgress
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.remoteDev.util.addAllFromZip
import com.intellij.util.application
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.diagnostics.deleteTempDirectory
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService
import com.jetbrains.rd.platform.codeWithMe.diagnostics.LogTransmissionException
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

// The strings of this file are stored encrypted and decoded on first use.
private val encryptedStrings: Array<String?> =
  unpackStrings(24, "", '"', 45, "", ' ', 23, intArrayOf(58, 63, 57, 66, 52, 12, 70))
/**
 * Cache with one slot per entry of encryptedStrings (24 each); decryptString fills a slot on first
 * use, and null means not yet decoded.
 */
private val decryptedStrings: Array<String?> = arrayOfNulls(24)

/**
 * Logged under the BackendDiagnosticsHost category.
 */
private val logger: Logger = Logger.getInstance(BackendDiagnosticsHost::class.java)

/**
 * 256 entries, so any index masked with 0xff is valid; decryptString picks one seed per string by
 * the low byte of its first char.
 */
private val STRING_SEEDS = intArrayOf(
  245, 103, 200, 162, 228, 186, 235, 255, 82, 122,
  130, 241, 199, 40, 169, 144, 56, 110, 22, 107,
  83, 131, 154, 137, 73, 7, 182, 77, 184, 163,
  106, 31, 229, 92, 88, 225, 46, 100, 54, 174,
  214, 250, 201, 96, 183, 136, 231, 138, 60, 15,
  210, 89, 112, 251, 160, 246, 18, 157, 84, 168,
  121, 48, 146, 176, 50, 189, 4, 185, 227, 1,
  173, 217, 36, 179, 226, 5, 153, 213, 152, 8,
  211, 243, 64, 9, 145, 65, 75, 23, 12, 205,
  196, 74, 28, 150, 164, 195, 51, 111, 177, 207,
  52, 216, 66, 3, 223, 198, 17, 129, 29, 212,
  208, 234, 118, 42, 95, 102, 59, 202, 94, 181,
  232, 37, 148, 237, 62, 151, 247, 78, 49, 209,
  204, 105, 93, 249, 124, 215, 109, 113, 120, 35,
  90, 6, 119, 140, 99, 167, 116, 203, 87, 70,
  68, 61, 115, 81, 98, 221, 58, 220, 97, 10,
  47, 192, 141, 72, 161, 25, 128, 159, 254, 222,
  32, 244, 114, 149, 156, 33, 67, 63, 76, 233,
  193, 158, 218, 248, 57, 206, 104, 230, 188, 170,
  41, 133, 69, 14, 172, 178, 0, 134, 197, 101,
  155, 24, 20, 132, 135, 16, 143, 239, 165, 125,
  194, 127, 43, 45, 238, 85, 39, 171, 30, 236,
  123, 190, 126, 142, 19, 187, 224, 71, 26, 166,
  86, 180, 252, 11, 34, 79, 191, 139, 108, 13,
  91, 27, 44, 55, 253, 53, 117, 240, 80, 147,
  242, 219, 2, 38, 175, 21
)

/**
 * The zip holds only entries from userLogs, so with collectClientLogs false it is created but has
 * no client entries. Client fetching can be cancelled, but zipping cannot (false at the second
 * withProgress).
 */
internal suspend fun collectLogsBackend(project: Project?, collectClientLogs: Boolean): File {
  val userLogs = if (collectClientLogs) {
    withProgress(project, IdeBundle.message(decrypt(-944788911, 944784850, 944778739)), true) {
      collectClientLogs()
    }
  } else {
    emptyList()
  }
  // The file name prefix depends on whether the host runs in unattended mode.
  val target = if (UnattendedHostManager.getInstance().isUnattendedMode) decrypt(-944788909, 944789438, 944778739)
  else decrypt(-944788910, 944769184, 944778739)
  val date = SimpleDateFormat(decrypt(-944788907, 944793704, 944778739)).format(Date())
  // The third argument asks for deletion when the JVM exits, in case the file is never sent and
  // removed.
  val file = FileUtil.createTempFile(target + decrypt(-944788908, -944785998, 944778739) + date,
                                     decrypt(-944788905, -944788324, 944778739), true)
  withProgress(project, IdeBundle.message(decrypt(-944788903, 944775744, 944778739)), false) {
    // Zipping and deleting the merged archives block on disk, so they run on the IO dispatcher;
    // use closes the zip so it is complete before the file is returned.
    withContext(Dispatchers.IO) {
      Compressor.Zip(file).use { compressor ->
        archiveUserLogs(userLogs, UniqueNameGenerator(), compressor)
      }
    }
  }
  return file
}

/**
 * With no project there is no progress indicator; the action still runs in a child coroutineScope,
 * so its result and cancellation behave the same either way.
 */
private suspend fun <T> withProgress(project: Project?, title: String, cancellable: Boolean, action: suspend CoroutineScope.() -> T): T {
  return if (project != null) {
    withBackgroundProgress(project, title, cancellable, action)
  } else {
    coroutineScope {
      action(this)
    }
  }
}

/**
 * Each triple is (archive, client name, error text); an archive, an error, both or neither may be
 * present. Names are sanitized, then made unique, so two clients with the same name land under
 * distinct prefixes instead of overwriting each other's entries.
 */
internal fun archiveUserLogs(userLogs: List<Triple<File?, String, String?>>, prefixGenerator: UniqueNameGenerator, compressor: Compressor.Zip) {
  for ((archive, prefix, exceptionText) in userLogs) {
    val uniquePrefix = prefixGenerator.generateUniqueName(FileUtil.sanitizeFileName(prefix))
    if (archive != null) {
      // The client's archive is copied in under its prefix, then deleted, because it is no longer
      // needed once merged.
      compressor.addAllFromZip(archive.toPath(), uniquePrefix)
      deleteTempDirectory(archive.toPath())
    }
    if (exceptionText != null) {
      // A failed client is reported at error level with its raw name, so the failure shows up even
      // though the zip has nothing from it.
      logger.error(decrypt(-217639091, -217616317, 217616609) + prefix + decrypt(-217639092, 217628939, 217616609) + exceptionText)
    }
  }
}

/**
 * Reads the fingerprint records from the project fingerprint file path and keeps only each
 * record's fingerprint field.
 */
internal fun getFingerprints(): FingerprintsData {
  val manager = FingerprintJsonManager()
  val fingerprintsFilePath: Path = manager.getProjectFingerprintFilePath()
  val fingerprints = manager.getFingerprints(fingerprintsFilePath, true)
  return FingerprintsData(fingerprints.map { it.fingerprint })
}

/**
 * Returns null if the user declines or anything fails before sending starts. Otherwise it returns
 * the request's name and UUID, which lets the receiver match the incoming transfer. The transfer
 * itself is still running when this returns.
 */
internal suspend fun getLogsFromBackend(projectId: RdProjectId?, session: ClientAppSession): LogFileData? {
  logger.info(decrypt(-620001329, 619974004, 619970685))
  if (!askForLogCollection(projectId, session, session.name)) return null

  try {
    val backendLogsFile = collectLogsBackend(projectId?.toProject(), true)

    // The per-session service is looked up on the EDT.
    val transmissionHost = withContext(Dispatchers.EDT) {
      session.getService(FileTransmissionService::class.java)
    }
    val logRequest = FileTransmissionRequest(decrypt(-620001330, 619974547, 619970685), UUID.randomUUID())
    // handleAsync runs whether the send succeeds or fails, so the temporary zip is removed in both
    // cases.
    transmissionHost.sendFileAsync(backendLogsFile, logRequest).handleAsync { _, _ ->
      deleteTempDirectory(backendLogsFile.toPath())
    }

    return LogFileData(logRequest.name, logRequest.uuid)
  } catch (e: Throwable) {
    logger.warn(decrypt(-620001332, 619971500, 619970685), e)
    return null
  }
}

/**
 * The owner's own session needs no confirmation; any other requester must press OK in a dialog
 * shown on this host's UI under the local client id.
 */
private suspend fun askForLogCollection(projectId: RdProjectId?, appSession: ClientAppSession, requester: String): Boolean {
  if (appSession.isOwner) return true

  return withContext(Dispatchers.EDT + ClientId.localId.asContextElement()) {
    writeIntentReadAction {
      val answer = Messages.showOkCancelDialog(
        projectId?.toProject(),
        SplitBackendBundle.message(LogCollectionDialogStrings.decrypt(1680781374, -1680773630, -1680773172), requester, PathManager.getLogPath()),
        PlatformSplitBundle.message(LogCollectionDialogStrings.decrypt(1680781373, -1680796360, -1680773172)),
        SplitBackendBundle.message(LogCollectionDialogStrings.decrypt(1680781372, 1680779084, -1680773172)),
        CommonBundle.getCancelButtonText(),
        Messages.getWarningIcon()
      )
      // Cancel and closing the dialog both count as refusal, because only OK returns true.
      answer == Messages.OK
    }
  }
}

/**
 * Gathers the remote sessions of all projects in the current app session. When this code runs for
 * a remote client, that client is left out of its own collection.
 */
private suspend fun collectClientLogs(): List<Triple<File?, String, String?>> {
  val session = ClientSessionsUtil.getCurrentSession(application)
  val currentClient = if (session.isRemote) session.clientId else null
  val clients = session.getProjectSessions().flatMap { ClientSessionsManager.getProjectSessions(it.project, ClientKind.REMOTE) }
    .filter { it.clientId != currentClient }
    .map { it.appSession }
    .distinct()
  // Progress advances one step per client while clients are fetched concurrently. Only
  // LogTransmissionException becomes an error triple; any other exception propagates and aborts
  // the whole collection.
  val results  = reportProgress(clients.size) { transmitter ->
    clients.mapConcurrent { client ->
      transmitter.itemStep {
        try {
          Triple(getLogsFromClient(client), client.name, null)
        }
        catch (e: LogTransmissionException) {
          Triple(null, client.name, e.message)
        }
      }
    }
  }

  return results.toList()
}

/**
 * A null log request from the client's diagnostics host becomes a LogTransmissionException, which
 * collectClientLogs records as that client's error. Otherwise the request is handed to
 * getLogsFromClientStep inside an indeterminate progress step.
 */
suspend fun getLogsFromClient(session: ClientAppSession): File? {
  val diagnosticsHost = BackendDiagnosticsHost.getInstance(session)
  val clientName = session.name
  val request = diagnosticsHost.getLog() ?: throw LogTransmissionException(decrypt(1591125454, 1591127370, -1591139719))
  return indeterminateStep(IdeBundle.message(decrypt(1591125453, -1591138635, -1591139719))) {
    getLogsFromClientStep(request, clientName, session)
  }
}

/**
 * The three arguments are combined in decryptString: the table index is the low 16 bits of
 * indexPart xor methodKey xor the mask, and the key is keyPart xor methodKey.
 */
private fun decrypt(indexPart: Int, keyPart: Int, methodKey: Int): String =
  decryptString(encryptedStrings, decryptedStrings, 0xffff87a2.toInt(), STRING_SEEDS, indexPart, keyPart, methodKey)

/**
 * A separate string table with its own mask and seeds, used only for the consent dialog texts,
 * decoded by the same decryptString.
 */
private object LogCollectionDialogStrings {
  private val encrypted: Array<String?> =
    unpackStrings(4, "", '/', 5, "", '\u0018', 27, intArrayOf(15, 79, 2, 7, 33, 27, 113))
  private val decrypted: Array<String?> = arrayOfNulls(4)
  private val seeds = intArrayOf(
    130, 247, 232, 151, 245, 45, 121, 20, 6, 79,
    96, 23, 246, 56, 73, 81, 70, 17, 166, 187,
    197, 62, 65, 129, 25, 95, 118, 35, 168, 38,
    88, 169, 64, 18, 200, 54, 111, 219, 152, 221,
    57, 3, 39, 170, 199, 105, 159, 251, 191, 143,
    125, 92, 202, 77, 103, 165, 134, 180, 74, 220,
    164, 214, 42, 254, 86, 237, 116, 119, 190, 26,
    189, 14, 148, 128, 173, 29, 231, 10, 222, 255,
    198, 171, 233, 43, 154, 126, 252, 225, 211, 1,
    137, 155, 204, 138, 99, 133, 112, 157, 2, 201,
    146, 60, 114, 184, 89, 117, 100, 239, 93, 36,
    7, 12, 22, 98, 185, 186, 217, 19, 156, 161,
    195, 83, 160, 16, 106, 238, 194, 87, 67, 253,
    226, 50, 48, 196, 142, 147, 234, 207, 120, 49,
    33, 139, 47, 149, 210, 205, 78, 30, 75, 131,
    123, 224, 153, 27, 127, 179, 218, 227, 76, 242,
    91, 90, 250, 243, 230, 135, 84, 9, 163, 136,
    158, 177, 203, 37, 41, 40, 113, 34, 0, 175,
    108, 110, 216, 82, 181, 141, 162, 53, 249, 21,
    192, 104, 223, 209, 241, 11, 94, 213, 228, 51,
    229, 183, 167, 15, 5, 52, 31, 8, 4, 46,
    174, 63, 24, 69, 178, 68, 144, 97, 240, 235,
    58, 102, 140, 145, 193, 109, 208, 132, 66, 107,
    115, 176, 248, 61, 59, 122, 150, 72, 244, 13,
    172, 182, 206, 80, 188, 85, 28, 215, 44, 124,
    212, 101, 32, 71, 236, 55
  )

  fun decrypt(indexPart: Int, keyPart: Int, methodKey: Int): String =
    decryptString(encrypted, decrypted, 0xffffdff3.toInt(), seeds, indexPart, keyPart, methodKey)
}

// Splits each blob into length-prefixed chunks and XORs every chunk with the blob key and a 7-value cycle.
private fun unpackStrings(count: Int, firstBlob: String, firstLength: Char, firstKey: Int,
                          secondBlob: String, secondLength: Char, secondKey: Int, mixKeys: IntArray): Array<String?> {
  // The index keeps counting across both blobs, so entries from the second blob follow those from
  // the first.
  val table = arrayOfNulls<String>(count)
  var index = 0
  for ((blob, startLength, key) in listOf(Triple(firstBlob, firstLength, firstKey), Triple(secondBlob, secondLength, secondKey))) {
    // Chunk layout is chunk, length char, chunk, and so on. For a start length of 3, chars 0 to 2
    // form the first chunk, char 3 gives the next length, and the next chunk starts at 4 because
    // offset++ skips the length char.
    var length = startLength.code
    var offset = -1
    while (true) {
      offset++
      val chars = blob.substring(offset, offset + length).toCharArray()
      for (position in chars.indices) {
        // The mix position restarts at 0 for each chunk, so every chunk's char 0 uses mixKeys[0].
        chars[position] = (chars[position].code xor (key xor mixKeys[position % 7])).toChar()
      }
      table[index++] = String(chars).intern()
      offset += length
      if (offset >= blob.length) break
      length = blob[offset].code
    }
  }
  return table
}

private fun decryptString(encrypted: Array<String?>, decrypted: Array<String?>, indexMask: Int, seeds: IntArray,
                          indexPart: Int, keyPart: Int, methodKey: Int): String {
  // Only the low 16 bits are used, so the value is a non-negative index into the table.
  val index = (indexPart xor methodKey xor indexMask) and 0xffff
  if (decrypted[index] == null) {
    val chars = encrypted[index]!!.toCharArray()
    val seed = seeds[chars[0].code and 0xff]
    val key = keyPart xor methodKey
    // Subtraction can go negative, so 256 is added to wrap it into 0 to 255. For example, a low
    // byte of 16 with seed 200 gives 16 − 200 = −184, then 72.
    var evenKey = (key and 0xff) - seed
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((key and 0xffff) ushr 8) - seed
    if (oddKey < 0) {
      oddKey += 256
    }
    for (position in chars.indices) {
      // Even and odd positions use separate running keys. After each char, its key is rotated
      // right by 3 within 8 bits and XORed with the decoded char, for example 9 (00001001) rotates
      // to 33 (00100001). Each char therefore depends on the previous decoded char of the same
      // parity.
      if (position % 2 == 0) {
        chars[position] = (chars[position].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
      }
      else {
        chars[position] = (chars[position].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
      }
    }
    // Interned and cached, so later calls return the same String without decoding again.
    decrypted[index] = String(chars).intern()
  }
  return decrypted[index]!!
}
