/*
 * Fills a vertical grid with nothing, so invoking it leaves the builder untouched.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder

@Suppress("unused")
private object RealContent : (VerticalGridBuilder) -> Unit {

  override fun invoke(grid : VerticalGridBuilder) {
  }
}
