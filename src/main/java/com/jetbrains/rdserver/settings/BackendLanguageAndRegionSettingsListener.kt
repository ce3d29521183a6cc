/*
 * Defines a file-private logger named after BackendLanguageAndRegionSettingsListener.
 */
package com.jetbrains.rdserver.settings

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(BackendLanguageAndRegionSettingsListener::class.java)
