/*
 * Wraps the platform list/table/tree chooser builder so that every setter it overrides can also
 * copy its value into two objects shared across calls: a BePopupSettings for popup-level options
 * and a BeListPopupContentProvider for list content and callbacks. Most setters record their value
 * and then delegate to the base builder, while several only delegate. createPopup runs the base
 * builder's popup creation and then returns a popup chosen by the bypass state: the base popup,
 * that popup with the provider attached, or a new BackendBeAbstractPopup built from the captured
 * settings. All setters must therefore run before createPopup, or the values they record never
 * reach the returned popup.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.GenericListComponentUpdater
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.Processor
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer

@Suppress("UnstableApiUsage")
class BackendBePopupChooserBuilder<T> : PopupChooserBuilder<T> {
  /**
   * Popup-level options (title, footer, modality, cancel rules, listeners) collected from setters,
   * and the client session used in createPopup.
   */
  private val settings: BePopupSettings
  /**
   * List-level state (chosen/selected callbacks, filtering namer, font, scrolling and auto-select
   * flags) handed to the popup in createPopup.
   */
  private val contentProvider : BeListPopupContentProvider<T>

  /**
   * Each constructor builds the provider around the same component passed to the base builder, so
   * both views of the content refer to one Swing component.
   */
  constructor(session : ClientAppSession, table: JTable) : super(table) {
    contentProvider = BeListPopupContentProvider<T>(table)
    // The provider adjusts the fresh settings once here, so later setter calls on this builder
    // overwrite any value it set for the same field.
    settings = BePopupSettings(session).apply(contentProvider::modifySettings)
  }

  constructor(session: ClientAppSession, jList: JList<T>) : super(jList) {
    contentProvider = BeListPopupContentProvider<T>(jList)
    settings = BePopupSettings(session).apply(contentProvider::modifySettings)
  }

  constructor(session : ClientAppSession, tree: JTree) : super(tree) {
    contentProvider = BeListPopupContentProvider<T>(tree)
    settings = BePopupSettings(session).apply(contentProvider::modifySettings)
  }

  /**
   * Unlike the other setters, this returns this, not the base builder's return value, after both
   * copies of the title are set.
   */
  override fun setTitle(title: String): PopupChooserBuilder<T> {
    settings.title = title
    super.setTitle(title)
    return this
  }

  /**
   * The three chosen-callback setters each store their callback in its own provider field, so
   * setting one form does not clear another already stored.
   */
  override fun setItemChosenCallback(callback: Consumer<in T>): IPopupChooserBuilder<T> {
    contentProvider.itemChosenCallBack = callback
    return super.setItemChosenCallback(callback)
  }

  override fun setItemsChosenCallback(callback: Consumer<in MutableSet<out T>>): IPopupChooserBuilder<T> {
    contentProvider.itemsChosenCallBack = callback
    return super.setItemsChosenCallback(callback)
  }

  override fun setItemChosenCallback(runnable: Runnable): PopupChooserBuilder<T> {
    contentProvider.itemChosenRunnable = runnable
    return super.setItemChosenCallback(runnable)
  }

  override fun setSouthComponent(cmp: JComponent): PopupChooserBuilder<T> {
    settings.footer = cmp
    return super.setSouthComponent(cmp)
  }

  override fun setCouldPin(callback: Processor<in JBPopup>?): PopupChooserBuilder<T> {
    settings.pinCallback = callback
    return super.setCouldPin(callback)
  }

  override fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T> {
    settings.requestFocus = requestFocus
    return super.setRequestFocus(requestFocus)
  }

  override fun setResizable(forceResizable: Boolean): PopupChooserBuilder<T> {
    settings.resizable = forceResizable
    return super.setResizable(forceResizable)
  }

  override fun setMovable(forceMovable: Boolean): PopupChooserBuilder<T> {
    settings.movable = forceMovable
    return super.setMovable(forceMovable)
  }

  override fun setDimensionServiceKey(key: String?): PopupChooserBuilder<T> {
    settings.dimensionServiceKey = key
    return super.setDimensionServiceKey(key)
  }

  override fun setUseDimensionServiceForXYLocation(use: Boolean): PopupChooserBuilder<T> {
    settings.useKeyForXYLocation = use
    return super.setUseDimensionServiceForXYLocation(use)
  }

  override fun setCommandButton(commandButton: ActiveComponent): PopupChooserBuilder<T> {
    settings.rightToolbarComponent = commandButton
    return super.setCommandButton(commandButton)
  }

  override fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T> {
    settings.modal = modalContext
    return super.setModalContext(modalContext)
  }

  override fun setMinSize(dimension: Dimension?): PopupChooserBuilder<T> {
    settings.minimumSize = dimension
    return super.setMinSize(dimension)
  }

  /**
   * Only the base builder receives the keystroke; neither settings nor provider records it.
   */
  override fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener?): PopupChooserBuilder<T> {
    return super.registerKeyboardAction(keyStroke, actionListener)
  }

  override fun setCancelKeyEnabled(enabled: Boolean): PopupChooserBuilder<T> {
    settings.cancelKeyEnabled = enabled
    return super.setCancelKeyEnabled(enabled)
  }

  override fun setCancelCallback(callback: Computable<Boolean>?): PopupChooserBuilder<T> {
    settings.cancelCallback = callback
    return super.setCancelCallback(callback)
  }

  override fun setCancelOnClickOutside(cancelOnClickOutside: Boolean): PopupChooserBuilder<T> {
    settings.cancelOnClickOutside = cancelOnClickOutside
    return super.setCancelOnClickOutside(cancelOnClickOutside)
  }

  override fun setSettingButton(button: Component?): PopupChooserBuilder<T> {
    settings.leftToolbarComponent = button
    return super.setSettingButton(button)
  }

  /**
   * Listeners accumulate in call order; calling twice with the same listener adds it twice.
   */
  override fun addListener(listener: JBPopupListener?): PopupChooserBuilder<T> {
    settings.popupListeners += listener
    return super.addListener(listener)
  }

  /**
   * The Any-typed namer is adapted to a T-typed one by forwarding each item to namer.fun. If the
   * popup is bypassed or namer is null, the provider's namer is set to null; for example, with
   * bypass off and a namer mapping items to their toString, filtering matches on that text.
   */
  override fun setFilteringEnabled(namer: Function<Any, String>?): PopupChooserBuilder<T> {
    val isBypassed = BackendBeAbstractPopup.isBypassed()
    contentProvider.namerForFiltering = if (isBypassed || namer == null) null else Function<T,String> { namer.`fun`(it) }
    return super.setFilteringEnabled(namer)
  }

  /**
   * No bypass check here, so whichever of the two namer setters runs last decides the provider's
   * namer.
   */
  override fun setNamerForFiltering(namer: Function<in T, String>?): PopupChooserBuilder<T> {
    contentProvider.namerForFiltering = namer
    return super.setNamerForFiltering(namer)
  }

  override fun setFilterAlwaysVisible(state: Boolean): PopupChooserBuilder<T> {
    contentProvider.filterAlwaysVisible = state
    return super.setFilterAlwaysVisible(state)
  }

  override fun setAutoSelectIfEmpty(autoSelect: Boolean): PopupChooserBuilder<T> {
    contentProvider.autoSelectIfEmpty = autoSelect
    return super.setAutoSelectIfEmpty(autoSelect)
  }

  override fun setSelectionMode(selection: Int): IPopupChooserBuilder<T> {
    return super.setSelectionMode(selection)
  }

  /**
   * The provider keeps only the scroll flag; the preselected value itself is passed only to the
   * base builder.
   */
  override fun setSelectedValue(preselection: T, shouldScroll: Boolean): IPopupChooserBuilder<T> {
    contentProvider.shouldScrollToPreselectedValue = shouldScroll
    return super.setSelectedValue(preselection, shouldScroll)
  }

  override fun setItemSelectedCallback(c: Consumer<in T>?): IPopupChooserBuilder<T> {
    contentProvider.itemSelectedCallback = c
    return super.setItemSelectedCallback(c)
  }


  override fun setFont(f: Font?): IPopupChooserBuilder<T> {
    contentProvider.font = f
    return super.setFont(f)
  }

  override fun setRenderer(renderer: ListCellRenderer<in T>?): IPopupChooserBuilder<T> {
    return super.setRenderer(renderer)
  }

  /**
   * The bypass state is read before the base popup is built, so a change during creation does not
   * affect which branch runs.
   */
  override fun createPopup(): JBPopup {
    val bypassPopup = BackendBeAbstractPopup.isBypassed()

    // The base builder's creation runs inside allowComponentPopup for this session, so the popup
    // is created under that helper's permission rather than outside it.
    val popup = BackendFeelLuckyUiHelper.getInstance(settings.session).allowComponentPopup {
      super.createPopup()
    }

    // When bypassed, the popup built by the base builder is returned unchanged
    if (bypassPopup) return popup

    // When the base builder produced some other popup type, a BackendBeAbstractPopup is built from
    // the captured settings and provider and returned in its place; the popup from the base
    // builder is not returned.
    if (popup !is BackendBeAbstractPopup) {
      return BackendBeAbstractPopup(settings, contentProvider)
    }
    // When the base builder already produced a BackendBeAbstractPopup, it receives the provider so
    // its content matches this builder's configuration.
    popup.setPopupContentProvider(contentProvider)
    return popup
  }

  override fun getBackgroundUpdater(): GenericListComponentUpdater<T>? {
    return super.getBackgroundUpdater()
  }

  override fun withHintUpdateSupply(): IPopupChooserBuilder<T> {
    return super.withHintUpdateSupply()
  }

  override fun addAdditionalChooseKeystroke(keyStroke: KeyStroke?): PopupChooserBuilder<T> {
    return super.addAdditionalChooseKeystroke(keyStroke)
  }

  override fun setContentSplitter(splitter: JBSplitter): PopupChooserBuilder<T> {
    return super.setContentSplitter(splitter)
  }

  override fun setAdText(ad : String?): PopupChooserBuilder<T> {
    return super.setAdText(ad)
  }

  override fun setAccessibleName(title: String?): IPopupChooserBuilder<T> {
    return super.setAccessibleName(title)
  }

  override fun getVisibleRowCount(): Int {
    return super.getVisibleRowCount()
  }

  override fun setVisibleRowCount(visibleRowCount: Int): IPopupChooserBuilder<T> {
    return super.setVisibleRowCount(visibleRowCount)
  }

  override fun setCloseOnEnter(closeOnEnter: Boolean): PopupChooserBuilder<T> {
    // The provider records the flag as well as the base builder, so both popup paths see it.
    contentProvider.closeOnEnter = closeOnEnter
    return super.setCloseOnEnter(closeOnEnter)
  }

  override fun setFocusOwners(focusOwners: Array<out Component>): PopupChooserBuilder<T> {
    return super.setFocusOwners(focusOwners)
  }

  /**
   * Only this two-argument form records the ad text in settings; the alignment is passed only to
   * the base builder.
   */
  override fun setAdText(ad: String?, alignment: Int): PopupChooserBuilder<T> {
    settings.adText = ad
    return super.setAdText(ad, alignment)
  }

  override fun getItemsNamer(): Function<in T, String>? {
    return super.getItemsNamer()
  }

  /**
   * Returns a new, empty JBScrollPane on each call, unrelated to the chooser component.
   */
  fun getScrollPane(): JScrollPane {
    return JBScrollPane()
  }

  override fun getChooserComponent(): JComponent {
    return super.getChooserComponent()
  }

  override fun setEastComponent(cmp: JComponent): PopupChooserBuilder<T> {
    return super.setEastComponent(cmp)
  }

  override fun setAlpha(alpha: Float): PopupChooserBuilder<T> {
    return super.setAlpha(alpha)
  }

  override fun setMayBeParent(mayBeParent: Boolean): PopupChooserBuilder<T> {
    return super.setMayBeParent(mayBeParent)
  }

  override fun getPreferableFocusComponent(): JComponent {
    return super.getPreferableFocusComponent()
  }

  override fun addCenterComponentToContentPane(contentPane: JPanel?, component: JComponent?) {
    super.addCenterComponentToContentPane(contentPane, component)
  }

  override fun setAutoselectOnMouseMove(doAutoSelect: Boolean): PopupChooserBuilder<T> {
    // Stored in the provider; isAutoselectOnMouseMove still reads only the base builder's value.
    contentProvider.autoselectOnMove = doAutoSelect
    return super.setAutoselectOnMouseMove(doAutoSelect)
  }

  override fun isAutoselectOnMouseMove(): Boolean {
    return super.isAutoselectOnMouseMove()
  }

  /**
   * Both window-related cancel flags are recorded in settings before delegation, so a
   * BackendBeAbstractPopup built from settings gets the same cancel behaviour.
   */
  override fun setCancelOnWindowDeactivation(cancelOnWindowDeactivation: Boolean): PopupChooserBuilder<T> {
    settings.cancelOnWindowDeactivation = cancelOnWindowDeactivation
    return super.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
  }

  override fun setCancelOnOtherWindowOpen(cancelOnWindow: Boolean): IPopupChooserBuilder<T> {
    settings.cancelOnOtherWindowOpen = cancelOnWindow
    return super.setCancelOnOtherWindowOpen(cancelOnWindow)
  }

  override fun setAutoPackHeightOnFiltering(autoPackHeightOnFiltering: Boolean): IPopupChooserBuilder<T> {
    return super.setAutoPackHeightOnFiltering(autoPackHeightOnFiltering)
  }

  override fun isAutoPackHeightOnFiltering(): Boolean {
    return super.isAutoPackHeightOnFiltering()
  }
}
