/*
 * Captures a polling interval and a status supplier once, then builds an auto-status tab for each
 * lifetime passed to invoke.
 */
package com.jetbrains.rd.platform.internal.widgets

import com.jetbrains.rd.util.lifetime.Lifetime

internal class InternalWidgetBuilderCompanionCreateAutoStatusTab1 : (Lifetime) -> InternalWidget {
  constructor(interval: Long, getStatus: Function0<String>) {
    this.interval = interval;
    this.getStatus = getStatus;
  }

  /**
   * Only the lifetime comes from the caller; the other two arguments stay fixed.
   */
  override operator fun invoke(lifetime: Lifetime) = InternalStatusWidget.createAutoStatusTab(lifetime, interval, getStatus)

  private val interval: Long;

  private val getStatus: Function0<String>;
}
