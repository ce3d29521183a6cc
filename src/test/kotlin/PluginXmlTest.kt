/*
 * Reads every META-INF/plugin.xml the test class loader sees and gathers the plugin's own
 * extension points. It then checks each extension, service, listener and action: the class named
 * must load and be assignable to the type its registration calls for, and a failure names the
 * class.
 */
import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.ide.model.uiautomation.BeControl
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.sh.run.terminal.ShTerminalRunner
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabActionProvider
import fleet.rpc.client.RpcInterceptor
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.wm.StatusBarWidgetFactory
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.Test
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** Every class that plugin.xml names exists and has the type its registration needs. */
class PluginXmlTest {
  /** The type that each host extension point takes; the plugin's own points declare theirs in plugin.xml. */
  private val hostExtensionPoints: Map<String, Class<*>> = mapOf(
    "com.intellij.appStarter" to ApplicationStarter::class.java,
    "com.intellij.actionConfigurationCustomizer" to ActionConfigurationCustomizer::class.java,
    "com.intellij.shTerminalRunner" to ShTerminalRunner::class.java,
    "com.intellij.colorSettingsPage" to ColorSettingsPage::class.java,
    "com.intellij.toolWindow" to ToolWindowFactory::class.java,
    "com.intellij.contentTabActionProvider" to ContentTabActionProvider::class.java,
    "com.intellij.rpcInterceptor" to RpcInterceptor::class.java,
    "com.intellij.postStartupActivity" to ProjectActivity::class.java,
    "com.intellij.statusBarWidgetFactory" to StatusBarWidgetFactory::class.java,
    "com.intellij.statistics.balloonIdsHolder" to BalloonIdsHolder::class.java,
    "com.intellij.logsUploader.logProvider" to com.intellij.ide.logsUploader.LogProvider::class.java,
    "com.intellij.vcs.changeListChangeAssigner" to com.intellij.openapi.vcs.changes.ChangeListChangeAssigner::class.java,
    "com.intellij.distributedTestBridge" to com.intellij.remoteDev.tests.DistributedTestBridge::class.java,
  )

  /**
   * getResources returns all plugin.xml files on the class path, not only the first; each is
   * parsed to its root element and all roots are searched together.
   */
  private val roots: List<Element> = javaClass.classLoader.getResources("META-INF/plugin.xml").toList().map { url ->
    url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
  }

  /**
   * Loading without initialising runs no static initialisers; a missing class fails the test with
   * its name, and since fail never returns, the expression still types as Class.
   */
  private fun load(name: String): Class<*> =
    try {
      Class.forName(name, false, javaClass.classLoader)
    }
    catch (e: ClassNotFoundException) {
      fail("plugin.xml names $name, which does not exist")
    }

  /**
   * Passes when the loaded class is the required type itself or one that extends or implements it.
   */
  private fun assertIs(required: Class<*>, name: String) =
    assertTrue(required.isAssignableFrom(load(name)), "$name is registered as a ${required.name} and is none")

  /**
   * getElementsByTagName matches at any depth, so nested tags are found as well.
   */
  private fun all(tag: String): List<Element> = roots.flatMap { root ->
    val nodes = root.getElementsByTagName(tag)
    (0 until nodes.length).map { nodes.item(it) as Element }
  }

  @Test
  fun `every registered class exists and has the type its registration needs`() {
    // A point without qualifiedName gets the plugin prefix: name "foo" becomes
    // "remote-development.foo". DOM's getAttribute gives an empty string for a missing attribute,
    // which is what ifEmpty catches.
    val ownPoints = all("extensionPoint").associate {
      (it.getAttribute("qualifiedName").ifEmpty { "remote-development." + it.getAttribute("name") }) to load(it.getAttribute("interface"))
    }
    val extensions = all("extensions").flatMap { block ->
      val ns = block.getAttribute("defaultExtensionNs")
      // Only element children count, so text and comment nodes are dropped; each tag takes the
      // block's namespace as prefix, so toolWindow under com.intellij becomes
      // com.intellij.toolWindow.
      val nodes = block.childNodes
      (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }.map { "$ns.${it.tagName}" to it }
    }
    // Without this, a run that found no extensions would check nothing and still pass.
    assertTrue(extensions.isNotEmpty())
    for ((point, element) in extensions) {
      when (point) {
        "com.intellij.applicationService", "com.intellij.projectService" -> {
          // Services name no extension point type: the implementation must load, and when an
          // interface is given it must implement it.
          val implementation = element.getAttribute("serviceImplementation")
          load(implementation)
          element.getAttribute("serviceInterface").takeIf { it.isNotEmpty() }?.let { assertIs(load(it), implementation) }
        }
        else -> {
          // Host points are looked up first, then the plugin's own; a point in neither fails the
          // test instead of passing unchecked.
          val required = hostExtensionPoints[point] ?: ownPoints[point] ?: fail("no type is known for the extension point $point")
          // The class is taken from implementation, else implementationClass, else factoryClass.
          assertIs(required, element.getAttribute("implementation").ifEmpty { element.getAttribute("implementationClass") }.ifEmpty { element.getAttribute("factoryClass") })
          // An optional control class must be a BeControl.
          element.getAttribute("control").takeIf { it.isNotEmpty() }?.let { assertIs(BeControl::class.java, it) }
        }
      }
    }
    // Each listener class must implement the interface its topic attribute names.
    for (listener in all("listener")) assertIs(load(listener.getAttribute("topic")), listener.getAttribute("class"))
    for (action in all("action")) assertIs(AnAction::class.java, action.getAttribute("class"))
  }
}
