package com.jetbrains.crypto;

/** A cipher suite of the license server's connection. */
public class CipherSuite {
}
