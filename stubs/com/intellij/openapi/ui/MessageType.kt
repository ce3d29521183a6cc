// Stand-in for the host platform: com.intellij.openapi.ui (message kinds and their colours).
package com.intellij.openapi.ui

import java.awt.Color

class MessageType private constructor(val popupBackground: Color, val borderColor: Color, val titleForeground: Color) {
  companion object {
    @JvmField val ERROR = MessageType(Color(0xFFE8E8), Color(0xE06060), Color(0x992222))
    @JvmField val INFO = MessageType(Color(0xE8F4FF), Color(0x6090E0), Color(0x223399))
    @JvmField val WARNING = MessageType(Color(0xFFF6DE), Color(0xE0B040), Color(0x996600))
  }
}
