// Stand-in for the host platform: the host's main, in its shortest form.
package com.intellij.idea

import com.intellij.ide.findStarter
import com.intellij.openapi.application.ModernApplicationStarter
import kotlinx.coroutines.runBlocking
import kotlin.system.exitProcess

/** The host's main: creates the starter registered under the first argument, runs premain, then start. */
fun main(args: Array<String>) {
  val name = args.firstOrNull() ?: run {
    System.err.println("usage: <starter id> [arguments]")
    exitProcess(2)
  }
  val arguments = args.toList()
  val outcome = runCatching {
    val starter = findStarter(name) ?: error("no starter is registered under '$name'")
    starter.premain(arguments)
    runBlocking {
      if (starter is ModernApplicationStarter) starter.start(arguments) else starter.main(arguments)
    }
  }
  outcome.exceptionOrNull()?.let {
    val cause = it.cause?.let { cause ->
      val where = cause.stackTrace.firstOrNull { frame -> frame.methodName == "<clinit>" }?.let { frame -> " in the initialiser of ${frame.className}" }
      "\n  caused by $cause${where.orEmpty()}"
    }
    System.err.println("Starter '$name' failed: $it${cause.orEmpty()}")
    exitProcess(1)
  }
  println("Starter '$name' finished")
  exitProcess(0)
}
