// Stand-in for the host platform: com.intellij.openapi.util.NlsSafe, which marks a string that needs no localization.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NlsSafe {}
