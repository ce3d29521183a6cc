package com.intellij.ide.license.model;

/** Asks a report for its flag. */
public class ReportFlag {
}
