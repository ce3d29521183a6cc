package com.intellij.ide.dialogs;

/** A group header of the licence list. */
class GroupPanel extends javax.swing.JPanel {
  GroupPanel(PluginListCellRenderer renderer, java.awt.LayoutManager layout) { super(layout); }
}
