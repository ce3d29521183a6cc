/*
 * Saves five system properties and stderr, captures stderr, calls the trigger four times, and
 * restores both in finally. The first call comes before the macOS and launcher properties are set,
 * the second while the switch property is false, and the third with everything set; the fourth
 * repeats the third. The log must hold the attempt line exactly once.
 */
package thinclient

import com.jetbrains.gateway.macos.GatewayLocalNetworkAlertService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class LocalNetworkAlertTest {
  @Test
  fun `the local-network prompt is asked for once, on macOS 15 in the launcher, unless switched off`() {
    val saved = listOf("os.name", "os.version", "idea.platform.prefix", "gateway.local.network.alert.host",
                       "gateway.trigger.mac.os.local.network.alert").associateWith { System.getProperty(it) }
    val err = System.err
    val log = ByteArrayOutputStream()
    System.setErr(PrintStream(log, true))
    try {
      System.setProperty("gateway.local.network.alert.host", "127.0.0.1")
      val service = GatewayLocalNetworkAlertService.getInstance()
      service.triggerMacOsLocalNetworkAlert()
      System.setProperty("os.name", "Mac OS X")
      System.setProperty("os.version", "15.1")
      System.setProperty("idea.platform.prefix", "Gateway")
      System.setProperty("gateway.trigger.mac.os.local.network.alert", "false")
      service.triggerMacOsLocalNetworkAlert()
      System.clearProperty("gateway.trigger.mac.os.local.network.alert")
      service.triggerMacOsLocalNetworkAlert()
      service.triggerMacOsLocalNetworkAlert()
    }
    finally {
      System.setErr(err)
      saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
    }
    // Counted after stderr is restored; the capturing stream flushed automatically.
    assertEquals(1, log.toString().lines().count { "Trying to trigger macOS local network access alert" in it })
  }
}
