// Stand-in for the host platform: com.intellij.openapi.options.ConfigurationException.
package com.intellij.openapi.options;

/** A settings change that can't be applied, with the message and title to show. */
public class ConfigurationException extends Exception {
  private final String title;

  public ConfigurationException(String message, String title) {
    super(message);
    this.title = title;
  }

  public String getMessageHtml() { return getMessage(); }

  public String getTitle() { return title; }
}
