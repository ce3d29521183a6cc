// Stand-in for the host platform's kernel: fleet.util.logging.
package fleet.util.logging

import com.intellij.openapi.diagnostic.Logger

/** A logger of the kernel, over the host's logger. */
class KLogger(private val logger: Logger) {
  val isTraceEnabled: Boolean get() = logger.isTraceEnabled
  val isWarnEnabled: Boolean get() = true

  fun trace(message: String) = logger.trace(message)
  fun warn(t: Throwable, message: String) = logger.warn(message, t)
}

object KLoggers {
  fun logger(name: String): KLogger = KLogger(Logger.getInstance(name))
}

/** The name of the class whose code declares [marker]. */
fun loggerNameFromSource(marker: () -> Unit): String = marker.javaClass.name.substringBefore('$')
