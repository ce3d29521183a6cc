/*
 * Holds the reactive state behind one row of a port-forwarding table and builds that row's
 * controls. A ForwardedPort placed in forwardedPortProperty is copied into the target-port, name
 * and description properties by reset. Edits to the name and description are then written back
 * into that port's presentation. asLineInTable builds the controls and returns them in the order
 * of the requested columns, with subclasses supplying the target and counterpart port controls and
 * prefixes. Status changes from updateStateDependentData drive updatePortStatus, which swaps one
 * grid between a link, an editable local-port text box and an error label, and sets the icon and
 * tooltip, while validators on the port text boxes feed hasError.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.controllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty
import org.jetbrains.annotations.Nls
import java.util.Locale
import javax.swing.Icon

/**
 * Subclasses decide which port is the target and supply its controls. The handlers set up in init,
 * and the controls built by updatePortStatus and the row helpers, are tied to the lifetime given
 * here rather than to the one passed to asLineInTable.
 */
abstract class ForwardedPortUiData(
  val lifetime: Lifetime,
  forwardedPort: ForwardedPort? = null,
) {
  /**
   * Starts with the constructor's port, which may be null; replacing a non-null port with another
   * value triggers reset through the handler in init.
   */
  val forwardedPortProperty: Property<ForwardedPort?> = Property(forwardedPort)
  // Each reset ends the name and description handlers of the reset before, which write into the port of that time
  private val nameLifetimes = SequentialLifetimes(lifetime)
  /**
   * Kept apart from nameLifetimes so the name and description handlers are each replaced only by
   * their own update method.
   */
  private val descriptionLifetimes = SequentialLifetimes(lifetime)

  /**
   * Carries both the row status and the icon shown in the status column; updatePortStatus derives
   * the icon from the status.
   */
  val statusProperty: PortForwardingStatusProperty = PortForwardingStatusProperty()

  /**
   * Edited through the remote-port text box built in asLineInTable, and read when a local URL link
   * is built for the row.
   */
  internal val remotePortValueProperty: Property<String> = Property("")
  @Nls
  internal val localPortValueProperty: Property<String> = Property("")

  /**
   * Refilled by updateNameProperty on each reset; later writes, including edits from the name text
   * box, go into the current port's presentation name.
   */
  val nameProperty: IProperty<String> = Property("")
  /**
   * Once true, the whenTrue handler in createLocalPortWithUrl disables the name, remote-port and
   * URL controls; nothing in this class enables them again.
   */
  val isReadOnlyProperty: IProperty<Boolean> = Property(false)

  /**
   * Refilled on each reset like nameProperty; later writes go into the current port's presentation
   * description.
   */
  val descriptionProperty: IProperty<String> = Property("")
  /**
   * Flows into the status icon's tooltip; updatePortStatus and updateRowAsReadonly overwrite it,
   * so the last call wins.
   */
  val tooltipProperty: Property<String> = Property("")

  /**
   * Written by the validation handlers of the remote-port box and of every local-port box built
   * while Pending, so it reflects whichever box reported last.
   */
  private val myHasError: IOptProperty<Boolean> = OptProperty(false)
  val hasError: IOptPropertyView<Boolean>
    get() = myHasError

  init {
    forwardedPortProperty.adviseWithPrev(lifetime) { previousValue, newPort ->
      if (previousValue.asNullable != null) {
        reset()
      }
    }
  }

  abstract val name: String
  abstract val targetPortPrefix: String
  /**
   * reset writes the port's target port number into this as text; each subclass decides which of
   * its port properties this is.
   */
  abstract val targetPortValueProperty: IProperty<String?>
  abstract val counterpartPortPrefix: String
  /**
   * updateStateDependentData sets this to the assigned port number when the socket reaches the
   * Assigned state.
   */
  abstract val counterpartPortValueProperty: IProperty<String?>
  abstract val isReadOnly: Boolean

  /**
   * Receives the same grid and remote-port box that asLineInTable builds, so a subclass can place
   * either of them in the target column.
   */
  abstract fun getTargetPortControl(
    localPortUrl: BeGrid,
    remotePortTextBox: BeTextBox,
  ): BeControl

  abstract fun getCounterpartPortControl(
    localPortUrl: BeGrid,
    remotePortTextBox: BeTextBox,
  ): BeControl

  abstract val portToForwardOrNull: Int?
  abstract val preferedServerSocketPortNumberOrNull: Int?

  fun reset() {
    // Does nothing while no port is set. Otherwise it refreshes the target port, name and
    // description from the port and calls onReset last, so the subclass sees the refreshed
    // properties.
    val forwardedPort = forwardedPortProperty.value ?: return

    updateTargetPortValueProperty(forwardedPort)
    // Each update replaces the previous write-back handler, so edits reach only the port loaded
    // here.
    updateNameProperty(forwardedPort)
    updateDescriptionProperty(forwardedPort)
    onReset(forwardedPort)
  }

  abstract fun onReset(forwardedPort: ForwardedPort)

  /**
   * Builds a fresh set of controls on each call. Each column maps to one control, so a repeated
   * column would reuse the same control instance, and null columns give an empty row.
   */
  fun asLineInTable(
    lifetime: Lifetime,
    columns: Set<PortForwardingBackendControlCenterColumns>?,
  ): List<BeControl> {
    val iconControl = icon(lifetime, statusProperty.icon).apply {
      tooltipProperty.flowInto(lifetime, tooltip)
    }
    val nameControl = textBox(nameProperty, lifetime)

    // Only the first letter is upper-cased, so a prefix such as "REMOTE PORT" shows as "Remote
    // port", while the counterpart prefix below stays fully lower case.
    val targetPortPrefixControl = richText(
      targetPortPrefix.lowercase(Locale.ROOT).replaceFirstChar { it.titlecaseChar() }
        .toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)
    ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))

    val counterpartPortPrefixControl = richText(
      counterpartPortPrefix.lowercase(Locale.ROOT)
        .toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)
    ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))

    // The arrow column shows an empty gray text.
    val textBeforeUrlControl = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))

    val remotePortTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)
    // The remote-port box is built first because the grid's handlers disable it on Success,
    // read-only and exposed rows.
    val localPortUrlControl = createLocalPortWithUrl(lifetime, remotePortTextBox, nameControl)

    val targetPortControl = getTargetPortControl(localPortUrlControl, remotePortTextBox)
    val counterpartPortControl = getCounterpartPortControl(localPortUrlControl, remotePortTextBox)

    return columns?.map { column ->
      when (column) {
        PortForwardingBackendControlCenterColumns.STATUS -> iconControl
        PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortPrefixControl
        PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortControl
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefixControl
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortControl
        PortForwardingBackendControlCenterColumns.NAME -> nameControl
        PortForwardingBackendControlCenterColumns.ARROW_TEXT -> textBeforeUrlControl
      }
    } ?: emptyList()
  }

  /**
   * Maps the socket state to a row status, and only Assigned writes the port number. For example,
   * Assigned with port 8080 puts "8080" into the counterpart property and gives Success. Setting
   * the status fires the status handler in createLocalPortWithUrl, which resets the row and
   * redraws the grid.
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    val newStatus = when (newState) {
      is ServerSocketPortState.Assigned -> {
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }
      is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
      is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
    }
    statusProperty.status.set(newStatus)
  }

  private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  private fun updateNameProperty(forwardedPort: ForwardedPort) {
    val portName = forwardedPort.presentation.name ?: ""
    // next() ends the handler of the previous call before the new one is attached, so the old port
    // stops receiving name edits.
    val handlerLifetime = nameLifetimes.next()
    // The value is set before the new handler is attached, so this port's handler never sees the
    // previous port's name.
    nameProperty.set(portName)
    nameProperty.advise(handlerLifetime) {
      forwardedPort.presentation.name = it
    }
  }

  private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
    val description = forwardedPort.presentation.description ?: ""
    // Same sequence as updateNameProperty: end the old handler, load the value, then attach a
    // handler that writes into this port.
    val handlerLifetime = descriptionLifetimes.next()
    descriptionProperty.set(description)
    descriptionProperty.advise(handlerLifetime) {
      forwardedPort.presentation.description = it
    }
  }

  /**
   * Copies the source text into the target only when it parses to a number within validPortsRange;
   * otherwise the target becomes an empty string. For example, "abc" writes "".
   */
  protected fun advisePortValueUpdate(
    lifetime: Lifetime,
    sourcePortProperty: IProperty<String>,
    portToUpdateProperty: IProperty<String>,
  ) {
    sourcePortProperty.advise(lifetime) {
      val newPort = it.toIntOrNull()
      portToUpdateProperty.set(
        it.takeIf { newPort?.let(Companion::isPortNumberValid) == true } ?: ""
      )
    }
  }

  /**
   * Returns the parsed port only when it is numeric and within validPortsRange, and null
   * otherwise. Every step logs at debug level, and the message lambdas run only when debug logging
   * is enabled.
   */
  protected fun getValidPortNumberOrNull(portString: String): Int? {
    val portNumberOrNull = portString.toIntOrNull().apply {
      logger.debug {
        decodeString(-2752470 + -(-20026).toChar().code, 2752470 + (-25635).toChar().code,
                     124377955132592L.toInt()) + this
      }
    }

    // Non-numeric text such as "12a" or "" stops here with null.
    if (portNumberOrNull == null) {
      logger.debug {
        decodeString(-2752470 + -(-20025).toChar().code, -2752470 + -(-29265).toChar().code,
                     124377955132592L.toInt()) + portString
      }
      return null
    }

    // Inside apply, this is the validity flag, so the log shows both the input and the result of
    // the range check.
    val portNumberIsValid = isPortNumberValid(portNumberOrNull).apply {
      logger.debug {
        decodeString(-2752470 + -(-20024).toChar().code, -2752470 + -(-11978).toChar().code,
                     124377955132592L.toInt()) + portString +
        decodeString(-2752470 + -(-20023).toChar().code, 2752470 + (-29733).toChar().code,
                     124377955132592L.toInt()) + this
      }
    }

    if (!portNumberIsValid) {
      return null
    }

    logger.debug {
      decodeString(-2752470 + -(-20022).toChar().code, 2752470 + (-25255).toChar().code,
                   124377955132592L.toInt()) + portNumberOrNull
    }

    return portNumberOrNull
  }

  /**
   * A per-client reversed port gets a link that asks the client to open the URL; any other port
   * gets a direct link built from the remote port.
   */
  private fun createLocalUrlLink(
    lifetime: Lifetime,
    forwardedPort: ForwardedPort,
    localPortValue: String,
    remotePortValue: String,
  ): BeLink {
    return if (forwardedPort.configuration.isPerClientReversedForwardedPort) {
      createReversePortLocalUrlLink(lifetime, localPortValue)
    }
    else {
      createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
    }
  }

  /**
   * The link text is the local port value, and its target is a decoded table string followed by
   * the remote port value.
   */
  private fun createDirectPortLocalUrlLink(
    lifetime: Lifetime,
    localPortValue: String,
    remotePortValue: String,
  ): BeLink = link(
    localPortValue,
    lifetime,
    decodeString(2018871210 + (-7811).toChar().code, -2018871210 + -(-31670).toChar().code,
                 76379422344168L.toInt()) + remotePortValue,
  )

  /**
   * A click fires openUrlInBrowser on the controller session's port-forwarding model, and the URL
   * passed is a decoded table string followed by the local port value.
   */
  private fun createReversePortLocalUrlLink(
    lifetime: Lifetime,
    localPortValue: String,
  ): BeLink {
    return link(localPortValue, lifetime) {
      application.controllerSession.protocol.portForwardingModel.openUrlInBrowser.fire(
        decodeString(-2027259690 - 32475, 2027259690 + (-22292).toChar().code,
                     138613747209023L.toInt()) + localPortValue
      )
    }
  }

  /**
   * Attaches remotePortTextBoxValidator and mirrors each validation result into myHasError: any
   * state other than validationPassed sets it to true.
   */
  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
    val validator = remotePortTextBoxValidator
    return textBox(portProperty, lifetime)
      .withValidationRule(lifetime, validator)
      .apply {
        validationResult.advise(lifetime) {
          myHasError.set(it.state != ValidationStates.validationPassed)
        }
      }
  }

  /**
   * Three handlers write into the same grid: status changes reset and redraw, port changes show an
   * exposed URL or redraw by the current status, and read-only locks the row. Whichever handler
   * fires last decides what the grid shows.
   */
  protected fun createLocalPortWithUrl(
    lifetime: Lifetime,
    remotePortValueTextBox: BeTextBox,
    nameTextBox: BeTextBox,
  ): BeGrid {
    val portUrlGrid = horizontalGrid {}
    // reset runs before the redraw, so the name, description and target port follow the current
    // port whenever the status changes.
    statusProperty.status.advise(lifetime) { status ->
      reset()
      updatePortStatus(status, remotePortValueTextBox, portUrlGrid)
    }
    forwardedPortProperty.advise(lifetime) {
      // For exposed ports the configuration is read as a UrlExposure and its URL is shown instead
      // of the status-based content.
      if (it != null && it.configuration.isExposedPort) {
        updateRowAsExposed(it.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, portUrlGrid)
      }
      else {
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, portUrlGrid)
      }
    }
    isReadOnlyProperty.whenTrue(lifetime) { localPortLt ->
      updateRowAsReadonly(remotePortValueTextBox, portUrlGrid, nameTextBox)
    }
    return portUrlGrid
  }

  /**
   * Checks in two steps. Text that is not an integer fails with a bundle message; a number outside
   * validPortsRange fails with a message carrying the number and the range. Anything else passes.
   */
  protected fun validatePortString(portString: String): ValidationCheckResult {
    val portNumberOrNull = portString.toIntOrNull()
                           ?: return ValidationCheckResult(
                             SplitBackendBundle.message(
                               decodeString(-234222090 - -(-20880).toChar().code, -234222090 - -(-22425).toChar().code,
                                            9264010270381L.toInt())),
                             states = ValidationStates.validationError,
                           )

    if (!isPortNumberValid(portNumberOrNull)) {
      return ValidationCheckResult(
        PlatformSplitBundle.message(
          decodeString(-234222090 - -(-20879).toChar().code, -234222090 - -(-18434).toChar().code,
                       9264010270381L.toInt()),
          portNumberOrNull,
          PortForwardingConfiguration.validPortsRange.toString(),
        ),
        states = ValidationStates.validationError,
      )
    }

    return ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  /**
   * A blank local port passes, so the field may be left empty. Otherwise the generic check runs,
   * and a port already forwarded on the frontend side is rejected.
   */
  open val localPortTextBoxValidator: (String) -> ValidationCheckResult
    get() = validator@{ portString ->
      if (portString.isBlank()) {
        return@validator ValidationCheckResult(states = ValidationStates.validationPassed)
      }

      val genericCheckResult = validatePortString(portString)
      if (genericCheckResult.states != ValidationStates.validationPassed) {
        return@validator genericCheckResult
      }

      val portNumberOrNull = portString.toIntOrNull()
                             ?: return@validator ValidationCheckResult(
                               SplitBackendBundle.message(
                                 decodeString(935577660 - 27018, -935577660 - -19720, 11794915750988L.toInt())),
                               states = ValidationStates.validationError,
                             )

      // The row is rejected when ForwardedPortsFilter finds this frontend port among the
      // per-client manager's ports.
      if (isFrontendPortAlreadyForwarded(portNumberOrNull)) {
        return@validator ValidationCheckResult(
          SplitBackendBundle.message(
            decodeString(935577660 - 27019, -935577660 - -(-20950).toChar().code, 11794915750988L.toInt())),
          states = ValidationStates.validationError,
        )
      }

      ValidationCheckResult(states = ValidationStates.validationPassed)
    }

  /**
   * Unlike the local validator, blank text is not exempt here, because validatePortString rejects
   * it as non-numeric.
   */
  open val remotePortTextBoxValidator: (String) -> ValidationCheckResult
    get() = validator@{ portString ->
      val genericCheckResult = validatePortString(portString)
      if (genericCheckResult.states != ValidationStates.validationPassed) {
        return@validator genericCheckResult
      }

      // The generic check passed, so the text is a valid integer and parseInt cannot throw here.
      val portNumberOrNull = Integer.parseInt(portString)

      if (isBackendPortAlreadyForwarded(portNumberOrNull)) {
        return@validator ValidationCheckResult(
          SplitBackendBundle.message(
            decodeString(-1410575340 - 30903, -1410575340 + -(-25628).toChar().code, 62726586757537L.toInt())),
          states = ValidationStates.validationError,
        )
      }

      ValidationCheckResult(states = ValidationStates.validationPassed)
    }

  /**
   * Asks the per-client manager of the application's controller session for its ports and reports
   * true when any of them match this backend port.
   */
  private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
    return with(ForwardedPortsFilter) {
      PerClientPortForwardingManager.getInstance(application.controllerSession).ports.filterBackendForwardedPorts(port)
    }.isNotEmpty()
  }

  private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
    return with(ForwardedPortsFilter) {
      PerClientPortForwardingManager.getInstance(application.controllerSession).ports.filterFrontendForwardedPorts(port)
    }.isNotEmpty()
  }

  /**
   * The icon and tooltip start as the error values, so a Success status with no port set still
   * shows the error icon and tooltip. Controls built here use the class-level lifetime.
   */
  private fun updatePortStatus(
    status: PortForwardingStatus,
    remotePortValueTextBox: BeTextBox,
    localPortWithUrlGrid: BeGrid,
  ) {
    var newIcon: Icon = errorIcon
    var newTooltip: String = errorTooltipMessage

    val forwardedPort = forwardedPortProperty.value
    val localPortValue = localPortValueProperty.value
    val remotePortValue = remotePortValueProperty.value

    when (status) {
      is PortForwardingStatus.Success -> {
        // On success the remote port is locked before the grid switches to a link.
        remotePortValueTextBox.enabled.set(false)
        if (forwardedPort != null) {
          localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, forwardedPort, localPortValue, remotePortValue))
          newIcon = forwardedPort.presentation.icon ?: forwardedIcon
          newTooltip = forwardedPort.presentation.tooltip ?: forwardedStateTooltipMessage
        }
        tooltipProperty.set(newTooltip)
        statusProperty.icon.set(newIcon)
      }
      is PortForwardingStatus.Pending -> {
        newIcon = status.defaultIcon
        newTooltip = status.getMessage(forwardedPort)
        // A new local-port box with its own validator and myHasError handler is built on each
        // Pending update and replaces the grid's element.
        textBox(localPortValueProperty, lifetime).withValidationRule(lifetime, localPortTextBoxValidator).apply { validationResult.advise(lifetime) { myHasError.set(it.state != ValidationStates.validationPassed) } }.also {
          localPortWithUrlGrid.setElement(it)
        }
        tooltipProperty.set(newTooltip)
        statusProperty.icon.set(newIcon)
      }
      is PortForwardingStatus.Error -> {
        newIcon = errorIcon
        newTooltip = errorTooltipMessage
        // The error branch shows the bundle error message, not the reason carried by the status.
        localPortWithUrlGrid.setElement(label(errorTooltipMessage))
        tooltipProperty.set(newTooltip)
        statusProperty.icon.set(newIcon)
      }
    }
  }

  /**
   * Sets the read-only tooltip, shows a link when a port is set, and disables three controls. The
   * status icon is left unchanged.
   */
  private fun updateRowAsReadonly(
    remotePortValueTextBox: BeTextBox,
    localPortWithUrlGrid: BeGrid,
    nameTextBox: BeTextBox,
  ) {
    tooltipProperty.set(readOnlyTooltipText)
    forwardedPortProperty.value?.let {
      localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, it, localPortValueProperty.value, remotePortValueProperty.value))
    }
    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  /**
   * The exposed URL becomes both the text and the target of the link, and it is also stored in
   * localPortValueProperty; the remote box and the grid are then disabled.
   */
  private fun updateRowAsExposed(
    portConfiguration: PortConfiguration.UrlExposure,
    remotePortValueTextBox: BeTextBox,
    localPortUrlGrid: BeGrid,
  ) {
    localPortValueProperty.set(portConfiguration.exposedUrl)
    localPortUrlGrid.setElement(link(localPortValueProperty.value, lifetime, portConfiguration.exposedUrl))
    remotePortValueTextBox.enabled.set(false)
    localPortUrlGrid.enabled.set(false)
  }

  /**
   * Shared by every row: icons, tooltip getters, the port range check, and the routines that turn
   * packed string tables into the log texts, link prefixes and message keys used above.
   */
  companion object {
    // Per-position masks applied to every packed string chunk
    private val STRING_CHUNK_MASK = intArrayOf(62, 96, 68, 42, 126, 12, 124)
    /**
     * Used like STRING_CHUNK_MASK, but for the message-key table.
     */
    private val MESSAGE_KEY_CHUNK_MASK = intArrayOf(109, 125, 53, 109, 127, 55, 17)

    // Seed per first character of an encoded string
    private val STRING_SEED_TABLE = intArrayOf(
      244, 129, 202, 220, 43, 177, 140, 226, 44, 8, 9, 93, 204, 19, 144, 97,
      235, 122, 176, 193, 190, 3, 156, 249, 31, 217, 23, 213, 36, 180, 169, 29,
      171, 135, 210, 89, 227, 1, 186, 247, 56, 33, 14, 78, 98, 58, 27, 7,
      116, 236, 138, 237, 196, 106, 95, 205, 164, 183, 184, 52, 231, 117, 17, 189,
      104, 161, 51, 147, 53, 123, 11, 240, 252, 168, 248, 139, 25, 57, 73, 16,
      74, 179, 198, 128, 130, 194, 12, 200, 219, 253, 55, 131, 224, 124, 145, 42,
      62, 125, 229, 112, 242, 155, 132, 234, 255, 150, 75, 172, 158, 134, 188, 30,
      37, 107, 71, 166, 90, 162, 178, 20, 148, 21, 96, 68, 173, 225, 88, 4,
      38, 109, 86, 245, 24, 174, 243, 99, 46, 141, 26, 50, 118, 246, 238, 91,
      83, 120, 254, 100, 80, 175, 157, 10, 110, 70, 201, 45, 126, 81, 28, 0,
      167, 143, 207, 195, 170, 15, 82, 63, 199, 241, 92, 101, 69, 48, 163, 149,
      160, 216, 13, 142, 121, 54, 79, 87, 151, 77, 84, 154, 214, 206, 40, 119,
      105, 113, 133, 209, 212, 136, 64, 152, 159, 60, 222, 67, 221, 192, 146, 6,
      2, 165, 251, 211, 197, 39, 34, 191, 208, 85, 47, 215, 59, 232, 114, 61,
      102, 223, 41, 66, 250, 233, 49, 18, 115, 22, 182, 239, 127, 35, 108, 203,
      76, 228, 5, 72, 153, 187, 218, 230, 181, 65, 111, 137, 32, 185, 103, 94,
    )

    /**
     * Plays the role of STRING_SEED_TABLE for message keys, indexed by the low byte of an entry's
     * first character.
     */
    private val MESSAGE_KEY_SEED_TABLE = intArrayOf(
      141, 51, 128, 11, 191, 48, 56, 166, 46, 136, 79, 250, 111, 198, 109, 44,
      50, 179, 39, 248, 107, 129, 75, 131, 31, 208, 142, 68, 19, 239, 228, 157,
      238, 67, 20, 137, 70, 3, 83, 190, 215, 25, 156, 60, 226, 168, 195, 17,
      255, 217, 13, 61, 28, 216, 218, 21, 162, 63, 64, 202, 236, 97, 170, 189,
      254, 43, 101, 47, 214, 193, 174, 224, 95, 200, 93, 92, 155, 203, 100, 124,
      54, 159, 199, 140, 151, 24, 201, 59, 138, 5, 227, 123, 90, 192, 91, 130,
      89, 144, 57, 77, 247, 175, 220, 235, 102, 74, 7, 232, 173, 10, 0, 181,
      119, 121, 27, 53, 237, 35, 223, 149, 205, 34, 231, 126, 104, 164, 99, 243,
      206, 146, 78, 163, 233, 114, 12, 118, 182, 253, 16, 103, 176, 87, 213, 150,
      207, 165, 240, 148, 120, 229, 153, 113, 96, 6, 132, 49, 183, 210, 42, 115,
      58, 185, 249, 147, 196, 72, 23, 65, 194, 145, 172, 241, 133, 244, 160, 139,
      32, 14, 177, 41, 38, 37, 234, 211, 69, 246, 117, 45, 4, 178, 167, 127,
      15, 222, 71, 62, 98, 135, 197, 26, 22, 36, 152, 204, 122, 242, 251, 1,
      86, 2, 158, 245, 84, 110, 112, 30, 29, 8, 108, 134, 94, 230, 9, 66,
      169, 221, 225, 252, 154, 40, 82, 85, 171, 18, 80, 184, 106, 209, 212, 52,
      188, 143, 81, 187, 88, 105, 219, 33, 55, 125, 76, 116, 73, 161, 186, 180,
    )

    /**
     * Filled when the companion is initialised by two unpack calls. The second starts at the count
     * returned by the first, so its entries follow on without a gap.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(40).also {
      val count = unpackStrings("", 8, 11, STRING_CHUNK_MASK, it, 0)
      unpackStrings("", 12, 59, STRING_CHUNK_MASK, it, count)
    }
    /**
     * Lazily filled cache parallel to encodedStrings; a null slot means that entry has not been
     * decoded yet.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(40)

    /**
     * Holds the three message keys used by the tooltip getters, unpacked with their own key and
     * mask.
     */
    private val encodedMessageKeys: Array<String?> = arrayOfNulls<String>(3).also {
      unpackStrings("", 59, 67, MESSAGE_KEY_CHUNK_MASK, it, 0)
    }
    private val decodedMessageKeys: Array<String?> = arrayOfNulls(3)

    private val logger = Logger.getInstance(Companion::class.java)

    /**
     * Looked up in the bundle on every access; only the decoded key is cached.
     */
    private val errorTooltipMessage: String
      get() = SplitBackendBundle.message(
        decodeMessageKey(2076804150 + 10255, -2076804150 - 10870, 93305946358233L.toInt()))
    private val forwardedStateTooltipMessage: String
      get() = SplitBackendBundle.message(
        decodeMessageKey(407365560 - (-16674).toChar().code, -407365560 - -(-16398).toChar().code,
                         125550891320647L.toInt()))
    private val readOnlyTooltipText: String
      get() = SplitBackendBundle.message(
        decodeMessageKey(-1627889400 - 11828, -1627889400 - 14100, 11908316421962L.toInt()))

    private val errorIcon: Icon = AllIcons.General.BalloonError
    private val forwardedIcon: Icon = AllIcons.General.InspectionsOK

    /**
     * Reads the range from PortForwardingConfiguration on each call, so both the validators and
     * advisePortValueUpdate use its current value.
     */
    private fun isPortNumberValid(port: Int): Boolean {
      val validPortsRange = PortForwardingConfiguration.validPortsRange
      return port in validPortsRange
    }

    // The first chunk of a blob has a fixed length; every following chunk is preceded by a char holding its length
    private fun unpackStrings(
      blob: String,
      firstChunkLength: Int,
      key: Int,
      mask: IntArray,
      target: Array<String?>,
      start: Int,
    ): Int {
      // position starts at -1 so the first increment lands on 0. After each chunk it points at the
      // next length character, and the next increment skips over it. For example, with a first
      // length of 8, characters 0 to 7 form the first string, character 8 holds the next length n,
      // and the next chunk is characters 9 to 8 + n. The return value is the next free index.
      var index = start
      var chunkLength = firstChunkLength
      var position = -1
      while (true) {
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        for (i in chars.indices) {
          // The mask index restarts at zero in each chunk, so character i of every chunk is XORed
          // with key xor mask[i % 7].
          chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
        }
        target[index++] = String(chars).intern()
        position += chunkLength
        if (position >= blob.length) {
          return index
        }
        chunkLength = blob[position].code
      }
    }

    private fun decodeString(id: Int, seed: Int, salt: Int): String =
      decode(id, seed, salt, 0x2adf, STRING_SEED_TABLE, encodedStrings, decodedStrings)

    private fun decodeMessageKey(id: Int, seed: Int, salt: Int): String =
      decode(id, seed, salt, 0x6d9c, MESSAGE_KEY_SEED_TABLE, encodedMessageKeys, decodedMessageKeys)

    // Decodes a table entry once with two alternating rolling keys and caches the result
    private fun decode(
      id: Int,
      seed: Int,
      salt: Int,
      indexMask: Int,
      seedTable: IntArray,
      encoded: Array<String?>,
      cache: Array<String?>,
    ): String {
      // Only the low 16 bits of id xor salt xor the table-specific mask select the entry, so both
      // tables share one index rule.
      val index = (id xor salt xor indexMask) and 0xffff
      // Each entry is decoded at most once; later calls return the cached string.
      if (cache[index] == null) {
        val chars = encoded[index]!!.toCharArray()
        // The low byte of the first encoded character picks the seed from the table, and that
        // character is then decoded like the rest.
        val tableSeed = seedTable[chars[0].code and 0xff]
        val combined = seed xor salt
        // Each key is a byte of seed xor salt minus the table seed, wrapped into 0..255. For
        // example, a low byte of 10 with a table seed of 30 gives -20, which wraps to 236.
        var evenKey = (combined and 0xff) - tableSeed
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((combined and 0xffff) ushr 8) - tableSeed
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by three bits within a byte and then XORed with the
            // character just decoded. This makes each character's key depend on all earlier
            // characters of the same parity; for example, a key of 1 rotates to 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        cache[index] = String(chars).intern()
      }
      // The cache slot was filled above or on an earlier call, so it cannot be null here.
      return cache[index]!!
    }
  }
}
