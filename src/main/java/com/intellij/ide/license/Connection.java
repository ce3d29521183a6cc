/*
 * Declares the side of the license client that the user sees. It shows error and exception prompts
 * for an item, report and choice prompts, and error messages followed by a browser. It also
 * supplies the texts those prompts show: titles, report text, system info, log path, descriptions
 * and status lines. The implementer of this interface decides how each item maps to its texts.
 */
package com.intellij.ide.license;

import com.intellij.account.Account.CompletionHandler;
import com.intellij.ide.activation.ReportResult;
import com.intellij.ide.dialogs.RemoteMessages;

import java.util.List;

/** What the license client shows the user: its error and report prompts, and the texts of a license's state. */
public interface Connection {
  void showErrorDialog(long key, ActivationInfo item);

  void showThrowableDialog(ActivationInfo item, long key, ProxyException error);

  /**
   * Returns a list without a type parameter, so callers must cast its elements themselves.
   */
  List describeStatus(long key, ActivationInfo item, CompletionHandler status);

  /**
   * Returns the user's choice as a ReportResult, unlike the other prompts, which return nothing or
   * a boolean.
   */
  ReportResult showSubmitDialog(ActivationInfo item, long key, boolean productSpecific, boolean secondary);

  boolean showChoiceDialog(ActivationInfo item, boolean productSpecific, long key, boolean secondary);

  void showErrorAndBrowse(ActivationInfo item, boolean productSpecific, boolean secondary, long key);

  String getTitle(ActivationInfo item, long key, boolean flag);

  String getReportText(long key, ActivationInfo item, boolean flag);

  RemoteMessages getHandler(long key);

  String getSystemInfo(ActivationInfo item, long key);

  String getLogPath(ActivationInfo item, long key);

  String getDescription(long key, ActivationInfo item);

  String getTextFor(ActivationInfo item, String value, long key);

  String getText(String value, long key);
}
