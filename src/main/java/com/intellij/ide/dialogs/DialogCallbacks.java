package com.intellij.ide.dialogs;

import com.intellij.account.Account.CompletionHandler;
import com.intellij.ide.license.ActivationInfo;

/** The texts that a license dialog's pages show for products and license records. */
public interface DialogCallbacks {
  String describe(ActivationInfo entry, long key);

  String resolveLabel(long key, CompletionHandler record);

  String getText(long key, CompletionHandler record);

  String getDateLabel(CompletionHandler item, long key);

  String getTooltip(CompletionHandler item, long key);

  String getValue(CompletionHandler item, long key);

  String getLabelFor(long key, CompletionHandler handler, ActivationInfo record);
}
