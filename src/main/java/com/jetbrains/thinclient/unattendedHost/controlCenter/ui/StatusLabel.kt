package com.jetbrains.thinclient.unattendedHost.controlCenter.ui

import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus
import java.awt.Color
import javax.swing.JLabel

/** The status of the connection in the host label: its name, in the colour of how it stands. */
open class StatusLabel : JLabel() {
  fun updateStatus(kind: MetricsStatus, name: String) {
    text = name
    foreground = when (kind) {
      MetricsStatus.NORMAL -> Color(0x208A3C)
      MetricsStatus.WARNING -> Color(0xC27D04)
      MetricsStatus.DANGER -> Color(0xDB3B4B)
    }
  }
}
