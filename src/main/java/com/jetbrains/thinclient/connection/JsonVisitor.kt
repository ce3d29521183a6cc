/*
 * Drives one thin-client connection: it resolves connection info, opens a transport, associates it
 * with a secure session registry, and wraps it in an authenticated secure wire. Once that wire
 * leaves its connecting state, it builds the rd protocol, app session and project session on top
 * of it and returns them bundled as a ClientConnection. The private connect method runs these
 * steps in order, and each step consumes the previous one's result. All nested resources hang off
 * the single lifetime passed to the constructor. A shared stateFlow records whether a restart was
 * requested or the nested session lifetime ended. Every log text is kept encoded and produced
 * through decodeString in the companion.
 */
package com.jetbrains.thinclient.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.frontend.FrontendApplicationInfo
import com.intellij.frontend.FrontendType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.remoteDev.util.onTerminationOrNow
import com.intellij.ui.mac.foundation.MacUtil
import com.jetbrains.codeWithMe.model.codeWithMeDiagnosticsModel
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.platform.codeWithMe.settings.ConnectionInfo
import com.jetbrains.rd.platform.codeWithMe.settings.TeamFeatureAvailability
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.platform.codeWithMe.ui.WireStatsRegistryService
import com.jetbrains.rd.platform.codeWithMe.wire.ClientWire
import com.jetbrains.rd.platform.codeWithMe.wire.WireConnected
import com.jetbrains.rd.platform.codeWithMe.wire.WireConnecting
import com.jetbrains.rd.platform.codeWithMe.wire.WireError
import com.jetbrains.rd.platform.codeWithMe.wire.WireFailed
import com.jetbrains.rd.platform.codeWithMe.wire.WireRejected
import com.jetbrains.rd.platform.codeWithMe.wire.WireState
import com.jetbrains.rd.platform.codeWithMe.wire.secure.AssociationAccepted
import com.jetbrains.rd.platform.codeWithMe.wire.secure.AssociationDeclined
import com.jetbrains.rd.platform.codeWithMe.wire.secure.SecureClientWire
import com.jetbrains.rd.platform.codeWithMe.wire.secure.SecureWireAssociator
import com.jetbrains.rd.platform.codeWithMe.wire.secure.SessionWire
import com.jetbrains.rd.platform.codeWithMe.wire.secure.session.SecureSession
import com.jetbrains.rd.platform.codeWithMe.wire.transport.client.TransportConnector
import com.jetbrains.rd.platform.codeWithMe.wire.transport.client.TransportInfo
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rdclient.client.createAppSession
import com.jetbrains.rdclient.client.createDefaultProjectSession
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdclient.protocol.FrontendProtocolInitializer
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.rdclient.protocol.RdStartUpSerializerRegistrar
import com.jetbrains.thinclient.ThinClientId
import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import com.jetbrains.thinclient.comms.SecureWirePinHandler
import com.jetbrains.thinclient.connection.errors.ConnectionFailedException
import com.jetbrains.thinclient.connection.errors.ConnectionRejectedException
import com.jetbrains.thinclient.connection.handshake.HandshakeReader
import com.jetbrains.thinclient.diagnostics.ProtocolPingTracker
import com.jetbrains.thinclient.unattendedHost.ThinClientPasswordAuthHandler

import java.net.URI

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

/**
 * The constructor is private, so instances come only from inside this class or its companion.
 */
class JsonVisitor private constructor(
  private val lifetime: Lifetime,
  private val progressWindow: ConnectionProgressWindow,
  private val pinHandler: SecureWirePinHandler
) {
  /**
   * Starts as NOT_TERMINATED; requestRestart moves it to RESTARTING and the end of a nested
   * session lifetime moves it to TERMINATED, so whichever happens last wins.
   */
  private val stateFlow = MutableStateFlow(ConnectionState.NOT_TERMINATED)
  private val clientId = ThinClientId.instance
  /**
   * The Long literal is cut to its low 32 bits by toInt and used only as a decoding seed; the
   * client id value is appended after the decoded prefix.
   */
  private val clientIdText = decodeString(570809850 - 11901, 570809850 - 3960, 106596222514403L.toInt()) + clientId.value
  private val logName = decodeString(570809850 - 11902, 570809850 + 4469, 106596222514403L.toInt()) + clientIdText

  fun requestRestart() {
    logger.info(decodeString(-232649250 - -16136, 232649250 - 18238, 120383870982010L.toInt()))

    // Only the flag changes here; nothing in this class closes the wire or lifetime in response.
    stateFlow.value = ConnectionState.RESTARTING
  }

  /**
   * Each call creates a fresh child of the connection lifetime; when that child ends, the state
   * becomes TERMINATED, overwriting a pending RESTARTING.
   */
  private fun createNestedLifetime(): LifetimeDefinition {
    return lifetime.createNested().also {
      it.onTerminationOrNow {
        logger.warn(decodeString(-1596694740 - -1278, 1596694740 + 19975, 19178625695648L.toInt()))
        stateFlow.value = ConnectionState.TERMINATED
      }
    }
  }

  /**
   * Ordering matters: the transport must be associated before the secure wire is built on it, and
   * the wire must reach a settled state before createSession reads the handshake from it. A
   * failure at any step propagates as an exception and no session is created.
   */
  private suspend fun connect(initialConnectionSettings: ConnectionSettings): ClientConnection {
    val connectionInfo = ThinClientConnector.connect(lifetime, initialConnectionSettings, this.progressWindow)
    // The same lifetime is passed both for the connect call and for the connector itself, so both
    // end together.
    val transportInfo = connectWire(lifetime, lifetime, clientIdText, connectionInfo)
    val wire = openProtocol(initialConnectionSettings.url(), connectionInfo, transportInfo)
    WireStatsRegistryService.getInstance().registerWire(lifetime, wire)
    return createSession(wire, connectionInfo)
  }

  private suspend fun connectWire(
    connectionLifetime: Lifetime,
    createSecureWireLifetime: Lifetime,
    jetClientUrl: String, connectionInfo: ConnectionInfo
  ): TransportInfo {
    val seed = 83697519813544L.toInt()
    val secureWire = TransportConnector(createSecureWireLifetime).apply {
      configure(connectionInfo.settings())
    }

    // Suspends until the transport connects under connectionLifetime.
    val transportInfo = secureWire.connect(connectionLifetime)
    logger.info(decodeString(-1492100880 - -8002, 1492100880 + 5122, seed) + transportInfo.name)

    // The registry decides whether this transport may join; only an accepted association lets the
    // transport reach openProtocol.
    return when (SecureWireAssociator.associate(clientId, SecureSessions.getInstance().registry(), transportInfo)) {
      is AssociationAccepted -> {
        logger.info(transportInfo.name + decodeString(-1492100880 - -8003, -1492100880 - 19819, seed))
        transportInfo
      }
      is AssociationDeclined -> {
        // The transport is closed before throwing, so a declined association leaves no open
        // connection behind.
        transportInfo.connection().close()
        throw ConnectionFailedException(
          decodeString(-1492100880 - -8000, -1492100880 - 17918, seed) + jetClientUrl +
          decodeString(-1492100880 - -8001, 1492100880 + 12159, seed)
        )
      }
      // A null result is treated as a failure as well, again closing the transport first.
      null -> {
        transportInfo.connection().close()
        throw ConnectionFailedException(transportInfo.name + decodeString(-1492100880 - -8014, -1492100880 - 10944, seed))
      }
    }
  }

  /**
   * Wraps the associated transport in a SecureClientWire, then suspends until the wire's state is
   * anything but WireConnecting. A connected state turns into a registered SecureSession; each
   * other state becomes an exception.
   */
  private suspend fun openProtocol(
    initialUrl: URI,
    connectionInfo: ConnectionInfo,
    transportInfo: TransportInfo
  ): ClientWire {
    val seed = 94136575810294L.toInt()
    logger.info(decodeString(517390690, 517390897, seed) + clientIdText)

    // Its endpoint, if present, supplies both the TLS options and the URL handed to the password
    // handler.
    val connectionInfoInternal = connectionInfo.settings()

    val wire = SecureClientWire(
        lifetime,
        RdDispatcher(lifetime),
        clientIdText,
        clientId,
        transportInfo,
        verifyClientId = false,
        handlePin = this::handlePin,
        authenticationDelegate = ThinClientPasswordAuthHandler(connectionInfoInternal.endpoint()?.url() ?: initialUrl.toString()),
        tlsOptions = connectionInfoInternal.endpoint()
    )

    // adviseWithPrev supplies the previous value as well; on the first notification there is none,
    // hence asNullable in the log.
    wire.state().adviseWithPrev(lifetime) { oldState, newState ->
      val adviseSeed = 65365732661876L.toInt()
      logger.info(decodeString(-625409552, -625395532, adviseSeed) + oldState.asNullable +
                  decodeString(-625409551, -625400260, adviseSeed) + newState)
    }

    logger.info(decodeString(517390692, -517377759, seed))

    // Suspends on the first state after WireConnecting, whether success or failure.
    val initialConnectionState = wire.state().asFlow().filter { it != WireConnecting }.first()
    logger.info(logName + decodeString(517390693, -517397474, seed) + initialConnectionState)

    // The macOS wake-up and the usage statistics are set up before branching, so they also run for
    // failed states.
    setupWire(wire)
    logConnectionState(initialConnectionState, connectionInfoInternal.isUnattended(), clientId)

    return when (initialConnectionState) {
      is WireConnected -> {
        logger.info(logName + decodeString(517390694, 517389476, seed))
        // The session gets its own nested lifetime, so when that lifetime ends, stateFlow becomes
        // TERMINATED.
        val session = SecureSession(SessionWire(wire, createNestedLifetime()))
        // From here on, every later wire state keeps the registry's connected flag for this
        // session in step.
        wire.state().advise(lifetime) { onSessionState(session, it) }
        SecureSessions.getInstance().registry().register(clientId, session)
        wire
      }
      is WireFailed -> throw ConnectionFailedException(decodeString(517390695, -517392203, seed))
      is WireRejected -> throw ConnectionRejectedException(initialConnectionState.reason())
      is WireError -> throw initialConnectionState.error()
      // The filter above lets no WireConnecting through, so this branch is reached only if that
      // filter is bypassed; error() throws IllegalStateException.
      WireConnecting -> error(decodeString(517390712, 517395278, seed))
    }
  }

  private fun setupWire(wire: SecureClientWire) {
    // the wake-up is only needed on macOS
    if (!SystemInfoRt.isMac) {
      return
    }

    // view hands the callback a lifetime scoped to each state value, which ends when the state
    // changes.
    wire.state().view(lifetime) { lifetime, state ->
      wakeOnConnected(lifetime, state)
    }
  }

  /**
   * Only WireConnected states set anything up; other states do nothing.
   */
  private fun wakeOnConnected(lifetime: Lifetime, state: WireState) {
    if (state is WireConnected) {
      // The runnable is created only while that state's lifetime is alive and is run when that
      // lifetime ends, that is, when the wire leaves this connected state.
      lifetime.bracketIfAliveEx({ createWakeUpRunnable() }, Runnable::run)
    }
  }

  /**
   * Builds the rd Protocol over the wire, reads the handshake, publishes the final settings and
   * frontend type on the application, and creates and registers app and project sessions.
   */
  private fun createSession(
    wire: ClientWire,
    connectionInfo: ConnectionInfo
  ): ClientConnection {
    val seed = 74673618314091L.toInt()
    // Identities use the client kind, and messages are scheduled on the wire's own scheduler.
    val protocol = Protocol(
        decodeString(-1316860290 - 21914, 1316860290 + 30347, seed),
        Serializers(IdeRootMarshallersProvider),
        Identities(IdKind.Client),
        wire.scheduler(),
        wire,
        lifetime
    )

    // forEachExtensionSafe keeps one failing registrar from stopping the rest.
    RdStartUpSerializerRegistrar.EP_NAME.forEachExtensionSafe {
      it.register(protocol.serializers)
    }

    val (connectionCallback, certificate) = HandshakeReader.read(wire)
    // Capability 1 from the handshake decides remote-dev mode; when it is set, the settings copy
    // has remoteDev = true, otherwise the settings stay as they were.
    val remoteDev = connectionCallback.supports(1)
    val finalizedConnectionSettings =
      if (remoteDev) connectionInfo.settings().copy(remoteDev = true) else connectionInfo.settings()

    // Stored as application user data, so the values are overwritten on each new connection.
    ApplicationManager.getApplication().apply {
      putUserData(ThinClientDataKeys.connectionSettingsKey(), finalizedConnectionSettings)
      putUserData(FrontendApplicationInfo.getFrontendTypeDataKey(), FrontendType.RemoteDev(remoteDev))
    }

    // Both session registrations below share this disposable, which is disposed with the
    // connection lifetime.
    val sessionDisposable = lifetime.createNestedDisposable()

    val appSession = createAppSession(ThinClientId.fakeProtocolId, ApplicationManager.getApplication() as ApplicationImpl, protocol)
    appSession.registerComponents()

    ApplicationManager.getApplication().service<ClientSessionsManager>().registerSession(sessionDisposable, appSession)

    val projectSession = appSession.createDefaultProjectSession()
    projectSession.project.service<ClientSessionsManager>().registerSession(sessionDisposable, projectSession)

    val protocolSession = ClientProtocolSession(protocol.lifetime, appSession, protocol,
                                                decodeString(-1316860290 - 21912, -1316899461, seed))
    appSession.preloadServices(lifetime.coroutineScope)

    // Initializers see a protocol whose serializers were registered above.
    FrontendProtocolInitializer.EP_NAME.forEachExtensionSafe({
      it.initialize(protocol)
    })

    (ApplicationManager.getApplication() as ApplicationImpl).messageBus.syncPublisher(ClientSessionListener.TOPIC).appSessionInitialized(lifetime, appSession)

    // The wire starts only after serializers, sessions and initializers are in place, so they
    // exist before traffic is handled.
    wire.start()

    val pingTracker = ProtocolPingTracker(lifetime, protocol.codeWithMeDiagnosticsModel, wire.connected)

    return ClientConnection(
        lifetime, protocol,
        protocolSession,
        finalizedConnectionSettings,
        certificate,
        connectionCallback,
        wire,
        pingTracker
    )
  }

  /**
   * The wire and state arguments are ignored; only the pin bytes reach the pin handler.
   */
  private fun handlePin(u: SecureClientWire, state: List<*>, pinData: ByteArray) {
    pinHandler.handlePin(pinData)
  }

  companion object {
    /**
     * Seven entries; unpackStrings cycles through them by character position modulo 7.
     */
    private val STRING_MASK = intArrayOf(47, 36, 125, 125, 31, 68, 99)

    /**
     * A lookup table indexed by the low byte of an encoded string's first character; its value is
     * subtracted from both starting keys in decodeString.
     */
    private val STRING_SHIFTS = intArrayOf(
      89, 46, 253, 25, 4, 118, 7, 17, 23, 115,
      14, 191, 96, 238, 251, 53, 60, 190, 91, 214,
      88, 79, 69, 151, 94, 247, 241, 51, 31, 73,
      38, 215, 130, 52, 77, 195, 192, 12, 63, 134,
      224, 75, 54, 167, 116, 74, 68, 245, 174, 90,
      98, 108, 39, 232, 85, 212, 62, 181, 47, 171,
      15, 162, 56, 233, 230, 154, 160, 147, 20, 86,
      78, 165, 149, 252, 30, 157, 198, 135, 40, 18,
      48, 142, 164, 182, 126, 104, 226, 42, 57, 0,
      153, 19, 131, 205, 139, 5, 124, 33, 219, 65,
      109, 189, 36, 159, 97, 169, 175, 32, 35, 137,
      208, 41, 21, 222, 207, 184, 55, 203, 179, 140,
      193, 220, 178, 188, 117, 6, 37, 16, 119, 186,
      209, 166, 24, 100, 66, 211, 92, 72, 172, 180,
      59, 103, 156, 58, 170, 231, 236, 204, 22, 240,
      185, 49, 125, 121, 235, 152, 146, 138, 87, 50,
      136, 225, 127, 95, 120, 194, 248, 176, 8, 202,
      123, 83, 197, 80, 242, 234, 26, 187, 128, 11,
      199, 148, 201, 161, 107, 141, 158, 110, 228, 2,
      112, 45, 93, 13, 102, 10, 200, 183, 177, 43,
      250, 111, 114, 71, 113, 44, 221, 27, 106, 239,
      144, 9, 254, 210, 29, 217, 246, 70, 3, 64,
      143, 227, 223, 145, 163, 105, 122, 243, 173, 218,
      34, 249, 82, 155, 1, 61, 81, 150, 196, 244,
      216, 84, 237, 206, 67, 129, 132, 133, 99, 168,
      229, 76, 255, 213, 101, 28
    )

    /**
     * Cache of decoded results by slot, so each string is decoded once and later calls return the
     * same interned instance.
     */
    private val decodedStrings = arrayOfNulls<String>(35)

    // Strings are kept encoded and decoded on first use.
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(35).also {
      // The first call fills slots from 0 and returns the next free slot, where the second call
      // continues.
      val count = unpackStrings("", 5, 64, it, 0)
      unpackStrings("", 2, 24, it, count)
    }

    private val logger = Logger.getInstance(Companion::class.java)

    /**
     * Reads chunks from blob into target starting at start, XOR-ing each character with key xor
     * STRING_MASK[k % 7], and returns the next free slot. With firstLength 5, the first chunk is
     * characters 0 to 4; character 5 gives the next chunk's length, and that chunk starts at 6.
     */
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var chunkLength = firstLength
      var index = -1
      while (true) {
        // Steps over the length character, or from -1 to 0 for the first chunk.
        index++
        val chars = blob.substring(index, index + chunkLength).toCharArray()
        for (k in chars.indices) {
          chars[k] = (chars[k].code xor (key xor STRING_MASK[k % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        index += chunkLength
        if (index >= blob.length) {
          return count
        }
        // each chunk is followed by the length of the next one
        chunkLength = blob[index].code
      }
    }

    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // The low 16 bits of index, seed and the fixed constant select the slot, so different index
      // values map to different cached strings.
      val slot = (index xor seed xor 0xffff9b9e.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }

      val chars = encodedStrings[slot]!!.toCharArray()
      // Depends on the encoded first character, so each string gets its own shift.
      val shift = STRING_SHIFTS[chars[0].code and 0xff]
      val mixed = key xor seed
      // The low byte of key xor seed, minus the shift and wrapped into 0..255; for example, a low
      // byte of 10 with shift 30 gives -20, then 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // The same is done with the second byte of the mixed value for odd positions.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key rotates right by 3 within 8 bits and then mixes in the just-decoded character,
          // so every character depends on all earlier ones at the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }

    /**
     * Used only from wakeOnConnected, which runs it when a connected state's lifetime ends.
     */
    private fun createWakeUpRunnable(): Runnable =
      MacUtil.wakeUpNeo(decodeString(794057230, -794022060 - 22867, 46685500457357L.toInt()))

    /**
     * Any state other than WireConnected, including failures and rejections, marks the session
     * disconnected.
     */
    private fun onSessionState(session: SecureSession, state: WireState) {
      if (state == WireConnected) {
        SecureSessions.getInstance().registry().markConnected(session)
      }
      else {
        SecureSessions.getInstance().registry().markDisconnected(session)
      }
    }

    /**
     * Does nothing unless the team feature is enabled. Rejected and connecting states are not
     * reported either way.
     */
    private fun logConnectionState(state: WireState, isUnattended: Boolean, id: ClientId) {
      if (!TeamFeatureAvailability.current().isEnabled()) {
        return
      }

      when (state) {
        is WireConnected -> CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onInitialConnectionSucceeded(isUnattended, id)
        is WireError, is WireFailed -> CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onInitialConnectionFailed(isUnattended, id)
        else -> {}
      }
    }
  }
}
