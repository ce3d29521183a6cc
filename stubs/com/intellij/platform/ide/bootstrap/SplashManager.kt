// Stand-in for the host platform: com.intellij.platform.ide.bootstrap's splash screen; the stand-in shows none, so there is nothing to hide.
@file:JvmName("SplashManagerKt")
package com.intellij.platform.ide.bootstrap

fun hideSplash() {}
