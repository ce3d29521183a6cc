package com.jetbrains.rdserver.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rdserver.editors.getTextControlId

/** Where a client shows something the host shows at a point: in the client's editor, or at the point on its screen. */
object BeBackendContextProvider {
  fun getPointContext(session: ClientAppSession, point: RelativePoint, position: BePosition?): Any? {
    val editor = (point.component as? EditorComponentImpl)?.editor
    val textControlId = editor?.let { ClientId.withClientId(session.clientId) { it.getTextControlId() } }
    if (textControlId != null) return BePopupPositionEditorContext(textControlId, position)
    val screenPoint = point.screenPoint
    return BePopupPositionScreenPointContext(BeUtil.descale(screenPoint.x), BeUtil.descale(screenPoint.y))
  }
}
