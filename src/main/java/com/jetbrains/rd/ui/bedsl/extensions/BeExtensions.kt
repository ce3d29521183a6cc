package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** Keeps [property] and [target] equal while [lifetime] lives, [property]'s value first. */
fun <T> bind(property: IProperty<T>, lifetime: Lifetime, target: IProperty<T>) {
  property.advise(lifetime) { target.set(it) }
  target.advise(lifetime) { property.set(it) }
}

fun String.getBeLabel(): BeLabel = BeLabel(this)
