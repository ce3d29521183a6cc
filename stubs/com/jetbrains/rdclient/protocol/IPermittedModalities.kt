// Stand-in for the thin-client host: com.jetbrains.rdclient.protocol.IPermittedModalities.
package com.jetbrains.rdclient.protocol

/** Which modal states the protocol's messages may be handled in; the stand-in handles them in any. */
open class IPermittedModalities {
  @Volatile var pumpsUnderModality: Boolean = false
    private set

  /** Lets the protocol's messages be handled while the current modal dialog shows. */
  fun allowPumpProtocolUnderCurrentModality() {
    pumpsUnderModality = true
  }

  companion object {
    private val instance = IPermittedModalities()
    @JvmStatic fun getInstance(): IPermittedModalities = instance
  }
}
