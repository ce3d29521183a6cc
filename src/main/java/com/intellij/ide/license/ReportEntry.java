package com.intellij.ide.license;

/** A named entry of a license report. */
public class ReportEntry {
  public final String name;

  public ReportEntry(String name, long key) { this.name = name; }
}
