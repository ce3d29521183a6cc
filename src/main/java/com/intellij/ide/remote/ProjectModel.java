package com.intellij.ide.remote;

/** The model of a licence dialog's pages. */
public class ProjectModel {
}
