package com.jetbrains.thinclient.unattendedHost.controlCenter.parts

/** Whether the user has detached the control centre's popup from the toolbar, so that it stays where it is. */
@Volatile var controlCenterDetached: Boolean = false

fun isDetached(): Boolean = controlCenterDetached
