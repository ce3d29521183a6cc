/*
 * Overrides memory-setting edits for the backend: in unattended mode, heap saves go to
 * BackendOptionsManipulator.setXmxValue, and the platform's bundled options file is used when
 * shouldEditBundledVmOptions allows it.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.diagnostic.EditMemorySettingsServiceImpl
import com.intellij.diagnostic.VMOptions
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import java.nio.file.Path

private class BackendEditMemorySettingsService : EditMemorySettingsServiceImpl() {
  override fun getUserOptionsFile(): Path {
    if (UnattendedHostManager.getInstance().isUnattendedMode && BackendOptionsManipulator.shouldEditBundledVmOptions()) {
      return VMOptions.getPlatformOptionsFile()!!
    }

    return super.getUserOptionsFile()!!
  }

  override fun save(option: VMOptions.MemoryKind, value: Int) {
    if (UnattendedHostManager.getInstance().isUnattendedMode) {
      // Only the heap kind is redirected; other memory kinds fall through to the inherited save.
      if (option == VMOptions.MemoryKind.HEAP) {
        BackendOptionsManipulator.setXmxValue(value)
        return
      }
    }

    super.save(option, value)
  }
}
