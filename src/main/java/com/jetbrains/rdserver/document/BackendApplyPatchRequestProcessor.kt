/*
 * Declares a file-private logger, keyed to the patch request processor class, and a retry message
 * string.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(BackendApplyPatchRequestProcessor::class.java)
private val retryMessage = ""
