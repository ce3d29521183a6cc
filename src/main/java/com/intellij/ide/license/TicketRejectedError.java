package com.intellij.ide.license;

/** The license server rejected the ticket. */
public class TicketRejectedError extends Exception implements TicketError {
}
