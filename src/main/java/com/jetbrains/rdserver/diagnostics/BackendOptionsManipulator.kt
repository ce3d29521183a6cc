package com.jetbrains.rdserver.diagnostics

import com.intellij.diagnostic.VMOptions
import java.nio.file.Files

/** Edits the bundled options file of an unattended host, which starts without a user options file. */
internal object BackendOptionsManipulator {
  /** Whether the bundled options file is the one to edit: the user has no options file of their own. */
  fun shouldEditBundledVmOptions(): Boolean = VMOptions.getUserOptionsFile()?.let { !Files.exists(it) } ?: true

  fun setXmxValue(value: Int) {
    VMOptions.setOption(VMOptions.getPlatformOptionsFile() ?: return, VMOptions.MemoryKind.HEAP, value)
  }
}
