// Stand-in for the host platform: com.intellij.openapi.application.ex.ApplicationInfoEx.
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.ApplicationInfo
import java.util.Calendar

/** The product's build facts; the stand-in's product is a release without a subscription form. */
abstract class ApplicationInfoEx : ApplicationInfo() {
  open fun getSubscriptionFormId(): String? = null
  open fun areSubscriptionTipsAvailable(): Boolean = false
  open fun getMajorReleaseBuildDate(): Calendar = Calendar.getInstance()
  open fun isEAP(): Boolean = false
}
