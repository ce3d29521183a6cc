// Stand-in for the host platform: com.intellij.ui.treeStructure.
package com.intellij.ui.treeStructure

import javax.swing.JTree
import javax.swing.tree.TreeModel

open class Tree(model: TreeModel? = null) : JTree(model)
