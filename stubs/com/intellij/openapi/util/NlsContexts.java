// Stand-in for the host platform: com.intellij.openapi.util.NlsContexts, the annotations that say where a localized string shows.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsContexts {
  private NlsContexts() {}

  @Retention(RetentionPolicy.CLASS) public @interface ConfigurableName {}
  @Retention(RetentionPolicy.CLASS) public @interface DetailedDescription {}
  @Retention(RetentionPolicy.CLASS) public @interface DialogTitle {}
  @Retention(RetentionPolicy.CLASS) public @interface Label {}
  @Retention(RetentionPolicy.CLASS) public @interface NotificationContent {}
  @Retention(RetentionPolicy.CLASS) public @interface NotificationTitle {}
}
