package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Files
import java.nio.file.Paths

/** Checks the folder the host runs from, which may be a custom install path chosen for it. */
object CustomInstallPathHelper {
  fun checkPath() {
    val home = Paths.get(PathManager.getHomePath())
    if (!Files.isDirectory(home) || !Files.isReadable(home)) {
      Logger.getInstance(CustomInstallPathHelper::class.java).warn("the host's home folder $home is not a readable folder")
    }
  }
}
