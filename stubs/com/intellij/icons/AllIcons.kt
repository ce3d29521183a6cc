// Stand-in for the host platform: com.intellij.icons (the host's icon set, as named placeholders).
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** A 16x16 icon that knows its name and paints nothing. */
class NamedIcon(val name: String) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
  override fun toString(): String = name
}

/**
 * Each entry here is a NamedIcon that paints nothing and is fixed at 16x16, while the host's
 * AllIcons entries load and paint a real image.
 */
object AllIcons {
  object Actions {
    @JvmField val Back: Icon = NamedIcon("Actions.Back")
    @JvmField val Close: Icon = NamedIcon("Actions.Close")
    @JvmField val Preview: Icon = NamedIcon("Actions.Preview")
    @JvmField val Refresh: Icon = NamedIcon("Actions.Refresh")
  }

  object CodeWithMe {
    @JvmField val CwmAccess: Icon = NamedIcon("CodeWithMe.CwmAccess")
    @JvmField val CwmAccessOff: Icon = NamedIcon("CodeWithMe.CwmAccessOff")
    @JvmField val CwmAccessOn: Icon = NamedIcon("CodeWithMe.CwmAccessOn")
    @JvmField val CwmShared: Icon = NamedIcon("CodeWithMe.CwmShared")
  }

  object Debugger {
    @JvmField val Console: Icon = NamedIcon("Debugger.Console")
  }

  object General {
    @JvmField val ArrowDown: Icon = NamedIcon("General.ArrowDown")
    @JvmField val BalloonError: Icon = NamedIcon("General.BalloonError")
    @JvmField val ButtonDropTriangle: Icon = NamedIcon("General.ButtonDropTriangle")
    @JvmField val ContextHelp: Icon = NamedIcon("General.ContextHelp")
    @JvmField val InspectionsOK: Icon = NamedIcon("General.InspectionsOK")
    @JvmField val NotificationWarning: Icon = NamedIcon("General.NotificationWarning")
    @JvmField val SuccessLogin: Icon = NamedIcon("General.SuccessLogin")
    @JvmField val Warning: Icon = NamedIcon("General.Warning")
  }

  object Icons {
    object Ide {
      @JvmField val MenuArrow: Icon = NamedIcon("Icons.Ide.MenuArrow")
    }
  }

  object Ide {
    @JvmField val External: Icon = NamedIcon("Ide.External")
  }

  object Plugins {
    @JvmField val Disabled: Icon = NamedIcon("Plugins.Disabled")
    @JvmField val PluginLogo: Icon = NamedIcon("Plugins.PluginLogo")
  }

  object Toolwindows {
    @JvmField val ToolWindowProject: Icon = NamedIcon("Toolwindows.ToolWindowProject")
  }
}
