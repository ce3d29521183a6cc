/*
 * Selects subsets of a list of forwarded ports by direction and by target or counterpart port
 * number, using extension functions on List<ForwardedPort>. A port counts as direct when its
 * configuration is global or per-client direct, and as reversed only when it is per-client
 * reversed. The public functions either dispatch on PortDirectionType or join two private filters,
 * and each returns a new list built with filter.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

object ForwardedPortsFilter {
  private val logger = Logger.getInstance(ForwardedPortsFilter::class.java)

  /**
   * The when has no else branch, so it must cover every PortDirectionType; a new direction must be
   * handled here before the code compiles.
   */
  fun List<ForwardedPort>.filterForwardedPortsByTargetPortNumber(portDirectionType: PortDirectionType, targetPortNumber: Int): List<ForwardedPort> {
    return when (portDirectionType) {
      PortDirectionType.DIRECT -> filterDirectPortsByTargetPortNumber(targetPortNumber)
      PortDirectionType.REVERSED -> filterReversePortsByTargetPortNumber(targetPortNumber)
    }
  }

  fun List<ForwardedPort>.filterForwardedPortsByCounterpartPortNumber(portDirectionType: PortDirectionType, counterpartPortNumber: Int): List<ForwardedPort> {
    return when (portDirectionType) {
      PortDirectionType.DIRECT -> filterDirectPortsByCounterpartPortNumber(counterpartPortNumber)
      PortDirectionType.REVERSED -> filterReversePortsByCounterpartPortNumber(counterpartPortNumber)
    }
  }

  /**
   * Backend matches are direct ports whose target equals portNumber, followed by reversed ports
   * whose counterpart equals it. For 8080, a reversed port with counterpart 8080 is included, but
   * a reversed port with target 8080 is not.
   */
  fun List<ForwardedPort>.filterBackendForwardedPorts(portNumber: Int): List<ForwardedPort> {
    return filterDirectPortsByTargetPortNumber(portNumber) + filterReversePortsByCounterpartPortNumber(portNumber)
  }

  /**
   * This mirrors the backend filter with the fields swapped: direct ports are matched on their
   * counterpart and reversed ports on their target.
   */
  fun List<ForwardedPort>.filterFrontendForwardedPorts(portNumber: Int): List<ForwardedPort> {
    return filterDirectPortsByCounterpartPortNumber(portNumber) + filterReversePortsByTargetPortNumber(portNumber)
  }

  fun List<ForwardedPort>.filterPortsByDirection(direction: PortDirectionType): List<ForwardedPort> {
    return when (direction) {
      PortDirectionType.DIRECT -> filterDirectForwardedPorts()
      PortDirectionType.REVERSED -> filterReverseForwardedPorts()
    }
  }

  /**
   * Global ports count as direct, so the DIRECT branch of filterPortsByDirection also returns
   * them.
   */
  fun List<ForwardedPort>.filterDirectForwardedPorts(): List<ForwardedPort> {
    return this.filter {
      it.configuration.isGlobalForwardedPort || it.configuration.isPerClientDirectForwardedPort
    }
  }

  fun List<ForwardedPort>.filterReverseForwardedPorts(): List<ForwardedPort> {
    return this.filter {
      it.configuration.isPerClientReversedForwardedPort
    }
  }

  /**
   * Both branches compare the same field, so this equals (global or per-client direct) and target
   * == targetPortNumber.
   */
  private fun List<ForwardedPort>.filterDirectPortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
    return this.filter {
      (it.configuration.isGlobalForwardedPort && it.targetPortNumber == targetPortNumber) ||
      (it.configuration.isPerClientDirectForwardedPort && it.targetPortNumber == targetPortNumber)
    }
  }

  private fun List<ForwardedPort>.filterDirectPortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
    return this.filter {
      (it.configuration.isGlobalForwardedPort && it.counterpartPortNumber == counterpartPortNumber) ||
      (it.configuration.isPerClientDirectForwardedPort && it.counterpartPortNumber == counterpartPortNumber)
    }
  }

  /**
   * Only the per-client reversed flag is checked, so global ports never match the reversed
   * filters.
   */
  private fun List<ForwardedPort>.filterReversePortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
    return this.filter {
      it.configuration.isPerClientReversedForwardedPort && it.targetPortNumber == targetPortNumber
    }
  }

  private fun List<ForwardedPort>.filterReversePortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
    return this.filter {
      it.configuration.isPerClientReversedForwardedPort && it.counterpartPortNumber == counterpartPortNumber
    }
  }

}
