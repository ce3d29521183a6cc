/*
 * Builds the remote popup model for the Alt+Enter intentions menu of one backend editor and
 * answers the client's execute, preview and submenu-expand requests for it. Conversion gives every
 * item a fresh id from a shared counter and records its action, and for top-level items also the
 * cached wrapper, in per-instance maps. Client requests carry only that id, so the handlers
 * registered in createModel resolve everything through those maps. Execution and preview both
 * check request lifetime, disposal and dumb mode first, then read the committed PSI file before
 * calling the platform's intention logic.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.Icon

private val LOG = logger<AltEnterMenu>()

/** The ids of menu items, unique across menus. */
private val idCounter = AtomicInteger()

/**
 * Alt+Enter menu.
 * Populated with data to show in the menu using [createModel], and handles actions triggered from it
 */
class AltEnterMenu(private val session: ClientProjectSession, private val editor: Editor) {

  // Only top-level items converted from CachedIntentions land here. Submenu expansion reads
  // optionActions from it and preview reads fixOffset from it, while nested option items are
  // registered only in actionsById.
  private val itemsById = mutableMapOf<Int, IntentionActionWithTextCaching>()

  /** Map from item '[id]' to [IntentionAction] to execute for this item */
  private val actionsById = mutableMapOf<Int, IntentionAction>()

  // Items are set and all request handlers are registered before isPrepared is switched on.
  // Submenus are built lazily, on each expand request, from the expanded item's optionActions.
  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    val model = RdPopupMenuModel(emptyList(), RdDefaultPopupWindowContext(), null, true, true)

    // create result-model
    val items = convertItems(cachedIntentions, session)
    model.items.set(RdPopupMenuModelItems(items, 0, 0))

    // setup 'execute' request handling
    model.executeItem.setSuspendPreserveClientId { requestLifetime, id ->
      executeItem(requestLifetime, id)
    }

    model.previewItem.setSuspendPreserveClientId { requestLifetime, id ->
      previewItem(requestLifetime, id)
    }

    // setup expand submenu handler
    model.expandSubmenu.viewNotNull(lifetime) { _, expandRequest ->
      val item = itemsById[expandRequest.expandedItem]
      // Ids not found in itemsById, such as option or child items, get no submenu; the request is
      // only logged.
      if (item != null) {
        LOG.debug("${expandRequest.expandedItem}")
        val submenuModel = RdPopupSubmenuModel(null, true, true)
        // Expanding converts optionActions again, so these submenu items get new ids, distinct
        // from the inline children built in doConvertItem. Only an execute handler is registered
        // for them, not a preview handler.
        submenuModel.items.set(RdPopupMenuModelItems(convertItems(item.optionActions, session), 0, 0))
        submenuModel.executeItem.setSuspendPreserveClientId { requestLifetime, id ->
          executeItem(requestLifetime, id)
        }
        // Set last, so the client sees the submenu ready only once its items and handler exist.
        submenuModel.isPrepared.set(true)
        expandRequest.submenu.set(submenuModel)
      }
      else {
        LOG.debug("${expandRequest.expandedItem}")
      }
    }

    model.isPrepared.set(true)
    return model
  }

  /** Implementation of 'Execute' request, which calls IntelliJ logic */
  @Suppress("SSBasedInspection")
  internal suspend fun executeItem(lifetime: Lifetime, id: Int): Boolean {
    // An unknown id returns true at once, as do the dead-lifetime and disposed cases below. False
    // comes only from the dumb-mode and missing-PSI-file checks; otherwise the result is whatever
    // the invocation below returns.
    val action = actionsById[id] ?: return true
    // Hints are hidden before the liveness checks, so they go away even when the request then
    // bails out.
    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive) return true
    if (session.project.isDisposed) return true
    if (editor.isDisposed) return true

    // While indexing, an action not usable in dumb mode is refused with false rather than run.
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) {
      return false
    }

    // Waiting for committed documents keeps the PSI file in step with the editor text the
    // intention will act on.
    val psiFile = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    }
    if (psiFile == null) {
      return false
    }

    // The action is invoked under a UI marker token derived from it. The non-cancelable section
    // keeps cancellation from interrupting the invocation once it has begun.
    return BackendFeelLuckyUiHelper.getInstance(session.appSession).executeWithUiInteractionMarker(
      IntentionActionFeelLuckyUiMarker.createToken(action)
    ) {
      Cancellation.withNonCancelableSection().use {
        ShowIntentionActionsHandler.chooseActionAndInvoke(
          psiFile,
          editor,
          action,
          action.text
        )
      }
    }
  }

  /** Implementation of 'Preview' request, which calls IntelliJ logic */
  @Suppress("SSBasedInspection")
  internal suspend fun previewItem(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? {
    // Mirrors executeItem's checks, but every early exit yields null, meaning no preview.
    val action = actionsById[id] ?: return null
    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive) return null
    if (session.project.isDisposed) return null
    if (editor.isDisposed) return null

    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) {
      return null
    }

    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val psiFile = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null

      // -1 is used when the id is not in itemsById, that is, for option or child items.
      val fixOffset = itemsById[id]?.fixOffset ?: -1
      val previewInfo = IntentionPreviewComputable(
        session.project,
        action,
        psiFile,
        editor,
        fixOffset,
      ).call()

      // When the preview result cannot be converted, the request yields null; trace logging then
      // records the preview's class and value.
      val result = previewInfo.toRd()
      if (result == null && LOG.isTraceEnabled) {
        LOG.trace("${previewInfo.javaClass.simpleName}$previewInfo")
      }
      result
    }
  }

  /**
   * Constructs the list of top-level [RdPopupMenuModelItem]s to display in the "Alt+Enter" menu.
   */
  private fun convertItems(
    cachedIntentions: CachedIntentions,
    session: ClientProjectSession
  ): List<RdPopupMenuModelItem> {
    // Each supported action gets its icon from CachedIntentions and a kind from getKind, keeping
    // the order of allActions.
    return with(cachedIntentions) {
      allActions
        .filter { it.action.isSupported(session) }
        .map {
          convertItem(
            item = it,
            icon = getIcon(it),
            kind = getKind(it),
            session = session
          )
        }
    }
  }

  // Membership is tested in this order, so an item present in both errorFixes and intentions is
  // reported as ErrorFix.
  private fun CachedIntentions.getKind(it: IntentionActionWithTextCaching) =
    when (it) {
      in errorFixes -> RdPopupMenuItemKind.ErrorFix
      in inspectionFixes -> RdPopupMenuItemKind.InspectionFix
      in intentions -> RdPopupMenuItemKind.Intention
      in gutters -> RdPopupMenuItemKind.Gutter
      in notifications -> RdPopupMenuItemKind.Notification
      else -> RdPopupMenuItemKind.Other
    }

  // Delegates are unwrapped so the wrapped action's priority is used; any action that is not a
  // PriorityAction gets null.
  private fun getPriority(intention: IntentionAction): RdPopupMenuItemPriority? {
    val intentionAction = IntentionActionDelegate.unwrap(intention)
    return when (intentionAction) {
      is PriorityAction -> {
        when (intentionAction.priority) {
          PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
          PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
          PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
          PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
          PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
        }
      }

      else -> null
    }
  }

  // Registers the item in both maps under one id; its optionActions become the item's children.
  private fun convertItem(item: IntentionActionWithTextCaching, icon: Icon?, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    val id = idCounter.incrementAndGet()
    itemsById[id] = item

    val action = item.action
    actionsById[id] = action

    return item.run {
      doConvertItem(action, id, icon, optionActions, kind, session)
    }
  }

  // Only AnAction instances can have an action id; any other intention yields null.
  private fun tryGetActionId(intention: IntentionAction): String? {
    val action = intention
    return if (action is AnAction) ActionManager.getInstance().getId(action) else null
  }

  @Suppress("RedundantIf")
  private fun IntentionAction.isSupported(projectSession: ClientProjectSession): Boolean {
    // The controller sees every action; other sessions lose only RunInspectionIntention.
    if (projectSession.isController) return true

    if (this is RunInspectionIntention) return false

    return true
  }

  // Used both for submenu expansion and for an item's children.
  private fun convertItems(
    intentions: List<IntentionAction>,
    session: ClientProjectSession
  ): List<RdPopupMenuModelItem> =
    intentions
      .filter { it.isSupported(session) }
      .map { convertItem(it, emptyList(), session) }

  // Each child is converted with an empty child list, so nesting stops one level below a top-level
  // item.
  private fun convertItem(intention: IntentionAction, children: List<IntentionAction>, session: ClientProjectSession): RdPopupMenuModelItem {
    // Only Iconable intentions supply an icon, requested with no flags.
    val icon = (intention as? Iconable)?.getIcon(0)
    val id = idCounter.incrementAndGet()
    actionsById[id] = intention
    return doConvertItem(intention, id, icon, children, RdPopupMenuItemKind.Other, session)
  }

  private fun doConvertItem(
    intention: IntentionAction,
    itemId: Int, icon: Icon?,
    children: List<IntentionAction>,
    kind: RdPopupMenuItemKind,
    session: ClientProjectSession
  ): RdPopupMenuModelItem {
    // Only CustomizableIntentionAction carries display properties; every other action sends null.
    val properties: RdCustomizableIntentionActionProperties?
    if (intention is CustomizableIntentionAction) {
      properties = RdCustomizableIntentionActionProperties(
        intention.isShowIcon,
        intention.isSelectable,
        intention.isShowSubmenu,
        intention.tooltipText
      )
    }
    else {
      properties = null
    }

    // The shortcut is the first string presentation of the intention's shortcut set, or null when
    // it has none. The child flag is true exactly when children is non-empty, and those children
    // are converted eagerly here with new ids.
    return RdPopupMenuModelItem(
      itemId,
      icon?.toModel(),
      null,
      intention.text.toRichAttributedText(),
      IntentionActionWithTextCaching.getShortcutSet(intention)?.getStringPresentation()?.firstOrNull()?.toRichAttributedText(),
      tryGetActionId(intention),
      null,
      null,
      false,
      true,
      children.isNotEmpty(),
      false,
      convertItems(children, session),
      kind,
      getPriority(intention),
      properties
    )
  }
}
