// Stand-in for the host platform: com.intellij.openapi.ui.DialogWrapperPeerFactory.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.ApplicationManager;
import java.awt.Container;

/** Makes the peer of each dialog; a plugin may register its own factory in place of the host's, which shows the dialog's window. */
public abstract class DialogWrapperPeerFactory {
  public abstract DialogWrapperPeer createPeer(DialogWrapper wrapper);

  public static DialogWrapperPeerFactory getInstance() {
    return ApplicationManager.getApplication().getService(DialogWrapperPeerFactory.class);
  }

  /** The host's factory: a modal window for each dialog. */
  public static class Host extends DialogWrapperPeerFactory {
    @Override
    public DialogWrapperPeer createPeer(DialogWrapper wrapper) {
      return new DialogWrapperPeer() {
        @Override public Container getContentPane() { return wrapper.getContentPane(); }

        @Override public boolean isModal() { return true; }

        @Override public void show() { wrapper.showWindow(); }
      };
    }
  }
}
