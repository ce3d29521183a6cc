package com.intellij.ide.dialogs;

/** The licence state that a licence dialog works on. */
public class ActionScope extends ConsentModel {
  public ActionScope(com.intellij.ide.license.ActivationInfo currentProduct, java.util.Map<com.intellij.ide.license.ActivationInfo, com.intellij.ide.license.ProductState> states) {
    super(currentProduct, states);
  }
}
