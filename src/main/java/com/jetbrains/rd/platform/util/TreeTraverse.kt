/*
 * Lazily walks a generic tree from only a parent or children accessor, either upward to the root
 * or pre-order depth-first downward; accessors run only as elements are consumed.
 */
package com.jetbrains.rd.platform.util

object TreeTraverse {
    /**
     * From given node to the root.
     */
    fun <T> pathToRoot(me: T, getParent : T.() -> T?): Sequence<T> = sequence {
        yield(me)

        val parent: T? = me.getParent()
        if (parent == null) {
            // A null parent marks the root, so the walk ends right after yielding it.
            return@sequence
        } else {
            yieldAll(
                pathToRoot(parent, getParent)
            )
        }
    }

    fun <T> thisAndDescendantsDfs(root: T, getChildren: T.() -> Sequence<T>) : Sequence<T> = sequence {
        yield(root)
        for (child in root.getChildren()) {
            yieldAll(
                thisAndDescendantsDfs(child, getChildren)
            )
        }
    }


    /**
     * Same pre-order as thisAndDescendantsDfs, but the root itself is left out.
     */
    fun <T> descendantsDfs(root: T, getChildren: T.() -> Sequence<T>): Sequence<T> = sequence {
        for (child in root.getChildren()) {
            yield(child)
            yieldAll(
                descendantsDfs(child, getChildren)
            )
        }
    }
}
