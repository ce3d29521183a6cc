package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.isHost

/** How the session's users are listed: the host first, then the guests in the order they came. */
object CodeWithMeUsersGroup {
  val userComparator: Comparator<RdUserModel> = compareBy<RdUserModel> { !it.isHost }.thenBy { it.id }

  /** The user's display name; the short one is the first word of it. */
  fun getName(user: RdUserModel, short: Boolean = false): String =
    if (short) user.name.trim().substringBefore(' ') else user.name
}
