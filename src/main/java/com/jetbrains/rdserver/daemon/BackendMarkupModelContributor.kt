package com.jetbrains.rdserver.daemon

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/** Sends a document's markup to one client; the suppressor holds it back while a reason lasts. */
open class BackendMarkupModelContributor {
  val suppressor = Suppressor()

  class Suppressor {
    private val reasons = CopyOnWriteArrayList<String>()

    val isSuppressed: Boolean get() = reasons.isNotEmpty()

    fun suppress(lifetime: Lifetime, reason: String) {
      reasons.add(reason)
      lifetime.onTermination { reasons.remove(reason) }
    }
  }
}

/** Sends an editor's own markup to one client. */
class BackendEditorMarkupModelContributor : BackendMarkupModelContributor()
