package com.jetbrains.thinclient.link

import java.net.URI

/** Who connects, and to which host. */
data class ConnectionFlowArguments(val username: String, val authority: URI)
