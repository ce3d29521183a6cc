package com.jetbrains.ls.responses;

/** The license server's answer to a release request. */
public class ReleaseTicketResponse extends AbstractFloatingResponse {
}
