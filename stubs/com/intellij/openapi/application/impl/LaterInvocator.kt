// Stand-in for the host platform: com.intellij.openapi.application.impl.LaterInvocator.
package com.intellij.openapi.application.impl

object LaterInvocator {
  /** Whether a modal dialog shows. */
  @JvmStatic fun isInModalContext(): Boolean = com.intellij.openapi.application.ModalityState.current() != com.intellij.openapi.application.ModalityState.nonModal()
}
