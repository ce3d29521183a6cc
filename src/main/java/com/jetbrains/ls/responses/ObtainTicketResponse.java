package com.jetbrains.ls.responses;

/** The license server's answer to a ticket request. */
public class ObtainTicketResponse extends AbstractFloatingResponse {
}
