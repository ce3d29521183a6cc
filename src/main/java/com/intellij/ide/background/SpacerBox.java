package com.intellij.ide.background;

/** An empty box that keeps its place in a row. */
final class SpacerBox extends com.intellij.ui.components.JBBox {
  SpacerBox(int axis) { super(axis); }
}
