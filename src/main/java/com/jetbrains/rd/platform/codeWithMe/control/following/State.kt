package com.jetbrains.rd.platform.codeWithMe.control.following

/** Where the local user stands in following: followed by others, following a lead, in full sync with one, or stopped. */
enum class State { NONE, FOLLOWED_BY, FOLLOWING, FOLLOWING_STOPPED, FULL_SYNC, FULL_SYNC_STOPPED }
