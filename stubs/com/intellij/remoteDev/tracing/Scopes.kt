// Stand-in for the host platform: com.intellij.remoteDev.tracing.
package com.intellij.remoteDev.tracing

import com.intellij.platform.diagnostic.telemetry.Scope

/** The metrics scope of remote development. */
@JvmField val RDCT = Scope("rdct")
