package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.asRdScheduler
import java.util.concurrent.Executors

/** A protocol's scheduler, with a pool beside it for the work that must not hold the protocol's thread. */
class RdDispatcher(val scheduler: IScheduler) {
  val backgroundScheduler: IScheduler = backgroundPool
}

private val backgroundPool: IScheduler =
  Executors.newCachedThreadPool { Thread(it, "RdDispatcher background").apply { isDaemon = true } }.asRdScheduler(ExecutionOrder.OutOfOrder)

val IScheduler.asRdDispatcher: RdDispatcher get() = RdDispatcher(this)
