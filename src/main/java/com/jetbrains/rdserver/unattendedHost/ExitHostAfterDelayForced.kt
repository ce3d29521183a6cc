/*
 * Waits the given milliseconds, then ends the application through the forced exit call below.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal suspend fun exitHostAfterDelayForced(delayMillis: Int) {
  // Cancelling the coroutine during this wait skips the exit.
  delay(delayMillis.toDuration(DurationUnit.MILLISECONDS))

  // force, exit confirmed, no restart
  ApplicationManager.getApplication().exit(true, true, false)
}
