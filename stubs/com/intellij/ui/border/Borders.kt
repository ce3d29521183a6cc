// Stand-in for the host platform: com.intellij.ui.border (a titled border, and a border known by name).
package com.intellij.ui.border

import java.awt.Component
import java.awt.Insets
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import javax.swing.border.TitledBorder

/** A title over content: the content is indented by [insideInsets], the whole by [outsideInsets]. */
class IdeaTitledBorder(title: String, val insideInsets: Insets, val outsideInsets: Insets) : TitledBorder(title)

/** A border that a theme names, drawn as [delegate]. */
class NamedBorder(val name: String, private val delegate: Border = EmptyBorder(0, 0, 0, 0)) : Border by delegate {
  override fun getBorderInsets(c: Component?): Insets = delegate.getBorderInsets(c)
}
