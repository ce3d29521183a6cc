// Stand-in for the host platform: com.intellij.featureStatistics.fusCollectors.
package com.intellij.featureStatistics.fusCollectors

import com.intellij.openapi.diagnostic.Logger

/** Usage statistics of the IDE's lifecycle; the stand-in logs the events. */
object LifecycleUsageTriggerCollector {
  @JvmStatic fun onIdeStart() = Logger.getInstance(LifecycleUsageTriggerCollector::class.java).info("ide.start")
}
