/*
 * Holds an optional value behind one ReentrantLock and fires a signal after each change to a
 * different value; reads and writes share that lock, and the signal fires once the lock is
 * released.
 */
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ThreadSafeOptProperty<T : Any> : IOptProperty<T> {
    private val lock = ReentrantLock()
    override var valueOrNull: T? = null
        get() = lock.withLock { field }
        private set(newValue) {
            newValue!!
            lock.withLock {
                // Setting a value equal to the current one returns here, so no signal fires.
                if (field == newValue) return
                field = newValue
            }
            // Listeners are notified outside the lock
            _change.fire(newValue)
        }
    private val _change = Signal<T>()

    override val change: ISource<T>
        get() = _change

    override fun set(newValue: T) {
        valueOrNull = newValue
    }
}
