// Stand-in for the host platform: com.intellij.openapi.options.ex.
package com.intellij.openapi.options.ex

import com.intellij.openapi.options.Configurable

/** A page that sits under a parent page and takes child pages. */
interface HierarchicalConfigurable : Configurable {
  fun getParentId(): String?
  fun addChild(configurable: Configurable?): HierarchicalConfigurable
}

/** A page listed by its weight, heavier first. */
interface Weighted {
  fun getWeight(): Int
}
