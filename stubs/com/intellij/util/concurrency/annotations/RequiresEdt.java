// Stand-in for the host platform: com.intellij.util.concurrency.annotations.RequiresEdt, which marks code for the event dispatch thread.
package com.intellij.util.concurrency.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RequiresEdt {}
