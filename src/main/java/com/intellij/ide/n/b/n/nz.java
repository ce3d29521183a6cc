/*
 * Builds a composite over a list of q entries and wires it to the activationInfo and actionScope
 * it is given. The constructor checks its arguments and then makes a fixed series of calls. It
 * validates the list, keeps an insertion-ordered map of selected entries in X, and stores the
 * first C entry in s. It then binds to the scope, registers handlers, and passes a layout callback
 * to each entry. Nearly every call goes through a Method resolved from a constant and the caller's
 * key, so each method threads that key (or a value XOR-derived from it) into its callees. Private
 * helpers build the child list, test a node's state, and throw formatted argument errors from one
 * shared routine.
 */
package com.intellij.ide.n.b.n;

import com.intellij.ide.dialogs.ne;
import com.intellij.ide.dialogs.nh;
import com.intellij.ide.dialogs.ny;
import com.intellij.util.containers.ContainerUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Each lookup constant passed to c.d and c.c is paired with the key the caller received, so
 * changing either changes which member is reached; callers must forward keys exactly as received
 * or derived.
 */
public class nz extends R implements B {
    /**
     * Holds the Map returned by the grouping call in the constructor; it is assigned once and
     * never replaced, so any later reads see the same instance.
     */
    private final Map<com.intellij.ide.n.b.c, q> X;
    /**
     * Holds the entry obtained from the result of the search for a C in the constructor; if no C
     * is found, construction fails before this field is assigned.
     */
    private final C s;
    private boolean i;
    /**
     * Encoded string table filled by the static initializer; decrypt indexes it by slot and never
     * writes to it.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache parallel to encryptedStrings; a null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] decryptedStrings;

    // Fills the table of encoded strings that decrypt(int, int, int) reads lazily.
    static {
        String[] table = new String[21];
        int count = 0;
        String source = "";
        int length = ""
                .length();
        // The first chunk length is read from this literal, and each later length from the
        // character that follows the previous chunk in source.
        char chunkLength = '\u0012';
        int offset = -1;
        decode: while (true) {
            int seed = 122;
            offset++;
            // Each chunk is cut at offset and spans chunkLength characters, so the source must
            // hold at least offset + chunkLength characters at this point.
            String chunk = source.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int seedCopy = seed;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int seedValue = seedCopy;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            // Once index reaches the chunk length, the whole buffer is transformed
                            // and is interned before it is stored, so equal decoded chunks share
                            // one String instance.
                            String decoded = new String(buffer).intern();
                            int limitValue = limit;
                            // pass starts at -1, so the first source's chunks take the default
                            // branch; pass 0 marks the second source, whose end finishes the
                            // table.
                            switch (currentPass) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < length) {
                                        chunkLength = source.charAt(offset);
                                        break;
                                    }
                                    // Publishing the table here is what ends the labelled loop;
                                    // both static arrays are set only at this point.
                                    encryptedStrings = table;
                                    // The cache is sized to match the table's 21 entries, so
                                    // decrypt can only use slots 0 to 20.
                                    decryptedStrings = new String[21];
                                    break decode;
                                default:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < length) {
                                        chunkLength = source.charAt(offset);
                                        continue decode;
                                    }
                                    // After the first source is exhausted, the scan restarts on a
                                    // second source with a new chunk length and offset -1, so the
                                    // next increment starts it at 0.
                                    source = "";
                                    length = ""
                                            .length();
                                    chunkLength = '\n';
                                    offset = -1;
                                    break;
                            }
                            // The second source uses a different seed from the first, so the same
                            // characters decode differently in the two passes.
                            seed = 97;
                            offset++;
                            chunk = source.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int mixSeed = seedCopy;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] targetCopy = target;
                        int positionCopy = position;
                        int mix = mixSeed;
                        char current = target[position];
                        int salt;
                        // The salt repeats with a period of 7 positions. For example, index 9
                        // gives 9 % 7 = 2 and so salt 115.
                        switch (index % 7) {
                            case 0:
                                salt = 72;
                                break;
                            case 1:
                                salt = 74;
                                break;
                            case 2:
                                salt = 115;
                                break;
                            case 3:
                                salt = 87;
                                break;
                            case 4:
                                salt = 101;
                                break;
                            case 5:
                                salt = 10;
                                break;
                            default:
                                salt = 56;
                                break;
                        }
                        // Each character is XORed with both the seed and the position salt.
                        // Applying the same XOR twice restores the character, which is why one
                        // loop both encodes and decodes.
                        targetCopy[positionCopy] = (char) (current ^ (mix ^ salt));
                        index++;
                        // With a non-zero seed, the loop returns to the outer check after each
                        // character, so index is tested against the length before the next
                        // character is touched.
                        if (seedCopy != 0) {
                            decoding = 1;
                            break;
                        }
                        mixSeed = seedCopy;
                        target = buffer;
                        position = seedCopy;
                    }
                }
            }
        }
    }

    /**
     * Runs the setup steps in a fixed order: argument checks, then super, then the reset flag,
     * validation, grouping into X, selecting s, binding, handler registration, per-entry layout,
     * and a second handler. Later steps rely on earlier ones; for example, the grouping runs only
     * after validation has accepted the list. Any exception thrown by a reflected call is
     * unwrapped and rethrown unchanged, without being declared.
     */
    public nz(@NotNull com.intellij.ide.n.k activationInfo, @NotNull ny actionScope, @NotNull long key, @NotNull List entries)
            throws IllegalAccessException {
        // Each derived key is the incoming key XORed with a fixed constant, so each callee
        // receives a value of its own. handlerKey and layoutKey use the same constant and are
        // therefore always equal.
        long superKey = key ^ 0xf876723f6c8L;
        long validateKey = key ^ 0x19ead2ae6e6bL;
        long groupKey = key ^ 0x1a873cdee447L;
        long findKey = key ^ 0x66e17b04ddb0L;
        long bindKey = key ^ 0x6cb913013a9dL;
        long handlerKey = key ^ 0x49997e65fe96L;
        long layoutKey = key ^ 0x49997e65fe96L;
        // The array from M.n() is read once here; the loop below uses its nullness to decide
        // whether it continues or stops.
        String[] flags = M.n();
        // B throws at once, with the parameter position as its index (0 for activationInfo, 1 for
        // actionScope, 2 for entries), so none of the code below runs with a null argument.
        if (activationInfo == null) {
            B(0);
        }
        if (actionScope == null) {
            B(1);
        }
        if (entries == null) {
            B(2);
        }
        // The superclass receives a static value read through c.c, plus its own derived key; the
        // ne cast fixes the type of that value.
        super(activationInfo, actionScope, (ne) com.jetbrains.codeWithMe.model.c.c(-1254720676544189381L, key).get(null), superKey);
        try {
            // A boolean field is cleared before any other state is set up, so the checks below see
            // false whatever value the field held before.
            com.jetbrains.codeWithMe.model.c.c(-1258548808326939442L, key).setBoolean(this, false);
            Object[] validateArgs = com.jetbrains.codeWithMe.model.c.a(validateKey, entries);
            Method validateMethod = com.jetbrains.codeWithMe.model.c.d(-1258528307178530577L, key);
            try {
                // Method.invoke wraps any exception the target throws in
                // InvocationTargetException. getTargetException recovers the original so that
                // callers see the real failure. The same pattern follows every reflected call in
                // this file.
                validateMethod.invoke(this, validateArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            Object[] groupArgs = com.jetbrains.codeWithMe.model.c.a(groupKey, entries);
            Method groupMethod = com.jetbrains.codeWithMe.model.c.d(-1258408168488046929L, key);
            Map map;
            try {
                // The returned Map is stored as X only if the call completes; an exception here
                // leaves X unassigned and aborts construction.
                map = (Map) groupMethod.invoke(this, groupArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            X = map;
            // The call receives the entries and C.class; its result is used as the receiver of the
            // next call, which either yields the entry stored in s or throws the supplied
            // exception.
            Object[] findArgs = com.jetbrains.codeWithMe.model.c.a(entries, findKey, C.class);
            Method findMethod = com.jetbrains.codeWithMe.model.c.d(-1258347052024355857L, key);
            Object found;
            try {
                found = findMethod.invoke(this, findArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The Supplier builds the exception lazily, so the message is decoded and
            // activationInfo is converted to a string only when no C entry exists.
            Object[] orElseThrowArgs = com.jetbrains.codeWithMe.model.c.a((Supplier<IllegalStateException>) () -> {
                long lambdaKey = 49822465546693L;
                String description = String.valueOf(activationInfo);
                // The message is the decoded prefix, then String.valueOf(activationInfo), then the
                // decoded suffix; String.valueOf turns a null into the text null instead of
                // throwing.
                return new IllegalStateException(decrypt(844877220 + (char) -21065, -844877220 + -(char) -29525, (int) lambdaKey)
                        + description + decrypt(844877220 + (char) -21067, -844877220 - 32711, (int) lambdaKey));
            });
            Method orElseThrowMethod = com.jetbrains.codeWithMe.model.c.d(-1258273564035557649L, key);
            Object owner;
            try {
                owner = orElseThrowMethod.invoke(found, orElseThrowArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The cast narrows the returned object to C; a result of any other type fails here
            // with ClassCastException.
            s = (C) owner;
            // The binding step receives both constructor arguments and runs after X and s are set.
            Object[] bindArgs = com.jetbrains.codeWithMe.model.c.a(bindKey, activationInfo, actionScope);
            Method bindMethod = com.jetbrains.codeWithMe.model.c.d(-1258211331256313931L, key);
            try {
                bindMethod.invoke(this, bindArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The Consumer forwards each q it receives to a reflected method on this, passing a
            // fixed lambda key XORed with a constant. The enclosing try wraps checked failures so
            // that the lambda can rethrow them through rethrowUnchecked.
            Object[] childHandlerArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-1258155241383370716L,
                    key).get(null), handlerKey, (Consumer<q>) child -> {
                try {
                    long lambdaKey = 102275089365264L;
                    Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(child, lambdaKey ^ 0x1eb6d2aaf820L);
                    Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(-330817138827808601L, lambdaKey);
                    try {
                        lambdaMethod.invoke(this, lambdaArgs);
                        return;
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                } catch (Throwable undeclared) {
                    // A functional interface cannot declare checked exceptions, so any Throwable
                    // is rethrown through rethrowUnchecked without wrapping.
                    throw rethrowUnchecked(undeclared);
                }
            });
            Method subscribeMethod = com.jetbrains.codeWithMe.model.c.d(-1331449008123217552L, key);
            try {
                subscribeMethod.invoke(this, childHandlerArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The iterator is obtained reflectively from entries, and the list is walked in the
            // order that iterator returns.
            Object[] iteratorArgs = com.jetbrains.codeWithMe.model.c.d();
            Method iteratorMethod = com.jetbrains.codeWithMe.model.c.d(-1320763351350327288L, key);
            Iterator iterator;
            try {
                iterator = (Iterator) iteratorMethod.invoke(entries, iteratorArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // Each pass calls the reflected hasNext-style method first and stops when it returns
            // false, so an empty list performs no layout calls.
            while (true) {
                Object[] hasNextArgs = com.jetbrains.codeWithMe.model.c.d();
                Method hasNextMethod = com.jetbrains.codeWithMe.model.c.d(-1320055765834231879L, key);
                boolean hasNext;
                try {
                    hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
                if (!hasNext) {
                    break;
                }
                Object[] nextArgs = com.jetbrains.codeWithMe.model.c.d();
                Method nextMethod = com.jetbrains.codeWithMe.model.c.d(-1319988936647950937L, key);
                Object next;
                try {
                    next = nextMethod.invoke(iterator, nextArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
                // Each element is cast to q; an element of another type fails here with
                // ClassCastException.
                q child = (q) next;
                try {
                    // Each entry receives a Consumer that forwards each B.s value it is handed
                    // back to a reflected method on this, along with a static value and a
                    // lambda-derived key.
                    Object[] layoutArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-1248500459532381471L,
                            key).get(null), layoutKey, (Consumer<com.intellij.ide.n.B.s>) spec -> {
                        try {
                            long lambdaKey = 91013648557455L;
                            Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(2873045003882257298L,
                                    lambdaKey).get(null), spec, lambdaKey ^ 0x2697b5cce665L);
                            Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(2653084620040703279L, lambdaKey);
                            try {
                                lambdaMethod.invoke(this, lambdaArgs);
                                return;
                            } catch (InvocationTargetException failure) {
                                throw failure.getTargetException();
                            }
                        } catch (Throwable undeclared) {
                            throw rethrowUnchecked(undeclared);
                        }
                    });
                    Method layoutMethod = com.jetbrains.codeWithMe.model.c.d(-1248001497755261281L, key);
                    try {
                        layoutMethod.invoke(child, layoutArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                    String[] currentFlags = flags;
                    // When the key is non-negative and the flags array is null, the constructor
                    // returns early and the second handler below is not registered.
                    if (key >= 0L) {
                        if (currentFlags == null) {
                            return;
                        }
                        currentFlags = flags;
                    }
                    // A non-null flags array keeps the loop going to the next entry; a null array
                    // falls through to the break, so the loop runs at most once.
                    if (currentFlags != null) {
                        continue;
                    }
                } catch (IllegalStateException error) {
                    throw passThrough(error);
                }
                break;
            }
            // The second handler takes an nh value and passes it, through a reflected method, to
            // every entry in the original list, in list order.
            Object[] hostHandlerArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-1248342365386563329L,
                    key).get(null), handlerKey, (Consumer<nh>) host -> entries.forEach((Consumer<q>) entry -> {
                try {
                    long lambdaKey = 99951103996780L;
                    Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(8159541060823465839L,
                            lambdaKey).get(null), host, lambdaKey ^ 0x2eb6dff1b086L);
                    Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(8160486806208700885L, lambdaKey);
                    try {
                        lambdaMethod.invoke(entry, lambdaArgs);
                        return;
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                } catch (Throwable undeclared) {
                    throw rethrowUnchecked(undeclared);
                }
            }));
            Method hostSubscribeMethod = com.jetbrains.codeWithMe.model.c.d(-1331449008123217552L, key);
            try {
                hostSubscribeMethod.invoke(this, hostHandlerArgs);
                // Registration is the last step; a normal return here means every stage above
                // succeeded.
                return;
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Validates the entries against activationInfo. When the key is positive and the flags array
     * is non-null, the list must not be reported empty and must contain at least one C and at
     * least one h. Otherwise an IllegalStateException is thrown whose message includes
     * activationInfo. With a non-positive key, the h check is skipped.
     */
    private void n(@NotNull long key, @NotNull List entries) {
        try {
            long ownerKey = key ^ 0xb4e7099adb4L;
            String[] flags = M.n();
            Object value;
            resolveOwner: {
                checkEntries: {
                    IllegalStateException pending;
                    try {
                        value = entries;
                        // When the flags array is null, value stays as the list and is later cast
                        // to k, so this path relies on the flags array being non-null.
                        if (flags == null) {
                            break resolveOwner;
                        }
                        // A null list is passed to the reflected static report with index 3 before
                        // any other check runs.
                        if (value != null) {
                            break checkEntries;
                        }
                    } catch (IllegalStateException error) {
                        try {
                            throw passThrough(error);
                        } catch (IllegalStateException rethrown) {
                            pending = rethrown;
                            throw passThrough(pending);
                        }
                    }
                    try {
                        Object[] reportArgs = com.jetbrains.codeWithMe.model.c.a(3);
                        Method reportMethod = com.jetbrains.codeWithMe.model.c.d(-9159854341366880837L, key);
                        try {
                            reportMethod.invoke(null, reportArgs);
                            break checkEntries;
                        } catch (InvocationTargetException failure) {
                            throw failure.getTargetException();
                        }
                    } catch (IllegalStateException error) {
                        pending = error;
                    }
                    throw passThrough(pending);
                }
                // activationInfo is not a parameter here; it is fetched from this through a
                // reflected call with a static value and ownerKey, and is used only in error
                // messages.
                Object[] ownerArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-9154449877649073971L,
                        key).get(null), ownerKey);
                Method ownerMethod = com.jetbrains.codeWithMe.model.c.d(-9001013461987635021L, key);
                try {
                    value = (Object) ownerMethod.invoke(this, ownerArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
            }
            com.intellij.ide.n.k activationInfo = (com.intellij.ide.n.k) value;
            boolean matched;
            verify: {
                IllegalStateException pending;
                IllegalStateException rethrowPending;
                fail: {
                    String[] currentFlags;
                    checkHolder: {
                        checkOwner: {
                            checkEmpty: {
                                IllegalStateException emptyPending;
                                try {
                                    Object[] isEmptyArgs = com.jetbrains.codeWithMe.model.c.d();
                                    Method isEmptyMethod = com.jetbrains.codeWithMe.model.c.d(-8951577959879346849L, key);
                                    try {
                                        // The reflected call on entries returns a Boolean. A true
                                        // result means the list is empty, and it is rejected
                                        // below.
                                        matched = (Boolean) isEmptyMethod.invoke(entries, isEmptyArgs);
                                    } catch (InvocationTargetException failure) {
                                        throw failure.getTargetException();
                                    }
                                    currentFlags = flags;
                                    // A negative key skips the emptiness check and goes to
                                    // checkFound with matched still holding the emptiness result.
                                    if (key < 0L) {
                                        break checkHolder;
                                    }
                                    if (currentFlags == null) {
                                        break checkOwner;
                                    }
                                    // A non-empty list leaves the emptiness block and goes on to
                                    // the C search.
                                    if (!matched) {
                                        break checkEmpty;
                                    }
                                } catch (IllegalStateException error) {
                                    try {
                                        throw passThrough(error);
                                    } catch (IllegalStateException rethrown) {
                                        emptyPending = rethrown;
                                        throw passThrough(emptyPending);
                                    }
                                }
                                try {
                                    // Reached only for an empty list; the exception is caught,
                                    // captured and rethrown, so the caller sees this
                                    // IllegalStateException.
                                    String description = String.valueOf(activationInfo);
                                    throw new IllegalStateException(decrypt(-248901930 - -(char) -28361, -248901930 - -28981,
                                            (int) key) + description
                                            + decrypt(-248901930 - -(char) -28362, -248901930 - -(char) -23981, (int) key));
                                } catch (IllegalStateException error) {
                                    emptyPending = error;
                                }
                                throw passThrough(emptyPending);
                            }
                            // ContainerUtil.exists stops at the first match, so matched becomes
                            // true when any entry is a C.
                            matched = ContainerUtil.exists(entries, candidate -> isTypeC((q) candidate));
                        }
                        try {
                            // A non-positive key ends validation early, so only the C result is
                            // checked by the final test.
                            if (key <= 0L) {
                                break verify;
                            }
                            currentFlags = flags;
                        } catch (IllegalStateException error) {
                            pending = error;
                            break fail;
                        }
                    }
                    checkFound: {
                        try {
                            if (currentFlags == null) {
                                break verify;
                            }
                            // With a C present, the search moves on to h; without one, the
                            // exception below is thrown and names activationInfo.
                            if (matched) {
                                break checkFound;
                            }
                        } catch (IllegalStateException error) {
                            pending = error;
                            break fail;
                        }
                        try {
                            String description = String.valueOf(activationInfo);
                            throw new IllegalStateException(decrypt(-248901930 - -(char) -28359, -248901930 - -(char) -13046,
                                    (int) key) + description + decrypt(-248901930 - -(char) -28360, 248901930 - (char) -6943, (int) key));
                        } catch (IllegalStateException error) {
                            rethrowPending = error;
                            throw passThrough(rethrowPending);
                        }
                    }
                    // An entry can satisfy both searches if its class is both a C and an h; the
                    // code does not require two separate entries.
                    matched = ContainerUtil.exists(entries, candidate -> isTypeH((q) candidate));
                    break verify;
                }
                try {
                    throw passThrough(pending);
                } catch (IllegalStateException error) {
                    rethrowPending = error;
                }
                throw passThrough(rethrowPending);
            }
            try {
                // matched holds whichever search ran last, so this final test rejects a list that
                // has no h (or no C on the short path).
                if (!matched) {
                    String description = String.valueOf(activationInfo);
                    throw new IllegalStateException(decrypt(-248901930 - -(char) -28365, 248901930 - 29255, (int) key) + description
                            + decrypt(-248901930 - -(char) -28366, 248901930 - (char) -25571, (int) key));
                }
                return;
            } catch (IllegalStateException error) {
                throw passThrough(error);
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Sets up the composite's links to activationInfo and actionScope. It registers an entry
     * factory and two key registrations. When the scope reports the same activationInfo instance,
     * it also registers the scope's name and adds two-way event forwarding between this and each
     * entry. Null arguments go to the reflected static report with index 4 or 5.
     */
    private void n(@NotNull long key, @NotNull com.intellij.ide.n.k activationInfo, @NotNull ny actionScope) {
        try {
            long factoryKey = key ^ 0x170759aa3f6fL;
            long registerKey = key ^ 0x3e694178158bL;
            long activationKey = key ^ 0x42276c23bfa4L;
            long nameKey = key ^ 0x59aa80e808d6L;
            long namedKey = key ^ 0x29e5a5cf0592L;
            long childrenKey = key ^ 0x484dc1c25888L;
            // forwardKey and backwardKey are built from the same constant and are therefore always
            // equal.
            long forwardKey = key ^ 0x25206d64c40bL;
            long backwardKey = key ^ 0x25206d64c40bL;
            String[] flags = M.n();
            try {
                if (activationInfo == null) {
                    Object[] reportArgs = com.jetbrains.codeWithMe.model.c.a(4);
                    Method reportMethod = com.jetbrains.codeWithMe.model.c.d(-3163817967701020339L, key);
                    try {
                        reportMethod.invoke(null, reportArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                }
            } catch (IllegalStateException error) {
                throw passThrough(error);
            }
            registerFactory: {
                try {
                    // With a non-positive key, both the actionScope null check and the factory
                    // registration are skipped.
                    if (key <= 0L) {
                        break registerFactory;
                    }
                    if (actionScope == null) {
                        Object[] reportArgs = com.jetbrains.codeWithMe.model.c.a(5);
                        Method reportMethod = com.jetbrains.codeWithMe.model.c.d(-3163817967701020339L, key);
                        try {
                            reportMethod.invoke(null, reportArgs);
                        } catch (InvocationTargetException failure) {
                            throw failure.getTargetException();
                        }
                    }
                } catch (IllegalStateException error) {
                    throw passThrough(error);
                }
                // The factory BiFunction maps a v and a c to a q. It asks the v for a value; a
                // non-null value returns a field read from this as C, and a null value looks the c
                // up in a field of this.
                Object[] factoryArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-3163973625488516423L,
                        key).get(null), factoryKey, com.jetbrains.codeWithMe.model.c.c(-3153755140561896003L, key).get(null),
                        com.jetbrains.codeWithMe.model.c.c(-3163856090285761082L, key).get(null),
                        (BiFunction<v, com.intellij.ide.n.b.c, q>) (info, choice) -> {
                    try {
                        long lambdaKey = 34027846114147L;
                        long lookupKey = lambdaKey ^ 0x4bb8e1b03278L;
                        String[] lambdaFlags = M.n();
                        Object result;
                        resolve: {
                            lookupChild: {
                                IllegalStateException pending;
                                try {
                                    Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(lookupKey);
                                    Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(1817265031313788613L, lambdaKey);
                                    try {
                                        result = (Object) lambdaMethod.invoke(info, lambdaArgs);
                                    } catch (InvocationTargetException failure) {
                                        throw failure.getTargetException();
                                    }
                                    // A null lambda flags array keeps the first lookup result as
                                    // the factory's result, without the C fallback.
                                    if (lambdaFlags == null) {
                                        break resolve;
                                    }
                                    // A null result from the v means no shortcut applies, so the
                                    // choice is resolved through the container field instead.
                                    if (result == null) {
                                        break lookupChild;
                                    }
                                } catch (IllegalStateException error) {
                                    try {
                                        throw passThrough(error);
                                    } catch (IllegalStateException rethrown) {
                                        pending = rethrown;
                                        throw passThrough(pending);
                                    }
                                }
                                try {
                                    // The field read from this is cast to C and returned as the q
                                    // result; a non-C value fails here with ClassCastException.
                                    return (C) com.jetbrains.codeWithMe.model.c.c(1809093821345228125L, lambdaKey).get(this);
                                } catch (IllegalStateException error) {
                                    pending = error;
                                }
                                throw passThrough(pending);
                            }
                            // The container is read fresh from this on every factory call, so
                            // later changes to that field affect what the factory returns.
                            Object children = com.jetbrains.codeWithMe.model.c.c(1807188601615631434L, lambdaKey).get(this);
                            Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(choice);
                            Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(1928922217699785732L, lambdaKey);
                            try {
                                result = (Object) lambdaMethod.invoke(children, lambdaArgs);
                            } catch (InvocationTargetException failure) {
                                throw failure.getTargetException();
                            }
                        }
                        return (q) result;
                    } catch (Throwable undeclared) {
                        throw rethrowUnchecked(undeclared);
                    }
                });
                // The factory is registered on this together with two static values and
                // factoryKey; no entries are created at this point.
                Method factoryMethod = com.jetbrains.codeWithMe.model.c.d(-3164042908311209980L, key);
                try {
                    factoryMethod.invoke(this, factoryArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
            }
            // The key set is read from a map field of this and copied into a new ArrayList. The
            // registered list is therefore a snapshot taken at this moment and does not follow
            // later changes to the map.
            Object keyType = com.jetbrains.codeWithMe.model.c.c(-3164211237076383575L, key).get(null);
            Object childMap = com.jetbrains.codeWithMe.model.c.c(-3164279291562915512L, key).get(this);
            Object[] keySetArgs = com.jetbrains.codeWithMe.model.c.d();
            Method keySetMethod = com.jetbrains.codeWithMe.model.c.d(-2916886729925443322L, key);
            Set set;
            try {
                set = (Set) keySetMethod.invoke(childMap, keySetArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            Object[] registerArgs = com.jetbrains.codeWithMe.model.c.a(keyType, new ArrayList(set), registerKey);
            Method registerMethod = com.jetbrains.codeWithMe.model.c.d(-2936418866808422719L, key);
            try {
                registerMethod.invoke(this, registerArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // A second registration uses the same reflected method with two static values instead
            // of a snapshot list, so two separate registrations exist.
            Object[] defaultRegisterArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-3163856090285761082L,
                    key).get(null), com.jetbrains.codeWithMe.model.c.c(-2937895339980477381L, key).get(null), registerKey);
            Method defaultRegisterMethod = com.jetbrains.codeWithMe.model.c.d(-2936418866808422719L, key);
            try {
                defaultRegisterMethod.invoke(this, defaultRegisterArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            Object[] activationArgs = com.jetbrains.codeWithMe.model.c.a(activationKey);
            Method activationMethod = com.jetbrains.codeWithMe.model.c.d(-3160453585073325885L, key);
            com.intellij.ide.n.k scopeActivation;
            try {
                // The scope's own activation value is fetched with a derived key for comparison
                // below.
                scopeActivation = (com.intellij.ide.n.k) activationMethod.invoke(actionScope, activationArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The comparison uses ==, so an equal but distinct instance does not enable the name
            // registration or the event wiring.
            if (activationInfo == scopeActivation) {
                Object[] nameArgs = com.jetbrains.codeWithMe.model.c.a(nameKey);
                Method nameMethod = com.jetbrains.codeWithMe.model.c.d(-3160170536157290770L, key);
                String name;
                try {
                    name = (String) nameMethod.invoke(actionScope, nameArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
                Object source;
                resolveChildren: {
                    try {
                        source = name;
                        if (key <= 0L) {
                            break resolveChildren;
                        }
                        // A null name skips the registration. The empty E array is passed as the
                        // fourth argument, so the callee receives no extra items.
                        if (source != null) {
                            Object[] namedArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-3166790471902821308L,
                                    key).get(null), name, namedKey, new E[0]);
                            Method namedMethod = com.jetbrains.codeWithMe.model.c.d(-3170254251543877082L, key);
                            try {
                                namedMethod.invoke(this, namedArgs);
                            } catch (InvocationTargetException failure) {
                                throw failure.getTargetException();
                            }
                        }
                    } catch (IllegalStateException error) {
                        throw passThrough(error);
                    }
                    // With a positive key, the sequence to wire is fetched from this; with a
                    // non-positive key, source keeps the name value instead.
                    Object[] childrenArgs = com.jetbrains.codeWithMe.model.c.a(childrenKey);
                    Method childrenMethod = com.jetbrains.codeWithMe.model.c.d(-3164092434533997964L, key);
                    try {
                        source = childrenMethod.invoke(this, childrenArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                }
                Object[] iteratorArgs = com.jetbrains.codeWithMe.model.c.d();
                Method iteratorMethod = com.jetbrains.codeWithMe.model.c.d(-2938924195768569195L, key);
                // The iterator is obtained reflectively from source, so source must be of a type
                // that the resolved method accepts.
                Object iterable = source;
                Iterator iterator;
                try {
                    iterator = (Iterator) iteratorMethod.invoke(iterable, iteratorArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
                // Each pass wires one entry. When there are no more elements the method returns,
                // and the do-while condition ends the loop early when the flags array is null.
                do {
                    Object[] hasNextArgs = com.jetbrains.codeWithMe.model.c.d();
                    Method hasNextMethod = com.jetbrains.codeWithMe.model.c.d(-2939912675624241884L, key);
                    boolean hasNext;
                    try {
                        hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                    if (!hasNext) {
                        return;
                    }
                    Object[] nextArgs = com.jetbrains.codeWithMe.model.c.d();
                    Method nextMethod = com.jetbrains.codeWithMe.model.c.d(-2939977856620034246L, key);
                    Object next;
                    try {
                        next = nextMethod.invoke(iterator, nextArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                    q child = (q) next;
                    // The forward handler is registered on this; each event e it receives is
                    // forwarded to a reflected method on the current entry.
                    Object[] forwardArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-3166790471902821308L,
                            key).get(null), forwardKey, (Consumer<e>) event -> {
                        try {
                            long lambdaKey = 74530476398523L;
                            Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(1573802636484003230L,
                                    lambdaKey).get(null), event, lambdaKey ^ 0x37998b6fd451L);
                            Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(1578730114832303362L, lambdaKey);
                            try {
                                lambdaMethod.invoke(child, lambdaArgs);
                                return;
                            } catch (InvocationTargetException failure) {
                                throw failure.getTargetException();
                            }
                        } catch (Throwable undeclared) {
                            throw rethrowUnchecked(undeclared);
                        }
                    });
                    Method forwardMethod = com.jetbrains.codeWithMe.model.c.d(-2947374408500132883L, key);
                    try {
                        forwardMethod.invoke(this, forwardArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                    // The backward handler is registered on the entry, and its events go back to a
                    // reflected method on this. Together with the forward handler, this gives
                    // events a path in both directions.
                    Object[] backwardArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-3166790471902821308L,
                            key).get(null), backwardKey, (Consumer<e>) event -> {
                        try {
                            long lambdaKey = 15267359969493L;
                            Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5960807687589495536L,
                                    lambdaKey).get(null), event, lambdaKey ^ 0x79b3c46c933fL);
                            Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(5876064207966074997L, lambdaKey);
                            try {
                                lambdaMethod.invoke(this, lambdaArgs);
                                return;
                            } catch (InvocationTargetException failure) {
                                throw failure.getTargetException();
                            }
                        } catch (Throwable undeclared) {
                            throw rethrowUnchecked(undeclared);
                        }
                    });
                    Method backwardMethod = com.jetbrains.codeWithMe.model.c.d(-3156080477834224638L, key);
                    try {
                        backwardMethod.invoke(child, backwardArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                } while (flags != null);
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Returns a new ArrayList whose first element is a field of this, followed by all values of a
     * map field. For example, a map of 3 values gives a list of 4 elements, and the map's own
     * iteration order is kept.
     */
    @NotNull
    private List n_3(long key) {
        try {
            Object children = com.jetbrains.codeWithMe.model.c.c(-8314083676966694464L, key).get(this);
            Object[] sizeArgs = com.jetbrains.codeWithMe.model.c.d();
            Method sizeMethod = com.jetbrains.codeWithMe.model.c.d(-8295444989074527960L, key);
            int size;
            try {
                size = (Integer) sizeMethod.invoke(children, sizeArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The capacity is the map size plus one, for the extra leading element, so filling the
            // list never needs to grow it.
            ArrayList list = new ArrayList<>(size + 1);
            try {
                // The leading element is added before the map values, so it always sits at index
                // 0.
                Object[] addArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-8317816761729978153L,
                        key).get(this));
                Method addMethod = com.jetbrains.codeWithMe.model.c.d(-8309872931448644554L, key);
                try {
                    addMethod.invoke(list, addArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
                // The map field is read again here instead of reusing the earlier read. The addAll
                // therefore sees the field's current value, which could differ from the one whose
                // size set the capacity.
                Object currentChildren = com.jetbrains.codeWithMe.model.c.c(-8314083676966694464L, key).get(this);
                Object[] valuesArgs = com.jetbrains.codeWithMe.model.c.d();
                Method valuesMethod = com.jetbrains.codeWithMe.model.c.d(-8110290940924689666L, key);
                Object values;
                try {
                    values = valuesMethod.invoke(currentChildren, valuesArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
                Object[] addAllArgs = com.jetbrains.codeWithMe.model.c.a(values);
                Method addAllMethod = com.jetbrains.codeWithMe.model.c.d(-8317792465213317656L, key);
                try {
                    addAllMethod.invoke(list, addAllArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
                // The list was just created and cannot be null, so the report with index 6 is not
                // reached on this path.
                if (key >= 0L && list == null) {
                    Object[] reportArgs = com.jetbrains.codeWithMe.model.c.a(6);
                    Method reportMethod = com.jetbrains.codeWithMe.model.c.d(-8313763522262799931L, key);
                    try {
                        reportMethod.invoke(null, reportArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                }
                return list;
            } catch (IllegalStateException error) {
                throw passThrough(error);
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Refreshes this component from its current activation value. When that value is null, or the
     * flags array is null, nothing is updated. Otherwise a snapshot is built from the value and
     * passed to an update call together with a static value and a derived key.
     */
    @Override
    public void d(long key) {
        try {
            long activationKey = key ^ 0x75ece8e5bfa9L;
            long updateKey = key ^ 0x359818ab5360L;
            String[] flags = M.n();
            Object[] activationArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-7860572505056490800L,
                    key).get(null), activationKey);
            Method activationMethod = com.jetbrains.codeWithMe.model.c.d(-7995992358518013266L, key);
            Object result;
            try {
                // The activation value is obtained from this through a reflected call with a
                // static value, so each call to d reads it again.
                result = activationMethod.invoke(this, activationArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            com.intellij.ide.n.k activationInfo = (com.intellij.ide.n.k) result;
            String[] currentFlags = flags;
            checkActivation: {
                IllegalStateException pending;
                try {
                    if (currentFlags == null) {
                        return;
                    }
                    // Only a non-null activation value reaches the snapshot step; a null value
                    // returns without any update.
                    if (activationInfo != null) {
                        break checkActivation;
                    }
                } catch (IllegalStateException error) {
                    try {
                        throw passThrough(error);
                    } catch (IllegalStateException rethrown) {
                        pending = rethrown;
                        throw passThrough(pending);
                    }
                }
                try {
                    return;
                } catch (IllegalStateException error) {
                    pending = error;
                }
                throw passThrough(pending);
            }
            Object updateType = com.jetbrains.codeWithMe.model.c.c(-7867621861672240298L, key).get(null);
            Object[] snapshotArgs = com.jetbrains.codeWithMe.model.c.a(activationInfo);
            Method snapshotMethod = com.jetbrains.codeWithMe.model.c.d(-7857997818118325503L, key);
            Object snapshot;
            try {
                snapshot = snapshotMethod.invoke(this, snapshotArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The update receives a static value, the snapshot and updateKey, in that order.
            Object[] updateArgs = com.jetbrains.codeWithMe.model.c.a(updateType, snapshot, updateKey);
            Method updateMethod = com.jetbrains.codeWithMe.model.c.d(-7938520783021426646L, key);
            try {
                updateMethod.invoke(this, updateArgs);
                return;
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Activates the h entry at most once per instance. It returns without acting when the guard
     * field is already true, or when the child is not an h. It also returns when the child's
     * container value is not the expected static instance, when the static availability check
     * fails, or when the child's view reports visible. Activation happens only when the view's
     * list is null or empty; afterwards the guard field is set so later calls return at once.
     */
    private void b(q child, long key) {
        try {
            long containerKey = key ^ 0x779795472e13L;
            long checkKey = key ^ 0x1f77912c075eL;
            long visibleKey = key ^ 0x50f1ae6b5801L;
            long listKey = key ^ 0x16f84cea282bL;
            long activateKey = key ^ 0x474f4d01d29bL;
            String[] flags = M.n();
            q candidate;
            checkType: {
                boolean matches;
                checkAttached: {
                    try {
                        // The guard field is the same one set to true at the end, so once an
                        // activation succeeds, every later call stops here.
                        matches = com.jetbrains.codeWithMe.model.c.c(235552455505383682L, key).getBoolean(this);
                        if (flags == null) {
                            break checkAttached;
                        }
                        if (matches) {
                            return;
                        }
                    } catch (IllegalStateException error) {
                        throw passThrough(error);
                    }
                    try {
                        candidate = child;
                        if (flags == null) {
                            break checkType;
                        }
                        // instanceof rejects null as well as other types, so a null child returns
                        // without any reflected call.
                        matches = candidate instanceof h;
                    } catch (IllegalStateException error) {
                        throw passThrough(error);
                    }
                }
                if (!matches) {
                    return;
                }
                candidate = child;
            }
            h holder = (h) candidate;
            Object value;
            resolveView: {
                IllegalStateException pending;
                IllegalStateException rethrowPending;
                fail: {
                    try {
                        Object[] containerArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(247650591275302948L,
                                key).get(null), containerKey);
                        Method containerMethod = com.jetbrains.codeWithMe.model.c.d(252072814822601703L, key);
                        Object container;
                        try {
                            container = (Object) containerMethod.invoke(child, containerArgs);
                        } catch (InvocationTargetException failure) {
                            throw failure.getTargetException();
                        }
                        // The comparison is by identity with a static instance; an equal but
                        // different object causes an early return.
                        if (container != (Z) com.jetbrains.codeWithMe.model.c.c(246834742914484876L, key).get(null)) {
                            return;
                        }
                        value = holder;
                        if (flags == null) {
                            break resolveView;
                        }
                    } catch (IllegalStateException error) {
                        try {
                            throw passThrough(error);
                        } catch (IllegalStateException rethrown) {
                            pending = rethrown;
                            break fail;
                        }
                    }
                    try {
                        try {
                            // The static check receives the h holder itself; a false result stops
                            // the method before the view is fetched.
                            Object[] checkArgs = com.jetbrains.codeWithMe.model.c.a(checkKey, value);
                            Method checkMethod = com.jetbrains.codeWithMe.model.c.d(236364525515358664L, key);
                            boolean available;
                            try {
                                available = (Boolean) checkMethod.invoke(null, checkArgs);
                            } catch (InvocationTargetException failure) {
                                throw failure.getTargetException();
                            }
                            if (!available) {
                                return;
                            }
                        } catch (IllegalStateException error) {
                            pending = error;
                            break fail;
                        }
                        // The same reflected method that returned the container is called again
                        // with a different static argument, and its result is taken as the view v.
                        Object[] viewArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(247591228619608009L,
                                key).get(null), containerKey);
                        Method viewMethod = com.jetbrains.codeWithMe.model.c.d(252072814822601703L, key);
                        try {
                            value = (Object) viewMethod.invoke(child, viewArgs);
                            break resolveView;
                        } catch (InvocationTargetException failure) {
                            throw failure.getTargetException();
                        }
                    } catch (IllegalStateException error) {
                        rethrowPending = error;
                        throw passThrough(rethrowPending);
                    }
                }
                try {
                    throw passThrough(pending);
                } catch (IllegalStateException error) {
                    rethrowPending = error;
                }
                throw passThrough(rethrowPending);
            }
            v view = (v) value;
            IllegalStateException failurePending;
            activate: {
                InvocationTargetException invocationPending;
                unwrap: {
                    Object state;
                    checkResult: {
                        IllegalStateException stepPending;
                        IllegalStateException stepRethrown;
                        rethrowStep: {
                            String[] currentFlags;
                            loadList: {
                                checkVisible: {
                                    IllegalStateException visiblePending;
                                    try {
                                        state = view;
                                        currentFlags = flags;
                                        // A non-positive key skips the visibility test and goes
                                        // straight to reading the list.
                                        if (key <= 0L) {
                                            break loadList;
                                        }
                                        if (currentFlags == null) {
                                            break checkVisible;
                                        }
                                        Object[] visibleArgs = com.jetbrains.codeWithMe.model.c.a(visibleKey);
                                        Method visibleMethod = com.jetbrains.codeWithMe.model.c.d(246639556505735830L, key);
                                        Object target = state;
                                        boolean visible;
                                        try {
                                            visible = (Boolean) visibleMethod.invoke(target, visibleArgs);
                                        } catch (InvocationTargetException failure) {
                                            throw failure.getTargetException();
                                        }
                                        // A view that reports visible needs no activation, so the
                                        // method returns without changing the guard.
                                        if (visible) {
                                            return;
                                        }
                                    } catch (IllegalStateException error) {
                                        try {
                                            throw passThrough(error);
                                        } catch (IllegalStateException rethrown) {
                                            visiblePending = rethrown;
                                            throw passThrough(visiblePending);
                                        }
                                    }
                                    try {
                                        Object[] listArgs = com.jetbrains.codeWithMe.model.c.a(listKey);
                                        Method listMethod = com.jetbrains.codeWithMe.model.c.d(246402386571596950L, key);
                                        try {
                                            state = (Object) listMethod.invoke(view, listArgs);
                                            break checkVisible;
                                        } catch (InvocationTargetException failure) {
                                            throw failure.getTargetException();
                                        }
                                    } catch (IllegalStateException error) {
                                        visiblePending = error;
                                    }
                                    throw passThrough(visiblePending);
                                }
                                try {
                                    if (key < 0L) {
                                        break checkResult;
                                    }
                                    currentFlags = flags;
                                } catch (IllegalStateException error) {
                                    stepPending = error;
                                    break rethrowStep;
                                }
                            }
                            readList: {
                                try {
                                    if (currentFlags == null) {
                                        break readList;
                                    }
                                    // A null list counts as nothing to show and leads straight to
                                    // activation, without the emptiness call.
                                    if (state == null) {
                                        break activate;
                                    }
                                } catch (IllegalStateException error) {
                                    stepPending = error;
                                    break rethrowStep;
                                }
                                try {
                                    Object[] listArgs = com.jetbrains.codeWithMe.model.c.a(listKey);
                                    Method listMethod = com.jetbrains.codeWithMe.model.c.d(246402386571596950L, key);
                                    try {
                                        // The list is fetched a second time here instead of
                                        // reusing the one from the visibility block; both calls go
                                        // through the same reflected method.
                                        state = (Object) listMethod.invoke(view, listArgs);
                                    } catch (InvocationTargetException failure) {
                                        throw failure.getTargetException();
                                    }
                                } catch (IllegalStateException error) {
                                    stepRethrown = error;
                                    throw passThrough(stepRethrown);
                                }
                            }
                            try {
                                List list = (List) state;
                                Object[] isEmptyArgs = com.jetbrains.codeWithMe.model.c.d();
                                Method isEmptyMethod = com.jetbrains.codeWithMe.model.c.d(27839205051889400L, key);
                                try {
                                    // The isEmpty-style call returns a Boolean that is stored in
                                    // state and read back as empty below.
                                    state = isEmptyMethod.invoke(list, isEmptyArgs);
                                    break checkResult;
                                } catch (InvocationTargetException failure) {
                                    invocationPending = failure;
                                    break unwrap;
                                }
                            } catch (IllegalStateException error) {
                                failurePending = error;
                                throw passThrough(failurePending);
                            }
                        }
                        try {
                            throw passThrough(stepPending);
                        } catch (IllegalStateException error) {
                            stepRethrown = error;
                        }
                        throw passThrough(stepRethrown);
                    }
                    try {
                        boolean empty;
                        try {
                            if (false) {
                                throw (InvocationTargetException) null;
                            }
                            empty = (Boolean) state;
                        } catch (InvocationTargetException failure) {
                            invocationPending = failure;
                            break unwrap;
                        }
                        // Only an empty list leads to activation; a non-empty list returns without
                        // setting the guard.
                        if (empty) {
                            break activate;
                        }
                        return;
                    } catch (IllegalStateException error) {
                        failurePending = error;
                        throw passThrough(failurePending);
                    }
                }
                try {
                    // An InvocationTargetException from the emptiness call is unwrapped here, so
                    // its original cause reaches the caller.
                    throw invocationPending.getTargetException();
                } catch (IllegalStateException error) {
                    failurePending = error;
                    throw passThrough(failurePending);
                }
            }
            try {
                Object[] activateArgs = com.jetbrains.codeWithMe.model.c.a(activateKey);
                Method activateMethod = com.jetbrains.codeWithMe.model.c.d(234646072881232228L, key);
                try {
                    // If activation throws, the guard is never set, so a later call tries again.
                    activateMethod.invoke(holder, activateArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
                // The guard is set only after the activation call returns normally.
                com.jetbrains.codeWithMe.model.c.c(235552455505383682L, key).setBoolean(this, true);
                return;
            } catch (IllegalStateException error) {
                failurePending = error;
            }
            throw passThrough(failurePending);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Tests a node's view state. A null view, or a view that reports visible, gives false.
     * Otherwise it gives true only when the view's state object is identical (==) to a static
     * value, cast to I. The test runs on the path where the key is positive and the flags array is
     * non-null. A null node goes to the reflected static report with index 7.
     */
    private static boolean n(@NotNull long key, @NotNull r node) {
        try {
            long viewKey = key ^ 0x68e0046b294dL;
            long visibleKey = key ^ 0x4f863f475f5fL;
            long stateKey = key ^ 0x98fddc62f75L;
            String[] flags = M.n();
            Object value;
            resolveView: {
                checkNode: {
                    IllegalStateException pending;
                    try {
                        value = node;
                        if (flags == null) {
                            break resolveView;
                        }
                        if (value != null) {
                            break checkNode;
                        }
                    } catch (IllegalStateException error) {
                        try {
                            throw passThrough(error);
                        } catch (IllegalStateException rethrown) {
                            pending = rethrown;
                            throw passThrough(pending);
                        }
                    }
                    try {
                        Object[] reportArgs = com.jetbrains.codeWithMe.model.c.a(7);
                        Method reportMethod = com.jetbrains.codeWithMe.model.c.d(295208631118553410L, key);
                        try {
                            reportMethod.invoke(null, reportArgs);
                            break checkNode;
                        } catch (InvocationTargetException failure) {
                            throw failure.getTargetException();
                        }
                    } catch (IllegalStateException error) {
                        pending = error;
                    }
                    throw passThrough(pending);
                }
                Object[] viewArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(289992123512522842L,
                        key).get(null), viewKey);
                Method viewMethod = com.jetbrains.codeWithMe.model.c.d(297683513944356025L, key);
                try {
                    // The view is obtained from the node through a reflected call with a static
                    // value and viewKey.
                    value = (Object) viewMethod.invoke(node, viewArgs);
                } catch (InvocationTargetException failure) {
                    throw failure.getTargetException();
                }
            }
            v view = (v) value;
            IllegalStateException pending;
            IllegalStateException rethrowPending;
            fail: {
                Object state;
                Object expected;
                prepare: {
                    try {
                        state = view;
                        expected = flags;
                        if (key <= 0L) {
                            break prepare;
                        }
                        if (expected != null) {
                            // A missing view means there is no state to compare, so the answer is
                            // false without any more calls.
                            if (state == null) {
                                return false;
                            }
                            state = view;
                        }
                    } catch (IllegalStateException error) {
                        throw passThrough(error);
                    }
                    try {
                        expected = flags;
                    } catch (IllegalStateException error) {
                        pending = error;
                        break fail;
                    }
                }
                IllegalStateException comparePending;
                compare: {
                    loadExpected: {
                        try {
                            if (key <= 0L) {
                                break compare;
                            }
                            if (expected == null) {
                                break loadExpected;
                            }
                            Object[] visibleArgs = com.jetbrains.codeWithMe.model.c.a(visibleKey);
                            Method visibleMethod = com.jetbrains.codeWithMe.model.c.d(302341685016892872L, key);
                            Object target = state;
                            boolean visible;
                            try {
                                visible = (Boolean) visibleMethod.invoke(target, visibleArgs);
                            } catch (InvocationTargetException failure) {
                                throw failure.getTargetException();
                            }
                            // A visible view returns false before its state is read.
                            if (visible) {
                                return false;
                            }
                        } catch (IllegalStateException error) {
                            pending = error;
                            break fail;
                        }
                        try {
                            Object[] stateArgs = com.jetbrains.codeWithMe.model.c.a(stateKey);
                            Method stateMethod = com.jetbrains.codeWithMe.model.c.d(303283643051447240L, key);
                            try {
                                state = (Object) stateMethod.invoke(view, stateArgs);
                            } catch (InvocationTargetException failure) {
                                throw failure.getTargetException();
                            }
                        } catch (IllegalStateException error) {
                            rethrowPending = error;
                            throw passThrough(rethrowPending);
                        }
                    }
                    try {
                        // The expected value is read from a static field at every call, so a
                        // change to that field affects later results.
                        expected = com.jetbrains.codeWithMe.model.c.c(514303615563543369L, key).get(null);
                    } catch (IllegalStateException error) {
                        comparePending = error;
                        throw passThrough(comparePending);
                    }
                }
                try {
                    // The test is identity, not equals, so only the exact static instance gives
                    // true.
                    if (state == (com.intellij.ide.background.I) expected) {
                        return true;
                    }
                    return false;
                } catch (IllegalStateException error) {
                    comparePending = error;
                }
                throw passThrough(comparePending);
            }
            try {
                throw passThrough(pending);
            } catch (IllegalStateException error) {
                rethrowPending = error;
            }
            throw passThrough(rethrowPending);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Builds an insertion-ordered map from the entries. It looks for the first S, then the first
     * h, then the first d, and for each match it passes the entry to a reflected method on the
     * map, together with a static value for that type. A missing type adds nothing, so the map can
     * hold zero to three entries. A null list goes to the reflected static report with index 8.
     */
    private Map n_4(@NotNull long key, @NotNull List entries) {
        try {
            long findKey = key ^ 0x7c6647da39f7L;
            try {
                if (entries == null) {
                    Object[] reportArgs = com.jetbrains.codeWithMe.model.c.a(8);
                    Method reportMethod = com.jetbrains.codeWithMe.model.c.d(778465691487530903L, key);
                    try {
                        reportMethod.invoke(null, reportArgs);
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                }
            } catch (IllegalStateException error) {
                throw passThrough(error);
            }
            // LinkedHashMap keeps insertion order, so iteration yields the S entry, then the h
            // entry, then the d entry, as far as each is present.
            LinkedHashMap map = new LinkedHashMap<>();
            // The search helper returns its result through a reflected call, and the next call
            // treats that result as a container that may be empty.
            Object[] firstFindArgs = com.jetbrains.codeWithMe.model.c.a(entries, findKey, S.class);
            Method firstFindMethod = com.jetbrains.codeWithMe.model.c.d(778681293749831592L, key);
            Object firstMatch;
            try {
                firstMatch = firstFindMethod.invoke(this, firstFindArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The Consumer adds the matched entry to the map under a static value; it runs only if
            // the previous search found something.
            Object[] firstPresentArgs = com.jetbrains.codeWithMe.model.c.a((Consumer<q>) child -> {
                try {
                    long lambdaKey = 127513938052114L;
                    Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(4992404966856756257L,
                            lambdaKey).get(null), child);
                    Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(5011765600671181585L, lambdaKey);
                    try {
                        lambdaMethod.invoke(map, lambdaArgs);
                        return;
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                } catch (Throwable undeclared) {
                    throw rethrowUnchecked(undeclared);
                }
            });
            Method firstPresentMethod = com.jetbrains.codeWithMe.model.c.d(660715645663840256L, key);
            try {
                firstPresentMethod.invoke(firstMatch, firstPresentArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            Object[] secondFindArgs = com.jetbrains.codeWithMe.model.c.a(entries, findKey, h.class);
            Method secondFindMethod = com.jetbrains.codeWithMe.model.c.d(778681293749831592L, key);
            Object secondMatch;
            try {
                secondMatch = secondFindMethod.invoke(this, secondFindArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            Object[] secondPresentArgs = com.jetbrains.codeWithMe.model.c.a((Consumer<q>) child -> {
                try {
                    long lambdaKey = 87598706784077L;
                    Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-714248995727667945L,
                            lambdaKey).get(null), child);
                    Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(-661358373694826418L, lambdaKey);
                    try {
                        lambdaMethod.invoke(map, lambdaArgs);
                        return;
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                } catch (Throwable undeclared) {
                    throw rethrowUnchecked(undeclared);
                }
            });
            Method secondPresentMethod = com.jetbrains.codeWithMe.model.c.d(660715645663840256L, key);
            try {
                secondPresentMethod.invoke(secondMatch, secondPresentArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            // The third search uses d.class. An entry that matches several types is added once per
            // matching search, each time under that search's own static value.
            Object[] thirdFindArgs = com.jetbrains.codeWithMe.model.c.a(entries, findKey, d.class);
            Method thirdFindMethod = com.jetbrains.codeWithMe.model.c.d(778681293749831592L, key);
            Object thirdMatch;
            try {
                thirdMatch = thirdFindMethod.invoke(this, thirdFindArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
            Object[] thirdPresentArgs = com.jetbrains.codeWithMe.model.c.a((Consumer<q>) child -> {
                try {
                    long lambdaKey = 125091962739446L;
                    Object[] lambdaArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-2617394095009646480L,
                            lambdaKey).get(null), child);
                    Method lambdaMethod = com.jetbrains.codeWithMe.model.c.d(-2636474407434013195L, lambdaKey);
                    try {
                        lambdaMethod.invoke(map, lambdaArgs);
                        return;
                    } catch (InvocationTargetException failure) {
                        throw failure.getTargetException();
                    }
                } catch (Throwable undeclared) {
                    throw rethrowUnchecked(undeclared);
                }
            });
            Method thirdPresentMethod = com.jetbrains.codeWithMe.model.c.d(660715645663840256L, key);
            try {
                thirdPresentMethod.invoke(thirdMatch, thirdPresentArgs);
                // The map is returned only after all three searches and their callbacks have run.
                return map;
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Finds the first entry whose class is the given type or a subtype, and passes it (or null) to
     * a reflected static method whose result is returned as an Optional.
     */
    private Optional n(List entries, long key, Class type) {
        try {
            // ContainerUtil.find returns the first matching element, or null when none matches, so
            // the static call may receive null.
            Object[] optionalArgs = com.jetbrains.codeWithMe.model.c.a((q) ContainerUtil.find(entries,
                    candidate -> hasType(type, (q) candidate)));
            Method optionalMethod = com.jetbrains.codeWithMe.model.c.d(3513828721041311010L, key);
            try {
                return (Optional) optionalMethod.invoke(null, optionalArgs);
            } catch (InvocationTargetException failure) {
                throw failure.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Uses isAssignableFrom on the runtime class, so subclasses match. For example, with type q,
     * every non-null entry matches. A null child throws NullPointerException at getClass.
     */
    private static boolean hasType(Class type, q child) {
        return type.isAssignableFrom(child.getClass());
    }

    /**
     * instanceof is false for null, so a null entry never counts as an h.
     */
    private static boolean isTypeH(q child) {
        return child instanceof h;
    }

    /**
     * instanceof is false for null, so a null entry never counts as a C.
     */
    private static boolean isTypeC(q child) {
        return child instanceof C;
    }

    // Throws IllegalArgumentException for a null parameter, or IllegalStateException for index 6 (a null result).
    private static void B(int index) {
        // Every message part is decoded with this fixed key, so the result depends only on index.
        long key = 68152294664148L;
        String[] flags = M.n();
        String format;
        chooseFormat: {
            try {
                // Index 6 takes its own format string; every other index shares a second one.
                switch (index) {
                    case 6:
                        break;
                    default:
                        format = decrypt(-246411600 - -13977, 246411600 - 17317, (int) key);
                        break chooseFormat;
                }
            } catch (IllegalStateException error) {
                throw passThrough(error);
            }
            format = decrypt(-246411600 - -13974, -246411600 - -8322, (int) key);
        }
        int argCount;
        chooseCount: {
            IllegalStateException pending;
            try {
                argCount = index;
                if (flags == null) {
                    break chooseCount;
                }
                // Index 6 formats with two arguments and all other indexes with three, which
                // matches the number of slots filled below.
                switch (argCount) {
                    case 6:
                        argCount = 2;
                        break chooseCount;
                    default:
                        break;
                }
            } catch (IllegalStateException error) {
                try {
                    throw passThrough(error);
                } catch (IllegalStateException rethrown) {
                    pending = rethrown;
                    throw passThrough(pending);
                }
            }
            try {
                argCount = 3;
                break chooseCount;
            } catch (IllegalStateException error) {
                pending = error;
            }
            throw passThrough(pending);
        }
        Object[] args;
        firstArg: {
            IllegalStateException outerPending;
            nodeArg: {
                IllegalStateException resultPending;
                resultArgFailed: {
                    resultArg: {
                        IllegalStateException entriesPending;
                        entriesArgFailed: {
                            entriesArg: {
                                IllegalStateException scopePending;
                                scopeArgFailed: {
                                    scopeArg: {
                                        IllegalStateException defaultPending;
                                        defaultArgFailed: {
                                            try {
                                                // The argument array is sized from argCount, so for
                                                // index 6 args[2] does not exist and must not be
                                                // written.
                                                args = new Object[argCount];
                                                if (flags == null) {
                                                    break firstArg;
                                                }
                                                // The first argument is chosen by group: 1 and 5
                                                // share one text; 2, 3 and 8 share another; 6 and 7
                                                // each have their own; any other index takes the
                                                // default text.
                                                switch (index) {
                                                    case 1:
                                                    case 5:
                                                        break scopeArg;
                                                    case 2:
                                                    case 3:
                                                    case 8:
                                                        break entriesArg;
                                                    case 6:
                                                        break resultArg;
                                                    case 7:
                                                        break nodeArg;
                                                    default:
                                                        break;
                                                }
                                            } catch (IllegalStateException error) {
                                                try {
                                                    throw passThrough(error);
                                                } catch (IllegalStateException rethrown) {
                                                    defaultPending = rethrown;
                                                    break defaultArgFailed;
                                                }
                                            }
                                            try {
                                                try {
                                                    args[0] = decrypt(-246411600 - -13975, -246411600 - -11119, (int) key);
                                                    if (flags == null) {
                                                        break scopeArg;
                                                    }
                                                    break firstArg;
                                                } catch (IllegalStateException error) {
                                                    defaultPending = error;
                                                }
                                            } catch (IllegalStateException error) {
                                                scopePending = error;
                                                break scopeArgFailed;
                                            }
                                        }
                                        try {
                                            throw passThrough(defaultPending);
                                        } catch (IllegalStateException error) {
                                            scopePending = error;
                                            break scopeArgFailed;
                                        }
                                    }
                                    try {
                                        try {
                                            args[0] = decrypt(-246411600 - -13972, 246411600 - 28462, (int) key);
                                            if (flags == null) {
                                                break entriesArg;
                                            }
                                            break firstArg;
                                        } catch (IllegalStateException error) {
                                            scopePending = error;
                                        }
                                    } catch (IllegalStateException error) {
                                        entriesPending = error;
                                        break entriesArgFailed;
                                    }
                                }
                                try {
                                    throw passThrough(scopePending);
                                } catch (IllegalStateException error) {
                                    entriesPending = error;
                                    break entriesArgFailed;
                                }
                            }
                            try {
                                try {
                                    args[0] = decrypt(-246411600 - -13973, -246411600 - -13807, (int) key);
                                    if (flags == null) {
                                        break resultArg;
                                    }
                                    break firstArg;
                                } catch (IllegalStateException error) {
                                    entriesPending = error;
                                }
                            } catch (IllegalStateException error) {
                                resultPending = error;
                                break resultArgFailed;
                            }
                        }
                        try {
                            throw passThrough(entriesPending);
                        } catch (IllegalStateException error) {
                            resultPending = error;
                            break resultArgFailed;
                        }
                    }
                    try {
                        try {
                            args[0] = decrypt(-246411600 - -13970, 246411600 - 27761, (int) key);
                            if (flags == null) {
                                break nodeArg;
                            }
                            break firstArg;
                        } catch (IllegalStateException error) {
                            resultPending = error;
                        }
                    } catch (IllegalStateException error) {
                        outerPending = error;
                        throw passThrough(outerPending);
                    }
                }
                try {
                    throw passThrough(resultPending);
                } catch (IllegalStateException error) {
                    outerPending = error;
                    throw passThrough(outerPending);
                }
            }
            try {
                args[0] = decrypt(-246411600 - -13971, -246411600 - -28506, (int) key);
                break firstArg;
            } catch (IllegalStateException error) {
                outerPending = error;
            }
            throw passThrough(outerPending);
        }
        secondArg: {
            IllegalStateException secondPending;
            try {
                // The second argument has one text for index 6 and a shared text for every other
                // index.
                switch (index) {
                    case 6:
                        break;
                    default:
                        args[1] = decrypt(-246411600 - -13968, -246411600 - -18465, (int) key);
                        if (flags == null) {
                            break;
                        }
                        break secondArg;
                }
            } catch (IllegalStateException error) {
                try {
                    throw passThrough(error);
                } catch (IllegalStateException rethrown) {
                    secondPending = rethrown;
                    throw passThrough(secondPending);
                }
            }
            try {
                args[1] = decrypt(-246411600 - -13969, 246411600 - 26338, (int) key);
                break secondArg;
            } catch (IllegalStateException error) {
                secondPending = error;
            }
            throw passThrough(secondPending);
        }
        thirdArg: {
            IllegalStateException thirdPending;
            caseEight: {
                IllegalStateException caseSevenPending;
                caseSevenFailed: {
                    caseSeven: {
                        IllegalStateException caseSixPending;
                        caseSixFailed: {
                            caseSix: {
                                IllegalStateException caseFourFivePending;
                                caseFourFiveFailed: {
                                    caseFourFive: {
                                        IllegalStateException caseThreePending;
                                        caseThreeFailed: {
                                            try {
                                                // The third argument is chosen by group: 3 alone, 4
                                                // with 5, 7, 8, and a default for the rest. Case 6
                                                // writes nothing, because its array has only two
                                                // slots.
                                                switch (index) {
                                                    case 3:
                                                        break;
                                                    case 4:
                                                    case 5:
                                                        break caseFourFive;
                                                    case 6:
                                                        break caseSix;
                                                    case 7:
                                                        break caseSeven;
                                                    case 8:
                                                        break caseEight;
                                                    default:
                                                        args[2] = decrypt(-246411600 - -13998, 246411600 - 10762, (int) key);
                                                        if (flags == null) {
                                                            break;
                                                        }
                                                        break thirdArg;
                                                }
                                            } catch (IllegalStateException error) {
                                                try {
                                                    throw passThrough(error);
                                                } catch (IllegalStateException rethrown) {
                                                    caseThreePending = rethrown;
                                                    break caseThreeFailed;
                                                }
                                            }
                                            try {
                                                try {
                                                    args[2] = decrypt(-246411600 - -13999, -246411600 - -9922, (int) key);
                                                    if (flags == null) {
                                                        break caseFourFive;
                                                    }
                                                    break thirdArg;
                                                } catch (IllegalStateException error) {
                                                    caseThreePending = error;
                                                }
                                            } catch (IllegalStateException error) {
                                                caseFourFivePending = error;
                                                break caseFourFiveFailed;
                                            }
                                        }
                                        try {
                                            throw passThrough(caseThreePending);
                                        } catch (IllegalStateException error) {
                                            caseFourFivePending = error;
                                            break caseFourFiveFailed;
                                        }
                                    }
                                    try {
                                        try {
                                            args[2] = decrypt(-246411600 - -13996, 246411600 - 4296, (int) key);
                                            if (flags == null) {
                                                break caseSix;
                                            }
                                            break thirdArg;
                                        } catch (IllegalStateException error) {
                                            caseFourFivePending = error;
                                        }
                                    } catch (IllegalStateException error) {
                                        caseSixPending = error;
                                        break caseSixFailed;
                                    }
                                }
                                try {
                                    throw passThrough(caseFourFivePending);
                                } catch (IllegalStateException error) {
                                    caseSixPending = error;
                                    break caseSixFailed;
                                }
                            }
                            try {
                                try {
                                    // For index 6 this step skips the write and goes on to
                                    // building the message.
                                    if (flags == null) {
                                        break caseSeven;
                                    }
                                    break thirdArg;
                                } catch (IllegalStateException error) {
                                    caseSixPending = error;
                                }
                            } catch (IllegalStateException error) {
                                caseSevenPending = error;
                                break caseSevenFailed;
                            }
                        }
                        try {
                            throw passThrough(caseSixPending);
                        } catch (IllegalStateException error) {
                            caseSevenPending = error;
                            break caseSevenFailed;
                        }
                    }
                    try {
                        try {
                            args[2] = decrypt(-246411600 - -13997, -246411600 - -10864, (int) key);
                            if (flags == null) {
                                break caseEight;
                            }
                            break thirdArg;
                        } catch (IllegalStateException error) {
                            caseSevenPending = error;
                        }
                    } catch (IllegalStateException error) {
                        thirdPending = error;
                        throw passThrough(thirdPending);
                    }
                }
                try {
                    throw passThrough(caseSevenPending);
                } catch (IllegalStateException error) {
                    thirdPending = error;
                    throw passThrough(thirdPending);
                }
            }
            try {
                args[2] = decrypt(-246411600 - -13994, 246411600 - 1359, (int) key);
                break thirdArg;
            } catch (IllegalStateException error) {
                thirdPending = error;
            }
            throw passThrough(thirdPending);
        }
        RuntimeException exception;
        build: {
            String message;
            try {
                // String.format fills the chosen format from args; the exception type is then
                // chosen by index.
                message = String.format(format, args);
                switch (index) {
                    case 6:
                        break;
                    default:
                        exception = new IllegalArgumentException(message);
                        break build;
                }
            } catch (IllegalStateException error) {
                throw passThrough(error);
            }
            exception = new IllegalStateException(message);
        }
        // B always ends by throwing; callers use it as an argument check that does not return.
        throw exception;
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) throws e itself.
     */
    private static IllegalStateException passThrough(IllegalStateException error) {
        return error;
    }

    // Decodes the table entry selected by id and caches the result.
    private static String decrypt(int id, int seed, int key) {
        // The slot comes from id and key XORed with a fixed mask and kept to 16 bits. It must fall
        // within 0 to 20 to index the 21-entry tables.
        int slot = (id ^ key ^ 0x229a) & 0xffff;
        // Each slot is decoded on first use only; later calls return the cached String.
        if (decryptedStrings[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int shift;
            // The low byte of the first encoded character selects a base value from a fixed
            // 256-entry mapping, and the base is subtracted from both key bytes below.
            switch (chars[0] & 0xff) {
                case 0:
                    shift = 142;
                    break;
                case 1:
                    shift = 187;
                    break;
                case 2:
                    shift = 164;
                    break;
                case 3:
                    shift = 37;
                    break;
                case 4:
                    shift = 106;
                    break;
                case 5:
                    shift = 139;
                    break;
                case 6:
                    shift = 24;
                    break;
                case 7:
                    shift = 70;
                    break;
                case 8:
                    shift = 8;
                    break;
                case 9:
                    shift = 119;
                    break;
                case 10:
                    shift = 22;
                    break;
                case 11:
                    shift = 76;
                    break;
                case 12:
                    shift = 158;
                    break;
                case 13:
                    shift = 192;
                    break;
                case 14:
                    shift = 207;
                    break;
                case 15:
                    shift = 20;
                    break;
                case 16:
                    shift = 153;
                    break;
                case 17:
                    shift = 112;
                    break;
                case 18:
                    shift = 170;
                    break;
                case 19:
                    shift = 65;
                    break;
                case 20:
                    shift = 28;
                    break;
                case 21:
                    shift = 115;
                    break;
                case 22:
                    shift = 15;
                    break;
                case 23:
                    shift = 30;
                    break;
                case 24:
                    shift = 131;
                    break;
                case 25:
                    shift = 79;
                    break;
                case 26:
                    shift = 206;
                    break;
                case 27:
                    shift = 93;
                    break;
                case 28:
                    shift = 36;
                    break;
                case 29:
                    shift = 172;
                    break;
                case 30:
                    shift = 190;
                    break;
                case 31:
                    shift = 185;
                    break;
                case 32:
                    shift = 31;
                    break;
                case 33:
                    shift = 216;
                    break;
                case 34:
                    shift = 243;
                    break;
                case 35:
                    shift = 4;
                    break;
                case 36:
                    shift = 150;
                    break;
                case 37:
                    shift = 165;
                    break;
                case 38:
                    shift = 240;
                    break;
                case 39:
                    shift = 118;
                    break;
                case 40:
                    shift = 181;
                    break;
                case 41:
                    shift = 247;
                    break;
                case 42:
                    shift = 110;
                    break;
                case 43:
                    shift = 175;
                    break;
                case 44:
                    shift = 117;
                    break;
                case 45:
                    shift = 18;
                    break;
                case 46:
                    shift = 111;
                    break;
                case 47:
                    shift = 209;
                    break;
                case 48:
                    shift = 179;
                    break;
                case 49:
                    shift = 98;
                    break;
                case 50:
                    shift = 246;
                    break;
                case 51:
                    shift = 217;
                    break;
                case 52:
                    shift = 156;
                    break;
                case 53:
                    shift = 17;
                    break;
                case 54:
                    shift = 241;
                    break;
                case 55:
                    shift = 1;
                    break;
                case 56:
                    shift = 14;
                    break;
                case 57:
                    shift = 238;
                    break;
                case 58:
                    shift = 95;
                    break;
                case 59:
                    shift = 74;
                    break;
                case 60:
                    shift = 124;
                    break;
                case 61:
                    shift = 239;
                    break;
                case 62:
                    shift = 144;
                    break;
                case 63:
                    shift = 191;
                    break;
                case 64:
                    shift = 99;
                    break;
                case 65:
                    shift = 132;
                    break;
                case 66:
                    shift = 92;
                    break;
                case 67:
                    shift = 174;
                    break;
                case 68:
                    shift = 176;
                    break;
                case 69:
                    shift = 161;
                    break;
                case 70:
                    shift = 103;
                    break;
                case 71:
                    shift = 47;
                    break;
                case 72:
                    shift = 52;
                    break;
                case 73:
                    shift = 91;
                    break;
                case 74:
                    shift = 125;
                    break;
                case 75:
                    shift = 137;
                    break;
                case 76:
                    shift = 200;
                    break;
                case 77:
                    shift = 122;
                    break;
                case 78:
                    shift = 51;
                    break;
                case 79:
                    shift = 89;
                    break;
                case 80:
                    shift = 68;
                    break;
                case 81:
                    shift = 234;
                    break;
                case 82:
                    shift = 114;
                    break;
                case 83:
                    shift = 59;
                    break;
                case 84:
                    shift = 227;
                    break;
                case 85:
                    shift = 147;
                    break;
                case 86:
                    shift = 83;
                    break;
                case 87:
                    shift = 194;
                    break;
                case 88:
                    shift = 154;
                    break;
                case 89:
                    shift = 77;
                    break;
                case 90:
                    shift = 221;
                    break;
                case 91:
                    shift = 85;
                    break;
                case 92:
                    shift = 171;
                    break;
                case 93:
                    shift = 145;
                    break;
                case 94:
                    shift = 38;
                    break;
                case 95:
                    shift = 163;
                    break;
                case 96:
                    shift = 205;
                    break;
                case 97:
                    shift = 242;
                    break;
                case 98:
                    shift = 212;
                    break;
                case 99:
                    shift = 214;
                    break;
                case 100:
                    shift = 135;
                    break;
                case 101:
                    shift = 159;
                    break;
                case 102:
                    shift = 113;
                    break;
                case 103:
                    shift = 75;
                    break;
                case 104:
                    shift = 84;
                    break;
                case 105:
                    shift = 128;
                    break;
                case 106:
                    shift = 0;
                    break;
                case 107:
                    shift = 19;
                    break;
                case 108:
                    shift = 46;
                    break;
                case 109:
                    shift = 225;
                    break;
                case 110:
                    shift = 167;
                    break;
                case 111:
                    shift = 173;
                    break;
                case 112:
                    shift = 102;
                    break;
                case 113:
                    shift = 63;
                    break;
                case 114:
                    shift = 250;
                    break;
                case 115:
                    shift = 23;
                    break;
                case 116:
                    shift = 109;
                    break;
                case 117:
                    shift = 197;
                    break;
                case 118:
                    shift = 236;
                    break;
                case 119:
                    shift = 224;
                    break;
                case 120:
                    shift = 195;
                    break;
                case 121:
                    shift = 6;
                    break;
                case 122:
                    shift = 201;
                    break;
                case 123:
                    shift = 64;
                    break;
                case 124:
                    shift = 230;
                    break;
                case 125:
                    shift = 80;
                    break;
                case 126:
                    shift = 248;
                    break;
                case 127:
                    shift = 228;
                    break;
                case 128:
                    shift = 193;
                    break;
                case 129:
                    shift = 12;
                    break;
                case 130:
                    shift = 44;
                    break;
                case 131:
                    shift = 54;
                    break;
                case 132:
                    shift = 3;
                    break;
                case 133:
                    shift = 104;
                    break;
                case 134:
                    shift = 249;
                    break;
                case 135:
                    shift = 9;
                    break;
                case 136:
                    shift = 177;
                    break;
                case 137:
                    shift = 29;
                    break;
                case 138:
                    shift = 255;
                    break;
                case 139:
                    shift = 7;
                    break;
                case 140:
                    shift = 232;
                    break;
                case 141:
                    shift = 220;
                    break;
                case 142:
                    shift = 149;
                    break;
                case 143:
                    shift = 130;
                    break;
                case 144:
                    shift = 25;
                    break;
                case 145:
                    shift = 166;
                    break;
                case 146:
                    shift = 233;
                    break;
                case 147:
                    shift = 116;
                    break;
                case 148:
                    shift = 162;
                    break;
                case 149:
                    shift = 94;
                    break;
                case 150:
                    shift = 178;
                    break;
                case 151:
                    shift = 182;
                    break;
                case 152:
                    shift = 244;
                    break;
                case 153:
                    shift = 215;
                    break;
                case 154:
                    shift = 96;
                    break;
                case 155:
                    shift = 155;
                    break;
                case 156:
                    shift = 189;
                    break;
                case 157:
                    shift = 204;
                    break;
                case 158:
                    shift = 82;
                    break;
                case 159:
                    shift = 88;
                    break;
                case 160:
                    shift = 251;
                    break;
                case 161:
                    shift = 222;
                    break;
                case 162:
                    shift = 86;
                    break;
                case 163:
                    shift = 66;
                    break;
                case 164:
                    shift = 226;
                    break;
                case 165:
                    shift = 72;
                    break;
                case 166:
                    shift = 211;
                    break;
                case 167:
                    shift = 186;
                    break;
                case 168:
                    shift = 67;
                    break;
                case 169:
                    shift = 126;
                    break;
                case 170:
                    shift = 219;
                    break;
                case 171:
                    shift = 105;
                    break;
                case 172:
                    shift = 87;
                    break;
                case 173:
                    shift = 160;
                    break;
                case 174:
                    shift = 11;
                    break;
                case 175:
                    shift = 62;
                    break;
                case 176:
                    shift = 136;
                    break;
                case 177:
                    shift = 41;
                    break;
                case 178:
                    shift = 213;
                    break;
                case 179:
                    shift = 134;
                    break;
                case 180:
                    shift = 5;
                    break;
                case 181:
                    shift = 229;
                    break;
                case 182:
                    shift = 97;
                    break;
                case 183:
                    shift = 198;
                    break;
                case 184:
                    shift = 107;
                    break;
                case 185:
                    shift = 183;
                    break;
                case 186:
                    shift = 133;
                    break;
                case 187:
                    shift = 235;
                    break;
                case 188:
                    shift = 180;
                    break;
                case 189:
                    shift = 49;
                    break;
                case 190:
                    shift = 40;
                    break;
                case 191:
                    shift = 73;
                    break;
                case 192:
                    shift = 254;
                    break;
                case 193:
                    shift = 50;
                    break;
                case 194:
                    shift = 78;
                    break;
                case 195:
                    shift = 168;
                    break;
                case 196:
                    shift = 27;
                    break;
                case 197:
                    shift = 56;
                    break;
                case 198:
                    shift = 16;
                    break;
                case 199:
                    shift = 53;
                    break;
                case 200:
                    shift = 237;
                    break;
                case 201:
                    shift = 138;
                    break;
                case 202:
                    shift = 143;
                    break;
                case 203:
                    shift = 157;
                    break;
                case 204:
                    shift = 223;
                    break;
                case 205:
                    shift = 169;
                    break;
                case 206:
                    shift = 199;
                    break;
                case 207:
                    shift = 61;
                    break;
                case 208:
                    shift = 33;
                    break;
                case 209:
                    shift = 218;
                    break;
                case 210:
                    shift = 71;
                    break;
                case 211:
                    shift = 121;
                    break;
                case 212:
                    shift = 35;
                    break;
                case 213:
                    shift = 100;
                    break;
                case 214:
                    shift = 69;
                    break;
                case 215:
                    shift = 127;
                    break;
                case 216:
                    shift = 108;
                    break;
                case 217:
                    shift = 208;
                    break;
                case 218:
                    shift = 152;
                    break;
                case 219:
                    shift = 34;
                    break;
                case 220:
                    shift = 188;
                    break;
                case 221:
                    shift = 81;
                    break;
                case 222:
                    shift = 58;
                    break;
                case 223:
                    shift = 123;
                    break;
                case 224:
                    shift = 140;
                    break;
                case 225:
                    shift = 101;
                    break;
                case 226:
                    shift = 39;
                    break;
                case 227:
                    shift = 210;
                    break;
                case 228:
                    shift = 253;
                    break;
                case 229:
                    shift = 203;
                    break;
                case 230:
                    shift = 148;
                    break;
                case 231:
                    shift = 10;
                    break;
                case 232:
                    shift = 32;
                    break;
                case 233:
                    shift = 231;
                    break;
                case 234:
                    shift = 21;
                    break;
                case 235:
                    shift = 245;
                    break;
                case 236:
                    shift = 146;
                    break;
                case 237:
                    shift = 26;
                    break;
                case 238:
                    shift = 151;
                    break;
                case 239:
                    shift = 120;
                    break;
                case 240:
                    shift = 60;
                    break;
                case 241:
                    shift = 13;
                    break;
                case 242:
                    shift = 196;
                    break;
                case 243:
                    shift = 129;
                    break;
                case 244:
                    shift = 45;
                    break;
                case 245:
                    shift = 252;
                    break;
                case 246:
                    shift = 141;
                    break;
                case 247:
                    shift = 42;
                    break;
                case 248:
                    shift = 43;
                    break;
                case 249:
                    shift = 184;
                    break;
                case 250:
                    shift = 2;
                    break;
                case 251:
                    shift = 90;
                    break;
                case 252:
                    shift = 55;
                    break;
                case 253:
                    shift = 48;
                    break;
                case 254:
                    shift = 57;
                    break;
                default:
                    shift = 202;
                    break;
            }
            int base = shift;
            int mixed;
            // evenKey is the low byte of seed XOR key minus the base, wrapped into 0 to 255. For
            // example, a low byte of 10 with base 142 gives 10 - 142 = -132, plus 256 = 124.
            int evenKey = ((mixed = seed ^ key) & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // oddKey uses the second byte of seed XOR key in the same way, so characters at even
            // and odd positions have separate keys.
            int oddKey = ((mixed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Positions alternate between the two keys: position 0 uses evenKey, position 1 uses
            // oddKey, and so on.
            for (int position = 0; position < chars.length; position++) {
                int parity = position % 2;
                int current = position;
                char value = chars[current];
                if (parity == 0) {
                    chars[current] = (char) (value ^ evenKey);
                    // After each character, its key is rotated right by 3 within 8 bits and XORed
                    // with the decoded character. For example, a key of 1 rotates to 32. Each
                    // output therefore depends on all the decoded characters before it that share
                    // its parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[current] = (char) (value ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            // Interning makes repeated lookups of one slot return the same String instance.
            decryptedStrings[slot] = new String(chars).intern();
        }
        return decryptedStrings[slot];
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to T and the erased generic throw let any Throwable leave the method
        // without a throws clause. The declared RuntimeException return type lets callers write
        // throw rethrowUnchecked(e).
        throw (T) thrown;
    }
}
