/*
 * Turns a Swing list popup and its chain of popup steps into a BeListMenu model for a client.
 * getBeModel builds the base popup model, then fixModel converts the root JList into tree-grid
 * lines inside that model's list menu and chains the step's final runnable. A line whose value has
 * a substep gets an arrow button, and addElement wires it to fillPopup. fillPopup asks the step
 * for the next step, builds a child popup and converts its list into that line's children the same
 * way, so submenus nest as tree children. A merging queue keeps each line's expanded flag matching
 * whether it has children.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.icons.AllIcons.Icons.Ide
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.TreePopupStep
import com.intellij.ui.popup.WizardPopup
import com.intellij.ui.popup.async.AsyncPopupImpl
import com.intellij.ui.popup.async.AsyncPopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.popup.tree.TreePopupImpl
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeListMenu
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.extensions.applyToLiveDescendantsOfType
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bedsl.extensions.getExtended
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.converters.utils.TreeGridConverterUtil
import javax.swing.JList
import ui.popup.settings.BePopupSettings

/**
 * listPopup is cast to ListPopupImpl wherever its project or list is needed, so this class needs
 * that implementation.
 */
class BeMenuPopupSettings(private val listPopup: ListPopup,
                          private var listPopupStep: PopupStep<Any>,
                          private val childPopupBehavior: BeChildPopupBehavior) : BePopupSettings() {

  /**
   * The title label is created only when the step has a non-null title; otherwise null is passed.
   */
  init {
    setRequestFocus(true)
    setCloseOnEnter(true)
    setResizable(true)
    setContent(listPopup.content)
    setTitle(listPopup.listStep.title?.let { label(it) })
  }

  /**
   * Every createListPopupStepModel call overwrites visibleRowsCount, so the last list converted,
   * such as a submenu, decides it.
   */
  private var beMenu: BeListMenu = BeListMenu()

  override fun getBeContent(): BeControl = beMenu

  override fun getBeModel(lifetime: Lifetime): BeAbstractPopup {
    return super.getBeModel(lifetime).apply { fixModel(this, lifetime) }
  }

  /**
   * Finds the icon button showing MenuArrow that createListPopupStepModel added. With
   * ShowOnSelection, deselecting only collapses the line, and its children stay until the next
   * fillPopup clears them.
   */
  internal fun addElement(line: BeTreeGridLine, lifetime: Lifetime, popup: BeAbstractPopup) {
    val button = line.descendantsOfType<BeButton>().find {
      it.style == BeButtonStyle.ICON && it.content.icon.value == Ide.MenuArrow.toModel()
    }
    when (childPopupBehavior) {
      BeChildPopupBehavior.ShowOnButtonClick -> button?.action?.click?.advise(lifetime) {
        fillPopup(line, lifetime, popup)
      }

      BeChildPopupBehavior.ShowOnSelection -> {
        button ?: return
        line.isSelected.advise(lifetime) { selected ->
          if (selected) {
            fillPopup(line, lifetime, popup)
          }
          else {
            line.isExpanded.set(false)
          }
        }
      }
    }
  }

  private fun fillPopup(line: BeTreeGridLine, lifetime: Lifetime, popup: BeAbstractPopup) {
    val value = line.getExtended<Any>(TreeGridConverterUtil.LIST_ROW_DATA) ?: return
    // Children are cleared before asking for the next step, so reselecting rebuilds the submenu
    // instead of appending duplicates. If onChosen then returns null, the line is left with no
    // children.
    line.children.clear()
    @Suppress("UNCHECKED_CAST")
    val nextStep = listPopupStep.onChosen(value, false) as PopupStep<Any>? ?: return

    val childPopup = createPopup(listPopup as ListPopupImpl, nextStep, value)
    // Uses the child popup's content when it is a JList. Otherwise it casts the popup to
    // ListPopupImpl and takes its list.
    val list = childPopup.content as? JList<*> ?: (childPopup as ListPopupImpl).list
    createListPopupStepModel(lifetime, popup, line.children, list, nextStep)

    line.isExpanded.set(true)
  }

  /**
   * Picks the popup class by step type, checking AsyncPopupStep first. Any other step type throws
   * IllegalArgumentException naming the step's class.
   */
  protected fun createPopup(
    parent: WizardPopup?,
    step: PopupStep<Any>,
    parentValue: Any?
  ): WizardPopup {
    val project: Project? = (listPopup as ListPopupImpl).project
    return when (step) {
      is AsyncPopupStep<*> -> AsyncPopupImpl(
        project,
        parent,
        step,
        parentValue
      )
      is ListPopupStep<*> -> ListPopupImpl(
        project,
        parent,
        step,
        parentValue
      )
      is TreePopupStep<*> -> TreePopupImpl(
        project,
        parent,
        step,
        parentValue
      )
      else -> throw IllegalArgumentException(step.javaClass.toString())
    }
  }

  /**
   * If the content has no BeListMenu, nothing is converted and the final runnable is left
   * unchanged. The existing final runnable runs before the step's own.
   */
  private fun fixModel(popup: BeAbstractPopup,
                       lifetime: Lifetime) {
    val menu = popup.content.descendantsOfType<BeListMenu>().firstOrNull() ?: return
    createListPopupStepModel(lifetime, popup, menu.menuItems, (listPopup as ListPopupImpl).list, listPopupStep)
    val oldFinalRunnable = finalRunnable
    finalRunnable = Runnable {
      oldFinalRunnable?.run()
      listPopupStep.finalRunnable?.run()
    }
  }

  private fun createListPopupStepModel(lifetime: Lifetime,
                                       popup: BeAbstractPopup,
                                       beTreeGridLines: IMutableViewableList<BeTreeGridLine>,
                                       jList: JList<*>,
                                       step: PopupStep<Any>) {

    // Copies the default TrackOptions with the TREE_GRID context, so the JList converts into a
    // tree grid. Only the first BeTreeGrid found is used, and with none no lines flow into the
    // target list.
    val grid = jList.toBeModel(TrackOptions.copy(TrackOptions.getInstance(), null).also { it.conversionContext = BeConversionContext.TREE_GRID })
      .descendantsOfType<BeTreeGrid>().firstOrNull()
    beMenu.visibleRowsCount.set(jList.visibleRowCount)
    // flowInto mirrors the grid root's children into the target list for the lifetime. Each line
    // is mutated before the lambda returns it.
    grid?.fakeRoot?.children?.flowInto(lifetime, beTreeGridLines) { line ->
      val value = line.getExtended<Any>(TreeGridConverterUtil.LIST_ROW_DATA)
      @Suppress("UNCHECKED_CAST")
      if (value != null && (step as? ListPopupStep<Any>)?.hasSubstep(value) == true) {
        // The line's arrow button, which shows its next step
        line.cells.add(BeButton("").apply { style = BeButtonStyle.ICON; content.icon.set(Ide.MenuArrow.toModel()) })
        addElement(line, lifetime, popup)
      }
      else if (value != null) {
        // A line the client chooses is the step's final choice, which closes the menu
        line.signal.advise(lifetime) {
          step.onChosen(value, true)
          popup.result.set(DialogResult.OK)
          popup.result.set(DialogResult.CANCEL)
        }
      }
      line
    }

    // Line updates are merged and applied with a 200 ms delay.
    val updateQueue = MergingUpdateQueue("be.menu.settings", 200, true, jList,
                                         lifetime.createNestedDisposable())

    // Each update is keyed by its line, so repeated updates for one line merge into one. The
    // membership check skips lines no longer in the popup's content.
    grid?.applyToLiveDescendantsOfType<BeTreeGridLine>(lifetime) { line ->
      updateQueue.queue(Update.create(line) {
        if (popup.content.descendantsOfType<BeTreeGridLine>().contains(line)) {
          line.isExpanded.set(line.children.isNotEmpty())
        }
      })
    }
  }
}
