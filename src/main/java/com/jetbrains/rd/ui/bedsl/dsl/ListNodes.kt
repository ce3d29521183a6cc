package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A node of a list presentation: whether it is the selected one. */
class ListNodeProperties {
  val selected: IProperty<Boolean> = Property(false)
}

/** Marks the node selected when the list's result is the node's element. */
internal class ListPresentationCookieAction(private val node: ListNodeProperties, private val element: Any?, private val result: Any?) : () -> Unit {
  override fun invoke() = node.selected.set(result == element)
}
