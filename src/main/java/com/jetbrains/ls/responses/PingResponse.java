package com.jetbrains.ls.responses;

/** The license server's answer to a ping. */
public class PingResponse extends AbstractFloatingResponse {
}
