/*
 * Picks the list cell renderer for UI DSL rows: BeUIDslListRowRenderer when its fallback flag is
 * off and the client check passes, otherwise the inherited default.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import javax.swing.ListCellRenderer

class BeUIDslRendererProvider : DefaultUiDslRendererProvider() {
  override fun <T> getLcrRenderer(renderContent: (LcrRow<T>) -> Unit): ListCellRenderer<T> {
    // isFallback is checked first, so isApplicable runs only when it returns false.
    if (!BeUIDslListRowRenderer.WhenMappings.isFallback() && isApplicable()) {
      return (BeUIDslListRowRenderer(renderContent) as ListCellRenderer<T>)
    }
    return super.getLcrRenderer(renderContent)
  }

  private fun isApplicable(): Boolean {
    val inverted = BeUIDslListRowRenderer.WhenMappings.isInverted()
    try {
      var temp = ClientId.isCurrentlyUnderLocalId()
      // With inverted true, a local client yields false and a non-local one yields true.
      if (inverted) {
        temp = !temp
      }
      return temp
    } catch (ex: RuntimeException) {
      // unwrapException returns its argument, so the same exception is rethrown.
      throw unwrapException(ex)
    }
  }

  companion object {
    private fun unwrapException(e: RuntimeException): RuntimeException = e
  }
}
