/*
 * Exposes a stored Request as its Bits encoding: toBits reads an instance field resolved from the
 * key and returns it unchanged, so a null field yields null and reflective failures propagate
 * through rethrow.
 */
package com.jetbrains.bitvector.encoding;

import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.bitvector.Bits;
import com.jetbrains.bitvector.Environment;
import com.jetbrains.bitvector.Request;

public class ProxyLookup extends Environment {
    private Request request;

    @Override
    public Bits toBits(long key) {
        try {
            return (Request) ReflectionHelper.field(3334309036272828042L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
