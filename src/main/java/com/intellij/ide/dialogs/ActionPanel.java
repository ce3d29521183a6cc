package com.intellij.ide.dialogs;

/** The action row of a licence dialog, over its project model. */
public class ActionPanel extends javax.swing.JPanel {
  protected final com.intellij.ide.remote.ProjectModel model;

  public ActionPanel(long key, com.intellij.ide.remote.ProjectModel model) { this.model = model; }
}
