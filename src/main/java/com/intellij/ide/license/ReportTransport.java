package com.intellij.ide.license;

/** Carries a history record's report. */
public class ReportTransport {
}
