// Stand-in for the host platform: com.intellij.internal.statistic.eventLog.events.FusInputEvent, the input that triggered a usage statistics event.
package com.intellij.internal.statistic.eventLog.events

class FusInputEvent(val place: String?, val inputEvent: java.awt.AWTEvent?) {
  companion object {
    @JvmStatic fun from(event: java.awt.event.ActionEvent?): FusInputEvent = FusInputEvent(event?.actionCommand, event)
  }
}
