// Stand-in for the host platform: com.intellij.openapi.ui.GenericListComponentUpdater.
package com.intellij.openapi.ui;

import java.util.List;

/** Replaces a popup list's items while it shows. */
public interface GenericListComponentUpdater<T> {
  void replaceModel(List<? extends T> data);
}
