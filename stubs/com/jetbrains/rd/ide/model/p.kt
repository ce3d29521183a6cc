// Stand-in for a hidden call helper: the Linkage bootstrap class; its bootstrap methods are hidden and not rebuilt.
package com.jetbrains.rd.ide.model

/** Holds no bootstrap method: every call site linked through it fails to link. */
class p private constructor()
