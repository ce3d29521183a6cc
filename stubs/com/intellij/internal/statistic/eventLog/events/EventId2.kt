// Stand-in for the host platform: com.intellij.internal.statistic.eventLog.events.EventId2, a usage statistics event with two fields; the stand-in logs it.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.openapi.diagnostic.Logger

class EventId2<T1, T2>(val eventId: String) {
  fun log(value1: T1, value2: T2) = Logger.getInstance(EventId2::class.java).debug("$eventId: $value1, $value2")
}
