package com.intellij.ide.license;

/** The license server has no ticket to give. */
public class TicketUnavailableError extends Exception implements TicketError {
}
