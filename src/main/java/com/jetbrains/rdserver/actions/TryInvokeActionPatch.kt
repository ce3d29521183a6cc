/*
 * Dispatches a backend action call by the action's runtime type: a BackendExecuteLocalAction or a
 * DefaultActionGroup is sent on as a step, and any other action runs through TryInvokeActionLambda
 * inside a UI interaction marker.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rdserver.core.RemoteAppSession
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.ui.feelLuckUi.ActionFeelLuckyUiMarkerFactory
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper

internal suspend fun BackendActionExecutorDelegate.tryInvokeActionPatch(
  action: AnAction,
  appSession: RemoteAppSession,
  dataContext: DataContext,
  actionEvent: AnActionEvent,
  session: RemoteProjectSession,
  actionId: String,
  request: RdCallActionRequest
) {
  // Branches are checked top to bottom, so the first matching type wins; the local-action step
  // takes its id from the action itself, not from actionId, and only the fallback uses actionId
  // and request.
  when (action) {
    is BackendExecuteLocalAction -> sendExecuteLocalActionStep(action.actionId, appSession, dataContext)
    is DefaultActionGroup -> sendActionGroupStep(action, actionEvent, session, dataContext)
    else -> BackendFeelLuckyUiHelper.getInstance(appSession).executeWithUiInteractionMarker(
      ActionFeelLuckyUiMarkerFactory.createActionFeelLuckyUiMarker(actionId, action, appSession),
      TryInvokeActionLambda(action, actionEvent, request, session)
    )
  }
}
