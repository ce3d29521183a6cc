// Stand-in for the host platform: com.intellij.openapi.application.
package com.intellij.openapi.application

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object ApplicationManager {
  private val instance: Application by lazy { ApplicationImpl() }

  @JvmStatic fun getApplication(): Application = instance
}

/** The host's event dispatch thread. */
val Dispatchers.EDT: CoroutineContext get() = Dispatchers.Swing

class ModalityState private constructor(private val name: String) {
  override fun toString(): String = name

  /** Whether work meant for [requested] may run in this state. */
  fun accepts(requested: ModalityState): Boolean = requested === ANY || this === NON_MODAL || requested === this

  companion object {
    private val ANY = ModalityState("ANY")
    private val NON_MODAL = ModalityState("NON_MODAL")
    private val MODAL = ModalityState("MODAL")
    @JvmStatic fun any(): ModalityState = ANY
    @JvmStatic fun nonModal(): ModalityState = NON_MODAL
    @JvmStatic fun defaultModalityState(): ModalityState = NON_MODAL
    /** Modal while a modal dialog shows. */
    @JvmStatic fun current(): ModalityState =
      if (java.awt.Window.getWindows().any { it is java.awt.Dialog && it.isModal && it.isVisible }) MODAL else NON_MODAL
  }
}

/** Carries a modality state in a coroutine context. */
class ModalityStateElement(val modality: ModalityState) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext = ModalityStateElement(this)

/** The host's folders: under idea.home.path, or the user's home when it is not set. */
object PathManager {
  @JvmStatic fun getHomePath(): String = System.getProperty("idea.home.path") ?: System.getProperty("user.home")
  @JvmStatic fun getConfigDir(): Path = Paths.get(System.getProperty("idea.config.path") ?: "${getHomePath()}/config")
  @JvmStatic fun getSystemDir(): Path = Paths.get(System.getProperty("idea.system.path") ?: "${getHomePath()}/system")
  @JvmStatic fun getLogPath(): String = System.getProperty("idea.log.path") ?: "${getSystemDir()}/log"
  @JvmStatic fun getLogDir(): Path = Paths.get(getLogPath())
}

/** Starts the program under the command name it is registered with. */
interface ApplicationStarter {
  val isHeadless: Boolean get() = true
  /** 1: on the EDT, non-modal; 2: on the EDT in any modality; 3: outside the EDT. */
  val requiredModality: Int get() = 1

  fun getCommandName(): String? = null
  fun premain(args: List<String>) {}
  fun main(args: List<String>) {}
}

abstract class ModernApplicationStarter : ApplicationStarter {
  open val canProcessExternalCommandLine: Boolean get() = false

  abstract suspend fun start(args: List<String>)

  open suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): com.intellij.ide.CliResult? =
    com.intellij.ide.CliResult(1, "${javaClass.name} does not take a command line from another process")

  final override fun main(args: List<String>) {
    Logger.getInstance(javaClass).error("a modern starter is started with start(), not main()")
  }
}

/** The running product; the stand-in takes its name from the idea.product.name property. */
abstract class ApplicationInfo {
  val name: String get() = System.getProperty("idea.product.name", "IDE")
  open fun getVersionName(): String = name

  companion object {
    @JvmStatic fun getInstance(): ApplicationInfo = com.intellij.openapi.application.impl.ApplicationInfoImpl.getShadowInstance()
  }
}

object ApplicationNamesInfo {
  @JvmStatic fun getInstance(): ApplicationNamesInfo = this
  fun getFullProductName(): String = ApplicationInfo.getInstance().name
}

/** Runs [action] with write-intent; the stand-in's model has no lock, so it runs as it is. */
inline fun <T> writeIntentReadAction(action: () -> T): T = action()
