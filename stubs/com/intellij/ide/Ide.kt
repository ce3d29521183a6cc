// Stand-in for the host platform: com.intellij.ide.
package com.intellij.ide

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.util.messages.Topic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** What a command line ended in: an exit code and an optional message. */
class CliResult(val exitCode: Int, val message: String?) {
  override fun toString(): String = "exit code $exitCode" + (message?.let { ": $it" } ?: "")

  companion object {
    @JvmField val OK = CliResult(0, null)
  }
}

interface AppLifecycleListener {
  fun appFrameCreated(commandLineArgs: List<String>) {}
  fun appWillBeClosed(isRestart: Boolean) {}

  companion object {
    @JvmField val TOPIC = Topic(AppLifecycleListener::class.java)
  }
}

private const val APP_STARTER = "com.intellij.appStarter"

/** Creates the application starter registered in plugin.xml under the command name [id]. */
fun findStarter(id: String): ApplicationStarter? =
  PluginXml.extensions(APP_STARTER).firstOrNull { it.getAttribute("id") == id }
    ?.let { PluginXml.instantiate(PluginXml.loadClass(it.getAttribute("implementation"))) as ApplicationStarter }

/** The command name that plugin.xml registers [starter]'s class under. */
fun getCommandNameFromExtension(starter: ApplicationStarter): String? =
  PluginXml.extensions(APP_STARTER).firstOrNull { it.getAttribute("implementation") == starter.javaClass.name }?.getAttribute("id")

class CommandLineProcessorResult(val future: Deferred<CliResult>)

/** Serves a command line handed over by a second launch: the starter it names processes it. */
object CommandLineProcessor {
  fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult =
    CommandLineProcessorResult(CoroutineScope(Dispatchers.Default).async {
      val starter = args.firstOrNull()?.let(::findStarter) as? ModernApplicationStarter
      if (starter == null || !starter.canProcessExternalCommandLine) CliResult(1, "no starter takes the command line $args")
      else starter.processExternalCommandLine(args, currentDirectory) ?: CliResult.OK
    })
}

/** The folders that new files of an action go to. */
interface IdeView {
  val directories: Array<com.intellij.psi.PsiDirectory>
  val orChooseDirectory: com.intellij.psi.PsiDirectory?
}

/** Copies, cuts and pastes the selected elements of a component, within the host. */
open class CopyPasteDelegator(private val project: com.intellij.openapi.project.Project, private val component: javax.swing.JComponent) {
  open fun getSelectedElements(dataContext: com.intellij.openapi.actionSystem.DataContext): Array<out com.intellij.psi.PsiElement> = emptyArray()

  val copyProvider: com.intellij.openapi.actionSystem.CopyProvider = object : com.intellij.openapi.actionSystem.CopyProvider {
    override fun performCopy(dataContext: com.intellij.openapi.actionSystem.DataContext) { copied = getSelectedElements(dataContext).toList() }
    override fun isCopyEnabled(dataContext: com.intellij.openapi.actionSystem.DataContext) = getSelectedElements(dataContext).isNotEmpty()
  }

  val cutProvider: com.intellij.openapi.actionSystem.CutProvider = object : com.intellij.openapi.actionSystem.CutProvider {
    override fun performCut(dataContext: com.intellij.openapi.actionSystem.DataContext) { copied = getSelectedElements(dataContext).toList() }
    override fun isCutEnabled(dataContext: com.intellij.openapi.actionSystem.DataContext) = getSelectedElements(dataContext).isNotEmpty()
  }

  val pasteProvider: com.intellij.openapi.actionSystem.PasteProvider = object : com.intellij.openapi.actionSystem.PasteProvider {
    override fun performPaste(dataContext: com.intellij.openapi.actionSystem.DataContext) {}
    override fun isPastePossible(dataContext: com.intellij.openapi.actionSystem.DataContext) = copied.isNotEmpty()
    override fun isPasteEnabled(dataContext: com.intellij.openapi.actionSystem.DataContext) = copied.isNotEmpty()
  }

  companion object {
    /** The elements last copied or cut. */
    @Volatile var copied: List<com.intellij.psi.PsiElement> = emptyList()
  }
}
