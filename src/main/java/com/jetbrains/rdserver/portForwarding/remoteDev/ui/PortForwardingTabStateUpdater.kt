/*
 * Keeps a port forwarding tab's lists of port UI entries in step with per-client port events.
 * Every callback first ignores non-user TCP ports, then finds the matching UI entry in one of
 * three lists held by the shared `PortForwardingTabState` and updates one of its properties, or
 * adds or removes the entry. New entries are built by `ForwardPortUiDataFactory` and tied to the
 * updater's lifetime. Log messages come from an encoded string table in the companion, decoded
 * when the class loads and decrypted on first use.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.thisLogger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil

import javax.swing.Icon

/**
 * Receives port events for every client session, but the session argument is never read; entries
 * are matched only by port configuration and target port number.
 */
class PortForwardingTabStateUpdater(
  private val lifetime: Lifetime,
  private val state: PortForwardingTabState,
) : PerClientPortListener {

  /**
   * Events that arrive while `state.isSaving` is true are dropped, so no entry is added for them.
   */
  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    if (state.isSaving) {
      return
    }
    // Skips ports that already have an entry with the same target port number in the same list, so
    // repeated events never list a port twice.
    val existingUiData = findForwardedPortUiDataForPort(port)
    if (existingUiData != null) {
      return
    }
    val uiData = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)
    state.addForwardedPort(uiData)
  }

  /**
   * A port with no matching entry is only logged; the state is left unchanged.
   */
  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val uiData = findForwardedPortUiDataForPort(port)
    if (uiData == null) {
      logger.info(decryptString(803328030 + 21920, 803328030 + 20888, 120607779988349L.toInt()))
      return
    }
    state.removeForwardedPort(uiData)
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val uiData = findForwardedPortUiDataForPort(port) ?: return
    // A null name is stored as an empty string, and nothing happens if the entry has no name
    // property.
    uiData.nameProperty?.set(newName ?: "")
  }

  override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val uiData = findForwardedPortUiDataForPort(port) ?: return
    uiData.descriptionProperty?.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    // A null icon returns before the lookup, so the entry keeps its current icon.
    var newIcon = newIcon ?: return
    val uiData = findForwardedPortUiDataForPort(port) ?: return
    uiData.statusProperty?.icon?.set(newIcon)
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val uiData = findForwardedPortUiDataForPort(port) ?: return
    // Unlike name and description, a null tooltip is stored as null.
    uiData.tooltipProperty?.set(newTooltip)
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val uiData = findForwardedPortUiDataForPort(port)
    if (uiData == null) {
      logger.info(decryptString(-1380036030 - -11358, 1380036030 + 20428, 14786192373858L.toInt()))
      return
    }
    // The reason replaces any tooltip set earlier, even when it is null.
    uiData.isReadOnlyProperty.set(true)
    uiData.tooltipProperty.set(reason)
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val flatUiData = findForwardedPortUiDataForPort(port) ?: return
    // The new exposed URL is written into the entry's local port value, where direct forwards hold
    // a local port.
    flatUiData.localPortValueProperty?.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    // All state-dependent fields are refreshed by the entry itself from the new socket state.
    findForwardedPortUiDataForPort(port)?.updateStateDependentData(newState)
  }

  // region Private methods
  private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
    // The per-client reversed check comes first, so such a port is looked up only in
    // `reverseForwardPorts`, even if it is also exposed. Otherwise exposed ports go to
    // `exposedPorts` and all others to `directForwardPorts`.
    val isPerClientConfig = port.configuration.isPerClientReversedForwardedPort
    val forwardedPortsUiData =
      if (isPerClientConfig) state.reverseForwardPorts else {
        if (port.configuration.isExposedPort) {
          state.exposedPorts
        } else {
          state.directForwardPorts
        }
      }

    // An entry matches if its linked forwarded port has the same target number, or if its remote
    // port text parses to that number. For example, remote text "8080" matches target 8080 even
    // when no forwarded port is linked yet. Text that is not a number gives null and never matches
    // that way. Only the first match is returned.
    val targetUiData = forwardedPortsUiData.find {
      it.forwardedPortProperty.value?.targetPortNumber == port.targetPortNumber || it.remotePortValueProperty.value.toIntOrNull() == port.targetPortNumber
    }
    // Logs the name and linked port of the entry found; both print as null when there is no match.
    logger.info(decryptString(1939180650 - 47059, 1939049580 + 65199, 131732881068632L.toInt()) + targetUiData?.name + decryptString(1939180650 - 47060, 1939180650 - 40966, 131732881068632L.toInt()) + targetUiData?.forwardedPortProperty?.value)
    return targetUiData
  }

  companion object {
    // Per-position keys used while unpacking the string table
    private val SEGMENT_KEYS = intArrayOf(74, 40, 5, 20, 49, 48, 45)

    // Start offset for decrypting a string, selected by its first character
    private val CHAR_KEYS = intArrayOf(
      2, 20, 69, 1, 92, 15, 183, 192, 166, 251,
      241, 93, 87, 252, 181, 77, 78, 48, 237, 194,
      171, 9, 172, 216, 108, 85, 98, 71, 111, 197,
      89, 72, 112, 160, 132, 144, 141, 84, 119, 226,
      59, 212, 76, 182, 40, 18, 47, 179, 225, 96,
      105, 150, 42, 43, 247, 91, 193, 243, 102, 35,
      187, 146, 21, 44, 74, 250, 185, 238, 53, 30,
      186, 63, 8, 90, 26, 33, 162, 201, 180, 100,
      121, 13, 36, 147, 136, 190, 116, 215, 219, 0,
      24, 79, 224, 64, 51, 203, 204, 255, 155, 56,
      82, 135, 168, 110, 23, 25, 120, 104, 11, 50,
      234, 55, 154, 114, 29, 81, 73, 211, 83, 70,
      236, 32, 117, 88, 62, 161, 115, 174, 210, 127,
      124, 130, 94, 14, 39, 37, 151, 156, 3, 202,
      66, 107, 223, 177, 248, 38, 99, 169, 244, 52,
      184, 165, 220, 246, 65, 113, 16, 139, 163, 196,
      218, 213, 12, 49, 131, 27, 227, 101, 95, 214,
      206, 222, 152, 239, 46, 138, 7, 86, 158, 230,
      217, 175, 5, 191, 17, 128, 118, 140, 109, 22,
      189, 126, 176, 228, 205, 123, 19, 61, 200, 129,
      232, 157, 233, 142, 143, 67, 75, 34, 178, 10,
      31, 245, 149, 125, 198, 170, 249, 68, 106, 164,
      6, 208, 195, 240, 45, 207, 54, 58, 253, 28,
      57, 254, 4, 134, 242, 145, 153, 229, 41, 199,
      137, 133, 60, 97, 80, 148, 122, 188, 231, 167,
      235, 209, 221, 159, 173, 103,
    )

    /**
     * Kotlin runs these initializers in declaration order, so both key arrays above must already
     * exist when the table is decoded here at class load.
     */
    private val encryptedStrings: Array<String?> = decodeStringTable()
    /**
     * Cache of decrypted strings, indexed like `encryptedStrings`; a slot stays null until its
     * string is first requested.
     */
    private val decryptedStrings = arrayOfNulls<String>(13)
    private val logger = thisLogger()

    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(13)
      // The second blob's strings are stored after the first blob's, starting at the count it
      // returns.
      val count = decodeStringBlob("", 8, 83, table, 0)
      decodeStringBlob("", 13, 12, table, count)
      return table
    }

    // A blob holds segments, each after the first prefixed by a length character
    private fun decodeStringBlob(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      // Returns the next free table slot, so calls can be chained.
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        var index = 0
        do {
          // The per-character key is `key` XORed with `SEGMENT_KEYS` at index modulo 7, so the key
          // pattern repeats every seven characters of a segment.
          chars[index] = (chars[index].code xor (key xor SEGMENT_KEYS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        table[count++] = String(chars).intern()
        offset += length
        if (offset >= blob.length) return count
        // The character after each segment gives the next segment's length as its char code.
        length = blob[offset].code
        offset++
      }
    }

    // Decrypts a table entry with two rolling keys for even and odd positions and caches the result
    private fun decryptString(selector: Int, seed: Int, methodKey: Int): String {
      // The table index comes from XORing the two arguments with a constant and keeping the low 16
      // bits; callers must pass values that land within the 13 slots.
      val index = (selector xor methodKey xor 0x6c5) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The starting shift is looked up from `CHAR_KEYS` by the low byte of the entry's first
        // character.
        val shift = CHAR_KEYS[chars[0].code and 0xff]
        val mixed = seed xor methodKey
        // Subtracting the shift can go below zero and is wrapped back into 0..255. For example, a
        // low byte of 10 with a shift of 20 gives -10, which becomes 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The next key rotates the current one right by three bits within a byte, then XORs in
            // the character just decrypted. Each position therefore depends on all earlier ones at
            // the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Caching means each entry is decrypted at most once. Later calls with the same arguments
        // return the cached string.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
  // endregion
}
