// Stand-in for the host platform: com.intellij.util.Consumer.
package com.intellij.util;

public interface Consumer<T> {
  void consume(T t);
}
