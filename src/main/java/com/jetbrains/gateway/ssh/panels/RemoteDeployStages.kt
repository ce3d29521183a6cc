package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.application.EDT
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.gateway.remote.RemoteRecentConnectionUiData
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.IdeStatus
import com.jetbrains.gateway.ssh.IdeWithStatus
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.RemoteHostSystemSettings
import com.jetbrains.gateway.ssh.util.IdeInstallDir
import com.jetbrains.gateway.ssh.util.PathValidationResult
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.awt.Component
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

/** A product's own rules for its project folder on the host; registered for the product it names. */
interface ProductCustomizer {
  val product: IntelliJPlatformProduct
  fun getProjectDirectoryLabel(): String
  suspend fun validate(path: String, accessor: HighLevelHostAccessor): PathValidationResult

  companion object {
    private val EP_NAME = ExtensionPointName<ProductCustomizer>("com.jetbrains.gateway.ssh.panels.ProductCustomizer")

    fun getInstances(): Map<IntelliJPlatformProduct, ProductCustomizer> = EP_NAME.extensionList.associateBy { it.product }
  }
}

/** Puts the host's default install folder in the install path field. */
suspend fun onEnterPrepareInstallPath(panel: LocateRemoteProjectPanel<*>) {
  val installDir = IdeInstallDir.getDefault(panel.hostAccessor.getHomeDir())
  withContext(Dispatchers.EDT) { panel.installPathTextField.text = installDir.path.rawValue }
}

/**
 * Finds the IDEs installed in the host's default install folder, one folder per build named `<platform prefix>-<build>`, and
 * offers them before the suggestion to download.
 */
suspend fun onEnterCheckRemoteHost(panel: LocateRemoteProjectPanel<*>, settings: RemoteHostSystemSettings) {
  val accessor = panel.hostAccessor
  val installDir = IdeInstallDir.getDefault(accessor.getHomeDir()).path.rawValue
  val installed = accessor.listDirectory(installDir).orEmpty().sorted().mapNotNull { name ->
    val product = IntelliJPlatformProduct.entries.firstOrNull { name.startsWith(it.platformPrefix + "-") } ?: return@mapNotNull null
    val build = name.removePrefix(product.platformPrefix + "-")
    IdeWithStatus(product, build, IdeStatus.ALREADY_INSTALLED, null, "$installDir/$name", build, null)
  }
  withContext(Dispatchers.EDT) {
    val suggestions = panel.separateIDEsAddManageInstalled(installed)
    for (item in suggestions.asReversed()) panel.comboBoxModel.insertElementAt(item, 0)
    suggestions.firstOrNull()?.let { panel.comboBoxModel.selectedItem = it }
    // Only installed builds are offered: with none, the suggestion list has nothing to go forward with
    panel.ideVersionsLoaded.set(suggestions.isNotEmpty())
    panel.updateForwardButtonText()
  }
}

/** How a recents view lists a kind of connection, and opens one: the one at [index] of those [getRecents] gave. */
interface RecentConnectionsAdapter<T, C> {
  fun getRecents(): List<T>
  fun getPresentableName(item: T): String
  fun open(index: Int, setContent: (Component) -> Unit)
}

/** Lists the recent connections of a kind, each a button that opens it; with none, it shows the prompt. */
class RemoteRecentConnectionsPanel<T, C>(lifetime: Lifetime, setViewport: (Component) -> Unit, private val setContent: (Component) -> Unit,
                                         private val adapter: RecentConnectionsAdapter<T, C>, private val uiData: RemoteRecentConnectionUiData) {
  val component = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

  init {
    update()
    setViewport(component)
  }

  /** Lists the recents there are now. */
  fun update() {
    component.removeAll()
    val recents = adapter.getRecents()
    if (recents.isEmpty()) {
      component.add(JLabel(uiData.title, uiData.icon, JLabel.LEFT))
      uiData.promptLines.forEach { component.add(JLabel(it)) }
    }
    else recents.forEachIndexed { index, item ->
      component.add(JButton(adapter.getPresentableName(item)).apply { addActionListener { adapter.open(index, setContent) } })
    }
    component.revalidate()
  }
}
