/*
 * Decides which Swing components in a Lux window are replaced by a backend BeControl model, and
 * builds that replacement. accept is asked about each component and returns ACCEPT_SKIP_SUBTREE
 * for well-controlizable components, allowed consoles, qualifying editors and JCEF browser panels,
 * and DO_NOT_ACCEPT for anything else. bind turns an accepted component into a Be model tied to
 * the given lifetime and stops local painting of its editors for that same lifetime. It returns
 * the model along with the component that hosts it. Log texts come from a companion-object string
 * table that is decoded on demand and cached by index.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.Component
import java.awt.Dialog
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {
  /**
   * Rejects in this order: controlization forbidden for the editor, diff editors, editors in the
   * settings host window, editors whose window or any owner is a modal dialog, and editors with a
   * JScrollPane on their path to the root; only an editor passing every check is accepted.
   */
  private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
    if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(component.editor)) return false

    val editor = component.editor

    if (editor.editorKind == EditorKind.DIFF) {
      return false
    }

    // Editors inside the settings host window are not turned into BeControls
    val rootPane = (adapter.window as? RootPaneContainer)?.rootPane
    // Comparing with == true makes a missing property, or a null rootPane when the window is not a
    // RootPaneContainer, count as not a settings host.
    if (rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) {
      return false
    }

    if (isWindowOrItsAncestorModal(adapter.window)) {
      return false
    }

    return !isInsideScrollPane(component.editor.component)
  }

  private fun shouldAcceptComponent(component: JComponent): Boolean {
    return !RemoteTransferUIManager.isBeControlizationForbiddenInLux(component)
  }

  private fun isInsideScrollPane(component: Component): Boolean {
    // Follows parent links to the root and returns at the first JScrollPane found.
    for (parent in TreeTraverse.pathToRoot(component) { it.parent }) {
      if (parent is JScrollPane) return true
    }

    return false
  }

  override fun accept(component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.AcceptBehavior {
    // This check runs before the type-specific ones, so a well-controlizable console or editor is
    // accepted without its own checks; a console or editor that fails its check falls through to
    // the JCEF test and then to DO_NOT_ACCEPT.
    if (RemoteTransferUIManager.isWellBeControlizable(component)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    if (component is ConsoleViewImpl) {
      if (shouldAcceptComponent(component)) {
        return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
      }
    }

    if (component is EditorComponentImpl) {
      if (shouldAcceptEditor(component, adapter)) {
        return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
      }
    }

    if (component is JBCefBrowser.MyPanel) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    return LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
  }

  override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.BindingInfo? {
    val session = adapter.session

    // Without a session no model can be built, so an error is logged and null is returned.
    if (session == null) {
      logger.error(decrypt(-597038801, -597040359, 4702392134162L.toInt()) + adapter)
      return null
    }

    // Conversion uses the LUX context and the same lifetime as painting suppression, so both end
    // together.
    val beComponent = component.toBeModel(
      TrackOptions(
        clientSession = session,
        beConversionContext = BeConversionContext.LUX
      ), lifetime
    )

    suppressPainting(component, lifetime)

    val binding = LuxBackendLocalBinder.BindingInfo(
      LxLocalBeControl(
        beComponent
      ),
      getHostComponent(component)
    )

    return binding
  }

  private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
    // LanguageConsoleImpl is tested before ConsoleViewImpl so both of its editors, editor and
    // consoleEditor, are suppressed; JCEF panels need no suppression, and any other type only logs
    // a warning.
    if (component is EditorComponentImpl) {
      suppressEditorPainting(component.editor, lifetime)
    } else if (component is LanguageConsoleImpl) {
      suppressEditorPainting(component.editor as EditorImpl, lifetime)
      suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
    } else if (component is ConsoleViewImpl) {
      suppressEditorPainting(component.editor as EditorImpl, lifetime)
    } else if (component !is JBCefBrowser.MyPanel) {
      logger.warn(decrypt(898186657, -898177880, 31921095147152L.toInt()) + component)
    }
  }

  private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
    // bracketIfAlive runs the first action only while the lifetime is alive and the second on
    // termination, so painting resumes when the binding's lifetime ends and an already terminated
    // lifetime leaves the editor untouched.
    lifetime.bracketIfAlive(
      {
        editor.suppressPainting(true)
      },
      {
        editor.suppressPainting(false)
      }
    )
  }

  private fun getHostComponent(component: JComponent): JComponent {
    // An editor's content component is hosted by editor.scrollPane; every other component hosts
    // itself.
    if (component is EditorComponentImpl) {
      return component.editor.scrollPane
    }
    return component
  }

  private fun isWindowOrItsAncestorModal(window: Window): Boolean {
    // Recurses up the owner chain: true at the first modal Dialog, false at a window with no
    // owner, so a non-modal frame owned by a modal dialog counts as modal.
    if (window is Dialog && window.isModal) return true

    val nextWindow = window.owner
    if (nextWindow != null) {
      return isWindowOrItsAncestorModal(nextWindow)
    } else {
      return false
    }
  }

  companion object {
    // Per-position masks applied while unpacking the encrypted string table
    private val CHUNK_MASKS = intArrayOf(85, 25, 13, 125, 59, 115, 99)

    // Key offsets indexed by the low byte of an entry's first character
    private val KEY_TABLE = intArrayOf(
      43, 80, 168, 206, 110, 144, 82, 11, 217, 64,
      255, 207, 6, 114, 214, 134, 233, 136, 75, 213,
      116, 135, 203, 60, 13, 143, 216, 139, 16, 21,
      35, 234, 96, 181, 38, 94, 178, 102, 243, 23,
      184, 154, 78, 198, 129, 170, 166, 54, 211, 153,
      1, 244, 83, 15, 44, 71, 155, 97, 220, 230,
      177, 57, 20, 152, 122, 252, 254, 130, 150, 99,
      22, 89, 238, 148, 215, 242, 36, 138, 76, 72,
      249, 235, 66, 58, 26, 163, 195, 9, 115, 165,
      34, 239, 250, 124, 133, 67, 210, 107, 7, 194,
      79, 224, 2, 151, 106, 105, 241, 160, 62, 186,
      189, 12, 118, 45, 91, 147, 51, 29, 27, 169,
      209, 208, 108, 141, 90, 187, 142, 53, 229, 205,
      132, 247, 173, 140, 231, 33, 19, 92, 17, 42,
      0, 81, 120, 159, 61, 179, 245, 46, 200, 228,
      197, 196, 18, 190, 146, 55, 31, 73, 202, 191,
      103, 221, 112, 174, 253, 131, 28, 199, 93, 68,
      182, 246, 164, 212, 69, 119, 65, 121, 100, 74,
      123, 104, 232, 111, 49, 24, 227, 40, 201, 63,
      223, 50, 113, 14, 171, 39, 77, 84, 248, 41,
      48, 237, 226, 158, 204, 85, 219, 70, 240, 193,
      25, 222, 175, 225, 117, 167, 3, 37, 59, 52,
      137, 30, 162, 180, 4, 149, 86, 128, 161, 8,
      218, 188, 109, 32, 176, 172, 10, 5, 98, 236,
      156, 125, 88, 126, 127, 101, 145, 185, 87, 251,
      157, 47, 183, 56, 192, 95
    )

    /**
     * Built once when the class loads; decryptedStrings has the same 15 slots and holds each
     * decoded result by index.
     */
    private val encryptedStrings: Array<String?> = loadEncryptedStrings()
    private val decryptedStrings = arrayOfNulls<String>(15)

    private val logger = Logger.getInstance(LuxBackendLocalBeControlBinder::class.java)

    // Unpacks the length-prefixed entries of each segment into the encrypted string table
    private fun loadEncryptedStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(15)
      var count = 0
      val segments = listOf(Triple("", 14, 78), Triple("", 2, 42))
      for ((data, firstLength, segmentKey) in segments) {
        // The first entry's length comes from the segment triple and each later length from the
        // character just before that entry; count runs across segments, so the second segment's
        // entries follow the first's.
        var start = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(start, start + length).toCharArray()
          for (position in chars.indices) {
            // The mask cycles every 7 positions, so position 9 uses CHUNK_MASKS[2], which is 13.
            chars[position] = (chars[position].code xor (segmentKey xor CHUNK_MASKS[position % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          start += length
          if (start >= data.length) break
          length = data[start].code
          start++
        }
      }
      return strings
    }

    // Decodes and caches one entry of the encrypted string table
    private fun decrypt(id: Int, seed: Int, key: Int): String {
      // Callers must pass an id and key whose xor with the constant, cut to 16 bits, lands in
      // 0..14; a cached entry returns at once, so each one is decoded only once.
      val index = (id xor key xor 0x433a) and 0xffff
      decryptedStrings[index]?.let { return it }

      val chars = encryptedStrings[index]!!.toCharArray()
      val offset = KEY_TABLE[chars[0].code and 0xff]
      val mixedSeed = seed xor key
      // Both starting keys are a byte of seed xor key minus the table offset, wrapped into 0..255:
      // a low byte of 5 with offset 20 gives -15 + 256 = 241.
      var evenKey = (mixedSeed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixedSeed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256

      for (position in chars.indices) {
        // Even and odd positions keep separate running keys; after each character the key is
        // rotated right by 3 bits and XORed with the decoded code, so key 16 with decoded code 65
        // gives (2 or 512) xor 65 = 579, and masking to 0xff leaves 67.
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }

      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }
}
