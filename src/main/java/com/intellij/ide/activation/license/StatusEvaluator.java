package com.intellij.ide.activation.license;

/** Evaluates a tracked status's dates. */
public class StatusEvaluator {
}
