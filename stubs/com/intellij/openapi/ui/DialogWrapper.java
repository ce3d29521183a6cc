// Stand-in for the host platform: com.intellij.openapi.ui.DialogWrapper.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** A modal Swing dialog: a north and a center panel over a row of buttons, one for each action; it ends with an exit code. */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private final JPanel root = new JPanel(new BorderLayout());
  private JDialog dialog;
  private String title;
  private int exitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(boolean canBeParent) {}

  /** Builds the content; subclasses call it once their fields are set. */
  protected void init() {
    JComponent north = createNorthPanel();
    if (north != null) root.add(north, BorderLayout.NORTH);
    JComponent center = createCenterPanel();
    if (center != null) root.add(center, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createActions()) buttons.add(new JButton(action));
    root.add(buttons, BorderLayout.SOUTH);
  }

  protected abstract JComponent createCenterPanel();

  protected JComponent createNorthPanel() { return null; }

  protected Action[] createActions() {
    return new Action[]{new CloseAction("OK", OK_EXIT_CODE), new CloseAction("Cancel", CANCEL_EXIT_CODE)};
  }

  public JComponent getPreferredFocusedComponent() { return null; }

  protected String getHelpId() { return null; }

  public int getExitCode() { return exitCode; }

  public void close(int exitCode, boolean isOk) {
    this.exitCode = exitCode;
    if (dialog != null) dialog.dispose();
  }

  public void setTitle(String title) { this.title = title; }

  public void repaint() { root.repaint(); }

  public JComponent getContentPane() { return root; }

  public void show() {
    dialog = new JDialog((java.awt.Frame) null, title, true);
    dialog.setContentPane(root);
    dialog.pack();
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
    dialog.setVisible(true);
  }

  public boolean showAndGet() {
    show();
    return getExitCode() == OK_EXIT_CODE;
  }

  private final class CloseAction extends AbstractAction {
    private final int code;

    CloseAction(String name, int code) {
      super(name);
      this.code = code;
    }

    @Override
    public void actionPerformed(ActionEvent e) { close(code, code == OK_EXIT_CODE); }
  }
}
