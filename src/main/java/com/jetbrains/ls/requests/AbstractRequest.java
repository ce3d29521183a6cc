package com.jetbrains.ls.requests;

/** A request to the license server. */
public abstract class AbstractRequest {
}
