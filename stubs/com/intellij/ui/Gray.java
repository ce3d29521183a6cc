// Stand-in for the host platform: com.intellij.ui (shades of grey).
package com.intellij.ui;

import java.awt.Color;

public final class Gray extends Color {
  private Gray(int level) { super(level, level, level); }

  public static final Gray x51 = new Gray(0x51);
  public static final Gray xCD = new Gray(0xCD);
}
