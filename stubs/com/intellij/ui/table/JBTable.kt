// Stand-in for the host platform: com.intellij.ui.table.
package com.intellij.ui.table

import javax.swing.JTable

open class JBTable : JTable()
