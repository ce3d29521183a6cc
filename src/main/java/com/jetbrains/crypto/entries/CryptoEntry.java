package com.jetbrains.crypto.entries;

/** A sign-in provider that the consent page offers. */
public class CryptoEntry {
}
