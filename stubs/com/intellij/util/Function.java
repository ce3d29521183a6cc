// Stand-in for the host platform: com.intellij.util.Function.
package com.intellij.util;

public interface Function<Param, Result> {
  Result fun(Param param);
}
