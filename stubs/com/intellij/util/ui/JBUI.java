// Stand-in for the host platform: com.intellij.util.ui (scaled sizes, borders and theme colours).
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

/** Sizes at scale 1, empty borders, and the colours of the default light theme. */
public final class JBUI {
  private JBUI() {}

  /**
   * Returns the size unchanged, unlike the platform, which multiplies it by the current UI scale.
   */
  public static int scale(int size) { return size; }

  public static float scale(float size) { return size; }

  /**
   * These are plain insets of the given values here, whereas the platform's insets scale each
   * value.
   */
  public static JBInsets insets(int top, int left, int bottom, int right) { return new JBInsets(top, left, bottom, right); }

  public static JBInsets insetsTop(int top) { return insets(top, 0, 0, 0); }

  public static JBInsets insetsBottom(int bottom) { return insets(0, 0, bottom, 0); }

  public static JBInsets insets(int vertical, int horizontal) { return insets(vertical, horizontal, vertical, horizontal); }

  public static java.awt.Dimension size(int width, int height) { return new java.awt.Dimension(width, height); }

  public static Insets emptyInsets() { return new Insets(0, 0, 0, 0); }

  public static final class Borders {
    private Borders() {}

    public static Border empty() { return BorderFactory.createEmptyBorder(); }

    public static Border empty(int all) { return empty(all, all, all, all); }

    public static Border empty(int vertical, int horizontal) { return empty(vertical, horizontal, vertical, horizontal); }

    /**
     * Unscaled here, while the platform's empty borders scale their widths.
     */
    public static Border empty(int top, int left, int bottom, int right) { return BorderFactory.createEmptyBorder(top, left, bottom, right); }

    /** An empty border of these insets; JBInsets are read anew each time. */
    public static Border empty(Insets insets) {
      return new javax.swing.border.EmptyBorder(insets) {
        @Override
        public Insets getBorderInsets(java.awt.Component c, Insets into) {
          Insets now = insets instanceof JBInsets ? ((JBInsets)insets).current() : insets;
          into.set(now.top, now.left, now.bottom, now.right);
          return into;
        }
      };
    }

    public static Border emptyTop(int offset) { return empty(offset, 0, 0, 0); }

    public static Border emptyRight(int offset) { return empty(0, 0, 0, offset); }

    public static Border customLine(Color color, int thickness) { return BorderFactory.createLineBorder(color, thickness); }

    public static Border customLine(Color color) { return customLine(color, 1); }

    public static Border customLine(Color color, int top, int left, int bottom, int right) { return BorderFactory.createMatteBorder(top, left, bottom, right, color); }
  }

  public static final class Fonts {
    private Fonts() {}

    public static java.awt.Font smallFont() { return JBFont.regular().biggerOn(-2f); }
  }

  public static final class CurrentTheme {
    private CurrentTheme() {}

    public static final class Validator {
      private Validator() {}

      /**
       * A fixed colour in this stub, whereas the platform reads these theme colours from the
       * current look and feel.
       */
      public static java.awt.Color warningBackgroundColor() { return new java.awt.Color(0xFFF6DE); }

      public static java.awt.Color warningBorderColor() { return new java.awt.Color(0xF2C55C); }
    }

    public static final class StatusBar {
      public static final class Widget {
        /** The names of the borders of status bar widgets: with text, and with an icon alone. */
        public static String borderName() { return "StatusBar.Widget.border"; }

        public static String iconBorderName() { return "StatusBar.Widget.iconBorder"; }
      }
    }

    public static final class Popup {
      private Popup() {}

      public static final class Selection {
        private Selection() {}

        public static final JBValue ARC = new JBValue(8);
        public static final JBValue LEFT_RIGHT_INSET = new JBValue(12);
      }
    }

    public static final class Notification {
      private Notification() {}

      public static final Color BACKGROUND = new Color(0xF7F8FA);
    }

    /** The main toolbar: the insets of its dropdowns and the arc of its buttons' hover. */
    public static final class MainToolbar {
      private MainToolbar() {}

      public static final class Dropdown {
        private Dropdown() {}

        public static java.awt.Insets borderInsets() { return new java.awt.Insets(3, 8, 3, 8); }
      }

      public static final class Button {
        private Button() {}

        public static JBValue hoverArc() { return new JBValue(12); }
      }
    }

    public static final class LicenseDialog {
      private LicenseDialog() {}

      public static final class LicenseServer {
        private LicenseServer() {}

        public static Color getSeparatorColor() { return new Color(0xEBECF0); }
      }
    }

    public static final class Tooltip {
      private Tooltip() {}

      public static Color borderColor() { return new Color(0xC9C9C9); }
    }
  }

  /** A size of the UI, at scale 1. */
  public static final class JBValue {
    private final float value;

    public JBValue(float value) { this.value = value; }

    public float getFloat() { return value; }

    /**
     * No scaling here, while the platform's JBValue scales its value by the UI scale before
     * rounding.
     */
    public int get() { return Math.round(value); }
  }
}
