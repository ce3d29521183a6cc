// Stand-in for the host platform: com.intellij.ui.treeStructure.treetable.
package com.intellij.ui.treeStructure.treetable

import javax.swing.JTable

open class TreeTable : JTable()
