// Stand-in for the host platform: com.intellij.util (jobs bound to disposables).
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Job

/** Cancels the job when [disposable] is disposed. */
fun Job.cancelOnDispose(disposable: Disposable) {
  val child = Disposer.newDisposable(disposable)
  Disposer.register(child) { cancel() }
  invokeOnCompletion { Disposer.dispose(child) }
}
