// Stand-in for the host platform: com.intellij.ui (theme-aware colours; the stand-in's theme is light).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final Color PanelBackground = new Color(0xF2F2F2);

  public JBColor(Color regular, Color dark) { super(regular.getRGB(), true); }

  public JBColor(int regular, int dark) { super(regular); }

  /** The colour that the theme names [key]; the stand-in theme names none, so [defaultColor]. */
  public static final JBColor gray = new JBColor(Color.GRAY, Color.GRAY);
  public static final JBColor PINK = new JBColor(Color.PINK, Color.PINK);

  /** The theme's colour under the key; the stand-in's theme has none, so the default stands. */
  public static JBColor namedColor(String key, Color defaultColor) {
    return defaultColor instanceof JBColor ? (JBColor)defaultColor : new JBColor(defaultColor, defaultColor);
  }

  public static Color border() { return Color.GRAY; }

  public static Color background() { return Color.WHITE; }

  public static Color foreground() { return Color.BLACK; }
}
