package com.jetbrains.thinclient.starter

/** The thin client's application starter: connects to the host that the link on the command line names. */
class ThinClientStarter : ThinClientStarterBase()
