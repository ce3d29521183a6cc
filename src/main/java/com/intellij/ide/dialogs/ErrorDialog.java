/*
 * Keeps a message, title, options and icon, shows them in a message dialog, and records the index
 * of the option chosen as its exit code.
 */
package com.intellij.ide.dialogs;

/** An error message with a choice of options; its exit code is the option chosen. */
public class ErrorDialog {
  private final java.awt.Frame parent;
  private final String message;
  private final String title;
  private final String[] options;
  private final int defaultOption;
  private final javax.swing.Icon icon;
  /**
   * Stays -1 until show runs; after that it holds whatever index the message dialog returned.
   */
  private int exitCode = -1;

  public ErrorDialog(java.awt.Frame parent, String message, long key, String title, String[] options, int defaultOption, javax.swing.Icon icon) {
    this.parent = parent;
    this.message = message;
    this.title = title;
    this.options = options;
    this.defaultOption = defaultOption;
    this.icon = icon;
  }

  /**
   * Blocks until the user answers; for example, with options Retry and Cancel and a click on
   * Cancel, exitCode becomes 1.
   */
  public void show() { exitCode = com.intellij.openapi.ui.Messages.showDialog(parent, message, title, options, defaultOption, icon); }

  public int getExitCode() { return exitCode; }
}
