package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** Keeps a client model in step with properties of the host component that it was converted from. */
object ComponentPropertiesTrackerUtil {
  /** Gives [control] the component's enabled state, visibility and tooltip, and, when tracked, their changes. */
  fun trackComponentDefaultProperties(component: JComponent, trackOptions: TrackOptions, control: BeControl, lifetime: Lifetime) {
    val update = {
      control.enabled.set(component.isEnabled)
      control.visible.set(if (component.isVisible) ControlVisibility.Visible else ControlVisibility.Collapsed)
      control.tooltip.set(component.toolTipText)
    }
    update()
    if (trackOptions.componentChangeTrack) track(component, null, lifetime) { update() }
  }

  /** Calls [handler] with the component's client property [name] now and, when tracked, whenever it changes. */
  fun trackComponentNamedProperty(component: JComponent, name: String, trackOptions: TrackOptions, lifetime: Lifetime, handler: (Any?) -> Unit) {
    handler(component.getClientProperty(name))
    if (trackOptions.componentChangeTrack) track(component, name, lifetime) { handler(it) }
  }

  private fun track(component: JComponent, name: String?, lifetime: Lifetime, onChange: (Any?) -> Unit) {
    val listener = PropertyChangeListener { onChange(it.newValue) }
    lifetime.bracketIfAlive(
      { if (name == null) component.addPropertyChangeListener(listener) else component.addPropertyChangeListener(name, listener) },
      { if (name == null) component.removePropertyChangeListener(listener) else component.removePropertyChangeListener(name, listener) })
  }
}
