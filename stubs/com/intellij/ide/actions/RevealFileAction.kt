// Stand-in for the host platform: com.intellij.ide.actions.RevealFileAction.
package com.intellij.ide.actions

import com.intellij.openapi.diagnostic.Logger
import java.awt.Desktop
import java.io.File

object RevealFileAction {
  @JvmStatic fun isSupported(): Boolean = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)

  /** Shows the file's folder in the system's file manager; where there is none, the path is logged. */
  @JvmStatic fun openFile(file: File) =
    if (isSupported()) Desktop.getDesktop().open(file.parentFile) else Logger.getInstance(RevealFileAction::class.java).info("reveal $file")
}
