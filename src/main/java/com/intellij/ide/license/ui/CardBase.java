package com.intellij.ide.license.ui;

/** A license dialog's card on a model. Its static flag getter gives the array that the ordinary path reads. */
public abstract class CardBase<T> extends ArrayHelper {
  protected final T model;

  protected CardBase(long key, T model) { this.model = model; }

  void onModelChanged(long key) {
  }

  public static int[] flags() { return null; }
}
