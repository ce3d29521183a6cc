/*
 * Holds a Source and a prepared byte array so they can be encoded into a Bits result of up to
 * three items. The constructor clears one field, stores the source, runs a static preparation step
 * over the supplied bytes, and then invokes a reflectively resolved instance method with a derived
 * key. resetState picks a context object from one or two static support checks and
 * Flags.current(), and otherwise fails with an IllegalArgumentException. toBits compares the
 * context against static values and, on a match, encodes two Providers through PayloadBuilder. It
 * adds the stored bytes for positive keys and then updates Flags from the EventGroup state.
 */
package com.jetbrains.bitvector.encoding;

import com.intellij.ide.events.EventGroup;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.bitvector.Bits;
import com.jetbrains.bitvector.Builder;
import com.jetbrains.bitvector.Context;
import com.jetbrains.bitvector.Environment;
import com.jetbrains.bitvector.FixedBits;
import com.jetbrains.bitvector.Result;
import com.jetbrains.crypto.prime.keys.Provider;
import com.jetbrains.crypto.prime.keys.Source;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EncryptedPayload extends Environment implements Codec {
    private Source source;
    private byte[] data;
    private Context wrapper;
    /**
     * Set once by the static initializer and used only as the IllegalArgumentException message in
     * resetState.
     */
    private static final String response;

    public EncryptedPayload(Source source, long key, byte[] bytes) throws Throwable {
        super();
        long prepareKey = key ^ 0x5898c8138dc5L;
        long resetKey = key ^ 0x4d09ba881be0L;
        // This field is cleared before the source is stored and before the reset step runs.
        ReflectionHelper.field(-2315385055726848767L, key).set(this, null);
        ReflectionHelper.field(-2315326652072641276L, key).set(this, source);
        Object[] prepareArgs = ReflectionHelper.args(prepareKey, bytes);
        Method prepare = ReflectionHelper.method(-2416359630583771228L, key);
        byte[] prepared;
        try {
            // The static preparation method receives prepareKey and the caller's bytes; what gets
            // stored is its return value, not the input array.
            prepared = (byte[]) prepare.invoke(null, prepareArgs);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
        ReflectionHelper.field(-2315236824175471496L, key).set(this, prepared);
        Object[] resetArgs = ReflectionHelper.args(resetKey);
        Method reset = ReflectionHelper.method(-2316614152007996273L, key);
        try {
            // Runs last, after both fields above are set; an exception from it aborts
            // construction.
            reset.invoke(this, resetArgs);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * Chooses the context object kept in a single field. It returns normally only from branches
     * where Flags.current() is non-null, so with null flags every path ends in the exception.
     */
    private void resetState(long key) throws Throwable {
        long checkKey = key ^ 0x7c047d517372L;
        long fallbackKey = key ^ 0x4a2faec91137L;
        int[] flags = Flags.current();
        Object[] checkArgs = ReflectionHelper.args(checkKey, ReflectionHelper.field(-4306000186804590876L, key).get(this));
        Method check = ReflectionHelper.method(-4307234927092815998L, key);
        boolean supported;
        try {
            // Unboxing assumes the check never returns null; a null result would fail here with
            // NullPointerException.
            supported = (Boolean) check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
        if (flags != null) {
            if (supported) {
                Object context = ReflectionHelper.field(-4305831613384417932L, key).get(null);
                ReflectionHelper.field(-4305911256773087519L, key).set(this, context);
                return;
            }
            // When flags are present but the first check fails, a non-positive key stores the
            // flags array itself and stops without running the second check.
            if (key <= 0L) {
                ReflectionHelper.field(-4305911256773087519L, key).set(this, flags);
                return;
            }
            // The second check takes its arguments in the opposite order to the first (field
            // value, then fallbackKey), and its result replaces supported.
            Object[] fallbackArgs = ReflectionHelper.args(ReflectionHelper.field(-4306000186804590876L, key).get(this), fallbackKey);
            Method fallbackCheck = ReflectionHelper.method(-4307562163911069815L, key);
            try {
                supported = (Boolean) fallbackCheck.invoke(null, fallbackArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
        // Example: with flags non-null, a failed first check, key 7 and a passing second check,
        // this branch stores the second static context and returns.
        if (supported) {
            Object context = ReflectionHelper.field(-4307299203877280051L, key).get(null);
            ReflectionHelper.field(-4305911256773087519L, key).set(this, context);
            if (flags != null) {
                return;
            }
        }
        // passThrough returns its argument, so it is the throw keyword here that actually raises
        // the exception.
        throw passThrough(new IllegalArgumentException(response));
    }

    @Override
    public Bits toBits(long key) {
        try {
            // builderKey, addKey and resultKey use the same XOR constants as
            // ChannelFactory.toBits; encodeKey is the unmodified key, passed straight to both
            // PayloadBuilder encode calls.
            long builderKey = key ^ 0x2b0a499bc1f0L;
            long compareKey = key ^ 0x2da1549e253bL;
            long firstProviderKey = key ^ 0x5da17e27e9c7L;
            long payloadKey = key ^ 0x1b49d784e1a0L;
            long encodeKey = key;
            long addKey = key ^ 0x69fa09325e16L;
            long secondProviderKey = key ^ 0x2b6cd3c855a0L;
            long bytesKey = key ^ 0x7ed866833caaL;
            long resultKey = key ^ 0x63ac587da432L;
            int[] flags = Flags.current();
            // Three is the most items this method adds: two provider encodings plus the stored
            // bytes.
            Builder builder = new Builder(3, builderKey);
            Object encoded;
            Object context = ReflectionHelper.field(3335020641543963799L, key).get(this);
            Object[] compareArgs = ReflectionHelper.args(compareKey, ReflectionHelper.field(3335082555311322882L, key).get(null));
            Method compare = ReflectionHelper.method(3335309615583814851L, key);
            boolean matches;
            try {
                matches = (Boolean) compare.invoke(context, compareArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Flags present, no match and a non-positive key skip the retry and both provider
            // encodings; encoded then holds this object rather than the byte array.
            if (flags != null && !matches && key <= 0L) {
                encoded = this;
            } else {
                // A failed first comparison gets a second try against another static value only
                // when flags are present; with null flags, a mismatch means no provider encodings.
                if (flags != null && !matches) {
                    Object currentContext = ReflectionHelper.field(3335020641543963799L, key).get(this);
                    Object[] fallbackArgs = ReflectionHelper.args(compareKey, ReflectionHelper.field(3337005893038345403L, key).get(null));
                    Method fallbackCompare = ReflectionHelper.method(3335309615583814851L, key);
                    try {
                        matches = (Boolean) fallbackCompare.invoke(currentContext, fallbackArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                if (matches) {
                    // The owner is read from an instance field and asked for a Provider through
                    // two different method ids. Each Provider gets its own PayloadBuilder, and
                    // both share payloadKey.
                    Object firstOwner = ReflectionHelper.field(3334925114440600722L, key).get(this);
                    Object[] firstProviderArgs = ReflectionHelper.args(firstProviderKey);
                    Method firstProviderMethod = ReflectionHelper.method(3425603645576849832L, key);
                    Provider firstProvider;
                    try {
                        firstProvider = (Provider) firstProviderMethod.invoke(firstOwner, firstProviderArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    PayloadBuilder firstPayload = new PayloadBuilder(firstProvider, payloadKey);
                    Object[] firstEncodeArgs = ReflectionHelper.args(encodeKey);
                    Method firstEncode = ReflectionHelper.method(3336897128045612154L, key);
                    Object firstBits;
                    try {
                        // Both encode calls use the same method id and the raw key, so the two
                        // results differ only through their providers.
                        firstBits = firstEncode.invoke(firstPayload, firstEncodeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] firstAddArgs = ReflectionHelper.args(addKey, firstBits);
                    Method firstAdd = ReflectionHelper.method(3340059787604483466L, key);
                    try {
                        firstAdd.invoke(builder, firstAddArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object secondOwner = ReflectionHelper.field(3334925114440600722L, key).get(this);
                    Object[] secondProviderArgs = ReflectionHelper.args(secondProviderKey);
                    Method secondProviderMethod = ReflectionHelper.method(3425809092096927754L, key);
                    Provider secondProvider;
                    try {
                        secondProvider = (Provider) secondProviderMethod.invoke(secondOwner, secondProviderArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    PayloadBuilder secondPayload = new PayloadBuilder(secondProvider, payloadKey);
                    Object[] secondEncodeArgs = ReflectionHelper.args(encodeKey);
                    Method secondEncode = ReflectionHelper.method(3336897128045612154L, key);
                    Object secondBits;
                    try {
                        secondBits = secondEncode.invoke(secondPayload, secondEncodeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] secondAddArgs = ReflectionHelper.args(addKey, secondBits);
                    Method secondAdd = ReflectionHelper.method(3340059787604483466L, key);
                    try {
                        secondAdd.invoke(builder, secondAddArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // On this path, whatever the match result, encoded becomes the stored byte array.
                encoded = ReflectionHelper.field(3335168917456545262L, key).get(this);
            }
            byte[] bytes = (byte[]) encoded;
            // The bytes are added only for a positive key and a non-null array; FixedBits reads
            // the array from its field again instead of using the local.
            if (key > 0L && bytes != null) {
                Object[] bytesArgs = ReflectionHelper.args(addKey, new FixedBits((byte[]) ReflectionHelper.field(3335168917456545262L, key).get(this), bytesKey));
                Method addBytes = ReflectionHelper.method(3340059787604483466L, key);
                try {
                    addBytes.invoke(builder, bytesArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            Result result = new Result(builder, resultKey);
            // The EventGroup state decides the Flags update. A positive key with state 0 returns
            // without touching Flags, and a positive key with any other state (say 5) calls
            // Flags.update(new int[2]). A non-positive key with state 3 passes new int[3].
            int state = EventGroup.getState();
            if (key > 0L) {
                if (state == 0) {
                    return result;
                }
                state = 2;
            }
            Flags.update(new int[state]);
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Identity helper, so that callers can write throw passThrough(...).
     */
    private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
        return exception;
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // Decodes the message in place, one character per pass
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 43;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (25 ^ mask));
            index++;
        } while (index < length);
        // Interned, so one shared string instance serves as the resetState message.
        response = new String(chars).intern();
    }

    /**
     * The same unchecked rethrow as in ChannelFactory: the generic cast lets checked Throwables
     * escape toBits unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
