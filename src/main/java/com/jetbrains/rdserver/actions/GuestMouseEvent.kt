/*
 * A MouseEvent whose getPoint returns a GuestPoint with the same coordinates; every other event
 * field is passed to MouseEvent unchanged.
 */
package com.jetbrains.rdserver.actions

import java.awt.Component
import java.awt.Point
import java.awt.event.MouseEvent

class GuestMouseEvent(source: Component, id: Int, `when`: Long, modifiers: Int, x: Int, y: Int,
                      clickCount: Int, popupTrigger: Boolean, button: Int) :
        MouseEvent(source, id, `when`, modifiers, x, y, clickCount, popupTrigger, button) {

    override fun getPoint(): Point {
        val point = super.getPoint()
        return GuestPoint(point.x, point.y)
    }
}
