// Stand-in for the host platform: com.intellij.openapi.ui.messages.MessageDialog.
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.ui.DialogWrapper;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A dialog with a message, an icon and a button for each option; the exit code is the index of the chosen option. */
public class MessageDialog extends DialogWrapper {
  protected String myMessage;
  protected String[] myOptions;
  protected int myDefaultOptionIndex;
  protected int myFocusedOptionIndex;
  protected Icon myIcon;

  public MessageDialog() { super(false); }

  /**
   * doNotAskOption and helpId are ignored, so no do-not-ask checkbox or help button is added,
   * unlike the platform's dialog.
   */
  protected void _init(String title, String message, String[] options, int defaultOptionIndex, int focusedOptionIndex, Icon icon,
                       Object doNotAskOption, String helpId) {
    setTitle(title);
    myMessage = message;
    myOptions = options;
    myDefaultOptionIndex = defaultOptionIndex;
    myFocusedOptionIndex = focusedOptionIndex;
    myIcon = icon;
    init();
  }

  protected JPanel createIconPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    if (myIcon != null) panel.add(new JLabel(myIcon), BorderLayout.WEST);
    return panel;
  }

  protected JPanel createMessagePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(myMessage), BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected JComponent createNorthPanel() {
    JPanel panel = createIconPanel();
    panel.add(createMessagePanel(), BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected JComponent createCenterPanel() { return null; }

  @Override
  protected Action[] createActions() {
    Action[] actions = new Action[myOptions.length];
    for (int i = 0; i < myOptions.length; i++) {
      int index = i;
      actions[i] = new AbstractAction(myOptions[i]) {
        @Override
        public void actionPerformed(ActionEvent e) { close(index, index == 0); }
      };
    }
    return actions;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    int index = myFocusedOptionIndex >= 0 ? myFocusedOptionIndex : myDefaultOptionIndex;
    if (index < 0) return null;
    for (java.awt.Component c : getContentPane().getComponents()) {
      if (c instanceof JPanel) for (java.awt.Component b : ((JPanel) c).getComponents())
        if (b instanceof JButton && myOptions[index].equals(((JButton) b).getText())) return (JButton) b;
    }
    return null;
  }
}
