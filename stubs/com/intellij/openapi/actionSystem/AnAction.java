// Stand-in for the host platform: com.intellij.openapi.actionSystem.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;
import javax.swing.Icon;

/** An action: the host updates its presentation for an event, then performs it. */
public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();
  private ShortcutSet shortcutSet;

  public AnAction() {}

  public AnAction(Icon icon) { templatePresentation.setIcon(icon); }

  public AnAction(String text) { templatePresentation.setText(text); }

  /**
   * Reads the supplier once; the host keeps it and asks again each time the text is needed.
   */
  public AnAction(Supplier<String> text) { templatePresentation.setText(text.get()); }

  public AnAction(Supplier<String> text, Icon icon) {
    this(text);
    templatePresentation.setIcon(icon);
  }

  public AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public final Presentation getTemplatePresentation() { return templatePresentation; }

  /** The keystrokes last registered for the action. */
  public final ShortcutSet getShortcutSet() { return shortcutSet; }

  public ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }

  public void update(AnActionEvent e) {}

  public abstract void actionPerformed(AnActionEvent e);

  /** Performs the action when one of the keystrokes comes to [component]. */
  public void registerCustomShortcutSet(CustomShortcutSet shortcutSet, javax.swing.JComponent component) {
    this.shortcutSet = shortcutSet;
    AnAction action = this;
    for (javax.swing.KeyStroke keyStroke : shortcutSet.getKeyStrokes()) {
      // Fires only while component itself has focus; the host also takes these keys while focus is
      // within it.
      component.getInputMap(javax.swing.JComponent.WHEN_FOCUSED).put(keyStroke, action);
      component.getActionMap().put(action, new javax.swing.AbstractAction() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "keyboard", com.intellij.ide.DataManager.getInstance().getDataContext(component));
          action.update(event);
          if (event.getPresentation().isEnabled()) action.actionPerformed(event);
        }
      });
    }
  }

  @Override
  public String toString() { return String.valueOf(templatePresentation.getText()); }
}
