package com.intellij.ide.license;

/** Accepts or rejects a response of the license server. */
public interface ResponseFilter<R> {
  boolean accept(R response, Object error) throws Throwable;
}
