// Stand-in for the host platform: com.intellij.vcsUtil.VcsUtil.
package com.intellij.vcsUtil

import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vfs.VirtualFile

object VcsUtil {
  @JvmStatic fun getFilePath(file: VirtualFile): FilePath = FilePath(file.path)
  @JvmStatic fun getFilePath(path: String): FilePath = FilePath(path)
}
