package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

/** A button that runs [click] each time it is clicked, while [lifetime] lives. */
fun button(text: String, lifetime: Lifetime, click: () -> Unit): BeButton = BeButton(text).apply {
  this.click.advise(lifetime) { click() }
}

/** A link that the client opens in the browser. */
fun link(text: String, lifetime: Lifetime, url: String): BeLink = BeLink(text, url)

/** A link that runs [click] each time it is clicked. */
fun link(text: String, lifetime: Lifetime, click: () -> Unit): BeLink = BeLink(text, null).apply {
  this.click.advise(lifetime) { click() }
}

/** A button for a behaviour the client knows, such as resetting a value. */
fun predefinedBehaviorButton(label: BeLabel, lifetime: Lifetime, behavior: BeCommonBehavior, click: () -> Unit): BeButton =
  button(label.text.value, lifetime, click).apply { predefinedBehavior.set(behavior) }

/** A button that lets the client's user choose a path. */
fun pathSelectionButton(label: BeLabel, lifetime: Lifetime): BeButton = predefinedBehaviorButton(label, lifetime, BeCommonBehavior.BROWSE) {}
