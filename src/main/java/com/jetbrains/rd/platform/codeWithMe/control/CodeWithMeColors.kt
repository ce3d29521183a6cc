/*
 * Defines six caret-marker keys and six selection keys, one pair for each user slot, which editor
 * colour schemes can give colours. Code that colours a user picks a slot and reads that slot's key
 * from the scheme.
 */
package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.openapi.editor.colors.TextAttributesKey

/** The colours of the session's users: a marker for each user's caret and a colour for the user's selection. */
object CodeWithMeColors {
  /**
   * CircleFactories lists these markers in slot order and picks one by the user's id modulo their
   * count, so id 7 gets USER_2_MARKER.
   */
  @JvmField val USER_1_MARKER = TextAttributesKey.createTextAttributesKey("CWM_USER_1_MARKER")
  @JvmField val USER_2_MARKER = TextAttributesKey.createTextAttributesKey("CWM_USER_2_MARKER")
  @JvmField val USER_3_MARKER = TextAttributesKey.createTextAttributesKey("CWM_USER_3_MARKER")
  @JvmField val USER_4_MARKER = TextAttributesKey.createTextAttributesKey("CWM_USER_4_MARKER")
  @JvmField val USER_5_MARKER = TextAttributesKey.createTextAttributesKey("CWM_USER_5_MARKER")
  @JvmField val USER_6_MARKER = TextAttributesKey.createTextAttributesKey("CWM_USER_6_MARKER")

  /**
   * The selection keys match the markers slot for slot. Each string is the name under which colour
   * schemes look up that key.
   */
  @JvmField val USER_1_SELECTION = TextAttributesKey.createTextAttributesKey("CWM_USER_1_SELECTION")
  @JvmField val USER_2_SELECTION = TextAttributesKey.createTextAttributesKey("CWM_USER_2_SELECTION")
  @JvmField val USER_3_SELECTION = TextAttributesKey.createTextAttributesKey("CWM_USER_3_SELECTION")
  @JvmField val USER_4_SELECTION = TextAttributesKey.createTextAttributesKey("CWM_USER_4_SELECTION")
  @JvmField val USER_5_SELECTION = TextAttributesKey.createTextAttributesKey("CWM_USER_5_SELECTION")
  @JvmField val USER_6_SELECTION = TextAttributesKey.createTextAttributesKey("CWM_USER_6_SELECTION")
}
