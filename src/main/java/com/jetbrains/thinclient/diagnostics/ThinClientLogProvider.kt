/*
 * Sorts client session log folders into two groups for the logs uploader: folders whose saved
 * fingerprints the host knows, and all others. getAdditionalLogFiles finds the log root, asks
 * ThinClientDiagnosticsService for the host's fingerprints, reads each matching folder's sessions
 * file through FingerprintJsonManager, and uses hasMatchingFp to choose a group. The folder-name
 * pattern and the entry titles are not written as literals; decryptString decodes them from a
 * table that the companion init builds once, then caches each decoded string.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.ide.logsUploader.LogProvider
import com.intellij.ide.logsUploader.LogProvider.LogsEntry
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.fingerprint.Fingerprint
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import java.nio.file.Path
import kotlin.io.path.name
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Collects client session log folders for the logs uploader
 */
class ThinClientLogProvider : LogProvider {
  /**
   * Returns two entries (matching sessions first, then the rest), one entry for the whole root
   * when it cannot be listed, or an empty list if any exception occurs.
   */
  override fun getAdditionalLogFiles(project: Project?): List<LogsEntry> {
    // The same key goes to every decryptString call in this method; each call's other two
    // arguments pick the table slot and the decoding seed.
    val stringKey = 113287639480474L.toInt()
    val path = decryptString(-712889730 - -8774, -712889730 - -19570, stringKey)
    // The decoded string becomes the regex that both the current log folder and each candidate
    // folder must fully match.
    val disconnectedClientLogFolderPattern = path.toRegex()
    val clientSessionDiagnosticsDir = PathManager.getLogDir()
    // If the current log folder is itself a session folder, its parent is the root to scan and it
    // is remembered as the active session; otherwise the log folder is the root.
    val (singleClientSessionDiagnosticsDir, logRootDir) = if (disconnectedClientLogFolderPattern.matches(clientSessionDiagnosticsDir.name)) {
      clientSessionDiagnosticsDir to clientSessionDiagnosticsDir.parent
    } else {
      null to clientSessionDiagnosticsDir
    }

    try {
      // This is null when there is no project, or when the service does not answer within the
      // timeout, because withTimeoutOrNull then yields null.
      val fingerprintsFromFingerprintLifetimeManager = project?.let {
        runBlockingCancellable {
          withTimeoutOrNull(GET_FINGERPRINTS_TIMEOUT.seconds) {
            ThinClientDiagnosticsService.getInstance(project).getFingerprints()
          }
        }
      }?.fingerprints

      val sessionsWithMatchingFingerprint = mutableListOf<Path>()
      val restOfTheSessions = mutableListOf<Path>()
      val directories = logRootDir.toFile().listFiles()
      // listFiles gives null when the root is not a readable directory, so the whole root is sent
      // as one entry instead.
      if (directories == null) {
        return listOf(LogsEntry("", listOf(logRootDir)))
      }
      for (directory in directories) {
        if (!directory.isDirectory || !disconnectedClientLogFolderPattern.matches(directory.name)) {
          continue
        }
        val sessionsFile = directory.resolve(FingerprintJsonManager.SESSIONS_JSON)
        // A folder without a sessions file has no client fingerprints, so it can only match
        // through the fallback below.
        val fingerprintsFromLifetimeManager = if(!sessionsFile.exists()) {
          emptyList()
        } else {
          FingerprintJsonManager().getFingerprints(sessionsFile.toPath(), false)
        }

        val hasMatchingFingerprint = hasMatchingFp(fingerprintsFromLifetimeManager, fingerprintsFromFingerprintLifetimeManager)
        // When host fingerprints could not be fetched, the folder the client is logging to now
        // still counts as matching.
        if (hasMatchingFingerprint || (fingerprintsFromFingerprintLifetimeManager == null && directory.name == singleClientSessionDiagnosticsDir?.name)) {
          sessionsWithMatchingFingerprint.add(directory.toPath())
        } else {
          restOfTheSessions.add(directory.toPath())
        }
      }
      return listOf(
        LogsEntry(decryptString(-712889730 - -8776, -712889730 - -16066, stringKey), sessionsWithMatchingFingerprint),
        LogsEntry(decryptString(-712889730 - -8777, 712889730 - 20172, stringKey), restOfTheSessions)
      )
    }
    catch (e: Exception) {
      LOG.error(decryptString(-712889730 - -8770, 712889730 - 21013, stringKey), e)
      return emptyList()
    }
  }

  // true when one of the client fingerprints is known by the host
  private fun hasMatchingFp(
    clientFingerprints: List<Fingerprint>,
    hostFingerprints: List<String>?,
  ): Boolean {
    // This is false when the host list is null or the client list is empty. Otherwise it is true
    // once any client fingerprint string appears in the host list.
    val hostAllowsClientFingerprint = hostFingerprints?.let { fingerprints ->
      clientFingerprints.any { clientFp ->
        clientFp.fingerprint in fingerprints
      }
    } ?: false
    return hostAllowsClientFingerprint
  }

  companion object {
    /**
     * Seconds to wait for the host's fingerprints before going on without them.
     */
    const val GET_FINGERPRINTS_TIMEOUT = 10

    // XOR masks applied by character position when unpacking the string table
    private val CHUNK_MASKS = intArrayOf(49, 95, 74, 80, 32, 70, 50)

    // substitution table indexed by the first character of an encrypted string
    private val KEY_TABLE = intArrayOf(
      121, 183, 130, 76, 50, 207, 155, 21, 213, 20, 97, 148, 194, 53, 30, 205,
      228, 145, 88, 203, 113, 31, 218, 245, 129, 192, 95, 104, 254, 166, 250, 233,
      112, 133, 62, 42, 16, 180, 4, 138, 169, 171, 199, 137, 158, 135, 237, 193,
      146, 3, 119, 101, 73, 118, 216, 32, 35, 91, 164, 150, 82, 85, 81, 191,
      79, 236, 246, 23, 39, 6, 117, 18, 51, 65, 196, 40, 230, 210, 0, 132,
      172, 186, 208, 48, 72, 70, 46, 162, 161, 195, 49, 41, 14, 115, 8, 160,
      252, 204, 106, 174, 168, 248, 131, 105, 212, 242, 47, 202, 179, 222, 226, 57,
      75, 103, 86, 67, 156, 1, 184, 255, 12, 54, 99, 198, 122, 84, 114, 142,
      2, 100, 27, 7, 59, 152, 124, 141, 182, 25, 52, 224, 109, 43, 140, 239,
      219, 243, 19, 185, 211, 247, 223, 181, 34, 98, 209, 225, 94, 221, 170, 120,
      44, 92, 235, 206, 214, 251, 157, 244, 227, 217, 165, 66, 77, 33, 22, 167,
      139, 78, 61, 71, 201, 234, 28, 163, 9, 173, 10, 232, 127, 63, 125, 90,
      83, 136, 24, 149, 93, 5, 36, 144, 143, 96, 56, 128, 123, 151, 190, 229,
      187, 159, 197, 249, 253, 26, 80, 89, 111, 108, 74, 188, 102, 240, 231, 29,
      178, 220, 107, 15, 38, 189, 17, 175, 177, 154, 200, 58, 215, 55, 45, 116,
      69, 241, 60, 153, 176, 126, 110, 238, 147, 68, 87, 13, 11, 37, 64, 134
    )

    /**
     * Five encoded strings filled by init; decryptedStrings holds their decoded forms at the same
     * indexes.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings = arrayOfNulls<String>(5)

    // unpacks the length-prefixed string chunks of both sources into the encrypted table
    init {
      val strings = arrayOfNulls<String>(5)
      var count = 0
      var source = ""
      var length = source.length
      // Each chunk's length is the code of the character just before it. The first chunk's length
      // is given here because no prefix character comes before it.
      var chunkLength = '5'.code
      var position = -1
      var xorKey = 29
      var secondPass = false
      while (true) {
        position++
        val chars = source.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // Each character is XORed with the pass key combined with a mask chosen by its position
          // modulo 7, so the masks repeat every seven characters.
          chars[index] = (chars[index].code xor (xorKey xor CHUNK_MASKS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        // The character right after a chunk holds the next chunk's length.
        if (position < length) {
          chunkLength = source[position].code
          continue
        }
        if (secondPass) {
          break
        }
        // The second pass uses a different key and starts with a fixed chunk length, and the loop
        // ends once it is used up.
        source = ""
        length = source.length
        chunkLength = 5
        position = -1
        xorKey = 81
        secondPass = true
      }
      encryptedStrings = strings
    }

    // decodes an entry of the encrypted table on first use and caches it
    private fun decryptString(index: Int, mask: Int, key: Int): String {
      // The slot index comes from the call's index and key, and it must fall within the five-entry
      // table.
      val slot = (index xor key xor 0x745e) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The first encoded character's low byte picks a shift from KEY_TABLE, and that shift is
        // subtracted from both byte keys.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val seed = mask xor key
        var evenKey = (seed and 0xff) - shift
        // The key wraps into 0..255, for example a seed byte of 10 with shift 30 gives -20 + 256 =
        // 236.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((seed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key rotates right by 3 within 8 bits, so 1 becomes 32. It is then XORed with the
            // character just decoded, so each character's key depends on the ones before it.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded string is cached, so each slot is decoded at most once.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}

/**
 * This file-level logger is used by the error path in getAdditionalLogFiles.
 */
private val LOG = com.intellij.openapi.diagnostic.logger<ThinClientLogProvider>()
