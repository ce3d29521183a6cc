/*
 * A ProcessCanceledException that reports the given text as its message.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.progress.ProcessCanceledException

class TimestampUpgradeFailedException(msg: String): ProcessCanceledException() {
    override val message: String = msg
}
