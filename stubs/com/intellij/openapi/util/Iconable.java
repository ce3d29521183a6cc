// Stand-in for the host platform: com.intellij.openapi.util.Iconable.
package com.intellij.openapi.util;

import javax.swing.Icon;

/** Something with an icon. */
public interface Iconable {
  Icon getIcon(int flags);
}
