// Stand-in for the bundled terminal plugin: com.intellij.terminal.ui.
package com.intellij.terminal.ui

import java.util.function.Consumer

/** The process side of a terminal: what it reads and writes. */
interface TtyConnector {
  fun isConnected(): Boolean
  fun write(bytes: ByteArray)
  fun close()
}

/** Runs code with the terminal's connector, now if it has one, or once it gets one. */
class TtyConnectorAccessor {
  private val waiting = mutableListOf<Consumer<TtyConnector>>()

  @Volatile var ttyConnector: TtyConnector? = null
    set(value) {
      field = value
      if (value != null) synchronized(waiting) { waiting.toList().also { waiting.clear() } }.forEach { it.accept(value) }
    }

  fun executeWithTtyConnector(consumer: Consumer<TtyConnector>) {
    val connector = synchronized(waiting) { ttyConnector ?: null.also { waiting.add(consumer) } } ?: return
    consumer.accept(connector)
  }
}

/** A terminal's title: the one the user set, and a tag the host adds. */
class TerminalTitle {
  var userDefinedTitle: String? = null
  var applicationTitle: String? = null
  var tag: String? = null

  fun change(block: TerminalTitle.() -> Unit) = block()
}

interface TerminalWidget {
  val ttyConnectorAccessor: TtyConnectorAccessor
  val ttyConnector: TtyConnector? get() = ttyConnectorAccessor.ttyConnector
  val terminalTitle: TerminalTitle
}
