package com.jetbrains.thinclient.ui

/** The notification groups of the thin client. */
class FrontendNotificationsGroup {
  /** The ids the groups show their notifications under. */
  enum class DisplayId(val value: String) {
    SSH_AGENT_FORWARDING("Thin Client SSH Agent Forwarding"),
    CLIENT_LOGS("Thin Client Logs"),
  }
}
