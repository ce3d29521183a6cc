// Stand-in for the host platform: com.intellij.openapi.progress.Cancellation.
package com.intellij.openapi.progress

/** Sections that a cancellation doesn't stop; the stand-in cancels no running code, so every section runs to its end. */
object Cancellation {
  @JvmStatic fun withNonCancelableSection(): AutoCloseable = AutoCloseable {}
}
