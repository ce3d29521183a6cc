package com.intellij.ide.license;

/** Makes a request to the license server and gives its response. */
public interface ResponseMapper<R> {
  R map(java.util.Map map, Object mode) throws Throwable;
}
