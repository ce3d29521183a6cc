/*
 * Serves Alt+Enter requests from the session's solution model for as long as the service lives. It
 * resolves the request's text control to one of this session's remote editors, finds the file in
 * it, collects cached intentions and sets the resulting menu model on the request.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.editors.BackendEditorHost

/** Answers a guest's Alt+Enter in one of its editors with the [AltEnterMenu] of what can be done there. */
class AltEnterMenuHost(session: RemoteProjectSession) : LifetimedService() {
  init {
    session.solution.altEnter.advise(serviceLifetime) { request ->
      val editor = BackendEditorHost.getInstance(session).tryGetOwnRemoteEditor(request.textControlId) ?: return@advise
      val file = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@advise
      val intentions = ShowIntentionActionsHandler.calcCachedIntentions(session.project, editor, file)
      // The menu is tied to the service's lifetime, not to the request.
      request.menu.set(AltEnterMenu(session, editor).createModel(serviceLifetime, intentions))
    }
  }
}
