package com.jetbrains.ls.responses;

/** The license server's answer with an agreement's newer text. */
public class ObtainAgreementResponse extends AbstractFloatingResponse {
}
