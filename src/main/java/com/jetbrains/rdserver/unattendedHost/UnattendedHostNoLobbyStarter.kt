/*
 * Implements a command that opens one project for remote access when no non-default project is
 * already open, then reports how to connect to it. processExternalCommandLine parses the arguments
 * against cliOptions and gathers the SSH host, user and port, falling back with recorded warnings.
 * It then switches the host manager to direct mode, opens the project and logs and prints the
 * links. Last, it writes a JSON status file named by the process id into an active and a recent
 * directory. All message and option text comes from decryptString, which decodes entries of a
 * table built once in the companion init and caches them.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.remoteDev.util.REMOTE_DEV_ACTIVE_PROJECTS_DIR
import com.intellij.remoteDev.util.REMOTE_DEV_RECENT_PROJECTS_DIR
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.util.io.createFile
import com.intellij.util.io.write
import com.jetbrains.rd.ide.model.p
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdserver.y.e
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import java.io.File
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.net.InetAddress
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.io.FileAlreadyExistsException

class UnattendedHostNoLobbyStarter : UnattendedHostStarter() {
  companion object {
    /**
     * Holds the 48 encoded entries. decryptedStrings caches the decoded form at the same index and
     * stays null there until that entry is first requested.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>
    @JvmField
    val cliPrefix: String
    @JvmField
    val commandName: String
    @Suppress("SpellCheckingInspection")
    val cliOptions: Options

    /**
     * Both tables must be assigned before the first decryptString call below, so the order of
     * these assignments matters.
     */
    init {
      // Builds the encoded string table from two length-prefixed segments
      val key = 128688849087091L
      val table = arrayOfNulls<String>(48)
      var count = 0
      var data = ""
      var dataLength = data.length
      // The first chunk's length is fixed. After each chunk, the character that follows it gives
      // the length of the next chunk.
      var chunkLength = 14
      var offset = -1
      var xorKey = 70
      var secondSegment = false
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var index = 0
        do {
          // The mask cycles through seven constants by position and is combined with the current
          // segment's xorKey, so equal input characters decode differently at different positions.
          val mask = when (index % 7) {
            0 -> 65
            1 -> 90
            2 -> 55
            3 -> 17
            4 -> 24
            5 -> 23
            else -> 127
          }
          chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
          index++
        } while (index < chars.size)
        table[count++] = String(chars).intern()
        offset += chunkLength
        // When the current segment runs out, the loop switches once to the second segment, with
        // its own first-chunk length and xorKey. After the second segment it stops.
        if (offset < dataLength) {
          chunkLength = data[offset].code
          continue
        }
        if (secondSegment) break
        data = ""
        dataLength = data.length
        chunkLength = 43
        offset = -1
        xorKey = 36
        secondSegment = true
      }
      encryptedStrings = table
      decryptedStrings = arrayOfNulls(48)
      cliPrefix = decryptString(1256017281, 1255998316, key.toInt())
      commandName = decryptString(1256017280, -1256019447, key.toInt())
      cliOptions = buildNoLobbyStarterCliOptions()
    }

    // Decodes an entry of the string table once and caches it
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of id xor key xor the constant are kept. The result must land in
      // 0..47, or the array access throws ArrayIndexOutOfBoundsException.
      val index = (id xor key xor 0xffffa7dc.toInt()) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // A fixed substitution keyed by the low byte of the first encoded character picks the
        // shift that both running keys start from.
        val shift = when (chars[0].code and 0xff) {
          0 -> 214; 1 -> 57; 2 -> 18; 3 -> 80; 4 -> 228; 5 -> 141; 6 -> 174; 7 -> 244
          8 -> 130; 9 -> 247; 10 -> 155; 11 -> 9; 12 -> 134; 13 -> 101; 14 -> 236; 15 -> 124
          16 -> 162; 17 -> 77; 18 -> 30; 19 -> 37; 20 -> 207; 21 -> 81; 22 -> 188; 23 -> 90
          24 -> 79; 25 -> 12; 26 -> 217; 27 -> 213; 28 -> 50; 29 -> 65; 30 -> 178; 31 -> 59
          32 -> 100; 33 -> 128; 34 -> 184; 35 -> 120; 36 -> 237; 37 -> 14; 38 -> 160; 39 -> 150
          40 -> 145; 41 -> 183; 42 -> 44; 43 -> 29; 44 -> 93; 45 -> 137; 46 -> 197; 47 -> 135
          48 -> 8; 49 -> 118; 50 -> 125; 51 -> 170; 52 -> 33; 53 -> 167; 54 -> 99; 55 -> 41
          56 -> 176; 57 -> 152; 58 -> 143; 59 -> 189; 60 -> 193; 61 -> 175; 62 -> 216; 63 -> 138
          64 -> 192; 65 -> 11; 66 -> 112; 67 -> 133; 68 -> 146; 69 -> 84; 70 -> 166; 71 -> 72
          72 -> 2; 73 -> 123; 74 -> 173; 75 -> 198; 76 -> 71; 77 -> 22; 78 -> 154; 79 -> 108
          80 -> 223; 81 -> 169; 82 -> 20; 83 -> 219; 84 -> 153; 85 -> 36; 86 -> 54; 87 -> 147
          88 -> 227; 89 -> 35; 90 -> 218; 91 -> 82; 92 -> 10; 93 -> 88; 94 -> 242; 95 -> 94
          96 -> 212; 97 -> 221; 98 -> 240; 99 -> 131; 100 -> 16; 101 -> 165; 102 -> 55; 103 -> 205
          104 -> 91; 105 -> 191; 106 -> 19; 107 -> 126; 108 -> 49; 109 -> 151; 110 -> 48; 111 -> 39
          112 -> 179; 113 -> 111; 114 -> 40; 115 -> 254; 116 -> 73; 117 -> 63; 118 -> 64; 119 -> 172
          120 -> 208; 121 -> 83; 122 -> 15; 123 -> 121; 124 -> 195; 125 -> 142; 126 -> 102; 127 -> 211
          128 -> 104; 129 -> 26; 130 -> 171; 131 -> 249; 132 -> 115; 133 -> 168; 134 -> 76; 135 -> 113
          136 -> 255; 137 -> 28; 138 -> 140; 139 -> 230; 140 -> 206; 141 -> 180; 142 -> 157; 143 -> 52
          144 -> 235; 145 -> 67; 146 -> 17; 147 -> 25; 148 -> 31; 149 -> 96; 150 -> 231; 151 -> 144
          152 -> 239; 153 -> 7; 154 -> 56; 155 -> 45; 156 -> 241; 157 -> 246; 158 -> 3; 159 -> 27
          160 -> 74; 161 -> 248; 162 -> 24; 163 -> 62; 164 -> 203; 165 -> 78; 166 -> 6; 167 -> 116
          168 -> 190; 169 -> 181; 170 -> 89; 171 -> 1; 172 -> 201; 173 -> 234; 174 -> 92; 175 -> 233
          176 -> 21; 177 -> 69; 178 -> 185; 179 -> 139; 180 -> 226; 181 -> 243; 182 -> 119; 183 -> 222
          184 -> 194; 185 -> 229; 186 -> 38; 187 -> 129; 188 -> 43; 189 -> 224; 190 -> 53; 191 -> 66
          192 -> 47; 193 -> 210; 194 -> 148; 195 -> 105; 196 -> 110; 197 -> 0; 198 -> 42; 199 -> 204
          200 -> 253; 201 -> 95; 202 -> 70; 203 -> 187; 204 -> 252; 205 -> 182; 206 -> 4; 207 -> 149
          208 -> 209; 209 -> 106; 210 -> 158; 211 -> 186; 212 -> 196; 213 -> 122; 214 -> 199; 215 -> 202
          216 -> 60; 217 -> 114; 218 -> 87; 219 -> 251; 220 -> 164; 221 -> 98; 222 -> 136; 223 -> 159
          224 -> 225; 225 -> 238; 226 -> 51; 227 -> 23; 228 -> 117; 229 -> 32; 230 -> 161; 231 -> 132
          232 -> 13; 233 -> 85; 234 -> 75; 235 -> 68; 236 -> 103; 237 -> 97; 238 -> 34; 239 -> 177
          240 -> 86; 241 -> 46; 242 -> 109; 243 -> 58; 244 -> 215; 245 -> 156; 246 -> 163; 247 -> 107
          248 -> 232; 249 -> 127; 250 -> 245; 251 -> 61; 252 -> 250; 253 -> 220; 254 -> 5
          else -> 200
        }
        val mixed = seed xor key
        // The even key is the low byte of seed xor key, minus the shift, wrapped into 0..255. For
        // example, a low byte of 10 with a shift of 20 gives -10 + 256 = 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // The odd key is built the same way from the second byte of the mixed value.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each character, that key is rotated
        // right by 3 within 8 bits and xored with the decoded character, so each output depends on
        // every earlier one of the same parity.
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
        // The decoded text is stored, so the table entry for this index is decoded only once.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }

  override fun getCommandName(): String {
    // Results come from the shared cache, so repeated calls do not decode again.
    return decryptString(-1470990887, 1470998071, 29387637248517L.toInt())
  }

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val key = 111749326522459L
    @Suppress("SpellCheckingInspection")
    val parser = DefaultParser()
    // An unparsable argument list returns an error result with help text instead of throwing.
    val commandLine: CommandLine = try {
      parser.parse(cliOptions, args.toTypedArray())
    } catch (ex: ParseException) {
      return printHelpAndExitWithError(decryptString(1427566469, 1427543256, key.toInt()), cliOptions)
    }

    // When the option named by this decoded entry is present, help is printed and the command
    // fails.
    if (commandLine.hasOption(decryptString(1427566468, -1427557693, key.toInt()))) {
      return printHelpAndExitWithError(decryptString(1427566467, 1427550756, key.toInt()), cliOptions)
    }

    logger.info(decryptString(1427566466, -1427561182, key.toInt()))
    // The command refuses to run when any non-default project is open. It returns code 2 with the
    // warning as its message.
    val projects = ProjectManager.getInstance().openProjects.filter { !it.isDefault }
    if (projects.isNotEmpty()) {
      val msg = decryptString(1427566464, 1427565877, key.toInt())
      logger.warn(msg)
      return CliResult(2, msg)
    }

    // Direct mode is set before the project is opened below.
    UnattendedHostManager.getInstance().setDirectMode()

    // A non-numeric -p value throws NumberFormatException out of this method. The -l value is
    // resolved by InetAddress.getByName, which can throw for an unknown host.
    val tokenId = commandLine.getOptionValue('p')?.toInt()
    val listeningAddress = commandLine.getOptionValue('l')?.let { InetAddress.getByName(it) }

    val parsingErrors = mutableListOf<String>()
    // Host and user problems do not stop the command. They are collected and later shown by
    // prettyPrintLinks.
    val sshLinkHost = getSshLinkHost(commandLine).also { if(it.error != null) parsingErrors.add(it.error!!) }
    val sshLinkUser = getSshLinkUser(commandLine).also { if(it.error != null) parsingErrors.add(it.error!!) }
    // A missing port falls back to 22 and records a warning. The option is read again in the else
    // branch to obtain the value.
    val sshLinkPort = if (commandLine.getOptionValue(decryptString(1427566478, -1427563888, key.toInt()))?.toInt() == null) {
      val msg = decryptString(1427566477, 1427542847, key.toInt())
      logger.warn(msg)
      parsingErrors.add(msg)
      22
    }
    else {
      commandLine.getOptionValue(decryptString(1427566476, 1427538522, key.toInt()))?.toInt()!!
    }

    // Exactly two positional arguments are required, and the second one is the project path. error
    // throws IllegalStateException in both cases.
    if(commandLine.args.size < 2) error(decryptString(1427566475, 1427554922, key.toInt()))
    if(commandLine.args.size > 2) error(decryptString(1427566474, 1427563337, key.toInt()))
    val projectPath = commandLine.args[1]

    // Any failure while opening is logged and printed to stderr. The command then returns code 1
    // with the exception message.
    val address = try {
      UnattendedHostManager.openProjectAndGetDirectAddress(projectPath, listeningAddress, tokenId)
    } catch (ex: Throwable) {
      logger.error(ex)
      System.err.println(decryptString(1427566472, 1427541112, key.toInt()))
      System.err.println(ex)
      System.err.println(decryptString(1427566487, -1427557213, key.toInt()))
      return CliResult(1, ex.message)
    }

    // The process id is printed to stdout and also names both status files below.
    val remoteDevPid = ProcessHandle.current().pid()
    println(decryptString(1427566486, -1427543594, key.toInt()) + remoteDevPid)
    logger.info(decryptString(1427566485, -1427543802, key.toInt()) + remoteDevPid)
    logger.info(decryptString(1427566484, -1427554272, key.toInt()) + address.address.second)
    // This line logs a fixed mask instead of a value.
    logger.info(decryptString(1427566483, -1427569187, key.toInt()) + "***")
    // A null direct link throws NullPointerException here, after the project has already been
    // opened.
    val directLink = address.project.remoteDevDirectLink()!!
    logger.info(decryptString(1427566482, -1427563590, key.toInt()) + directLink)
    val userHome = PathManager.getHomePath()
    logger.info(decryptString(1427566480, -1427540771, key.toInt()) + userHome)
    // The raw project path is used as the location value in the SSH link details.
    val projectLocationHash = projectPath
    logger.info(decryptString(1427566495, -1427559347, key.toInt()) + projectLocationHash)
    val sshLinkDetails = SshLinkConnectionDetails(userHome, projectLocationHash, sshLinkHost.value, sshLinkPort, sshLinkUser.value)
    // Both link forms are built from the same parameters. The second is logged as the
    // backward-compatible form.
    val httpsPart = RemoteDevProtocolUtil.createHttpUrl(sshLinkDetails.toParams())
    logger.info(decryptString(1427566494, 1427545147, key.toInt()) + httpsPart)
    val backwardCompatibilityPart = RemoteDevProtocolUtil.createGatewayUrl(sshLinkDetails.toParams())
    logger.info(decryptString(1427566493, 1427551241, key.toInt()) + backwardCompatibilityPart)
    e.O.G(address.project).G(httpsPart, backwardCompatibilityPart)

    prettyPrintLinks(directLink, httpsPart, backwardCompatibilityPart, parsingErrors)

    // Failures while writing status are only logged as warnings, and the command still returns
    // CliResult.OK.
    try {
      val connectionStatus = UnattendedStatusUtil.getStatus(arrayOf(address.project))
      // The safe calls skip this on an empty list. The require on the next line then throws
      // IllegalArgumentException, and a null projects list throws NullPointerException; the catch
      // below handles both.
      connectionStatus.projects?.firstOrNull()?.dateLastOpened = System.currentTimeMillis()
      require(connectionStatus.projects!!.isNotEmpty()) { decryptString(1427566492, -1427563887, key.toInt()) }
      // The root directory comes from resolveStringSite, which is linked on first use.
      val gatewayStatusRoot = Paths.get(resolveStringSite(decryptString(1427566491, 1427551128, key.toInt()), 5384949378914762558L, key))
      val status = gatewayStatusRoot.resolve(REMOTE_DEV_ACTIVE_PROJECTS_DIR.joinToString(separator = File.separator))
        .resolve(remoteDevPid.toString())

      val recentStatus = gatewayStatusRoot.resolve(REMOTE_DEV_RECENT_PROJECTS_DIR.joinToString(separator = File.separator))
        .resolve(remoteDevPid.toString())

      // Both files receive the same JSON. The two catches cover the Kotlin and JDK forms of the
      // already-exists exception.
      for (statusFile in listOf(status, recentStatus)) {
        // an already existing status file is overwritten below
        try {
          statusFile.createFile()
        } catch (ignored: FileAlreadyExistsException) {
        } catch (ignored: java.nio.file.FileAlreadyExistsException) {
        }
        statusFile.write(connectionStatus.toJson())
      }

      // Only the active status file is deleted when the project lifetime ends. The recent one
      // stays on disk.
      address.project.lifetime.onTerminationIfAlive {
        Files.deleteIfExists(status)
      }
    } catch (t: Throwable) {
      logger.warn(decryptString(1427566502, -1427556376, key.toInt()), t)
    }
    return CliResult.OK
  }

  /**
   * A host given on the command line is returned with no error. Otherwise the detected host is
   * used, and a warning message is returned as the error even when detection succeeds.
   */
  private fun getSshLinkHost(cliResult: CommandLine): OptionWithError {
    val key = 104657093453741L
    var sshHost: String? = cliResult.getOptionValue(decryptString(-1625341869, 1625355176, key.toInt()))
    var errorMessage: String? = null
    try {
      if (sshHost != null) return OptionWithError(sshHost)
      sshHost = getSshHostAddress()
      errorMessage = decryptString(-1625341870, 1625326950, key.toInt()) + sshHost + decryptString(-1625341867, 1625349337, key.toInt())
      logger.warn(errorMessage)
    } catch (gatherError: IllegalStateException) {
      logger.warn(decryptString(-1625341868, 1625352625, key.toInt()) + gatherError.message)
    } catch (t: Throwable) {
      logger.error(decryptString(-1625341865, -1625358160, key.toInt()), t)
    }

    return OptionWithError(sshHost ?: decryptString(-1625341866, 1625353472, key.toInt()), errorMessage)
  }

  /**
   * Works like getSshLinkHost but for the user name. An auto-detected user still yields a non-null
   * error message.
   */
  private fun getSshLinkUser(cliResult: CommandLine): OptionWithError {
    val key = 63149876416784L
    var sshUser: String? = cliResult.getOptionValue(decryptString(-972278044, 972271705, key.toInt()))
    var errorMessage: String? = null
    try {
      if (sshUser != null) return OptionWithError(sshUser)
      sshUser = getUserName()
      errorMessage = decryptString(-972278043, 972283246, key.toInt()) + sshUser + decryptString(-972278042, -972262906, key.toInt())
      logger.warn(errorMessage)
    } catch (gatherError: IllegalStateException) {
      logger.warn(decryptString(-972278041, 972263518, key.toInt()) + gatherError.message)
    } catch (t: Throwable) {
      logger.error(decryptString(-972278048, 972282622, key.toInt()), t)
    }

    return OptionWithError(sshUser ?: decryptString(-972278047, -972270889, key.toInt()), errorMessage)
  }

  // Resolves the string through a call site linked by the bootstrap method of [p]
  private fun resolveStringSite(value: Any?, first: Long, second: Long): String {
    val linked = Linkage.cells.get(23) ?: try {
      Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null)
    } catch (error: LinkageError) {
      Linkage.keep(23, null, error)
    }
    return (linked.get() as CallSite).target.invokeExact(value, first, second) as String
  }

  private fun bootstrapHandle(): MethodHandle {
    // Cell 1 caches the bootstrap handle. ReflectiveOperationException is converted into a
    // LinkageError by failure, so every cached failure has one type.
    val linked = Linkage.cells.get(1) ?: try {
      Linkage.keep(1, MethodHandles.lookup().findStatic(p::class.java, "", bootstrapType()), null)
    } catch (error: ReflectiveOperationException) {
      Linkage.keep(1, null, Linkage.failure(error))
    } catch (error: LinkageError) {
      Linkage.keep(1, null, error)
    }
    return linked.get() as MethodHandle
  }

  private fun bootstrapType(): MethodType {
    return MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
  }

  private fun stringSiteType(): MethodType {
    return MethodType.methodType(String::class.java, Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
  }

  // Linked call site or the error raised while linking it
  private class Linkage(val value: Any?, val error: LinkageError?) {
    fun get(): Any? {
      if (error != null) {
        throw error
      }
      return value
    }

    companion object {
      /**
       * Only cells 1 and 23 are used, out of 33 slots.
       */
      val cells = AtomicReferenceArray<Linkage>(33)

      /**
       * compareAndSet lets the first stored Linkage win when threads race. Every caller then
       * receives that stored instance, not necessarily the one it built.
       */
      fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
        cells.compareAndSet(cell, null, Linkage(value, error))
        return cells.get(cell)
      }

      /**
       * arguments are the lookup, the name and the requested type. The result must be a CallSite
       * whose target type equals that type. Errors pass through unchanged, and any other throwable
       * is wrapped in BootstrapMethodError.
       */
      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
        try {
          val made = bootstrap.invokeWithArguments(*arguments)
          if (made !is CallSite) {
            throw ClassCastException()
          }
          if (made.target.type() != arguments[2]) {
            throw WrongMethodTypeException()
          }
          return made
        } catch (error: Error) {
          throw error
        } catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      /**
       * An existing LinkageError cause is returned as is. Otherwise the exception is mapped to the
       * matching error kind, defaulting to IncompatibleClassChangeError, with the original cause,
       * or the exception itself, attached as the cause.
       */
      fun failure(thrown: ReflectiveOperationException): LinkageError {
        val cause = thrown.cause
        if (cause is LinkageError) {
          return cause
        }
        var error: LinkageError = IncompatibleClassChangeError(thrown.message)
        if (thrown is IllegalAccessException) {
          error = IllegalAccessError(thrown.message)
        }
        if (thrown is NoSuchMethodException) {
          error = NoSuchMethodError(thrown.message)
        }
        if (thrown is NoSuchFieldException) {
          error = NoSuchFieldError(thrown.message)
        }
        error.initCause(cause ?: thrown)
        return error
      }
    }
  }
}
