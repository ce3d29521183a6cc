package com.jetbrains.rdserver.lux.util

import com.intellij.ide.DataManager
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.Component
import javax.swing.JComponent

/**
 * The model that shows [component] to the client of [session] while [lifetime] lasts; actions in it see the data of
 * [dataContextComponent] when one is given.
 */
fun createDirectTransferComponent(lifetime: Lifetime, session: ClientAppSession, component: Component,
                                  dataContextComponent: JComponent? = null): BeControl {
  if (dataContextComponent != null && component is JComponent) {
    lifetime.bracketIfAlive({ DataManager.registerDataProvider(component) { dataId -> DataManager.getDataProvider(dataContextComponent)?.invoke(dataId) } },
                            { DataManager.removeDataProvider(component) })
  }
  return component.toBeModel(TrackOptions(session), lifetime)
}
