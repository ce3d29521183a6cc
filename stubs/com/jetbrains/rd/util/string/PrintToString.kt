// Stand-in for the rd framework: com.jetbrains.rd.util.string.
package com.jetbrains.rd.util.string

/** The object as a log line shows it. */
fun Any?.printToString(): String = toString()
