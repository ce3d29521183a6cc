// Stand-in for the host platform: com.intellij.internal.statistic.collectors.fus.ui.
package com.intellij.internal.statistic.collectors.fus.ui

/** Names the notification ids that the usage statistics may record; registered as com.intellij.statistics.balloonIdsHolder. */
interface BalloonIdsHolder {
  fun getBalloonIds(): List<String>
}
