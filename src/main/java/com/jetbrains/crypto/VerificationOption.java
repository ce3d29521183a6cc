package com.jetbrains.crypto;

/** An option of a signature's verification. */
public interface VerificationOption {
}
