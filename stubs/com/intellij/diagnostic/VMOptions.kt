// Stand-in for the host platform: com.intellij.diagnostic (the JVM options files and the service that edits the memory settings).
package com.intellij.diagnostic

import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/** The options files the host starts with: the bundled one under the home folder, the user's under the config folder. */
object VMOptions {
  enum class MemoryKind(val option: String) { HEAP("-Xmx"), MIN_HEAP("-Xms"), METASPACE("-XX:MaxMetaspaceSize="), CODE_CACHE("-XX:ReservedCodeCacheSize=") }

  @JvmStatic fun getPlatformOptionsFile(): Path? = Paths.get(PathManager.getHomePath(), "bin", "vm.options")
  @JvmStatic fun getUserOptionsFile(): Path? = PathManager.getConfigDir().resolve("vm.options")

  /** Puts the option with [value] megabytes in [file], in place of any it had. */
  @JvmStatic fun setOption(file: Path, kind: MemoryKind, value: Int) {
    val lines = if (Files.exists(file)) Files.readAllLines(file).filterNot { it.startsWith(kind.option) } else emptyList()
    Files.createDirectories(file.parent)
    Files.write(file, lines + "${kind.option}${value}m")
  }
}

/** Edits the memory settings of the host. */
interface EditMemorySettingsService {
  fun save(option: VMOptions.MemoryKind, value: Int)
}

/** Saves the memory settings into the user's options file. */
open class EditMemorySettingsServiceImpl : EditMemorySettingsService {
  open fun getUserOptionsFile(): Path? = VMOptions.getUserOptionsFile()

  override fun save(option: VMOptions.MemoryKind, value: Int) {
    VMOptions.setOption(getUserOptionsFile() ?: return, option, value)
  }
}
