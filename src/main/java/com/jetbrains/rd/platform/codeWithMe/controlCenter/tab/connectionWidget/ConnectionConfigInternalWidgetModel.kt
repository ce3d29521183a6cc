/*
 * Backs the connection configuration widget with reactive properties: formatted ping readings,
 * transport stats, wire connection state, and editable durations for artificial ping delays and
 * connection settings. Construction turns ping sources into padded text, copies saved values from
 * componentState into the duration properties, and then subscribes so later edits are written back
 * to that state. Direct ping delay edits are halved and pushed to the current client's wire
 * channel, and to wires as they connect, only while the widget service reports enabled; UI delay
 * edits go to a UI-thread delay processor. Subclasses supply the ping sources, wire storage and
 * state, which the base constructor already reads, so they must be usable before subclass
 * initialization finishes. Callers start the proxy-state subscription and the stats updater
 * separately, each with its own lifetime.
 */
package com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget

import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchChildOnUi
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.config.connection.ConnectionConfigStore
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigDurationEntry
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigDurationProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionPropertyFactory
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.state.ConnectionConfigDurationStateProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.state.ConnectionConfigurationWidgetState
import com.jetbrains.rd.platform.codeWithMe.connection.ConnectionStatus
import com.jetbrains.rd.platform.codeWithMe.connection.transport.WireChannel
import com.jetbrains.rd.platform.codeWithMe.connection.wire.storage.WireStorage
import com.jetbrains.rd.platform.codeWithMe.ui.WireStatsPresentationUtil
import com.jetbrains.rd.platform.codeWithMe.ui.WireStatsRegistryService
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.flowInto
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.jetbrains.annotations.ApiStatus

/**
 * Internal model of the connection widget.
 * Changes of its configuration properties are stored in [ConnectionConfigurationWidgetState].
 */
@ApiStatus.Internal
public abstract class ConnectionConfigInternalWidgetModel(
  protected val lifetime: Lifetime,
  private val project: Project,
) {
  /**
   * Property that determines if widget is enabled.
   */
  public val enabledProperty: IProperty<Boolean>

  /**
   * Property that stores the direct ping in string format
   */
  public val pingsDirectProperty: IProperty<String>

  /**
   * Property that stores the ui ping in string format
   */
  public val pingUiProperty: IProperty<String>

  /**
   * Property that stores the one-side part (half) of the direct ping delay
   */
  private val delayPingDirectOneSideProperty: IProperty<Duration>

  /**
   * Property that controls the direct ping delay.
   * Its changes update [ConnectionConfigurationWidgetState.delayPingDirect] (in-memory serializable state for configuration)
   */
  public val delayPingDirectProperty: ConnectionConfigDurationProperty

  /**
   * Property that controls the ui ping delay.
   * Its changes update [ConnectionConfigurationWidgetState.delayPingUi] (in-memory serializable state for configuration)
   */
  public val delayPingUiProperty: ConnectionConfigDurationProperty

  /**
   * The list of all properties related to ping delays.
   */
  private val _pingDelayProperties: Array<ConnectionConfigProperty<*>>

  /**
   * Property with string representation of transport stats.
   */
  public val transportSpeedStateProperty: IProperty<String>

  /**
   * Property with string representation of the wire connection state
   */
  public val wireConnectionStateProperty: IProperty<String>

  /**
   * Property that controls the connection idle timeout.
   * Its changes update [ConnectionConfigurationWidgetState.connectionIdleTimeout] (in-memory serializable state for configuration)
   */
  private val connectionIdleTimeoutProperty: ConnectionConfigDurationProperty by lazy {
    // Created on first access, which happens while the connection settings array is built in init;
    // it starts from the store's current idle timeout.
    ConnectionPropertyFactory.createDurationProperty(
      lifetime = lifetime,
      initialValue = ConnectionConfigStore.idleTimeout(),
    ) {
      // When toKotlinDurationOrNull yields null, the let block is skipped and the store keeps its
      // last idle timeout.
      it.toKotlinDurationOrNull()?.let { duration ->
        ConnectionConfigStore.updateIdleTimeout(duration)
      }
    }
  }

  /**
   * Property that controls the pings interval.
   * Its changes update [ConnectionConfigurationWidgetState.pingsInterval] (in-memory serializable state for configuration)
   */
  private val pingsIntervalProperty: ConnectionConfigDurationProperty by lazy {
    // Lazily created like the idle timeout property and seeded from the store's current pings
    // interval.
    ConnectionPropertyFactory.createDurationProperty(
      lifetime = lifetime,
      initialValue = ConnectionConfigStore.pingsInterval(),
    ) {
      // An entry that does not convert to a Duration leaves the stored interval unchanged.
      it.toKotlinDurationOrNull()?.let { duration ->
        ConnectionConfigStore.updatePingsInterval(duration)
      }
    }
  }

  /**
   * Property that controls the transport lifetime termination delay.
   * Its changes update [ConnectionConfigurationWidgetState.transportLifetimeTerminationDelay] (in-memory serializable state for configuration)
   */
  private val transportLifetimeTerminationDelayProperty: ConnectionConfigDurationProperty by lazy {
    // Lazily created and seeded from the store's current transport lifetime termination delay.
    ConnectionPropertyFactory.createDurationProperty(
      lifetime = lifetime,
      initialValue = ConnectionConfigStore.transportLifetimeTerminationDelay(),
    ) {
      // Only entries that convert to a Duration reach the store.
      it.toKotlinDurationOrNull()?.let { duration ->
        ConnectionConfigStore.updateTransportLifetimeTerminationDelay(duration)
      }
    }
  }

  /**
   * List of properties related to connection settings.
   */
  private val _connectionConfigProperties: Array<ConnectionConfigProperty<*>>

  /**
   * Processor responsible for handling delays on the UI thread.
   */
  private val uiThreadDelayProcessor: ConnectionWidgetDelayableUiProcessor

  /**
   * Order matters here: each property must be assigned before applyValuesFromState, the
   * subscriptions and the wire callbacks below read it.
   */
  init {
    // Key passed to every decodeString call in this block; toInt keeps only the low 32 bits of the
    // literal.
    val stringKey = 57184937849945L.toInt()

    // Starts from the flag held by the widget service; later changes are written back to that
    // service near the end of init.
    enabledProperty = Property<Boolean>(service<ConnectionConfigurationWidgetService>().isEnabled)

    pingsDirectProperty = Property<String>("").apply {
      getDirectPings(project).flowInto(lifetime, this) {
        // Each millisecond reading from the subclass source becomes padded text through
        // delayPresentation.
        delayPresentation(it)
      }
    }

    pingUiProperty = Property("").apply {
      getUiPings(project).flowInto(lifetime, this) {
        delayPresentation(it)
      }
    }

    // Holds half of the direct delay; it stays zero until a direct delay entry converts to a
    // Duration.
    delayPingDirectOneSideProperty = Property<Duration>(Duration.ZERO)

    // Unit starts as milliseconds; each entry that converts to a Duration is halved by
    // onDirectPingDelayChanged.
    delayPingDirectProperty = ConnectionPropertyFactory.createDurationProperty(
      lifetime = lifetime,
      initialValue = decodeString(1743231000 + 29707, 1743231000 + 49394, stringKey),
      initialDurationUnit = DurationUnit.MILLISECONDS,
    ) { durationEntry: ConnectionConfigDurationEntry ->
      durationEntry.toKotlinDurationOrNull()?.let { duration ->
        onDirectPingDelayChanged(duration)
      }
    }

    // Unit starts as milliseconds; converted entries go to the UI delay processor instead of any
    // wire channel.
    delayPingUiProperty = ConnectionPropertyFactory.createDurationProperty(
      lifetime = lifetime,
      initialValue = decodeString(1743231000 + 29704, -1743231000 - 32101, stringKey),
      initialDurationUnit = DurationUnit.MILLISECONDS,
    ) { durationEntry: ConnectionConfigDurationEntry ->
      durationEntry.toKotlinDurationOrNull()?.let { duration ->
        onUiPingDelayChanged(duration)
      }
    }

    // Kept apart from the connection settings so that allConfigProperties can combine both groups
    // for a reset.
    _pingDelayProperties = arrayOf(delayPingDirectProperty, delayPingUiProperty)

    transportSpeedStateProperty = Property("")
    // Shows the INITIAL status name until the current session's wire state flows into it.
    wireConnectionStateProperty = Property(ConnectionStatus.INITIAL.toString()).apply {
      val storage = wireStorage
      // The entry is looked up by the client id of the application's current client session.
      val currentEntry = storage.findEntry(ClientSessionsUtil.getCurrentSession(application).clientId)

      if (currentEntry == null) {
        logger.error(decodeString(1743231000 + 29705, 1743231000 + 36925, stringKey))
        // Returning here also skips the connect subscriptions below, so no wire gets the delay on
        // connect for this model.
        return@apply
      }

      // Update wire connection state on change
      currentEntry.session().state().status().flowInto(lifetime, this) {
        // Each status value is shown through its toString.
        it.toString()
      }

      // When a wire gets connected, apply the current one-side direct ping delay to its channel
      storage.allEntries().forEach { entry ->
        entry.session().state().connected.advise(lifetime) { isConnected ->
          if (isConnected && service<ConnectionConfigurationWidgetService>().isEnabled) {
            // A connection or channel that is not available yet leaves the delay unapplied until
            // the next connected event.
            val wireConnection = entry.session().state().connection() ?: return@advise
            val channel: WireChannel = wireConnection.channel() ?: return@advise
            // The one-side value is applied, not the full entry: a 200 ms direct delay sends 100
            // ms here.
            channel.applyPingDelay(delayPingDirectOneSideProperty.value)
          }
        }
      }
    }

    // Reading these lazy properties here forces their creation, so the state calls below already
    // see built instances.
    _connectionConfigProperties = arrayOf(connectionIdleTimeoutProperty, pingsIntervalProperty, transportLifetimeTerminationDelayProperty)

    // The processor's coroutines run in the model lifetime's scope and end with it.
    uiThreadDelayProcessor = ConnectionWidgetDelayableUiProcessor(lifetime.coroutineScope)

    // Synchronize initial values from widget state to properties
    applyValuesFromState()
    // Store property changes in the widget state
    subscribeStateOnPropertiesChange()

    // Start processing UI ping delays
    uiThreadDelayProcessor.launchUiDelaysProcessor()

    // Store the enabled state in the widget service
    enabledProperty.adviseNotNull(lifetime) { newState ->
      service<ConnectionConfigurationWidgetService>().isEnabled = newState
    }

    // Apply the one-side direct ping delay to the current wire connection
    delayPingDirectOneSideProperty.advise(lifetime) { delay ->
      val connection = wireStorage.findConnection(ClientSessionsUtil.getCurrentSession(application).clientId)
      // Without a current connection the change is logged at info level and dropped; it is not
      // retried later.
      if (connection == null) {
        logger.info(decodeString(1935117480 + 19617, 1935117480 + 6154, 25664364732718L.toInt()))
        return@advise
      }

      // The enabled flag is read when the delay changes, so a delay set while disabled reaches the
      // channel only on a later change or a wire connect.
      if (service<ConnectionConfigurationWidgetService>().isEnabled) {
        val channel = connection.channel()
        channel.applyPingDelay(delay)
      }
    }
  }

  /**
   * Read during the base constructor, so an implementation must be able to return it before its
   * own fields are initialized.
   */
  public abstract val componentState: ConnectionConfigurationWidgetState

  /**
   * Get ui pings property
   */
  public abstract fun getUiPings(project: Project): IPropertyView<Int>

  /**
   * Get direct pings property
   */
  public abstract fun getDirectPings(project: Project): IPropertyView<Int>

  /**
   * Storage of wire connections per client.
   */
  public abstract val wireStorage: WireStorage

  /**
   * Keeps enabledProperty in step with broadcasts on the application message bus for the given
   * lifetime, which can differ from the model's lifetime.
   */
  public fun subscribeOnProxyState(lifetime: Lifetime) {
    val messageBus = application.messageBus
    messageBus.subscribe(lifetime, ConnectionConfigurationWidgetInternalListener.TOPIC, object : ConnectionConfigurationWidgetInternalListener {
      override fun onStateChanged(state: Boolean) {
        // Setting the property also writes the flag back into the widget service through the
        // enabledProperty subscription in init.
        logger.trace { stateTracePrefix + state }
        enabledProperty.set(state)
      }
    })
  }

  /**
   * Polls the registered wire stats about twice a second until the lifetime's coroutine is
   * cancelled.
   */
  public fun startWireStatsUpdater(lifetime: Lifetime) {
    lifetime.launchNonUrgentBackground {
      while (isActive) {
        // The text is set on the UI thread in a child job; the loop does not wait for it before
        // sleeping.
        launchChildOnUi {
          transportSpeedStateProperty.set(
            WireStatsPresentationUtil.getWireStatsPresentableText(WireStatsRegistryService.getInstance().registeredWires)
          )
        }
        // 500 ms between launches gives roughly two refreshes per second.
        delay(500L)
      }
    }
  }

  /**
   * Resets all properties that differ from their default values.
   */
  public open fun resetConfiguration() {
    // allConfigProperties is rebuilt on each call, so an override of connectionConfigProperties is
    // included in the reset.
    allConfigProperties.forEach { property ->
      if (!property.isDefault) {
        // Properties already at their default are left alone, so they raise no change events.
        property.reset()
      }
    }
  }

  /**
   * The configuration properties associated with the connection.
   */
  public open val connectionConfigProperties: Array<ConnectionConfigProperty<*>> get() = _connectionConfigProperties

  /**
   * All configuration properties, including those related to ping delays and connection settings.
   */
  private val allConfigProperties: Array<ConnectionConfigProperty<*>> get() = _pingDelayProperties + connectionConfigProperties

  /**
   * Must run after applyValuesFromState; subscribing earlier would let the initial copy write the
   * same values back into the state.
   */
  private fun subscribeStateOnPropertiesChange() {
    delayPingDirectProperty.updateStatePropertyOnChange(lifetime, componentState.delayPingDirect)
    delayPingUiProperty.updateStatePropertyOnChange(lifetime, componentState.delayPingUi)

    connectionIdleTimeoutProperty.updateStatePropertyOnChange(lifetime, componentState.connectionIdleTimeout)
    pingsIntervalProperty.updateStatePropertyOnChange(lifetime, componentState.pingsInterval)
    transportLifetimeTerminationDelayProperty.updateStatePropertyOnChange(
      lifetime,
      componentState.transportLifetimeTerminationDelay,
    )
  }

  /**
   * Copies each stored number as decimal text plus its unit, so the properties show the saved
   * configuration at startup.
   */
  private fun applyValuesFromState() {
    delayPingDirectProperty.applyStateProperty(componentState.delayPingDirect)
    delayPingUiProperty.applyStateProperty(componentState.delayPingUi)

    connectionIdleTimeoutProperty.applyStateProperty(componentState.connectionIdleTimeout)
    pingsIntervalProperty.applyStateProperty(componentState.pingsInterval)
    transportLifetimeTerminationDelayProperty.applyStateProperty(
      componentState.transportLifetimeTerminationDelay,
    )
  }

  /**
   * For example, a 300 ms entry becomes 150 ms for each side of the connection.
   */
  private fun onDirectPingDelayChanged(delay: Duration) {
    // Half of the delay is applied on one side of the connection
    delayPingDirectOneSideProperty.set(delay / 2)
  }

  private fun onUiPingDelayChanged(delay: Duration) {
    // The processor takes the full delay; no halving happens on this path.
    uiThreadDelayProcessor.setDelay(delay)
  }

  /**
   * Turns a millisecond reading into fixed-width text so the widget does not shift as values
   * change.
   */
  private fun delayPresentation(valueMs: Int): String {
    // values below 1000 are padded to 4 symbols, values in seconds to 5 symbols
    val stringKey = 73644177736074L.toInt()

    // Readings of 1000 ms and above are shown in seconds, smaller ones in milliseconds.
    return if (valueMs >= 1000) {
      // For example, 1500 ms gives 1.5, which is passed to the decoded format text before padding
      // to 5 characters.
      val formatted = decodeString(-1626447630 - 26356, 1626447630 + 26193, stringKey).format(valueMs / 1000.0)
      formatted.padStart(5) + decodeString(-1626447630 - 26362, 1626447630 + 54474, stringKey)
    }
    else {
      // For example, 42 becomes "  42" followed by the decoded suffix.
      valueMs.toString().padStart(4) + decodeString(-1626447630 - 26355, 1626447630 + 46079, stringKey)
    }
  }

  /**
   * Writes the stored Long as decimal text, then the unit, as two separate property sets.
   */
  protected fun ConnectionConfigDurationProperty.applyStateProperty(property: ConnectionConfigDurationStateProperty) {
    value.set(property.value.toString())
    unit.set(property.unit)
  }

  protected fun ConnectionConfigDurationProperty.updateStatePropertyOnChange(lifetime: Lifetime, stateProperty: ConnectionConfigDurationStateProperty) {
    subscribeOnChange(lifetime) { durationEntry ->
      stateProperty.value = durationEntry.value.toLongOrNull() ?: 0L
      stateProperty.unit = durationEntry.unit
    }
  }

  /**
   * Holds the string tables, decoding helpers, logger and unit list shared by every model
   * instance.
   */
  public companion object {
    // Strings are stored encoded and decoded on first use
    private val encodedStrings: Array<String?> = run {
      // Sized for 27 entries, matching the decodedStrings cache that decodeString indexes.
      val table = arrayOfNulls<String>(27)
      var count = 0
      var data = ""
      var key = 35
      var chunkLength = 8
      var position = 0
      var secondPart = false
      while (true) {
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (index in chars.indices) {
          // The mask cycles with period 7, so characters 0 and 7 of a chunk use the same mask.
          val mask = when (index % 7) {
            0 -> 2
            1 -> 67
            2 -> 12
            3 -> 58
            4 -> 14
            5 -> 107
            else -> 22
          }
          // Each character is XORed with the current key combined with its position mask.
          chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        table[count++] = String(chars).intern()
        position += chunkLength
        // The character after each chunk gives the next chunk's length and is skipped itself.
        if (position < data.length) {
          chunkLength = data[position].code
          position++
        }
        else if (!secondPart) {
          // After the first data is used up, reading switches to the second data with its own key
          // and first chunk length.
          secondPart = true
          data = ""
          key = 31
          chunkLength = 13
          position = 0
        }
        else {
          break
        }
      }
      table
    }

    /**
     * Filled on demand by decodeString, one slot per entry of encodedStrings.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(27)

    /**
     * Shared by all instances and used for the missing-wire-entry error, the no-connection info
     * and the proxy state trace.
     */
    private val logger: Logger = logger<Companion>()

    /**
     * Drops nanoseconds and microseconds from DurationUnit.entries, leaving the five units from
     * milliseconds to days.
     */
    public val durationUnitValues: List<DurationUnit> = DurationUnit.entries.filter {
      it != DurationUnit.NANOSECONDS && it != DurationUnit.MICROSECONDS
    }

    /**
     * Prefix for the trace logged when the proxy state listener fires, built once by XOR-ing each
     * character with 111 xor a mask repeating every seven positions.
     */
    private val stateTracePrefix: String = run {
      val chars = "".toCharArray()
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 14
          1 -> 75
          2 -> 18
          3 -> 44
          4 -> 65
          5 -> 97
          else -> 43
        }
        chars[index] = (chars[index].code xor (111 xor mask)).toChar()
      }
      String(chars).intern()
    }

    /**
     * Returns the table string selected by slot and key, decoding it on first request and serving
     * later requests from decodedStrings.
     */
    private fun decodeString(slot: Int, mix: Int, key: Int): String {
      // The XOR of slot, key and a constant is cut to 16 bits to form the table index.
      val index = (slot xor key xor 0x387f) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The first character's low byte is passed through the substitution table to get a seed.
      val seed = substitution(chars[0].code and 0xff)
      val bits = mix xor key
      // The low byte of mix xor key minus the seed, wrapped into 0..255, starts the key for even
      // positions.
      var even = (bits and 0xff) - seed
      if (even < 0) {
        even += 256
      }
      // The second byte of mix xor key gives the odd-position key the same way.
      var odd = ((bits and 0xffff) ushr 8) - seed
      if (odd < 0) {
        odd += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor even).toChar()
          // The key is rotated right by 3 within 8 bits and mixed with the decoded character, so
          // each character affects the next same-parity character.
          even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor odd).toChar()
          odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      // Cached so each slot is decoded at most once per successful decode.
      decodedStrings[index] = result
      return result
    }

    /**
     * Byte lookup used only to derive decodeString's seed; inputs are masked to 0..255, and 255
     * falls to the else branch and maps to 1.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 250
      1 -> 103
      2 -> 119
      3 -> 96
      4 -> 87
      5 -> 184
      6 -> 210
      7 -> 133
      8 -> 114
      9 -> 105
      10 -> 163
      11 -> 53
      12 -> 218
      13 -> 49
      14 -> 121
      15 -> 73
      16 -> 129
      17 -> 78
      18 -> 3
      19 -> 15
      20 -> 88
      21 -> 207
      22 -> 38
      23 -> 75
      24 -> 89
      25 -> 175
      26 -> 91
      27 -> 41
      28 -> 153
      29 -> 123
      30 -> 209
      31 -> 23
      32 -> 170
      33 -> 18
      34 -> 158
      35 -> 5
      36 -> 135
      37 -> 195
      38 -> 109
      39 -> 12
      40 -> 216
      41 -> 211
      42 -> 201
      43 -> 148
      44 -> 138
      45 -> 200
      46 -> 50
      47 -> 127
      48 -> 229
      49 -> 244
      50 -> 33
      51 -> 101
      52 -> 198
      53 -> 141
      54 -> 169
      55 -> 24
      56 -> 117
      57 -> 221
      58 -> 62
      59 -> 137
      60 -> 39
      61 -> 190
      62 -> 254
      63 -> 76
      64 -> 228
      65 -> 31
      66 -> 165
      67 -> 35
      68 -> 130
      69 -> 71
      70 -> 45
      71 -> 0
      72 -> 86
      73 -> 140
      74 -> 115
      75 -> 204
      76 -> 72
      77 -> 223
      78 -> 128
      79 -> 196
      80 -> 17
      81 -> 59
      82 -> 194
      83 -> 95
      84 -> 97
      85 -> 157
      86 -> 199
      87 -> 231
      88 -> 29
      89 -> 142
      90 -> 182
      91 -> 235
      92 -> 57
      93 -> 155
      94 -> 10
      95 -> 159
      96 -> 222
      97 -> 42
      98 -> 191
      99 -> 67
      100 -> 174
      101 -> 154
      102 -> 55
      103 -> 125
      104 -> 34
      105 -> 145
      106 -> 136
      107 -> 177
      108 -> 180
      109 -> 13
      110 -> 94
      111 -> 220
      112 -> 186
      113 -> 179
      114 -> 214
      115 -> 118
      116 -> 239
      117 -> 65
      118 -> 110
      119 -> 146
      120 -> 213
      121 -> 63
      122 -> 4
      123 -> 64
      124 -> 166
      125 -> 217
      126 -> 147
      127 -> 83
      128 -> 21
      129 -> 47
      130 -> 242
      131 -> 80
      132 -> 37
      133 -> 233
      134 -> 172
      135 -> 236
      136 -> 247
      137 -> 234
      138 -> 134
      139 -> 100
      140 -> 219
      141 -> 187
      142 -> 107
      143 -> 61
      144 -> 99
      145 -> 77
      146 -> 168
      147 -> 160
      148 -> 69
      149 -> 164
      150 -> 102
      151 -> 116
      152 -> 46
      153 -> 74
      154 -> 48
      155 -> 215
      156 -> 245
      157 -> 232
      158 -> 120
      159 -> 144
      160 -> 104
      161 -> 122
      162 -> 176
      163 -> 150
      164 -> 185
      165 -> 2
      166 -> 249
      167 -> 152
      168 -> 32
      169 -> 203
      170 -> 93
      171 -> 14
      172 -> 226
      173 -> 79
      174 -> 143
      175 -> 167
      176 -> 251
      177 -> 171
      178 -> 149
      179 -> 26
      180 -> 208
      181 -> 51
      182 -> 253
      183 -> 43
      184 -> 8
      185 -> 82
      186 -> 173
      187 -> 188
      188 -> 206
      189 -> 16
      190 -> 181
      191 -> 131
      192 -> 132
      193 -> 252
      194 -> 212
      195 -> 98
      196 -> 70
      197 -> 243
      198 -> 124
      199 -> 7
      200 -> 81
      201 -> 20
      202 -> 139
      203 -> 248
      204 -> 92
      205 -> 189
      206 -> 202
      207 -> 162
      208 -> 28
      209 -> 27
      210 -> 111
      211 -> 54
      212 -> 227
      213 -> 230
      214 -> 108
      215 -> 161
      216 -> 156
      217 -> 205
      218 -> 193
      219 -> 90
      220 -> 22
      221 -> 85
      222 -> 246
      223 -> 36
      224 -> 6
      225 -> 58
      226 -> 225
      227 -> 183
      228 -> 192
      229 -> 25
      230 -> 237
      231 -> 19
      232 -> 60
      233 -> 255
      234 -> 84
      235 -> 151
      236 -> 178
      237 -> 241
      238 -> 238
      239 -> 56
      240 -> 240
      241 -> 66
      242 -> 30
      243 -> 126
      244 -> 40
      245 -> 197
      246 -> 112
      247 -> 106
      248 -> 44
      249 -> 9
      250 -> 224
      251 -> 11
      252 -> 52
      253 -> 68
      254 -> 113
      else -> 1
    }
  }
}
