package com.intellij.ide.license.util;

/** Hands its runnable to its consumer when it runs. */
public final class ConsumerRunnable implements Runnable {
  private final java.util.function.Consumer consumer;
  private final Runnable runnable;

  public ConsumerRunnable(java.util.function.Consumer consumer, Runnable runnable) {
    this.consumer = consumer;
    this.runnable = runnable;
  }

  @Override
  public void run() { consumer.accept(runnable); }
}
