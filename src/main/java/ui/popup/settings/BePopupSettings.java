package ui.popup.settings;

import com.intellij.openapi.util.Computable;

/** What a popup does when it ends: the callbacks of its results. A cancel callback that answers false keeps it open. */
public class BePopupSettings {
  private Computable<Boolean> cancelCallback;
  private Runnable okHandler;
  private Runnable finalRunnable;

  public Computable<Boolean> getCancelCallback() { return cancelCallback; }

  public void setCancelCallback(Computable<Boolean> cancelCallback) { this.cancelCallback = cancelCallback; }

  public Runnable getOkHandler() { return okHandler; }

  public void setOkHandler(Runnable okHandler) { this.okHandler = okHandler; }

  public Runnable getFinalRunnable() { return finalRunnable; }

  public void setFinalRunnable(Runnable finalRunnable) { this.finalRunnable = finalRunnable; }
}
