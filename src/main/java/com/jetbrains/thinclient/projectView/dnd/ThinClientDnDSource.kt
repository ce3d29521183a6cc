/*
 * Lets the thin-client project view act as a drag source and copy dragged backend items to the
 * client file system when they are dropped outside the IDE window. A drag starts from the pane's
 * selected nodes and carries their ids in a ProjectViewItems object. When the drag ends,
 * dragDropEnd checks on the EDT where the drop landed, then asks the backend on a background
 * dispatcher to run a copy action. The private companion unpacks a string table once when the
 * class loads, and decodes and caches each entry on first use; getCopiedFileName reads its labels
 * through it.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDEvent
import com.intellij.openapi.application.EDT
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.codeWithMe.model.DndFileFromBackendToClientFs
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rdclient.projectView.DnDClientSource
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.awt.dnd.DragSourceDropEvent
import java.io.File
import java.io.IOException
import javax.swing.SwingUtilities

class ThinClientDnDSource(private val pane: ThinClientProjectViewPane) : DnDClientSource(pane) {

  /**
   * Any selected object allows a drag to begin, but startDragging can still return null when no
   * selected node qualifies.
   */
  override fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean = pane.selectedUserObjects.any()

  override fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean? {
    // The first node's name is the drag label even when several nodes are selected, and nodes
    // without an id are dropped from the payload, so a selection whose nodes all lack ids starts
    // no drag.
    val nodes = pane.selectedUserObjects.filterIsInstance<ThinClientProjectViewNode>()
    if (nodes.isEmpty()) return null
    val nodeName = nodes.first().name
    val projectViewItems = nodes.mapNotNull { it.id }
    if (projectViewItems.any()) {
      return DnDDragStartBean(ThinClientDndAttachedObject.ProjectViewItems(nodeName, projectViewItems))
    }
    return null
  }

  /**
   * The label comes from whichever of the two attached-object shapes the bean carries; any other
   * payload has no name.
   */
  override fun getName(bean: DnDDragStartBean): String? {
    return when (val dndData = bean.attachedObject) {
      is ThinClientDndAttachedObject.ProjectViewItems -> dndData.name
      is ThinClientDndAttachedObject.LocalFiles -> getCopiedFileName(dndData)
      else -> null
    }
  }

  override fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {
    if (dragEvent == null) return
    if (dropEvent == null) return
    // A successful drop means a Swing target already handled the items, so only unaccepted drops
    // can become a copy to the client file system.
    if (dropEvent.dropSuccess) return

    val attachedObject = dragEvent.attachedObject as? ThinClientDndAttachedObject.ProjectViewItems ?: return
    // The work runs on the EDT because the screen point is converted against Swing components, and
    // it is tied to the binding's lifetime, so it is cancelled when that lifetime ends.
    pane.binding.lifetime.coroutineScope.launch(Dispatchers.EDT) {
      run {
        val dropLocation =  dropEvent.location?: return@launch
        val rootPane = SwingUtilities.getRootPane(pane.tree) ?: return@launch

        // Only a drop outside the IDE window copies the items to the client file system
        SwingUtilities.convertPointFromScreen(dropLocation, rootPane)
        // convertPointFromScreen changes dropLocation in place, so this check uses root-pane
        // coordinates; for example, a point left of the window becomes negative in x and fails
        // contains.
        if (rootPane.contains(dropLocation)) return@launch

        val backendAction = createProjectViewToClientFsDndRequest(attachedObject) ?: return@launch
        // The backend request is sent from the Default dispatcher rather than the EDT.
        withContext(Dispatchers.Default) {
          scheduleRunDndActionOnBackend(backendAction, pane)
        }
      }
    }
  }

  /**
   * Builds a request that copies the given ids to the client file system with no ordering.
   */
  private fun createProjectViewToClientFsDndRequest(source: ThinClientDndAttachedObject.ProjectViewItems): AbstractRdProjectViewDndAction? =
    DndFileFromBackendToClientFs(
      ids = source.ids,
      action = RdDndActionType.Copy,
      order = RdDndOrderType.None
    )

  /**
   * Builds the drag label for local files from the Java file-list flavor; a missing transferable,
   * an unsupported flavor or a read failure all lead to the fallback message.
   */
  private fun getCopiedFileName(data: ThinClientDndAttachedObject.LocalFiles): String {
    val filesTransferable = data.filesTransferable
    val flavor = DataFlavor.javaFileListFlavor
    val items = if (filesTransferable != null && filesTransferable.isDataFlavorSupported(flavor)) {
      try {
        filesTransferable.getTransferData(flavor) as? List<*>
      }
      catch (e: UnsupportedFlavorException) {
        null
      }
      catch (e: IOException) {
        null
      }
    }
    else null

    if (items.isNullOrEmpty()) return PlatformFrontendSplitBundle.message(decode(-1116061050 - 15651, -1116061050 - -12720, 102579882843094L.toInt()))

    val first = items.first() as File
    // The message gets the first file's name and the count of the other files, so three dragged
    // files give that name and 2.
    return PlatformFrontendSplitBundle.message(decode(-1116061050 - 15642, -1116061050 - -14444, 102579882843094L.toInt()), first.name, items.size - 1)
  }

  private companion object {
    /**
     * Each character is XORed with the blob key combined with one of these seven masks, cycled by
     * position.
     */
    private val blobMasks = intArrayOf(58, 18, 26, 6, 72, 123, 79)

    private val shiftTable = intArrayOf(
      202, 45, 116, 199, 24, 51, 216, 30, 3, 102,
      52, 236, 18, 178, 168, 208, 211, 147, 55, 205,
      197, 122, 221, 29, 94, 155, 198, 23, 46, 224,
      200, 73, 251, 95, 158, 148, 61, 59, 22, 17,
      215, 232, 182, 160, 107, 19, 255, 57, 223, 233,
      203, 124, 27, 32, 139, 146, 144, 85, 141, 117,
      170, 58, 76, 190, 98, 126, 10, 145, 153, 169,
      213, 108, 217, 237, 163, 184, 53, 140, 128, 125,
      38, 54, 106, 82, 212, 188, 121, 225, 35, 34,
      132, 235, 0, 162, 247, 230, 16, 134, 83, 127,
      12, 87, 48, 228, 250, 185, 195, 206, 37, 137,
      131, 100, 49, 77, 110, 4, 209, 165, 56, 173,
      191, 229, 238, 62, 189, 130, 36, 78, 68, 33,
      157, 65, 253, 5, 14, 41, 31, 42, 104, 240,
      114, 156, 231, 171, 75, 177, 218, 159, 1, 179,
      9, 239, 90, 70, 220, 204, 123, 196, 244, 67,
      89, 112, 113, 151, 252, 25, 91, 161, 15, 71,
      192, 111, 129, 142, 120, 11, 103, 50, 8, 84,
      28, 92, 166, 187, 167, 135, 226, 97, 69, 60,
      79, 246, 172, 119, 7, 181, 96, 193, 222, 64,
      93, 249, 174, 115, 243, 154, 66, 101, 180, 20,
      26, 210, 194, 143, 74, 214, 109, 43, 81, 248,
      254, 2, 86, 118, 88, 63, 152, 150, 219, 39,
      234, 186, 241, 6, 47, 149, 133, 138, 72, 105,
      21, 40, 164, 13, 201, 227, 245, 99, 44, 207,
      176, 80, 136, 175, 183, 242
    )

    /**
     * Filled once when the companion initializes, while decodedStrings caches decoded entries by
     * the same slot index.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()

    private val decodedStrings = arrayOfNulls<String>(9)

    // Each blob holds length-prefixed chunks; the length of the first chunk is given separately
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(9)
      var count = 0
      for ((blob, firstLength, key) in listOf(Triple("", 4, 15), Triple("", ' '.code, 97))) {
        var length = firstLength
        var pos = -1
        while (true) {
          // Moving past the length character means each chunk after the first starts one character
          // after the previous chunk ends.
          pos++
          val chars = blob.substring(pos, pos + length).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (key xor blobMasks[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          pos += length
          if (pos >= blob.length) break
          length = blob[pos].code
        }
      }
      return strings
    }

    // Decodes an entry of the string table on first use and caches it
    private fun decode(index: Int, seed: Int, key: Int): String {
      // The three arguments fold into a 16-bit slot that must index one of the nine entries.
      val slot = (index xor key xor 0x5eb2) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The first encoded character's low byte picks the shift that both starting keys subtract.
      val shift = shiftTable[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      // Wraps into 0..255; for example, a low byte of 10 and a shift of 30 give -20, then 236.
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Rotates the key right by 3 bits within a byte and mixes in the decoded character, so
          // each even character depends on the one two places before; a key of 1 rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          // Odd positions use a separate key chain started from the second byte of mixed.
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
