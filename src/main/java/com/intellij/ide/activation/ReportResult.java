package com.intellij.ide.activation;

/** What the user chose in a report prompt. */
public class ReportResult {
}
