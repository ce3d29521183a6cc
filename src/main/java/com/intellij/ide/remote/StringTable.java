package com.intellij.ide.remote;

/** The banners of a license dialog. */
public enum StringTable {
  ERROR_BANNER, INFO_BANNER
}
