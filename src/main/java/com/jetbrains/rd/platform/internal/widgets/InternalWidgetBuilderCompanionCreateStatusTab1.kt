/*
 * Keeps a string status source and a status-request signal, and for each lifetime passed to invoke
 * delegates to InternalStatusWidget.createStatusTab with both.
 */
package com.jetbrains.rd.platform.internal.widgets

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.ISource
import kotlin.Unit

internal class InternalWidgetBuilderCompanionCreateStatusTab1 : (Lifetime) -> InternalWidget {
  constructor(source: ISource<String>, requestStatus: ISignal<Unit>) {
    this.source = source;
    this.requestStatus = requestStatus;
  }

  override operator fun invoke(lifetime: Lifetime) = InternalStatusWidget.createStatusTab(lifetime, source, requestStatus)

  private val source: ISource<String>;

  /**
   * With a Unit payload, firing this signal conveys only that a request happened, not any value.
   */
  private val requestStatus: ISignal<Unit>;
}
