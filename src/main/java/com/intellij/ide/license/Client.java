package com.intellij.ide.license;

/** A client of the license server for one product. */
public class Client {
}
