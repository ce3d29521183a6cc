/*
 * Stores iconModel wrapped in DeferredIconResult under id in deferredIcons, the same entry that
 * clearDeferredIcon sets to a null result.
 */
package com.jetbrains.rdserver.ui

import com.jetbrains.rd.ide.model.DeferredIconResult
import com.jetbrains.rd.ide.model.IconModel

suspend fun RemoteDeferredIconHost.setDeferredIconModel(id: Int, iconModel: IconModel) {
  model.deferredIcons[id] = DeferredIconResult(iconModel)
}
