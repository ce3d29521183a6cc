/*
 * Converts clipboard contents between AWT Transferable objects and the ClipboardContent model, in
 * both directions. Reading collects text plus a file list, preferring remote file addresses over
 * local files, and local paths are tagged with the side this process runs as. Rebuilding keeps
 * only files whose origin matches the requested side. Every read goes through
 * extractTransferDataOfType, so a failed read counts as absent data.
 */
package com.jetbrains.rdserver.clipboard

import com.intellij.idea.AppMode
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rd.ide.model.ClipboardContent
import com.jetbrains.rd.ide.model.RemoteFileAddress
import com.jetbrains.rd.ide.model.SplitIde
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import java.io.IOException

/**
 * Null content, an unsupported flavor, or an exception thrown while reading all give null, so
 * callers never need their own error handling.
 */
@RequiresEdt
inline fun <reified T> extractTransferDataOfType(content: Transferable?, flavor: DataFlavor): T? {
  return try {
    if (content != null && content.isDataFlavorSupported(flavor)) {
      content.getTransferData(flavor) as? T
    }
    else {
      null
    }
  }
  catch (e: UnsupportedFlavorException) {
    null
  }
  catch (e: IOException) {
    null
  }
}

fun wrapClipboardTransferableIntoModel(content: Transferable?, internal: Boolean): ClipboardContent {
  // Missing text becomes an empty string, so the model's text is never null.
  val text = extractTransferDataOfType<String>(
    content,
    DataFlavor.stringFlavor
  ).orEmpty()

  val localFiles = chooseUploadingCandidates(content)

  return ClipboardContent(text, localFiles, internal)
}

private fun chooseUploadingCandidates(content: Transferable?): List<RemoteFileAddress> {
  // Remote file addresses take precedence over plain local files
  val remoteFiles = extractTransferDataOfType<List<RemoteFileAddress>>(content, remoteFileListDataFlavor)
  if (!remoteFiles.isNullOrEmpty()) {
    return remoteFiles
  }

  // Reached only when no remote addresses were found. For example, /tmp/a.txt read on the host
  // becomes an address with origin Host.
  val files = extractTransferDataOfType<List<File>>(content, DataFlavor.javaFileListFlavor).orEmpty()
  return files.map { file -> toRemoteFileAddress(file.absolutePath) }
}

fun toRemoteFileAddress(localFilePath: String): RemoteFileAddress {
  val ide = if (AppMode.isRemoteDevHost()) SplitIde.Host else SplitIde.Client
  return RemoteFileAddress(localFilePath, ide)
}

fun extractClipboardTransferableFromModel(model: ClipboardContent, acceptableOrigin: SplitIde): Transferable {
  val stringSelection = StringSelection(model.text)

  // only files coming from the acceptable origin are passed on as a file list
  val filteredRemoteFiles = model.remoteFiles
      .filter { it.origin == acceptableOrigin }
      .takeIf { it.isNotEmpty() }

  // Text alone is offered when no file matches. Otherwise text and file list are offered together.
  return if (filteredRemoteFiles != null) {
      val remoteFileList = RemoteFileListTransferable(filteredRemoteFiles)
      CompoundTransferable(stringSelection, remoteFileList)
  } else {
    stringSelection
  }
}
