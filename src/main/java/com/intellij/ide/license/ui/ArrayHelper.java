package com.intellij.ide.license.ui;

/** The base of the license dialog's panels. Its static flag getters give the arrays that the ordinary path reads. */
public class ArrayHelper extends javax.swing.JPanel {
  public static int[] flags() { return null; }

  public static int[] getIndices() { return null; }
}
