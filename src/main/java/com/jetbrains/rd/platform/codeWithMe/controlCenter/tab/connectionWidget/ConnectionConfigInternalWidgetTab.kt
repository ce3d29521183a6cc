/*
 * Builds a vertically scrolling control-centre tab for inspecting and tuning a connection. It has
 * an enable checkbox with a reset link, a notice shown while disabled, and collapsible panels:
 * ping readouts with delay settings, transport and wire state with drop buttons, and editable
 * numeric connection properties. getControl creates the model for the given lifetime, starts its
 * proxy-state subscription and wire statistics updater, and clears the model when the lifetime
 * ends; every panel builder reads that model, so they only work inside getControl. Subclasses
 * supply the model, the two drop actions and optional extra panels. Text constants come from an
 * index-keyed table that is resolved on first use and cached.
 */
package com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.StoredProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigDurationProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigIntProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigProperty
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.scrollablePanel
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withCustomTextStyle
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.extensions.inCollapsiblePanel
import com.jetbrains.rd.ui.bedsl.extensions.setVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.DurationUnit
import org.jetbrains.annotations.ApiStatus

/**
 * Subclasses provide getModel, dropTransport and dropWire; availability, layout, validation and
 * reset-link logic are shared here.
 */
@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetTab : ConnectionConfigInternalWidgetCustomizationSingleSide {
  companion object {
    private const val SUB_ITEM_MARGIN_LEFT = 20
    private const val DISABLED_LABEL_MARGIN_LEFT = 27

    /**
     * Seven values cycled by character position while the string table is unpacked; it must be
     * initialized before packedStrings, whose initializer reads it.
     */
    private val PACK_MASK = intArrayOf(39, 116, 10, 68, 51, 66, 112)

    /**
     * 256 entries indexed by the low byte of an entry's first character, so any character code
     * maps to a valid position; the value found is subtracted from both key bytes in
     * decryptString.
     */
    private val SHIFT_TABLE = intArrayOf(
      230, 129, 213, 155, 206, 49, 145, 31, 61, 201, 143, 30, 127, 135, 16, 2,
      14, 200, 83, 144, 254, 136, 237, 13, 115, 202, 118, 133, 159, 247, 225, 235,
      120, 86, 207, 221, 245, 246, 203, 142, 229, 85, 42, 204, 240, 128, 75, 52,
      175, 3, 82, 152, 87, 156, 45, 171, 252, 188, 53, 104, 134, 77, 218, 146,
      100, 37, 178, 248, 18, 174, 122, 33, 125, 242, 241, 228, 251, 94, 60, 66,
      232, 167, 64, 180, 48, 62, 54, 113, 78, 40, 99, 191, 185, 72, 157, 130,
      173, 44, 71, 154, 210, 35, 131, 50, 172, 160, 110, 187, 11, 98, 124, 126,
      139, 65, 7, 189, 28, 208, 58, 38, 109, 220, 29, 183, 10, 39, 238, 168,
      236, 244, 6, 73, 70, 226, 212, 121, 34, 107, 56, 57, 193, 195, 216, 4,
      239, 149, 27, 179, 36, 51, 205, 119, 215, 170, 102, 112, 59, 12, 158, 68,
      224, 141, 184, 219, 182, 177, 90, 43, 194, 97, 24, 74, 249, 227, 101, 161,
      23, 199, 80, 190, 169, 92, 233, 137, 132, 9, 214, 140, 147, 1, 250, 108,
      163, 47, 93, 0, 26, 116, 5, 196, 253, 95, 103, 105, 96, 243, 8, 123,
      22, 67, 84, 222, 165, 150, 192, 176, 106, 164, 21, 117, 148, 223, 81, 255,
      15, 76, 89, 114, 162, 69, 166, 231, 91, 151, 19, 138, 63, 17, 88, 79,
      211, 198, 41, 186, 20, 111, 234, 46, 55, 209, 197, 217, 181, 25, 153, 32,
    )

    /**
     * Filled once when the companion is initialized, in the order of the segments listed in
     * unpackStrings.
     */
    private val packedStrings: Array<String?> = unpackStrings()
    /**
     * Per-slot cache with the same 44 slots as packedStrings; a null slot means that entry has not
     * been resolved yet.
     */
    private val decodedStrings = arrayOfNulls<String>(44)

    // The string constants are stored in two segments; every entry after the first one of a segment is prefixed by its length.
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(44)
      var count = 0
      // Each triple gives a segment's packed text, the length of its first entry and a
      // segment-wide key that is combined with the cycling mask.
      for ((packed, firstLength, segmentKey) in listOf(Triple("", 17, 76), Triple("", 'I'.code, 19))) {
        var length = firstLength
        var offset = 0
        while (true) {
          val chars = packed.substring(offset, offset + length).toCharArray()
          for (index in chars.indices) {
            // The mask index restarts at 0 for every entry, because it is taken from the position
            // inside chars, not inside the segment.
            chars[index] = (chars[index].code xor (segmentKey xor PACK_MASK[index % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          offset += length
          // A length character is read only when more text follows, so the last entry of a segment
          // needs no terminator.
          if (offset >= packed.length) break
          // The character's code is itself the next entry's length, so one entry holds at most
          // 65535 characters; count keeps running across segments, so the second segment continues
          // the numbering.
          length = packed[offset].code
          offset++
        }
      }
      return strings
    }

    // Decodes a string constant on first use and caches it.
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot comes from XORing the index, the seed and a constant, masked to 16 bits; it must
      // fall inside the 44-entry tables or the array access throws.
      val slot = (index xor seed xor 0xac92) and 0xffff
      // A cached hit returns at once, skipping the key derivation below.
      decodedStrings[slot]?.let { return it }
      // The `!!` throws if the unpacked table has no entry at this slot.
      val chars = packedStrings[slot]!!.toCharArray()
      // The shift depends on the first, still-encoded character of the entry.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = key xor seed
      // Even positions use the low byte of key xor seed, minus the shift and wrapped to 0..255;
      // for example, a low byte of 10 with a shift of 30 gives -20 + 256 = 236.
      var evenKey = ((mixed and 0xff) - shift).let { if (it < 0) it + 256 else it }
      // Odd positions use the second byte of key xor seed, reduced and wrapped the same way.
      var oddKey = (((mixed and 0xffff) ushr 8) - shift).let { if (it < 0) it + 256 else it }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and mixed with the just-decoded character,
          // so each output depends on earlier characters of the same parity; for example, a key of
          // 1 rotates to 32 before the XOR.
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
  }

  /**
   * Delegates to the application-level ConnectionConfigurationWidgetService. If the service is
   * absent, it throws a RuntimeException whose message includes the service class name, its class
   * loader and the current ClientId.
   */
  override fun isAvailable(project: Project): Boolean {
    // Long.toInt keeps only the low 32 bits; the result is the seed for every lookup in this
    // method.
    val seed = 69507819259559L.toInt()
    val serviceClass = ConnectionConfigurationWidgetService::class.java
    val service = ApplicationManager.getApplication().getService(serviceClass)
                  ?: throw RuntimeException(decryptString(1931447520 + 23888, -1931447520 - 409, seed) + serviceClass.name +
                                            decryptString(1931447520 + 23891, 1931447520 + 17473, seed) + serviceClass.classLoader +
                                            decryptString(1931447520 + 23890, 1931447520 + 26206, seed) + ClientId.currentOrNull + ")")
    return service.isAvailable()
  }

  /**
   * Called once per getControl call; the model it returns lives only for that lifetime.
   */
  abstract fun getModel(lifetime: Lifetime, project: Project): ConnectionConfigInternalWidgetModel

  /**
   * Invoked from the drop buttons in the transport and wire rows of the connection-state panel.
   */
  abstract fun dropTransport(project: Project)
  abstract fun dropWire(project: Project)

  /**
   * Non-null only while a getControl lifetime is alive.
   */
  private var _model: ConnectionConfigInternalWidgetModel? = null
  /**
   * Throws IllegalStateException through error when read outside that window.
   */
  protected val model: ConnectionConfigInternalWidgetModel
    get() = _model ?: error(decryptString(-524280000 + 12339, -524280000 - 3217, 46987466499049L.toInt()))

  override fun getControl(lifetime: Lifetime, project: Project): BeControl {
    // bracketIfAlive runs the opening block only on a live lifetime and registers the closing
    // block for termination; the lifetime must be alive here, because the panels built below read
    // model.
    lifetime.bracketIfAlive({
      _model = getModel(lifetime, project).also {
        it.subscribeOnProxyState(lifetime)
        it.startWireStatsUpdater(lifetime)
      }
    }, { _model = null })

    return scrollablePanel(scrollPolicy = BeScrollbarPolicy.VERTICAL) {
      val enableTogglePanel = verticalGrid {
        enableTogglePanel(lifetime)
      }

      val disabledTextPanel = verticalGrid {
        disabledTextPanel()
      }

      val connectionPanel = verticalGrid {
        pingPanel(lifetime)
        connectionStatePanel(lifetime, project)
        connectionConfigPanel(lifetime)
        addAdditionalPanels(this, lifetime, project)
      }

      // advise also fires at once with the current value, so the starting visibility is set before
      // display; a null value counts as disabled.
      model.enabledProperty.advise(lifetime) {
        disabledTextPanel.setVisibility(it != true)
        connectionPanel.setVisibility(it == true)
      }

      // All three panels are always present; only their visibility changes.
      verticalGrid {
        row { enableTogglePanel }
        row { disabledTextPanel }
        row { connectionPanel }
      }.withMargin(left = 15, right = 20, bottom = 20, top = 20)
    }
  }

  /**
   * Hook with an empty default; it runs last inside the connection panel, so added rows appear at
   * its bottom and hide with it.
   */
  open fun addAdditionalPanels(grid: VerticalGridBuilder, lifetime: Lifetime, project: Project) {}

  /**
   * The checkbox is bound to enabledProperty in both directions, and the reset link sits on the
   * same row.
   */
  private fun VerticalGridBuilder.enableTogglePanel(lifetime: Lifetime) {
    row {
      verticalGrid(decryptString(-988267800 + 17182, -988267800 + 12002, 139235238072974L.toInt())) {
        newRowChild {
          checkbox(PlatformSplitBundle.message(decryptString(-1324593420 + 39998, 1324593420 - 32399, 85015907223481L.toInt())),
                   model.enabledProperty,
                   repaintTrigger = lifetime)
        }

        existingRowChild { createResetButton(lifetime) }
      }
    }
  }

  /**
   * True only when the service reports itself enabled and some stored state property, other than
   * those named in propertiesExpandState, differs from its default. It throws like isAvailable
   * when the service is absent.
   */
  internal fun requireReset(): Boolean {
    val seed = 138481234560538L.toInt()
    val serviceClass = ConnectionConfigurationWidgetService::class.java
    val service = ApplicationManager.getApplication().getService(serviceClass)
                  ?: throw RuntimeException(decryptString(1396026570 - 49733, -1396026570 + 54497, seed) + serviceClass.name +
                                            decryptString(1396026570 - 49732, -1395895500 - 62168, seed) + serviceClass.classLoader +
                                            decryptString(1396026570 - 49731, 1396026570 - 63616, seed) + ClientId.currentOrNull + ")")
    return service.isEnabled() &&
      !model.componentState.isEqualToDefault { prop -> prop.name !in propertiesExpandState }
  }

  /**
   * An empty filtered list counts as equal to the default; otherwise every remaining property must
   * match its default.
   */
  private fun BaseState.isEqualToDefault(filter: (StoredProperty<Any?>) -> Boolean = { true }): Boolean {
    val properties = __getProperties().filter(filter)
    return properties.isEmpty() || properties.all { it.isEqualToDefault() }
  }

  /**
   * The four names are resolved once per instance, at construction, before any call to
   * requireReset.
   */
  private val propertiesExpandState = 4599098634232L.toInt().let { seed ->
    arrayOf(
      decryptString(811323300 + 29638, -811323300 - 26044, seed),
      decryptString(811323300 + 29639, 811323300 + 43806, seed),
      decryptString(811323300 + 29636, -811323300 - 12805, seed),
      decryptString(811323300 + 29637, 811323300 + 31135, seed),
    )
  }

  private fun VerticalGridBuilder.disabledTextPanel() {
    row {
      label(PlatformSplitBundle.message(decryptString(336325620 + 36637, -336325620 - 7329, 108958688991134L.toInt())))
        .withMargin(left = DISABLED_LABEL_MARGIN_LEFT)
    }
  }

  /**
   * Clicking calls model.resetConfiguration. The subscriptions below recompute visibility, and the
   * final call sets the starting state.
   */
  private fun createResetButton(lifetime: Lifetime): BeLink {
    val resetLink = link(PlatformSplitBundle.message(decryptString(-592436400 - 50010, 592436400 + 47532, 73143885558645L.toInt())), lifetime) {
      model.resetConfiguration()
    }

    model.enabledProperty.advise(lifetime) {
      // Needs both the enabled flag and a pending difference from the defaults.
      resetLink.setVisibility(it == true && requireReset())
    }

    model.delayPingDirectProperty.subscribeOnChange(lifetime) {
      // An empty delay field shows the link even when requireReset returns false.
      resetLink.setVisibility(it.value.isEmpty() || requireReset())
    }

    model.delayPingUiProperty.subscribeOnChange(lifetime) {
      resetLink.setVisibility(it.value.isEmpty() || requireReset())
    }

    model.connectionConfigProperties.forEach {
      it.subscribeOnChange(lifetime) {
        resetLink.setVisibility(requireReset())
      }
    }

    resetLink.setVisibility(requireReset())
    return resetLink
  }

  /**
   * Starts expanded or collapsed from componentState and writes every toggle back, so the choice
   * survives as stored state.
   */
  private fun VerticalGridBuilder.pingPanel(lifetime: Lifetime) {
    row {
      val seed = 121378458633496L.toInt()
      val panel = verticalGrid(decryptString(1612161000 - 63038, 1612161000 - 58018, seed)) {
        createPingRow(lifetime, PingKind.DIRECT)
        createPingRow(lifetime, PingKind.UI)
      }
        .inCollapsiblePanel(PlatformSplitBundle.message(decryptString(1612161000 - 63037, -1612161000 + 56832, seed)),
                            model.componentState.pingPanelExpanded)
      panel.isExpanded.advise(lifetime) { model.componentState.pingPanelExpanded = it }
      panel
    }
  }

  /**
   * Lays out one row per ping kind: a caption, the live ping text in monospace, a caption, the
   * delay text box and its unit selector.
   */
  private fun SpanGridBuilder.createPingRow(lifetime: Lifetime, kind: PingKind) {
    val pingTextProperty = when (kind) {
      PingKind.DIRECT -> model.pingsDirectProperty
      PingKind.UI -> model.pingUiProperty
    }

    val delayPingProperty = when (kind) {
      PingKind.DIRECT -> model.delayPingDirectProperty
      PingKind.UI -> model.delayPingUiProperty
    }

    // Text that does not parse as a Long is cleared; "abc" becomes "" and "250" is kept. Because
    // validation uses toIntOrNull, "3000000000" survives here but is flagged by the rule.
    if (delayPingProperty.value.value.toLongOrNull() == null) {
      delayPingProperty.value.set("")
    }

    newRowChild { label(kind.description).withSubItemMargin() }
    existingRowChild {
      label(pingTextProperty, tracker = lifetime)
        .withCustomTextStyle(BeFontStyle.MONOSPACE)
        .withMinSize(minWidth = 50)
        .withMargin(left = 20)
    }

    existingRowChild {
      label(PlatformSplitBundle.message(decryptString(-1320137040 - 50619, -1320137040 - 35134, 21583530828869L.toInt())))
        .withMargin(left = 25)
    }

    existingRowChild {
      textBox(delayPingProperty.value, tracker = lifetime)
        .withValidationRule(lifetime) { intValueTextBoxValidationRule(it) }
        .withMargin(left = 5)
    }
    existingRowChild {
      durationUnitComboBox(lifetime, delayPingProperty)
    }
  }

  /**
   * Same collapsible pattern as the ping panel, holding the transport row and the wire row, with
   * its expansion flag stored in componentState.
   */
  private fun VerticalGridBuilder.connectionStatePanel(lifetime: Lifetime, project: Project) {
    row {
      val seed = 21281846981976L.toInt()
      val panel = verticalGrid(decryptString(-284028690 + 18683, -284028690 + 9832, seed)) {
        transportPanel(lifetime, project)
        wirePanel(lifetime, project)
      }
      .inCollapsiblePanel(PlatformSplitBundle.message(decryptString(-284028690 + 18688, 284028690 - 8699, seed)),
                          model.componentState.connectionStatePanelExpanded)

      panel.isExpanded.advise(lifetime) { model.componentState.connectionStatePanelExpanded = it }
      panel
    }
  }

  /**
   * Shows a caption, the transport speed state filling the spare width, and a button that calls
   * dropTransport.
   */
  private fun SpanGridBuilder.transportPanel(lifetime: Lifetime, project: Project) {
    newRowChild {
      label(PlatformSplitBundle.message(decryptString(960480960 - 27344, 960480960 - 33385, 22392999049031L.toInt()))).withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fill) {
      label(model.transportSpeedStateProperty, tracker = lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild {
      button(PlatformSplitBundle.message(decryptString(-418113300 - 5187, -418113300 + 11332, 20229714061341L.toInt())), lifetime) {
        dropTransport(project)
      }.withMargin(left = 20)
    }
  }


  /**
   * Shows a caption, the wire connection state and a button that calls dropWire.
   */
  private fun SpanGridBuilder.wirePanel(lifetime: Lifetime, project: Project) {
    newRowChild {
      label(PlatformSplitBundle.message(decryptString(-212202330 + 3256, -212202330 + 19218, 47373701461483L.toInt()))).withSubItemMargin()
    }
    existingRowChild { label(model.wireConnectionStateProperty, tracker = lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE) }
    existingRowChild {
      button(PlatformSplitBundle.message(decryptString(-1835504280 - 7720, -1835504280 - 22068, 16309826348026L.toInt())), lifetime) {
        dropWire(project)
      }.withMargin(left = 20)
    }
  }

  /**
   * Collapsible holder for the editable connection properties; its expansion state is persisted
   * like the other panels.
   */
  private fun VerticalGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    row {
      val seed = 66117178591470L.toInt()
      val panel = verticalGrid(decryptString(-452060430 + 2403, -452060430 + 11242, seed)) {
        connectionControlPanel(lifetime)
      }
      .inCollapsiblePanel(PlatformSplitBundle.message(decryptString(-452060430 + 2404, 452060430 + 887, seed)),
                          model.componentState.connectionConfigPanelExpanded)

      panel.isExpanded.advise(lifetime) { model.componentState.connectionConfigPanelExpanded = it }
      panel
    }
  }

  /**
   * The call resolves to the SpanGridBuilder overload below, not to the VerticalGridBuilder
   * function with the same name.
   */
  private fun SpanGridBuilder.connectionControlPanel(lifetime: Lifetime) {
    connectionConfigPanel(lifetime)
  }

  /**
   * Adds one row per property, in the order of model.connectionConfigProperties.
   */
  private fun SpanGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    for (property in model.connectionConfigProperties) {
      addConnectionConfigProperty(lifetime, property)
    }
  }

  /**
   * Each row has a caption, a validated text box and a type-specific trailing control; values that
   * do not parse are cleared first, as in createPingRow.
   */
  private fun SpanGridBuilder.addConnectionConfigProperty(lifetime: Lifetime, property: ConnectionConfigProperty<*>) {
    newRowChild { label(property.name).withSubItemMargin() }
    if (property.value.value.toLongOrNull() == null) {
      property.value.set("")
    }

    existingRowChild {
      textBox(property.value, tracker = lifetime)
        .withValidationRule(lifetime) { intValueTextBoxValidationRule(it) }
        .withMargin(left = 10)
    }

    val control = when (property) {
      is ConnectionConfigDurationProperty ->
        durationUnitComboBox(lifetime, property)
      is ConnectionConfigIntProperty ->
        label(Property(property.suffix), tracker = lifetime)
      else -> {
        // Any other property subtype throws IllegalStateException while the panel is built.
        error(decryptString(1687788390 + 974, 1687788390 - 6009, 59706947548084L.toInt()))
      }
    }

    existingRowChild {
      control.withMargin(left = 5)
    }
  }

  /**
   * "12" passes; "-1" gets the second failure. "", "1.5" and out-of-range numbers get the first,
   * which includes fields emptied by the clearing above.
   */
  private fun intValueTextBoxValidationRule(valueString: String): ValidationCheckResult {
    val seed = 18600049377417L.toInt()
    val intVal = valueString.toIntOrNull() ?: return ValidationCheckResult(
      decryptString(1453959510 + 690, -1453959510 - 10507, seed))

    if (intVal < 0) {
      return ValidationCheckResult(decryptString(1453959510 + 697, 1453959510 + 3101, seed))
    }

    return ValidationCheckResult(state = ValidationStates.validationPassed)
  }

  /**
   * The combobox is bound to property.unit, offers
   * ConnectionConfigInternalWidgetModel.durationUnitValues and renders each option through
   * shorten.
   */
  private fun durationUnitComboBox(lifetime: Lifetime, property: ConnectionConfigDurationProperty): BeControl {
    return combobox(property.unit,
                    lifetime,
                    data = ConnectionConfigInternalWidgetModel.durationUnitValues) { unit ->
      label(unit.shorten())
    }
      .withMargin(left = 5)
      .withMaxSize(maxWidth = 150)
  }

  /**
   * Protected so that subclass panels added through addAdditionalPanels can match the indent of
   * the built-in captions.
   */
  protected fun BeControl.withSubItemMargin(): BeControl = withMargin(left = SUB_ITEM_MARGIN_LEFT)

  /**
   * MILLISECONDS gets a looked-up short label; every other unit shows its enum name, for example
   * SECONDS.
   */
  @NlsSafe
  private fun DurationUnit.shorten(): String =
    when (this) {
      DurationUnit.MILLISECONDS -> decryptString(-349170480 - 52647, -349301550 + 64275, 105613595044781L.toInt())
      else -> name
    }
}
