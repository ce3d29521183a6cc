/*
 * Decides whether document sync or save may run now: it refuses while a modal context is active or
 * while a modal progress indicator is showing.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.progress.ProgressManager

internal fun canSyncOrSave(): Boolean {
  return !LaterInvocator.isInModalContext() && !ProgressManager.getInstance().hasModalProgressIndicator()
}
