/*
 * Starts an unattended remote development host whose setup runs in `premain` and `start` before
 * the base IDE startup. Once the app frame exists, `openProjectIfNeeded` feeds the launch
 * arguments through `processExternalCommandLine` and quits the application if the returned exit
 * code is not zero. That method parses the options and picks the listening port and address, the
 * SSH link host, user and port, using fallbacks that add user warnings. It then initializes
 * unattended mode through `UnattendedHostManager`, logs and prints the connection links, may show
 * a dialog, and opens the project or postpones the welcome frame. Startup failures become exit
 * code 3, and literal text comes from a lazily unmasked companion string table.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.featureStatistics.fusCollectors.LifecycleUsageTriggerCollector
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.ide.getCommandNameFromExtension
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.platform.diagnostic.telemetry.impl.span
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.links.LinkPublisher
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.PortSpec
import com.jetbrains.rdserver.ports.PredefinedPort
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostRecentTrackingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.file.Paths

/**
 * Subclasses can change the startup by overriding `isLegacy`, `defaultPort` and
 * `onConnectionInitialized`; `isHeadless` is fixed.
 */
open class UnattendedHostStarter : IdeStarter() {

  companion object {
    /**
     * Seven-value mask cycled by character position in `unpackStrings`: character i is XORed with
     * `seed xor STRING_MASK[i % 7]`, so positions 0 and 7 use the same mask value.
     */
    private val STRING_MASK = intArrayOf(96, 103, 72, 108, 96, 113, 26)

    /**
     * 256 entries indexed by the low byte of an entry's first character; the value read is the
     * shift subtracted from both running keys in `decryptString`.
     */
    private val SUBSTITUTION_TABLE = intArrayOf(
      29, 1, 232, 64, 45, 52, 56, 74, 50, 153,
      216, 156, 81, 67, 201, 151, 185, 19, 126, 86,
      226, 35, 172, 44, 210, 230, 235, 213, 162, 71,
      209, 204, 49, 73, 112, 168, 122, 159, 107, 253,
      92, 254, 27, 149, 166, 189, 123, 17, 104, 62,
      36, 124, 83, 103, 37, 99, 108, 238, 137, 196,
      184, 207, 18, 195, 75, 121, 97, 176, 85, 206,
      63, 113, 190, 66, 150, 76, 48, 193, 4, 224,
      25, 16, 146, 155, 178, 72, 111, 250, 116, 246,
      57, 160, 23, 218, 11, 114, 21, 96, 164, 191,
      229, 40, 80, 179, 208, 145, 2, 154, 186, 90,
      100, 221, 106, 46, 69, 30, 31, 98, 228, 240,
      9, 101, 198, 144, 60, 132, 244, 161, 131, 139,
      10, 248, 3, 47, 32, 205, 95, 5, 165, 115,
      147, 173, 39, 24, 249, 33, 199, 0, 158, 171,
      14, 65, 242, 143, 88, 212, 26, 169, 138, 20,
      177, 102, 134, 78, 231, 222, 55, 22, 200, 192,
      237, 141, 136, 135, 89, 118, 79, 174, 227, 53,
      167, 236, 59, 7, 142, 243, 181, 94, 140, 175,
      70, 163, 120, 117, 251, 183, 8, 234, 225, 203,
      42, 133, 223, 110, 215, 87, 152, 105, 91, 252,
      128, 84, 77, 194, 41, 93, 6, 54, 188, 127,
      51, 125, 255, 28, 58, 38, 214, 241, 211, 170,
      129, 233, 180, 109, 245, 130, 15, 247, 61, 13,
      187, 43, 219, 157, 68, 220, 202, 119, 34, 182,
      197, 217, 239, 12, 82, 148
    )

    /**
     * Holds the unpacked entries from `unpackStrings`, addressed by the 16-bit index that
     * `decryptString` computes from its arguments.
     */
    private val encryptedStrings: Array<String>
    /**
     * Parallel cache to `encryptedStrings`; a slot stays null until its entry is first looked up.
     */
    private val decodedStrings: Array<String?>

    /**
     * Companion initializers run in textual order, so this block must stay above `cliPrefix` and
     * `canonicalCommandName`; their `decryptString` calls need both arrays already assigned.
     */
    init {
      val table = ArrayList<String>(59)
      unpackStrings("", 4, 8, table)
      unpackStrings("", 43, 89, table)
      encryptedStrings = table.toTypedArray()
      // The cache is sized to match the table capacity, so any index from `decryptString` must be
      // below 59 or the lookup throws.
      decodedStrings = arrayOfNulls(59)
    }

    @JvmStatic
    protected val logger: Logger = Logger.getInstance(UnattendedHostStarter::class.java)

    /**
     * Shared by `start` (handed to `UnattendedStarterUtil`) and by `processExternalCommandLine`
     * for parsing, so both see the same option set.
     */
    val cliOptions: Options = buildNoLobbyStarterCliOptions()

    @JvmField
    val cliPrefix: String = decryptString(1347448151, 1347442292, 64771054338623L.toInt())
    @JvmField
    val canonicalCommandName: String = decryptString(1347448148, 1347451637, 64771054338623L.toInt())

    private const val RENEW_TIMEOUT = 5 * 60 * 1000L

    // Splits the packed table into length-prefixed entries and unmasks each of them.
    private fun unpackStrings(packed: String, firstLength: Int, seed: Int, table: MutableList<String>) {
      // The first entry's length comes from `firstLength`; each later entry is preceded by one
      // character whose code is its length. For example, after a 4-character entry at 0, start
      // becomes 4, the character at 4 gives the next length, and start moves to 5.
      var length = firstLength
      var start = 0
      while (true) {
        val chars = packed.substring(start, start + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (seed xor STRING_MASK[i % 7])).toChar()
        }
        table.add(String(chars).intern())
        start += length
        // Stops once the cursor reaches or passes the end, so a length prefix is read only when at
        // least one character remains.
        if (start >= packed.length) break
        length = packed[start].code
        start++
      }
    }

    // Looks up a table entry and unmasks it on first use; results are cached.
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // The cache slot comes from `id xor key xor` a constant, keeping only the low 16 bits, so
      // different id/key pairs can reach the same slot.
      val index = (id xor key xor 0xffffef51.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encryptedStrings[index].toCharArray()
      // Only the first character selects the shift, so it is also decoded with keys derived from
      // that shift.
      val shift = SUBSTITUTION_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // Two key bytes are taken from the low and second bytes of `seed xor key`, each reduced by
      // the shift and wrapped into 0..255. For example, a low byte of 10 and a shift of 30 give
      // -20 + 256 = 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate keys. After each character its key is rotated right by
      // 3 within 8 bits and XORed with the decoded character. For example, key 1 rotates to 32
      // before the XOR, so each character depends on all earlier ones of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Later calls with the same index return this interned string from the early exit above
      // without rerunning the loop.
      decodedStrings[index] = decoded
      return decoded
    }
  }

  /**
   * When a subclass returns true, `start` logs a warning built from two table strings around the
   * command name taken from the extension.
   */
  protected open val isLegacy: Boolean get() = false

  final override val isHeadless: Boolean get() = false

  override fun premain(args: List<String>) {
    // Shared unattended setup runs before the base class `premain`.
    UnattendedStarterUtil.premain()
    super.premain(args)
  }

  override suspend fun start(args: List<String>) {
    val stringKey = 39460692972936L
    if (isLegacy) {
      logger.warn(decryptString(1466542230 + 4674, 1466542230 - 5915, stringKey.toInt()) +
                  getCommandNameFromExtension(this) +
                  decryptString(1466542230 + 4677, 1466542230 + 22076, stringKey.toInt()))
    }
    // Receives this class's `defaultPort` and the shared `cliOptions` before the base startup
    // runs, so overrides of `defaultPort` take effect here.
    UnattendedStarterUtil.start(defaultPort, args, cliOptions)
    super.start(args)
  }

  override suspend fun openProjectIfNeeded(args: List<String>, app: Application, cs: CoroutineScope, publisher: AppLifecycleListener) {
    val stringKey = 70067744144552L
    // Wraps the app-frame-created notification in a telemetry span.
    span(decryptString(352316160 + 10493, -352316160 + -(-30143).toChar().code, stringKey.toInt())) {
      publisher.appFrameCreated(args)
    }

    // The lifecycle usage event is launched on `cs` and is not awaited.
    cs.launch {
      LifecycleUsageTriggerCollector.onIdeStart()
    }

    // The launch arguments go through the same path as external command lines, with no working
    // directory, so relative paths resolve against the process directory.
    val result = processExternalCommandLine(args, null)
    val unattendedHostManger = UnattendedHostManager.getInstance()
    // Read after command processing, because `initUnattendedMode` runs inside it.
    val remoteDevDirectLink = unattendedHostManger.remoteDevDirectLink()!!

    // The subclass hook runs only on exit code 0, with the application lifetime and the direct
    // link.
    if (result.exitCode == 0) {
      onConnectionInitialized(application.lifetime, remoteDevDirectLink)
    }

    val message = result.message
    if (message != null) {
      logger.info(message)
      println(message)
    }
    // If not successful, quit.
    if (result.exitCode != 0) {
      // Deferred with `invokeLater`, so the exit runs on the application's event thread after this
      // method returns.
      application.invokeLater { application.exit(true, true, false) }
    }
  }

  override fun canProcessExternalCommandLine(): Boolean = true

  /**
   * Used when no `p` option is given; subclasses override it to change the listening port.
   */
  open val defaultPort: PortSpec get() = PredefinedPort.DEFAULT

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val stringKey = 35622349381679L
    val parser = DefaultParser()

    // A parse failure returns a help result before any host state is touched.
    val cliResult = try {
      parser.parse(cliOptions, args.toTypedArray())
    }
    catch (e: ParseException) {
      return printHelpAndExitWithError(
        decryptString(109312380 + (-10756).toChar().code, -109312380 + -(-13677).toChar().code, stringKey.toInt()), cliOptions)
    }

    if (cliResult.hasOption(decryptString(109312380 + (-10755).toChar().code, -109312380 + -(-3743).toChar().code, stringKey.toInt()))) {
      return printHelpAndExitWithError(
        decryptString(109312380 + (-10758).toChar().code, -109312380 + -(-11876).toChar().code, stringKey.toInt()), cliOptions)
    }

    logger.info(decryptString(109312380 + (-10757).toChar().code, 109312380 + (-27057).toChar().code, stringKey.toInt()))

    val unattendedHostManager = UnattendedHostManager.getInstance()

    // A `p` value must be an integer; `-p 5990` gives `FixedPort(5990)`, and with no value
    // `defaultPort` is used.
    val portOption = cliResult.getOptionValue('p')
    val actualPort: PortSpec = when {
      portOption != null -> FixedPort(portOption.toInt())
      else -> defaultPort
    }
    // An `l` value is resolved with `InetAddress.getByName`, which may do a name lookup. With no
    // value, null reaches `initUnattendedMode`.
    val hostnameOption = cliResult.getOptionValue('l')
    val actualHostname = when {
      hostnameOption != null -> InetAddress.getByName(hostnameOption)
      else -> null
    }

    // Fallback warnings from host, user and SSH port collect here and are passed to
    // `prettyPrintLinks` in both branches below.
    val warnings = mutableListOf<String>() // warnings to show to the user

    val hostnameResult = getSshLinkHost(cliResult)
    if (hostnameResult.error != null) warnings.add(hostnameResult.error)

    val usernameResult = getSshLinkUser(cliResult)
    if (usernameResult.error != null) warnings.add(usernameResult.error)

    // Without the SSH port option, 22 is used and a warning is recorded; otherwise the option is
    // read and parsed again, so `2222` yields 2222.
    val sshPort = when (cliResult.getOptionValue(
      decryptString(109312380 + (-10760).toChar().code, 109312380 + (-30531).toChar().code, stringKey.toInt()))?.toInt()) {
      null -> 22.also {
        val message = decryptString(109312380 + (-10759).toChar().code, -109312380 + -(-10524).toChar().code, stringKey.toInt())
        logger.trace(message); warnings.add(message)
      }
      else -> cliResult.getOptionValue(
        decryptString(109312380 + (-10762).toChar().code, 109312380 + (-20252).toChar().code, stringKey.toInt()))?.toInt()!!
    }

    // Positional argument 1 is the project directory and 2 is the project link. With `[cmd,
    // proj]`, the size is 2, so `noProject` is false unless the flag is set. More than three
    // arguments throw through `error()`, outside any catch here.
    val noProject = cliResult.hasOption(
      decryptString(109312380 + (-10761).toChar().code, -109312380 + -(-7760).toChar().code, stringKey.toInt())) || cliResult.args.size <= 1
    if (cliResult.args.size > 3) {
      error(decryptString(109312380 + (-10764).toChar().code, 109312380 + (-14688).toChar().code, stringKey.toInt()))
    }
    val projectDirectory = ensureAbsolutePath(cliResult.args.getOrNull(1))
    val projectLink = ensureAbsolutePath(cliResult.args.getOrNull(2))

    // Any failure while entering unattended mode becomes exit code 3 through
    // `reportStartupException`.
    val details = try {
      unattendedHostManager.initUnattendedMode(actualHostname, actualPort)
    } catch (e: Throwable) {
      return reportStartupException(e)
    }

    // The process id goes to stdout as well as the log, next to the address, join token and direct
    // link.
    val pid = ProcessHandle.current().pid()
    val message = decryptString(109312380 + (-10765).toChar().code, -109443450 - -(-1470).toChar().code, stringKey.toInt()) + pid
    println(message)
    logger.info(decryptString(109312380 + (-10768).toChar().code, -109312380 + -(-21903).toChar().code, stringKey.toInt()) + pid)
    logger.info(decryptString(109312380 + (-10767).toChar().code, -109312380 + -(-2905).toChar().code, stringKey.toInt()) + details.address.second)
    logger.info(decryptString(109312380 + (-10770).toChar().code, 109312380 + (-11868).toChar().code, stringKey.toInt()) + details.joinToken)
    val remoteDevDirectLink = unattendedHostManager.remoteDevDirectLink()!!
    logger.info(decryptString(109312380 + (-10769).toChar().code, 109312380 + (-8151).toChar().code, stringKey.toInt()) + remoteDevDirectLink)

    // `PathManager.getHomePath()` becomes the first `SshLinkConnectionDetails` argument for the
    // HTTP and Gateway links.
    val userHomeDir = PathManager.getHomePath()

    logger.info(decryptString(109312380 + (-10771).toChar().code, -109312380 + -(-10757).toChar().code, stringKey.toInt()) + userHomeDir + "")

    // Without a project directory only the direct link is printed. With one, HTTP and Gateway
    // links are built from the same parameters, published through `LinkPublisher` and printed
    // together.
    if (projectDirectory == null) {
      logger.info(decryptString(109312380 + (-10775).toChar().code, -109312380 + -(-23201).toChar().code, stringKey.toInt()))
      prettyPrintLinks(remoteDevDirectLink, null, null, warnings)
    } else {
      logger.info(decryptString(109312380 + (-10774).toChar().code, 109312380 + (-3892).toChar().code, stringKey.toInt()) + projectDirectory + "")

      val sshLinkConnectionDetails = SshLinkConnectionDetails(userHomeDir, projectDirectory, hostnameResult.value, sshPort, usernameResult.value)
      val httpLink = RemoteDevProtocolUtil.createHttpUrl(sshLinkConnectionDetails.toParams())
      logger.info(decryptString(109312380 + (-10773).toChar().code, -109312380 + -(-2312).toChar().code, stringKey.toInt()) + httpLink)
      val gatewayLink = RemoteDevProtocolUtil.createGatewayUrl(sshLinkConnectionDetails.toParams())
      logger.info(decryptString(109312380 + (-10776).toChar().code, -109312380 + -(-25841).toChar().code, stringKey.toInt()) + gatewayLink)

      LinkPublisher.Companion.getInstance().publishLinks(httpLink, gatewayLink)

      prettyPrintLinks(remoteDevDirectLink, httpLink, gatewayLink, warnings)
    }

    // Everything up to opening the project shares one catch, so any throwable, including the
    // unwrapped reflective cause, becomes exit code 3.
    val project = try {
      val arguments = ReflectiveCalls.packArguments(
        decryptString(109312380 + (-10778).toChar().code, 109312380 + (-20578).toChar().code, stringKey.toInt()))
      val method = ReflectiveCalls.resolveMethod(2524935423195910773L, stringKey)
      val dialogFlag = try {
        method.invoke(null, *arguments) as String?
      } catch (e: InvocationTargetException) {
        // Unwraps the reflective wrapper so the original exception reaches
        // `reportStartupException` and its message.
        throw e.targetException
      }
      // Only a value that `toBooleanWithNumerics` maps to true shows the dialog; null or false
      // skips it.
      val showWarningDialog = UnattendedHostManager.toBooleanWithNumerics(dialogFlag) == true
      if (showWarningDialog) {
        // `invokeAndWait` blocks startup until the dialog is closed.
        application.invokeAndWait {
          val dialogKey = 121891461157538L
          MessagesService.getInstance().showMessageDialog(
            project = null,
            message = decryptString(-289271490 - 21369, 289271490 + 30876, dialogKey.toInt()),
            title = decryptString(-289271490 - 21370, 289271490 + 4884, dialogKey.toInt()),
            options = arrayOf(decryptString(-289271490 - 21368, -289271490 + -(-30278).toChar().code, dialogKey.toInt())),
            icon = null,
            doNotAskOption = null
          )
        }
      }

      // With the flag set or no directory, no project is opened; the welcome frame is postponed
      // and the result is OK.
      if (noProject || projectDirectory == null) {
        application.invokeLater {
          LuxHostService.getInstance().postponeWelcomeFrameShowing()
        }
        return CliResult.OK
      }

      // Status renewal is started before the project opens.
      UnattendedHostRecentTrackingHelper.startCommonStatusRenewal()
      unattendedHostManager.openProject(projectDirectory)
    }
    catch (e: Throwable) {
      return reportStartupException(e)
    }

    try {
      // The project link, possibly null, is stored on the opened project under the manager's key.
      project.putUserData(UnattendedHostManager.UNATTENDED_HOST_PROJECT_LINK_KEY, projectLink)
      logger.info(decryptString(109312380 + (-10777).toChar().code, 109312380 + (-12067).toChar().code, stringKey.toInt()) + projectDirectory +
                  decryptString(109312380 + (-10780).toChar().code, 109312380 + (-6700).toChar().code, stringKey.toInt()) + project.basePath + "")
    }
    catch (e: Throwable) {
      return reportStartupException(e)
    }

    return CliResult.OK
  }

  /**
   * Default does nothing; called from `openProjectIfNeeded` only when command processing returned
   * exit code 0.
   */
  protected open fun onConnectionInitialized(lifetime: Lifetime, tcpLink: String) {}

  /**
   * An explicit option value is returned with no warning. Otherwise `getSshHostAddress` supplies
   * the host and a trace-logged warning naming it. `IllegalStateException` is logged as a warning
   * and anything else as an error; both leave the warning null and fall back to a table string.
   */
  private fun getSshLinkHost(cliResult: CommandLine): OptionWithError {
    val stringKey = 11385227911574L
    var hostname = cliResult.getOptionValue(
      decryptString(730322040 + (-1427).toChar().code, 730322040 + (-18805).toChar().code, stringKey.toInt()))
    if (hostname != null) return OptionWithError(hostname)

    var warning: String? = null
    try {
      hostname = getSshHostAddress()
      warning = decryptString(730322040 + (-1428).toChar().code, -730322040 + -(-11585).toChar().code, stringKey.toInt()) + hostname +
                decryptString(730322040 + (-1429).toChar().code, -730453110 - -(-1091).toChar().code, stringKey.toInt())
      logger.trace(warning)
    } catch (e: IllegalStateException) {
      logger.warn(decryptString(730322040 + (-1430).toChar().code, -730453110 - -(-817).toChar().code, stringKey.toInt()) + e.message)
    } catch (e: Throwable) {
      logger.error(decryptString(730322040 + (-1431).toChar().code, 730322040 + (-6027).toChar().code, stringKey.toInt()), e)
    }

    return OptionWithError(
      hostname ?: decryptString(730322040 + (-1432).toChar().code, -730322040 + -(-15017).toChar().code, stringKey.toInt()), warning)
  }

  /**
   * Mirrors `getSshLinkHost`: an explicit option wins, otherwise `getUserName` supplies the name
   * with a warning. On failure the warning stays null and a table string is used.
   */
  private fun getSshLinkUser(cliResult: CommandLine): OptionWithError {
    val stringKey = 125670415850353L
    var userName = cliResult.getOptionValue(
      decryptString(327281790 - (-18314).toChar().code, -327281790 - -(-20287).toChar().code, stringKey.toInt()))
    if (userName != null) return OptionWithError(userName)

    var warning: String? = null
    try {
      userName = getUserName()
      warning = decryptString(327281790 - (-18315).toChar().code, -327281790 - -(-7195).toChar().code, stringKey.toInt()) + userName +
                decryptString(327281790 - (-18316).toChar().code, 327281790 - (-19809).toChar().code, stringKey.toInt())
      logger.trace(warning)
    } catch (e: IllegalStateException) {
      logger.warn(decryptString(327281790 - (-18317).toChar().code, -327281790 - -(-19249).toChar().code, stringKey.toInt()) + e.message)
    } catch (e: Throwable) {
      logger.error(decryptString(327281790 - (-18318).toChar().code, -327281790 - -(-17540).toChar().code, stringKey.toInt()), e)
    }

    return OptionWithError(
      userName ?: decryptString(327281790 - (-18319).toChar().code, -327281790 - -(-24737).toChar().code, stringKey.toInt()), warning)
  }

  /**
   * Cancellation and control-flow exceptions are logged without the throwable; any other exception
   * is logged with its stack trace.
   */
  private fun logStartupException(t: Throwable) {
    val stringKey = 70698232221776L
    if (t is ProcessCanceledException) {
      logger.error(decryptString(1224455940 - 14293, -1224455940 - -18244, stringKey.toInt()))
    }
    else if (t is ControlFlowException) {
      logger.error(decryptString(1224455940 - 14294, 1224455940 - 16112, stringKey.toInt()))
    }
    else {
      logger.error(decryptString(1224455940 - 14291, 1224455940 - 25598, stringKey.toInt()), t)
    }
  }

  /**
   * Reports an exception to stderr and to the log and returns a failing result.
   */
  private fun reportStartupException(e: Throwable): CliResult {
    val stringKey = 104040653123071L
    val exceptionMessage = e.message
    val stacktrace = e.stackTraceToString()
    // The returned message joins the exception message and full stack trace between table strings;
    // stderr gets a header line, this message and a closing line before logging.
    val message = decryptString(634640940 + 10355, 634640940 + 26366, stringKey.toInt()) + exceptionMessage +
                  decryptString(634640940 + 10352, -634640940 - 10317, stringKey.toInt()) + stacktrace
    val failureName = decryptString(634640940 + 10353, 634640940 + (-24637).toChar().code, stringKey.toInt())
    System.err.println(failureName)
    System.err.println(message)
    System.err.println(decryptString(634640940 + 10350, 634640940 + (-26066).toChar().code, stringKey.toInt()))
    logStartupException(e)

    // A nonzero code; when reached from `openProjectIfNeeded` it makes the application exit.
    return CliResult(3, message)
  }

  /**
   * Null passes through. A relative value resolves against the process working directory, not the
   * `currentDirectory` argument, so `proj` run from `/home/u` becomes `/home/u/proj`. Invalid path
   * syntax makes `Paths.get` throw.
   */
  private fun ensureAbsolutePath(value: String?): String? {
    if (value == null) {
      return null
    }

    val path = Paths.get(value)

    return path.toAbsolutePath().toString()
  }
}
