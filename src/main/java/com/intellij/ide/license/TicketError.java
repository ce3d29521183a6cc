package com.intellij.ide.license;

/** A reason why the client holds no ticket. */
public interface TicketError {
}
