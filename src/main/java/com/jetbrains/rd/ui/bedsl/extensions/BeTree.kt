package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeNotification
import com.jetbrains.ide.model.uiautomation.BePopup
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSizedControl
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.reactive.IOptPropertyView

/** The controls directly inside this one. */
fun BeControl.children(): Sequence<BeControl> = when (this) {
  is BeGrid -> items.valueOrEmpty().asSequence().map { it.content }
  is BeSpanGrid -> items.valueOrEmpty().asSequence().flatMap { it.content.valueOrEmpty() }.map { it.content.content }
  is BeStyleControl -> sequenceOf(content)
  is BeSizedControl -> sequenceOf(content)
  is BePopup -> sequenceOf(content, leftTitleToolbar)
  is BeNotification -> listOfNotNull(presentation, toolbar, links.value).asSequence()
  is BeTabbedControl -> tabs.asSequence().map { it.content }
  is BeTreeGrid -> fakeRoot.children.asSequence()
  is BeTreeGridLine -> children.asSequence()
  is BeBehaviorControl -> sequenceOf(content)
  else -> emptySequence()
}

fun BeControl.descendants(): Sequence<BeControl> = TreeTraverse.descendantsDfs(this) { children() }

inline fun <reified T : BeControl> BeControl.descendantsOfType(): Sequence<T> = descendants().filterIsInstance<T>()

fun <T : BeControl> BeControl.descendantsOfType(type: Class<T>): Sequence<T> = descendants().filterIsInstance(type)

fun <T> IOptPropertyView<List<T>>.valueOrEmpty(): List<T> = valueOrNull.orEmpty()

/** One flag against reentrancy: an [UpdateFlagOnItem] over a single item. */
typealias UpdateFlag = UpdateFlagOnItem<Unit>

fun ignoreOnReentrancy(flag: UpdateFlag, action: () -> Unit) = flag.ignoreOnReentrancy(Unit, action)
