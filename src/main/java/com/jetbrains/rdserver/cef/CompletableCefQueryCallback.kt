package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefQueryCallback

/** A query was cancelled on the host's side, with the reason. */
class OurCancellationException(message: String) : Exception(message)

/** Waits for a handler's answer to one query of [browser]. */
class CompletableCefQueryCallback(val browser: CefBrowser) : CefQueryCallback {
  private val answer = CompletableDeferred<RdCefQueryResponse>()

  override fun success(response: String) { answer.complete(RdCefQuerySuccess(response)) }

  override fun failure(errorCode: Int, errorMessage: String) { answer.complete(RdCefQueryFailure(errorCode, errorMessage)) }

  fun cancel(reason: String) { answer.completeExceptionally(OurCancellationException(reason)) }

  suspend fun await(): RdCefQueryResponse = answer.await()
}

/** The frame that a client's query came from. */
fun RdCefFrame.fromModel(): CefFrame = object : CefFrame {
  override fun getIdentifier(): String = id
  override fun getURL(): String? = url
}
