// Stand-in for the host platform: com.intellij.openapi.diagnostic.
package com.intellij.openapi.diagnostic

/** A logger that prints to standard error. */
open class Logger(private val name: String) {
  open val isDebugEnabled: Boolean get() = System.getProperty("idea.log.debug") != null
  /**
   * Trace is always off here, so every trace message is dropped; the platform's logger turns trace
   * on through its log configuration.
   */
  open val isTraceEnabled: Boolean get() = false

  private fun log(level: String, message: Any?, t: Throwable? = null) {
    System.err.println("$level - $name - $message")
    t?.printStackTrace()
  }

  fun info(message: String?) = log("INFO", message)
  @JvmOverloads fun warn(message: String?, t: Throwable? = null) = log("WARN", message, t)
  fun warn(t: Throwable) = log("WARN", t.message, t)
  @JvmOverloads fun error(message: String?, t: Throwable? = null) = log("ERROR", message, t)
  fun error(t: Throwable) = log("ERROR", t.message, t)
  @JvmOverloads fun debug(message: String?, t: Throwable? = null) { if (isDebugEnabled) log("DEBUG", message, t) }
  fun trace(message: String?) { if (isTraceEnabled) log("TRACE", message) }

  /** Logs an error unless [condition] holds; tells the condition. */
  fun assertTrue(condition: Boolean, message: Any?): Boolean {
    if (!condition) log("ERROR", "Assertion failed: $message")
    return condition
  }

  companion object {
    @JvmStatic fun getInstance(cls: Class<*>): Logger = Logger(cls.name)
    @JvmStatic fun getInstance(name: String): Logger = Logger(name)
  }
}

/** Marks exceptions that steer control flow and are never logged. */
interface ControlFlowException

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
