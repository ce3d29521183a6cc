// Stand-in for the host platform: com.intellij.util.ui (Swing helpers).
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class UIUtil {
  private UIUtil() {}

  /** The first component of [type] in the tree under [parent], the parent itself included. */
  public static <T extends JComponent> T findComponentOfType(JComponent parent, Class<T> type) {
    List<T> all = findComponentsOfType(parent, type);
    return all.isEmpty() ? null : all.get(0);
  }

  public static <T extends JComponent> List<T> findComponentsOfType(JComponent parent, Class<T> type) {
    List<T> result = new ArrayList<>();
    collect(parent, type, result);
    return result;
  }

  private static <T extends JComponent> void collect(Component c, Class<T> type, List<T> result) {
    if (c == null) return;
    if (type.isInstance(c)) result.add(type.cast(c));
    if (c instanceof Container) for (Component child : ((Container)c).getComponents()) collect(child, type, result);
  }

  /** The first focusable component in the tree under [component]. */
  public static JComponent getPreferredFocusedComponent(JComponent component) {
    for (JComponent c : findComponentsOfType(component, JComponent.class)) {
      if (c != component && c.isFocusable() && c.isEnabled() && c.isVisible()) return c;
    }
    return null;
  }

  /** The text without its mnemonic marker. */
  public static String replaceMnemonicAmpersand(String text) {
    return removeMnemonic(text);
  }

  /** The font, with fallback fonts for the characters it lacks: the logical Dialog family falls back on its own. */
  public static java.awt.Font getFontWithFallback(java.awt.Font font) {
    return new java.awt.Font(java.awt.Font.DIALOG, font.getStyle(), font.getSize()).deriveFont(font.getSize2D());
  }

  /** Runs [runnable] on the event dispatch thread and waits for it; runs it at once when already there. */
  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run();
    else try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  /** Gives the action the mnemonic that '&' marks in [text]. */
  public static void assignMnemonic(String text, javax.swing.Action action) {
    int i = getDisplayMnemonicIndex(text);
    if (i >= 0 && i + 1 < text.length()) action.putValue(javax.swing.Action.MNEMONIC_KEY, (int) Character.toUpperCase(text.charAt(i + 1)));
  }

  public static String removeMnemonic(String text) {
    int i = getDisplayMnemonicIndex(text);
    return i < 0 ? text : text.substring(0, i) + text.substring(i + 1);
  }

  /** Where the mnemonic marker '&' stands in [text], or -1. */
  public static int getDisplayMnemonicIndex(String text) {
    return text == null ? -1 : text.indexOf('&');
  }

  public static java.awt.Color getLabelForeground() { return java.awt.Color.BLACK; }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run(); else SwingUtilities.invokeLater(runnable);
  }

  /** The list's colours of the default light theme: selected rows in blue, focused or not. */
  public static java.awt.Color getListForeground(boolean selected, boolean focused) { return selected && focused ? java.awt.Color.WHITE : java.awt.Color.BLACK; }

  public static java.awt.Color getListBackground() { return java.awt.Color.WHITE; }

  public static java.awt.Color getListBackground(boolean selected, boolean focused) {
    return !selected ? getListBackground() : focused ? new java.awt.Color(0x2675BF) : new java.awt.Color(0xD5D5D5);
  }

  /** Whether the dark theme is on; the stand-in's theme is light. */
  public static boolean isUnderDarcula() { return false; }

  public static java.awt.Color getLabelDisabledForeground() { return java.awt.Color.GRAY; }

  /** A CSS rule for the font and its colours, its links in [linkColor]. */
  public static String getCssFontDeclaration(java.awt.Font font, java.awt.Color fgColor, java.awt.Color linkColor, String liImg) {
    return String.format("<style>body, div, td, p {font-family:%s; font-size:%dpt; color:#%06x;} a {color:#%06x;}</style>",
                         font.getFamily(), font.getSize(), fgColor.getRGB() & 0xFFFFFF, linkColor.getRGB() & 0xFFFFFF);
  }
}
