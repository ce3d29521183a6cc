// Stand-in for the host platform's kernel: com.jetbrains.rhizomedb.
package com.jetbrains.rhizomedb

import fleet.kernel.DB

/** The database that code on this thread works with, if any. */
object DbContext {
  private val bound = ThreadLocal<DB?>()

  fun isBound(): Boolean = bound.get() != null
  fun current(): DB = bound.get() ?: error("no database is bound to this thread")

  fun <T> withDb(db: DB, action: () -> T): T {
    val previous = bound.get()
    bound.set(db)
    try {
      return action()
    }
    finally {
      bound.set(previous)
    }
  }
}
