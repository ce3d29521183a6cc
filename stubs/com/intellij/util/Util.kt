// Stand-in for the host platform: com.intellij.util.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import java.net.URI
import java.net.URLDecoder

val application: Application get() = ApplicationManager.getApplication()

/** The parameters in a URI's fragment: `#a=1&b=2`. */
val URI.fragmentParameters: Map<String, String>
  get() = rawFragment.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val (k, v) = (it.split('=', limit = 2) + "").take(2)
    URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
  }

/** Remembers the arguments that a restart passes to the program again. */
object Restarter {
  @Volatile var mainAppArgs: List<String> = emptyList()
    private set

  @JvmStatic fun setMainAppArgs(args: List<String>) {
    mainAppArgs = args.toList()
  }
}

object SystemProperties {
  @JvmStatic fun getUserName(): String = System.getProperty("user.name")
  @JvmStatic fun getUserHome(): String = System.getProperty("user.home")
}

/** Stamps that only grow, for modifications. */
object LocalTimeCounter {
  private val counter = java.util.concurrent.atomic.AtomicLong()

  @JvmStatic fun currentTime(): Long = counter.incrementAndGet()
}
