/*
 * Stops sharing every terminal widget of the project when a session ends, whatever the end reason,
 * by handing each widget to the backend terminal manager.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.cwm.plugin.joinlink.JoinLinkData
import com.intellij.cwm.plugin.session.CodeWithMeSessionListener
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.session.SessionEndReason
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

class TerminalJoinLinkLifecycleListener(private val project: Project) : CodeWithMeSessionListener {

  override fun sessionEnded(reason: SessionEndReason, joinLinkData: JoinLinkData) {
    TerminalToolWindowManager.getInstance(project).terminalWidgets
      .forEach { terminalWidget -> BackendTerminalManager.getInstance(project).stopSharingTerminal(terminalWidget) }
  }
}
