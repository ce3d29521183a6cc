// Stand-in for the host platform: com.intellij.util.ui.update.
package com.intellij.util.ui.update

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.swing.JComponent
import javax.swing.SwingUtilities

/** Work that a queue may merge with other work of the same identity. */
abstract class Update(val identity: Any) : Runnable {
  companion object {
    @JvmStatic fun create(identity: Any, runnable: Runnable): Update = object : Update(identity) {
      override fun run() = runnable.run()
    }
  }
}

/** Runs queued updates once no new one of the same identity has come for [mergingTimeSpan] milliseconds. */
class MergingUpdateQueue(name: String, private val mergingTimeSpan: Int, isActive: Boolean, modalityStateComponent: JComponent?,
                         parent: Disposable?, activationComponent: JComponent? = null, private val executeInDispatchThread: Boolean = true) {
  private val pending = HashMap<Any, ScheduledFuture<*>>()

  init {
    if (parent != null) Disposer.register(parent) { synchronized(pending) { pending.values.forEach { it.cancel(false) } } }
  }

  fun queue(update: Update) = synchronized(pending) {
    pending.remove(update.identity)?.cancel(false)
    pending[update.identity] = timer.schedule({
      synchronized(pending) { pending.remove(update.identity) }
      if (executeInDispatchThread) SwingUtilities.invokeLater(update) else update.run()
    }, mergingTimeSpan.toLong(), TimeUnit.MILLISECONDS)
  }

  companion object {
    @JvmField val ANY_COMPONENT: JComponent? = null
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "MergingUpdateQueue").apply { isDaemon = true } }
  }
}
