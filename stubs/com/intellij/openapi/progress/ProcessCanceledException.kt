// Stand-in for the host platform: com.intellij.openapi.progress.
package com.intellij.openapi.progress

import com.intellij.openapi.diagnostic.ControlFlowException

open class ProcessCanceledException(cause: Throwable? = null) : kotlin.coroutines.cancellation.CancellationException(cause?.message), ControlFlowException
