package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import org.apache.commons.cli.HelpFormatter
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import java.io.PrintWriter
import java.net.InetAddress
import java.net.UnknownHostException

/** A value taken from the command line or guessed, with the warning to show when it was guessed. */
data class OptionWithError(val value: String, val error: String? = null)

/** The options of the unattended starters: the port (-p) and the address (-l) to listen on. */
fun buildNoLobbyStarterCliOptions(): Options = Options()
  .addOption(Option.builder("p").hasArg().argName("port").desc("port to listen on").build())
  .addOption(Option.builder("l").hasArg().argName("address").desc("address to listen on").build())

/** Prints [message] and the usage to standard error; the result fails the start. */
fun printHelpAndExitWithError(message: String, options: Options): CliResult {
  System.err.println(message)
  val out = PrintWriter(System.err)
  HelpFormatter().printHelp(out, 100, "<starter> [options] [project]", null, options, 1, 3, null)
  out.flush()
  return CliResult(1, message)
}

fun prettyPrintLinks(directLink: String, httpLink: String?, gatewayLink: String?, warnings: List<String>) {
  val lines = listOfNotNull("Join link: $directLink", httpLink?.let { "Http link: $it" }, gatewayLink?.let { "Launcher link: $it" })
  println(lines.joinToString("\n"))
  warnings.forEach { println("Warning: $it") }
}

/** The host name by which clients reach this machine over SSH. */
fun getSshHostAddress(): String = try {
  InetAddress.getLocalHost().canonicalHostName
}
catch (e: UnknownHostException) {
  throw IllegalStateException("the local host name is unknown", e)
}

fun getUserName(): String = System.getProperty("user.name") ?: throw IllegalStateException("the user name is unknown")
