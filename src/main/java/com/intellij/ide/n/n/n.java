/*
 * Holds a connector-built object, two listener collections and a few collaborators, and does most
 * of its steps through Method.invoke on Methods returned by c.d, with values read or written
 * through the objects c.c returns. Two entry points create and store the object. n(long, e) reads
 * a name from its source and connects on the caller's thread. n(boolean, long, String) connects on
 * the application executor and finishes building a W on the Swing event thread. Both first invoke
 * a method on this, and b(long) later works through the stored T in a fixed order. The message
 * strings thrown by n(int) come from a table built once when the class loads and decoded lazily by
 * decode.
 */
package com.intellij.ide.n.n;

import com.intellij.ide.n.V.b1;
import com.intellij.ide.n.V.jn;
import com.intellij.ide.n.V.n8;
import com.intellij.ide.dialogs.nL;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of z whose public methods share one calling convention. Each takes a long key and
 * invokes a Method from c.d. Each unwraps InvocationTargetException so the callee's own exception
 * surfaces. Each sends any Throwable through rethrow$, so checked exceptions leave without a
 * throws clause. Most also derive per-call keys by XORing the raw key with a fixed constant, while
 * still passing the raw key itself to c.c and c.d.
 */
public final class n implements z {
    /**
     * Handlers of type H. The field is package-private and starts as an empty ArrayList, so code
     * in this package can reach it directly.
     */
    final Collection<H> B = new ArrayList<>();
    /**
     * Listeners of type i, created empty alongside B.
     */
    final Collection<i> b = new ArrayList<>();
    /**
     * Set once from the constructor's manager argument and never reassigned in the shown code.
     */
    private final b1 V;
    /**
     * Not final and not assigned by the constructor, so it starts as null.
     */
    private T j;
    /**
     * Set once from the constructor's provider argument.
     */
    private final jn n;
    /**
     * Filled by the static initializer with interned strings that have passed one XOR stage.
     * decode finishes turning them into usable text, one index at a time.
     */
    private static final String[] encoded;
    /**
     * Lazy cache parallel to encoded, with four slots. Each slot stays null until decode first
     * fills it.
     */
    private static final String[] decoded;

    // Builds the encoded string table read by decode.
    static {
        // Has four slots, so the two data sources together may yield at most four chunks. A fifth
        // chunk would push count++ past the end of the array.
        String[] table = new String[4];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // The first chunk's length is the char value of this literal, 42. Every later length is
        // read from the data at the position just past the previous chunk.
        char chunkLength = '*';
        // Starts one before the data because each chunk read increments pos first, so the first
        // chunk begins at index 0.
        int pos = -1;
        outer: while (true) {
            // XOR seed for the first source. Once the first source is used up, the code switches
            // the seed to 19 for the second source.
            int seed = 35;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            // The value -1 routes each finished chunk to the default case below, which handles the
            // first source. The second source sets it to 0, which routes chunks to case 0.
            int mode = -1;
            while (true) {
                int branch = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = seed;
                int pending;
                // A chunk of one char or fewer skips the first bounds check and goes straight to
                // the XOR step. So even a single char is transformed once before the result is
                // stored.
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = key;
                        limit = limitCopy;
                        // The chunk is stored only once index reaches its length, that is, after
                        // every char has been transformed exactly once.
                        if (limitCopy <= index) {
                            // Interned, so equal table entries share one String instance.
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (branch) {
                                // Second source. The chunk is stored, and if data remains the next
                                // length is read and the switch falls out to load the next chunk
                                // with seed 19. At the end both static arrays are assigned.
                                case 0:
                                    table[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    // Assigned only after both sources are used up, so encoded and
                                    // decoded become visible together when the initializer ends.
                                    encoded = table;
                                    decoded = new String[4];
                                    break outer;
                                // First source. The chunk is stored, and the loop either continues
                                // with the next chunk under seed 35 or, when this source is used
                                // up, resets data, length and position for the second source.
                                default:
                                    table[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    // The second source's first chunk length is 27, the char value
                                    // of this escape.
                                    chunkLength = '\u001b';
                                    pos = -1;
                                    break;
                            }
                            // Reached only when a switch case ends with a plain break. It prepares
                            // the next chunk of the second source and restarts the inner loops
                            // with mode 0 and seed 19.
                            seed = 19;
                            pos++;
                            chunk = data.substring(pos, pos + chunkLength);
                            mode = 0;
                            // Leaves only the innermost loop. The loop around it then reads mode
                            // again and starts over on the new chunk.
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int xorKey = key;
                    char[] target = buffer;
                    int at = index;
                    while (true) {
                        char[] out = target;
                        int outIndex = at;
                        int outKey = xorKey;
                        char ch = target[at];
                        int mask;
                        // The mask cycles by position within the chunk with period 7. For example,
                        // index 3 uses 49, so with seed 35 the char is XORed with 35 ^ 49 = 18. In
                        // the second source, index 0 uses 27, giving 19 ^ 27 = 8.
                        switch (index % 7) {
                            case 0:
                                mask = 27;
                                break;
                            case 1:
                                mask = 96;
                                break;
                            case 2:
                                mask = 53;
                                break;
                            case 3:
                                mask = 49;
                                break;
                            case 4:
                                mask = 124;
                                break;
                            case 5:
                                mask = 81;
                                break;
                            default:
                                mask = 22;
                                break;
                        }
                        out[outIndex] = (char) (ch ^ (outKey ^ mask));
                        // Advances one char per pass. key holds the seed, which is 35 or 19, so
                        // the test below always succeeds and control returns to the bounds check
                        // after each char.
                        index++;
                        if (key != 0) {
                            pending = 1;
                            break;
                        }
                        xorKey = key;
                        target = buffer;
                        at = key;
                    }
                }
            }
        }
    }

    /**
     * Stores both collaborators. B and b are already empty lists from their initializers, and j
     * stays null.
     */
    public n(b1 manager, jn provider) {
        V = manager;
        n = provider;
    }

    /**
     * Reads a target from this through c.c, invokes the c.d Method on it with arguments built from
     * a derived key, and returns the CompletableFuture it yields. If the result is null and the
     * key is non-negative, a static method is invoked first with arguments built from 0. If that
     * call returns normally, the null is still returned.
     */
    @Override
    @NotNull
    public CompletableFuture n_3(long key) {
        try {
            // Derived key used only for the argument array. The raw key still goes to c.c and c.d.
            long callKey = key ^ 0x333d9df67dcbL;
            try {
                Object target = com.jetbrains.codeWithMe.model.c.c(5408661261466687655L, key).get(this);
                Object[] args = com.jetbrains.codeWithMe.model.c.a(callKey);
                Method method = com.jetbrains.codeWithMe.model.c.d(5410304007545978515L, key);
                CompletableFuture future;
                try {
                    future = (CompletableFuture) method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Unwraps reflection's wrapper, so callers see the exception the invoked
                    // method itself threw rather than InvocationTargetException.
                    throw e.getTargetException();
                }
                // The key's sign gates this check. A negative key skips it even when future is
                // null.
                if (key >= 0L && future == null) {
                    Object[] failArgs = com.jetbrains.codeWithMe.model.c.a(0);
                    Method failMethod = com.jetbrains.codeWithMe.model.c.d(5406679261999470868L, key);
                    try {
                        // The null receiver means the Method obtained here must be static. Any
                        // exception it throws replaces the return.
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return future;
            } catch (IllegalStateException e) {
                // propagate returns its argument unchanged, so this rethrows the very same
                // IllegalStateException.
                throw propagate(e);
            }
        } catch (Throwable undeclared$) {
            // rethrow$ throws the caught Throwable itself, checked or not. The throw keyword only
            // satisfies the compiler, since the call never returns normally.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * First invokes a method on this, then resolves a name from source and invokes a connect
     * method on a connector read from this. The result is wrapped in a new Z, which is stored on
     * this. Two values from this are then handed to two parts of that Z, and a final method is
     * invoked on it. A failure at any step stops the sequence where it is.
     */
    @Override
    public void n(long key, com.jetbrains.n.b.e source) {
        try {
            // Four derived keys, each the raw key XORed with its own constant. Each feeds only the
            // argument array of one later call.
            long resetKey = key ^ 0x30d3ea1f46cdL;
            long readKey = key ^ 0x71193aa5dabL;
            long connectKey = key ^ 0x1a5e5a41bc90L;
            long startKey = key ^ 0x3994ebf75b2dL;
            // The marker returned by I.n_3() decides below whether a null source ends name
            // resolution early.
            String marker = I.n_3();
            Object[] resetArgs = com.jetbrains.codeWithMe.model.c.a(resetKey);
            Method resetMethod = com.jetbrains.codeWithMe.model.c.d(-4868476519436919518L, key);
            String markerCopy;
            try {
                // Runs on the caller's thread and completes before the name, connector or settings
                // are read.
                resetMethod.invoke(this, resetArgs);
                markerCopy = marker;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            String name;
            // Name resolution has three outcomes. A negative key skips the read and leaves value
            // as source. With a marker and a null source, the name is null. Otherwise readMethod
            // is invoked on source and its result becomes the name.
            resolved: {
                Object value;
                InvocationTargetException failure;
                read: {
                    try {
                        value = source;
                        // A negative key skips the read call entirely and goes straight to the
                        // String cast below.
                        if (key < 0L) {
                            break read;
                        }
                        if (markerCopy != null) {
                            // A null source with a non-null marker yields a null name. That null
                            // is then passed on to the connect call as it is.
                            if (value == null) {
                                name = null;
                                break resolved;
                            }
                            value = source;
                        }
                    } catch (IllegalStateException e) {
                        throw propagate(e);
                    }
                    Object[] readArgs = com.jetbrains.codeWithMe.model.c.a(readKey);
                    Method readMethod = com.jetbrains.codeWithMe.model.c.d(-4869715034491791376L, key);
                    Object receiver = value;
                    try {
                        // The read result replaces value and must be a String, or null, for the
                        // cast below to succeed.
                        value = readMethod.invoke(receiver, readArgs);
                    } catch (InvocationTargetException e) {
                        failure = e;
                        throw failure.getTargetException();
                    }
                }
                try {
                    if (false) {
                        throw (InvocationTargetException) null;
                    }
                    name = (String) value;
                    break resolved;
                } catch (InvocationTargetException e) {
                    failure = e;
                }
                throw failure.getTargetException();
            }
            String partnerName = name;
            // Connector and settings are read from this only after the name is known. The static
            // no-argument call supplies the fourth connect argument.
            Object connector = com.jetbrains.codeWithMe.model.c.c(-4868840269332566074L, key).get(this);
            Object settings = com.jetbrains.codeWithMe.model.c.c(-4868763153030204250L, key).get(this);
            Object[] noArgs = com.jetbrains.codeWithMe.model.c.d();
            Method staticMethod = com.jetbrains.codeWithMe.model.c.d(-4868891379479146476L, key);
            Object staticValue;
            try {
                staticValue = staticMethod.invoke(null, noArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Arguments go in the order name, connectKey, settings, static value. The background
            // path in the other n overload builds its array in a different order, with the name
            // first as null and the key last.
            Object[] connectArgs = com.jetbrains.codeWithMe.model.c.a(partnerName, connectKey, settings, staticValue);
            Method connectMethod = com.jetbrains.codeWithMe.model.c.d(-4869606876683764379L, key);
            com.intellij.ide.n.V.A binding;
            try {
                binding = (com.intellij.ide.n.V.A) connectMethod.invoke(connector, connectArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The new Z receives this and the binding. It is stored before any further call
            // touches it.
            Z current = new Z(this, binding);
            // Written through the same c.c key that the following reads use. The two wiring calls
            // and the final call therefore work on the value held at that key.
            com.jetbrains.codeWithMe.model.c.c(-4869561805774113171L, key).set(this, current);
            Object holder = com.jetbrains.codeWithMe.model.c.c(-4869561805774113171L, key).get(this);
            // Two parts of the stored Z each receive one invocation of the same c.d Method key,
            // each with a different value read from this.
            Object firstSource = com.jetbrains.codeWithMe.model.c.c(-4869748091493493711L, key).get(holder);
            Object[] firstArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-4868670588743076263L,
                    key).get(this));
            Method firstAdd = com.jetbrains.codeWithMe.model.c.d(-4870023443232639143L, key);
            try {
                firstAdd.invoke(firstSource, firstArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object secondHolder = com.jetbrains.codeWithMe.model.c.c(-4869561805774113171L, key).get(this);
            Object secondSource = com.jetbrains.codeWithMe.model.c.c(-4870370288993799047L, key).get(secondHolder);
            Object[] secondArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-4869281674242059945L,
                    key).get(this));
            Method secondAdd = com.jetbrains.codeWithMe.model.c.d(-4870023443232639143L, key);
            try {
                secondAdd.invoke(secondSource, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The final call runs only after both wiring calls succeed. An earlier failure leaves
            // the Z stored but without this call.
            Object started = com.jetbrains.codeWithMe.model.c.c(-4869561805774113171L, key).get(this);
            Object[] startArgs = com.jetbrains.codeWithMe.model.c.a(startKey);
            Method startMethod = com.jetbrains.codeWithMe.model.c.d(-4869989514096633655L, key);
            try {
                startMethod.invoke(started, startArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Reaches the same kind of end state as the other n overload, but asynchronously. A method on
     * this runs first on the caller's thread. The connect work is then handed to the application
     * executor, and the W is built on the Swing event thread, so this method returns before either
     * step runs. enabled and text reach the W constructor unchanged.
     */
    @Override
    public void n(boolean enabled, @Nullable long key, @Nullable String text) {
        try {
            // Runs synchronously, before the Runnable is created or handed off.
            Object[] resetArgs = com.jetbrains.codeWithMe.model.c.a(key ^ 0x5f90306807deL);
            Method resetMethod = com.jetbrains.codeWithMe.model.c.d(-181026731739145167L, key);
            try {
                resetMethod.invoke(this, resetArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The executor comes from the platform's AppExecutorUtil. submitMethod is invoked on
            // it below, with the Runnable as its single argument.
            ExecutorService appExecutorService = AppExecutorUtil.getAppExecutorService();
            Object[] submitArgs = com.jetbrains.codeWithMe.model.c.a((Runnable) () -> {
                try {
                    // The task uses a fixed key of its own rather than the caller's key, so every
                    // derived key inside it is the same on every run.
                    long taskKey = 35332884236337L;
                    long connectKey = taskKey ^ 0x22cb1558ab82L;
                    Object connector = com.jetbrains.codeWithMe.model.c.c(-8540435246111679790L, taskKey).get(this);
                    Object settings = com.jetbrains.codeWithMe.model.c.c(-8540358420593213006L, taskKey).get(this);
                    Object[] noArgs = com.jetbrains.codeWithMe.model.c.d();
                    Method staticMethod = com.jetbrains.codeWithMe.model.c.d(-8540485291038333696L, taskKey);
                    Object staticValue;
                    try {
                        staticValue = staticMethod.invoke(null, noArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The name is passed as null here, and connectKey goes last, unlike the
                    // synchronous path's argument order.
                    Object[] connectArgs = com.jetbrains.codeWithMe.model.c.a(null, settings, staticValue, connectKey);
                    Method connectMethod = com.jetbrains.codeWithMe.model.c.d(-8540296667297284616L, taskKey);
                    com.intellij.ide.n.V.A connection;
                    try {
                        connection = (com.intellij.ide.n.V.A) connectMethod.invoke(connector, connectArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    com.intellij.ide.n.V.A binding = connection;
                    // Invoked on the binding with 1000 and TimeUnit.MILLISECONDS. The result is
                    // cast to n8 and captured by the UI step below.
                    Object[] loginArgs = com.jetbrains.codeWithMe.model.c.a(1000L, TimeUnit.MILLISECONDS);
                    Method loginMethod = com.jetbrains.codeWithMe.model.c.d(-8539989398322424435L, taskKey);
                    Object loginResult;
                    try {
                        loginResult = loginMethod.invoke(binding, loginArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    n8 session = (n8) loginResult;
                    // The W is created and wired on the Swing event thread rather than on the
                    // executor thread that produced the session.
                    SwingUtilities.invokeLater(() -> {
                        try {
                            // Another fixed key, independent of both the caller's key and the
                            // task's key. It yields the three derived keys for the constructor and
                            // the two later calls.
                            long uiKey = 110714194029763L;
                            long createKey = uiKey ^ 0x7745b7aabcf8L;
                            long firstCallKey = uiKey ^ 0x5df179d90acbL;
                            long secondCallKey = uiKey ^ 0x1f35f58e1d29L;
                            // createKey goes into the W constructor together with the session, the
                            // enabled flag and the text.
                            W next = new W(this, session, enabled, createKey, text);
                            // Two parts of the new W each get one invocation of the same c.d
                            // Method key, with a different value read from this. This mirrors how
                            // the synchronous path wires its Z.
                            Object firstSource = com.jetbrains.codeWithMe.model.c.c(-1329325445085493801L, uiKey).get(next);
                            Object[] firstArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-1330420612203681857L,
                                    uiKey).get(this));
                            Method firstAdd = com.jetbrains.codeWithMe.model.c.d(-1329592001332156737L, uiKey);
                            try {
                                firstAdd.invoke(firstSource, firstArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object secondSource = com.jetbrains.codeWithMe.model.c.c(-1328952889572973153L, uiKey).get(next);
                            Object[] secondArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-1330054510573928271L,
                                    uiKey).get(this));
                            Method secondAdd = com.jetbrains.codeWithMe.model.c.d(-1329592001332156737L, uiKey);
                            try {
                                secondAdd.invoke(secondSource, secondArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // Two calls on the W follow, first with firstCallKey and then with
                            // secondCallKey, before it is stored.
                            Object[] firstCallArgs = com.jetbrains.codeWithMe.model.c.a(firstCallKey);
                            Method firstCall = com.jetbrains.codeWithMe.model.c.d(-1327664003226203315L, uiKey);
                            try {
                                firstCall.invoke(next, firstCallArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] secondCallArgs = com.jetbrains.codeWithMe.model.c.a(secondCallKey);
                            Method secondCall = com.jetbrains.codeWithMe.model.c.d(-1327456370599261595L, uiKey);
                            try {
                                secondCall.invoke(next, secondCallArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // Stored last, so this holds the W only after its wiring and both
                            // calls have completed. A failure before this point leaves the stored
                            // value unchanged.
                            com.jetbrains.codeWithMe.model.c.c(-1329209279602202741L, uiKey).set(this, next);
                        } catch (Throwable undeclared$) {
                            // Exceptions thrown here surface on the event thread, not to the
                            // caller of n, which has already returned.
                            throw rethrow$(undeclared$);
                        }
                    });
                } catch (Throwable undeclared$) {
                    throw rethrow$(undeclared$);
                }
            });
            // The Runnable is handed to the executor through this Method, and the method returns
            // right afterwards.
            Method submitMethod = com.jetbrains.codeWithMe.model.c.d(-181241752987967724L, key);
            try {
                submitMethod.invoke(appExecutorService, submitArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Works on the stored T in three stages. First, with a marker present, one Method is invoked
     * on two parts of it. Next, for a positive key, a boolean query is invoked on it and the
     * method stops if the answer is true. Last, a final method is invoked on it.
     */
    private void b(long key) {
        try {
            long checkKey = key ^ 0x441d63b46b76L;
            long closeKey = key ^ 0x767150b5a0f1L;
            // A null marker skips both the per-part calls and the boolean query, so only the final
            // call can run.
            String marker = I.n_3();
            T current;
            detached: {
                IllegalStateException failure;
                try {
                    // Read through the same c.c key that is used below to read the stored value
                    // again.
                    current = (T) com.jetbrains.codeWithMe.model.c.c(-385366157108350816L, key).get(this);
                    if (marker == null) {
                        break detached;
                    }
                    // With a marker present, an empty stored value ends the method with nothing to
                    // do.
                    if (current == null) {
                        return;
                    }
                } catch (IllegalStateException e) {
                    try {
                        throw propagate(e);
                    } catch (IllegalStateException inner) {
                        failure = inner;
                        throw propagate(failure);
                    }
                }
                try {
                    // Each part receives an invocation of the same c.d Method key, each with a
                    // different value read from this.
                    Object holder = com.jetbrains.codeWithMe.model.c.c(-385366157108350816L, key).get(this);
                    Object firstSource = com.jetbrains.codeWithMe.model.c.c(-385588580883655940L, key).get(holder);
                    Object[] firstArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-386692505715019628L,
                            key).get(this));
                    Method firstRemove = com.jetbrains.codeWithMe.model.c.d(-385186377369962937L, key);
                    try {
                        firstRemove.invoke(firstSource, firstArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object secondHolder = com.jetbrains.codeWithMe.model.c.c(-385366157108350816L, key).get(this);
                    Object secondSource = com.jetbrains.codeWithMe.model.c.c(-385681375145545036L, key).get(secondHolder);
                    Object[] secondArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-386774319241046118L,
                            key).get(this));
                    Method secondRemove = com.jetbrains.codeWithMe.model.c.d(-385186377369962937L, key);
                    try {
                        secondRemove.invoke(secondSource, secondArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Read again, so the query and the final call act on whatever is stored after
                    // the two per-part calls.
                    current = (T) com.jetbrains.codeWithMe.model.c.c(-385366157108350816L, key).get(this);
                    break detached;
                } catch (IllegalStateException e) {
                    failure = e;
                }
                throw propagate(failure);
            }
            verified: {
                IllegalStateException failure;
                try {
                    // A key of zero or below returns here, so the final call never runs for such
                    // keys.
                    if (key <= 0L) {
                        return;
                    }
                    // Without a marker the query is skipped, and the final call runs
                    // unconditionally.
                    if (marker == null) {
                        break verified;
                    }
                    Object[] checkArgs = com.jetbrains.codeWithMe.model.c.a(checkKey);
                    Method checkMethod = com.jetbrains.codeWithMe.model.c.d(-385065689389602465L, key);
                    T checkTarget = current;
                    boolean booleanValue;
                    try {
                        // The result must be a non-null Boolean for the unboxing cast. Only false
                        // leads on to the final call.
                        booleanValue = (Boolean) checkMethod.invoke(checkTarget, checkArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (booleanValue) {
                        return;
                    }
                } catch (IllegalStateException e) {
                    try {
                        throw propagate(e);
                    } catch (IllegalStateException inner) {
                        failure = inner;
                        throw propagate(failure);
                    }
                }
                try {
                    // Read once more, right before the final call.
                    current = (T) com.jetbrains.codeWithMe.model.c.c(-385366157108350816L, key).get(this);
                    break verified;
                } catch (IllegalStateException e) {
                    failure = e;
                }
                throw propagate(failure);
            }
            // The final call on the stored value, with arguments built from closeKey.
            Object[] closeArgs = com.jetbrains.codeWithMe.model.c.a(closeKey);
            Method closeMethod = com.jetbrains.codeWithMe.model.c.d(-380497250898692467L, key);
            T closeTarget = current;
            try {
                closeMethod.invoke(closeTarget, closeArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Invokes one method on a target read from this. It then walks a collection read from this,
     * treating each element as an i: it invokes a method on this to get a value and passes that
     * value to a method on the element.
     */
    @Override
    public void n_4(long key) {
        try {
            long callKey = key ^ 0x2728bbe64250L;
            Object target = com.jetbrains.codeWithMe.model.c.c(-7853954414130134871L, key).get(this);
            Object[] args = com.jetbrains.codeWithMe.model.c.a(callKey);
            Method method = com.jetbrains.codeWithMe.model.c.d(-7852077539468091916L, key);
            try {
                method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            ((Collection) com.jetbrains.codeWithMe.model.c.c(-7854206944705603274L, key).get(this))
                    .forEach((Consumer<i>) listener -> {
                // Runs once per element. An exception from one element propagates out of forEach,
                // so the remaining elements are not reached.
                try {
                    // Fixed key, not derived from the outer key. The value is fetched again for
                    // each element rather than once for the whole walk.
                    long lambdaKey = 57851157409214L;
                    Object[] stateArgs = com.jetbrains.codeWithMe.model.c.a(lambdaKey ^ 0x20113ccdab77L);
                    Method stateMethod = com.jetbrains.codeWithMe.model.c.d(-1373848094103862355L, lambdaKey);
                    Object state;
                    try {
                        state = stateMethod.invoke(this, stateArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] notifyArgs = com.jetbrains.codeWithMe.model.c.a(state);
                    Method notifyMethod = com.jetbrains.codeWithMe.model.c.d(-1373903751343834019L, lambdaKey);
                    try {
                        // Each element receives the value computed for it just above.
                        notifyMethod.invoke(listener, notifyArgs);
                        return;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable undeclared$) {
                    throw rethrow$(undeclared$);
                }
            });
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public I n_5(long key) {
        try {
            long callKey = key ^ 0x77811715b50bL;
            try {
                Object[] args = com.jetbrains.codeWithMe.model.c.a(callKey);
                Method method = com.jetbrains.codeWithMe.model.c.d(5153790334766367290L, key);
                Object account;
                try {
                    account = method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] noArgs = com.jetbrains.codeWithMe.model.c.d();
                Method getter = com.jetbrains.codeWithMe.model.c.d(5153697282182607637L, key);
                String value;
                try {
                    // Must be a String, or null, for the cast.
                    value = (String) getter.invoke(account, noArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // A null getter result selects the first static value. Any non-null String falls
                // through to the second.
                if (value == null) {
                    return (I) com.jetbrains.codeWithMe.model.c.c(5153251229412547630L, key).get(null);
                }
            } catch (IllegalStateException e) {
                throw propagate(e);
            }
            return (I) com.jetbrains.codeWithMe.model.c.c(5153353966060794862L, key).get(null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Has the same shape as n_3, but returns an nL. If the result is null and the key is
     * non-negative, a static method is invoked first with arguments built from 1. If that call
     * returns normally, the null result is still returned.
     */
    @Override
    @NotNull
    public nL n(long key) {
        try {
            long callKey = key ^ 0x6b7e2257f48cL;
            try {
                Object target = com.jetbrains.codeWithMe.model.c.c(-970239521696390879L, key).get(this);
                Object[] args = com.jetbrains.codeWithMe.model.c.a(callKey);
                Method method = com.jetbrains.codeWithMe.model.c.d(-968763560002822733L, key);
                nL result;
                try {
                    result = (nL) method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // A negative key skips this check, just as in n_3.
                if (key >= 0L && result == null) {
                    Object[] failArgs = com.jetbrains.codeWithMe.model.c.a(1);
                    Method failMethod = com.jetbrains.codeWithMe.model.c.d(-968825127868456814L, key);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return result;
            } catch (IllegalStateException e) {
                throw propagate(e);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Passes handler as the single argument to a c.d Method, invoked on a target read from this.
     * Nothing is returned, and failures surface unwrapped.
     */
    @Override
    public void n(long key, H handler) {
        try {
            Object target = com.jetbrains.codeWithMe.model.c.c(-7194587256733322980L, key).get(this);
            Object[] args = com.jetbrains.codeWithMe.model.c.a(handler);
            Method method = com.jetbrains.codeWithMe.model.c.d(-7194535637351077758L, key);
            try {
                method.invoke(target, args);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same shape as n(long, H), with handler passed to a Method invoked on a target read from
     * this. It uses different c.c and c.d keys.
     */
    @Override
    public void b(H handler, long key) {
        try {
            Object target = com.jetbrains.codeWithMe.model.c.c(-3278632543340724412L, key).get(this);
            Object[] args = com.jetbrains.codeWithMe.model.c.a(handler);
            Method method = com.jetbrains.codeWithMe.model.c.d(-3285471921973599393L, key);
            try {
                method.invoke(target, args);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Passes listener as the single argument to a Method invoked on a target read from this.
     */
    @Override
    public void j(long key, i listener) {
        try {
            Object target = com.jetbrains.codeWithMe.model.c.c(2505442406468626675L, key).get(this);
            Object[] args = com.jetbrains.codeWithMe.model.c.a(listener);
            Method method = com.jetbrains.codeWithMe.model.c.d(2505874507030091363L, key);
            try {
                method.invoke(target, args);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same shape as j(long, i), with listener passed to a Method invoked on a target read from
     * this. It uses different c.c and c.d keys.
     */
    @Override
    public void n(long key, i listener) {
        try {
            Object target = com.jetbrains.codeWithMe.model.c.c(908968943654078123L, key).get(this);
            Object[] args = com.jetbrains.codeWithMe.model.c.a(listener);
            Method method = com.jetbrains.codeWithMe.model.c.d(902624466824641982L, key);
            try {
                method.invoke(target, args);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Builds a message with String.format from a format string and two arguments, all taken from
     * decode, and always ends by throwing IllegalStateException with it. code 1 selects a
     * different second argument from every other code. Without a marker, the second argument stays
     * null.
     */
    private static void n(int code) {
        // Fixed key, truncated to int as the third argument of every decode call below.
        long key = 15430554351001L;
        String marker = I.n_3();
        String format;
        Object[] formatArgs;
        built: {
            IllegalStateException failure;
            alternate: {
                IllegalStateException pending;
                failed: {
                    try {
                        // The format string and the first argument are decoded before any branch,
                        // so they are the same on every path.
                        format = decode(1263121590 + (char) -21463, -1263121590 - 28395, (int) key);
                        formatArgs = new Object[2];
                        formatArgs[0] = decode(1263121590 + (char) -21464, 1263121590 + (char) -21091, (int) key);
                        // With no marker, the code breaks out before the second slot is filled,
                        // and formatArgs[1] stays null.
                        if (marker == null) {
                            break built;
                        }
                        // code 1 jumps to the alternate second argument. Any other code, including
                        // 0, takes the default one just below.
                        switch (code) {
                            case 1:
                                break alternate;
                            default:
                                break;
                        }
                    } catch (IllegalStateException e) {
                        try {
                            throw propagate(e);
                        } catch (IllegalStateException inner) {
                            pending = inner;
                            break failed;
                        }
                    }
                    try {
                        try {
                            // Default second argument. With a marker present, the code then breaks
                            // straight to formatting.
                            formatArgs[1] = decode(1263121590 + (char) -21465, 1263121590 + (char) -16519, (int) key);
                            if (marker == null) {
                                break alternate;
                            }
                            break built;
                        } catch (IllegalStateException e) {
                            pending = e;
                        }
                    } catch (IllegalStateException e) {
                        failure = e;
                        throw propagate(failure);
                    }
                }
                try {
                    throw propagate(pending);
                } catch (IllegalStateException e) {
                    failure = e;
                    throw propagate(failure);
                }
            }
            try {
                // Alternate second argument, reached only for code 1.
                formatArgs[1] = decode(1263121590 + (char) -21466, 1263121590 + (char) -20160, (int) key);
                break built;
            } catch (IllegalStateException e) {
                failure = e;
            }
            throw propagate(failure);
        }
        // Every path that gets here throws. The method never returns normally, and any exception
        // from decode escapes instead.
        String message = String.format(format, formatArgs);
        throw new IllegalStateException(message);
    }

    /**
     * Identity function: it returns its argument, so call sites can write throw propagate(e) and
     * rethrow the very same exception.
     */
    private static IllegalStateException propagate(IllegalStateException exception) {
        return exception;
    }

    // Decodes an entry of the string table once and caches it.
    private static String decode(int indexKey, int cipherKey, int mixKey) {
        // The index comes from XORing the first and third arguments with a fixed constant and
        // keeping the low 16 bits. It must land within the four-entry tables, or the array access
        // throws.
        int index = (indexKey ^ mixKey ^ 0xffff9546) & 0xffff;
        // Each entry is decoded the first time it is asked for. Later calls return the cached,
        // interned string.
        if (decoded[index] == null) {
            char[] chars = encoded[index].toCharArray();
            int shift;
            // The low byte of the first char picks a shift from a 256-way table. Values 0 to 254
            // have explicit cases, and 255 takes the default.
            switch (chars[0] & 0xff) {
                case 0:
                    shift = 167;
                    break;
                case 1:
                    shift = 197;
                    break;
                case 2:
                    shift = 158;
                    break;
                case 3:
                    shift = 245;
                    break;
                case 4:
                    shift = 190;
                    break;
                case 5:
                    shift = 14;
                    break;
                case 6:
                    shift = 205;
                    break;
                case 7:
                    shift = 239;
                    break;
                case 8:
                    shift = 213;
                    break;
                case 9:
                    shift = 1;
                    break;
                case 10:
                    shift = 67;
                    break;
                case 11:
                    shift = 123;
                    break;
                case 12:
                    shift = 15;
                    break;
                case 13:
                    shift = 152;
                    break;
                case 14:
                    shift = 103;
                    break;
                case 15:
                    shift = 119;
                    break;
                case 16:
                    shift = 115;
                    break;
                case 17:
                    shift = 88;
                    break;
                case 18:
                    shift = 223;
                    break;
                case 19:
                    shift = 24;
                    break;
                case 20:
                    shift = 68;
                    break;
                case 21:
                    shift = 21;
                    break;
                case 22:
                    shift = 178;
                    break;
                case 23:
                    shift = 195;
                    break;
                case 24:
                    shift = 189;
                    break;
                case 25:
                    shift = 27;
                    break;
                case 26:
                    shift = 138;
                    break;
                case 27:
                    shift = 254;
                    break;
                case 28:
                    shift = 163;
                    break;
                case 29:
                    shift = 215;
                    break;
                case 30:
                    shift = 74;
                    break;
                case 31:
                    shift = 217;
                    break;
                case 32:
                    shift = 43;
                    break;
                case 33:
                    shift = 161;
                    break;
                case 34:
                    shift = 108;
                    break;
                case 35:
                    shift = 244;
                    break;
                case 36:
                    shift = 22;
                    break;
                case 37:
                    shift = 20;
                    break;
                case 38:
                    shift = 71;
                    break;
                case 39:
                    shift = 95;
                    break;
                case 40:
                    shift = 44;
                    break;
                case 41:
                    shift = 200;
                    break;
                case 42:
                    shift = 7;
                    break;
                case 43:
                    shift = 177;
                    break;
                case 44:
                    shift = 236;
                    break;
                case 45:
                    shift = 4;
                    break;
                case 46:
                    shift = 61;
                    break;
                case 47:
                    shift = 31;
                    break;
                case 48:
                    shift = 149;
                    break;
                case 49:
                    shift = 91;
                    break;
                case 50:
                    shift = 247;
                    break;
                case 51:
                    shift = 97;
                    break;
                case 52:
                    shift = 135;
                    break;
                case 53:
                    shift = 111;
                    break;
                case 54:
                    shift = 143;
                    break;
                case 55:
                    shift = 87;
                    break;
                case 56:
                    shift = 110;
                    break;
                case 57:
                    shift = 101;
                    break;
                case 58:
                    shift = 12;
                    break;
                case 59:
                    shift = 90;
                    break;
                case 60:
                    shift = 211;
                    break;
                case 61:
                    shift = 134;
                    break;
                case 62:
                    shift = 240;
                    break;
                case 63:
                    shift = 242;
                    break;
                case 64:
                    shift = 32;
                    break;
                case 65:
                    shift = 180;
                    break;
                case 66:
                    shift = 122;
                    break;
                case 67:
                    shift = 26;
                    break;
                case 68:
                    shift = 99;
                    break;
                case 69:
                    shift = 76;
                    break;
                case 70:
                    shift = 35;
                    break;
                case 71:
                    shift = 126;
                    break;
                case 72:
                    shift = 54;
                    break;
                case 73:
                    shift = 131;
                    break;
                case 74:
                    shift = 23;
                    break;
                case 75:
                    shift = 84;
                    break;
                case 76:
                    shift = 45;
                    break;
                case 77:
                    shift = 212;
                    break;
                case 78:
                    shift = 220;
                    break;
                case 79:
                    shift = 66;
                    break;
                case 80:
                    shift = 222;
                    break;
                case 81:
                    shift = 151;
                    break;
                case 82:
                    shift = 98;
                    break;
                case 83:
                    shift = 155;
                    break;
                case 84:
                    shift = 100;
                    break;
                case 85:
                    shift = 49;
                    break;
                case 86:
                    shift = 57;
                    break;
                case 87:
                    shift = 232;
                    break;
                case 88:
                    shift = 154;
                    break;
                case 89:
                    shift = 237;
                    break;
                case 90:
                    shift = 169;
                    break;
                case 91:
                    shift = 9;
                    break;
                case 92:
                    shift = 18;
                    break;
                case 93:
                    shift = 105;
                    break;
                case 94:
                    shift = 137;
                    break;
                case 95:
                    shift = 168;
                    break;
                case 96:
                    shift = 182;
                    break;
                case 97:
                    shift = 34;
                    break;
                case 98:
                    shift = 199;
                    break;
                case 99:
                    shift = 56;
                    break;
                case 100:
                    shift = 92;
                    break;
                case 101:
                    shift = 17;
                    break;
                case 102:
                    shift = 33;
                    break;
                case 103:
                    shift = 142;
                    break;
                case 104:
                    shift = 241;
                    break;
                case 105:
                    shift = 53;
                    break;
                case 106:
                    shift = 141;
                    break;
                case 107:
                    shift = 234;
                    break;
                case 108:
                    shift = 48;
                    break;
                case 109:
                    shift = 106;
                    break;
                case 110:
                    shift = 89;
                    break;
                case 111:
                    shift = 124;
                    break;
                case 112:
                    shift = 207;
                    break;
                case 113:
                    shift = 0;
                    break;
                case 114:
                    shift = 46;
                    break;
                case 115:
                    shift = 209;
                    break;
                case 116:
                    shift = 145;
                    break;
                case 117:
                    shift = 127;
                    break;
                case 118:
                    shift = 5;
                    break;
                case 119:
                    shift = 28;
                    break;
                case 120:
                    shift = 160;
                    break;
                case 121:
                    shift = 214;
                    break;
                case 122:
                    shift = 246;
                    break;
                case 123:
                    shift = 192;
                    break;
                case 124:
                    shift = 224;
                    break;
                case 125:
                    shift = 164;
                    break;
                case 126:
                    shift = 235;
                    break;
                case 127:
                    shift = 153;
                    break;
                case 128:
                    shift = 185;
                    break;
                case 129:
                    shift = 179;
                    break;
                case 130:
                    shift = 6;
                    break;
                case 131:
                    shift = 136;
                    break;
                case 132:
                    shift = 249;
                    break;
                case 133:
                    shift = 228;
                    break;
                case 134:
                    shift = 69;
                    break;
                case 135:
                    shift = 80;
                    break;
                case 136:
                    shift = 2;
                    break;
                case 137:
                    shift = 202;
                    break;
                case 138:
                    shift = 85;
                    break;
                case 139:
                    shift = 255;
                    break;
                case 140:
                    shift = 229;
                    break;
                case 141:
                    shift = 102;
                    break;
                case 142:
                    shift = 118;
                    break;
                case 143:
                    shift = 120;
                    break;
                case 144:
                    shift = 194;
                    break;
                case 145:
                    shift = 148;
                    break;
                case 146:
                    shift = 86;
                    break;
                case 147:
                    shift = 203;
                    break;
                case 148:
                    shift = 114;
                    break;
                case 149:
                    shift = 175;
                    break;
                case 150:
                    shift = 65;
                    break;
                case 151:
                    shift = 78;
                    break;
                case 152:
                    shift = 8;
                    break;
                case 153:
                    shift = 107;
                    break;
                case 154:
                    shift = 58;
                    break;
                case 155:
                    shift = 196;
                    break;
                case 156:
                    shift = 132;
                    break;
                case 157:
                    shift = 121;
                    break;
                case 158:
                    shift = 104;
                    break;
                case 159:
                    shift = 225;
                    break;
                case 160:
                    shift = 144;
                    break;
                case 161:
                    shift = 81;
                    break;
                case 162:
                    shift = 117;
                    break;
                case 163:
                    shift = 156;
                    break;
                case 164:
                    shift = 29;
                    break;
                case 165:
                    shift = 162;
                    break;
                case 166:
                    shift = 171;
                    break;
                case 167:
                    shift = 36;
                    break;
                case 168:
                    shift = 238;
                    break;
                case 169:
                    shift = 64;
                    break;
                case 170:
                    shift = 51;
                    break;
                case 171:
                    shift = 184;
                    break;
                case 172:
                    shift = 128;
                    break;
                case 173:
                    shift = 11;
                    break;
                case 174:
                    shift = 109;
                    break;
                case 175:
                    shift = 231;
                    break;
                case 176:
                    shift = 60;
                    break;
                case 177:
                    shift = 181;
                    break;
                case 178:
                    shift = 176;
                    break;
                case 179:
                    shift = 140;
                    break;
                case 180:
                    shift = 25;
                    break;
                case 181:
                    shift = 146;
                    break;
                case 182:
                    shift = 63;
                    break;
                case 183:
                    shift = 159;
                    break;
                case 184:
                    shift = 47;
                    break;
                case 185:
                    shift = 42;
                    break;
                case 186:
                    shift = 52;
                    break;
                case 187:
                    shift = 73;
                    break;
                case 188:
                    shift = 243;
                    break;
                case 189:
                    shift = 221;
                    break;
                case 190:
                    shift = 208;
                    break;
                case 191:
                    shift = 62;
                    break;
                case 192:
                    shift = 70;
                    break;
                case 193:
                    shift = 233;
                    break;
                case 194:
                    shift = 204;
                    break;
                case 195:
                    shift = 77;
                    break;
                case 196:
                    shift = 75;
                    break;
                case 197:
                    shift = 96;
                    break;
                case 198:
                    shift = 170;
                    break;
                case 199:
                    shift = 188;
                    break;
                case 200:
                    shift = 79;
                    break;
                case 201:
                    shift = 206;
                    break;
                case 202:
                    shift = 252;
                    break;
                case 203:
                    shift = 82;
                    break;
                case 204:
                    shift = 226;
                    break;
                case 205:
                    shift = 10;
                    break;
                case 206:
                    shift = 83;
                    break;
                case 207:
                    shift = 30;
                    break;
                case 208:
                    shift = 116;
                    break;
                case 209:
                    shift = 218;
                    break;
                case 210:
                    shift = 38;
                    break;
                case 211:
                    shift = 59;
                    break;
                case 212:
                    shift = 210;
                    break;
                case 213:
                    shift = 50;
                    break;
                case 214:
                    shift = 112;
                    break;
                case 215:
                    shift = 130;
                    break;
                case 216:
                    shift = 166;
                    break;
                case 217:
                    shift = 40;
                    break;
                case 218:
                    shift = 147;
                    break;
                case 219:
                    shift = 219;
                    break;
                case 220:
                    shift = 16;
                    break;
                case 221:
                    shift = 193;
                    break;
                case 222:
                    shift = 3;
                    break;
                case 223:
                    shift = 129;
                    break;
                case 224:
                    shift = 150;
                    break;
                case 225:
                    shift = 113;
                    break;
                case 226:
                    shift = 165;
                    break;
                case 227:
                    shift = 250;
                    break;
                case 228:
                    shift = 248;
                    break;
                case 229:
                    shift = 139;
                    break;
                case 230:
                    shift = 19;
                    break;
                case 231:
                    shift = 230;
                    break;
                case 232:
                    shift = 253;
                    break;
                case 233:
                    shift = 227;
                    break;
                case 234:
                    shift = 191;
                    break;
                case 235:
                    shift = 55;
                    break;
                case 236:
                    shift = 172;
                    break;
                case 237:
                    shift = 94;
                    break;
                case 238:
                    shift = 72;
                    break;
                case 239:
                    shift = 37;
                    break;
                case 240:
                    shift = 187;
                    break;
                case 241:
                    shift = 216;
                    break;
                case 242:
                    shift = 13;
                    break;
                case 243:
                    shift = 39;
                    break;
                case 244:
                    shift = 173;
                    break;
                case 245:
                    shift = 41;
                    break;
                case 246:
                    shift = 186;
                    break;
                case 247:
                    shift = 125;
                    break;
                case 248:
                    shift = 183;
                    break;
                case 249:
                    shift = 133;
                    break;
                case 250:
                    shift = 201;
                    break;
                case 251:
                    shift = 198;
                    break;
                case 252:
                    shift = 157;
                    break;
                case 253:
                    shift = 93;
                    break;
                case 254:
                    shift = 174;
                    break;
                default:
                    shift = 251;
                    break;
            }
            int offset = shift;
            int combined;
            // The even key is the low byte of cipherKey ^ mixKey minus the shift, wrapped back
            // into 0 to 255. For a low byte of 10 and a shift of 167, 10 - 167 = -157, which
            // becomes 99. The odd key is built the same way from bits 8 to 15.
            int evenKey = ((combined = cipherKey ^ mixKey) & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((combined & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even positions use evenKey and odd positions use oddKey. Each key is updated after
            // use: its own value is rotated right by 3 within a byte, then XORed with the char
            // just decoded. For evenKey 99, 99 >>> 3 is 12 and 99 << 5 is 3168. 12 | 3168 is 3180,
            // whose low byte 108 is XORed with the new char's low byte.
            for (int pos = 0; pos < chars.length; pos++) {
                int parity = pos % 2;
                int at = pos;
                char ch = chars[at];
                if (parity == 0) {
                    chars[at] = (char) (ch ^ evenKey);
                    // chars[pos] was just overwritten, so the key update uses the decoded char,
                    // not the stored one.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[at] = (char) (ch ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Interned and cached, so repeated calls for the same index return the same instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded[index];
    }

    /**
     * T is inferred as RuntimeException at each call site, and the unchecked cast is erased. Any
     * Throwable, checked or not, is therefore thrown as it is. The declared return type only lets
     * callers write throw rethrow$(x).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
