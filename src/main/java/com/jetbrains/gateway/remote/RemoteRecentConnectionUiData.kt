package com.jetbrains.gateway.remote

import javax.swing.Icon

/** What a recents view without recents shows: an icon, a title and prompt lines. */
data class RemoteRecentConnectionUiData(val icon: Icon, val title: String, val promptLines: List<String>)
