/*
 * Starts a thin client whose connection target arrives as the second launch argument, as a URI
 * whose fragment parameters can request the new UI. Startup runs premain, then start, then
 * openProjectIfNeeded, which ends in connectAndOpenProject. A later command line reaches the
 * running instance through processExternalCommandLine, which calls the same method and waits for a
 * connection outcome. premain and connectAndOpenProject share the needsToStoreNewUiInStart flag.
 * Log messages, parameter names and prefixes come from the companion's decryptString, which
 * decodes entries of a packed table on first use and caches them by slot.
 */
package com.jetbrains.thinclient.starter

import com.intellij.featureStatistics.fusCollectors.LifecycleUsageTriggerCollector
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.diagnostic.telemetry.impl.span
import com.intellij.remoteDev.util.LocalUserSettings
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.SystemProperties
import com.intellij.util.fragmentParameters
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.ConnectionFlow
import com.jetbrains.thinclient.connection.ConnectionSession
import com.jetbrains.thinclient.connection.TerminationReason
import com.jetbrains.thinclient.connection.outcome.ConnectionRedirect
import com.jetbrains.thinclient.connection.state.ConnectionDefaults
import com.jetbrains.thinclient.link.ConnectionFlowArguments
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import java.net.URI

/**
 * Base starter for the thin client; each launch or external command line ends in
 * connectAndOpenProject.
 */
@ApiStatus.Internal
abstract class ThinClientStarterBase : IdeStarter() {
  companion object {
    // Per-character masks applied while unpacking the string blobs
    private val STRING_MASKS = intArrayOf(88, 34, 97, 103, 67, 47, 127)

    // Substitution table selected by the first character of a packed string
    private val DECRYPTION_SHIFTS = intArrayOf(
      28, 209, 182, 252, 82, 199, 60, 13, 213, 155, 6, 126, 203, 140, 175, 122,
      168, 78, 139, 245, 56, 49, 47, 38, 66, 52, 149, 156, 124, 42, 62, 201,
      81, 113, 197, 174, 72, 105, 191, 195, 178, 10, 65, 106, 23, 135, 21, 162,
      7, 127, 31, 196, 218, 185, 119, 219, 222, 41, 236, 187, 83, 61, 193, 71,
      153, 177, 142, 90, 87, 0, 158, 216, 144, 34, 151, 9, 188, 37, 150, 141,
      95, 249, 238, 80, 217, 59, 110, 20, 173, 234, 208, 17, 244, 77, 211, 235,
      198, 114, 4, 14, 152, 46, 225, 102, 230, 200, 18, 163, 133, 33, 89, 2,
      50, 166, 12, 242, 121, 137, 5, 3, 101, 192, 99, 117, 241, 85, 51, 48,
      240, 159, 207, 233, 161, 154, 243, 44, 128, 116, 35, 254, 123, 148, 247, 194,
      25, 26, 11, 40, 226, 170, 29, 98, 138, 107, 224, 86, 206, 57, 205, 239,
      64, 228, 165, 43, 75, 70, 58, 220, 27, 55, 134, 181, 132, 204, 131, 118,
      84, 251, 130, 189, 74, 176, 39, 108, 246, 53, 164, 172, 215, 79, 248, 68,
      146, 232, 88, 97, 169, 104, 94, 229, 103, 15, 96, 147, 69, 67, 180, 73,
      32, 125, 179, 136, 91, 93, 184, 22, 111, 45, 221, 24, 255, 115, 19, 54,
      145, 171, 157, 92, 237, 76, 186, 190, 8, 214, 1, 30, 112, 227, 16, 109,
      120, 36, 167, 223, 202, 253, 231, 212, 250, 129, 183, 100, 160, 63, 143, 210,
    )

    /**
     * The table has 32 slots. The second unpack writes from the slot count returned by the first,
     * so both chunk lists end up side by side in one table.
     */
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(32).also { strings ->
      val count = unpackStrings("", 42, 78, strings, 0)
      unpackStrings("", 16, 120, strings, count)
    }

    /**
     * Cache indexed by the same slot as encryptedStrings, so each entry is decoded at most once.
     */
    private val decryptedStrings = arrayOfNulls<String>(32)

    /**
     * Decoded once during companion initialization, and exposed to Java callers as a static field
     * through JvmField.
     */
    @JvmField
    val THIN_CLIENT_COMMAND: String = decryptString(-796332972, -796339844, 46472342497306L.toInt())

    private val logger = Logger.getInstance(ThinClientStarterBase::class.java)

    /**
     * True when the name starts with either of two prefixes decoded from the table;
     * connectAndOpenProject then swaps in the system user name.
     */
    private fun isUsernameFromCommandLineBug(username: String): Boolean {
      // The Long literal is cut to its low 32 bits and used as the key for both lookups in this
      // method.
      val stringKey = 10319586988928L.toInt()
      return username.startsWith(decryptString(1219344210 + 57467, -1219475280 + 53895, stringKey)) ||
             username.startsWith(decryptString(1219344210 + 57466, -1219475280 + 61152, stringKey))
    }

    // Splits a blob of length-prefixed chunks into masked strings; returns the next free slot
    private fun unpackStrings(blob: String, firstLength: Int, mask: Int, target: Array<String?>, start: Int): Int {
      var index = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        for (k in chars.indices) {
          // The XOR key cycles through the seven STRING_MASKS values, so character 7 uses the same
          // mask as character 0.
          chars[k] = (chars[k].code xor (mask xor STRING_MASKS[k % 7])).toChar()
        }
        target[index++] = String(chars).intern()
        position += length
        if (position >= blob.length) {
          return index
        }
        // After each chunk, one character gives the next chunk's length as its code; the position
        // then steps past it.
        length = blob[position].code
        position++
      }
    }

    // Decodes the packed string selected by the arguments and caches the result
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // Only the low 16 bits pick the slot, and the result must fall below 32 with a filled entry,
      // or the lookup at 108 throws.
      val slot = (index xor key xor 0xffff8451.toInt()) and 0xffff
      val cached = decryptedStrings[slot]
      if (cached != null) {
        return cached
      }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = DECRYPTION_SHIFTS[chars[0].code and 0xff]
      val mixed = seed xor key
      // The low byte of seed xor key, minus the table shift, wraps into 0..255. For example, 10
      // minus a shift of 30 gives -20, which becomes 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // The second byte of seed xor key forms the key for odd positions and wraps the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (k in chars.indices) {
        if (k % 2 == 0) {
          chars[k] = (chars[k].code xor evenKey).toChar()
          // An 8-bit right rotation by 3, mixed with the character just decoded, so each
          // even-position key depends on all earlier even characters.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
        }
        else {
          chars[k] = (chars[k].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decryptedStrings[slot] = result
      return result
    }
  }

  override fun canProcessExternalCommandLine(): Boolean {
    return true
  }

  /**
   * A null scope is passed, so arg consumers get no coroutine scope on this path.
   */
  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult? {
    val stringKey = 77419254813837L.toInt()
    logger.info(decryptString(1825674030 - 33362, -1825674030 + 17125, stringKey))
    connectAndOpenProject(args, null)

    val stateFlow = ConnectionDefaults.stateSink.session().connectionState().flow()
    // Suspends until the connection reaches either final state; intermediate states are skipped.
    val state = stateFlow.first { it is ConnectionStateKind.Connected || it is ConnectionStateKind.Terminated }
    logger.info(decryptString(1825674030 - 33361, 1825674030 - 14963, stringKey))

    return when (state) {
      is ConnectionStateKind.Connected -> CliResult.OK
      is ConnectionStateKind.Terminated -> CliResult(state.exitCode, state.message)
      else -> error(decryptString(1825674030 - 33359, -1825674030 + 28714, stringKey) + state)
    }
  }

  override fun premain(args: List<String>) {
    val stringKey = 49030990921736L.toInt()
    // Needs at least two arguments; index 1 holds the connection URI.
    val address = args[1]
    val fragmentParameters = URI(address).fragmentParameters
    // A missing parameter returns at once. toBoolean gives true only for "true" in any case; any
    // other value means false.
    val enableNewUi = fragmentParameters[decryptString(355723980 - 26221, 355723980 - 14650, stringKey)]?.toBoolean() ?: return
    if (enableNewUi == ExperimentalUI.isNewUI()) {
      return
    }

    logger.info(decryptString(355723980 - 26222, 355723980 - 14707, stringKey) + enableNewUi)
    // The override applies only when the requested value differs from the current one, and the
    // flag asks connectAndOpenProject to store it later.
    NewUiValue.overrideNewUiForOneRemDevSession(enableNewUi)
    needsToStoreNewUiInStart = true
  }

  /**
   * Written only by premain and read by connectAndOpenProject.
   */
  internal var needsToStoreNewUiInStart = false

  override suspend fun start(args: List<String>) {
    val stringKey = 11574553001224L.toInt()
    logger.info(decryptString(383904030 - 45005, 383904030 - 50753, stringKey))
    // The launch arguments are recorded with Restarter before base startup runs.
    Restarter.setMainAppArgs(args)
    super.start(args)
    logger.info(decryptString(383904030 - 45006, -383904030 + 42178, stringKey))
  }

  override suspend fun openProjectIfNeeded(
    args: List<String>,
    app: Application,
    cs: CoroutineScope,
    publisher: AppLifecycleListener,
  ) {
    val stringKey = 121696423268473L.toInt()
    span(decryptString(1475061780 + 11279, -1475061780 - 3341, stringKey)) {
      publisher.appFrameCreated(args)
    }

    // In headless mode the start event is recorded inline; otherwise it is launched in cs so it
    // does not hold up the connection below.
    if (app.isHeadlessEnvironment) {
      LifecycleUsageTriggerCollector.onIdeStart()
    }
    else {
      cs.launch {
        LifecycleUsageTriggerCollector.onIdeStart()
      }
    }

    connectAndOpenProject(args, cs)
  }

  private fun runArgConsumers(args: List<String>, cs: CoroutineScope?): MutableList<String> {
    val stringKey = 69218418548559L.toInt()
    val alterArgs = args.toMutableList()
    for (arg in args) {
      ThinClientStarterArgConsumer.EP.forEachExtensionSafe { consumer ->
        val prefix = decryptString(-725603520 + 12233, -725603520 + 5418, stringKey) + consumer.argName + ""
        if (arg.startsWith(prefix)) {
          logger.info(decryptString(-725603520 + 12230, 725603520 - 4666, stringKey) + consumer.javaClass.name +
                      decryptString(-725603520 + 12231, -725603520 + 17713, stringKey) + arg)
          // replace strips every occurrence of the prefix, not just the leading one, before
          // trimming.
          val cleanArg = arg.replace(prefix, "").trim()
          consumer.consume(cleanArg, cs)

          // If two consumers match the same argument, the second removal finds nothing and only
          // logs a warning.
          if (!alterArgs.remove(arg)) {
            logger.warn(decryptString(-725603520 + 12228, 725603520 - 912, stringKey) + consumer.argName +
                        decryptString(-725603520 + 12229, -725603520 + 17726, stringKey))
          }
        }
      }
    }
    return alterArgs
  }

  suspend fun connectAndOpenProject(args: List<String>, asyncCoroutineScope: CoroutineScope?) {
    val stringKey = 129774509590616L.toInt()
    val address = args[1]
    // The session is set up before consumers run, so they can see it.
    ConnectionSession.setupConnectionSession(address)

    val remainingArgs = runArgConsumers(args, asyncCoroutineScope)
    val defaults = ConnectionDefaults.stateSink
    val authority = URI.create(address)
    defaults.connectTo(authority)
    if (this.needsToStoreNewUiInStart) {
      // Runs on the EDT under any modality and stores the currently active new UI value, which is
      // the one premain overrode.
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
      }
    }

    // Index 2 is read after consumed arguments are removed. For [cmd, address, consumedArg, user],
    // the remaining list is [cmd, address, user], which yields user. Without a third entry, the
    // stored setting is used.
    var username = remainingArgs.getOrNull(2) ?: LocalUserSettings.userName

    val enableNewUi = URI(address).fragmentParameters[decryptString(-2072740980 - 28549, -2072740980 - 27075, stringKey)]?.toBoolean()
    if (enableNewUi != null) {
      // An already open project means another client is live in this process, and its new UI mode
      // cannot change, so a mismatch ends this connection.
      val alreadyPresentInstance = ProjectManager.getInstance().getOpenProjects().firstOrNull()
      if (alreadyPresentInstance != null) {
        if (enableNewUi != ExperimentalUI.isNewUI()) {
          defaults.terminateThinClient(ConnectionStateKind.Terminated(
            TerminationReason.TWO_CLIENTS_DIFFERENT_NEW_UI.exitCode(),
            PlatformFrontendSplitBundle.message(decryptString(-2072740980 - 28531, 2072740980 + 25087, stringKey)),
          ))
        }
      }

      val newUiUseReconnectSucceded = enableNewUi == ExperimentalUI.isNewUI()
      if (!newUiUseReconnectSucceded) {
        logger.info(decryptString(-2072740980 - 28532, -2072740980 - 27928, stringKey) + enableNewUi +
                    decryptString(-2072740980 - 28529, -2072740980 - 2819, stringKey) + ExperimentalUI.isNewUI() +
                    decryptString(-2072740980 - 28530, 2072740980 + 13052, stringKey))
      }
    }

    if (isUsernameFromCommandLineBug(username)) {
      username = SystemProperties.getUserName()
      // The stored setting is replaced as well, but only if it also carries one of those prefixes.
      if (isUsernameFromCommandLineBug(LocalUserSettings.userName)) {
        LocalUserSettings.userName = SystemProperties.getUserName()
      }
    }

    ConnectionSession.ensureSessionCreated()
    val args = ConnectionFlowArguments(
      username = username,
      authority = authority,
    )
    val connection = ConnectionFlow.tryFormConnection(args)
    // A redirect means another process handles the connection; this client logs an error and
    // terminates with the matching exit code. Any other result is performed here.
    if (connection is ConnectionRedirect) {
      logger.error(decryptString(-2072740980 - 28527, -2072740980 - 7202, stringKey))

      defaults.terminateThinClient(ConnectionStateKind.Terminated(
        TerminationReason.LAUNCHED_IN_OTHER_PROCESS.exitCode(),
        PlatformFrontendSplitBundle.message(decryptString(-2072740980 - 28528, -2072740980 - 10509, stringKey)),
      ))
    }
    else {
      connection.perform()
    }
  }
}
