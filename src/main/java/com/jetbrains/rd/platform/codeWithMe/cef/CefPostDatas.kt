package com.jetbrains.rd.platform.codeWithMe.cef

import org.cef.network.CefPostData

/** The request body, its parts joined, or null without one. */
fun CefPostData?.asByteArray(): ByteArray? = this?.elements?.fold(ByteArray(0)) { bytes, element -> bytes + element }
