package com.jetbrains.ls.responses;

/** The license server's answer to a prolong request. */
public class ProlongTicketResponse extends AbstractFloatingResponse {
}
