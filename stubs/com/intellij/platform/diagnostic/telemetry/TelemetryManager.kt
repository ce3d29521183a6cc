// Stand-in for the host platform: com.intellij.platform.diagnostic.telemetry.
package com.intellij.platform.diagnostic.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.metrics.Meter

/** A named area of the host's metrics. */
class Scope(val name: String)

object TelemetryManager {
  /** The meter of the scope, from the OpenTelemetry that the process set up. */
  @JvmStatic fun getMeter(scope: Scope): Meter = GlobalOpenTelemetry.getMeter(scope.name)
}
