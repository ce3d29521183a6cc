// Stand-in for the host platform: com.intellij.diff.chains.
package com.intellij.diff.chains

import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.requests.DiffRequestProducer

/** The diff requests that a diff window steps through. */
interface DiffRequestChain {
  val requests: List<DiffRequestProducer>
}

class SimpleDiffRequestChain private constructor(override val requests: List<DiffRequestProducer>) : DiffRequestChain {
  constructor(request: DiffRequest) : this(listOf(object : DiffRequestProducer {
    override val name: String get() = request.title ?: ""
    override fun process(): DiffRequest = request
  }))

  companion object {
    @JvmStatic fun fromProducers(producers: List<DiffRequestProducer>): SimpleDiffRequestChain = SimpleDiffRequestChain(producers)
  }
}
