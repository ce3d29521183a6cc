/*
 * Holds the reactive state of a port forwarding tab: three source lists split by port type, one
 * combined list, and flags for selection, remote mode, saving, unsaved changes and input validity.
 * Ports are added and removed by runtime type, which routes each to its reverse, direct or exposed
 * list. Each change to a source list rebuilds allForwardedPorts in that same order, so combined
 * indexes match removeForwardedPortAt.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

data class PortForwardingTabState(
    var isSaving: Boolean = false,
    val hasPorts: Property<Boolean> = Property(false),
    val selectedPort: Property<ForwardedPortUiData?> = Property(null),
    val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    val isRemote: Property<Boolean> = Property(false),
    val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
    var hasNoInputErrors: Property<Boolean> = Property(true),
) {
    /**
     * The order here fixes both the order of the combined list and the index walk in
     * removeForwardedPortAt.
     */
    val allListsForForwardedPorts: List<ViewableList<ForwardedPortUiData>> =
        listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

    init {
        allListsForForwardedPorts.forEach {
            // Subscribed for the eternal lifetime, so these listeners are never removed; direct
            // edits to allForwardedPorts are lost at the next rebuild.
            it.advise(Lifetime.Eternal){ this.updateAllForwardedPortsList() }
        }
    }

    fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
        // the index runs across all source lists in order
        var targetIndex = index
        for (portsList in allListsForForwardedPorts) {
            if (targetIndex < portsList.size) {
                return portsList.removeAt(targetIndex)
            }
            else {
                // With list sizes 2, 3 and 1, index 4 becomes 2 after skipping the reverse list
                // and removes the third direct port.
                targetIndex -= portsList.size
            }
        }
        // Reached when the index is at or beyond the total count of ports.
        return null
    }

    fun addForwardedPort(portData: ForwardedPortUiData) {
        val targetList = findTargetForwardedPortsList(portData)
        targetList.add(portData)
    }

    /**
     * Each port triggers its own rebuild of the combined list.
     */
    fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
        portsData.forEach {
            addForwardedPort(it)
        }
    }

    fun removeForwardedPort(portData: ForwardedPortUiData) {
        val targetList = findTargetForwardedPortsList(portData)
        // A port not present leaves all lists unchanged.
        targetList.remove(portData)
    }

    private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
        // Any other subtype throws, so adding or removing it fails.
        return when (portUiData) {
            is ForwardedReversePortUiData -> {
                reverseForwardPorts
            }
            is ForwardedExposedPortUiData -> {
                exposedPorts
            }
            is ForwardedDirectPortUiData -> {
                directForwardPorts
            }
            else -> throw IllegalStateException("Unknown port type: ${portUiData.javaClass.simpleName}")
        }
    }

    // rebuild allForwardedPorts whenever any of the source lists changes
    private fun updateAllForwardedPortsList() {
        allForwardedPorts.clear()
        allForwardedPorts.addAll(reverseForwardPorts)
        allForwardedPorts.addAll(directForwardPorts)
        allForwardedPorts.addAll(exposedPorts)
    }
}
