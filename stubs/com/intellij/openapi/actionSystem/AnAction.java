// Stand-in for the host platform: com.intellij.openapi.actionSystem.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;
import javax.swing.Icon;

/** An action: the host updates its presentation for an event, then performs it. */
public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();

  public AnAction() {}

  public AnAction(Icon icon) { templatePresentation.setIcon(icon); }

  public AnAction(String text) { templatePresentation.setText(text); }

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

  public ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }

  public void update(AnActionEvent e) {}

  public abstract void actionPerformed(AnActionEvent e);

  @Override
  public String toString() { return String.valueOf(templatePresentation.getText()); }
}
