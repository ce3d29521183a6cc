/*
 * Sends one single-byte UDP datagram to a multicast group so that macOS shows its local network
 * access prompt for the application. The application-level service gets a coroutine scope from the
 * platform. triggerMacOsLocalNetworkAlert checks, in order, the opt-out system property, that the
 * product is Gateway on macOS Sequoia, and a once-only atomic flag. Only then does it launch the
 * send on the IO dispatcher, and failures there are only logged.
 */
package com.jetbrains.gateway.macos

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.PlatformUtils
import java.net.DatagramPacket
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Service(Service.Level.APP)
class GatewayLocalNetworkAlertService(
  private val cs: CoroutineScope,
) {
  companion object {
    @JvmStatic
    fun getInstance(): GatewayLocalNetworkAlertService {
      return service<GatewayLocalNetworkAlertService>()
    }
  }

  /**
   * Flipped by compareAndSet and never reset, so among concurrent callers only one passes and the
   * send happens at most once per application run.
   */
  private val alertTriggered = AtomicBoolean(false)
  /**
   * Read once when the service is created; the system property can replace the default multicast
   * group.
   */
  private val MULTICAST_HOST = System.getProperty("gateway.local.network.alert.host", "230.230.230.230")

  fun triggerMacOsLocalNetworkAlert() {
    // The alert can be switched off explicitly via a system property.
    if (System.getProperty("gateway.trigger.mac.os.local.network.alert")?.toBoolean() == false) return
    // Returning here leaves the flag unset, so these checks run again on the next call.
    if (!PlatformUtils.isGateway() || !SystemInfo.isMacOSSequoia) return
    // Do not trigger the alert if it has already been triggered.
    if (!alertTriggered.compareAndSet(false, true)) return
    LOG.info("Trying to trigger macOS local network access alert")
    val b = 0.toByte()
    cs.launch(Dispatchers.IO) {
      try {
        // Port 0 lets the OS pick a free local port, which the destination address reuses; use
        // closes the socket even when send throws.
        MulticastSocket(0).use { multicastSocket ->
          val multicastAddress = InetSocketAddress(MULTICAST_HOST, multicastSocket.localPort)
          // Sending a one-byte packet to a multicast address makes macOS ask for local network access.
          val datagramPacket = DatagramPacket(byteArrayOf(b), 1, multicastAddress)
          multicastSocket.send(datagramPacket)
        }
      }
      catch (t: Exception) {
        // The send runs in a launched coroutine, so errors never reach the caller of
        // triggerMacOsLocalNetworkAlert.
        LOG.warn("Error during requesting local network access alert", t)
      }
    }
  }
}

private val LOG = logger<GatewayLocalNetworkAlertService>()
