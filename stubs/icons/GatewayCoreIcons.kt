// Stand-in for the host platform: icons.GatewayCoreIcons, the launcher's icons.
package icons

import com.intellij.icons.NamedIcon
import javax.swing.Icon

object GatewayCoreIcons {
  object Icons {
    @JvmField val Linux_16: Icon = NamedIcon("GatewayCoreIcons.Linux_16")
    @JvmField val Linux_64: Icon = NamedIcon("GatewayCoreIcons.Linux_64")
  }
}
