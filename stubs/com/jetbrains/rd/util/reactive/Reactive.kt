// Stand-in for the rd framework: com.jetbrains.rd.util.reactive.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.channels.awaitClose
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KProperty

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)

  /** Hears each value on [scheduler]. */
  fun adviseOn(lifetime: Lifetime, scheduler: IScheduler, handler: (T) -> Unit) = advise(lifetime) { value -> scheduler.queue { handler(value) } }
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

enum class ExecutionOrder { Sequential, OutOfOrder, Unknown }

interface IScheduler {
  fun queue(action: () -> Unit)
  val isActive: Boolean
  fun flush() {}

  /** Runs [action] now when on this scheduler, or queues it. */
  fun invokeOrQueue(action: () -> Unit) = if (isActive) action() else queue(action)
  val executionOrder: ExecutionOrder get() = ExecutionOrder.Sequential
}

/** Calls each handler subscribed for a live lifetime, in the order they came; on [scheduler] when it has one. */
open class Signal<T> : ISignal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()
  @Volatile var scheduler: IScheduler? = null

  override fun fire(value: T) {
    val scheduler = scheduler ?: return handlers.forEach { it(value) }
    scheduler.invokeOrQueue { handlers.forEach { it(value) } }
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }
}

fun ISignal<Unit>.fire() = fire(Unit)

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>

  /** Runs [handler] for each value, with a lifetime that ends when the next value comes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val lifetimes = com.jetbrains.rd.util.lifetime.SequentialLifetimes(lifetime)
    advise(lifetime) { handler(lifetimes.next(), it) }
  }
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) {
    value = newValue
  }
}

/** Holds a value; tells its handlers the current value when they subscribe, then every change. */
open class Property<T>(initial: T) : IProperty<T> {
  private val signal = Signal<T>()
  override val change: ISource<T> get() = signal

  @Volatile private var current: T = initial
  override var value: T
    get() = current
    set(newValue) {
      if (current == newValue) return
      current = newValue
      signal.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    signal.advise(lifetime, handler)
    handler(current)
  }

  override fun toString(): String = "Property($current)"
}

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
  val change: ISource<T>
  val hasValue: Boolean get() = valueOrNull != null

  /** Hears the value there is, if any, then every change. */
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

/** A property that may have no value yet; handlers hear only values. */
open class OptProperty<T : Any>(initial: T? = null) : IOptProperty<T> {
  private val signal = Signal<T>()
  override val change: ISource<T> get() = signal
  @Volatile override var valueOrNull: T? = initial
    protected set

  /** True while the handlers hear a new value. */
  @Volatile var changing: Boolean = false
    private set

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    changing = true
    try { signal.fire(newValue) } finally { changing = false }
  }
}

fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default
val <T : Any> IOptPropertyView<T>.valueOrThrow: T get() = valueOrNull ?: throw IllegalStateException("the property has no value")

operator fun <T> IProperty<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
/** Sets the value while [lifetime] lives; when it ends, the value goes back to the one before, unless it changed meanwhile. */
fun <T> IProperty<T>.setValue(lifetime: Lifetime, value: T) {
  val previous = this.value
  set(value)
  lifetime.onTermination { if (this.value == value) set(previous) }
}
operator fun <T> IPropertyView<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value

/** The handler gets the previous value (none at first) with each new one. */
fun <T> ISource<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, cur: T) -> Unit) {
  var prev: Maybe<T> = Maybe.None
  advise(lifetime) {
    handler(prev, it)
    prev = Maybe.Just(it)
  }
}

fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) = adviseUntil(lifetime) {
  handler(it)
  true
}

/** Hears values until [handler] returns true. */
fun <T> ISource<T>.adviseUntil(lifetime: Lifetime, handler: (T) -> Boolean) {
  if (!lifetime.isAlive) return
  val nested = lifetime.createNested()
  advise(nested) { if (nested.isAlive && handler(it)) nested.terminate() }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) = advise(lifetime) { if (it != null) handler(it) }

fun <T> ISource<T>.flowInto(lifetime: Lifetime, target: IProperty<T>) = advise(lifetime) { target.set(it) }
fun <T, R> ISource<T>.flowInto(lifetime: Lifetime, target: IProperty<R>, transform: (T) -> R) = advise(lifetime) { target.set(transform(it)) }
/** Keeps [target] the list of [transform] of each element, as elements are added, replaced and removed. */
fun <T, R> IViewableList<T>.flowInto(lifetime: Lifetime, target: IMutableViewableList<R>, transform: (T) -> R) = advise(lifetime) { event ->
  when (event) {
    is IViewableList.Event.Add -> target.add(event.index, transform(event.newValue))
    is IViewableList.Event.Update -> target[event.index] = transform(event.newValue)
    is IViewableList.Event.Remove -> target.removeAt(event.index)
  }
}

/** Runs [handler] for each value, with a lifetime that ends when the next value comes. */
fun <T> ISource<T>.view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  val lifetimes = com.jetbrains.rd.util.lifetime.SequentialLifetimes(lifetime)
  advise(lifetime) { handler(lifetimes.next(), it) }
}

fun <T : Any> ISource<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  val lifetimes = com.jetbrains.rd.util.lifetime.SequentialLifetimes(lifetime)
  advise(lifetime) { if (it == null) lifetimes.terminateCurrent() else handler(lifetimes.next(), it) }
}

/** Runs [handler] each time the value turns true, with a lifetime that ends when it turns false. */
fun ISource<Boolean>.whenTrue(lifetime: Lifetime, handler: (Lifetime) -> Unit) = view(lifetime) { lt, value -> if (value) handler(lt) }

fun <T, R> IPropertyView<T>.map(transform: (T) -> R): IPropertyView<R> = object : IPropertyView<R> {
  override val value: R get() = transform(this@map.value)
  override val change: ISource<R> = object : ISource<R> {
    override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = this@map.change.advise(lifetime) { handler(transform(it)) }
  }
  override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = this@map.advise(lifetime) { handler(transform(it)) }
}

fun <T> IPropertyView<T>.asFlow(): kotlinx.coroutines.flow.Flow<T> = kotlinx.coroutines.flow.callbackFlow {
  val def = com.jetbrains.rd.util.lifetime.LifetimeDefinition()
  advise(def) { trySend(it) }
  awaitClose { def.terminate() }
}

fun <T> ISource<T>.asFlow(): kotlinx.coroutines.flow.Flow<T> = kotlinx.coroutines.flow.callbackFlow {
  val def = com.jetbrains.rd.util.lifetime.LifetimeDefinition()
  advise(def) { trySend(it) }
  awaitClose { def.terminate() }
}

enum class AddRemove { Add, Remove }

interface IViewableList<T> : List<T>, ISource<IViewableList.Event<T>> {
  sealed class Event<T>(val index: Int) {
    class Add<T>(index: Int, val newValue: T) : Event<T>(index)
    class Update<T>(index: Int, val oldValue: T, val newValue: T) : Event<T>(index)
    class Remove<T>(index: Int, val oldValue: T) : Event<T>(index)
  }

  /** Runs [handler] for each element, with a lifetime that ends when the element leaves the list. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit)
}

interface IMutableViewableList<T> : IViewableList<T>, MutableList<T>

/** A list that tells its handlers each element added, replaced or removed; a new handler first hears the elements there are. */
open class ViewableList<T>(private val storage: MutableList<T> = mutableListOf()) : java.util.AbstractList<T>(), IMutableViewableList<T> {
  private val signal = Signal<IViewableList.Event<T>>()

  override val size: Int get() = storage.size
  override fun get(index: Int): T = storage[index]

  override fun add(index: Int, element: T) {
    storage.add(index, element)
    signal.fire(IViewableList.Event.Add(index, element))
  }

  override fun set(index: Int, element: T): T {
    val old = storage.set(index, element)
    signal.fire(IViewableList.Event.Update(index, old, element))
    return old
  }

  override fun removeAt(index: Int): T {
    val old = storage.removeAt(index)
    signal.fire(IViewableList.Event.Remove(index, old))
    return old
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    signal.advise(lifetime, handler)
    storage.toList().forEachIndexed { i, v -> handler(IViewableList.Event.Add(i, v)) }
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    val lifetimes = mutableListOf<com.jetbrains.rd.util.lifetime.LifetimeDefinition>()
    advise(lifetime) { event ->
      when (event) {
        // An element's lifetime is kept before its handler runs, so that one the handler fails on still has its place
        is IViewableList.Event.Add -> handler(lifetime.createNested().also { lifetimes.add(event.index, it) }, event.index, event.newValue)
        is IViewableList.Event.Update -> {
          lifetimes[event.index].terminate()
          handler(lifetime.createNested().also { lifetimes[event.index] = it }, event.index, event.newValue)
        }
        is IViewableList.Event.Remove -> lifetimes.removeAt(event.index).terminate()
      }
    }
  }
}

interface IViewableMap<K : Any, V : Any> : Map<K, V> {
  /** Runs [handler] for each entry, with a lifetime that ends when the entry leaves or changes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit)

  /** The same, with each entry as one. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) =
    view(lifetime) { lt: Lifetime, k: K, v: V -> handler(lt, java.util.AbstractMap.SimpleImmutableEntry(k, v)) }
}

/** A map that tells its viewers each entry put or removed. */
open class ViewableMap<K : Any, V : Any> : java.util.AbstractMap<K, V>(), IViewableMap<K, V>, MutableMap<K, V> {
  private val storage = LinkedHashMap<K, V>()
  private val signal = Signal<Pair<K, V?>>()
  override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = storage.entries

  override fun put(key: K, value: V): V? {
    val old = storage.put(key, value)
    if (old != value) signal.fire(key to value)
    return old
  }

  override fun remove(key: K): V? = storage.remove(key)?.also { signal.fire(key to null) }

  /** Tells [handler] each entry added and each removed, a replaced one as removed and added; the end of [lifetime] removes them all. */
  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) = view(lifetime) { entryLifetime, key, value ->
    handler(AddRemove.Add, key, value)
    entryLifetime.onTermination { handler(AddRemove.Remove, key, value) }
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val lifetimes = HashMap<K, com.jetbrains.rd.util.lifetime.LifetimeDefinition>()
    signal.advise(lifetime) { (key, value) ->
      lifetimes.remove(key)?.terminate()
      if (value != null) lifetimes[key] = lifetime.createNested().also { handler(it, key, value) }
    }
    storage.toMap().forEach { (k, v) -> lifetimes[k] = lifetime.createNested().also { handler(it, k, v) } }
  }
}

/** Whether the property has a value. */
val <T : Any> IOptPropertyView<T>.hasValue: Boolean get() = valueOrNull != null
