/*
 * Builds the menu actions for one user. Each factory gives UserAction a message key whose text is
 * filled with the user's full name, an availability check against the user manager, and the
 * manager call to run.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.users.UserManager

/** An action on one user of the session, shown while [isAvailable] holds and the manager allows such actions. */
private class UserAction(private val userManager: UserManager,
                         private val user: RdUserModel,
                         key: String,
                         private val isAvailable: () -> Boolean,
                         private val perform: () -> Unit)
  : AnAction(CodeWithMePlatformBundle.message(key, CodeWithMeUsersGroup.getName(user))) {
  override fun update(e: AnActionEvent) {
    // Both checks run on every update, so the action is hidden, not just greyed out, once actions
    // are disallowed or its condition fails.
    e.presentation.isEnabledAndVisible = userManager.cwmActionsAllowed && isAvailable()
  }

  override fun actionPerformed(e: AnActionEvent) = perform()
}

fun createJumpToAction(userManager: UserManager, user: RdUserModel): AnAction =
  UserAction(userManager, user, "action.jump.to", { true }) { userManager.jumpTo(user) }

/**
 * While actions are allowed, exactly one of Follow and Stop following shows, depending on whether
 * this user is the current lead.
 */
fun createFollowAction(userManager: UserManager, user: RdUserModel): AnAction =
  UserAction(userManager, user, "action.follow", { userManager.lead.value != user }) { userManager.startFollowing(user) }

fun createStopFollowingAction(userManager: UserManager, user: RdUserModel): AnAction =
  UserAction(userManager, user, "action.stop.following", { userManager.lead.value == user }) { userManager.stopFollowingOrSync() }

/**
 * Shows only while the user is not yet in full sync, and then requests following with true passed
 * as the second argument.
 */
fun createFullSyncAction(userManager: UserManager, user: RdUserModel): AnAction =
  UserAction(userManager, user, "action.full.sync", { !userManager.isFullSyncWith(user) }) { userManager.requestFollowing(user, true) }
