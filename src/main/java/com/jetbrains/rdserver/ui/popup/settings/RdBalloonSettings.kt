package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.rd.ide.model.BeBalloonSettings
import javax.swing.JComponent

/** A balloon that the host shows on a client: its content and title, as its builder was told. */
class RdBalloonSettings(val content: JComponent) {
  private var title: String? = null

  fun setTitle(title: String?) {
    this.title = title
  }

  fun toBeModel(): BeBalloonSettings = BeBalloonSettings(title)
}
