package com.jetbrains.thinclient.connection.options

/** A tunable value of the connection, read from the system property of its name, with a default. */
class ConnectionOption(private val name: String, private val default: Long) {
  fun value(): Long = System.getProperty(name)?.toLong() ?: default
}

/** The connection's tunable values. */
class ConnectionOptions {
  /** How long a latency stays current before it is taken as stale, in milliseconds. */
  fun staleLatencyTimeout() = ConnectionOption("thinclient.connection.staleLatencyTimeout", 10_000)

  companion object {
    val instance = ConnectionOptions()
  }
}
