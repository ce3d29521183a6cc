package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.portForwarding.remoteDev.ui.data.ForwardedReversePortUiData

/**
 * Holds state for a single PortForwardingUI tab.
 */
data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val isRemote: Property<Boolean> = Property(false),

  /**
   * Tracks whether there are changes that are not saved yet.
   */
  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),

  /**
   * Tracks whether the port inputs currently have no errors.
   */
  var hasNoInputErrors: Property<Boolean> = Property(true),
) {
  val allListsForForwardedPorts = listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

  init {
    allListsForForwardedPorts.forEach { it.advise(Lifetime.Eternal) { updateAllForwardedPortsList() } }
  }

  /**
   * Removes forwarded port info from local port tables based on an index in our "global list" of forwarded ports.
   * @param index index of port to be deleted from "global list"
   * @return data of the deleted port, or null if the index is out of range
   */
  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    var offset = 0
    for (fp in allListsForForwardedPorts) {
      val targetList = fp
      val targetListSize = targetList.size

      if (index - offset < targetListSize) {
        return targetList.removeAt(index - offset)
      }

      offset += targetListSize
    }

    return null
  }

  /**
   * Adds to forwarded port to correct local port table.
   */
  fun addForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).add(portData)
  }

  /**
   * Adds list of forwarded port to correct local port tables.
   */
  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    portsData.forEach { portData ->
      addForwardedPort(portData)
    }
  }

  /**
   * Removes forwarded port from correct local port table.
   */
  fun removeForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).remove(portData)
  }

  /**
   * Find proper table where to add or remove port.
   */
  private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
    return when (portUiData) {
      is ForwardedReversePortUiData -> reverseForwardPorts
      is ForwardedExposedPortUiData -> exposedPorts
      is ForwardedDirectPortUiData -> directForwardPorts
      else -> error("Unrecognized type: ${portUiData::class.java.simpleName}")
    }
  }

  /**
   * Update "global" list of all forwarded port (local list triggers this listener to update it).
   */
  private fun updateAllForwardedPortsList() {
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }
}
