package com.jetbrains.crypto;

/** The base of the license server's remote calls. */
public abstract class RemoteCallBase {
}
