/*
 * Lets a guest delete the selected files. It is enabled when any selected virtual file is local
 * and writable, and deletion recursively removes each such file or directory from disk, skipping
 * the rest.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DeleteProvider
import java.nio.file.Paths

/** Deletes the local files a guest selected in its project view. */
internal object BackendProjectViewDeleteElementProvider : DeleteProvider {
  override fun canDeleteElement(dataContext: DataContext): Boolean =
    dataContext.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)?.any { it.isInLocalFileSystem && it.isWritable } == true

  override fun deleteElement(dataContext: DataContext) {
    dataContext.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY).orEmpty().filter { it.isInLocalFileSystem && it.isWritable }
      .forEach { Paths.get(it.path).toFile().deleteRecursively() }
  }
}
