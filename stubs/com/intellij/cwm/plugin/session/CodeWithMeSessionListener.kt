// Stand-in for the bundled collaboration plugin: com.intellij.cwm.plugin.session.
package com.intellij.cwm.plugin.session

import com.intellij.cwm.plugin.joinlink.JoinLinkData
import com.intellij.util.messages.Topic
import com.jetbrains.rd.platform.codeWithMe.session.SessionEndReason

/** Hears a project's collaborative sessions start and end. */
interface CodeWithMeSessionListener {
  fun sessionStarted(joinLinkData: JoinLinkData) {}
  fun sessionEnded(reason: SessionEndReason, joinLinkData: JoinLinkData) {}

  companion object {
    @JvmField val TOPIC = Topic(CodeWithMeSessionListener::class.java)
  }
}
