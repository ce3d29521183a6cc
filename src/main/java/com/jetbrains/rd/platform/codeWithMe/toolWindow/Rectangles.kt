/*
 * Turns a protocol rectangle model into an AWT Rectangle, field by field.
 */
package com.jetbrains.rd.platform.codeWithMe.toolWindow

import com.jetbrains.rd.ide.model.RectangleModel
import java.awt.Rectangle

fun RectangleModel.fromModel(): Rectangle = Rectangle(x, y, width, height)
