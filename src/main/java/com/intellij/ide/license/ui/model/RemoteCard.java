package com.intellij.ide.license.ui.model;

/** The model of a license dialog's card. */
public class RemoteCard extends com.intellij.ide.license.dialogs.remote.CallContext {
}
