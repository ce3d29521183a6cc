package com.jetbrains.crypto;

/** Holds a result that a callback sets. */
public final class ResultHolder<T> {
  private T value;

  public ResultHolder(long key, T value) { this.value = value; }

  public void set(long key, T value) { this.value = value; }

  public T get(long key) { return value; }
}
