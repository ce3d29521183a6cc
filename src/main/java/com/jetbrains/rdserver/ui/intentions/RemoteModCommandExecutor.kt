/*
 * Limits which ModCommands a guest client session may run through the platform ModCommand
 * executor. The interactive and batch entry points each find the client session, from the editor's
 * client id or the current ClientId. For a guest they check the command tree against a per-mode
 * rule. A refused command is replaced by one error command, which is still handed to the
 * superclass. A companion object holds an encoded string table, and the error message key and the
 * registry key are decoded from it on first use.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeWithMe.ClientId
import com.intellij.lang.impl.modcommand.ModCommandExecutorImpl
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModChooseMember
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModCopyToClipboard
import com.intellij.modcommand.ModCreateFile
import com.intellij.modcommand.ModDeleteFile
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModHighlight
import com.intellij.modcommand.ModNavigate
import com.intellij.modcommand.ModNothing
import com.intellij.modcommand.ModOpenUrl
import com.intellij.modcommand.ModShowConflicts
import com.intellij.modcommand.ModStartRename
import com.intellij.modcommand.ModStartTemplate
import com.intellij.modcommand.ModUpdateFileText
import com.intellij.modcommand.ModUpdateReferences
import com.intellij.modcommand.ModUpdateSystemOptions
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdserver.SplitBackendBundle

internal class RemoteModCommandExecutor : ModCommandExecutorImpl() {
  /**
   * Built once per executor instance, so the bundle key is decoded through decryptString when the
   * instance is created.
   */
  private val commandIsNotAvailable: ModCommand = ModCommand.error(SplitBackendBundle.message(
    decryptString(-954713880 - -(-7831).toChar().code, -954713880 - -(-11720).toChar().code, 97438968390849L.toInt())))

  /**
   * This is a getter, so the registry flag is read again on every check rather than cached.
   */
  private val canShowDialog: Boolean get() =
    Registry.`is`(decryptString(704370180 + (-23460).toChar().code, -704370180 - 14837, 44634004538610L.toInt()))

  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    val isGuest = isGuest(editor)
    // Only guests are filtered, so a host or a session that cannot be found passes the command
    // through unchanged. A refused command is not dropped: the error command runs through the
    // normal interactive path in its place.
    if (isGuest && !isAvailableForInteractive(command))
      super.executeInteractively(context, commandIsNotAvailable, editor)
    else
      super.executeInteractively(context, command, editor)
  }

  /**
   * A composite passes only if every nested command passes, checked recursively, and an empty
   * composite passes because all() on an empty list is true. ModUpdateSystemOptions is always
   * refused, and the two dialog-driven commands follow canShowDialog. The when has no else branch,
   * so a new ModCommand subtype will not compile until it is listed here.
   */
  private fun isAvailableForInteractive(command: ModCommand): Boolean =
    when (command) {
      is ModCompositeCommand -> command.commands().all { isAvailableForInteractive(it) }
      is ModChooseAction,
      is ModCopyToClipboard,
      is ModOpenUrl,
      is ModCreateFile,
      is ModDeleteFile,
      is ModDisplayMessage,
      is ModHighlight,
      is ModNavigate,
      is ModNothing,
      is ModStartRename,
      is ModStartTemplate,
      is ModUpdateFileText,
      is ModUpdateReferences -> true
      is ModUpdateSystemOptions -> false
      is ModChooseMember,
      is ModShowConflicts ->
        canShowDialog
    }

  /**
   * No editor is available here, so the guest check uses ClientId.current only.
   */
  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult =
    if (!isGuest() || isAvailableForBatch(command))
      super.executeInBatch(context, command)
    else
      super.executeInBatch(context, commandIsNotAvailable)

  /**
   * Uses the same recursion as the interactive rule, but only ModUpdateSystemOptions is refused
   * here; member choice and conflict commands pass without the registry flag.
   */
  private fun isAvailableForBatch(command: ModCommand): Boolean =
    when (command) {
      is ModCompositeCommand -> command.commands().all { isAvailableForBatch(it) }
      is ModUpdateSystemOptions -> false
      is ModChooseMember,
      is ModShowConflicts,
      is ModChooseAction,
      is ModCopyToClipboard,
      is ModOpenUrl,
      is ModCreateFile,
      is ModDeleteFile,
      is ModDisplayMessage,
      is ModHighlight,
      is ModNavigate,
      is ModNothing,
      is ModStartRename,
      is ModStartTemplate,
      is ModUpdateFileText,
      is ModUpdateReferences ->
        true
    }

  /**
   * Uses the editor's client id when an editor is given, else ClientId.current. If no app session
   * exists for that id, the caller counts as non-guest and commands run unfiltered.
   */
  private fun isGuest(editor: Editor? = null): Boolean {
    val session = ClientSessionsManager.getAppSession(editor?.let { ClientEditorManager.getClientId(it) } ?: ClientId.current)
                  ?: return false
    return session.isGuest
  }

  companion object {
    /**
     * Encoded strings filled by init and indexed by the slot that decryptString derives.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache of decoded results, filled on the first request for each slot.
     */
    private val decryptedStrings: Array<String?>

    /**
     * A 256-entry table; decryptString looks up the low byte of an encoded string's first char
     * here to get the shift it subtracts from both keys.
     */
    private val SUBSTITUTION = intArrayOf(
      37, 196, 99, 233, 131, 107, 119, 169, 211, 4, 227, 149, 172, 8, 146, 110,
      223, 155, 156, 255, 235, 171, 130, 181, 158, 17, 125, 173, 83, 151, 136, 132,
      70, 32, 57, 47, 90, 59, 185, 21, 49, 105, 60, 244, 84, 42, 13, 114,
      162, 113, 166, 3, 73, 238, 187, 195, 81, 232, 103, 213, 150, 242, 124, 94,
      159, 221, 225, 183, 147, 26, 25, 122, 87, 79, 65, 186, 82, 237, 116, 39,
      46, 71, 217, 198, 27, 98, 18, 145, 36, 14, 177, 52, 192, 45, 72, 33,
      38, 85, 91, 35, 24, 163, 66, 210, 207, 68, 152, 111, 184, 53, 201, 50,
      157, 12, 215, 143, 120, 34, 109, 140, 5, 104, 129, 93, 67, 41, 64, 193,
      29, 118, 61, 170, 179, 214, 220, 86, 154, 19, 236, 92, 89, 248, 101, 123,
      115, 135, 56, 96, 74, 234, 112, 141, 138, 20, 106, 48, 164, 16, 197, 102,
      30, 148, 218, 251, 208, 189, 69, 144, 128, 160, 54, 228, 161, 44, 97, 62,
      139, 137, 180, 205, 1, 133, 247, 127, 58, 168, 176, 7, 216, 229, 165, 11,
      153, 9, 254, 190, 142, 126, 22, 245, 77, 175, 250, 63, 182, 243, 222, 167,
      253, 80, 100, 246, 188, 239, 88, 224, 23, 231, 31, 191, 43, 200, 194, 76,
      209, 178, 51, 226, 219, 240, 203, 0, 252, 202, 6, 28, 121, 117, 95, 2,
      199, 78, 204, 249, 10, 212, 108, 241, 15, 206, 230, 75, 40, 134, 174, 55
    )

    init {
      val strings = arrayOfNulls<String>(11)
      var count = 0
      // Each segment holds length-prefixed chunks, XOR-ed with the segment key and a 7-step cycle
      val cycle = intArrayOf(103, 110, 20, 69, 76, 88, 124)
      // Each triple holds the segment text, the length of its first chunk, and a key that is XORed
      // with the seven-value cycle by char position within the chunk.
      for ((text, firstLength, segmentKey) in listOf(Triple("", 26, 82), Triple("", 19, 7))) {
        var position = -1
        var chunkLength = firstLength
        while (true) {
          position++
          val chars = text.substring(position, position + chunkLength).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (segmentKey xor cycle[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          position += chunkLength
          if (position >= text.length) break
          // The char right after a chunk holds the next chunk's length, and the position++ at the
          // top of the loop then skips that char.
          chunkLength = text[position].code
        }
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(11)
    }

    // Lazily decodes and caches the string selected by the index and key arguments
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // Only the XOR of id and key, together with the constant, chooses the slot; the seed does
      // not affect it, and the mask keeps the low 16 bits.
      val index = (id xor key xor 0x3e90) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        val shift = SUBSTITUTION[chars[0].code and 0xff]
        val mixed = seed xor key
        // Example: a low byte of 10 with a shift of 30 gives -20, which wraps to 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // The odd-position key comes from the second byte of mixed and wraps the same way.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the 8-bit key right by three and folds in the char just decoded, so each key
            // depends on earlier output; for example, key 1 rotates to 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so later calls for the same slot return without decoding again.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
