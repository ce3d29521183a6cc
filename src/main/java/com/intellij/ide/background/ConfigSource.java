package com.intellij.ide.background;

/** The model of the consent page, which the page's action row shows too. */
public class ConfigSource extends com.intellij.ide.remote.ProjectModel {
}
