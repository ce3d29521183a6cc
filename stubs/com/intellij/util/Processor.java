// Stand-in for the host platform: com.intellij.util.Processor.
package com.intellij.util;

/** Processes a value; false stops the caller. */
public interface Processor<T> {
  boolean process(T t);
}
