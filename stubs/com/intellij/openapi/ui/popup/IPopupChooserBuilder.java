// Stand-in for the host platform: com.intellij.openapi.ui.popup.IPopupChooserBuilder.
package com.intellij.openapi.ui.popup;

/** Builds a popup that chooses among the items of a list, table or tree; see PopupChooserBuilder. */
public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setItemChosenCallback(com.intellij.util.Consumer<? super T> callback);

  IPopupChooserBuilder<T> setItemSelectedCallback(com.intellij.util.Consumer<? super T> c);

  IPopupChooserBuilder<T> setItemsChosenCallback(com.intellij.util.Consumer<? super java.util.Set<? extends T>> callback);

  IPopupChooserBuilder<T> addListener(JBPopupListener listener);

  JBPopup createPopup();
}
