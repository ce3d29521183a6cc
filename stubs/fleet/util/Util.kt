// Stand-in for the host platform's kernel: fleet.util.
package fleet.util

import kotlinx.serialization.Serializable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** A vector clock in its compact form: a clock value per node. */
@Serializable
data class CompressedVectorClock(val clocks: Map<String, Long>)

/** Marks a coroutine whose calls carry no causality. */
object WithoutCausalityContextElement : AbstractCoroutineContextElement(WithoutCausalityContextElement), CoroutineContext.Key<WithoutCausalityContextElement>
