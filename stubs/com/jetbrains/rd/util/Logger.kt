// Stand-in for the rd framework: com.jetbrains.rd.util (its logger).
package com.jetbrains.rd.util

enum class LogLevel { Trace, Debug, Info, Warn, Error, Fatal }

interface Logger {
  fun log(level: LogLevel, message: Any?, throwable: Throwable?)
}

fun Logger.error(message: Any?, throwable: Throwable? = null) = log(LogLevel.Error, message, throwable)

/** The logger that the framework reports errors to; it prints them. */
object RdDefaultErrorLoggerHolder {
  val defaultErrorLogger: Logger = object : Logger {
    override fun log(level: LogLevel, message: Any?, throwable: Throwable?) {
      System.err.println("[$level] $message")
      throwable?.printStackTrace()
    }
  }
}
