// Stand-in for the host platform: com.intellij.util.io.Compressor, which writes archives.
package com.intellij.util.io

import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

abstract class Compressor : Closeable {
  abstract fun addFile(entryName: String, content: InputStream, timestamp: Long)

  /** A zip archive written into a file. */
  class Zip(file: File) : Compressor() {
    private val out = ZipOutputStream(file.outputStream().buffered())

    override fun addFile(entryName: String, content: InputStream, timestamp: Long) {
      out.putNextEntry(ZipEntry(entryName).apply { time = timestamp })
      content.copyTo(out)
      out.closeEntry()
    }

    override fun close() = out.close()
  }
}
