/*
 * Gathers diagnostic logs from the backend and, when asked, from every connected client, and packs
 * them into one zip. collectLogs first calls collectClientLogs. That method waits for each user's
 * client to publish a log-transfer answer and records a status line for each user that offered
 * nothing. It then pulls all offered archives concurrently and shows the statuses in a dialog.
 * Next, each client zip's entries are copied under a per-user prefix into the archive that
 * packLogs builds. Text shown, logged or used as a bundle key comes from a lazily filled table of
 * decoded strings in the companion object.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.ide.actions.CollectZippedLogsAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchLongBackground
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.application
import com.intellij.util.io.Compressor
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.diagnostics.CodeWithMeCollectZippedLogsActionBase
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.getClientId
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import kotlinx.coroutines.future.asCompletableFuture
import java.io.File
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.zip.ZipInputStream

class BackendCollectZippedLogsAction : CodeWithMeCollectZippedLogsActionBase(), DumbAware {
  companion object {
    // Strings of this class are kept encoded and decoded lazily on first use
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    init {
      // There are 33 slots, filled in order by count, so the two blobs together must yield no more
      // than 33 segments or strings[count++] goes out of bounds.
      val strings = arrayOfNulls<String>(33)
      var count = 0
      // each blob starts with a segment of known length, every further segment is prefixed by its length
      for ((blob, firstLength, blobKey) in listOf(Triple("", 15, 86), Triple("", 12, 39))) {
        var offset = 0
        var length = firstLength
        while (true) {
          val chars = blob.substring(offset, offset + length).toCharArray()
          for (j in chars.indices) {
            // The mask is picked by position mod 7, so it repeats every seven characters; for j =
            // 8 the mask is segmentMask(1) = 56, and with blob key 86 the character is xored with
            // 86 xor 56 = 110.
            chars[j] = (chars[j].code xor (blobKey xor segmentMask(j % 7))).toChar()
          }
          strings[count++] = String(chars).intern()
          offset += length
          // Reaching the blob's end ends that blob; otherwise the next character holds the
          // following segment's length, and the increment below skips over it.
          if (offset >= blob.length) break
          length = blob[offset].code
          offset++
        }
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(33)
    }

    private val LOG: Logger = Logger.getInstance(BackendCollectZippedLogsAction::class.java)

    /**
     * Positions 0 to 5 have their own values, and position 6 falls through to 62.
     */
    private fun segmentMask(position: Int): Int = when (position) {
      0 -> 56
      1 -> 56
      2 -> 51
      3 -> 57
      4 -> 119
      5 -> 65
      else -> 62
    }

    /**
     * The selector is the low byte of a string's first encoded character, so only 0 to 255 occur;
     * 255 reaches the else branch and yields 36.
     */
    private fun keyOffset(selector: Int): Int = when (selector) {
      0 -> 208; 1 -> 134; 2 -> 21; 3 -> 193; 4 -> 133; 5 -> 20; 6 -> 118; 7 -> 242
      8 -> 166; 9 -> 184; 10 -> 4; 11 -> 154; 12 -> 218; 13 -> 250; 14 -> 78; 15 -> 2
      16 -> 48; 17 -> 8; 18 -> 13; 19 -> 60; 20 -> 1; 21 -> 41; 22 -> 22; 23 -> 152
      24 -> 54; 25 -> 135; 26 -> 169; 27 -> 197; 28 -> 125; 29 -> 97; 30 -> 151; 31 -> 136
      32 -> 206; 33 -> 141; 34 -> 93; 35 -> 108; 36 -> 240; 37 -> 30; 38 -> 236; 39 -> 5
      40 -> 73; 41 -> 116; 42 -> 86; 43 -> 0; 44 -> 103; 45 -> 32; 46 -> 252; 47 -> 216
      48 -> 76; 49 -> 26; 50 -> 69; 51 -> 164; 52 -> 18; 53 -> 174; 54 -> 29; 55 -> 191
      56 -> 126; 57 -> 23; 58 -> 202; 59 -> 219; 60 -> 192; 61 -> 224; 62 -> 185; 63 -> 16
      64 -> 106; 65 -> 165; 66 -> 254; 67 -> 89; 68 -> 39; 69 -> 10; 70 -> 182; 71 -> 45
      72 -> 142; 73 -> 123; 74 -> 35; 75 -> 234; 76 -> 90; 77 -> 232; 78 -> 100; 79 -> 109
      80 -> 12; 81 -> 239; 82 -> 201; 83 -> 248; 84 -> 203; 85 -> 52; 86 -> 37; 87 -> 173
      88 -> 175; 89 -> 71; 90 -> 181; 91 -> 253; 92 -> 63; 93 -> 188; 94 -> 190; 95 -> 205
      96 -> 220; 97 -> 228; 98 -> 167; 99 -> 87; 100 -> 65; 101 -> 176; 102 -> 46; 103 -> 62
      104 -> 61; 105 -> 245; 106 -> 255; 107 -> 187; 108 -> 6; 109 -> 84; 110 -> 189; 111 -> 235
      112 -> 160; 113 -> 24; 114 -> 145; 115 -> 17; 116 -> 204; 117 -> 225; 118 -> 3; 119 -> 96
      120 -> 168; 121 -> 157; 122 -> 241; 123 -> 9; 124 -> 34; 125 -> 117; 126 -> 226; 127 -> 207
      128 -> 131; 129 -> 14; 130 -> 44; 131 -> 77; 132 -> 172; 133 -> 42; 134 -> 146; 135 -> 144
      136 -> 155; 137 -> 122; 138 -> 85; 139 -> 31; 140 -> 94; 141 -> 115; 142 -> 58; 143 -> 162
      144 -> 171; 145 -> 243; 146 -> 128; 147 -> 222; 148 -> 177; 149 -> 147; 150 -> 53; 151 -> 231
      152 -> 15; 153 -> 66; 154 -> 72; 155 -> 247; 156 -> 119; 157 -> 143; 158 -> 212; 159 -> 56
      160 -> 214; 161 -> 75; 162 -> 137; 163 -> 221; 164 -> 213; 165 -> 68; 166 -> 51; 167 -> 194
      168 -> 99; 169 -> 150; 170 -> 43; 171 -> 229; 172 -> 148; 173 -> 153; 174 -> 217; 175 -> 156
      176 -> 233; 177 -> 70; 178 -> 50; 179 -> 88; 180 -> 159; 181 -> 179; 182 -> 215; 183 -> 210
      184 -> 57; 185 -> 49; 186 -> 104; 187 -> 170; 188 -> 163; 189 -> 105; 190 -> 91; 191 -> 223
      192 -> 140; 193 -> 38; 194 -> 209; 195 -> 161; 196 -> 132; 197 -> 11; 198 -> 110; 199 -> 59
      200 -> 81; 201 -> 195; 202 -> 19; 203 -> 28; 204 -> 180; 205 -> 64; 206 -> 249; 207 -> 40
      208 -> 238; 209 -> 101; 210 -> 196; 211 -> 80; 212 -> 139; 213 -> 112; 214 -> 67; 215 -> 200
      216 -> 178; 217 -> 237; 218 -> 113; 219 -> 211; 220 -> 251; 221 -> 79; 222 -> 121; 223 -> 27
      224 -> 92; 225 -> 227; 226 -> 107; 227 -> 83; 228 -> 127; 229 -> 230; 230 -> 138; 231 -> 114
      232 -> 246; 233 -> 186; 234 -> 129; 235 -> 149; 236 -> 74; 237 -> 102; 238 -> 95; 239 -> 120
      240 -> 98; 241 -> 124; 242 -> 158; 243 -> 130; 244 -> 33; 245 -> 25; 246 -> 199; 247 -> 244
      248 -> 82; 249 -> 183; 250 -> 7; 251 -> 198; 252 -> 55; 253 -> 111; 254 -> 47
      else -> 36
    }

    /**
     * The slot index is selector xor key xor 0x58a4, cut to 16 bits, and it must land in 0..32.
     * Only the first call for a slot decodes and caches it; later calls return the cached string,
     * and their seed has no effect.
     */
    private fun decryptString(selector: Int, seed: Int, key: Int): String {
      val index = (selector xor key xor 0x58a4) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // One offset, chosen by the first encoded character, is subtracted from both running keys
        // below.
        val offset = keyOffset(chars[0].code and 0xff)
        val mixed = seed xor key
        // The even key starts from the low byte of seed xor key and the odd key from the next
        // byte, each minus the offset and wrapped into 0..255; a low byte of 10 with offset 20
        // gives -10 + 256 = 246.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // After each decoded character, the key for that parity is rotated right by 3 within 8
            // bits and xored with that character. Each character therefore depends on every
            // earlier character of the same parity. Rotating 1 gives 32, which is then xored with
            // the character.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }

  /**
   * update then runs off the UI thread, so it may query UserManager directly.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(event: AnActionEvent) {
    // With no project, or a project with no users, the action is hidden and disabled.
    event.presentation.isEnabledAndVisible = event.project?.let { UserManager.getInstance(it).users.isNotEmpty() } ?: false
  }

  override fun getProductName(project: Project?): String {
    // toInt keeps only the low 32 bits of the literal, and that value is passed as the key to
    // decryptString.
    val stringKey = 122093413978325L.toInt()
    // Unattended mode and normal mode each use a different decoded bundle key, so the two modes
    // get different names.
    return if (UnattendedHostManager.getInstance().isUnattendedMode) {
      CodeWithMePlatformBundle.getMessage(decryptString(378661230 - 24829, 378661230 - 26023, stringKey))
    }
    else {
      CodeWithMePlatformBundle.getMessage(decryptString(378661230 - 24827, -378661230 + 17771, stringKey))
    }
  }

  override fun collectLogs(project: Project?, indicator: ProgressIndicator, collectClientLogs: Boolean): File {
    // When client logs are requested, project must be non-null, or the !! throws before any
    // packing starts.
    val clientLogs = if (collectClientLogs) collectClientLogs(project!!, indicator) else emptyList()
    // packLogs hands a compressor to this block so that client entries are added to the archive it
    // produces; the result is then converted to a File.
    return CollectZippedLogsAction.packLogs(project) { compressor: Compressor ->
      val stringKey = 49040848073567L.toInt()
      for ((userModel, zipFile) in clientLogs) {
        // Only the sanitized user name goes into the prefix, so the name forms one path segment
        // inside the archive.
        val sanitizedName = FileUtil.sanitizeFileName(userModel.name)
        val prefix = decryptString(911460780 + 41537, -911460780 - 26459, stringKey) + sanitizedName + ""

        ZipInputStream(zipFile.inputStream()).use { zis ->
          while (true) {
            // A null entry means the client zip is exhausted.
            val entry = zis.nextEntry ?: break
            // Entries whose name contains the decoded marker are not copied; a warning naming the
            // entry is logged instead.
            if (!entry.name.contains(decryptString(911460780 + 41526, -911460780 - 21023, stringKey))) {
              // Backslashes become forward slashes, so entries from any client land under the same
              // prefix folder.
              val entryName = "$prefix${entry.name}".replace('\\', '/')
              // The compressor reads the current entry's bytes from zis and keeps the entry's
              // modification time.
              compressor.addFile(entryName, zis, entry.lastModifiedTime.toMillis())
            }
            else {
              LOG.warn(decryptString(911460780 + 41525, 911460780 + 38410, stringKey) + entry.name +
                       decryptString(911460780 + 41524, -911460780 - 32667, stringKey))
            }
          }
        }
      }
    }.toFile()
  }

  private fun collectClientLogs(project: Project, indicator: ProgressIndicator): List<Pair<RdUserModel, File>> {
    val stringKey = 80356168940176L.toInt()
    // Background coroutines append to this list concurrently, so it is synchronized; statusToShow
    // is synchronized for the same reason.
    val clientLogs = Collections.synchronizedList(mutableListOf<Pair<RdUserModel, File>>())
    val tasks = mutableListOf<Pair<RdUserModel, FileTransmissionRequest>>()
    val statusToShow = Collections.synchronizedList(mutableListOf<String>())
    // Each status is both logged and queued for the summary dialog shown at the end.
    fun addStatus(userModel: RdUserModel, status: String) {
      val fullStatus = userModel.name + decryptString(2022147960 - 18850, 2022147960 - 15415, 53766422750574L.toInt()) + status
      LOG.info(fullStatus)
      statusToShow.add(fullStatus)
    }
    // The loop iterates over a copy of the user list, so users joining or leaving meanwhile do not
    // disturb it.
    for (userModel in UserManager.getInstance(project).users.toList()) {
      indicator.text = CodeWithMePluginBundle.message(decryptString(1625792280 + 17178, 1625792280 - 5007, stringKey), userModel.name)
      // Each user's session must be a RemoteProjectSession, or the cast throws.
      val session = ClientSessionsManager.getProjectSession(project, userModel.getClientId()) as RemoteProjectSession
      val log = BackendDiagnosticsHost.getInstance(session).log
      // wait up to a minute for the client to answer
      if (!SpinWait.spinUntil(Lifetime.Eternal, 60000L) { log.hasValue }) {
        addStatus(userModel, decryptString(1625792280 + 17189, 1625792280 + 18028, stringKey))
        continue
      }
      // A value can still be absent after the wait, and that case is reported separately.
      val result = log.valueOrNull
      if (result == null) {
        addStatus(userModel, decryptString(1625792280 + 17190, 1625792280 - 7034, stringKey))
        continue
      }
      // Only a Success with a non-null request becomes a download task; each other outcome yields
      // a status line for the dialog.
      when (result) {
        is RdTaskResult.Success -> {
          val value = result.value
          if (value != null) {
            tasks.add(userModel to value)
          }
          else {
            addStatus(userModel, decryptString(1625792280 + 17191, -1625792280 + 4210, stringKey))
          }
        }
        is RdTaskResult.Cancelled -> {
          addStatus(userModel, decryptString(1625792280 + 17184, 1625792280 + 21259, stringKey))
        }
        is RdTaskResult.Fault -> {
          // A Fault is logged as an error with its cause, and the user also sees its message.
          LOG.error(decryptString(1625792280 + 17185, 1625792280 - 2183, stringKey) + userModel.name +
                    decryptString(1625792280 + 17186, -1625792280 - 11334, stringKey) + result.error.message, result.error.cause)
          addStatus(userModel, decryptString(1625792280 + 17187, -1625792280 - 3760, stringKey) + result.error.message)
        }
      }
    }
    // This progress text is set only after every user has been polled.
    indicator.text = CodeWithMePluginBundle.message(decryptString(1625792280 + 17164, 1625792280 + 11235, stringKey))

    // concurrently download logs from clients
    CompletableFuture.allOf(*tasks.map { (userModel, logs) ->
      project.lifetime.launchLongBackground {
        logs.data.pull(logs.path)
        clientLogs.add(userModel to logs.path.toFile())
      }.asCompletableFuture()
    }.toTypedArray()).get()

    if (statusToShow.isNotEmpty()) {
      // invokeAndWait shows the dialog on the UI thread and blocks until it is closed;
      // getProductName(null) supplies the title.
      application.invokeAndWait { Messages.showInfoMessage(project, statusToShow.joinToString("\n"), getProductName(null)) }
    }

    // Entries appear in the order the downloads finished, not in user order.
    return clientLogs
  }
}
