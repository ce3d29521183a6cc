/*
 * Returns a fixed RGB colour for each theme colour id, through an application service.
 */
package com.jetbrains.rd.platform.colors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import java.awt.Color

/** The colours of the current theme, by id. */
@Service
class ColorHost {
  /**
   * Only the id's id field decides, and since the when has no else it compiles only while every
   * ColorId case is listed.
   */
  fun getColor(id: ThemeColorId): Color = when (id.id) {
    ColorId.Success -> Color(0x59A869)
    ColorId.Error -> Color(0xDB5860)
    ColorId.Warning -> Color(0xEDA200)
  }

  companion object {
    fun getInstance(): ColorHost = ApplicationManager.getApplication().getService(ColorHost::class.java)
  }
}
