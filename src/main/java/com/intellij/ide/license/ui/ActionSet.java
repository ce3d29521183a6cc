package com.intellij.ide.license.ui;

/** The actions of a licence dialog, as a component. */
public class ActionSet extends javax.swing.JPanel {
}
