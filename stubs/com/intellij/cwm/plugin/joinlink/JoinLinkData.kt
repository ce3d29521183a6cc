// Stand-in for the bundled collaboration plugin: com.intellij.cwm.plugin.joinlink.
package com.intellij.cwm.plugin.joinlink

/** The link that guests join a session by. */
class JoinLinkData(val link: String)
