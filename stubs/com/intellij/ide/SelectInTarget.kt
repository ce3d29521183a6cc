// Stand-in for the host platform: com.intellij.ide.SelectInTarget.
package com.intellij.ide

/** A view that can show, selected, the element of a file. */
interface SelectInTarget {
  override fun toString(): String
}
