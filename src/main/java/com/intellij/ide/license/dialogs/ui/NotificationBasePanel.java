package com.intellij.ide.license.dialogs.ui;

import com.intellij.ide.license.dialogs.remote.CallContext;
import com.intellij.ide.license.ui.ArrayHelper;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;

/** A license dialog's page on its context, sized for the dialog it is shown in. */
public abstract class NotificationBasePanel<T extends CallContext> extends ArrayHelper {
  enum DialogSize { LARGE, SMALL }

  protected final T context;
  DialogSize dialogSize = DialogSize.LARGE;

  protected NotificationBasePanel(T context, long key) {
    this.context = context;
  }

  /** The gap before the page's text. */
  int tabStringStartGap(long key) {
    return JBUI.scale(20);
  }

  JBPanel<?> createBannerHolder(long key) {
    return new JBPanel();
  }

  /** Lets a page fit the banner to itself; the banner stays as it is. */
  void adjustBanner(long key, NotificationBanner banner) {
  }

  abstract void buildContent(long key);
}
