// Stand-in for the host platform: com.intellij.openapi.util.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Computable<T> {
  T compute();
}
