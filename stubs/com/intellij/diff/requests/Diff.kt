// Stand-in for the host platform: com.intellij.diff (diff requests, their chains, the files and editors that show them).
package com.intellij.diff.requests

/** What a diff shows: its title. */
open class DiffRequest(val title: String?)

/** Makes a diff request when it is needed. */
interface DiffRequestProducer {
  val name: String
  fun process(): DiffRequest
}
