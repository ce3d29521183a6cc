// Stand-in for the host platform: com.intellij.openapi.ui.DialogWrapper.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.Border;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

/** A modal Swing dialog: a north and a center panel over a row of buttons, one for each action; it ends with an exit code. */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private final JPanel root = new JPanel(new BorderLayout());
  private final Action okAction = new CloseAction("OK", OK_EXIT_CODE);
  private final Action cancelAction = new CloseAction("Cancel", CANCEL_EXIT_CODE);
  private final Map<Action, JButton> buttons = new HashMap<>();
  private JDialog dialog;
  private String title;
  private int exitCode = CANCEL_EXIT_CODE;
  private final Disposable disposable = Disposer.newDisposable();

  /**
   * canBeParent is ignored; the platform's constructor makes the dialog's peer at once, while this
   * stub looks a peer up only in show and makes its JDialog lazily in window().
   */
  protected DialogWrapper(boolean canBeParent) {}

  /** Builds the content; subclasses call it once their fields are set. */
  protected void init() {
    root.setBorder(createContentPaneBorder());
    JComponent north = createNorthPanel();
    if (north != null) root.add(north, BorderLayout.NORTH);
    JComponent center = createCenterPanel();
    if (center != null) root.add(center, BorderLayout.CENTER);
    JComponent south = createSouthPanel();
    if (south != null) root.add(south, BorderLayout.SOUTH);
  }

  protected abstract JComponent createCenterPanel();

  protected JComponent createNorthPanel() { return null; }

  /** A button for each action, on the right. */
  protected JComponent createSouthPanel() {
    List<JButton> right = new ArrayList<>();
    for (Action action : createActions()) {
      JButton button = new JButton(action);
      buttons.put(action, button);
      right.add(button);
    }
    return createSouthPanel(List.of(), right, false);
  }

  /**
   * addHelpToLeftSide is ignored and no help button is added, whatever getHelpId returns, where
   * the platform adds a help button when a help id is set.
   */
  protected JPanel createSouthPanel(List<? extends JButton> leftSideButtons, List<? extends JButton> rightSideButtons, boolean addHelpToLeftSide) {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
    leftSideButtons.forEach(left::add);
    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    rightSideButtons.forEach(right::add);
    panel.add(left, BorderLayout.WEST);
    panel.add(right, BorderLayout.EAST);
    return panel;
  }

  protected Action[] createActions() {
    return new Action[]{okAction, cancelAction};
  }

  protected Border createDefaultBorder() { return javax.swing.BorderFactory.createEmptyBorder(8, 12, 8, 12); }

  protected Border createContentPaneBorder() { return createDefaultBorder(); }

  public JComponent getPreferredFocusedComponent() { return null; }

  protected String getHelpId() { return null; }

  protected Action getOKAction() { return okAction; }

  protected Action getCancelAction() { return cancelAction; }

  protected JButton getButton(Action action) { return buttons.get(action); }

  public void setOKButtonText(String text) { okAction.putValue(Action.NAME, text); }

  /**
   * Closes with OK even while the OK action is disabled, and clickDefaultButton reaches here
   * through that action too; the platform's doOKAction closes only while the OK action is enabled.
   */
  protected void doOKAction() { close(OK_EXIT_CODE); }

  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  public int getExitCode() { return exitCode; }

  public final void close(int exitCode) { close(exitCode, exitCode == OK_EXIT_CODE); }

  public void close(int exitCode, boolean isOk) {
    this.exitCode = exitCode;
    if (dialog != null) dialog.dispose();
    Disposer.dispose(disposable);
  }

  /** Disposed when the dialog closes. */
  public Disposable getDisposable() { return disposable; }

  public boolean isOK() { return exitCode == OK_EXIT_CODE; }

  public boolean isOKActionEnabled() { return okAction.isEnabled(); }

  /** Performs the OK action, as its button would. */
  public void clickDefaultButton() { okAction.actionPerformed(null); }

  public String getTitle() { return title; }

  public void setTitle(String title) {
    this.title = title;
    if (dialog != null) dialog.setTitle(title);
  }

  public void repaint() { root.repaint(); }

  public JComponent getContentPane() { return root; }

  public JComponent getContentPanel() { return root; }

  /** The dialog's window, made on first use. */
  public Window getWindow() { return window(); }

  public JRootPane getRootPane() { return window().getRootPane(); }

  public void pack() { window().pack(); }

  public void setModal(boolean modal) { window().setModal(modal); }

  public void setResizable(boolean resizable) { window().setResizable(resizable); }

  public boolean isResizable() { return window().isResizable(); }

  protected void setOKActionEnabled(boolean enabled) { okAction.setEnabled(enabled); }

  public void setSize(int width, int height) { window().setSize(width, height); }

  public Dimension getSize() { return window().getSize(); }

  public Dimension getPreferredSize() { return window().getPreferredSize(); }

  private JDialog window() {
    if (dialog == null) {
      dialog = new JDialog((java.awt.Frame) null, title, true);
      dialog.setContentPane(root);
    }
    return dialog;
  }

  /** Shows the dialog through the peer the registered factory makes for it. */
  public void show() { DialogWrapperPeerFactory.getInstance().createPeer(this).show(); }

  /** Shows the dialog in its own window; the host's peer does this. */
  public void showWindow() {
    JDialog window = window();
    window.pack();
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
    window.setVisible(true);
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
    public void actionPerformed(ActionEvent e) {
      if (code == OK_EXIT_CODE) doOKAction();
      else doCancelAction();
    }
  }
}
