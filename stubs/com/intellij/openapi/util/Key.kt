// Stand-in for the host platform: com.intellij.openapi.util.
package com.intellij.openapi.util

/** A typed key for user data. */
class Key<T>(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmStatic fun <T> create(name: String): Key<T> = Key(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

/** Holds user data in a map. */
open class UserDataHolderBase : UserDataHolder {
  private val data = java.util.concurrent.ConcurrentHashMap<Key<*>, Any>()
  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?
  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }
}

/** Keeps the parent-child tree of disposables: disposing a parent disposes its children first. */
object Disposer {
  private val children = java.util.WeakHashMap<com.intellij.openapi.Disposable, MutableList<com.intellij.openapi.Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<com.intellij.openapi.Disposable, Boolean>())

  @JvmStatic fun newDisposable(): com.intellij.openapi.Disposable = object : com.intellij.openapi.Disposable {
    override fun dispose() {}
  }

  @JvmStatic fun newDisposable(parent: com.intellij.openapi.Disposable): com.intellij.openapi.Disposable =
    newDisposable().also { register(parent, it) }

  /** A disposable named [debugName], disposed with [parent]. */
  @JvmStatic fun newDisposable(parent: com.intellij.openapi.Disposable, debugName: String): com.intellij.openapi.Disposable =
    object : com.intellij.openapi.Disposable {
      override fun dispose() {}
      override fun toString(): String = debugName
    }.also { register(parent, it) }

  @JvmStatic fun register(parent: com.intellij.openapi.Disposable, child: com.intellij.openapi.Disposable) {
    synchronized(this) {
      // A child registered to a parent that is already disposed is disposed at once in this stub,
      // whereas the platform's Disposer throws an IncorrectOperationException.
      if (parent in disposed) disposeLater(child) else children.getOrPut(parent) { mutableListOf() }.add(child)
    }
  }

  private fun disposeLater(child: com.intellij.openapi.Disposable) = dispose(child)

  @JvmStatic fun isDisposed(d: com.intellij.openapi.Disposable): Boolean = synchronized(this) { d in disposed }

  @JvmStatic fun dispose(d: com.intellij.openapi.Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(d)) return
      children.remove(d).orEmpty()
    }
    kids.asReversed().forEach { dispose(it) }
    d.dispose()
  }
}

/** Holds one value, which may change. */
class Ref<T> @JvmOverloads constructor(private var value: T? = null) {
  fun get(): T? = value
  fun set(value: T?) {
    this.value = value
  }
}

/** A computation that may throw. */
fun interface ThrowableComputable<T, E : Throwable> {
  @Throws(Throwable::class)
  fun compute(): T
}
