/*
 * Exception whose message is the given text, also kept as exceptionText.
 */
package com.jetbrains.rd.platform.diagnostics

class BackendException(val exceptionText: String) : Exception(exceptionText)
