/*
 * Copies each non-lookup editor hint shown by the current client into the editor of every follower
 * that has the same document open. For each follower, the follower's session hint and editor
 * services are used to build, place and show a new hint that wraps the original hint's component.
 * While that copy is shown, the follower's client id is in effect. A listener on the original hint
 * hides each copy when the original closes.
 */
package com.jetbrains.rdserver.followMe

import com.intellij.codeInsight.hint.ClientHintManager
import com.intellij.codeInsight.hint.EditorHintListener
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.ui.HintHint
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.util.containers.orNull
import java.util.EventObject

/**
 * Mirrors editor hints shown to the current client into the matching editors of its followers.
 */
class FollowingEditorHintListener : EditorHintListener {

  override fun hintShown(editor: Editor, hint: LightweightHint, flags: Int, hintInfo: HintHint) {
    if (hint !is LookupImpl) {
      val project = editor.project
      // Throws IllegalStateException when the editor has no project, so hints in project-less
      // editors are never mirrored.
      checkNotNull(project)
      val followers = FollowMeManager.getInstance(project).getFollowers(ClientId.current)
      for (follower in followers) {
        val clientSession = ClientSessionsManager.getAppSession(follower)
        checkNotNull(clientSession)
        val hintManager = clientSession.getService(ClientHintManager::class.java)
        // The first editor in the follower's session whose document is the same as the source
        // editor's; a follower with no such editor gets no hint.
        val editArseneV2 = clientSession.getService(ClientEditorManager::class.java).editors().filter { it.document == editor.document }.findFirst().orNull()
        if (editArseneV2 != null) {
          val `follow-me2` = editArseneV2
          val lightweightHint = LightweightHint(hint.component)
          // Any preferred position not listed below falls to the else code, 6.
          var position: Short = when (hintInfo.getPreferredPosition()) {
            Balloon.Position.atLeft -> 3
            Balloon.Position.atRight -> 4
            Balloon.Position.above -> 1
            Balloon.Position.below -> 2
            else -> 6
          }
          val point = hintManager.getHintPosition(lightweightHint, `follow-me2`, position)
          val hintHint = HintManagerImpl.createHintHint(`follow-me2`, point, lightweightHint, position)
          // Show the mirrored hint with the follower's client id set, restoring the previous one afterwards
          val clientId = ClientId.cachedService
          // When there is no cached ClientId service, the hint is shown without switching the
          // client id.
          if (clientId == null) {
            hintManager.showEditorHint(lightweightHint, `follow-me2`, hintHint, point, flags, 0, false, null)
          } else {
            // An invalid follower id is replaced by null and logged at trace level with a stack
            // trace.
            val nullable = if (clientId.isValid(follower)) {
              follower.value
            } else {
              val logger = ClientId.getClientIdLogger()
              if (logger.isTraceEnabled) logger.trace("$follower${Throwable().fillInStackTrace()}")
              null
            }
            val clientId2 = clientId.clientIdValue
            // The finally block restores the previous client id even if showing the hint throws.
            try {
              clientId.clientIdValue = nullable
              hintManager.showEditorHint(lightweightHint, `follow-me2`, hintHint, point, flags, 0, false, null)
            } finally {
              clientId.clientIdValue = clientId2
            }
          }
          // One listener per follower copy; each listener removes itself after its first call, so
          // it runs only once.
          hint.addHintListener(object : HintListener {
            override fun hintHidden(event: EventObject) {
              hint.removeHintListener(this)
              lightweightHint.hide()
            }
          })
        }
      }
    }
  }

}
