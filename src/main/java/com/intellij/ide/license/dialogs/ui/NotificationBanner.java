/*
 * Lays out a banner panel with the HTML message in the centre, a row of action links below it and
 * a close button on the right. The status picks the background: a pale red for Error and a pale
 * blue for any other status. Links are added one by one through addAction, and the close behaviour
 * can be replaced after construction.
 */
package com.intellij.ide.license.dialogs.ui;

import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A banner over a license dialog's page: its message, its links and a close button. */
class NotificationBanner extends JPanel {
  private final JPanel links = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JButton closeButton = new JButton("\u00d7");
  /**
   * Starts as a no-op, so a click on close before setCloseAction is called does nothing.
   */
  private Runnable closeAction = () -> {};

  NotificationBanner(Component owner, String html, EditorNotificationPanel.Status status) {
    super(new BorderLayout());
    setBackground(status == EditorNotificationPanel.Status.Error ? new Color(0xFFF7F7) : new Color(0xF5F8FE));
    setBorder(JBUI.Borders.empty(8));
    add(new JLabel(html), BorderLayout.CENTER);
    links.setOpaque(false);
    add(links, BorderLayout.SOUTH);
    // The listener reads closeAction at click time, so a later setCloseAction takes effect without
    // adding another listener.
    closeButton.addActionListener(e -> closeAction.run());
    add(closeButton, BorderLayout.EAST);
  }

  void addAction(String title, Runnable action) {
    links.add(new ActionLink(title, e -> action.run()));
  }

  void setCloseAction(Runnable action) {
    closeAction = action;
  }

  void showCloseButton(boolean show) {
    closeButton.setVisible(show);
  }
}
