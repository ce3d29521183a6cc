/*
 * Encodes this object's state into a Bits result by handing up to six values to a Builder and
 * wrapping the builder in a Result. toBits derives per-purpose subkeys by XORing the caller's key
 * with fixed constants. Every field read and every builder add goes through ReflectionHelper,
 * which resolves the member from a numeric id together with that same key. A static BigInteger is
 * filled once by the static initializer through a reflective factory call. Failures inside
 * reflective calls are unwrapped and propagate unchanged through rethrow.
 */
package com.jetbrains.bitvector.encoding;

import com.intellij.ide.events.EventGroup;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.bitvector.Bits;
import com.jetbrains.bitvector.Builder;
import com.jetbrains.bitvector.Environment;
import com.jetbrains.bitvector.NumberValue;
import com.jetbrains.bitvector.Result;
import com.jetbrains.crypto.prime.keys.Source;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;

public class ChannelFactory extends Environment implements Codec {
    /**
     * Assigned exactly once, in the static initializer, from the factory's return value.
     */
    private static final BigInteger constant;
    private Settings state;
    private Source key;
    private ProxyLookup tracker;
    private BigInteger exponent;
    private BigInteger prime;
    private byte[] payload;

    @Override
    public Bits toBits(long key) {
        try {
            // Each subkey is the key XORed with a fixed constant. The builder, add and result
            // constants are the same ones EncryptedPayload.toBits uses; the number and payload
            // constants belong to this method.
            long builderKey = key ^ 0x2b0a499bc1f0L;
            long numberKey = key ^ 0x22df9ea8e5adL;
            long addKey = key ^ 0x69fa09325e16L;
            long payloadKey = key ^ 0x4615baf5f196L;
            long resultKey = key ^ 0x63ac587da432L;
            Builder builder = new Builder(6, builderKey);
            // Read once up front: a null value skips the optional second number and triggers the
            // EventGroup counter bump at the end.
            int[] flags = Flags.current();
            // The first item is a NumberValue around a static BigInteger, read from a field with a
            // null target, and tagged with numberKey.
            Object[] constantArgs = ReflectionHelper.args(addKey,
                    new NumberValue(numberKey, (BigInteger) ReflectionHelper.field(3340048479072027567L, key).get(null)));
            // Every add step resolves the same method id, so all items go through one builder
            // method, and the invocation order is the order in which they reach the builder.
            Method addConstant = ReflectionHelper.method(3340059787604483466L, key);
            try {
                addConstant.invoke(builder, constantArgs);
            } catch (InvocationTargetException e) {
                // Unwrapping InvocationTargetException lets the builder's own exception, not the
                // reflection wrapper, reach the outer catch and the caller.
                throw e.getTargetException();
            }
            Object[] stateArgs = ReflectionHelper.args(addKey, ReflectionHelper.field(3340193225462039919L, key).get(this));
            Method addState = ReflectionHelper.method(3340059787604483466L, key);
            try {
                addState.invoke(builder, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The payload item is a new EncryptedPayload built from an instance Source field,
            // payloadKey and an instance byte array; its constructor does its own reflective
            // preparation, so failures there surface from this call.
            Object[] payloadArgs = ReflectionHelper.args(addKey,
                    new EncryptedPayload((Source) ReflectionHelper.field(3340162150278989432L, key).get(this), payloadKey,
                    (byte[]) ReflectionHelper.field(3339823932404967386L, key).get(this)));
            Method addPayload = ReflectionHelper.method(3340059787604483466L, key);
            try {
                addPayload.invoke(builder, payloadArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] trackerArgs = ReflectionHelper.args(addKey, ReflectionHelper.field(3339749011766376208L, key).get(this));
            Method addTracker = ReflectionHelper.method(3340059787604483466L, key);
            try {
                addTracker.invoke(builder, trackerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Only non-negative keys add the first number, so a negative key yields four items and
            // a non-negative one yields five or six.
            if (key >= 0L) {
                NumberValue first = new NumberValue(numberKey, (BigInteger) ReflectionHelper.field(3339951016322063936L, key).get(this));
                Object[] firstArgs = ReflectionHelper.args(addKey, first);
                Method addFirst = ReflectionHelper.method(3340059787604483466L, key);
                try {
                    addFirst.invoke(builder, firstArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The second number is optional
                if (flags != null && ReflectionHelper.field(3339846783885037502L, key).get(this) != null) {
                    // Reached only when flags are non-null and the field is non-null; the field is
                    // read again here rather than reused from the check.
                    NumberValue second = new NumberValue(numberKey, (BigInteger) ReflectionHelper.field(3339846783885037502L, key).get(this));
                    Object[] secondArgs = ReflectionHelper.args(addKey, second);
                    Method addSecond = ReflectionHelper.method(3340059787604483466L, key);
                    try {
                        addSecond.invoke(builder, secondArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            }
            Result result = new Result(builder, resultKey);
            // With no flags, EventGroup's state goes up by one after the result is built, e.g. 4
            // becomes 5; any earlier failure leaves the counter unchanged.
            if (flags == null) {
                int eventState = EventGroup.getState();
                eventState++;
                EventGroup.setState(eventState);
            }
            return result;
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves through rethrow unchanged; the throw keyword
            // only satisfies the compiler, since rethrow never returns.
            throw rethrow(thrown);
        }
    }

    static {
        // Runs once at class initialization. An exception here that is not an Error is wrapped by
        // the JVM in ExceptionInInitializerError, and later uses of the class fail.
        try {
            long key = 108714905939597L;
            Object[] factoryArgs = ReflectionHelper.args(1L);
            Method factory = ReflectionHelper.method(-5929154093355206104L, key);
            BigInteger value;
            try {
                // The null target means the resolved factory is static; its BigInteger result
                // becomes constant.
                value = (BigInteger) factory.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            constant = value;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to the inferred type parameter lets a checked Throwable escape methods that do not
     * declare it; the declared RuntimeException is never actually returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
