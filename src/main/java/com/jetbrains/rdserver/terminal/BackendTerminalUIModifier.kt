/*
 * Adjusts backend terminal UI as guests and followers come and go in a shared session. When guests
 * arrive it refreshes the sharing presentation of each backend terminal. When the last guest
 * leaves it refreshes them again and, outside unattended mode, schedules all of them to become
 * private after a delay that any later guest change cancels. While followers exist, share labels
 * on unshared backend terminals are registered under one parent disposable, which is disposed when
 * the last follower leaves. Terminals opened while guests are connected get the label and a
 * presentation refresh.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import com.intellij.util.concurrency.EdtExecutorService
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import java.util.concurrent.TimeUnit

@Service(Service.Level.PROJECT)
class BackendTerminalUIModifier(private val project: Project) : LifetimedService() {

  /**
   * Each guest change ends the current lifetime, so a pending make-private task finds it dead and
   * does nothing.
   */
  private val stopSharingTaskLifetime = SequentialLifetimes(serviceLifetime)

  /**
   * Non-null only while follower labels are active, so it also serves as the flag for that state.
   */
  private var parentDisposable: Disposable? = null

  init {
    // The pending task is cancelled first on every change, including guests returning, so an
    // earlier departure's delayed privatisation never fires.
    UserManager.getInstance(project).hasGuests.advise(serviceLifetime) { hasGuests ->
      stopSharingTaskLifetime.terminateCurrent()
      // Runs later on the UI thread, by which time the project may already be disposed.
      application.invokeLater {
        when {
          project.isDisposed -> return@invokeLater
          hasGuests -> updateTerminalTabTitles()
          else -> stopTerminalShareSuggesting()
        }
      }
    }
    UserManager.getInstance(project).followers.advise(serviceLifetime) {
      val isUserSharingActive = parentDisposable != null
      val hasFollowers = UserManager.getInstance(project).followers.isEmpty().not()
      when {
        // First follower: create the parent and label only backend terminals that are not already
        // shared.
        !isUserSharingActive && hasFollowers -> {
          parentDisposable = Disposer.newDisposable()
          for (terminalWidget in TerminalToolWindowManager.getInstance(project).terminalWidgets) {
            terminalWidget.ttyConnectorAccessor.executeWithTtyConnector { ttyConnector ->
              if (ttyConnector !is BackendTtyConnector) return@executeWithTtyConnector
              if (ttyConnector.shared.value) return@executeWithTtyConnector
              // The parent is read inside the callback rather than captured, so a callback that
              // runs after the last follower left adds nothing.
              val disposable = parentDisposable ?: return@executeWithTtyConnector
              BackendTerminalManager.addShareTerminalLabel(terminalWidget, disposable)
            }
          }
        }
        // Last follower gone: disposing the parent releases every label registered under it.
        isUserSharingActive && !hasFollowers -> {
          parentDisposable?.let { Disposer.dispose(it) }
          parentDisposable = null
        }
      }
    }
    TerminalToolWindowManager.getInstance(project).addNewTerminalSetupHandler({ terminalWidget ->
      // Newly opened terminals get the share label only while guests are connected.
      if (!UserManager.getInstance(project).hasGuests.value) return@addNewTerminalSetupHandler
      // The label is added only while followers keep the parent alive.
      parentDisposable?.let { BackendTerminalManager.addShareTerminalLabel(terminalWidget, it) }
      terminalWidget.ttyConnectorAccessor.executeWithTtyConnector {
        BackendTerminalManager.getInstance(project).updateTerminalSharingPresentation(terminalWidget)
      }
    }, this)
  }

  private fun updateTerminalTabTitles() {
    ThreadingAssertions.assertEventDispatchThread()
    for (terminalWidget in TerminalToolWindowManager.getInstance(project).terminalWidgets) {
      terminalWidget.ttyConnectorAccessor.executeWithTtyConnector { ttyConnector ->
        if (ttyConnector !is BackendTtyConnector) return@executeWithTtyConnector
        BackendTerminalManager.getInstance(project).updateTerminalSharingPresentation(terminalWidget)
      }
    }
  }

  private fun stopTerminalShareSuggesting() {
    ThreadingAssertions.assertEventDispatchThread()
    for (terminalWidget in TerminalToolWindowManager.getInstance(project).terminalWidgets) {
      if (terminalWidget.ttyConnector is BackendTtyConnector) {
        BackendTerminalManager.getInstance(project).updateTerminalSharingPresentation(terminalWidget)
      }
    }
    scheduleMakingAllTerminalsPrivate()
  }

  // Makes all backend terminals private after a delay unless the task lifetime is terminated first.
  private fun scheduleMakingAllTerminalsPrivate() {
    // In unattended mode terminals stay shared after guests leave.
    if (UnattendedHostManager.getInstance().isUnattendedMode) return
    // next() terminates any previous lifetime, so at most one make-private task is live.
    val lifetime = stopSharingTaskLifetime.next().lifetime
    // For example, if a guest leaves at 0s and another joins at 10s, the lifetime ends, so the
    // task firing at 30s returns early.
    EdtExecutorService.getScheduledExecutorInstance().schedule({
      if (lifetime.isNotAlive) return@schedule
      if (project.isDisposed) return@schedule

      for (terminalWidget in TerminalToolWindowManager.getInstance(project).terminalWidgets) {
        if (terminalWidget.ttyConnector is BackendTtyConnector) {
          BackendTerminalManager.getInstance(project).updateTerminalSharingState(terminalWidget, false)
        }
      }
    }, 30, TimeUnit.SECONDS)
  }
}
