/*
 * Publishes a remote settings session for one client app session into the shared protocol model
 * and forwards the client's settings actions to local Configurable objects. bind runs a first
 * refresh on the EDT and then listens for dynamic plugin events. requestRefresh merges repeated
 * requests into one EDT task that creates, replaces or retires the session stored under key. Each
 * new session tracks the configurables the client opened and caches their Swing components; apply
 * or cancel from the client clears both. Log text and the window key name are kept in coded form
 * in the companion and decoded lazily into per-slot caches.
 */
package com.jetbrains.rdserver.options

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.DataManager
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableCardPanel
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.options.newEditor.SettingsTreeView
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.MethodIndirection
import com.jetbrains.codeWithMe.model.RemoteSettingsModel
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.RemoteSettingsSessionKey
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.codeWithMe.model.remoteSettingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.reflect.InvocationTargetException
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * Subscriptions and coroutines started here are bound to lifetime, or to lifetimes nested in it,
 * so they end when it ends.
 */
internal class BackendRemoteSettingsHost(
  private val lifetime: Lifetime,
  private val project: Project?,
  val session: ClientAppSession,
) {
  /**
   * A null project gives a key with a null project id; model.remoteSettingsSessions holds at most
   * one session per key.
   */
  val key: RemoteSettingsSessionKey = RemoteSettingsSessionKey(project?.rdProjectId)
  /**
   * True while a refresh task is queued but has not started yet; requestRefresh uses it to drop
   * duplicate requests.
   */
  private val isRefreshRequested = AtomicBoolean(false)

  /**
   * Keyed by instance identity rather than equals, so two equal configurables still get separate
   * cached components.
   */
  private val initializedConfigurables = IdentityHashMap<Configurable, JComponent>()

  /**
   * Read through the session's protocol on every access rather than stored.
   */
  val model: RemoteSettingsModel get() = session.protocol.remoteSettingsModel

  /**
   * Returns the cached component, or creates one through ConfigurableCardPanel and caches it only
   * when createIfNeeded is true; otherwise a missing entry yields null.
   */
  fun getComponent(configurable: Configurable, createIfNeeded: Boolean): JComponent? {
    var configurableComponent = initializedConfigurables[configurable]
    if (configurableComponent == null && createIfNeeded) {
      configurableComponent = ConfigurableCardPanel.createConfigurableComponent(configurable)
      initializedConfigurables[configurable] = configurableComponent
    }
    return configurableComponent
  }

  /**
   * Calls disposeUIResources on every configurable that has a cached component, then empties the
   * cache so the next getComponent call builds fresh UI.
   */
  private fun disposeComponents() {
    initializedConfigurables.keys.forEach { it.disposeUIResources() }
    initializedConfigurables.clear()
  }

  /**
   * The first refresh finishes on the EDT before the plugin listener is subscribed; the connection
   * is disposed through a disposable nested in lifetime.
   */
  fun bind(): Job = lifetime.coroutineScope.launch {
    withContext(Dispatchers.EDT) {
      refreshRemoteSettingsModel()
    }
    ApplicationManager.getApplication().messageBus
      .connect(lifetime.createNestedDisposable())
      .subscribe(DynamicPluginListener.TOPIC, DynamicPluginListenerHost(this@BackendRemoteSettingsHost))
  }

  fun requestRefresh() {
    // If the flag is already set, a refresh is queued and will see the current model, so this call
    // does nothing.
    if (!isRefreshRequested.compareAndSet(false, true)) {
      return
    }

    lifetime.coroutineScope.launch(Dispatchers.EDT) {
      // The flag is cleared before refreshing, so a request made while this refresh runs queues
      // another task instead of being lost.
      isRefreshRequested.set(false)
      refreshRemoteSettingsModel()
    }
  }

  /**
   * Chooses one of four cases: no session creates one; a session whose canBeDisposed is true is
   * replaced; a session already planned for disposal is left alone; otherwise the session is
   * marked plannedToDispose and a listener waits for canBeDisposed. For example, after a plugin
   * change the live session is marked; once the client sets canBeDisposed to true, requestRefresh
   * runs and the second case replaces it.
   */
  private suspend fun refreshRemoteSettingsModel() {
    val seed = 73028607777981L.toInt()
    val remoteSettingsSession = model.remoteSettingsSessions[key]
    if (remoteSettingsSession == null) {
      LOG.trace(decryptString(-1278863146, -1278852702, seed))
      model.remoteSettingsSessions[key] = createNewSession()
      return
    }

    // Comparing with true treats a null value the same as false.
    if (remoteSettingsSession.canBeDisposed.value == true) {
      LOG.trace(decryptString(-1278863151, 1278865629, seed))
      model.remoteSettingsSessions[key] = createNewSession()
      return
    }

    if (remoteSettingsSession.plannedToDispose.value == true) {
      LOG.trace(decryptString(-1278863149, -1278844276, seed))
      return
    }

    LOG.trace(decryptString(-1278863152, -1278860001, seed))
    // Marked before the listener is added, so any refresh that runs meanwhile takes the
    // plannedToDispose branch and returns.
    remoteSettingsSession.plannedToDispose.set(true)
    // Only a true value leads to requestRefresh; false values are just logged.
    remoteSettingsSession.canBeDisposed.advise(lifetime) { session ->
      LOG.trace(decryptString(328346791, -328360201, 71506582153436L.toInt()) + session)
      if (session) {
        LOG.trace(decryptString(328346784, -328363594, 71506582153436L.toInt()))
        requestRefresh()
      }
    }
  }

  /**
   * Runs on Dispatchers.Default. A session that is not the controller gets an empty
   * RemoteSettingsSession with no configurables or groups and none of the wiring below.
   */
  suspend fun createNewSession(): RemoteSettingsSession = withContext(Dispatchers.Default) {
    if (!session.isController) {
      return@withContext RemoteSettingsSession(listOf(), listOf())
    }

    val storage = BackendConfigurablesStorage(project)
    val remoteSettings = RemoteSettingsSession(storage.configurablesInfos, storage.groupInfos)
    // Filled with each configurable the client opens, read by apply and emptied on apply or
    // cancel.
    val probablyChangedConfigurables = mutableSetOf<UnnamedConfigurable>()

    val groupProvider = BackendTreeGroupProvider(storage)
    val providers = listOf(groupProvider)
    val settings = BackendSettingsImpl(remoteSettings, this@BackendRemoteSettingsHost, probablyChangedConfigurables, providers)

    // This panel is never shown; it is passed to createDirectTransferComponent as the data context
    // component, so lookups through it answer Settings.KEY with settings and every other id with
    // null.
    val dataContextProvider = JPanel()
    // Registration happens only if lifetime is still alive; removal runs when lifetime ends.
    lifetime.bracketIfAlive({
                              DataManager.registerDataProvider(dataContextProvider) { dataId ->
                                if (Settings.KEY.`is`(dataId)) settings else null
                              }
                            }, {
                              DataManager.removeDataProvider(dataContextProvider)
                            })

    // Changes are applied before cleanup, because cleanup empties the set and disposes the
    // components that apply needs.
    remoteSettings.apply.advise(lifetime) {
      applyChangesIfNeed(probablyChangedConfigurables)
      cleanupOnDialogClose(probablyChangedConfigurables)
    }
    remoteSettings.cancel.advise(lifetime) {
      cleanupOnDialogClose(probablyChangedConfigurables)
    }

    val spotlightsManager = BackendSpotlightsManager(project, listOf(groupProvider), remoteSettings, lifetime, lifetime.coroutineScope)
    // Each entry in configurablesModels gets its own lifetime, which ends when that entry is
    // removed.
    remoteSettings.configurablesModels.view(lifetime) { configurableModelLifetime, configurableId, configurableModel ->
      onConfigurableModel(storage, probablyChangedConfigurables, spotlightsManager, dataContextProvider, configurableModelLifetime, configurableId, configurableModel)
    }
    LOG.trace(decryptSessionString(600047514, 600043530, 46021174619209L.toInt()))
    remoteSettings
  }

  private fun cleanupOnDialogClose(probablyChangedConfigurables: MutableSet<UnnamedConfigurable>) {
    probablyChangedConfigurables.clear()
    disposeComponents()
  }

  /**
   * An unknown id gets an error label as content and no other wiring; a known configurable is
   * recorded for apply, and a duplicate add leaves the set unchanged.
   */
  private fun onConfigurableModel(
    storage: BackendConfigurablesStorage,
    probablyChangedConfigurables: MutableSet<UnnamedConfigurable>,
    spotlightsManager: BackendSpotlightsManager,
    dataContextProvider: JPanel,
    configurableModelLifetime: Lifetime,
    configurableId: String,
    configurableModel: ConfigurableModel,
  ) {
    val configurable = storage.getConfigurable(configurableId)
    if (configurable == null) {
      showConfigurableNotFoundError(configurableId, configurableModel, configurableModelLifetime)
      return
    }

    probablyChangedConfigurables.add(configurable)
    initConfigurableModel(configurableModel, configurable, configurableModelLifetime, spotlightsManager, dataContextProvider)
  }

  /**
   * Builds the component eagerly, then maps the model's apply, reset and checkIsModified signals
   * onto the configurable. Each call runs under ClientId.localId, and checkIsModified answers by
   * writing isModified back to the model.
   */
  private fun initConfigurableModel(
    configurableModel: ConfigurableModel,
    configurable: Configurable,
    configurableModelLifetime: Lifetime,
    spotlightsManager: BackendSpotlightsManager,
    dataContextProvider: JComponent,
  ) {
    val component = ClientId.withExplicitClientId(ClientId.localId) { getComponent(configurable, true) }

    // A ConfigurationException is logged and shown in a dialog; any other exception is not caught
    // here.
    configurableModel.apply.advise(configurableModelLifetime) {
      try {
        ClientId.withExplicitClientId(ClientId.localId) { configurable.apply() }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, configurable)
      }
    }
    configurableModel.reset.advise(configurableModelLifetime) { ClientId.withExplicitClientId(ClientId.localId) { configurable.reset() } }
    configurableModel.checkIsModified.advise(configurableModelLifetime) {
      configurableModel.isModified.set(ClientId.withExplicitClientId(ClientId.localId) { configurable.isModified })
    }

    // Each non-null content component model gets its own lifetime, which bounds the spotlight
    // painter and transfer component made for it.
    configurableModel.contentComponent.viewNotNull(configurableModelLifetime) { contentComponentModelLifetime, contentComponentModel ->
      createComponent(contentComponentModel, configurable, component, contentComponentModelLifetime, spotlightsManager, dataContextProvider)
    }

    // Top component wiring is set up only for configurables that provide a top component.
    configurable.asTopComponentProvider()?.also { provider ->
      configurableModel.topComponentModel.viewNotNull(configurableModelLifetime) { lifetime, topComponentModel ->
        createComponent(topComponentModel, provider, lifetime)
      }
    }
  }

  /**
   * Logs the message as an error, then puts it as a label into every non-null content component
   * model the client sets while lifetime lasts.
   */
  private fun showConfigurableNotFoundError(configurableId: String, configurableModel: ConfigurableModel, lifetime: Lifetime) {
    val text = SplitBackendBundle.message(decryptString(-285712136, -285704456, 19589631567000L.toInt()), configurableId)
    LOG.error(text)
    configurableModel.contentComponent.advise(lifetime) { contentComponentModel ->
      contentComponentModel?.also {
        it.content.set(BeControlConfigurableComponentContent(text.label()))
      }
    }
  }

  /**
   * A null component yields EmptyConfigurableComponentContent. Otherwise the component gets a
   * spotlight painter, is wrapped in a direct transfer component using dataContextProvider, and
   * that wrapper becomes the content.
   */
  private fun createComponent(
    contentComponent: ConfigurableComponent,
    configurable: Configurable,
    configurableComponent: JComponent?,
    lifetime: Lifetime,
    spotlightsManager: BackendSpotlightsManager,
    dataContextProvider: JComponent,
  ) {
    configurableComponent
      ?.let { component ->
        spotlightsManager.installSpotlightPainter(component, configurable, lifetime)
        val directTransferComponent = createDirectTransferComponent(lifetime, session, component, dataContextComponent = dataContextProvider)
        (SwingUtilities.getWindowAncestor(component) as? JDialog)?.also {
          it.rootPane?.putClientProperty(SETTINGS_HOST_WINDOW_KEY, true)
        }

        contentComponent.content.set(BeControlConfigurableComponentContent(directTransferComponent))
      }
    ?: contentComponent.content.set(EmptyConfigurableComponentContent())
  }

  /**
   * The controller model is published to topComponentModel before the provider is asked for its
   * center component, which is then wrapped for transfer without a data context component.
   */
  private fun createComponent(
    topComponentModel: TopComponentModel,
    topComponentProvider: Configurable.TopComponentProvider,
    lifetime: Lifetime,
  ) {
    val controllerModel = TopComponentControllerModel()
    topComponentModel.topComponentControllerModel.set(controllerModel)
    val centerComponent = topComponentProvider.getCenterComponent(TopComponentControllerHost(controllerModel, lifetime, this))
    val directTransferComponent = createDirectTransferComponent(lifetime, session, centerComponent)
    topComponentModel.topComponent.set(directTransferComponent)
  }

  /**
   * Runs two passes: first it collects the configurables whose isModified is true, then it applies
   * them. Three clock reads time each pass: measureTimeDelta = t2 - t1 is the check pass, and
   * measureTimeDelta2 = t3 - t1 - (t2 - t1) = t3 - t2 is the apply pass. For example, t1 = 1000,
   * t2 = 1040 and t3 = 1540 give 40 and 500.
   */
  private fun applyChangesIfNeed(probablyChangedConfigurables: Set<UnnamedConfigurable>) {
    val seed = 83434702082096L
    // The clock is read through a reflectively looked-up static method.
    val startArguments = MethodIndirection.lookupArguments()
    val startMethod = MethodIndirection.lookupMethod(-7928044722027762788L, seed)
    val measureTimeStart = try {
      startMethod.invoke(null, *startArguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    var configurableIsModifiedErrorCount = 0
    var configurableApplyErrorCount = 0
    val modifiedConfigurables = ArrayList<UnnamedConfigurable>()
    // An isModified failure is counted, logged and treated as not modified, so the remaining
    // configurables are still checked.
    for (configurable in probablyChangedConfigurables) {
      val needApply = try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.isModified
        }
      }
      catch (error: Throwable) {
        configurableIsModifiedErrorCount++
        LOG.error(error)
        false
      }
      if (needApply) {
        modifiedConfigurables.add(configurable)
      }
    }
    val checkArguments = MethodIndirection.lookupArguments()
    val checkMethod = MethodIndirection.lookupMethod(-7928044722027762788L, seed)
    // Subtracting measureTimeStart applies to the value of the whole try expression.
    val measureTimeDelta = try {
      checkMethod.invoke(null, *checkArguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    } - measureTimeStart

    // A ConfigurationException is shown to the user and not counted; any other Throwable is
    // counted and logged. In both cases the loop goes on to the next configurable.
    for (configurable in modifiedConfigurables) {
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (error: ConfigurationException) {
        LOG.warn(error)
        showOnApplyExceptionMessage(error, configurable)
      }
      catch (error: Throwable) {
        configurableApplyErrorCount++
        LOG.error(error)
      }
    }
    val applyArguments = MethodIndirection.lookupArguments()
    val applyMethod = MethodIndirection.lookupMethod(-7928044722027762788L, seed)
    val measureTimeDelta2 = try {
      applyMethod.invoke(null, *applyArguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    } - measureTimeStart - measureTimeDelta
    // Combines both durations, the number of candidates, the number of modified configurables and
    // both error counts into one log line.
    val message = decryptString(-667413422, -667399062, seed.toInt()) + measureTimeDelta +
                  decryptString(-667413421, -667390606, seed.toInt()) + measureTimeDelta2 +
                  decryptString(-667413420, -667413105, seed.toInt()) + probablyChangedConfigurables.size +
                  decryptString(-667413419, -667417966, seed.toInt()) + modifiedConfigurables.size +
                  decryptString(-667413418, -667392161, seed.toInt()) + configurableIsModifiedErrorCount +
                  decryptString(-667413417, -667387530, seed.toInt()) + configurableApplyErrorCount
    // With the example deltas 40 and 500 the line is traced; a check pass of 150 or an apply pass
    // of 1200 turns it into a warning.
    if (measureTimeDelta > 100 || measureTimeDelta2 > 1000) {
      // slow checks or applies are reported as warnings only
      LOG.warn(decryptString(-667413432, 667401065, seed.toInt()) + message)
    }
    else {
      LOG.trace(message)
    }
  }

  /**
   * Only a Configurable gets a header naming its displayName and a project from
   * SettingsTreeView.prepareProject; other configurables get a generic header and no project. The
   * exception's HTML message follows the header.
   */
  private fun showOnApplyExceptionMessage(e: ConfigurationException, configurable: UnnamedConfigurable) {
    val seed = 26164899002496L.toInt()
    val htmlBuilder = HtmlBuilder()
    val resProject: Project? = if (configurable is Configurable) {
      htmlBuilder.append(SplitBackendBundle.message(decryptString(41762041, -41770310, seed), configurable.displayName)).br()
      SettingsTreeView.prepareProject(null, configurable)
    }
    else {
      htmlBuilder.append(SplitBackendBundle.message(decryptString(41762042, 41764415, seed))).br()
      null
    }
    htmlBuilder.append(e.messageHtml)

    // Falls back to the first project session's project, and to null when there is none.
    val project = resProject ?: session.projectSessions.firstOrNull()?.project
    Messages.showMessageDialog(project, htmlBuilder.wrapWith(HtmlChunk.html()).toString(), e.title, Messages.getErrorIcon())
  }

  /**
   * ENCRYPTED_STRINGS and the key tables must stay above SETTINGS_HOST_WINDOW_KEY, since companion
   * properties initialize in order and that key is decoded during initialization.
   */
  companion object {
    // Strings are kept encrypted and decoded on first use.
    private val STRING_MASK = intArrayOf(39, 72, 101, 82, 43, 56, 15)
    private val STRING_KEYS = intArrayOf(
      93, 17, 218, 167, 20, 87, 213, 160, 117, 172, 240, 219, 247, 105, 66, 186,
      83, 238, 81, 106, 23, 57, 121, 99, 230, 115, 24, 200, 245, 96, 155, 101,
      142, 222, 191, 40, 80, 161, 196, 90, 73, 170, 192, 157, 37, 250, 251, 95,
      242, 193, 68, 205, 124, 241, 153, 53, 147, 60, 113, 7, 79, 118, 144, 19,
      6, 174, 171, 84, 185, 201, 164, 4, 183, 110, 235, 2, 59, 75, 15, 28,
      116, 184, 243, 70, 104, 146, 255, 88, 63, 178, 179, 65, 143, 33, 162, 48,
      132, 76, 112, 231, 233, 74, 131, 16, 67, 199, 234, 108, 72, 133, 102, 190,
      69, 77, 136, 25, 152, 50, 13, 254, 208, 64, 151, 41, 82, 44, 8, 78,
      168, 237, 56, 92, 114, 248, 228, 62, 125, 137, 100, 31, 107, 9, 232, 55,
      18, 14, 49, 223, 0, 38, 39, 71, 135, 182, 85, 149, 166, 141, 45, 206,
      175, 246, 32, 97, 176, 211, 130, 187, 52, 198, 197, 34, 139, 61, 1, 252,
      30, 46, 103, 225, 134, 109, 214, 165, 226, 26, 3, 43, 148, 249, 10, 22,
      54, 221, 154, 119, 253, 229, 173, 36, 209, 181, 86, 217, 12, 203, 29, 156,
      169, 210, 207, 212, 123, 189, 216, 163, 244, 58, 126, 120, 21, 128, 122, 239,
      215, 89, 188, 127, 220, 177, 180, 204, 138, 194, 35, 98, 227, 42, 129, 11,
      195, 27, 47, 5, 140, 91, 159, 111, 145, 158, 94, 51, 236, 202, 150, 224,
    )
    /**
     * Holds 29 coded slots; decryptString reads a slot after mapping its index and seed through
     * 0x8468.
     */
    private val ENCRYPTED_STRINGS = unpackStrings(arrayOf("", ""), intArrayOf(8, 11), intArrayOf(60, 10), STRING_MASK, 29)
    /**
     * Cache parallel to ENCRYPTED_STRINGS; a slot stays null until its first decode.
     */
    private val DECRYPTED_STRINGS = arrayOfNulls<String>(29)

    private val SESSION_STRING_MASK = intArrayOf(44, 103, 40, 107, 49, 26, 55)
    private val SESSION_STRING_KEYS = intArrayOf(
      95, 146, 115, 49, 218, 6, 14, 217, 148, 237, 41, 133, 186, 84, 37, 144,
      23, 29, 71, 222, 93, 102, 235, 87, 250, 83, 63, 2, 207, 172, 44, 26,
      123, 19, 60, 99, 199, 130, 58, 189, 54, 20, 74, 109, 69, 191, 145, 34,
      53, 16, 122, 47, 70, 225, 216, 80, 156, 238, 188, 96, 68, 1, 251, 128,
      175, 66, 61, 48, 56, 24, 59, 42, 219, 121, 81, 193, 28, 50, 243, 143,
      190, 118, 18, 35, 40, 4, 85, 213, 183, 174, 151, 62, 0, 77, 176, 178,
      92, 22, 231, 221, 13, 75, 131, 211, 162, 64, 171, 7, 227, 202, 208, 155,
      88, 126, 110, 179, 158, 9, 135, 181, 12, 136, 240, 76, 210, 223, 255, 51,
      254, 31, 205, 112, 33, 65, 17, 5, 67, 204, 140, 55, 39, 197, 161, 124,
      108, 228, 97, 82, 89, 57, 214, 78, 150, 203, 170, 233, 104, 200, 3, 142,
      246, 195, 226, 149, 86, 167, 114, 159, 98, 169, 153, 21, 113, 244, 177, 94,
      253, 241, 30, 8, 224, 157, 163, 147, 129, 248, 73, 187, 212, 192, 125, 215,
      132, 120, 249, 52, 247, 38, 160, 185, 165, 234, 209, 232, 10, 166, 201, 11,
      79, 154, 245, 107, 45, 72, 184, 198, 239, 194, 173, 229, 100, 91, 105, 180,
      139, 182, 111, 103, 236, 152, 138, 168, 206, 117, 119, 127, 90, 252, 101, 32,
      36, 27, 46, 196, 116, 137, 134, 164, 25, 106, 220, 242, 15, 141, 230, 43,
    )
    /**
     * Same layout as ENCRYPTED_STRINGS with two slots, read through decryptSessionString.
     */
    private val SESSION_ENCRYPTED_STRINGS = unpackStrings(arrayOf(""), intArrayOf(29), intArrayOf(10), SESSION_STRING_MASK, 2)
    private val SESSION_DECRYPTED_STRINGS = arrayOfNulls<String>(2)

    /**
     * createComponent sets this key on the root pane of a JDialog that holds a configurable
     * component.
     */
    val SETTINGS_HOST_WINDOW_KEY = Key.create<Boolean>(decryptString(-550485880, 550487932, 125396415661306L.toInt()))

    private val LOG = logger<BackendRemoteSettingsHost>()

    // Splits each packed blob into length-prefixed chunks and strips the positional XOR mask from every chunk.
    private fun unpackStrings(packed: Array<String>, firstLengths: IntArray, keys: IntArray, mask: IntArray, count: Int): Array<String?> {
      // Slots are filled in order across all packed parts, using one running counter.
      val strings = arrayOfNulls<String>(count)
      var next = 0
      for (part in packed.indices) {
        val data = packed[part]
        // The first chunk's length comes from firstLengths; each later chunk's length is the
        // character just before it.
        var length = firstLengths[part]
        var position = 0
        while (true) {
          val chars = data.substring(position, position + length).toCharArray()
          var i = 0
          do {
            // Each character is XORed with the part's key combined with the mask entry at position
            // i modulo 7.
            chars[i] = (chars[i].code xor (keys[part] xor mask[i % 7])).toChar()
            i++
          } while (i < chars.size)
          strings[next++] = String(chars).intern()
          position += length
          // Parsing stops as soon as the position reaches the end of the part.
          if (position >= data.length) break
          length = data[position].code
          position++
        }
      }
      return strings
    }

    private fun decrypt(
      encrypted: Array<String?>,
      decrypted: Array<String?>,
      keys: IntArray,
      slotMask: Int,
      index: Int,
      key: Int,
      seed: Int,
    ): String {
      // Only the low 16 bits of index xor seed xor slotMask choose the slot, so callers with
      // different index and seed pairs can land on the same slot.
      val slot = (index xor seed xor slotMask) and 0xffff
      // A slot already decoded is returned from the cache without decoding again.
      decrypted[slot]?.let { return it }
      val chars = encrypted[slot]!!.toCharArray()
      // The first coded character's low byte picks base from the key table.
      val base = keys[chars[0].code and 0xff]
      val mixed = key xor seed
      // Each starting key is one byte of key xor seed minus base, wrapped into 0..255; for
      // example, a low byte of 5 with base 9 gives -4, which becomes 252.
      var evenKey = (mixed and 0xff) - base
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - base
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate running keys. After each character is decoded, its key
      // is rotated right by 3 within a byte and XORed with the decoded character; for example, key
      // 16 rotates to 2, and XOR with 65 gives 67.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned and cached, so later calls for the same slot return this same instance.
      val result = String(chars).intern()
      decrypted[slot] = result
      return result
    }

    /**
     * Uses the main string tables with slot mask 0x8468.
     */
    private fun decryptString(index: Int, key: Int, seed: Int): String =
      decrypt(ENCRYPTED_STRINGS, DECRYPTED_STRINGS, STRING_KEYS, 0x8468, index, key, seed)

    /**
     * Uses the session string tables with slot mask 0x13d3.
     */
    private fun decryptSessionString(index: Int, key: Int, seed: Int): String =
      decrypt(SESSION_ENCRYPTED_STRINGS, SESSION_DECRYPTED_STRINGS, SESSION_STRING_KEYS, 0x13d3, index, key, seed)
  }
}
