package com.jetbrains.rd.platform.codeWithMe.portForwarding.utils

import com.jetbrains.codeWithMe.model.RdConnection
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdSocketAddress
import com.jetbrains.rd.util.reactive.IScheduler
import java.net.InetSocketAddress

/** The state for a log line: what the socket does, where, and the error if there is one. */
fun RdPortState.readable(): String =
  "$state ${socketAddress?.let { "${it.host}:${it.port}" } ?: "-"}" + (error?.let { " ($it)" } ?: "")

/** Delivers the connection's traffic and shutdowns on [scheduler]. */
fun RdConnection.setScheduler(scheduler: IScheduler) =
  listOf(toServerSocket, toDestinationSocket, acceptedConnectionSocketInputShutdown, acceptedConnectionSocketOutputShutdown,
         destinationSocketInputShutdown, destinationSocketOutputShutdown, ready).forEach { it.scheduler = scheduler }

fun InetSocketAddress.toRdSocketAddress(): RdSocketAddress = RdSocketAddress(hostString, port)

fun RdSocketAddress.toSocketAddress(): InetSocketAddress = InetSocketAddress(host, port)
