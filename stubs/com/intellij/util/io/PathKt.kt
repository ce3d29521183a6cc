// Stand-in for the host platform: com.intellij.util.io.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

/** Creates the file and its missing parent folders. */
fun Path.createFile(): Path {
  parent?.let { Files.createDirectories(it) }
  return Files.createFile(this)
}

fun Path.write(data: String): Path {
  parent?.let { Files.createDirectories(it) }
  return Files.writeString(this, data)
}
