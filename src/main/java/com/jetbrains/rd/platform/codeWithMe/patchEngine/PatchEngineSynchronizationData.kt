package com.jetbrains.rd.platform.codeWithMe.patchEngine

import kotlinx.serialization.Serializable

/** The client's last request queued for the host's patch engine, which an RPC call must not overtake. */
@Serializable
data class PatchEngineSynchronizationData(val lastQueuedRequest: Long)
