package com.intellij.ide.licensing.license;

/** Activates the licence that the text gives, and hands the result to the callback. */
public class ActivationRequest {
  public final String input;
  public final java.util.function.Consumer<ActivationResult> callback;

  public ActivationRequest(String input, java.util.function.Consumer<ActivationResult> callback, long key) {
    this.input = input;
    this.callback = callback;
  }
}
