/*
 * Runs one wizard stage for a remote SSH host, where the user picks a project directory on the
 * host and where the IDE backend comes from: a suggested build, a custom download link or a local
 * archive uploaded to the host. The path fields complete their text from the remote file system
 * through a cache backed by listFilesAndDirsOnRemote and resolvePath. They validate on a
 * background coroutine after a typing pause and post the result back on the EDT. onEnter must run
 * first, because it stores the host accessor that every remote call reads. Moving forward runs
 * onGoingToLeave, which revalidates everything; only if all checks pass does prepareDataOnLeave
 * turn the choices into a deploy target in the context.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.DefaultProjectFactory
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.util.launchIOBackground
import com.intellij.openapi.rd.util.launchLongBackground
import com.intellij.openapi.rd.util.launchUnderModalProgress
import com.intellij.openapi.rd.util.withIOBackgroundContext
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.TextFieldWithAutoCompletionWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.gateway.GatewayBundle.message
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.HostDeployContext
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.IdeInfo
import com.jetbrains.gateway.ssh.IdeStatus
import com.jetbrains.gateway.ssh.IdeWithStatus
import com.jetbrains.gateway.ssh.InstalledIde
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.remoteHostSystemSettings
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.util.IdeInstallDir
import com.jetbrains.gateway.ssh.util.PathValidationResult
import com.jetbrains.gateway.ssh.util.SimpleRemoteFSTreeCache
import com.jetbrains.gateway.ssh.util.makeRemotePath
import com.jetbrains.gateway.ssh.util.validateRemotePath
import com.jetbrains.gateway.ssh.util.resolvePath as resolveRemotePath
import com.jetbrains.gateway.ssh.util.listFilesAndDirsOnRemote as listRemoteFilesAndDirs
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.rd.swing.textProperty
import com.jetbrains.rd.util.reactive.Property
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.BorderFactory
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import kotlin.reflect.KSuspendFunction2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/**
 * Subclasses supply the name row, terminal support and the browse action. Changes to the source,
 * the link or the archive path keep the detected product and the forward button label in step
 * through observable properties.
 */
@Suppress("UnstableApiUsage")
abstract class LocateRemoteProjectPanel<TContext : HostDeployContext<*>> : MultistagePanel<TContext> {
  /**
   * The disposable is parented to the application, so validators, the typing queue and
   * lifetime-bound subscriptions last until this disposable or the application is disposed.
   */
  protected val disposable: Disposable = Disposer.newDisposable(ApplicationManager.getApplication(), "LocateRemoteProjectPanel")
  /**
   * Property subscriptions and background coroutines started on this lifetime end together with
   * the disposable.
   */
  internal val lifetime = disposable.createLifetime()
  private var parent: MultistagePanelContainer<out TContext>? = null

  /**
   * Counts how many times the user moved to a backend other than the preselected one; only
   * countBackendChangedEvents raises it.
   */
  internal var backendChangedCounter = 0
  /**
   * The last selection counted, so picking the same IDE again does not count twice; onGoingToLeave
   * also compares it with defaultIde.
   */
  private var previousIde: IdeWithStatus? = null
  internal var preselectedIde: IdeWithStatus? = null

  internal val ideVersionsLoaded: AtomicBooleanProperty = AtomicBooleanProperty(false)
  /**
   * A placeholder entry with DOWNLOAD status that fills the combo box until real suggestions
   * replace it.
   */
  private val defaultIde: IdeWithStatus = (IdeWithStatus(IntelliJPlatformProduct.IDEA,
                                                         "default",
                                                         IdeStatus.DOWNLOAD,
                                                         null,
                                                         null,
                                                         "", null))

  /**
   * Starts with a single entry holding defaultIde, with no separator border.
   */
  internal val comboBoxModel = DefaultComboBoxModel<IDESuggestionComboBoxItem>(arrayOf(IDEComboBoxItem(defaultIde, false)))
  /**
   * Null while no product is known. Every change reruns project path validation, so
   * product-specific rules apply to the current text.
   */
  internal val currentIdeProduct = Property<IntelliJPlatformProduct?>(null)
  /**
   * Defaults to the suggestion list. Every switch refreshes the forward button label and the
   * detected product.
   */
  internal val installationSource = AtomicProperty(IdeInstallationSource.SuggestionList)
    .apply {
      this.afterChange {
        updateForwardButtonText()
        updateIdeProduct()
      }
    }

  private var forwardButtonText = AtomicProperty(message("ssh.download.and.connect"))
  /**
   * Set by onGoingToLeave from the validated project path and read by prepareDataOnLeave; null
   * means the project path did not resolve.
   */
  private var resolvedRemoteProjectPath: String? = null
  /**
   * Stays null when the default install location is used or the custom path failed validation.
   */
  private var customInstallPath: String? = null
  internal val useCustomInstallPath = AtomicBooleanProperty(false)
  internal lateinit var hostAccessor: HighLevelHostAccessor

  /**
   * Validated through validateProjectDirectory, so a product customizer can apply its own rules.
   * The returned runnable reruns validation whenever the product changes, and it does nothing
   * until the user has edited the field.
   */
  internal val projectPathTextField: TextFieldWithAutoCompletionWithBrowseButton =
    createRemotePathTextField(false, ::validateProjectDirectory)
      .let { (field, validate) ->
        currentIdeProduct.change.advise(lifetime) {
          validate.run()
        }
        field
      }

  /**
   * Accepts folders only and uses plain remote path validation. Its validation runnable is
   * dropped, so it revalidates only after its own edits.
   */
  internal val installPathTextField: TextFieldWithAutoCompletionWithBrowseButton =
    createRemotePathTextField(true, ::validateRemotePath).first

  @Suppress("EnumEntryName")
  internal enum class IdeInstallationSource {
    CustomLink, LocalArchive, SuggestionList
  }

  /**
   * Merges queued validation requests within a 1000 ms window, so fast typing leads to one remote
   * check after a pause. The final false argument keeps the updates off the dispatch thread.
   */
  private val typingUpdates: MergingUpdateQueue = MergingUpdateQueue(this::class.java.name, 1000, true,
                                                                     MergingUpdateQueue.ANY_COMPONENT, disposable, null, false)

  /**
   * When true, getInstallationHelp returns only the message that manual deployment is disabled.
   */
  internal var manualDeploymentDisabled = false

  /**
   * Nothing happens at init; host-dependent setup waits for onEnter.
   */
  override fun init(context: TContext, canGoBackAndForthConsumer: (Boolean, Boolean) -> Unit) {
  }

  /**
   * Runs when the browse button of a remote path field is clicked, with that field's validator so
   * the subclass can report errors on it.
   */
  protected abstract fun setRemotePathTextFieldLater(textField: TextFieldWithAutoCompletionWithBrowseButton, foldersOnly: Boolean, validator: ComponentValidator)

  @Suppress("DuplicatedCode")
  private fun createRemotePathTextField(
    foldersOnly: Boolean,
    pathValidator: KSuspendFunction2<String, HighLevelHostAccessor, PathValidationResult> = ::validateRemotePath
  ): Pair<TextFieldWithAutoCompletionWithBrowseButton, Runnable> {
    // Listing and path resolution both go through hostAccessor, so completion works only after
    // onEnter has set it.
    val cache = SimpleRemoteFSTreeCache({ base, folders -> listFilesAndDirsOnRemote(base, folders) }, foldersOnly) { base ->
      resolvePath(base)
    }
    val defaultProject = DefaultProjectFactory.getInstance().defaultProject
    // The default project serves as the editor context because no real project exists yet. The
    // cache becomes the completion provider of the inner field.
    val textField = object : TextFieldWithAutoCompletionWithBrowseButton(defaultProject) {
      init {
        @Suppress("UNCHECKED_CAST")
        (childComponent as TextFieldWithAutoCompletion<String>).installProvider(cache)
      }
    }
    val validator: ComponentValidator = ComponentValidator(disposable)
    val validatorEnabled = AtomicBoolean(false)
    // Each run queues a check under one update identity, so the queue can merge pending checks.
    // The check runs the validator against the current text on a fresh lifetime and applies the
    // result on the EDT; a null error message clears the shown error.
    val validatorFunc = Runnable {
      if (validatorEnabled.get()) {
        typingUpdates.queue(Update.create(textField) {
          disposable.createLifetime().launchLongBackground {
            val result = pathValidator(textField.text, hostAccessor)
            withContext(Dispatchers.EDT) {
              validator.updateInfo(result.errorMessage?.let { ValidationInfo(it, textField.childComponent) })
            }
          }
        })
      }
    }
    @Suppress("UNCHECKED_CAST")
    (textField.childComponent as TextFieldWithAutoCompletion<String>).document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        // Validation starts only once the user has edited the path
        validatorEnabled.set(true)
        validatorFunc.run()
      }
    })
    // The browse button hands over to the subclass instead of opening a local file chooser.
    textField.addActionListener {
      setRemotePathTextFieldLater(textField, foldersOnly, validator)
    }
    validator.installOn(textField.childComponent)

    // The runnable is returned so callers can force revalidation, as the project field does when
    // the product changes.
    return textField to validatorFunc
  }

  /**
   * Counts a change only when it moves away both from the preselected IDE and from the last
   * counted one. Example with A preselected: choosing B, C, B gives 3, while choosing B, A, B
   * gives 1, because returning to A is skipped and B is still the last counted.
   */
  internal fun countBackendChangedEvents(selectedIde: IdeWithStatus?) {
    if (preselectedIde == null || selectedIde == null)
      return

    if (selectedIde != preselectedIde && previousIde != selectedIde) {
      previousIde = selectedIde
      backendChangedCounter++
    }
  }

  /**
   * A blank link is flagged as an installer that cannot be verified. Every text change refreshes
   * the button label and re-detects the product from the URL.
   */
  internal val downloadLinkTextField: JBTextField =
    JBTextField().apply {
      ComponentValidator(disposable).withValidator {
        if (text.isNullOrBlank()) ValidationInfo(message("ssh.could.not.verify.the.installer"), this) else null
      }.installOn(this)
      textProperty().change.advise(lifetime) {
        updateForwardButtonText()
        updateIdeProduct()
      }
    }

  /**
   * The local archive path gets the same blank check, and its text drives product detection just
   * as the link does.
   */
  internal val localTarGzTextField: TextFieldWithBrowseButton = TextFieldWithBrowseButton().apply {
    ComponentValidator(disposable).withValidator {
      if (textField.text.isNullOrBlank()) ValidationInfo(message("ssh.could.not.verify.the.installer"), textField) else null
    }.installOn(textField)
    addActionListener {
      val fcd = FileChooserDescriptorFactory.createSingleFileDescriptor()
      fcd.isShowFileSystemRoots = true
      fcd.title = message("ssh.select.installer")
      fcd.isHideIgnored = true
      // No project or parent component is passed; a cancelled chooser returns null and leaves the
      // current text unchanged.
      val virtualFile = FileChooser.chooseFile(fcd, null, null)

      if (virtualFile != null) {
        text = virtualFile.path
      }
    }

    textField.isOpaque = false
    textField.textProperty().change.advise(lifetime) {
      updateForwardButtonText()
      updateIdeProduct()
    }

    isOpaque = false
  }

  /**
   * For the suggestion list, the product comes from the selected combo item and is null for
   * non-IDE items. For the other sources it is parsed from the link or archive path text.
   */
  internal fun updateIdeProduct() {
    if (installationSource.get() == LocateRemoteProjectPanel.IdeInstallationSource.SuggestionList) {
      val ideProduct = (comboBoxModel.selectedItem as? IDEComboBoxItem)?.ide?.product
      currentIdeProduct.set(ideProduct)
    }
    else {
      val text = when (installationSource.get()) {
        LocateRemoteProjectPanel.IdeInstallationSource.CustomLink -> downloadLinkTextField.text
        LocateRemoteProjectPanel.IdeInstallationSource.LocalArchive -> localTarGzTextField.text
        else -> ""
      }

      // The product is guessed from its platform prefix standing between non-letters
      for (entry in IntelliJPlatformProduct.values()) {
        // The first enum entry whose prefix matches wins. A prefix at the very start or end of the
        // text cannot match, because a non-letter is needed on both sides. With a prefix "abc",
        // "/abc-1.tar.gz" matches but "abcd-1" does not.
        if (Regex("[^a-z]${entry.platformPrefix}[^a-z]", RegexOption.IGNORE_CASE).containsMatchIn(text)) {
          // Setting the product only when it differs avoids a change event, which would otherwise
          // rerun project path validation.
          if (currentIdeProduct.value != entry) {
            LOG.info("Product '${entry.ideName}' was parsed from string '${text}'")
            currentIdeProduct.set(entry)
          }

          return
        }
      }

      // No prefix matched, so the product is unknown and the generic project directory rules
      // apply.
      currentIdeProduct.set(null)
    }
  }

  /**
   * Builds a menu with every installation source except the current one, plus a toggle for the
   * install path. The titles are fixed when the menu is built, so it must be rebuilt after either
   * setting changes.
   */
  internal fun createOtherOptionsActions(): DefaultActionGroup {
    val otherSources = DefaultActionGroup()

    for (installationSource in IdeInstallationSource.values()) {
      if (installationSource != this.installationSource.get()) {
        val actionMessage = sourceToActionMessage(installationSource)
        otherSources.add(object : AnAction(actionMessage) {
          override fun actionPerformed(e: AnActionEvent) {
            this@LocateRemoteProjectPanel.installationSource.set(installationSource)
            // Each switch made through this menu is also reported to usage statistics.
            ideSourceStatistics(installationSource)
          }
        })
      }
    }

    otherSources.addSeparator()
    // The toggle title names the opposite of the current choice: use the default path when a
    // custom one is on, otherwise customize it.
    val installPathTitle =
      if (useCustomInstallPath.get())
        message("ssh.use.default.install.path")
      else
        message("ssh.customize.install.path")
    otherSources.add(object : AnAction(installPathTitle) {
      override fun actionPerformed(e: AnActionEvent) {
        if (useCustomInstallPath.get()) {
          useCustomInstallPath.set(false)
        }
        else {
          useCustomInstallPath.set(true)
        }
      }
    })

    return otherSources
  }

  internal sealed class IDESuggestionComboBoxItem

  internal class IDEComboBoxItem(val ide: IdeWithStatus, val hasBorder: Boolean) : IDESuggestionComboBoxItem()

  internal object ManageInstalledIDEComboBoxItem : IDESuggestionComboBoxItem()

  /**
   * Wraps each IDE in a combo item and marks a border where the product code differs from the
   * previous entry. For codes A, A, B the borders are false, false, true.
   */
  internal fun separateIDEsAddManageInstalled(ides: List<IdeWithStatus>): List<IDESuggestionComboBoxItem> {
    val comboboxItems = mutableListOf<IDESuggestionComboBoxItem>()
    var hasInstalled = false

    for ((idx, item) in ides.withIndex()) {
      val previousIde = ides.getOrNull(idx - 1)
      val hasBorder = previousIde != null && previousIde.product.productCode != item.product.productCode

      comboboxItems += IDEComboBoxItem(item, hasBorder)

      if (item.status == IdeStatus.ALREADY_INSTALLED)
        hasInstalled = true
    }

    if (hasInstalled)
      comboboxItems += ManageInstalledIDEComboBoxItem

    return comboboxItems
  }

  /**
   * Resolves [basePath] on the remote host, falling back to [basePath] itself.
   */
  internal suspend fun resolvePath(basePath: String) =
    resolveRemotePath(basePath.trim(), hostAccessor).pathOrNull?.rawValue ?: basePath

  /**
   * A slash is appended so the host lists the contents of basePath. foldersOnly narrows the
   * results to directories, otherwise any item is returned.
   */
  internal suspend fun listFilesAndDirsOnRemote(basePath: String, foldersOnly: Boolean) = listRemoteFilesAndDirs(
    "$basePath/",
    "\\.idea",
    2,
    if (foldersOnly) FileSystemItem.Directory else FileSystemItem.Any,
    hostAccessor)

  private fun sourceToActionMessage(installationSource: IdeInstallationSource) =
    when (installationSource) {
      IdeInstallationSource.CustomLink -> message("ssh.use.download.link")
      IdeInstallationSource.LocalArchive -> message("ssh.upload.installer")
      IdeInstallationSource.SuggestionList -> message("ssh.jetbrains.installer")
    }

  /**
   * Maps each source to its own usage event; the when covers every enum entry.
   */
  internal fun ideSourceStatistics(ideSource: IdeInstallationSource) {
    when (ideSource) {
      IdeInstallationSource.CustomLink -> GatewayUsagesCollector.onUseDownloadLinkClick()
      IdeInstallationSource.LocalArchive -> GatewayUsagesCollector.onUploadInstallerClick()
      IdeInstallationSource.SuggestionList -> GatewayUsagesCollector.onJetbrainsInstallerClick()
    }
  }

  @Nls
  internal fun getInstallationHelp(): String {
    if (manualDeploymentDisabled)
      return message("ssh.ide.manual.deployment.disabled")

    val addition = when (installationSource.get()) {
      IdeInstallationSource.CustomLink -> message("ssh.ide.from.custom")
      IdeInstallationSource.LocalArchive -> message("ssh.ide.from.local")
      IdeInstallationSource.SuggestionList -> message("ssh.ide.from.jetbrains")
    }

    val installationSourceAndDest = if (useCustomInstallPath.get())
      addition
    else addition + " " + message("ssh.ide.default.install.path")

    return "$installationSourceAndDest. ${message("ssh.other.options.link")}"
  }

  @Nls
  internal fun getProjectDirectoryLabel(): String =
    this.currentIdeProduct.value
      ?.let { product ->
        ProductCustomizer.getInstances()[product]?.getProjectDirectoryLabel()
      }
    ?: message("ssh.project.directory")

  /**
   * An empty path or unknown product skips the customizer, so the result of validateRemotePath is
   * used instead.
   */
  private suspend fun validateProjectDirectory(path: String, executor: HighLevelHostAccessor): PathValidationResult {
    val customizer = currentIdeProduct.value
      ?.takeIf { path.isNotEmpty() }
      ?.let { product ->
        ProductCustomizer.getInstances()[product]
        }

    return if (customizer != null) {
      customizer.validate(path, executor)
    } else {
      validateRemotePath(path, executor)
    }
  }

  /**
   * The default adds nothing and asserts that supportsTerminal is false, so a subclass claiming
   * terminal support must override this.
   */
  protected open fun Cell<TextFieldWithAutoCompletionWithBrowseButton>.decorateWithTerminalLink(): Cell<TextFieldWithAutoCompletionWithBrowseButton> {
    LOG.assertTrue(!supportsTerminal, "Override decorateWithTerminalLink to support terminal")
    return this
  }

  /**
   * Whether [decorateWithTerminalLink] is overridden to add a terminal link.
   */
  abstract val supportsTerminal: Boolean

  abstract fun extractName(context: TContext): String?

  override fun getComponent(context: TContext): JComponent {
    val result = panel {
      extractName(context)?.let { name ->
        row { label(name) }
      }
      row(getProjectDirectoryLabel()) {
        cell(projectPathTextField).decorateWithTerminalLink()
      }
    }

    // Empty padding of 20 pixels on top and 24 on the other sides.
    result.border =
      BorderFactory.createEmptyBorder(20, 24, 24, 24)

    return result
  }

  /**
   * This stage is shown every time, in both directions.
   */
  override fun shouldSkip(context: TContext, isForward: Boolean): Boolean = false

  /**
   * Going back always succeeds and only records a statistic. Going forward validates both paths on
   * the IO context and returns false, after showing the errors, if anything fails.
   */
  override suspend fun onGoingToLeave(context: TContext, isForward: Boolean): Boolean {
    if (!isForward) {
      GatewayUsagesCollector.onLeavingPanelClick(javaClass)
      return true
    }

    val projectValidationResult = withIOBackgroundContext {
      validateProjectDirectory(projectPathTextField.text, hostAccessor)
    }

    resolvedRemoteProjectPath = projectValidationResult.pathOrNull?.rawValue

    val installPathValidationResult = withIOBackgroundContext {
      if (useCustomInstallPath.get()) validateRemotePath(installPathTextField.text, hostAccessor) else null
    }

    customInstallPath = installPathValidationResult?.pathOrNull?.rawValue

    // Link and archive sources rely on the validator state already shown on their fields, while
    // the suggestion list only needs the IDE versions to have loaded.
    val isIdeValidated = when (installationSource.get()) {
      IdeInstallationSource.CustomLink -> ComponentValidator.getInstance(downloadLinkTextField).get().validationInfo == null
      IdeInstallationSource.LocalArchive -> ComponentValidator.getInstance(localTarGzTextField.textField).get().validationInfo == null
      IdeInstallationSource.SuggestionList -> ideVersionsLoaded.get()
    }

    // A custom install path has to resolve, the default one needs none
    val isInstallPathValidated =
      (useCustomInstallPath.get() xor (customInstallPath == null))
    // Trace of the install check: custom on with a resolved path gives true xor false = true;
    // custom on without one gives true xor true = false; custom off skips validation, leaves the
    // path null and gives false xor true = true.
    val isValid = isIdeValidated && resolvedRemoteProjectPath != null && isInstallPathValidated

    if (!isValid) {
      triggerValidators(projectValidationResult, installPathValidationResult)
      return false
    }

    // Runs only after every check passed, so the invariants prepareDataOnLeave asserts hold here.
    prepareDataOnLeave(context)

    // The second argument is true when the last counted selection is the placeholder default
    // entry.
    GatewayUsagesCollector.installationSourceSelected(installationSource.get().name, (defaultIde == previousIde))

    return true
  }

  /**
   * Pushes the results onto the field validators on the EDT; a null install result clears any
   * earlier install path error.
   */
  private suspend fun triggerValidators(projectValidationResult: PathValidationResult,
                                        installPathValidationResult: PathValidationResult?) {
    withContext(Dispatchers.EDT) {
      ComponentValidator.getInstance(projectPathTextField.childComponent).ifPresent { validator ->
        validator.updateInfo(projectValidationResult.errorMessage?.let { ValidationInfo(it, projectPathTextField.childComponent) })
      }
      ComponentValidator.getInstance(installPathTextField.childComponent).ifPresent { validator ->
        validator.updateInfo(installPathValidationResult?.errorMessage?.let { ValidationInfo(it, installPathTextField.childComponent) })
      }
    }
  }

  /**
   * Requires deploy data that already has a deployed worker and a resolved project path; otherwise
   * error throws IllegalStateException. It replaces deployData with an upgraded copy that carries
   * the project path and deploy target.
   */
  internal suspend fun prepareDataOnLeave(context: TContext) {
    val prev = context.deployData as? HostDeployInputs.WithDeployedWorker
               ?: error("Input data for connection is underspecified")

    val remoteProjectPath = resolvedRemoteProjectPath
                            ?: error("Invariant is broken: resolvedRemotePath is null")

    // A custom path becomes an install dir relative to the remote home; if it is unexpectedly
    // missing, a warning is logged and a null location is passed on.
    val downloadLocation = if (useCustomInstallPath.get()) {
      customInstallPath
        ?.let { path ->
          LOG.info("Use custom installation path: '${path}'")
          IdeInstallDir.create(hostAccessor.makeRemotePath(path), hostAccessor.getHomeDir())
        }
      ?: run {
        LOG.warn("We somehow get 'customInstallPath == null' after validation")
        null
      }
    } else {
      LOG.info("Using default installation path")
      IdeInstallDir.getDefault(hostAccessor.getHomeDir())
    }

    // The link and the archive path are trimmed before use, so stray spaces do not reach
    // URI.create or Path.of.
    val deployTargetInfo = when (installationSource.get()) {
      IdeInstallationSource.CustomLink -> {
        val url = downloadLinkTextField.text.trim()
        LOG.info("Download backend with custom link: '${url}'")
        DeployTargetInfo.DeployWithDownload(
          URI.create(url),
          downloadLocation,
          null
        )
      }
      IdeInstallationSource.LocalArchive -> {
        val path = localTarGzTextField.text.trim()
        LOG.info("Download backend via sftp, file location: '${path}'")
        DeployTargetInfo.DeployFromLocalFile(Path.of(path), downloadLocation)
      }
      IdeInstallationSource.SuggestionList -> {
        // A selection that is not an IDE item, such as the manage entry, throws here.
        val ide = (comboBoxModel.selectedItem as? IDEComboBoxItem)?.ide ?: error("An IDE should be chosen")

        when (ide.status) {
          IdeStatus.DOWNLOAD -> {
            val ideInfo = IdeInfo(ide.product, ide.buildNumber)

            LOG.info("Going to download IDE: '${ideInfo}'")

            // A suggested IDE to download must carry a download link, or the step fails with its
            // IdeInfo in the message.
            val downloadLink = ide.download?.link ?: error("IDE in suggestion list has no download link specified: $ideInfo")

            DeployTargetInfo.DeployWithDownload(
              URI.create(downloadLink),
              downloadLocation,
              ideInfo
            )
          }
          IdeStatus.ALREADY_INSTALLED -> {
            // An installed entry must carry pathOnHost; the !! throws otherwise. Nothing is
            // deployed, the existing install is started instead.
            val installedIde = InstalledIde(ide.product, ide.buildNumber, ide.pathOnHost!!)

            LOG.info("Using installed IDE: '${installedIde}'")

            DeployTargetInfo.NoDeploy(installedIde.pathToIde, installedIde)
          }
        }
      }
    }

    LOG.info("Using the following deploy type: ${deployTargetInfo}")

    context.deployData = prev.upgrade(remoteProjectPath, deployTargetInfo)
  }

  /**
   * hostAccessor is set before anything else, since completion, validation and deployment all read
   * it; a missing accessor throws IllegalArgumentException.
   */
  override fun onEnter(context: TContext, isForward: Boolean) {
    this.hostAccessor = requireNotNull(context.hostAccessor) { "No executor was defined on previous steps" }

    // Install path preparation runs only when the field is empty, so a value the user entered
    // survives leaving and re-entering the stage.
    if (installPathTextField.text.isEmpty()) {
      lifetime.launchIOBackground {
        onEnterPrepareInstallPath(this@LocateRemoteProjectPanel)
      }
    }

    // The settings are obtained here, before the modal progress starts, and are passed into the
    // remote host check.
    val hostSystemSettings = hostAccessor.remoteHostSystemSettings()

    lifetime.launchUnderModalProgress(message("ssh.deploy.checkingRemoteHost")) {
      onEnterCheckRemoteHost(this@LocateRemoteProjectPanel, hostSystemSettings)
    }
  }

  companion object {
    private val LOG = logger<LocateRemoteProjectPanel<*>>()
  }

  /**
   * Stored so label updates can ask the container to redraw its buttons; until then parent stays
   * null and that refresh is skipped.
   */
  override fun provideParentContainer(parent: MultistagePanelContainer<out TContext>) {
    this.parent = parent
  }

  /**
   * A selected IDE that is already installed gives the start label, a local archive gives the
   * upload label, and every other case gives the download label.
   */
  internal fun updateForwardButtonText() {
    if (installationSource.get() == IdeInstallationSource.SuggestionList) {
      val ide = (comboBoxModel.selectedItem as? IDEComboBoxItem)?.ide

      if (ide?.status == IdeStatus.ALREADY_INSTALLED) {
        forwardButtonText.set(message("ssh.start.and.connect"))
      } else {
        forwardButtonText.set(message("ssh.download.and.connect"))
      }
    } else if (installationSource.get() == IdeInstallationSource.LocalArchive) {
      forwardButtonText.set(message("ssh.upload.and.connect"))
    } else {
      forwardButtonText.set(message("ssh.download.and.connect"))
    }
    parent?.updateButtonsText()
  }

  override fun forwardButtonText(): String = forwardButtonText.get()
}
