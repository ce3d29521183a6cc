package com.jetbrains.rd.platform.codeWithMe.diagnostics

import java.nio.file.Files
import java.nio.file.Path

/** A client's logs could not be had. */
class LogTransmissionException(message: String) : Exception(message)

/** Deletes a temporary file or folder with all it holds. */
fun deleteTempDirectory(path: Path) {
  if (!Files.exists(path)) return
  Files.walk(path).use { paths -> paths.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
}
