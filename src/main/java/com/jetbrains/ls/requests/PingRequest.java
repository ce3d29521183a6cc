package com.jetbrains.ls.requests;

/** Asks the license server whether it is there. */
public class PingRequest extends AbstractRequest {
}
