// Stand-in for the host platform: com.intellij.openapi.rd.
package com.intellij.openapi.rd

/** Where a change came from: this side, or the other side of the protocol. */
enum class RdEventSource { Local, Remote }
