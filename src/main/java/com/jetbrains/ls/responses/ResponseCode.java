package com.jetbrains.ls.responses;

/** How the license server answered. */
public enum ResponseCode {
  OK, ERROR, TOKEN_EXPIRED, NO_TICKET
}
