// Stand-in for the host platform's kernel: fleet.kernel.rebase.
package fleet.kernel.rebase

import fleet.kernel.DB
import fleet.util.CompressedVectorClock

/** The clock of the client's changes to the database. */
class VectorClock(private val clocks: Map<String, Long>) {
  fun compressed(): CompressedVectorClock = CompressedVectorClock(clocks)
}

fun DB.getClientClock(): VectorClock? = clock.clocks.takeIf { it.isNotEmpty() }?.let(::VectorClock)
