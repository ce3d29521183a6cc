/*
 * Turns a future into a consumer: the first result it gets completes the future, and later results
 * leave the future unchanged.
 */
package com.intellij.ide.background;

/** Completes its future with the sign-in's result. */
public final class StringTable implements java.util.function.Consumer<Object> {
  private final java.util.concurrent.CompletableFuture future;

  public StringTable(long key, java.util.concurrent.CompletableFuture future) { this.future = future; }

  @Override
  public void accept(Object result) { future.complete(result); }
}
