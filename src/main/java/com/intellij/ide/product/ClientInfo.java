package com.intellij.ide.product;

/** What a licence client is for. */
public class ClientInfo {
}
