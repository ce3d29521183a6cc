/*
 * Validates a forwarded-port request against the ports already in the list. It returns a
 * PortForwardingResult that describes the first problem found, or null if the port passes.
 * validatePort picks a check by the kind of configuration the port has. Each check tests the port
 * range first; direct and reversed ports then test for duplicates and for cyclic forwarding. Error
 * and debug message texts come from decryptString. It decodes entries of encodedStrings, which is
 * built once when the object is initialized, and caches each result in decodedStrings.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

object ForwardedPortValidator {

  /**
   * The branches are tested in order, so a global or per-client direct configuration is always
   * handled as direct even if it also matches a later branch. Any other configuration throws
   * IllegalStateException through error(), with the configuration's class name appended to the
   * message.
   */
  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    // Converting the Long to Int keeps only its low 32 bits, and that value is the key for every
    // decryptString call in this method.
    val key = 41449072247412L.toInt()

    val result = when {
      port.configuration.isGlobalForwardedPort || port.configuration.isPerClientDirectForwardedPort -> validateDirectPort(ports, port)
      port.configuration.isPerClientReversedForwardedPort -> validateReversePort(ports, port)
      port.configuration.isExposedPort -> validateExposedPort(port)
      else -> error(decryptString(1657118010 + 6804, -1657118010 - 6922, key) + port.configuration::class.simpleName)
    }

    // The guard avoids decoding and concatenating the message when debug logging is off.
    if (logger.isDebugEnabled)
      logger.debug(decryptString(1657118010 + 6805, 1657118010 + 5023, key) + result, null)

    return result
  }

  /**
   * A null result means the number lies in the configured range; otherwise the result carries both
   * the number and the range.
   */
  fun validatePortInRange(portNumber: Int): PortForwardingResult? {
    if (portNumber !in PortForwardingConfiguration.validPortsRange) {
      return PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)
    }

    return null
  }

  /**
   * Handles global and per-client direct ports, checking the backend side.
   */
  private fun validateDirectPort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    val key = 101061357204388L.toInt()
    // require throws IllegalArgumentException, so callers must route only matching configurations
    // here, as validatePort does.
    require(port.configuration.isGlobalForwardedPort || port.configuration.isPerClientDirectForwardedPort) {
      decryptString(-776720820 - 10292, 776720820 - 14297, key) + port.configuration.javaClass.simpleName
    }

    val targetPortNumber = port.targetPortNumber

    // The range check comes first, so an out-of-range number is reported even if it is also a
    // duplicate.
    validatePortInRange(targetPortNumber)?.let { return it }

    // Any backend port already forwarded on the same target number makes this one a duplicate.
    val forwardedBackendPorts = with(ForwardedPortsFilter) { ports.filterBackendForwardedPorts(targetPortNumber) }
    if (forwardedBackendPorts.isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(targetPortNumber)
    }

    if (isBackendCyclicForwarding(ports, targetPortNumber))
      return PortForwardingResult.CyclicForwardingError(targetPortNumber)

    return null
  }

  /**
   * Mirror of validateDirectPort for reversed ports, using the frontend filter and the frontend
   * cycle check.
   */
  private fun validateReversePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    val key = 36633368316534L.toInt()
    require(port.configuration.isPerClientReversedForwardedPort) {
      decryptString(-1592238360 - 7965, 1592238360 - 41, key) + port.configuration.javaClass.simpleName
    }

    val targetPortNumber = port.targetPortNumber

    validatePortInRange(targetPortNumber)?.let { return it }

    // Looking for already forwarded ports on the frontend
    val forwardedFrontendPorts = with(ForwardedPortsFilter) { ports.filterFrontendForwardedPorts(targetPortNumber) }
    if (forwardedFrontendPorts.isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(targetPortNumber)
    }

    if (isFrontendCyclicForwarding(ports, targetPortNumber))
      return PortForwardingResult.CyclicForwardingError(targetPortNumber)

    return null
  }

  /**
   * Exposed ports get only the range check, with no duplicate or cycle test.
   */
  private fun validateExposedPort(port: ForwardedPort): PortForwardingResult? {
    val key = 114608386315513L.toInt()
    require(port.configuration.isExposedPort) {
      decryptString(-1478993880 - -2335, 1478993880 - 7570, key) + port.configuration::class.simpleName
    }

    val targetPortNumber = port.targetPortNumber

    validatePortInRange(targetPortNumber)?.let { return it }

    return null
  }

  private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int) =
    isBackendCyclicForwarding(ports, portNumber) || isFrontendCyclicForwarding(ports, portNumber)

  /**
   * Both lists must be non-empty before the pairwise search, so the early returns skip the
   * quadratic any/any scan. With portNumber 8080, a pair is found only when a direct port and a
   * reversed port both have target 8080 and share the same counterpart number.
   */
  private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val directPorts = with(ForwardedPortsFilter) { ports.filterForwardedPortsByTargetPortNumber(PortDirectionType.DIRECT, portNumber) }
    if (directPorts.isEmpty()) return false

    val reversedPorts = with(ForwardedPortsFilter) { ports.filterForwardedPortsByCounterpartPortNumber(PortDirectionType.REVERSED, portNumber) }
    if (reversedPorts.isEmpty()) return false

    return directPorts.any { directPort -> reversedPorts.any { reversePort -> isPortsCauseCyclicForwarding(directPort, reversePort) } }
  }

  /**
   * Same search as the backend version with the filters swapped: direct ports are matched on their
   * counterpart number and reversed ports on their target number.
   */
  private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val directPorts = with(ForwardedPortsFilter) { ports.filterForwardedPortsByCounterpartPortNumber(PortDirectionType.DIRECT, portNumber) }
    if (directPorts.isEmpty()) return false

    val reversedPorts = with(ForwardedPortsFilter) { ports.filterForwardedPortsByTargetPortNumber(PortDirectionType.REVERSED, portNumber) }
    if (reversedPorts.isEmpty()) return false

    return directPorts.any { directPort -> reversedPorts.any { reversePort -> isPortsCauseCyclicForwarding(directPort, reversePort) } }
  }

  /**
   * A direct/reversed pair forms a cycle only when the two target numbers are equal and the two
   * counterpart numbers are equal.
   */
  private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
    if (directPort.targetPortNumber != reversePort.targetPortNumber) return false
    return directPort.counterpartPortNumber == reversePort.counterpartPortNumber
  }

  // Substitution table applied to the first character of an encoded string
  private val keyTable = intArrayOf(
    92, 211, 219, 124, 97, 37, 254, 127, 246, 77,
    222, 139, 239, 227, 7, 20, 8, 88, 50, 49,
    237, 106, 223, 84, 29, 214, 113, 80, 47, 196,
    141, 63, 168, 191, 95, 126, 79, 225, 115, 94,
    170, 224, 0, 145, 5, 181, 149, 85, 57, 183,
    213, 65, 186, 101, 171, 132, 233, 43, 75, 120,
    221, 74, 119, 208, 231, 93, 135, 100, 251, 72,
    234, 14, 151, 226, 90, 46, 58, 189, 28, 121,
    162, 52, 172, 1, 55, 59, 105, 60, 210, 173,
    44, 190, 81, 109, 240, 32, 34, 31, 152, 10,
    130, 27, 24, 36, 67, 54, 158, 144, 22, 232,
    129, 131, 215, 248, 199, 243, 96, 103, 166, 111,
    107, 21, 153, 180, 26, 33, 220, 62, 30, 209,
    159, 184, 123, 82, 73, 238, 110, 249, 205, 138,
    147, 235, 38, 13, 140, 154, 143, 178, 117, 250,
    15, 102, 17, 157, 133, 18, 69, 175, 66, 203,
    71, 108, 68, 165, 192, 56, 118, 116, 137, 179,
    122, 48, 182, 242, 155, 198, 25, 125, 216, 255,
    9, 247, 76, 253, 194, 212, 11, 45, 51, 64,
    177, 207, 53, 174, 206, 164, 245, 83, 78, 87,
    42, 114, 228, 236, 86, 148, 89, 252, 112, 217,
    4, 229, 197, 169, 40, 70, 230, 128, 187, 156,
    3, 39, 6, 2, 12, 146, 150, 16, 99, 41,
    142, 91, 176, 134, 104, 202, 161, 204, 160, 167,
    35, 200, 201, 19, 61, 193, 188, 23, 218, 163,
    185, 241, 136, 195, 98, 244
  )

  /**
   * Computed once at object initialization; decryptString reads entries by slot and needs the
   * entry for the requested slot to be non-null.
   */
  private val encodedStrings: Array<String?> = unpackStrings()

  /**
   * One cache entry per encoded string, and null means not yet decoded; its size matches the array
   * unpackStrings returns.
   */
  private val decodedStrings: Array<String?> = arrayOfNulls(8)

  private val logger = Logger.getInstance(ForwardedPortValidator::class.java)

  // Splits the packed data into length-prefixed chunks and XORs each chunk with its part's seed and a 7-step key
  private fun unpackStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(8)
    var count = 0
    var data = ""
    var dataLength = data.length
    // The first chunk has a fixed length; each later length is read from the character just before
    // that chunk.
    var chunkLength = 5
    var position = -1
    var seed = 115
    var lastPart = false
    while (true) {
      // position starts at -1, so this increment makes it point at the first character of the
      // chunk, skipping the length character.
      position++
      val chars = data.substring(position, position + chunkLength).toCharArray()
      var i = 0
      do {
        val step = when (i % 7) {
          0 -> 39
          1 -> 23
          2 -> 91
          3 -> 34
          4 -> 13
          5 -> 33
          else -> 7
        }
        // Each character is XORed with the current part's seed combined with one of seven step
        // values, chosen by the character's index mod 7.
        chars[i] = (chars[i].code xor (seed xor step)).toChar()
        i++
      } while (i < chars.size)
      strings[count++] = String(chars).intern()
      // After this, position points at the length character of the next chunk, if one remains.
      position += chunkLength
      if (position < dataLength) {
        chunkLength = data[position].code
        continue
      }
      // When the second part is exhausted, the loop ends; otherwise it switches to the second part
      // with its own seed and first chunk length ('C'.code, 67).
      if (lastPart) break
      data = ""
      dataLength = data.length
      chunkLength = 'C'.code
      position = -1
      seed = 88
      lastPart = true
    }
    return strings
  }

  private fun decryptString(index: Int, seed: Int, key: Int): String {
    // The slot must resolve to 0..7, the size of both arrays; any other value throws
    // ArrayIndexOutOfBoundsException.
    val slot = (index xor key xor 0xfffff5b8.toInt()) and 0xffff
    // Decoded strings are cached per slot
    if (decodedStrings[slot] == null) {
      val chars = encodedStrings[slot]!!.toCharArray()
      // The first encoded character's low byte selects the base subtracted from both running keys.
      val base = keyTable[chars[0].code and 0xff]
      val mixed = seed xor key
      // c1 starts from the low byte of seed XOR key and c2 from the second byte; each has base
      // subtracted and is wrapped back into 0..255.
      var c1 = ((mixed and 0xff) - base).let { if (it < 0) it + 256 else it }
      var c2 = ((mixed and 0xffff).ushr(8) - base).let { if (it < 0) it + 256 else it }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor c1).toChar()
          // The key rotates right by 3 within 8 bits and is mixed with the decoded character. Each
          // even-indexed character therefore depends on the previous even one, and odd-indexed
          // characters follow the same rule with c2.
          c1 = ((c1.ushr(3) or (c1 shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor c2).toChar()
          c2 = ((c2.ushr(3) or (c2 shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Later calls for the same slot return this cached string without decoding again.
      decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
  }
}
