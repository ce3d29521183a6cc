// Stand-in for the host platform: com.intellij.ui.popup.WizardPopup.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.PopupStep;

/** A popup that shows one step; a value chosen in it may open the next step's popup as its child. */
public abstract class WizardPopup extends AbstractPopup {
  private final Project project;
  private final WizardPopup parent;
  private final PopupStep<?> step;

  protected WizardPopup(Project project, WizardPopup parent, PopupStep<?> step) {
    this.project = project;
    this.parent = parent;
    this.step = step;
  }

  @Override
  public Project getProject() { return project; }

  public WizardPopup getParent() { return parent; }

  public PopupStep<?> getStep() { return step; }
}
