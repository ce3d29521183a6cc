/*
 * Supplies a quick-documentation target for one editor offset in a thin client, getting its
 * content from a remote host over the rd protocol. A documentation session is started lazily for
 * the editor id and offset, under either the lifetime passed in or one taken from the provider.
 * Both documentation rendering and link resolution read element info from that session. Resolving
 * a link builds a new target that reuses the lifetime and session and carries the info fetched for
 * the link, so it starts no session of its own. The presentation title comes from a bundle key
 * that a companion unpacks from a string table and caches on first use.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.ui.RichTextHtmlUtils
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class ThinClientDocumentationTarget(
  private val provider: ThinClientEditorDocumentationTargetProvider,
  private val editorId: TextControlId,
  private val offset: Int,
  private val initialLifetime: Lifetime? = null,
  private val initialSession: QuickDocSession? = null,
  private val initialElementInfo: QuickDocElementInfo? = null
) : DocumentationTarget, Pointer<ThinClientDocumentationTarget> {
  /**
   * Coroutines launched here run on the IO dispatcher; only the lazy session request below is
   * started in this scope.
   */
  private val scope = CoroutineScope(Dispatchers.IO)
  /**
   * Lazy, so provider.nextLifetime is read at most once, and only when no initial lifetime was
   * given.
   */
  private val newLifetime by lazy { provider.nextLifetime }

  /**
   * Falls back to the provider lifetime only when initialLifetime is null.
   */
  val lifetime: Lifetime get() = initialLifetime ?: newLifetime

  /**
   * The target is its own pointer, and dereference returns the same instance, so the pointer is
   * valid as long as the object is.
   */
  override fun createPointer() = this

  override fun dereference() = this

  private suspend fun tryGetOrCreateQuickDocSession(): QuickDocSession? {
    // Liveness is checked before even an initial session is returned, so a terminated lifetime
    // yields null and sends no request.
    if (lifetime.isNotAlive) return null
    if (initialSession != null) return initialSession

    // The first await starts the lazy request, and later callers share its result or its
    // exception.
    return quickDocSessionAsync.await()
  }

  private suspend fun tryGetOrCreateQuickDocElementInfo(): QuickDocElementInfo? {
    // Prefers info passed in, as link-resolved targets have; otherwise uses the info the session
    // started with.
    return initialElementInfo ?: tryGetOrCreateQuickDocSession()?.initialInfo
  }

  override fun computePresentation(): TargetPresentation {
    val l = 28328042380983L
    return TargetPresentation.builder(PlatformFrontendSplitBundle.message(decryptString(-1561895008, -1561914722, l.toInt()))).presentation()
  }

  override fun computeDocumentation() = DocumentationResult.asyncDocumentation {
    // Without element info, for example with no initial info and a dead lifetime, no documentation
    // is shown.
    val info = tryGetOrCreateQuickDocElementInfo() ?: return@asyncDocumentation null

    // A result is returned only when the description HTML exists and highlighting returns
    // non-null; any null falls through to the null below.
    info.descriptionHtml?.let { html ->
      RichTextHtmlUtils.highlightAttributedParts(html)?.let { htmlWithHighlighting ->
        return@asyncDocumentation DocumentationResult.documentation(htmlWithHighlighting)
      }
    }

    null
  }

  /**
   * With LAZY start, the remote request is sent only when a session is awaited, and never for
   * targets built with an initial session.
   */
  private val quickDocSessionAsync: Deferred<QuickDocSession> = scope.async(start = CoroutineStart.LAZY) {
    provider.project.getFrontendProjectSession().getProtocolModel().quickDocHostModel.startQuickDocSession
      .startSuspending(lifetime, SessionRequest(editorId, offset))
  }

  suspend fun resolveLink(url: String): LinkResolveResult? {
    val quickDocSession = tryGetOrCreateQuickDocSession() ?: return null
    val elementInfo = quickDocSession.fetchInfoByLink.startSuspending(lifetime, url)

    // The new target shares provider, editor, offset, lifetime and session, and takes the link's
    // info as its initial info.
    return LinkResolveResult.resolvedTarget(ThinClientDocumentationTarget(
      provider, editorId, offset, lifetime, quickDocSession, elementInfo
    ))
  }

  private companion object {
    // Per-position masks applied to each chunk of the packed string table
    private val CHUNK_MASKS = intArrayOf(105, 14, 124, 22, 72, 45, 120)

    // Substitution table selected by the first character of an encrypted string
    private val KEY_SUBSTITUTION = intArrayOf(
      129, 176, 2, 253, 34, 110, 118, 115, 160, 217,
      76, 163, 11, 131, 43, 251, 105, 250, 8, 143,
      137, 248, 254, 95, 238, 242, 80, 112, 214, 211,
      186, 205, 113, 84, 138, 180, 196, 144, 53, 87,
      77, 49, 195, 90, 142, 33, 151, 41, 7, 104,
      12, 125, 208, 206, 54, 102, 152, 173, 28, 218,
      46, 6, 106, 225, 91, 168, 32, 139, 123, 92,
      230, 224, 194, 191, 170, 78, 121, 209, 245, 74,
      48, 212, 210, 51, 175, 177, 167, 223, 0, 181,
      89, 21, 61, 99, 122, 75, 220, 1, 38, 183,
      172, 65, 135, 237, 50, 25, 141, 249, 23, 162,
      120, 178, 184, 24, 149, 109, 127, 204, 100, 130,
      192, 246, 239, 244, 236, 190, 63, 165, 101, 57,
      18, 97, 235, 94, 73, 72, 128, 150, 171, 252,
      55, 29, 241, 79, 107, 158, 182, 44, 35, 27,
      71, 197, 40, 88, 243, 16, 229, 234, 199, 31,
      159, 153, 200, 68, 5, 45, 36, 155, 202, 30,
      114, 132, 161, 213, 59, 156, 20, 185, 222, 216,
      56, 147, 207, 228, 42, 116, 81, 124, 60, 187,
      174, 164, 231, 126, 232, 201, 146, 188, 221, 198,
      193, 66, 47, 14, 154, 58, 145, 37, 86, 189,
      69, 111, 169, 64, 10, 70, 9, 166, 117, 136,
      219, 3, 19, 203, 215, 247, 4, 39, 240, 52,
      22, 119, 233, 255, 15, 103, 227, 83, 226, 85,
      82, 13, 140, 67, 96, 98, 179, 133, 108, 62,
      93, 17, 157, 148, 26, 134
    )

    /**
     * Both arrays have six slots: init fills encryptedStrings, and decryptString fills
     * decryptedStrings on demand as a cache.
     */
    private val encryptedStrings = arrayOfNulls<String>(6)
    private val decryptedStrings = arrayOfNulls<String>(6)

    init {
      // Unpacks length-prefixed chunks from two packed sources, each with its own key
      var stringIndex = 0
      // Each source is read in chunks: the first length is given, and each later length is the
      // char code right after the previous chunk. With a first length of 8, chars 0 to 7 form one
      // string, char 8 holds the next length, and the next chunk starts at 9.
      for ((source, firstChunkLength, key) in listOf(Triple("", 8, 84), Triple("", 17, 118))) {
        var position = -1
        var chunkLength = firstChunkLength
        while (true) {
          position++
          val chars = source.substring(position, position + chunkLength).toCharArray()
          for (j in chars.indices) {
            // Each char is XORed with the source key and the mask for its index mod 7, so the
            // masks repeat every seven chars.
            chars[j] = (chars[j].code xor (key xor CHUNK_MASKS[j % 7])).toChar()
          }
          encryptedStrings[stringIndex++] = String(chars).intern()
          position += chunkLength
          if (position >= source.length) break
          chunkLength = source[position].code
        }
      }
    }

    private fun decryptString(indexPart: Int, keyPart: Int, seed: Int): String {
      // The index is cut to 16 bits, and it must land in one of the six slots.
      val index = (indexPart xor seed xor 0x6114) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The low byte of the first stored char selects the substitution value.
      val substitution = KEY_SUBSTITUTION[chars[0].code and 0xff]
      val key = keyPart xor seed
      // Subtraction wraps within a byte: a low byte of 10 with a substitution of 30 gives -20 +
      // 256 = 236.
      var evenKey = (key and 0xff) - substitution
      if (evenKey < 0) evenKey += 256
      var oddKey = ((key and 0xffff) ushr 8) - substitution
      if (oddKey < 0) oddKey += 256
      // Even and odd positions keep separate rolling keys. After each char, its key is rotated
      // right by 3 within a byte and XORed with the decoded char, so each char depends on the
      // earlier ones of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      // Caching lets later calls with the same index skip decoding.
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }
}
