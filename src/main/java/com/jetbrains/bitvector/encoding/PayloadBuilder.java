/*
 * Turns a Provider into a ByteResult. It asks an object held in a static field for a size, fetches
 * a source from the provider, and has that same object encode the source to that size. The
 * constructor stores the provider in a field resolved from the key, and toBits reads it back
 * twice. The static initializer separately stores a new Flags in a static field, and failures
 * inside reflective calls propagate unchanged through rethrow.
 */
package com.jetbrains.bitvector.encoding;

import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.bitvector.ByteResult;
import com.jetbrains.bitvector.Bits;
import com.jetbrains.bitvector.Environment;
import com.jetbrains.crypto.prime.keys.Provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PayloadBuilder extends Environment {
    protected Provider model;
    private static Flags holder;

    public PayloadBuilder(Provider provider, long key) throws IllegalAccessException {
        // Stores the provider in a field resolved from the key; construction does nothing else.
        ReflectionHelper.field(-3466198190053257989L, key).set(this, provider);
    }

    @Override
    public Bits toBits(long key) {
        try {
            long sizeKey = key ^ 0x6ad302f89f0bL;
            long encodeKey = key ^ 0x414430ca5ab5L;
            long resultKey = key ^ 0x4315feae5194L;
            // Fields and methods are resolved reflectively from encoded keys
            Object flagsHolder = ReflectionHelper.field(3333865997070902893L, key).get(null);
            Object[] sizeArgs = ReflectionHelper.args(ReflectionHelper.field(3334225398912445787L, key).get(this), sizeKey);
            Method sizeMethod = ReflectionHelper.method(3333791446636765630L, key);
            int size;
            try {
                // The size comes from the provider and sizeKey before the source is fetched, and
                // unboxing assumes a non-null Integer.
                size = (Integer) sizeMethod.invoke(flagsHolder, sizeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object encoder = ReflectionHelper.field(3333865997070902893L, key).get(null);
            Object provider = ReflectionHelper.field(3334225398912445787L, key).get(this);
            Object[] noArgs = ReflectionHelper.emptyArgs();
            Method sourceMethod = ReflectionHelper.method(3425751750937253050L, key);
            Object source;
            try {
                // The source method takes no arguments and is called on the provider itself.
                source = sourceMethod.invoke(provider, noArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] encodeArgs = ReflectionHelper.args(encodeKey, source, size);
            Method encodeMethod = ReflectionHelper.method(3334015263765753429L, key);
            byte[] encoded;
            try {
                // The arguments go in the order encodeKey, source, size, and the returned array is
                // wrapped as it is, together with resultKey.
                encoded = (byte[]) encodeMethod.invoke(encoder, encodeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return new ByteResult(resultKey, encoded);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static {
        // Runs once at class initialization; a failure that is not an Error surfaces as
        // ExceptionInInitializerError.
        try {
            long key = 49610803559227L;
            Flags flags = new Flags();
            ReflectionHelper.field(-4754642494320560595L, key).set(null, flags);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
