/*
 * Collects diagnostic logs into a zip file and shows the result to the user. actionPerformed calls
 * runAction, which may ask the user to confirm and then starts the subclass's collectLogs as a
 * background task; the resulting future is then turned into a notification or a file reveal.
 * runAction temporarily replaces the current client id value while it shows the dialog and starts
 * the task. Every user-facing string comes from decryptString, which reads companion arrays that
 * have to be initialized before any of those strings is requested.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeBundle
import com.intellij.ide.actions.RevealFileAction
import com.intellij.notification.Notification
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.startUnderBackgroundProgressAsync
import com.intellij.openapi.ui.Messages
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.util.lifetime
import kotlinx.coroutines.future.asCompletableFuture
import org.jetbrains.annotations.Nls
import java.io.File
import java.util.concurrent.CompletableFuture

abstract class CodeWithMeCollectZippedLogsActionBase : AnAction(), DumbAware {
  private val logger = Logger.getInstance(javaClass)

  /**
   * Both prompts are on. The future returned by handleAsync is dropped, so its callback has to
   * handle every outcome itself.
   */
  override fun actionPerformed(e: AnActionEvent) {
    runAction(e.project, true, true)
      .handleAsync { zippedLogsFile, throwable ->
        if (throwable != null) {
          // A failure is logged and reported as an error balloon that includes the throwable's
          // localized message.
          logger.warn(throwable)
          Notifications.Bus.notify(Notification(
            NOTIFICATION_GROUP.displayId,
            getProductName(e.project),
            IdeBundle.message(decryptString(-1763313267, 1763318985, 1763337757), throwable.localizedMessage),
            NotificationType.ERROR
          ))
          return@handleAsync
        }

        // A null file means the user cancelled the dialog or collectLogs produced nothing, so
        // nothing is shown.
        if (zippedLogsFile == null)
          return@handleAsync

        // When the file cannot be revealed, its absolute path goes into an information balloon
        // instead.
        if (!RevealFileAction.isSupported()) {
          Notifications.Bus.notify(Notification(
            NOTIFICATION_GROUP.displayId,
            getProductName(e.project),
            IdeBundle.message(decryptString(-1763313262, 1763331340, 1763337757), zippedLogsFile.absolutePath),
            NotificationType.INFORMATION
          ))
          return@handleAsync
        }

        // handleAsync runs its callback on a pool thread, so the file is opened later on the UI
        // thread.
        application.invokeLater {
          RevealFileAction.openFile(zippedLogsFile)
        }
      }
  }

  fun runAction(project: Project?, askAboutSensitiveData: Boolean, askAboutClients: Boolean): CompletableFuture<File?> {
    // The dispatch thread is required because startCollecting can show a modal dialog.
    application.assertIsDispatchThread()

    fun startCollecting(): CompletableFuture<File?> {
      if (askAboutSensitiveData && Messages.showOkCancelDialog(
          project,
          IdeBundle.message(decryptString(-1343136714, -1343138932, 1343144865)),
          IdeBundle.message(decryptString(-1343136713, 1343141137, 1343144865)),
          CommonBundle.getOkButtonText(),
          CommonBundle.getCancelButtonText(),
          Messages.getWarningIcon()
        ) != Messages.OK) {
        return CompletableFuture.completedFuture(null)
      }

      // When askAboutClients is set, client logs are collected only if a project exists and it has
      // at least one user. Otherwise they are always collected.
      val users = project?.let { UserManager.getInstance(it).users.toList() }
      val collectClientLogs = if (askAboutClients)
        users?.isNotEmpty() == true
      else
        true

      // The future completes with whatever collectLogs returns, or completes exceptionally if
      // collectLogs throws.
      return application.lifetime.startUnderBackgroundProgressAsync(
        IdeBundle.message(decryptString(-1343136715, 1343134739, 1343144865)),
        true
      ) {
        collectLogs(project, indicator, collectClientLogs)
      }.asCompletableFuture()
    }

    val localId = ClientId.localId
    // Without a cached client id service, collection starts without changing any client id.
    val clientIdService = ClientId.cachedService ?: return startCollecting()

    // The local id's value is applied only if the service accepts it as valid. Otherwise null is
    // applied, and a trace message with a stack trace is written.
    val clientId2Restore = if (clientIdService.isValid(localId)) {
      localId.value
    }
    else {
      val clientIdLogger = ClientId.clientIdLogger
      if (clientIdLogger.isTraceEnabled) {
        clientIdLogger.trace(decryptString(-1343136712, -1343127824, 1343144865) + localId +
                             decryptString(-1343136711, -1343149151, 1343144865) + Throwable().fillInStackTrace())
      }
      null
    }
    val clientIdValueAtClient = clientIdService.clientIdValue
    try {
      clientIdService.setClientIdValue(clientId2Restore)
      return startCollecting()
    }
    finally {
      // The previous value is restored as soon as startCollecting returns. That happens after the
      // dialog closes and the task starts, not after the task finishes.
      clientIdService.setClientIdValue(clientIdValueAtClient)
    }
  }

  /**
   * The returned name is used as the title of every notification this action shows.
   */
  @Nls
  abstract fun getProductName(project: Project?): String

  /**
   * This runs in the background task. A null result is treated the same as a cancellation.
   */
  abstract fun collectLogs(project: Project?, indicator: ProgressIndicator, collectClientLogs: Boolean): File?

  companion object {
    // Substitution table of the string decoder, indexed by the first char of an entry
    private val STRING_KEYS = intArrayOf(
      226, 36, 18, 22, 182, 119, 140, 234, 175, 125,
      107, 143, 146, 45, 100, 70, 32, 57, 191, 199,
      84, 60, 122, 237, 249, 104, 211, 219, 127, 236,
      142, 230, 91, 65, 19, 196, 81, 151, 178, 102,
      71, 76, 118, 164, 221, 214, 138, 56, 216, 94,
      201, 174, 185, 75, 180, 173, 204, 153, 97, 27,
      80, 167, 193, 37, 1, 231, 11, 58, 87, 7,
      53, 62, 161, 47, 50, 189, 229, 93, 158, 31,
      6, 69, 116, 59, 135, 205, 131, 90, 112, 106,
      224, 181, 101, 12, 240, 195, 66, 213, 206, 141,
      114, 92, 40, 83, 54, 190, 198, 3, 64, 156,
      113, 25, 33, 187, 232, 241, 5, 252, 124, 17,
      120, 170, 208, 139, 152, 132, 78, 95, 220, 44,
      130, 61, 247, 150, 38, 183, 251, 177, 244, 117,
      98, 217, 2, 128, 253, 239, 134, 215, 137, 13,
      110, 89, 108, 115, 147, 144, 227, 163, 209, 103,
      48, 194, 55, 77, 168, 42, 67, 171, 86, 121,
      162, 23, 126, 184, 200, 242, 26, 63, 41, 166,
      9, 72, 74, 165, 223, 10, 222, 52, 233, 43,
      82, 111, 246, 30, 123, 85, 248, 129, 148, 218,
      202, 4, 29, 28, 254, 46, 186, 197, 99, 105,
      14, 176, 160, 35, 245, 49, 68, 21, 149, 24,
      255, 20, 235, 228, 8, 192, 109, 157, 179, 39,
      15, 169, 203, 51, 207, 212, 133, 210, 16, 154,
      225, 136, 0, 145, 250, 188, 73, 96, 155, 88,
      243, 159, 34, 79, 172, 238
    )

    // Per-character masks, applied in turn by character position modulo 7.
    private val CHUNK_MASKS = intArrayOf(9, 73, 113, 125, 13, 125, 77)

    // Cache filled lazily by decryptString, one slot for each index it can compute.
    private val decryptedStrings = arrayOfNulls<String>(18)

    // Each packed block holds chunks, every chunk after the first is preceded by its length
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(18).also { strings ->
      var count = 0
      for ((data, firstLength, xorKey) in listOf(Triple("", 22, 28), Triple("", 33, 111))) {
        var length = firstLength
        var start = 0
        while (true) {
          val chars = data.substring(start, start + length).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (xorKey xor CHUNK_MASKS[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          start += length
          if (start >= data.length) break
          length = data[start].code
          start++
        }
      }
    }

    // The companion initializes in textual order, so both string arrays already exist when this
    // call runs.
    val NOTIFICATION_GROUP: NotificationGroup =
      NotificationGroup(decryptString(2042300511, -2042309725, -2042325039), NotificationDisplayType.BALLOON, true)

    // The index is id xor salt xor 0x9f9f, cut to 16 bits, and it must fall inside the 18 slots. A
    // second request for the same index returns the cached, interned string.
    private fun decryptString(id: Int, key: Int, salt: Int): String {
      val index = (id xor salt xor 0x9f9f) and 0xffff
      decryptedStrings[index]?.let { return it }

      val chars = encryptedStrings[index]!!.toCharArray()
      // The first character selects the offset that is subtracted from both starting keys. For
      // example, a low byte of 10 with an offset of 30 gives -20, which wraps to 236.
      val offset = STRING_KEYS[chars[0].code and 0xff]
      val mixed = key xor salt
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256

      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Each key is rotated right by 3 within 8 bits and then xored with the character just
          // decoded, so every output character depends on the ones before it at the same parity.
          // For example, key 1 rotates to 32.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }

      val decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }
}
