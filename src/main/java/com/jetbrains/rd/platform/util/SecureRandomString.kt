package com.jetbrains.rd.platform.util

import com.intellij.openapi.util.text.StringUtil
import java.security.SecureRandom

/**
 * Generates a cryptographically secure 32-character hex string using 16 random bytes.
 */
object SecureRandomString {
    private val random = SecureRandom()

    fun generate(): String {
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        return StringUtil.toHexString(bytes)
    }
}
