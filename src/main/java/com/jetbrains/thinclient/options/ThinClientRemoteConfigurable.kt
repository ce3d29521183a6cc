/*
 * Shows a settings page whose content and optional top area are built on a remote side and
 * delivered through reactive protocol models. createComponent returns a loading panel and
 * registers a ConfigurableModel in the settings session, bound to a nested lifetime. Once the
 * panel is added to a component hierarchy, it requests the content and, if isAvailable is true,
 * the top component. Views that arrive are put into a shared direct-transfer cache, whose eviction
 * callbacks may later remove them again. isModified, apply and reset are forwarded as signals on
 * the model, and disposeUIResources ends the lifetime, which unregisters everything bound to it.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.Configurable.NoMargin
import com.intellij.openapi.options.Configurable.NoScroll
import com.intellij.openapi.options.Configurable.TopComponentController
import com.intellij.openapi.options.Configurable.TopComponentProvider
import com.intellij.openapi.options.Configurable.VariableProjectAppLevel
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.options.newEditor.ConfigurableMarkerProvider
import com.intellij.openapi.options.newEditor.ConfigurableProjectProvider
import com.intellij.openapi.options.newEditor.ExternalUpdateRequest
import com.intellij.openapi.options.newEditor.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.ComponentUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableChild
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.protocol.IPermittedModalities
import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.ActionListener
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener
import org.jetbrains.annotations.Contract

/**
 * Settings page backed by a remote configurable.
 *
 * The content component and the top component are requested from the remote side lazily,
 * once the page is shown.
 */
open class ThinClientRemoteConfigurable(
  private val settingsSession: RemoteSettingsSession,
  private val session: ClientAppSession,
  private val configurableInfo: ConfigurableInfo)
  : HierarchicalConfigurable,
    Weighted, TopComponentProvider,
    VariableProjectAppLevel,
    ConfigurableProjectProvider, ConfigurableMarkerProvider,
    NoScroll,
    NoMargin,
    SearchableConfigurable,
    RemoteConfigurableMarker {

  companion object {
    private val encryptedStrings: Array<String?> = decodeStringTable()
    /**
     * Holds each string once decryptString has produced it, and is shared by all instances of the
     * class.
     */
    private val decryptedStrings = arrayOfNulls<String>(26)

    @JvmField
    val LOG = logger<ThinClientRemoteConfigurable>()

    // Unpacks the encrypted string table: each segment holds chunks whose length is stored before them
    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(26)
      var count = 0
      for ((data, firstChunkLength, key) in listOf(Triple("", 15, 77), Triple("", 8, 24))) {
        var chunkLength = firstChunkLength
        var position = -1
        while (true) {
          position++
          val chars = data.substring(position, position + chunkLength).toCharArray()
          for (n in chars.indices) {
            chars[n] = (chars[n].code xor (key xor chunkMask(n % 7))).toChar()
          }
          table[count++] = String(chars).intern()
          position += chunkLength
          if (position >= data.length) break
          chunkLength = data[position].code
        }
      }
      return table
    }

    private fun chunkMask(index: Int): Int = when (index) {
      0 -> 51; 1 -> 91; 2 -> 96; 3 -> 118; 4 -> 19; 5 -> 105
      else -> 1
    }

    // Decrypts an entry of the string table on first use and caches it
    private fun decryptString(selector: Int, seed: Int, key: Int): String {
      val slot = (selector xor key xor 0xffff92a8.toInt()) and 0xffff
      // A cached entry is returned unchanged, so later calls for the same slot never use their
      // seed argument.
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val offset = substitute(chars[0].code and 0xff)
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (n in chars.indices) {
        if (n % 2 == 0) {
          chars[n] = (chars[n].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[n].code) and 0xff
        }
        else {
          chars[n] = (chars[n].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[n].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }

    private fun substitute(value: Int): Int = when (value) {
      0 -> 22; 1 -> 19; 2 -> 87; 3 -> 180; 4 -> 14; 5 -> 49; 6 -> 25; 7 -> 165
      8 -> 4; 9 -> 23; 10 -> 52; 11 -> 134; 12 -> 162; 13 -> 243; 14 -> 60; 15 -> 36
      16 -> 199; 17 -> 172; 18 -> 214; 19 -> 237; 20 -> 32; 21 -> 38; 22 -> 253; 23 -> 154
      24 -> 51; 25 -> 231; 26 -> 1; 27 -> 53; 28 -> 169; 29 -> 238; 30 -> 152; 31 -> 144
      32 -> 77; 33 -> 20; 34 -> 176; 35 -> 149; 36 -> 103; 37 -> 137; 38 -> 39; 39 -> 129
      40 -> 21; 41 -> 248; 42 -> 173; 43 -> 208; 44 -> 244; 45 -> 97; 46 -> 228; 47 -> 18
      48 -> 216; 49 -> 55; 50 -> 178; 51 -> 43; 52 -> 183; 53 -> 112; 54 -> 188; 55 -> 164
      56 -> 219; 57 -> 133; 58 -> 75; 59 -> 57; 60 -> 234; 61 -> 65; 62 -> 33; 63 -> 207
      64 -> 211; 65 -> 230; 66 -> 114; 67 -> 116; 68 -> 107; 69 -> 48; 70 -> 171; 71 -> 126
      72 -> 175; 73 -> 204; 74 -> 217; 75 -> 170; 76 -> 205; 77 -> 141; 78 -> 128; 79 -> 94
      80 -> 7; 81 -> 130; 82 -> 146; 83 -> 249; 84 -> 168; 85 -> 139; 86 -> 67; 87 -> 157
      88 -> 135; 89 -> 64; 90 -> 202; 91 -> 210; 92 -> 101; 93 -> 95; 94 -> 109; 95 -> 255
      96 -> 15; 97 -> 81; 98 -> 17; 99 -> 72; 100 -> 98; 101 -> 218; 102 -> 92; 103 -> 42
      104 -> 46; 105 -> 160; 106 -> 229; 107 -> 206; 108 -> 155; 109 -> 158; 110 -> 131; 111 -> 220
      112 -> 252; 113 -> 213; 114 -> 93; 115 -> 40; 116 -> 3; 117 -> 132; 118 -> 136; 119 -> 96
      120 -> 225; 121 -> 191; 122 -> 105; 123 -> 233; 124 -> 251; 125 -> 222; 126 -> 2; 127 -> 50
      128 -> 193; 129 -> 6; 130 -> 89; 131 -> 61; 132 -> 35; 133 -> 12; 134 -> 150; 135 -> 10
      136 -> 221; 137 -> 196; 138 -> 11; 139 -> 69; 140 -> 78; 141 -> 100; 142 -> 184; 143 -> 247
      144 -> 16; 145 -> 27; 146 -> 223; 147 -> 88; 148 -> 45; 149 -> 163; 150 -> 174; 151 -> 91
      152 -> 5; 153 -> 85; 154 -> 226; 155 -> 123; 156 -> 90; 157 -> 44; 158 -> 224; 159 -> 24
      160 -> 147; 161 -> 138; 162 -> 185; 163 -> 31; 164 -> 125; 165 -> 177; 166 -> 26; 167 -> 250
      168 -> 37; 169 -> 30; 170 -> 118; 171 -> 76; 172 -> 145; 173 -> 70; 174 -> 59; 175 -> 117
      176 -> 63; 177 -> 156; 178 -> 84; 179 -> 189; 180 -> 142; 181 -> 113; 182 -> 127; 183 -> 119
      184 -> 124; 185 -> 41; 186 -> 212; 187 -> 111; 188 -> 245; 189 -> 71; 190 -> 200; 191 -> 254
      192 -> 79; 193 -> 232; 194 -> 120; 195 -> 66; 196 -> 47; 197 -> 13; 198 -> 227; 199 -> 74
      200 -> 179; 201 -> 29; 202 -> 186; 203 -> 167; 204 -> 110; 205 -> 83; 206 -> 153; 207 -> 9
      208 -> 28; 209 -> 148; 210 -> 99; 211 -> 80; 212 -> 143; 213 -> 201; 214 -> 187; 215 -> 121
      216 -> 197; 217 -> 8; 218 -> 246; 219 -> 192; 220 -> 209; 221 -> 140; 222 -> 240; 223 -> 56
      224 -> 106; 225 -> 195; 226 -> 54; 227 -> 73; 228 -> 115; 229 -> 194; 230 -> 159; 231 -> 58
      232 -> 68; 233 -> 236; 234 -> 166; 235 -> 161; 236 -> 215; 237 -> 203; 238 -> 198; 239 -> 104
      240 -> 34; 241 -> 82; 242 -> 0; 243 -> 108; 244 -> 242; 245 -> 241; 246 -> 181; 247 -> 182
      248 -> 190; 249 -> 122; 250 -> 86; 251 -> 239; 252 -> 62; 253 -> 151; 254 -> 235
      else -> 102
    }
  }

  /**
   * Every subscription, the loading panel's disposable and the model registration are bound to
   * this one lifetime, so terminating it in disposeUIResources ends all of them together.
   */
  private val mySwingComponentLifetimeDefinition =
    ThinClientRemoteSettingsManager.getInstance(session).defineNestedLifetime()

  private val mySwingComponentLifetime
    get() = mySwingComponentLifetimeDefinition.lifetime

  /**
   * Created in createComponent and null before that. Until then requestContent and
   * requestTopComponent throw, and isModified, apply and reset do nothing.
   */
  private var myConfigurableModel: ConfigurableModel? = null

  //holds the content component while it is being loaded
  private var myLoadingPanel: JBLoadingPanel? = null

  //assigned if the bottom component (content component) is available at the moment
  private var myLoadingPanelContent: JComponent? = null
  //tracks whether the loading panel is shown in the UI
  private var isLoadingPanelVisible = false

  // component received for the top area
  private var myTopComponent: JComponent? = null
  // panel handed to the top component controller, created only if a top component is provided
  private val myTopComponentPanel = lazy {
    // Evaluated on first access. When the configurable does not provide a top component, the value
    // is null, and getCenterComponent then throws IllegalStateException.
    if (isAvailable())
      JPanel(BorderLayout()) else null
  }

  //tracks whether the top component panel is shown in the UI
  private var isTopComponentPanelVisible = false

  // controller passed by the settings editor
  private var localTopComponentController : TopComponentController? = null
  // remote model that drives the local controller
  private var remoteTopComponentControllerModel : TopComponentControllerModel? = null

  //the remote controller model is linked only once;
  //termination or disposal of the top component resets this, so it gets linked again
  private var isRemoteTopComponentControllerLinked = false

  private var overriddenId: String? = null

  private var overriddenParentId: String? = null

  /**
   * Built during construction through getProject, so the cache is the one for the project named in
   * configurableInfo, or for none if it has no project id.
   */
  val directTransferComponentsCache =
    ThinClientRemoteSettingsManager
      .getInstance(session)
      .getDirectTransferComponentsCache(project)

  /**
   * When the lifetime ends, the received views are dropped from the shared cache so their eviction
   * callbacks can no longer touch this page. The link flag is cleared so a controller would be
   * linked again.
   */
  init {
    mySwingComponentLifetime.onTermination {
      LOG.trace(decryptString(-1891733310 + -(-27981).toChar().code, -1891733310 + -(-22939).toChar().code,
                              110812048018601L.toInt()) + this.id)
      myLoadingPanelContent?.let {
        directTransferComponentsCache.remove(it)
      }
      myTopComponent?.let {
        directTransferComponentsCache.remove(it)
      }
      isRemoteTopComponentControllerLinked = false
    }
  }

  fun overrideId(newId: String) {
    overriddenId = newId
  }

  fun overrideParentId(newParentId: String) {
    overriddenParentId = newParentId
  }

  /**
   * An id set through overrideId takes precedence. The model registration in createComponent still
   * uses configurableInfo.id.
   */
  override fun getId(): String {
    return overriddenId?: configurableInfo.id
  }

  override fun createComponent(): JComponent? {
    IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()

    // The disposable is nested in the component lifetime, so the loading panel is disposed when
    // disposeUIResources terminates it.
    val loadingPanel = JBLoadingPanel(
      BorderLayout(),
      mySwingComponentLifetime.createNestedDisposable())
    loadingPanel.name = decryptString(582999360 + (-15738).toChar().code, 583130430 - (-4321).toChar().code,
                                      139869321891179L.toInt())
    myLoadingPanel = loadingPanel
    // The loading indicator stays on until setLoadedContent calls stopLoading, once the remote
    // content has arrived.
    loadingPanel.startLoading()
    loadingPanel.addAncestorListener(object : AncestorListener {
      // Runs every time the panel is added to a hierarchy. Both request methods return early while
      // their marker is still set, so showing the page again does not request anything twice.
      // After a dispose clears a marker, the next show requests the content again.
      override fun ancestorAdded(event: AncestorEvent) {
        isLoadingPanelVisible = true
        requestContent()
        if (isAvailable()) {
          requestTopComponent()
        }
      }

      override fun ancestorRemoved(event: AncestorEvent) {
        // disposeContentComponentIfPossible reads this flag and never removes content while the
        // panel is shown.
        isLoadingPanelVisible = false
      }

      override fun ancestorMoved(event: AncestorEvent) {}
    })

    //track visibility of the top component panel if available
    if (isAvailable()) {
      // Tracked separately from the loading panel, because disposeTopComponentIfPossible checks
      // whether the top panel itself is shown.
      myTopComponentPanel.value?.addAncestorListener(object : AncestorListenerAdapter() {
        override fun ancestorAdded(event: AncestorEvent) {
          isTopComponentPanelVisible = true
        }

        override fun ancestorRemoved(event: AncestorEvent) {
          isTopComponentPanelVisible = false
        }
      })
    }

    val configurableModel = ConfigurableModel(configurableInfo.id)
    // Each change of the remote modified flag asks the settings editor to query isModified again,
    // which updates its Apply state.
    configurableModel.isModified.advise(mySwingComponentLifetime) {
      //ask the settings editor to re-check the modification state
      ApplicationManager.getApplication().messageBus.syncPublisher(ExternalUpdateRequest.TOPIC).requestUpdate(this)
    }
    myConfigurableModel = configurableModel
    // Registering the model in the session lets the remote side find it under this id. The put is
    // bound to the lifetime, so the entry lasts only as long as the lifetime does.
    settingsSession.configurablesModels.put(mySwingComponentLifetime, configurableInfo.id, configurableModel)
    return loadingPanel
  }

  /**
   * Places a new ConfigurableComponent marker on the model and waits for the remote side to fill
   * in its content. That content becomes a Swing view and replaces the loading indicator.
   */
  fun requestContent() {
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()
    val existingBeControlMarker = configurableModel.contentComponent.value
    // A non-null marker means a request is pending or its content is loaded.
    // disposeContentComponentIfPossible sets it back to null.
    if (existingBeControlMarker != null) return

    val beControlMarker = ConfigurableComponent()
    // The subscription is made before the marker is published below, so the first content value
    // cannot be missed. adviseOnce handles only that first value.
    beControlMarker.content
      .adviseOnce(mySwingComponentLifetime) { contentModel ->
        val stringKey = 119106175957838L.toInt()
        // A BeControl content becomes its bound view, an empty content becomes a locally built
        // page, and any other type fails with an error naming its class.
        val configurableComponentContent = when (contentModel) {
          is BeControlConfigurableComponentContent -> {
            contentModel.beControl.getView(mySwingComponentLifetime)
          }
          is EmptyConfigurableComponentContent -> {
            createDefaultContent()
          }
          else -> {
            error(decryptString(1857130830 - 10071, 1857130830 - 5204, stringKey) + contentModel::class.java)
          }
        }
        LOG.trace(decryptString(1857130830 - 10074, 1857130830 - 29110, stringKey) + this.id)
        // The view goes to the front of the shared cache. When the cache evicts it, the callback
        // tries to free it, subject to the visibility and cache checks there.
        directTransferComponentsCache
          .putAsFirst(configurableComponentContent) {
            disposeContentComponentIfPossible()
          }
        // Needs the loading panel from createComponent, so content that arrives before
        // createComponent has run would throw here.
        setLoadedContent(myLoadingPanel ?: throw IllegalStateException(), configurableComponentContent)
      }
    configurableModel.contentComponent.set(beControlMarker)
  }

  /**
   * Works like requestContent for the top area, but listens to two independent values: the top
   * view, which is placed into the top panel, and the controller model, which is linked to the
   * local controller.
   */
  fun requestTopComponent() {
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()
    val existingBeControlMarker = configurableModel.topComponentModel.value
    if (existingBeControlMarker != null) return

    val topComponentModel = TopComponentModel()
    topComponentModel.topComponent
      .adviseOnce(mySwingComponentLifetime) {
          val stringKey = 118220801817411L.toInt()
          val view = it.getView(mySwingComponentLifetime)
          myTopComponent = view
          LOG.trace(decryptString(-1826984730 - 17127, 1826984730 + 20597, stringKey) + id)
          directTransferComponentsCache
            .putAsFirst(view) {
              disposeTopComponentIfPossible()
            }

          // The panel is null only when isAvailable is false. The ancestor listener calls this
          // method only when isAvailable is true.
          val topComponentPanel = myTopComponentPanel.value
                                  ?: error(decryptString(-1826984730 - 17128, 1826984730 + 25069, stringKey))

          topComponentPanel.add(view, decryptString(-1826984730 - 17156, -1826984730 - 2676, stringKey))
          topComponentPanel.revalidate()
      }
    // The remote controller model can arrive before or after getCenterComponent supplies the local
    // controller. Both paths call tryToLinkRemoteTopComponentController, and linking happens on
    // whichever call comes second.
    topComponentModel.topComponentControllerModel.adviseOnce(mySwingComponentLifetime) { topComponentControllerModel ->
      remoteTopComponentControllerModel = topComponentControllerModel
      tryToLinkRemoteTopComponentController()
    }

    configurableModel.topComponentModel.set(topComponentModel)
  }

  /**
   * Records the component so removeLoadedContent and the dispose logic can find it later.
   */
  private fun setLoadedContent(loadingPanel: JBLoadingPanel, component: JComponent) {
    loadingPanel.stopLoading()
    myLoadingPanelContent = component
    loadingPanel.add(component, decryptString(848285040 - (-6570).toChar().code, 848153970 + (-7928).toChar().code,
                                              28002338567604L.toInt()))
    component.revalidate()
  }

  /**
   * Puts the panel back into its initial loading state, so the next requestContent can fill it
   * again.
   */
  private fun removeLoadedContent(loadingPanel: JBLoadingPanel) {
    //Content panel may be null
    myLoadingPanelContent?.let { component ->
      myLoadingPanel?.contentPanel?.remove(component)
    }
    myLoadingPanelContent = null
    loadingPanel.startLoading()
  }

  /**
   * Builds the page used when the remote side sends empty content. It shows a centred message when
   * there are no children, or otherwise a header with one link per child inside a scroll pane.
   */
  private fun createDefaultContent(): JComponent {
    val stringKey = 137148414565576L.toInt()
    val panel = BorderLayoutPanel()
    panel.border = JBUI.Borders.empty(11, 16, 16, 16)
    val children = configurableInfo.children
    // For example, a configurable whose children are null or an empty list gets only the centred
    // label, with a preferred size of 800 by 600.
    if (children.isNullOrEmpty()) {
      val label = JLabel(IdeBundle.message(decryptString(-1518839160 + -(-13279).toChar().code, -1518839160 - 27063, stringKey)),
                         SwingConstants.CENTER)
      panel.add(decryptString(-1518839160 + -(-13281).toChar().code, -1518839160 + -(-27505).toChar().code, stringKey), label)
      panel.preferredSize = JBUI.size(800, 600)
      return panel
    }
    else {
      // The description is preferred as the header, and the display name is used when there is
      // none.
      val header = configurableInfo.description ?: configurableInfo.displayName
      val label = JLabel(header)
      panel.addToTop(label)
      val childPanel = JPanel()
      childPanel.setLayout(BoxLayout(childPanel, BoxLayout.Y_AXIS))
      childPanel.add(Box.createVerticalStrut(10))
      panel.add(childPanel, decryptString(-1518839160 + -(-13281).toChar().code, -1518839160 + -(-27505).toChar().code, stringKey))
      for (item in children) {
        // Items that are not ConfigurableChild instances get no link.
        val child = item as? ConfigurableChild ?: continue
        val listener = ActionListener {
          val listenerKey = 128623996149203L.toInt()
          // The target is resolved only when the link is clicked, by the child id within this
          // configurable's project, so it reflects the configurables that exist at that moment.
          val localConfigurable = ThinClientRemoteSettingsConfigurationGroupsHelper.getInstance(session)
            .getConfigurableFromId(getProject(), child.id)

          if (localConfigurable == null) {
            LOG.warn(decryptString(1684380570 + 29650, 1684380570 + (-26652).toChar().code, listenerKey) + child.id +
                     decryptString(1684380570 + 29641, 1684380570 + (-25351).toChar().code, listenerKey))
            return@ActionListener
          }

          // The editor is found by walking up from the panel. If the page is not inside a
          // SettingsEditor, the click does nothing.
          val editor = ComponentUtil.getParentOfType(SettingsEditor::class.java, panel)
          if (editor != null) {
            editor.select(localConfigurable)
          }
        }
        val link = ActionLink(child.displayName, listener)
        link.border = JBUI.Borders.empty(1, 17, 3, 1)
        childPanel.add(link)
      }
      // The true argument creates the scroll pane without a border. Horizontal scrolling is turned
      // off, so the panel must fit the available width.
      val scrollPane = ScrollPaneFactory.createScrollPane(panel, true)
      scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
      return scrollPane
    }
    return panel
  }

  override fun isModified(): Boolean {
    // Fires a re-check on the remote side but returns the last known value at once. A change
    // reported later arrives through the isModified subscription set up in createComponent, which
    // asks the editor to call this again.
    myConfigurableModel?.checkIsModified?.fire()
    return myConfigurableModel?.isModified?.value ?: false
  }

  override fun apply() {
    // Before createComponent there is no model, so nothing is applied.
    myConfigurableModel?.let { configurableModel ->
      configurableModel.apply.fire(Unit)
    }
  }

  override fun reset() {
    myConfigurableModel?.let { configurableModel ->
      val contentComponent = configurableModel
        .contentComponent
        .value?.content?.valueOrNull

      //reset is sent only once the content has been received
      (configurableModel.takeIf {
        // The reset signal is fired only when the content marker already holds content. Before the
        // content has arrived, the call does nothing.
        contentComponent != null
      }?.reset)?.fire(Unit)
    }
  }

  override fun disposeUIResources() {
    // Ends every subscription and registration made through the component lifetime, and runs the
    // cleanup set up in init.
    mySwingComponentLifetimeDefinition.terminate()
  }

  @NlsContexts.ConfigurableName
  @Contract(pure = true)
  override fun getDisplayName(): String {
    return configurableInfo.displayName
  }

  override fun getParentId(): String? {
    return overriddenParentId?: configurableInfo.parentId
  }

  override fun addChild(configurable: Configurable?): HierarchicalConfigurable {
    // A null child is ignored and this configurable is returned. Otherwise it is wrapped together
    // with the child.
    return configurable?.let { ThinClientCompositeConfigurableWrapper(this, it) } ?: this
  }

  /**
   * Decides whether a top panel is created and whether a top component is requested.
   */
  override fun isAvailable(): Boolean {
    return configurableInfo.isTopComponentProvider
  }

  override fun getCenterComponent(controller: TopComponentController): Component {
    // The controller is kept so that a remote controller model arriving later can still be linked
    // to it.
    localTopComponentController = controller
    tryToLinkRemoteTopComponentController()
    return myTopComponentPanel.value ?: throw IllegalStateException()
  }

  /**
   * Links only when both the local controller and the remote model are present. The flag stops a
   * second call from adding duplicate subscriptions.
   */
  private fun tryToLinkRemoteTopComponentController() {
    val localController = localTopComponentController ?: return
    val remoteTopComponentControllerModel = remoteTopComponentControllerModel ?: return

    if (isRemoteTopComponentControllerLinked)
      return

    isRemoteTopComponentControllerLinked = true

    remoteTopComponentControllerModel.topLeftComponent.advise(mySwingComponentLifetime) {
      // A null remote value clears the left component, because the view is mapped only when a
      // value is present.
      val topLeftComponent = it?.getView(mySwingComponentLifetime)
      localController.setLeftComponent(topLeftComponent)
    }

    remoteTopComponentControllerModel.showProgress.advise(mySwingComponentLifetime) {
      localController.showProgress(it)
    }

    remoteTopComponentControllerModel.showProject.advise(mySwingComponentLifetime) {
      localController.showProject(it)
    }

  }

  /**
   * Frees the loaded content only when the cache no longer holds it and the page is not shown.
   * Clearing the model's marker at the end makes the next show request the content again.
   */
  fun disposeContentComponentIfPossible() {
    myLoadingPanelContent?.let { componentToDispose ->
      if (directTransferComponentsCache.contains(componentToDispose))
        return
      if (isLoadingPanelVisible)
        return

      LOG.trace(decryptString(2132115690 - (-11357).toChar().code, -2132115690 - -(-14549).toChar().code,
                              111692787433443L.toInt()) + this.id)

      myLoadingPanel?.let { removeLoadedContent(it) }

      myLoadingPanelContent = null

      myConfigurableModel?.contentComponent?.set(null)
    }
  }

  /**
   * Follows the same rules as disposeContentComponentIfPossible for the top view. It also clears
   * the link flag, so a controller model that arrives after a later request is linked again.
   */
  fun disposeTopComponentIfPossible() {
    myTopComponent?.let { componentToDispose ->
      if (directTransferComponentsCache.contains(componentToDispose))
        return
      if (isTopComponentPanelVisible)
        return

      LOG.trace(decryptString(-1705744980 + -(-3308).toChar().code, 1705876050 - (-15316).toChar().code,
                              103252719624253L.toInt()) + this.id)

      val topComponent = myTopComponent
      if (topComponent != null) {
        myTopComponentPanel.value?.remove(topComponent)
      }

      myTopComponent = null

      val topComponentModel = myConfigurableModel?.topComponentModel
      if (topComponentModel == null) {
        isRemoteTopComponentControllerLinked = false
        return
      }

      topComponentModel.set(null)

      isRemoteTopComponentControllerLinked = false
    }
  }

  override fun getWeight(): Int {
    return configurableInfo.weight
  }

  override fun isProjectLevel(): Boolean {
    // A configurable counts as project level exactly when the remote info carries a project id.
    return configurableInfo.projectId != null
  }

  override fun getProject(): Project? {
    // Resolves the project id locally on each call, and returns null for configurables at
    // application level.
    return configurableInfo.projectId?.toProject()
  }

  override fun getMarkerText(): String? {
    // The marker text is kept only on this instance and is not sent to the remote side.
    return markerText
  }

  override fun setMarkerText(text: String?) {
    markerText = text
  }

  private var markerText: String? = null

}
