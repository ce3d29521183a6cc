package com.jetbrains.rd.ui.bedsl.extensions

/**
 * Provides the mechanics for reentrancy disabling: an action is skipped while the same item is already being handled
 */

class UpdateFlagOnItem<T>()
{
    private val happening = mutableSetOf<T>()
    fun ignoreOnReentrancy(reentrancyItem : T, action : ()->Unit) {
        val added = happening.add(reentrancyItem)
        if(!added) return
        try {
            action()
        }
        finally {
            happening.remove(reentrancyItem)
        }
    }

}
