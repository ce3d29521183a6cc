/*
 * Walks trees of Be controls: children() gives each control kind's direct children, and the
 * descendant functions search depth-first from them through TreeTraverse.
 * applyToLiveDescendantsOfType also watches the line lists of tree grids, so lines added later get
 * the action too. Each control can also carry a concurrent map of host-side data, read and written
 * by string key.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeListMenu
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
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IViewableList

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
  is BeTreeGridLine -> cells.asSequence() + children.asSequence()
  is BeBehaviorControl -> sequenceOf(content)
  is BeListMenu -> menuItems.asSequence()
  else -> emptySequence()
}

fun BeControl.descendants(): Sequence<BeControl> = TreeTraverse.descendantsDfs(this) { children() }

inline fun <reified T : BeControl> BeControl.descendantsOfType(): Sequence<T> = descendants().filterIsInstance<T>()

fun <T : BeControl> BeControl.descendantsOfType(type: Class<T>): Sequence<T> = descendants().filterIsInstance(type)

/**
 * An unset optional list reads as empty, so children() can map grid items without null checks.
 */
fun <T> IOptPropertyView<List<T>>.valueOrEmpty(): List<T> = valueOrNull.orEmpty()

/** One flag against reentrancy: an [UpdateFlagOnItem] over a single item. */
typealias UpdateFlag = UpdateFlagOnItem<Unit>

/**
 * Unit is the single item, so every call that shares one flag is guarded under the same key.
 */
fun ignoreOnReentrancy(flag: UpdateFlag, action: () -> Unit) = flag.ignoreOnReentrancy(Unit, action)

/**
 * Runs [action] on each descendant of type [T]: those there now and, in tree grids, the lines added while [lifetime] lives.
 */
inline fun <reified T : BeControl> BeControl.applyToLiveDescendantsOfType(lifetime: Lifetime, noinline action: (T) -> Unit) =
  applyToLiveDescendantsOfType(T::class.java, lifetime, action)

fun <T : BeControl> BeControl.applyToLiveDescendantsOfType(type: Class<T>, lifetime: Lifetime, action: (T) -> Unit) {
  // The receiver counts too, so a root of type T gets the action before its descendants.
  if (type.isInstance(this)) action(type.cast(this))
  // Other controls recurse over children() and return without subscribing; a tree grid line's
  // cells are walked once here, while its child lines are watched below.
  val lines = when (this) {
    is BeTreeGrid -> fakeRoot.children
    is BeTreeGridLine -> children.also { cells.forEach { it.applyToLiveDescendantsOfType(type, lifetime, action) } }
    else -> return children().forEach { it.applyToLiveDescendantsOfType(type, lifetime, action) }
  }
  // Only Add events start a walk; advising an rd viewable list replays its current items as Add
  // events, which is how the lines already there are reached. Each added line recurses with the
  // same lifetime.
  lines.advise(lifetime) { if (it is IViewableList.Event.Add) it.newValue.applyToLiveDescendantsOfType(type, lifetime, action) }
}

/** Data the host keeps with a control, by key; the client doesn't see it. */
private val BeControl.extendedData: MutableMap<String, Any>
  get() = getOrCreateExtension("extendedData") { java.util.concurrent.ConcurrentHashMap<String, Any>() }

/**
 * T is erased, so the cast is not checked here; a missing key gives null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> BeControl.getExtended(key: String): T? = extendedData[key] as T?

fun BeControl.putExtended(key: String, value: Any) {
  // A second put for the same key replaces the first value.
  extendedData[key] = value
}
