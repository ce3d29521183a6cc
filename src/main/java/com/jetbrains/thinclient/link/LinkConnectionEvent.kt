package com.jetbrains.thinclient.link

// Implemented by LinkConnectionLoop.Disconnect and LinkConnectionLoop.NewConnection.
internal sealed interface LinkConnectionEvent
