// Stand-in for the host platform: com.intellij.util.io.NetUtils.
package com.intellij.util.io

import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException

object NetUtils {
  /** What the user may do about a network error, or null when it isn't one that settings can mend. */
  fun getNetworkErrorSolutionMessage(e: IOException, proxyUsed: Boolean): String? = when {
    e !is UnknownHostException && e !is ConnectException -> null
    proxyUsed -> "Check the proxy settings."
    else -> "Check the network connection and the proxy settings."
  }
}
