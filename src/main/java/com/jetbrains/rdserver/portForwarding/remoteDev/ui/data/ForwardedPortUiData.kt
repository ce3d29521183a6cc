/*
 * Holds the editable UI state of one forwarded port and turns it into a row of controls for the
 * backend port-forwarding table. The ForwardedPort in forwardedPortProperty is copied into string
 * properties by reset, and edits to its name and description are written back to the port's
 * presentation. Socket state changes come in through updateStateDependentData, which sets the
 * status. Each status change resets the data and swaps the single element of the local-port grid
 * between an editable text box, a localhost link and an error label. Subclasses supply the port
 * prefixes, port value properties, validator and per-column controls, and asLineInTable merges the
 * validation states of a row into hasError.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder.Companion.margin
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.CodeWithMePluginBundle.message
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.UrlExposureConfigurationImpl
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingBackendControlCenterColumns.ARROW_TEXT
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingBackendControlCenterColumns.NAME
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingBackendControlCenterColumns.STATUS
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingStatus
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingStatusProperty
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.PortForwardingTabUtils
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.controllerSession
import org.jetbrains.annotations.Nls
import javax.swing.Icon

/**
 * The constructor lifetime bounds the port, status and name handlers and the links built when the
 * status changes, while asLineInTable takes a separate lifetime for the controls of one row.
 */
internal abstract class ForwardedPortUiData(val lifetime: Lifetime, forwardedPort: ForwardedPort? = null) {
  /**
   * Setting this property runs reset through the handler in init, so assigning a new port
   * refreshes every derived property.
   */
  val forwardedPortProperty: Property<ForwardedPort?> = Property(forwardedPort)
  // Each reset ends the name and description handlers of the reset before, which write into the port of that time
  private val nameLifetimes = SequentialLifetimes(lifetime)
  /**
   * Same per-reset handler lifetimes as nameLifetimes, here for the handler that writes the
   * description back.
   */
  private val descriptionLifetimes = SequentialLifetimes(lifetime)
  /**
   * Its icon feeds the status icon of the row, and its status drives the grid built by
   * createLocalPortWithUrl.
   */
  val statusProperty = PortForwardingStatusProperty()

  /********
   * Port *
   ********/

  abstract val name: String

  abstract val targetPortPrefix: String

  abstract val targetPortValueProperty: IProperty<String>

  abstract val counterpartPortPrefix: String

  abstract val counterpartPortValueProperty: IProperty<String>

  abstract val isReadOnly: Boolean

  abstract fun getTargetPortControl(
    localPortUrl: BeGrid,
    remotePortTextBox: BeTextBox,
  ): BeControl

  abstract fun getCounterpartPortControl(
    localPortUrl: BeGrid,
    remotePortTextBox: BeTextBox,
  ): BeControl

  internal val remotePortValueProperty = Property("")

  @Nls
  internal val localPortValueProperty = Property("")

  val nameProperty = Property("")

  /**
   * When this becomes true, the row is locked through updateRowAsReadonly, which disables the name
   * box, the remote port box and the grid.
   */
  val isReadOnlyProperty: IProperty<Boolean> = Property(false)

  val descriptionProperty = Property("")

  /**
   * Flows into the tooltip of the status icon; updatePortStatus and updateRowAsReadonly write to
   * it.
   */
  val tooltipProperty = Property("")

  abstract val portToForwardOrNull: Int?

  abstract val preferedServerSocketPortNumberOrNull: Int?

  /***************
  Validation logic
   ***************/

  abstract val portTextBoxValidator: (portString: String) -> ValidationCheckResult

  /**
   * Stays a constant false until asLineInTable runs, and each call to asLineInTable replaces it
   * with a view over the controls of that row only.
   */
  var hasError: IOptPropertyView<Boolean> = OptProperty(false)

  /******************************************
   * Logic of updating port UI data
   ******************************************/

  abstract fun onReset(forwardedPort: ForwardedPort)

  /**
   * Each new port value leads to reset, which does nothing while the value is null.
   */
  init {
    forwardedPortProperty.advise(lifetime) {
      reset()
    }
  }

  /**
   * The target port, name and description are refreshed before onReset, so a subclass hook already
   * sees the new values of those properties.
   */
  fun reset() {
    val forwardedPort = forwardedPortProperty.value ?: return

    updateTargetPortValueProperty(forwardedPort)
    updateNameProperty(forwardedPort)
    updateDescriptionProperty(forwardedPort)

    onReset(forwardedPort)
  }

  /******************************************
   * Methods for building backend-only view
   ******************************************/

  fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
    // The icon control follows statusProperty.icon, so later status updates change the picture
    // without rebuilding the row.
    val icon = icon(lifetime, statusProperty.icon).apply {
      // Icon's tooltip follows tooltipProperty
      tooltipProperty.flowInto(lifetime, this.tooltip)
    }

    val name = textBox(nameProperty, lifetime)

    // The target prefix is lowercased with its first letter capitalized, so "LOCAL PORT" would
    // become "Local port"; the counterpart prefix below is only lowercased, so it reads as the
    // middle of a sentence.
    val targetPortPrefix = targetPortPrefix
      .lowercase()
      .replaceFirstChar { it.titlecaseChar() }
      .let { richText(it.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)).withMargin(margin(20, 0, 20, 0)) }
    val counterpartPortPrefix = counterpartPortPrefix
      .lowercase()
      .let { richText(it.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)).withMargin(margin(20, 0, 20, 0)) }

    val arrow = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))

    // The remote text box is built before the grid because the grid handlers enable and disable
    // it, and both are then passed to the subclass controls.
    val remoteTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)
    val localPortWithUrlGrid = createLocalPortWithUrl(lifetime, remoteTextBox, name)
    val targetPortControl = getTargetPortControl(localPortWithUrlGrid, remoteTextBox)
    val counterpartPortControl = getCounterpartPortControl(localPortWithUrlGrid, remoteTextBox)

    // Each requested column maps to one control, in the order of the set; a null set gives no
    // controls.
    val resultControls: List<BeControl> = columns?.map {
      when (it) {
        STATUS -> icon
        TARGET_PORT_PREFIX_TEXT -> targetPortPrefix
        TARGET_PORT_VALUE -> targetPortControl
        ARROW_TEXT -> arrow
        COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefix
        COUNTERPART_PORT_VALUE -> counterpartPortControl
        NAME -> name
      }
    } ?: emptyList()

    // Collect validation results from explicitly created textBoxes and from gird with link and text fields
    val validationStates = resultControls.filterIsInstance<BeControlWithValidation>().toMutableList().apply {
      // The grid's current children are added because the local-port text box sits inside the grid
      // rather than in resultControls.
      addAll(localPortWithUrlGrid.descendantsOfType(BeControlWithValidation::class.java))
    }.map { it.validationResult }

    // hasError becomes true when any collected validation result equals validationError, combined
    // through the lifetime-bound fold of PortForwardingTabUtils.
    hasError = with(PortForwardingTabUtils) {
      validationStates.fold(lifetime, false) { a, b ->
        a || (b == ValidationStates.validationError)
      }
    }

    return resultControls
  }

  /********************************************
  Methods for updating UI data
   *******************************************/

  /**
   * Updates UI port data which may change during port forwarding depending on [newState].
   * Basically, it updates [statusProperty] and port number.
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    // Assigned also writes the assigned port into the counterpart value; FailedToAssign carries
    // its reason into the Error status; NotAssigned becomes Pending.
    val newStatus = when (newState) {
      is ServerSocketPortState.Assigned -> {
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }

      is ServerSocketPortState.FailedToAssign -> {
        PortForwardingStatus.Error(newState.reason)
      }

      is ServerSocketPortState.NotAssigned -> {
        PortForwardingStatus.Pending
      }
    }

    // Setting the status fires the grid handler of createLocalPortWithUrl, which resets the data
    // and redraws the local-port element.
    statusProperty.status.set(newStatus)
  }

  private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  private fun updateNameProperty(forwardedPort: ForwardedPort) {
    val newName = forwardedPort.presentation.name.orEmpty()
    // next() ends the previous handler before the new name is set, so setting the new name cannot
    // write it into the port of the reset before.
    val handlerLifetime = nameLifetimes.next()
    nameProperty.set(newName)
    // From here on, every edit of the name box is stored in the current port's presentation name;
    // a null name was shown as an empty string.
    nameProperty.advise(handlerLifetime) { forwardedPort.presentation.name = it }
  }

  private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
    val newDescription = forwardedPort.presentation.description.orEmpty()
    val handlerLifetime = descriptionLifetimes.next()
    descriptionProperty.set(newDescription)
    descriptionProperty.advise(handlerLifetime) { forwardedPort.presentation.description = it }
  }

  protected fun advisePortValueUpdate(
    lifetime: Lifetime,
    sourcePortProperty: IProperty<String>,
    portToUpdateProperty: IProperty<String>,
  ) {
    // One-way mirror: changes of the source go into the target until the lifetime ends, and writes
    // to the target do not flow back.
    sourcePortProperty.advise(lifetime) { portToUpdateProperty.set(it) }
  }

  /*************************************
   * Helper methods
   ************************************/

  protected fun getValidPortNumberOrNull(portString: String): Int? {
    // Returns null for text that is not an integer, for example "abc", and also for an integer
    // outside PortForwardingConfiguration.validPortsRange; "8080" comes back as 8080 when that
    // range holds it.
    val port = portString.toIntOrNull().also {
      logger.debug { "[FObP Virtual Controller] toIntOrNull = '$it" }
    }
    if (port != null) {
      val validatedPort = isPortNumberValid(port).also {
        logger.debug { "[FObP Virtual Controller] isPortNumberValid('$portString') = $it" }
      }


      if (validatedPort) {
        logger.debug { "[FObP Virtual Controller] valid port = '$port" }
        return port
      }
    }
    else {
      logger.debug { "[FObP Virtual Controller] invalid port = '$portString" }
      return null
    }
    return null
  }

  /*****************
   * Building
   * data controls
   ****************/

  private fun createLocalUrlLink(
    lifetime: Lifetime,
    localPortValue: String,
    remotePortValue: String,
  ): BeLink = link(localPortValue, lifetime, "http://localhost:" + remotePortValue)

  /**
   * The remote port box shares portTextBoxValidator, so its validation state is among those
   * gathered for hasError.
   */
  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox =
    textBox(portProperty, lifetime).withValidationRule(lifetime, portTextBoxValidator)

  protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox): BeGrid {
    // It's empty on start. Later it could be either textBox with port number, or a link when port forwarding is finished
    val grid = horizontalGrid { }

    // Every status change first reruns reset and then rebuilds the grid element from the new
    // status.
    statusProperty.status.advise(lifetime) { portForwardingStatus ->
      reset()
      updatePortStatus(portForwardingStatus, remotePortValueTextBox, grid)
    }

    forwardedPortProperty.advise(lifetime) {
      // Ports whose configuration is an exposed port get the exposed URL link instead of the
      // status-based element.
      val preConfigured = it != null && it.configuration.isExposedPort
      if (preConfigured) {
        updateRowAsExposed(remotePortValueTextBox, grid)
      }
      else {
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, grid)
      }
    }

    // Registered last, so when read-only is already true its link replaces whatever the handlers
    // above put into the grid.
    isReadOnlyProperty.whenTrue(lifetime) {
      updateRowAsReadonly(remotePortValueTextBox, grid, nameTextBox)
    }

    return grid
  }

  protected fun validatePortTextField(portString: String): ValidationCheckResult {
    // An empty or blank entry passes; otherwise the entry must be an integer, lie in the valid
    // range and match no target port that is already forwarded, checked in that order.
    if (portString.isBlank()) return ValidationCheckResult(state = ValidationStates.validationPassed)

    val port = portString.toIntOrNull()
               ?: return ValidationCheckResult(message("port.forwarding.validation.invalid.port.message"),
                                               state = ValidationStates.validationError)

    if (!isPortNumberValid(port)) return ValidationCheckResult(message("port.forwarding.validation.invalid.port.message"),
                                                               state = ValidationStates.validationError)

    if (isPortAlreadyForwarded(port)) return ValidationCheckResult(message("port.forwarding.validation.port.already.forwarded.message"),
                                                                   state = ValidationStates.validationError)

    return ValidationCheckResult(state = ValidationStates.validationPassed)
  }

  private fun updatePortStatus(
    status: PortForwardingStatus,
    remotePortValueTextBox: BeTextBox,
    localPortWithUrlGrid: BeGrid,
  ) {
    // Error icon and tooltip are the defaults, so a Success status without a port keeps them.
    var icon: Icon = errorIcon
    var tooltipText = errorTooltipMessage

    val forwardedPort = forwardedPortProperty.value
    val localPortValue = localPortValueProperty.value
    val remotePortValue = remotePortValueProperty.value


    when (status) {
      is PortForwardingStatus.Success -> {
        val localPortWithUrl = createLocalUrlLink(lifetime, localPortValue, remotePortValue)
        localPortWithUrlGrid.setElement(localPortWithUrl)

        remotePortValueTextBox.enabled.set(false)

        if (forwardedPort != null) {
          // Icon and tooltip from the port's presentation take priority over the stock forwarded
          // ones.
          icon = forwardedPort.presentation.icon ?: forwardedIcon
          tooltipText = forwardedPort.presentation.tooltip ?: forwardedStateTooltipMessage
        }
      }
      is PortForwardingStatus.Pending -> {
        icon = status.defaultIcon
        tooltipText = status.getMessage(forwardedPort)

        // While pending, the local port stays editable and is checked by the same validator as the
        // remote port box.
        val localPortWithUrl = textBox(localPortValueProperty, lifetime)
          .withValidationRule(lifetime, portTextBoxValidator)
        localPortWithUrlGrid.setElement(localPortWithUrl)
      }
      is PortForwardingStatus.Error -> {
        icon = errorIcon
        tooltipText = errorTooltipMessage
        // The label shows the fixed error message rather than the reason carried by the Error
        // status.
        localPortWithUrlGrid.setElement(label(errorTooltipMessage))
      }
    }

    // Both are written after the branch so that every status sets the tooltip and the icon.
    tooltipProperty.set(tooltipText)
    statusProperty.icon.set(icon)
  }

  private fun updateRowAsReadonly(
    remotePortValueTextBox: BeTextBox,
    localPortWithUrlGrid: BeGrid,
    nameTextBox: BeTextBox,
  ) {
    tooltipProperty.set(readOnlyTooltipText)
    // Builds the same localhost link as a successful forward, then disables the three controls so
    // that none of them can be edited.
    val localPortWithUrl = createLocalUrlLink(lifetime, localPortValueProperty.value, remotePortValueProperty.value)

    localPortWithUrlGrid.setElement(localPortWithUrl)

    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  private fun updateRowAsExposed(
    forwardPortValueTextBox: BeTextBox,
    forwardToUrlGrid: BeGrid,
  ) {
    // Nothing changes unless the port's configuration is a UrlExposureConfigurationImpl.
    val configuration = forwardedPortProperty.value?.configuration ?: return
    val config = configuration as? UrlExposureConfigurationImpl ?: return

    // The exposed URL serves as both the link text and its target, and it also replaces the local
    // port value.
    localPortValueProperty.set(config.exposedUrl)
    val localPortWithUrl = link(localPortValueProperty.value, lifetime, config.exposedUrl)

    forwardToUrlGrid.setElement(localPortWithUrl)

    forwardPortValueTextBox.enabled.set(false)

    forwardToUrlGrid.enabled.set(false)
  }

  companion object {
    private val logger: Logger = Logger.getInstance(Companion::class.java)

    /* Messages */
    private val errorTooltipMessage = message("port.forwarding.port.in.use.message")
    private val forwardedStateTooltipMessage = message("port.forwarding.port.status.forwarded.message")
    private val readOnlyTooltipText = message("port.forwarding.remote.port.readonly.message")


    private val errorIcon: Icon = AllIcons.General.BalloonError
    private val forwardedIcon: Icon = AllIcons.General.InspectionsOK

    /**
     * Shared by getValidPortNumberOrNull and validatePortTextField so that both accept the same
     * range.
     */
    private fun isPortNumberValid(port: Int): Boolean = port in PortForwardingConfiguration.validPortsRange

    /**
     * Looks up the ports of the application's controller session and matches only ports configured
     * as forwarded with the same target number.
     */
    private fun isPortAlreadyForwarded(port: Int): Boolean =
      PerClientPortForwardingManager.getInstance(application.controllerSession).ports
        .any { it.configuration.isForwardedPort && it.targetPortNumber == port }
  }
}
