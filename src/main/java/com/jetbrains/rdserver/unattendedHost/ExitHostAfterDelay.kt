/*
 * Suspends the calling coroutine for the given number of milliseconds, then asks the application
 * to exit normally.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal suspend fun exitHostAfterDelay(delayMillis: Int) {
  delay(delayMillis.toDuration(DurationUnit.MILLISECONDS))

  ApplicationManager.getApplication().exit()
}
