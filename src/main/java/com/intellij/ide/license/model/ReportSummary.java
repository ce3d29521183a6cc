package com.intellij.ide.license.model;

/** Asks a report for its summary. */
public class ReportSummary {
}
