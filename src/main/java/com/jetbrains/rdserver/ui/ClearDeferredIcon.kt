/*
 * Marks the icon id as having no result by storing DeferredIconResult(null) in the host model's
 * deferredIcons.
 */
package com.jetbrains.rdserver.ui

import com.jetbrains.rd.ide.model.DeferredIconResult

suspend fun RemoteDeferredIconHost.clearDeferredIcon(id: Int) {
  model.deferredIcons[id] = DeferredIconResult(null)
}
