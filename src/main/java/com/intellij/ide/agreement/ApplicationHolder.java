package com.intellij.ide.agreement;

/** The product the license client runs in. */
public final class ApplicationHolder {
  private ApplicationHolder() {}

  /** The running product: its name is the application's. */
  public static com.intellij.openapi.application.ApplicationInfo getApplication() { return com.intellij.openapi.application.ApplicationInfo.getInstance(); }
}
