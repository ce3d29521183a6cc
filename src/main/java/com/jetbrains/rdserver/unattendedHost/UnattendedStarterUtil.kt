/*
 * Prepares and starts the unattended remote-development host. premain runs first: it reads a
 * property through a reflective call, or checks for a file in the config directory, to choose a
 * one-session new-UI override, and marks the host manager as unattended. start runs later: it
 * applies initial settings, persists the UI choice on the EDT when premain asked for it, and
 * parses port and listen-address options. It then records restart arguments, initializes the
 * manager and prints the direct link. The needsToStoreNewUiInStart flag carries state from premain
 * to start, and all literal text comes from a lazily decoded string table.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.PortSpec

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.InetAddress
import java.nio.file.Files

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

object UnattendedStarterUtil {
    /**
     * Packed table filled once in init; decryptString reads entries by slot index and never writes
     * here.
     */
    private val encodedStrings: Array<String?>
    /**
     * Decoded cache with one slot per table entry; null means the slot has not been decoded yet.
     */
    private val decodedStrings = arrayOfNulls<String>(29)

    init {
        // Two packed blocks; every entry but the first of a block is preceded by its length
        val strings = arrayOfNulls<String>(29)
        // The second block is written starting at the index the first call returns, so the two
        // blocks fill consecutive slots of one table.
        val count = unpackStrings("", 25, 36, strings, 0)
        unpackStrings("", 4, 21, strings, count)
        encodedStrings = strings
    }

    private val logger = Logger.getInstance(UnattendedStarterUtil::class.java)

    /**
     * Set only by premain and read only by start, so it has effect only when premain runs before
     * start in the same process.
     */
    private var needsToStoreNewUiInStart = false

    internal fun premain() {
        val stringKey = 66331799037081L
        // The property name is decoded and packed as the sole argument; the target method is
        // resolved from a numeric id and this key, and its result is treated as a nullable String.
        val propertyArgs = ReflectiveCalls.packArguments(decryptString(324136110 + 2964, -324136110 - -23701, stringKey.toInt()))
        val propertyMethod = ReflectiveCalls.findMethod(-6360134553510734141L, stringKey)
        val propertyValue = invokeStatic(propertyMethod, propertyArgs) as String?

        var shouldEnableUnattendingMode: Boolean? = UnattendedHostManager.toBooleanWithNumerics(propertyValue)
        // A value that converts to a boolean decides the mode and is logged; null means no usable
        // value, so the config-file check below decides instead.
        if (shouldEnableUnattendingMode != null) {
            logger.info(decryptString(324136110 + 2965, 324136110 - 20341, stringKey.toInt()) + shouldEnableUnattendingMode +
                decryptString(324136110 + 2962, -324136110 - -19405, stringKey.toInt()))
        } else {
            val configPath = PathManager.getConfigDir().resolve(decryptString(324136110 + 2963, 324136110 - 15397, stringKey.toInt()))
            // A missing file forces true; when the file exists the value stays null and no UI
            // override happens.
            if (!Files.exists(configPath)) {
                logger.info(decryptString(324136110 + 2969, 324136110 - 17521, stringKey.toInt()))
                shouldEnableUnattendingMode = true
            }
        }

        // The override is applied only when it differs from the current UI state, and only then is
        // start asked to persist it.
        if (shouldEnableUnattendingMode != null && shouldEnableUnattendingMode != ExperimentalUI.isNewUI()) {
            NewUiValue.overrideNewUiForOneRemDevSession(shouldEnableUnattendingMode)
            needsToStoreNewUiInStart = true
        }

        // Unattended mode is set on every call, whatever the UI decision above was.
        UnattendedHostManager.getInstance().isUnattendedMode = true
    }

    /**
     * Applies startup settings through the same reflectively found method: one call depends on
     * shouldTrustAllProjects and two always run, each with a pair of decoded string arguments.
     */
    private fun setupInitialConfiguration() {
        val stringKey = 57871223361916L
        logger.info(decryptString(833998410 + 32599, 833998410 + 20236, stringKey.toInt()))
        if (UnattendedHostManager.shouldTrustAllProjects) {
            invokeStatic(
                ReflectiveCalls.findMethod(1448894702276587277L, stringKey),
                ReflectiveCalls.packArguments(
                    decryptString(833998410 + 32598, 833998410 + 13433, stringKey.toInt()),
                    decryptString(833998410 + 32613, -833998410 + -41836, stringKey.toInt()),
                ),
            )
        }
        invokeStatic(
            ReflectiveCalls.findMethod(1448894702276587277L, stringKey),
            ReflectiveCalls.packArguments(
                decryptString(833998410 + 32612, 833998410 + 22587, stringKey.toInt()),
                decryptString(833998410 + 32611, 833998410 + 31368, stringKey.toInt()),
            ),
        )
        invokeStatic(
            ReflectiveCalls.findMethod(1448894702276587277L, stringKey),
            ReflectiveCalls.packArguments(
                decryptString(833998410 + 32610, 833998410 + 30918, stringKey.toInt()),
                decryptString(833998410 + 32609, 833998410 + 39064, stringKey.toInt()),
            ),
        )
    }

    // Calls a static method found by reflection and rethrows whatever it throws
    private fun invokeStatic(method: Method, args: Array<out Any?>): Any? {
        try {
            // The receiver is null because the target is static; args are spread into the varargs
            // parameter.
            return method.invoke(null, *args)
        } catch (e: InvocationTargetException) {
            // Unwrapping gives callers the exception the target threw instead of the reflection
            // wrapper; other reflection errors pass through unchanged.
            throw e.targetException
        }
    }

    /**
     * Returns the arguments left after removing the common remote-dev options; with
     * stopAtNonOption true, parsing ends at the first unrecognized token, which is kept together
     * with everything after it.
     */
    internal fun stripRemoteDevArguments(args: List<String>): Array<String> {
        val parser = DefaultParser()
        val options = buildCommonRemoteModeCliOptions()
        val cmd = parser.parse(options, args.toTypedArray(), true)
        return cmd.args
    }

    /**
     * Needs premain to have run earlier; order inside matters: settings and path check come first,
     * and restart arguments are set before the manager is initialized and asked for its link.
     */
    internal suspend fun start(defaultPort: PortSpec, args: List<String>, overrideOptionSet: Options? = null) {
        val stringKey = 99361396728225L
        // In a headless environment the icon manager is activated with a null argument before any
        // other setup.
        if (application.isHeadlessEnvironment) IconManager.activate(null)
        setupInitialConfiguration()
        CustomInstallPathHelper.checkPath()

        if (needsToStoreNewUiInStart) {
            // Writes the current effective value, which includes the premain override, so it is
            // stored; running on the EDT with any modality keeps the write from waiting behind
            // modal dialogs.
            withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
            }
        }
        val parser = DefaultParser()
        val options = overrideOptionSet ?: buildCommonRemoteModeCliOptions()
        // stopAtNonOption is true only for the default option set; with an override set it is
        // false, so unknown options make parse throw.
        val cmd = parser.parse(options, args.toTypedArray(), overrideOptionSet == null)
        val portOption = cmd.getOptionValue('p')
        val port: PortSpec = if (portOption != null) {
            // A non-numeric value throws NumberFormatException here; when no value is given,
            // defaultPort is used unchanged.
            val portInt = portOption.toInt()
            FixedPort(portInt)
        } else {
            defaultPort
        }
        val listenAddr = cmd.getOptionValue('l')
        val listenAddress = if (listenAddr != null) {
            // getByName accepts a literal address or a host name, and it throws
            // UnknownHostException when neither can be resolved; null leaves the choice to the
            // manager.
            InetAddress.getByName(listenAddr)
        } else {
            null
        }

        // Restart arguments: a fixed leading token, then a flag/value pair only for each option
        // actually given. With only a port "5990" the list has three entries: the token, the port
        // flag and "5990".
        val mainMethodArgs = mutableListOf<String>()
        mainMethodArgs.add(decryptString(1623301950 + 24108, -1623301950 - -7345, stringKey.toInt()))
        if (listenAddr != null) {
            mainMethodArgs.addAll(listOf(decryptString(1623301950 + 24109, 1623301950 + 14972, stringKey.toInt()), listenAddr))
        }
        if (portOption != null) {
            mainMethodArgs.addAll(listOf(decryptString(1623301950 + 24106, 1623301950 + 14270, stringKey.toInt()), portOption))
        }
        Restarter.setMainAppArgs(mainMethodArgs)

        val mgr = UnattendedHostManager.getInstance()
        // Must run before remoteDevDirectLink; the non-null assertion below throws if no link is
        // available afterwards.
        mgr.initUnattendedMode(listenAddress, port)
        val directLink = mgr.remoteDevDirectLink()!!

        // The link goes both to standard output and to the log.
        println(decryptString(1623301950 + 24107, 1623301950 + 17734, stringKey.toInt()) + directLink)
        logger.info(decryptString(1623301950 + 24112, -1623301950 - -3136, stringKey.toInt()) + directLink)
    }

    /**
     * Builds a new Options each call with two options, each taking one argument and having a long
     * name, a description and an argument name, so callers can change the result freely.
     */
    internal fun buildCommonRemoteModeCliOptions(): Options {
        val stringKey = 50001159150559L
        val options = Options()
        options.addOption(
            Option.builder("")
                .longOpt(decryptString(-850120020 - 11162, -850120020 - 7969, stringKey.toInt()))
                .desc(decryptString(-850120020 - 11161, -850120020 - -18804, stringKey.toInt()))
                .hasArg()
                .argName(decryptString(-850120020 - 11152, 850120020 - 7316, stringKey.toInt()))
                .build(),
        )

        options.addOption(
            Option.builder("")
                .longOpt(decryptString(-850120020 - 11151, 850120020 + 365, stringKey.toInt()))
                .desc(decryptString(-850120020 - 11150, -850120020 - 10346, stringKey.toInt()))
                .hasArg()
                .argName(decryptString(-850120020 - 11149, -850120020 - -717, stringKey.toInt()))
                .build(),
        )

        return options
    }

    // Splits a packed block into entries, undoing the per-character XOR with the block key
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
        // Returns the next free index in target, so a following block can be appended from there.
        var index = start
        var length = firstLength
        // Starts at -1 so the first increment lands on index 0; for later entries the increment
        // skips the length character.
        var position = -1
        while (true) {
            position++
            val chars = packed.substring(position, position + length).toCharArray()
            for (j in chars.indices) {
                // The mask cycles every 7 characters; the character is XORed with key xor mask.
                // For key 36 and j = 1 that is 36 xor 44 = 8.
                val mask = when (j % 7) {
                    0 -> 3
                    1 -> 44
                    2 -> 14
                    3 -> 24
                    4 -> 33
                    5 -> 15
                    else -> 106
                }
                chars[j] = (chars[j].code xor (key xor mask)).toChar()
            }
            target[index++] = String(chars).intern()
            position += length
            // Reaching or passing the end of packed finishes the block; otherwise the character at
            // position gives the length of the next entry.
            if (position >= packed.length) return index
            length = packed[position].code
        }
    }

    // Decodes an entry of the string table once and caches the result
    private fun decryptString(id: Int, seed: Int, key: Int): String {
        // The slot comes from id, key and a fixed constant combined by XOR, kept to 16 bits; it
        // must fall inside the 29-entry table.
        val slot = (id xor key xor 0x5cdb) and 0xffff
        // Each slot is decoded at most once; later calls return the cached string.
        if (decodedStrings[slot] == null) {
            val chars = encodedStrings[slot]!!.toCharArray()
            // The low byte of the first encoded character selects the offset used to derive both
            // starting keys.
            val offset = when (chars[0].code and 0xff) {
                0 -> 43
                1 -> 220
                2 -> 254
                3 -> 119
                4 -> 242
                5 -> 0
                6 -> 154
                7 -> 126
                8 -> 153
                9 -> 177
                10 -> 180
                11 -> 19
                12 -> 105
                13 -> 171
                14 -> 222
                15 -> 106
                16 -> 26
                17 -> 232
                18 -> 165
                19 -> 170
                20 -> 195
                21 -> 134
                22 -> 251
                23 -> 86
                24 -> 160
                25 -> 182
                26 -> 167
                27 -> 49
                28 -> 22
                29 -> 194
                30 -> 155
                31 -> 162
                32 -> 95
                33 -> 65
                34 -> 58
                35 -> 115
                36 -> 54
                37 -> 208
                38 -> 255
                39 -> 199
                40 -> 68
                41 -> 215
                42 -> 198
                43 -> 228
                44 -> 57
                45 -> 73
                46 -> 128
                47 -> 248
                48 -> 102
                49 -> 137
                50 -> 62
                51 -> 75
                52 -> 97
                53 -> 129
                54 -> 226
                55 -> 149
                56 -> 140
                57 -> 178
                58 -> 139
                59 -> 84
                60 -> 98
                61 -> 11
                62 -> 77
                63 -> 176
                64 -> 87
                65 -> 214
                66 -> 159
                67 -> 9
                68 -> 107
                69 -> 237
                70 -> 246
                71 -> 35
                72 -> 164
                73 -> 216
                74 -> 230
                75 -> 233
                76 -> 244
                77 -> 147
                78 -> 18
                79 -> 240
                80 -> 104
                81 -> 203
                82 -> 113
                83 -> 131
                84 -> 120
                85 -> 5
                86 -> 152
                87 -> 136
                88 -> 118
                89 -> 50
                90 -> 83
                91 -> 236
                92 -> 63
                93 -> 48
                94 -> 110
                95 -> 37
                96 -> 21
                97 -> 247
                98 -> 85
                99 -> 6
                100 -> 141
                101 -> 109
                102 -> 40
                103 -> 169
                104 -> 191
                105 -> 88
                106 -> 70
                107 -> 99
                108 -> 193
                109 -> 112
                110 -> 122
                111 -> 31
                112 -> 245
                113 -> 211
                114 -> 45
                115 -> 175
                116 -> 93
                117 -> 13
                118 -> 173
                119 -> 225
                120 -> 145
                121 -> 192
                122 -> 186
                123 -> 8
                124 -> 89
                125 -> 205
                126 -> 117
                127 -> 231
                128 -> 253
                129 -> 243
                130 -> 219
                131 -> 10
                132 -> 188
                133 -> 229
                134 -> 210
                135 -> 227
                136 -> 56
                137 -> 172
                138 -> 53
                139 -> 52
                140 -> 221
                141 -> 14
                142 -> 60
                143 -> 92
                144 -> 81
                145 -> 138
                146 -> 196
                147 -> 66
                148 -> 185
                149 -> 41
                150 -> 223
                151 -> 96
                152 -> 16
                153 -> 250
                154 -> 184
                155 -> 78
                156 -> 74
                157 -> 241
                158 -> 207
                159 -> 30
                160 -> 181
                161 -> 114
                162 -> 213
                163 -> 76
                164 -> 206
                165 -> 51
                166 -> 111
                167 -> 202
                168 -> 179
                169 -> 235
                170 -> 55
                171 -> 12
                172 -> 71
                173 -> 103
                174 -> 168
                175 -> 29
                176 -> 79
                177 -> 4
                178 -> 15
                179 -> 94
                180 -> 142
                181 -> 234
                182 -> 189
                183 -> 80
                184 -> 3
                185 -> 239
                186 -> 252
                187 -> 144
                188 -> 23
                189 -> 47
                190 -> 133
                191 -> 150
                192 -> 163
                193 -> 166
                194 -> 72
                195 -> 161
                196 -> 135
                197 -> 187
                198 -> 33
                199 -> 27
                200 -> 125
                201 -> 224
                202 -> 201
                203 -> 44
                204 -> 82
                205 -> 116
                206 -> 121
                207 -> 108
                208 -> 42
                209 -> 25
                210 -> 148
                211 -> 156
                212 -> 209
                213 -> 61
                214 -> 204
                215 -> 217
                216 -> 218
                217 -> 46
                218 -> 39
                219 -> 64
                220 -> 174
                221 -> 123
                222 -> 132
                223 -> 91
                224 -> 100
                225 -> 17
                226 -> 69
                227 -> 143
                228 -> 59
                229 -> 67
                230 -> 36
                231 -> 151
                232 -> 146
                233 -> 238
                234 -> 7
                235 -> 127
                236 -> 20
                237 -> 32
                238 -> 1
                239 -> 101
                240 -> 249
                241 -> 183
                242 -> 200
                243 -> 124
                244 -> 158
                245 -> 197
                246 -> 2
                247 -> 190
                248 -> 28
                249 -> 24
                250 -> 38
                251 -> 130
                252 -> 34
                253 -> 90
                254 -> 212
                else -> 157
            }
            // The low byte of seed xor key starts the even-position key and the next byte starts
            // the odd one, each reduced by offset and wrapped into 0..255. Low byte 10 with offset
            // 43 gives -33, then 223.
            val mixed = seed xor key
            var evenKey = (mixed and 0xff) - offset
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - offset
            if (oddKey < 0) {
                oddKey += 256
            }
            // Characters are decoded in order because each key depends on the characters decoded
            // before it: even and odd positions keep separate running keys.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // The key is rotated right by 3 within 8 bits, then XORed with the decoded
                    // character. Key 0x81 rotates to 0x30, since shl 5 bits above 8 are masked
                    // off.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            // The interned result is cached so repeated lookups with the same id and key return
            // the same instance.
            decodedStrings[slot] = String(chars).intern()
        }
        return decodedStrings[slot]!!
    }
}
