/*
 * Checks that the editor tab action group offers one action for each user with a remote caret in
 * the editor's document, host first. Carets are placed as zero-width range highlighters carrying a
 * RemoteCaretHighlighterRenderer, two for the guest and one for the host, so duplicates must
 * collapse to one action per user. The group is found through the action manager, and its single
 * child group is expanded with an event that carries the editor.
 */
package rdplatform

import HostFixture
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.platform.codeWithMe.carets.RemoteCaretHighlighterRenderer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TabActionsTest {
  @Test
  fun `an editor tab shows one action for each user whose caret is in its document, the host first`() {
    val editor = EditorImpl(null, DocumentImpl("shared text"))
    val guest = RdUserModel(2, "guest-2", "Jane Guest")
    val host = RdUserModel(0, "Host", "Henry Host")
    // Three carets at offsets 1, 4 and 6; the guest appears twice, yet only two actions are
    // expected.
    for ((offset, user) in listOf(1 to guest, 4 to host, 6 to guest)) {
      (editor.markupModel as MarkupModelEx).addRangeHighlighterAndChangeAttributes(null, offset, offset, 0, HighlighterTargetArea.EXACT_RANGE, false) {
        it.customRenderer = RemoteCaretHighlighterRenderer(RemoteCaretData(user, true, null, true, 0, false))
      }
    }

    // The event supplies only the editor, from which the group has to find the document's carets.
    val event = HostFixture.event(null, CommonDataKeys.EDITOR to editor)
    val group = (ActionManager.getInstance().getAction("EditorTabActionGroup") as ActionGroup).getChildren(event).single() as ActionGroup
    val actions = group.getChildren(event)
    assertEquals(2, actions.size)
    // Each action gets its own event and is updated so its presentation can be read; the expected
    // texts are the first word of each user's name, host before guest, and the host's action
    // carries an icon.
    val shown = actions.map { action -> HostFixture.event(null, CommonDataKeys.EDITOR to editor, action = action).also { action.update(it) } }
    assertTrue(shown.all { it.presentation.isEnabledAndVisible })
    assertEquals(listOf("Henry", "Jane"), shown.map { it.presentation.text })
    assertNotNull(shown[0].presentation.icon)
  }
}
