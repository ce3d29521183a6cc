/*
 * Forwards SSH agent requests that arrive over a client session's protocol model either to the
 * local SSH agent or to an isolated agent loaded with a single key file, and asks the user for
 * consent in a dialog when no saved choice applies. When a session starts, the endpoint copies the
 * forwarding setting into the model's enabled flag, keeps it updated from the message bus, and
 * installs handlers for listing identities and signing on a background scheduler. Each handler
 * gets its connection from configureConnectionWithUserNotification, which reads and writes the
 * shared SshAgentForwardingSettings. Failures become notifications plus empty or failure results,
 * so no exception reaches the protocol. Log and notification texts come from a cache of packed
 * strings in the companion object.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ssh.SshConnectionService
import com.intellij.util.application
import com.intellij.util.text.nullize
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SshAgentProxyModel
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.codeWithMe.model.sshAgentProxyModel
import com.jetbrains.rd.framework.createBackgroundScheduler
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.platform.codeWithMe.host.CodeWithMeHost
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import com.jetbrains.thinclient.sshAgentProxy.state.SshAgentForwardingSettings
import com.jetbrains.thinclient.sshAgentProxy.ui.SshAuthRequestDialog
import java.io.File
import java.nio.file.Path
import kotlin.io.path.notExists
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine scope is used only when building the authorization dialog; the endpoint reacts to
 * session startup through the ClientSessionListener callback.
 */
internal class SshAgentProxyEndPoint(private val coroutineScope: CoroutineScope) : ClientSessionListener {

  /**
   * Being lazy, the askpass support and the isolated connector are built only when a SpecifiedKey
   * connection is first requested, and later requests reuse that single connector. Because of
   * this, createConnectionFromParams clears its keys before every use. The directory is passed as
   * a lambda rather than a computed value, so this property does not locate it itself.
   */
  private val isolatedAgentConnector = lazy {
    val support = IsolatedSshAgentConnector.createIdeaAskPassSupport()
    IsolatedSshAgentConnector.createConnector(support) {
      MsysSshAgentBinariesLocator.getMsysSshAgentDirectory().toFile()
    }
  }

  /**
   * Takes the connector from the SSH connection service's agent proxy factory; the second element
   * of the pair is only logged. When the factory yields null, the user gets an information
   * notification and null is returned, which the request handlers turn into an empty or failed
   * result.
   */
  private fun getSshAgentConnection(): SshAgentConnection? {
    // Converting the Long to Int keeps only its low 32 bits; the result is the seed for every
    // decode call in this method.
    val key = 107316010248841L.toInt()
    val connectorAndOrigin = SshConnectionService.getInstance().agentProxyConnectorFactory.get()
    if (connectorAndOrigin != null) {
      logger.trace { "${decode(1957366655, -1957388047, key)}${connectorAndOrigin.second}" }
      return SshAgentConnectionOverProxy(AgentProxy(connectorAndOrigin.first))
    }
    else {
      logger.debug { decode(1957366652, -1957381267, key) }
      notify(PlatformFrontendSplitBundle.message(decode(1957366653, 1957387068, key)), NotificationType.INFORMATION)
      return null
    }
  }

  /**
   * Runs once per app session; the scheduler is bound to the session lifetime, so the handlers
   * installed by initCallbacks stop running when the session ends.
   */
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    val scheduler = createBackgroundScheduler(lifetime, javaClass.name)
    val sshAgentProxyModel = session.protocol.sshAgentProxyModel
    initCallbacks(sshAgentProxyModel, scheduler)

    val sshAgentForwardingSettings = SshAgentForwardingSettings.getInstance()
    // This sets only the starting value; later changes arrive through the listener below.
    sshAgentProxyModel.enabled.set(sshAgentForwardingSettings.forwardingEnabled)

    // The bus connection is tied to a disposable nested in the session lifetime, so the
    // subscription ends together with the session.
    application.messageBus.connect(lifetime.createNestedDisposable())
      .subscribe(SshAgentForwardingSettingsListener.TOPIC, object : SshAgentForwardingSettingsListener {
        override fun forwardingEnabledChanged(forwardingEnabled: Boolean) {
          sshAgentProxyModel.enabled.set(forwardingEnabled)
        }
      })
  }

  /**
   * Both handlers follow the same contract: a null connection or any Throwable from the agent
   * becomes a normal result (an empty identity list or a FailureSignRequestResult), so the remote
   * side always receives an answer.
   */
  private fun initCallbacks(sshAgentProxyModel: SshAgentProxyModel, scheduler: IScheduler) {
    sshAgentProxyModel.requestIdentities.set(null, scheduler) { lifetime, req: RequestIdentitiesArg ->
      val key = 129735309120034L.toInt()
      logger.trace { decode(1526969288, 1526976940, key) }
      // Null means forwarding is disabled, the user declined, or the connection could not be
      // created; in every one of these cases an empty identity list is returned.
      val connection = configureConnectionWithUserNotification(decode(1526969291, -1526969409, key), req.requesterProcess)
                       ?: return@set RdTask.fromResult(emptyList())
      return@set try {
        RdTask.fromResult(connection.requestIdentities(req))
      }
      catch (t: Throwable) {
        // Throwable.message can be null, so a fixed fallback text fills the notification in that
        // case.
        notify(PlatformFrontendSplitBundle.message(decode(1526969290, -1526986718, key), t.message
                                                                                      ?: decode(1526969287, -1526975042, key)),
               NotificationType.WARNING)
        logger.warn(decode(1526969333, 1526974064, key), t)
        RdTask.fromResult(emptyList())
      }
    }

    sshAgentProxyModel.signRequest.set(null, scheduler) { lifetime, req: SignRequestArg ->
      val key = 36013051856125L.toInt()
      // At trace level the whole request object is written to the log.
      logger.trace { "${decode(-248928983, -248908266, key)}$req" }
      val connection = configureConnectionWithUserNotification(decode(-248928978, -248934788, key), req.requesterProcess)
                       ?: return@set RdTask.fromResult(FailureSignRequestResult())
      return@set try {
        val result = connection.sign(req)
        logger.trace { decode(-248928977, 248928817, key) }
        RdTask.fromResult(result)
      }
      catch (t: Throwable) {
        notify(PlatformFrontendSplitBundle.message(decode(-248928980, -248935640, key), t.message
                                                                                      ?: decode(-248929000, 248914785, key)),
               NotificationType.WARNING)
        logger.warn(decode(-248928979, -248937400, key), t)
        RdTask.fromResult(FailureSignRequestResult())
      }
    }
  }

  /**
   * The checks run in order: if forwarding is disabled, null is returned without a dialog. If the
   * saved connectionParams pass validation, they are used directly. Otherwise the user is asked. A
   * confirmed dialog is saved as the last dialog state, and only AllowForSession also writes
   * currentSessionParams. A declined dialog logs operationComment and returns null.
   */
  private fun configureConnectionWithUserNotification(operationComment: String,
                                                      requesterProcess: SshRequesterProcessInfo): SshAgentConnection? {
    val key = 44921551077603L.toInt()
    val settings = SshAgentForwardingSettings.getInstance()
    if (!settings.forwardingEnabled) {
      logger.trace { decode(488120595, -488140018, key) }
      return null
    }
    // This check only logs; execution continues whether or not a host session exists.
    if (CodeWithMeHost.getInstance().getSession() == null) {
      logger.trace { decode(488120604, -488123871, key) }
    }

    // With no earlier state a fresh AuthDialogState is created. The dialog edits this same object
    // through applyChangesToState, and it is stored back into the settings afterwards.
    val authState = settings.lastDialogAuthState ?: AuthDialogState()
    val connectionParams = settings.connectionParams
    if (connectionParams != null && isConnectionParametersValid(connectionParams)) {
      logger.trace { "${decode(488120605, 488115916, key)}$connectionParams" }
      return createConnectionFromParams(connectionParams)
    }
    else {
      logger.trace { decode(488120606, -488131095, key) }
    }

    // A one-element array lets the lambda that runs on the UI thread hand its result back. Despite
    // the name, true means the user pressed OK.
    val doNotRequest = BooleanArray(1)

    // invokeAndWait blocks the calling scheduler thread until the dialog closes, so the agent
    // request waits on the user's answer.
    application.invokeAndWait {
      val dialog = SshAuthRequestDialog(coroutineScope, authState, requesterProcess)
      doNotRequest[0] = dialog.show() == DialogWrapper.OK_EXIT_CODE
      if (doNotRequest[0]) {
        dialog.applyChangesToState()
      }
    }

    if (!(doNotRequest[0])) {
      logger.debug { "$operationComment${decode(488120607, -488114694, key)}" }
      return null
    }

    // The state is saved for both access types, so the next dialog opens with the choices made
    // this time.
    settings.lastDialogAuthState = authState
    when (authState.accessType) {
      ProvideAccessType.AllowForSession -> {
        settings.currentSessionParams = authState.connectionParams
      }
      ProvideAccessType.AllowForThisRequest -> {
        logger.trace { decode(488120600, -488128017, key) }
      }
    }
    return createConnectionFromParams(authState.connectionParams)
  }

  /**
   * Dispatches on the forwarding type. Any Throwable is logged as a warning, shown as an
   * information notification and turned into null, so callers only need to handle a null return.
   */
  private fun createConnectionFromParams(connectionParams: ConnectionParams): SshAgentConnection? {
    val key = 109014732002300L.toInt()
    when (connectionParams.forwardingType) {
      ForwardingType.LocalAgent -> {
        try {
          // getSshAgentConnection can also return null without throwing, after it has shown its
          // own notification.
          return getSshAgentConnection()
        }
        catch (t: Throwable) {
          logger.warn(decode(-127913466, 127922187, key), t)
          notify(PlatformFrontendSplitBundle.message(decode(-127913467, -127897524, key), t.message
                                                                                       ?: decode(-127913468, 127925953, key)),
                 NotificationType.INFORMATION)
          return null
        }
      }
      ForwardingType.SpecifiedKey -> {
        try {
          // The first access to value builds the connector, so errors during its construction are
          // caught here as well. Clearing first ensures the shared agent holds only the key at
          // resolvedKeyPath. The return inside run returns from createConnectionFromParams.
          isolatedAgentConnector.value.run {
            clearKeys()
            addSshKey(File(connectionParams.resolvedKeyPath))
            return SshAgentConnectionOverProxy(AgentProxy(this))
          }
        }
        catch (t: Throwable) {
          logger.warn(decode(-127913445, -127906516, key), t)
          notify(PlatformFrontendSplitBundle.message(decode(-127913446, -127900449, key), t.message
                                                                                       ?: decode(-127913447, 127906912, key)),
                 NotificationType.INFORMATION)
          return null
        }
      }
    }
  }

  /**
   * The group id and the title are the same for every notification; notify(null) does not attach
   * it to a project.
   */
  private fun notify(@NlsContexts.NotificationContent message: String, notificationType: NotificationType) {
    val key = 63242750941592L.toInt()
    Notification(decode(-642500484, 642504565, key),
                 PlatformFrontendSplitBundle.message(decode(-642500485, 642497249, key)), message, notificationType).notify(null)
  }

  /**
   * Only SpecifiedKey parameters are checked; any other forwarding type is reported valid. The key
   * path is filePath when it is not blank (nullize(true) treats blank as null), otherwise
   * autodetectedKeyPath. For example, a filePath of spaces with a null autodetected path fails at
   * the blank check, and a non-blank path fails when no file exists there.
   */
  private fun isConnectionParametersValid(connectionParams: ConnectionParams): Boolean {
    val key = 125183401487879L.toInt()
    logger.trace { "${decode(-2010312731, -2010314208, key)}$connectionParams" }
    if (connectionParams.forwardingType == ForwardingType.SpecifiedKey) {
      val cachedKeyPath = connectionParams.filePath.nullize(true) ?: connectionParams.autodetectedKeyPath
      if (cachedKeyPath.isNullOrBlank()) {
        logger.trace { "${decode(-2010312730, 2010292288, key)}$connectionParams" }
        return false
      }
      val filePath = Path.of(cachedKeyPath)
      if (filePath.notExists()) {
        logger.trace { "${decode(-2010312728, 2010289827, key)}$cachedKeyPath" }
        return false
      }
    }
    logger.trace { decode(-2010312727, 2010307654, key) }
    return true
  }

  /**
   * The order of initialization matters here: encodedStrings and decodedStrings must be set before
   * notificationGroupId and unknownError, because those two call decode while the companion is
   * being initialized.
   */
  companion object {
    private val encodedStrings: Array<String?> = unpackStrings()
    private val decodedStrings: Array<String?> = arrayOfNulls(43)
    private val notificationGroupId: String = decode(922116074, 922101849, 20208743235124L.toInt())
    private val unknownError: String = decode(922116073, -922124239, 20208743235124L.toInt())
    private val logger: Logger = Logger.getInstance(SshAgentProxyEndPoint::class.java)

    // Splits the packed blocks into length-prefixed chunks and unmasks them; the first chunk of a block is 14 chars long.
    private fun unpackStrings(): Array<String?> {
      // There are 43 slots, the same size as decodedStrings; if the blocks held more chunks, the
      // store at count would throw.
      val strings = arrayOfNulls<String>(43)
      var count = 0
      // Each packed block is paired with its own mask value.
      for ((block, mask) in arrayOf("" to 30, "" to 15)) {
        var position = -1
        var chunkLength = 14
        while (true) {
          // position starts at -1, so the first chunk begins at 0. After each chunk, the character
          // at position holds the next chunk's length, and the increment at the top of the loop
          // skips over that prefix.
          position++
          val chars = block.substring(position, position + chunkLength).toCharArray()
          for (i in chars.indices) {
            // The mask applied to each character mixes the block mask with a value from a
            // seven-entry cycle chosen by the character's index within the chunk. Since XOR undoes
            // itself, the same step both packs and unpacks.
            chars[i] = (chars[i].code xor (mask xor unpackMask(i % 7))).toChar()
          }
          strings[count++] = String(chars).intern()
          position += chunkLength
          if (position >= block.length) break
          chunkLength = block[position].code
        }
      }
      return strings
    }

    /**
     * Gives the per-position mask for indices 0 through 6; index 6 falls to the else branch.
     */
    private fun unpackMask(position: Int): Int = when (position) {
      0 -> 57
      1 -> 41
      2 -> 96
      3 -> 102
      4 -> 2
      5 -> 101
      else -> 84
    }

    // Decodes a packed string once and caches the result.
    private fun decode(id: Int, salt: Int, seed: Int): String {
      // The slot comes from id, seed and a constant, kept to 16 bits; it must land in 0..42 or the
      // array access throws.
      val index = (id xor seed xor 0x61f7) and 0xffff
      // Each slot is decoded once. There is no locking, so two threads that call at the same time
      // may both decode the same slot and store equal strings.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first packed character, passed through the substitution table, gives
        // an offset that both keys subtract.
        val offset = substitution(chars[0].code and 0xff)
        val mixed = salt xor seed
        // The even key comes from the low byte of salt xor seed and the odd key from the second
        // byte, each minus the offset and wrapped into 0..255. For example, a byte of 10 with an
        // offset of 30 gives -20, which becomes 236.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions keep separate keys. After each character, its key is rotated
        // right by 3 within 8 bits and XORed with the decoded character, so every output depends
        // on all earlier characters of the same parity. For example, a key of 9 rotates to 33
        // before the XOR.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[i].code) and 0xff
          }
        }
        // Interning means repeated lookups return the identical String instance.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    /**
     * Maps each value from 0 to 254 to a byte value through a fixed table; 255 and any other input
     * give 229.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 116
      1 -> 251
      2 -> 199
      3 -> 98
      4 -> 118
      5 -> 8
      6 -> 87
      7 -> 14
      8 -> 221
      9 -> 61
      10 -> 20
      11 -> 141
      12 -> 66
      13 -> 109
      14 -> 59
      15 -> 234
      16 -> 138
      17 -> 238
      18 -> 198
      19 -> 82
      20 -> 205
      21 -> 151
      22 -> 207
      23 -> 202
      24 -> 77
      25 -> 163
      26 -> 188
      27 -> 96
      28 -> 161
      29 -> 22
      30 -> 106
      31 -> 147
      32 -> 196
      33 -> 173
      34 -> 105
      35 -> 73
      36 -> 190
      37 -> 213
      38 -> 55
      39 -> 34
      40 -> 157
      41 -> 244
      42 -> 208
      43 -> 83
      44 -> 46
      45 -> 242
      46 -> 79
      47 -> 129
      48 -> 252
      49 -> 15
      50 -> 0
      51 -> 137
      52 -> 16
      53 -> 93
      54 -> 80
      55 -> 149
      56 -> 76
      57 -> 84
      58 -> 58
      59 -> 100
      60 -> 6
      61 -> 156
      62 -> 50
      63 -> 39
      64 -> 236
      65 -> 7
      66 -> 101
      67 -> 212
      68 -> 91
      69 -> 17
      70 -> 41
      71 -> 124
      72 -> 114
      73 -> 206
      74 -> 228
      75 -> 110
      76 -> 119
      77 -> 176
      78 -> 26
      79 -> 69
      80 -> 24
      81 -> 219
      82 -> 42
      83 -> 103
      84 -> 48
      85 -> 183
      86 -> 107
      87 -> 153
      88 -> 1
      89 -> 132
      90 -> 4
      91 -> 99
      92 -> 115
      93 -> 185
      94 -> 248
      95 -> 36
      96 -> 255
      97 -> 72
      98 -> 32
      99 -> 52
      100 -> 74
      101 -> 145
      102 -> 191
      103 -> 78
      104 -> 214
      105 -> 9
      106 -> 122
      107 -> 148
      108 -> 53
      109 -> 63
      110 -> 40
      111 -> 104
      112 -> 37
      113 -> 67
      114 -> 162
      115 -> 150
      116 -> 35
      117 -> 169
      118 -> 233
      119 -> 201
      120 -> 245
      121 -> 43
      122 -> 172
      123 -> 60
      124 -> 217
      125 -> 247
      126 -> 179
      127 -> 175
      128 -> 75
      129 -> 49
      130 -> 45
      131 -> 215
      132 -> 108
      133 -> 177
      134 -> 2
      135 -> 167
      136 -> 235
      137 -> 144
      138 -> 71
      139 -> 193
      140 -> 142
      141 -> 182
      142 -> 249
      143 -> 130
      144 -> 243
      145 -> 178
      146 -> 47
      147 -> 184
      148 -> 154
      149 -> 28
      150 -> 19
      151 -> 10
      152 -> 89
      153 -> 164
      154 -> 209
      155 -> 237
      156 -> 121
      157 -> 225
      158 -> 180
      159 -> 174
      160 -> 250
      161 -> 29
      162 -> 128
      163 -> 81
      164 -> 65
      165 -> 21
      166 -> 111
      167 -> 220
      168 -> 232
      169 -> 222
      170 -> 94
      171 -> 85
      172 -> 31
      173 -> 165
      174 -> 240
      175 -> 95
      176 -> 197
      177 -> 246
      178 -> 204
      179 -> 90
      180 -> 192
      181 -> 135
      182 -> 195
      183 -> 211
      184 -> 12
      185 -> 241
      186 -> 223
      187 -> 158
      188 -> 155
      189 -> 146
      190 -> 231
      191 -> 227
      192 -> 159
      193 -> 210
      194 -> 44
      195 -> 125
      196 -> 134
      197 -> 64
      198 -> 88
      199 -> 113
      200 -> 136
      201 -> 120
      202 -> 170
      203 -> 200
      204 -> 194
      205 -> 25
      206 -> 70
      207 -> 13
      208 -> 33
      209 -> 112
      210 -> 92
      211 -> 216
      212 -> 254
      213 -> 187
      214 -> 117
      215 -> 181
      216 -> 253
      217 -> 102
      218 -> 54
      219 -> 166
      220 -> 171
      221 -> 23
      222 -> 152
      223 -> 57
      224 -> 140
      225 -> 97
      226 -> 56
      227 -> 127
      228 -> 226
      229 -> 218
      230 -> 133
      231 -> 86
      232 -> 62
      233 -> 27
      234 -> 224
      235 -> 126
      236 -> 160
      237 -> 5
      238 -> 186
      239 -> 38
      240 -> 123
      241 -> 203
      242 -> 168
      243 -> 139
      244 -> 51
      245 -> 68
      246 -> 189
      247 -> 131
      248 -> 3
      249 -> 30
      250 -> 230
      251 -> 11
      252 -> 143
      253 -> 239
      254 -> 18
      else -> 229
    }
  }
}
