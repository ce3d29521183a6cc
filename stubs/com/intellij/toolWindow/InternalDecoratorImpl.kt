// Stand-in for the host platform: com.intellij.toolWindow.InternalDecoratorImpl.
package com.intellij.toolWindow

import javax.swing.JPanel

/** The frame around a tool window's component. */
open class InternalDecoratorImpl : JPanel()
