package com.jetbrains.thinclient.unattendedHost

/** The unattended host's session that this client was started for; the launcher names it in a system property. */
object UnattendedHostSession {
  fun sessionId(): String? = System.getProperty("thinclient.unattended.session.id")
}
