// Stand-in for the host platform's kernel: fleet.kernel.
package fleet.kernel

import com.jetbrains.rhizomedb.DbContext
import fleet.util.CompressedVectorClock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The database of the kernel: the clock it has reached. */
class DB(@Volatile var clock: CompressedVectorClock)

fun db(): DB = DbContext.current()

/** The transactor a coroutine works for. */
class Transactor(val name: String) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<Transactor>
}

class TimedOutWaitingForClockException(message: String) : Exception(message)

private const val CLOCK_TIMEOUT_MS = 30_000L

/** Waits until the database has reached this clock on every node; fails after a timeout. */
suspend fun CompressedVectorClock.await() {
  val deadline = System.currentTimeMillis() + CLOCK_TIMEOUT_MS
  while (!DbContext.isBound() || clocks.any { (node, value) -> (db().clock.clocks[node] ?: 0) < value }) {
    if (System.currentTimeMillis() > deadline) throw TimedOutWaitingForClockException("the database did not reach $this")
    kotlinx.coroutines.delay(10)
  }
}
