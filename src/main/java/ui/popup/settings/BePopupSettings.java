package ui.popup.settings;

import com.intellij.openapi.util.Computable;
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup;
import com.jetbrains.ide.model.uiautomation.BeAbstractText;
import com.jetbrains.ide.model.uiautomation.BeControl;
import com.jetbrains.ide.model.uiautomation.BeAlignment;
import com.jetbrains.ide.model.uiautomation.BeGrid;
import com.jetbrains.ide.model.uiautomation.BeGridElement;
import com.jetbrains.ide.model.uiautomation.BeSize;
import com.jetbrains.ide.model.uiautomation.BeSizingType;
import com.jetbrains.ide.model.uiautomation.BePopup;
import com.jetbrains.ide.model.uiautomation.BeMarginType;
import com.jetbrains.ide.model.uiautomation.GridOrientation;
import com.jetbrains.rd.util.lifetime.Lifetime;
import com.jetbrains.rd.util.reactive.ReactiveKt;
import com.jetbrains.rdserver.ui.converters.RdConverterKt;
import com.jetbrains.rdserver.ui.converters.TrackOptions;
import java.util.List;
import javax.swing.JComponent;

/**
 * A popup a client shows for a host component: its content and title, how it behaves, and what it does when it ends:
 * the callbacks of its results. A cancel callback that answers false keeps it open.
 */
public class BePopupSettings {
  private Computable<Boolean> cancelCallback;
  private Runnable okHandler;
  private Runnable finalRunnable;
  private boolean requestFocus;
  private boolean closeOnEnter;
  private boolean resizable;
  private JComponent content;
  private BeControl title;

  public Computable<Boolean> getCancelCallback() { return cancelCallback; }

  public void setCancelCallback(Computable<Boolean> cancelCallback) { this.cancelCallback = cancelCallback; }

  public Runnable getOkHandler() { return okHandler; }

  public void setOkHandler(Runnable okHandler) { this.okHandler = okHandler; }

  public Runnable getFinalRunnable() { return finalRunnable; }

  public void setFinalRunnable(Runnable finalRunnable) { this.finalRunnable = finalRunnable; }

  public boolean getRequestFocus() { return requestFocus; }

  public void setRequestFocus(boolean requestFocus) { this.requestFocus = requestFocus; }

  public boolean getCloseOnEnter() { return closeOnEnter; }

  public void setCloseOnEnter(boolean closeOnEnter) { this.closeOnEnter = closeOnEnter; }

  public boolean getResizable() { return resizable; }

  public void setResizable(boolean resizable) { this.resizable = resizable; }

  public JComponent getContent() { return content; }

  public void setContent(JComponent content) { this.content = content; }

  public BeControl getTitle() { return title; }

  public void setTitle(BeControl title) { this.title = title; }

  /** The content as the client shows it. */
  public BeControl getBeContent() { return RdConverterKt.toBeModel(content, TrackOptions.Companion.getInstance()); }

  /**
   * The popup the client shows: the content, filling a grid under the title; its results run the callbacks above while
   * [lifetime] lives.
   */
  public BeAbstractPopup getBeModel(Lifetime lifetime) {
    BeGrid grid = new BeGrid(GridOrientation.Vertical, BeMarginType.Default);
    grid.getItems().set(List.of(new BeGridElement(getBeContent(), new BeSize(BeSizingType.Fill), BeAlignment.Default)));
    BePopup popup = new BePopup(grid, new BeGrid(GridOrientation.Horizontal, BeMarginType.Default), title instanceof BeAbstractText ? (BeAbstractText)title : null);
    popup.getSettings().setFocused(requestFocus);
    popup.getSettings().setResizable(resizable);
    ReactiveKt.adviseWithPrev(popup.getResult(), lifetime, new DialogResultHandler(popup, this));
    return popup;
  }
}
