/*
 * Wraps licensing operations so that the work runs as a background task and the caller gets a
 * CompletableFuture back. The constructor asks the model for the handlers registered for the
 * activation context and keeps the first SessionHandler, ChannelHandler, TicketClient and
 * ClientHandler found among them. The public operations check that the handler they depend on is
 * present; if it is missing they log an error and return a future failed with
 * MissingHandlerException. Otherwise they build a task and pass it, with a derived key, to a
 * reflected call shaped like runAsync, and most tasks end with a reflected call shaped like
 * resolve. Error texts come from decodeString, which decodes entries of a static table on first
 * use and caches them.
 */
package com.intellij.ide.dialogs;

import com.intellij.account.Account.CompletionHandler;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.licensing.ActivationException;
import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.licensing.AuthorizationException;
import com.intellij.ide.licensing.Handler;
import com.intellij.ide.licensing.RequestException;
import com.intellij.ide.licensing.ResolvedEntry;
import com.intellij.ide.licensing.license.ActivationRequest;
import com.intellij.ide.licensing.license.ActivationResult;
import com.intellij.ide.license.CacheEntry;
import com.intellij.ide.license.ChannelHandler;
import com.intellij.ide.license.ClientHandler;
import com.intellij.ide.license.HistoryDirectoryItem;
import com.intellij.ide.license.LicensedAsset;
import com.intellij.ide.license.ReportRequest;
import com.intellij.ide.licensing.license.RequestKind;
import com.intellij.ide.license.SessionHandler;
import com.intellij.ide.license.TicketClient;
import com.intellij.ide.licensing.license.ValidationFlag;
import com.intellij.ide.licensing.session.Session;
import com.intellij.ide.licensing.session.SessionState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs licensing operations on the application executor. Fields and methods are reached
 * through {@link ReflectionHelper}; the long keys select the member that is used.
 */
public class RemoteProxy {

    /**
     * Assigned last in the static initializer, after the string tables are ready. Several methods
     * read a static Logger through a reflected field lookup instead of naming this field.
     */
    private static final Logger LOG;

    /**
     * The shared application executor service, taken once in the constructor. The reflected field
     * read inside runAsync supplies the object that the scheduling call is invoked on.
     */
    @NotNull private final ExecutorService executor;
    /**
     * The licensing session passed to the constructor. submit reads a state from it and fails
     * early unless that state matches a static reference value.
     */
    @NotNull private final Session session;
    /**
     * The scope passed to the constructor. Its handler lookup is invoked once with the context and
     * a derived key, and that result fills the four nullable handler fields below.
     */
    @NotNull private final ActionScope model;
    /**
     * The activation context passed to the constructor. Its only use in the shown code is as the
     * first argument of the model's handler lookup.
     */
    @NotNull private final ActivationInfo context;

    /**
     * The first SessionHandler in the model's handler collection, or null when there is none.
     * submit, publish, execute and load test a SessionHandler field before they schedule work.
     */
    @Nullable private final SessionHandler provider;
    /**
     * The first ChannelHandler in the handler collection, or null when there is none. connect and
     * submitText test a ChannelHandler field and fail with MissingHandlerException when it is
     * null.
     */
    @Nullable private final ChannelHandler handler;
    /**
     * The first TicketClient in the handler collection, or null. runWithCallback refuses to
     * schedule its activation request while a TicketClient field is null.
     */
    @Nullable private final TicketClient factory;
    /**
     * The first ClientHandler in the handler collection, or null. refresh checks a ClientHandler
     * field before scheduling its single resolve step.
     */
    @Nullable private final ClientHandler listener;

    /**
     * Table filled by the static initializer with 18 interned entries. decodeString reads them by
     * index and never writes to this table.
     */
    private static final String[] strings;
    /**
     * Lazily filled cache, one slot for each entry of strings. Once a slot is set, decodeString
     * returns it as it is, so the first id used for an index decides the text cached for that
     * index.
     */
    private static final String[] cache;

    // Decodes the string table read by decodeString.
    static {
        // Room for exactly 18 entries. count advances once per chunk, so the two data blocks
        // together must hold no more than 18 chunks, or the store into decoded fails.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk of the first block, taken as a char. Each later chunk length
        // is read from the data itself, from the character just after the previous chunk.
        char chunkLength = '0';
        int pos = -1;
        // XOR key for the first block. It is replaced by a different key when the loop moves to
        // the second block, so the same seven-entry table produces different masks in the two
        // blocks.
        int key = 14;
        boolean secondBlock = false;
        // Seven-entry table cycled by character position in a chunk: character i of a chunk is
        // XORed with key ^ xorTable[i % 7], so position 7 uses the same table entry as position 0.
        int[] xorTable = {67, 118, 120, 20, 54, 94, 94};
        // One pass of this loop handles one chunk. The loop runs through the first block, then
        // resets its state for the second block, and stops after the second block is used up.
        while (true) {
            pos++;
            // pos was advanced past the length character first, so the chunk starts right after it
            // and takes chunkLength characters. A chunk that runs past the end of data makes
            // substring throw.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // The do-while touches index 0 before it tests the bound, so every chunk must have at
            // least one character; a zero length would fail on chars[0].
            do {
                chars[index] = (char) (chars[index] ^ (key ^ xorTable[index % 7]));
                index++;
            } while (index < chars.length);
            // Each decoded chunk is interned and stored in order, so decodeString's index counts
            // chunks across both blocks, with the second block continuing after the first.
            decoded[count++] = new String(chars).intern();
            // Moves pos onto the next length character. If it is still inside data, that character
            // gives the next chunk's length and the loop goes on in the same block.
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Reached when the current block is used up. A second exhaustion ends the loop, so
            // exactly two blocks are read.
            if (secondBlock) {
                break;
            }
            // Resets every piece of per-block state, including pos back to -1 so that the
            // pre-increment at the top of the loop starts at 0, and sets a fixed first chunk
            // length of 16 for this block.
            data = "";
            dataLength = "".length();
            chunkLength = '\u0010';
            pos = -1;
            key = 99;
            secondBlock = true;
        }
        // Published only after both blocks are decoded, so decodeString never sees a partly filled
        // table.
        strings = decoded;
        // Same size as strings, so any index that is valid for the table is also valid for the
        // cache.
        cache = new String[18];
        LOG = Logger.getInstance(RemoteProxy.class);
    }

    /**
     * The null checks run before any field is assigned; failArgument always throws, so a null
     * argument stops construction with an IllegalArgumentException whose text is chosen by the
     * index 0, 1 or 2.
     */
    public RemoteProxy(@NotNull Session session, @NotNull long key, @NotNull ActionScope model,
                       @NotNull ActivationInfo context) {
        try {
            // Derived once from the caller's key and passed to the model's handler lookup. The
            // untouched key selects the reflected method itself.
            long handlersKey = key ^ 0x28799df26631L;
            if (session == null) {
                failArgument(0);
            }
            if (model == null) {
                failArgument(1);
            }
            if (context == null) {
                failArgument(2);
            }

            // All of this object's work is queued on this single shared executor; nothing here
            // makes a private thread pool.
            this.executor = AppExecutorUtil.getAppExecutorService();
            this.session = session;
            this.model = model;
            this.context = context;

            // The lookup takes the context and the derived key, in that order, and its result is
            // cast to a Collection of Handler without a check of the element types.
            Object[] handlersArgs = ReflectionHelper.args(context, handlersKey);
            Method handlersMethod = ReflectionHelper.method(-2588687633396914479L, key);
            Collection<Handler> collection;
            try {
                // Reflection wraps whatever the target throws in InvocationTargetException. The
                // catch below unwraps it, so callers see the lookup's own exception and not the
                // reflection wrapper.
                collection = (Collection<Handler>) handlersMethod.invoke(model, handlersArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // ContainerUtil.find returns the first element that matches, or null. A handler that
            // implements several of these types can fill several fields, and extra handlers of one
            // type after the first are ignored.
            this.handler = (ChannelHandler) ContainerUtil.find(collection, it -> it instanceof ChannelHandler);
            this.provider = (SessionHandler) ContainerUtil.find(collection, it -> it instanceof SessionHandler);
            this.factory = (TicketClient) ContainerUtil.find(collection, it -> it instanceof TicketClient);
            this.listener = (ClientHandler) ContainerUtil.find(collection, it -> it instanceof ClientHandler);
        } catch (Throwable t) {
            // Every throwable, checked or not, leaves through sneakyThrow unchanged, so a failed
            // lookup surfaces with its original type even though the constructor declares no
            // checked exceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends the given list as a report after three gates: Guard.flags() must be non-null, a
     * reflected check on the list must say true, and the session state must equal a static
     * reference value. A failed gate becomes a failed future rather than an exception, and passing
     * all three schedules the task that submits the request and resolves the handler.
     */
    public CompletableFuture submit(List list, long key) {
        try {
            // Five keys derived from the caller's key by XOR with fixed constants; each is handed
            // to exactly one reflected call below, while the untouched key selects the members.
            long messageKey = key ^ 0x2a60f5742161L;
            long stateKey = key ^ 0x36f9283f1a0fL;
            long dataKey = key ^ 0x41783f2aaf04L;
            long requestKey = key ^ 0x448bf180fb33L;
            long asyncKey = key ^ 0x7b356499a9eeL;
            // When Guard.flags() returns null, none of the gates run and control drops straight to
            // the MissingHandlerException future at the end of the method.
            String[] flags = Guard.flags();
            if (flags != null) {
                // Reads a SessionHandler field. For a non-negative key, null is logged as an error
                // and marks the request unavailable, which leads to the failure future after the
                // gated block.
                Object value = (SessionHandler) ReflectionHelper.field(6782916179442365599L, key).get(this);
                boolean available = true;
                if (key >= 0L) {
                    if (value == null) {
                        ((Logger) ReflectionHelper.field(6786418752695869051L, key).get(null))
                                .error(new IllegalStateException(decodeString(1856213340 - (char) -3559,
                                        1856213340 - (char) -15055, (int) key)));
                        available = false;
                    } else {
                        // When the handler is present, value is replaced by the result of a
                        // reflected call on the list that takes one decoded string argument; that
                        // result is then read as a Boolean.
                        Object[] checkArgs = ReflectionHelper.args(decodeString(1856213340 - (char) -3558,
                                1856213340 - (char) -5391, (int) key));
                        Method checkMethod = ReflectionHelper.method(6803530395920861271L, key);
                        try {
                            value = checkMethod.invoke(list, checkArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                }
                // Only false when the handler was missing; in that case all further gates are
                // skipped.
                if (available) {
                    boolean accepted = (Boolean) value;
                    // A false answer from the list check ends here: a message is built by a
                    // reflected static call from a decoded string, messageKey and an empty
                    // argument array, wrapped in IllegalStateException and turned into the
                    // returned future.
                    if (!accepted) {
                        Object[] messageArgs = ReflectionHelper.args(decodeString(1856213340 - (char) -3557,
                                -1856082270 + -(char) -26, (int) key), messageKey, new Object[0]);
                        Method messageMethod = ReflectionHelper.method(6746139779790976540L, key);
                        String message;
                        try {
                            message = (String) messageMethod.invoke(null, messageArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The failure is delivered as a returned future value, not thrown, so the
                        // caller's error handling for this case has to live on the future.
                        Object[] failArgs = ReflectionHelper.args(new IllegalStateException(message));
                        Method failMethod = ReflectionHelper.method(6824083354937599986L, key);
                        try {
                            return (CompletableFuture) failMethod.invoke(null, failArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }

                    // Session state check. The state is compared by identity with a static
                    // reference value, and any other state fails the future with a message built
                    // the same way as in the list check.
                    Object sessionObject = ReflectionHelper.field(6786456662765276234L, key).get(this);
                    Object[] stateArgs = ReflectionHelper.args(stateKey);
                    Method stateMethod = ReflectionHelper.method(6721008884506059755L, key);
                    SessionState state;
                    try {
                        state = (SessionState) stateMethod.invoke(sessionObject, stateArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (state != (SessionState) ReflectionHelper.field(6740572362688195041L, key).get(null)) {
                        Object[] messageArgs = ReflectionHelper.args(decodeString(1856213340 - (char) -3556,
                                -1856213340 - -(char) -4467, (int) key), messageKey, new Object[0]);
                        Method messageMethod = ReflectionHelper.method(6746139779790976540L, key);
                        String message;
                        try {
                            message = (String) messageMethod.invoke(null, messageArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] failArgs = ReflectionHelper.args(new IllegalStateException(message));
                        Method failMethod = ReflectionHelper.method(6824083354937599986L, key);
                        try {
                            return (CompletableFuture) failMethod.invoke(null, failArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }

                    // Only reached when all gates pass. The session data, a static RequestKind and
                    // the caller's list form the ReportRequest that the task will submit.
                    Object sessionTarget = ReflectionHelper.field(6786456662765276234L, key).get(this);
                    Object[] dataArgs = ReflectionHelper.args(dataKey);
                    Method dataMethod = ReflectionHelper.method(6744161908110630137L, key);
                    SessionData data;
                    try {
                        data = (SessionData) dataMethod.invoke(sessionTarget, dataArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    ReportRequest request = new ReportRequest(data, requestKey,
                            (RequestKind) ReflectionHelper.field(6720688904704200569L, key).get(null), list);
                    // The task is built now but runs later on the executor; it captures request
                    // and this, so the request is fixed at this point even though it is submitted
                    // afterwards.
                    Object[] asyncArgs = ReflectionHelper.args(asyncKey, (ThrowableComputable) () -> {
                        // Tasks use their own fixed key, not one derived from the caller's key, so
                        // the members they reach do not depend on the argument given to submit.
                        long taskKey = 30040195953529L;
                        long submitKey = taskKey ^ 0x1d3de66c3d57L;
                        long resolveKey = taskKey ^ 0x4a0b3f44167L;
                        // Submits the request to the object held in a field, and only afterwards
                        // resolves that same field's value through a call with resolve's
                        // parameters, so the state that comes back reflects the submission.
                        Object target = ReflectionHelper.field(8187257649289583392L, taskKey).get(this);
                        Object[] submitArgs = ReflectionHelper.args(request, submitKey);
                        Method submitMethod = ReflectionHelper.method(8283610212843080385L, taskKey);
                        try {
                            submitMethod.invoke(target, submitArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] resolveArgs = ReflectionHelper.args(resolveKey,
                                ReflectionHelper.field(8187257649289583392L, taskKey).get(this));
                        Method resolveMethod = ReflectionHelper.method(8183237241616980273L, taskKey);
                        try {
                            return (CompletionHandler) resolveMethod.invoke(this, resolveArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    });
                    // Passes asyncKey and the task to a reflected instance method with runAsync's
                    // parameters; the future it returns is what the caller of submit receives.
                    Method asyncMethod = ReflectionHelper.method(6786552079724365098L, key);
                    try {
                        return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            }

            // Common failure exit, reached when flags are null or the handler field was null for a
            // non-negative key.
            Object[] failArgs = ReflectionHelper.args(new MissingHandlerException());
            Method failMethod = ReflectionHelper.method(6824083354937599986L, key);
            try {
                return (CompletableFuture) failMethod.invoke(null, failArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Schedules a task that reads a value from the handler, applies it back, resolves the handler
     * and then registers it. Fails at once with MissingHandlerException when flags are non-null
     * and the ChannelHandler field is null; with null flags it schedules without checking.
     */
    public CompletableFuture connect(long key) {
        try {
            long asyncKey = key ^ 0x5710e42ba65L;
            String[] flags = Guard.flags();
            // The handler check is joined with the flags test; with null flags the check is
            // skipped entirely and the task is scheduled without it.
            if (flags != null && (ChannelHandler) ReflectionHelper.field(5594650866090364142L, key).get(this) == null) {
                ((Logger) ReflectionHelper.field(5594963470822378992L, key).get(null))
                        .error(new IllegalStateException(decodeString(75103110 - 28346, -75103110 - -15303, (int) key)));
                Object[] failArgs = ReflectionHelper.args(new MissingHandlerException());
                Method failMethod = ReflectionHelper.method(5566306080686683257L, key);
                try {
                    return (CompletableFuture) failMethod.invoke(null, failArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // The task performs four steps in a fixed order: read a value, apply it to the same
            // field's object, resolve that object, then register it. The resolved result is taken
            // before registration, so registration cannot change what the future completes with.
            Object[] asyncArgs = ReflectionHelper.args(asyncKey, (ThrowableComputable) () -> {
                // Fixed task key, unrelated to the caller's key; every member inside this task is
                // selected from it.
                long taskKey = 126117585021878L;
                long valueKey = taskKey ^ 0x6c1df754212aL;
                long applyKey = taskKey ^ 0x2a4c962d077L;
                long resolveKey = taskKey ^ 0x6d46fd1bd9a8L;
                long registerKey = taskKey ^ 0x12380f023360L;
                // target and source are read from the same field selector, so the value is read
                // from and written back to one object unless the field changes between the two
                // reads.
                Object target = ReflectionHelper.field(-1630549528149399531L, taskKey).get(this);
                Object source = ReflectionHelper.field(-1630549528149399531L, taskKey).get(this);
                Object[] valueArgs = ReflectionHelper.args(valueKey);
                Method valueMethod = ReflectionHelper.method(-1567416157373644533L, taskKey);
                Object value;
                try {
                    value = valueMethod.invoke(source, valueArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The value read in the previous step is passed back unchanged, together with
                // applyKey.
                Object[] applyArgs = ReflectionHelper.args(applyKey, value);
                Method applyMethod = ReflectionHelper.method(-1531221168462961364L, taskKey);
                try {
                    applyMethod.invoke(target, applyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] resolveArgs = ReflectionHelper.args(resolveKey,
                        ReflectionHelper.field(-1630549528149399531L, taskKey).get(this));
                Method resolveMethod = ReflectionHelper.method(-1630343693657685506L, taskKey);
                CompletionHandler result;
                try {
                    result = (CompletionHandler) resolveMethod.invoke(this, resolveArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The argument order (field value, registerKey) matches registerHandler's
                // parameters. Any exception raised here fails the whole task, even though the
                // resolved result already exists.
                Object[] registerArgs = ReflectionHelper.args(
                        ReflectionHelper.field(-1630549528149399531L, taskKey).get(this), registerKey);
                Method registerMethod = ReflectionHelper.method(-1631186580108288533L, taskKey);
                try {
                    registerMethod.invoke(this, registerArgs);
                    return result;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            });
            Method asyncMethod = ReflectionHelper.method(5595110575093044897L, key);
            try {
                return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs a three-stage pipeline over what a reflected static call produces from target: a
     * Function maps each element to a CompletionHandler, a Predicate keeps only validated history
     * items, and a Consumer opens a browser page for each item that remains.
     */
    private void registerHandler(ChannelHandler target, long key) {
        try {
            // The only argument is the target handler, so the element source depends on target
            // alone.
            Object[] streamArgs = ReflectionHelper.args(target);
            Method streamMethod = ReflectionHelper.method(-2785053647818232648L, key);
            Object stream;
            try {
                stream = streamMethod.invoke(null, streamArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // Each element is turned into a CompletionHandler through a no-argument reflected
            // call; the lambda wraps failures with sneakyThrow because Function cannot declare
            // checked exceptions.
            Object[] mapArgs = ReflectionHelper.args((Function<ChannelHandler, CompletionHandler>) source -> {
                try {
                    long mapKey = 24629570993887L;
                    Object[] currentArgs = ReflectionHelper.noArgs();
                    Method currentMethod = ReflectionHelper.method(9177342448355710071L, mapKey);
                    try {
                        return (CompletionHandler) currentMethod.invoke(source, currentArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            Method mapMethod = ReflectionHelper.method(-2790438889350101658L, key);
            Object mapped;
            try {
                mapped = mapMethod.invoke(stream, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // Keeps an element only if it is a HistoryDirectoryItem and its validation call
            // returns Boolean.TRUE. A null or Boolean.FALSE result drops the element.
            Object[] filterArgs = ReflectionHelper.args((Predicate<CompletionHandler>) state -> {
                try {
                    long filterKey = 30448632549771L;
                    long dirtyKey = filterKey ^ 0x1c2f292013a5L;
                    long flagKey = filterKey ^ 0x39810ff60055L;
                    String[] flags = Guard.flags();
                    // With non-null flags, any element that is not a HistoryDirectoryItem, null
                    // included, is rejected before the cast below.
                    if (flags != null && !(state instanceof HistoryDirectoryItem)) {
                        return false;
                    }
                    HistoryDirectoryItem item = (HistoryDirectoryItem) state;
                    // Comparing with Boolean.TRUE.equals accepts only a true Boolean; a null, a
                    // false or a non-Boolean result drops the element without an exception.
                    Boolean expected = Boolean.TRUE;
                    Object[] dirtyArgs = ReflectionHelper.args(dirtyKey);
                    Method dirtyMethod = ReflectionHelper.method(5830630331940932587L, filterKey);
                    Object dirty;
                    try {
                        dirty = dirtyMethod.invoke(item, dirtyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // A new ValidationFlag is built for each element, so no flag object is shared
                    // between checks.
                    Object[] flagArgs = ReflectionHelper.args(flagKey, new ValidationFlag());
                    Method flagMethod = ReflectionHelper.method(5830753282414124743L, filterKey);
                    Object value;
                    try {
                        value = flagMethod.invoke(dirty, flagArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    return expected.equals(value);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            Method filterMethod = ReflectionHelper.method(-2790289610951551525L, key);
            Object filtered;
            try {
                filtered = filterMethod.invoke(mapped, filterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // Opens the page built from the handler's details in the browser
            Object[] actionArgs = ReflectionHelper.args((Consumer<CompletionHandler>) state -> {
                // The lambda's own parameter is never read; every value comes from target and
                // fields, so each element that passed the filter opens the same page.
                try {
                    // Fixed key for this action; seven keys derived from it feed the seven
                    // reflected calls that lead to the URL.
                    long browseKey = 99165612953134L;
                    long detailsKey = browseKey ^ 0x2bcbfafbc0faL;
                    long numberKey = browseKey ^ 0x34538ebb5e7dL;
                    long nameKey = browseKey ^ 0x4e8bcb827ce0L;
                    long factoryKey = browseKey ^ 0x184e3ad1af8bL;
                    long providerKey = browseKey ^ 0x1a2f06fd2d6bL;
                    long builderKey = browseKey ^ 0x32585ae3c122L;
                    long urlKey = browseKey ^ 0x4d2947ba2d23L;
                    Object[] detailsArgs = ReflectionHelper.args(detailsKey);
                    Method detailsMethod = ReflectionHelper.method(5740543385381089570L, browseKey);
                    Object details;
                    try {
                        // details comes from target, the handler given to registerHandler, and its
                        // int result is turned to decimal text; a value of 42 becomes "42".
                        details = detailsMethod.invoke(target, detailsArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] numberArgs = ReflectionHelper.args(numberKey);
                    Method numberMethod = ReflectionHelper.method(5740774426832539952L, browseKey);
                    int number;
                    try {
                        number = (Integer) numberMethod.invoke(details, numberArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    String numberText = Integer.toString(number);
                    String[] flags = Guard.flags();
                    // The name comes from an object held in a field of this proxy, not from the
                    // handler, so the URL combines this proxy's field with the handler's number.
                    Object owner = ReflectionHelper.field(5531579114060442369L, browseKey).get(this);
                    Object[] nameArgs = ReflectionHelper.args(nameKey);
                    Method nameMethod = ReflectionHelper.method(5740677108590175047L, browseKey);
                    String name;
                    try {
                        name = (String) nameMethod.invoke(owner, nameArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] factoryArgs = ReflectionHelper.args(factoryKey);
                    Method factoryMethod = ReflectionHelper.method(5711718429352517422L, browseKey);
                    Object factoryResult;
                    try {
                        factoryResult = factoryMethod.invoke(null, factoryArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] providerArgs = ReflectionHelper.args(providerKey);
                    Method providerMethod = ReflectionHelper.method(5711968293088175102L, browseKey);
                    Object providerResult;
                    try {
                        providerResult = providerMethod.invoke(factoryResult, providerArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] builderArgs = ReflectionHelper.args(builderKey);
                    Method builderMethod = ReflectionHelper.method(5712107710966649610L, browseKey);
                    Object builder;
                    try {
                        builder = builderMethod.invoke(providerResult, builderArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The URL call gets urlKey, the name, the number text and a null third value,
                    // in that order.
                    Object[] urlArgs = ReflectionHelper.args(urlKey, name, numberText, null);
                    Method urlMethod = ReflectionHelper.method(5740732502889061238L, browseKey);
                    String url;
                    try {
                        url = (String) urlMethod.invoke(builder, urlArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // With non-null flags a null URL skips browsing; otherwise BrowserUtil.browse
                    // receives the URL as it is.
                    if (flags != null && url == null) {
                        return;
                    }
                    BrowserUtil.browse(url);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            // The Consumer is applied to the filtered result; nothing is returned, so
            // registerHandler's effect is only the pages opened.
            Method actionMethod = ReflectionHelper.method(-2790532013837985683L, key);
            try {
                actionMethod.invoke(filtered, actionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends the list as a report without the acceptance and session state gates that submit
     * applies. With non-null flags and a present handler the task submits and resolves; a missing
     * handler is logged and, like null flags, ends in a MissingHandlerException future.
     */
    public CompletableFuture publish(long key, List list) {
        try {
            long dataKey = key ^ 0x690e15d0f23fL;
            long requestKey = key ^ 0x6cfddb7aa608L;
            long asyncKey = key ^ 0x53434e63f4d5L;
            String[] flags = Guard.flags();
            // With null flags neither the handler check nor the log runs; the method goes straight
            // to the failure future.
            if (flags != null) {
                // Only the null test of this field gates the work; the session data itself is read
                // from another field before the request is built.
                if ((SessionHandler) ReflectionHelper.field(223748579398986148L, key).get(this) != null) {
                    Object owner = ReflectionHelper.field(222222392822288753L, key).get(this);
                    Object[] dataArgs = ReflectionHelper.args(dataKey);
                    Method dataMethod = ReflectionHelper.method(45946339596288450L, key);
                    SessionData data;
                    try {
                        data = (SessionData) dataMethod.invoke(owner, dataArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Built in the caller's thread before scheduling, so the session data is taken
                    // when publish is called, not when the task runs.
                    ReportRequest request = new ReportRequest(data, requestKey,
                            (RequestKind) ReflectionHelper.field(35641472591674447L, key).get(null), list);
                    // Same submit-then-resolve order as in submit, with its own fixed task key and
                    // members.
                    Object[] asyncArgs = ReflectionHelper.args(asyncKey, (ThrowableComputable) () -> {
                        long taskKey = 88520595818143L;
                        long submitKey = taskKey ^ 0x56edeff208b1L;
                        long resolveKey = taskKey ^ 0x4f70ba6a7481L;
                        Object target = ReflectionHelper.field(4933887611130310342L, taskKey).get(this);
                        Object[] submitArgs = ReflectionHelper.args(request, submitKey);
                        Method submitMethod = ReflectionHelper.method(5121437517665632039L, taskKey);
                        try {
                            submitMethod.invoke(target, submitArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] resolveArgs = ReflectionHelper.args(resolveKey,
                                ReflectionHelper.field(4933887611130310342L, taskKey).get(this));
                        Method resolveMethod = ReflectionHelper.method(4933404470052515031L, taskKey);
                        try {
                            return (CompletionHandler) resolveMethod.invoke(this, resolveArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    });
                    Method asyncMethod = ReflectionHelper.method(222230398675097617L, key);
                    try {
                        return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                ((Logger) ReflectionHelper.field(222114063550169920L, key).get(null))
                        .error(new IllegalStateException(decodeString(1146731430 - (char) -1750,
                                -1146731430 - -(char) -13673, (int) key)));
            }

            // Shared exit for null flags and for a missing handler; only the missing-handler case
            // logs an error first.
            Object[] failArgs = ReflectionHelper.args(new MissingHandlerException());
            Method failMethod = ReflectionHelper.method(256471883825576649L, key);
            try {
                return (CompletableFuture) failMethod.invoke(null, failArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Applies the asset to a handler field on the executor and returns the resolved value as a
     * LicensedAsset. A null asset is reported by index 3 through a reflected static call; a key
     * that is not positive skips building the task.
     */
    public CompletableFuture execute(@NotNull long key, @NotNull LicensedAsset asset) {
        try {
            long asyncKey = key ^ 0x6389b32fa3ceL;
            String[] flags = Guard.flags();
            // The null report comes first, before the key and handler checks.
            if (asset == null) {
                Object[] nullArgs = ReflectionHelper.args(3);
                Method nullMethod = ReflectionHelper.method(6056537929746677035L, key);
                try {
                    nullMethod.invoke(null, nullArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // Starts out as the Guard.flags() array, and becomes the real (asyncKey, task)
            // argument array only for a positive key; for a zero or negative key the flags array
            // itself is passed to the scheduling call.
            Object[] asyncArgs = flags;
            // This method tests key > 0, while submitText and resolve test key >= 0, so a key of 0
            // takes the no-task path here.
            if (key > 0L) {
                if (flags != null
                        && (SessionHandler) ReflectionHelper.field(6053360095257919167L, key).get(this) == null) {
                    ((Logger) ReflectionHelper.field(6056826217037468763L, key).get(null))
                            .error(new IllegalStateException(decodeString(-1189853460 - -20091, 1189853460 - 24362,
                                    (int) key)));
                    Object[] failArgs = ReflectionHelper.args(new MissingHandlerException());
                    Method failMethod = ReflectionHelper.method(6094525999439949266L, key);
                    try {
                        return (CompletableFuture) failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // The task applies the asset to a field's object, then resolves that same field's
                // value.
                asyncArgs = ReflectionHelper.args(asyncKey, (ThrowableComputable) () -> {
                    long taskKey = 75185784847885L;
                    long applyKey = taskKey ^ 0x600ca26766f9L;
                    long resolveKey = taskKey ^ 0x5b93793e4c13L;
                    Object target = ReflectionHelper.field(9001187434201568852L, taskKey).get(this);
                    // The asset goes first and applyKey second, the reverse of the key-first order
                    // used for most other calls here.
                    Object[] applyArgs = ReflectionHelper.args(asset, applyKey);
                    Method applyMethod = ReflectionHelper.method(9174312480532856599L, taskKey);
                    try {
                        applyMethod.invoke(target, applyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] resolveArgs = ReflectionHelper.args(resolveKey,
                            ReflectionHelper.field(9001187434201568852L, taskKey).get(this));
                    Method resolveMethod = ReflectionHelper.method(8999579475575952453L, taskKey);
                    Object resolved;
                    try {
                        resolved = resolveMethod.invoke(this, resolveArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The resolved value is cast to LicensedAsset, so the reflected result must be
                    // a LicensedAsset or null, or the task fails with ClassCastException.
                    return (LicensedAsset) resolved;
                });
            }
            Method asyncMethod = ReflectionHelper.method(6056978197161889546L, key);
            try {
                return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends trimmed text to a handler, then confirms the handler's state. When the state is not
     * already validated, a separate verification is awaited and any ActivationException it reports
     * becomes the task's failure. A null input is reported by index 4; a ChannelHandler field is
     * checked before scheduling.
     */
    public CompletableFuture submitText(@NotNull long key, @NotNull String input) {
        try {
            long asyncKey = key ^ 0x7d8794648da8L;
            String[] flags = Guard.flags();
            // The null report comes before any other check, and the later trim call assumes input
            // is not null.
            if (input == null) {
                Object[] nullArgs = ReflectionHelper.args(4);
                Method nullMethod = ReflectionHelper.method(8821209331013899085L, key);
                try {
                    nullMethod.invoke(null, nullArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // As in execute, asyncArgs holds the flags array unless a task is built; here a task
            // is built for any key of zero or more.
            Object[] asyncArgs = flags;
            if (key >= 0L) {
                if (flags != null
                        && (ChannelHandler) ReflectionHelper.field(8820662316883508003L, key).get(this) == null) {
                    ((Logger) ReflectionHelper.field(8820358508244482621L, key).get(null))
                            .error(new IllegalStateException(decodeString(-1637850720 + -(char) -22881,
                                    1637850720 + (char) -9940, (int) key)));
                    Object[] failArgs = ReflectionHelper.args(new MissingHandlerException());
                    Method failMethod = ReflectionHelper.method(8859149005016990644L, key);
                    try {
                        return (CompletableFuture) failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // Flow inside the task: send the text, read the state, validate it or wait for
                // verification, then resolve on success or throw the recorded failure.
                asyncArgs = ReflectionHelper.args(asyncKey, (ThrowableComputable) () -> {
                    long taskKey = 51423438910230L;
                    long inputKey = taskKey ^ 0x5ed4337708d7L;
                    long dirtyKey = taskKey ^ 0x295a85027138L;
                    long flagKey = taskKey ^ 0xcf4a3d462c8L;
                    long waitKey = taskKey ^ 0x7784060bc63eL;
                    long resolveKey = taskKey ^ 0x3136070e0108L;
                    // Read again inside the task, so the task follows the flags value current on
                    // the executor thread, not the one seen when the task was built.
                    String[] taskFlags = Guard.flags();
                    Object target = ReflectionHelper.field(3602672612060999861L, taskKey).get(this);
                    // The text is trimmed before it is sent, so leading and trailing whitespace
                    // never reaches the handler; "  ab12 " is sent as "ab12".
                    Object[] inputArgs = ReflectionHelper.args(inputKey, input.trim());
                    Method inputMethod = ReflectionHelper.method(3630004676287610252L, taskKey);
                    try {
                        inputMethod.invoke(target, inputArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }

                    // Stays null unless the verification step hands back an ActivationException;
                    // null is what leads to the resolve path below.
                    ActivationException failure = null;
                    try {
                        Object current = ReflectionHelper.field(3602672612060999861L, taskKey).get(this);
                        Object[] stateArgs = ReflectionHelper.noArgs();
                        Method stateMethod = ReflectionHelper.method(3644890904088566206L, taskKey);
                        CompletionHandler state;
                        try {
                            state = (CompletionHandler) stateMethod.invoke(current, stateArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // outcome starts as the state itself and is replaced by the wait result
                        // only when verification runs.
                        Object outcome = state;
                        boolean confirmed = false;
                        // With null task flags, neither validation nor waiting runs, so confirmed
                        // stays false and failure is taken from the cast of the state.
                        if (taskFlags != null) {
                            // Confirmed only for a HistoryDirectoryItem whose validation call
                            // returns Boolean.TRUE, the same test the registerHandler filter
                            // applies.
                            if (state instanceof HistoryDirectoryItem) {
                                HistoryDirectoryItem item = (HistoryDirectoryItem) state;
                                Object[] dirtyArgs = ReflectionHelper.args(dirtyKey);
                                Method dirtyMethod = ReflectionHelper.method(3636579805158664566L, taskKey);
                                Object dirty;
                                try {
                                    dirty = dirtyMethod.invoke(item, dirtyArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] flagArgs = ReflectionHelper.args(flagKey, new ValidationFlag());
                                Method flagMethod = ReflectionHelper.method(3636597609329523802L, taskKey);
                                Object value;
                                try {
                                    value = flagMethod.invoke(dirty, flagArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // Boolean.TRUE.equals treats null and any non-Boolean result as
                                // not confirmed, which leads to the verification wait.
                                confirmed = Boolean.TRUE.equals(value);
                            }
                            // An already validated state skips the verification wait entirely.
                            if (!confirmed) {
                                // Waits up to five seconds for the check; a failure comes back as the result
                                Object[] waitArgs = ReflectionHelper.args(waitKey, (ThrowableComputable) () -> {
                                    // The verification result is returned as a value: null when
                                    // the reflected call succeeds, the ActivationException itself
                                    // when it fails. Other throwables still propagate out of this
                                    // inner task.
                                    long checkKey = 34132165138831L;
                                    long verifyKey = checkKey ^ 0x2c155b192d2bL;
                                    try {
                                        Object checked = ReflectionHelper.field(1974391281202731564L, checkKey)
                                                .get(this);
                                        Object[] verifyArgs = ReflectionHelper.args(verifyKey);
                                        Method verifyMethod = ReflectionHelper.method(1973863533936622895L,
                                                checkKey);
                                        try {
                                            verifyMethod.invoke(checked, verifyArgs);
                                            return null;
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                    } catch (ActivationException e) {
                                        // Returning the exception instead of throwing it lets the
                                        // pending future complete normally with it, so get hands
                                        // it back as outcome.
                                        return e;
                                    }
                                });
                                Method waitMethod = ReflectionHelper.method(3602494432780921594L, taskKey);
                                Object pending;
                                try {
                                    pending = waitMethod.invoke(this, waitArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // Waits 5000 milliseconds. A wait that runs out throws, and the
                                // catch below swallows it, leaving failure null.
                                Object[] getArgs = ReflectionHelper.args(5000L, TimeUnit.MILLISECONDS);
                                Method getMethod = ReflectionHelper.method(3602658042354008773L, taskKey);
                                try {
                                    outcome = getMethod.invoke(pending, getArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                        }
                        // When not confirmed, outcome is cast to ActivationException. A null
                        // outcome gives a null failure, and anything else that is not an
                        // ActivationException makes the cast throw, which the catch below absorbs.
                        if (!confirmed) {
                            failure = (ActivationException) outcome;
                        }
                    } catch (Throwable ignored) {
                        // any failure while checking leaves no recorded error
                    }

                    // Success requires non-null task flags and no recorded failure; it resolves
                    // the same field that received the text.
                    if (taskFlags != null && failure == null) {
                        Object[] resolveArgs = ReflectionHelper.args(resolveKey,
                                ReflectionHelper.field(3602672612060999861L, taskKey).get(this));
                        Method resolveMethod = ReflectionHelper.method(3602747196109855070L, taskKey);
                        try {
                            return (CompletionHandler) resolveMethod.invoke(this, resolveArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    // Reached with a recorded ActivationException, so the task fails with the
                    // exception that verification reported.
                    throw failure;
                });
            }
            Method asyncMethod = ReflectionHelper.method(8820488548543488364L, key);
            try {
                return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs one full cycle on a SessionHandler field on the executor: read an asset, submit a
     * report without a list, read a list, hand the asset back, and return that list as the
     * future's value.
     */
    public CompletableFuture load(long key) {
        try {
            long asyncKey = key ^ 0x55942706c3fbL;
            String[] flags = Guard.flags();
            // With non-null flags and no SessionHandler the failure is logged and returned; with
            // null flags the task is scheduled without the check.
            if (flags != null && (SessionHandler) ReflectionHelper.field(3761892115764092554L, key).get(this) == null) {
                ((Logger) ReflectionHelper.field(3763634104527221870L, key).get(null))
                        .error(new IllegalStateException(decodeString(759026370 + 8848, -759026370 - -3233, (int) key)));
                Object[] failArgs = ReflectionHelper.args(new MissingHandlerException());
                Method failMethod = ReflectionHelper.method(3792361867753115111L, key);
                try {
                    return (CompletableFuture) failMethod.invoke(null, failArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // The steps must stay in order: the asset is read before the submission and passed
            // back only after the list is read.
            Object[] asyncArgs = ReflectionHelper.args(asyncKey, (ThrowableComputable) () -> {
                long taskKey = 28204636726558L;
                long assetKey = taskKey ^ 0x3034a1de7cf0L;
                long dataKey = taskKey ^ 0x7aab492d96dcL;
                long requestKey = taskKey ^ 0x2f4f80477da6L;
                long submitKey = taskKey ^ 0x1fc946032b30L;
                long listKey = taskKey ^ 0x2c8223cac374L;
                long restoreKey = taskKey ^ 0x3dcbc8c27deaL;
                // Reads the asset first; it is kept in a local so it can be handed back at the
                // end.
                Object target = ReflectionHelper.field(7492293785925078343L, taskKey).get(this);
                Object[] assetArgs = ReflectionHelper.args(assetKey);
                Method assetMethod = ReflectionHelper.method(7249791061363744434L, taskKey);
                LicensedAsset asset;
                try {
                    asset = (LicensedAsset) assetMethod.invoke(target, assetArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The session data comes from a different field than the target of the submission.
                Object submitTarget = ReflectionHelper.field(7492293785925078343L, taskKey).get(this);
                Object dataOwner = ReflectionHelper.field(7491295648389674386L, taskKey).get(this);
                Object[] dataArgs = ReflectionHelper.args(dataKey);
                Method dataMethod = ReflectionHelper.method(7223818154527466785L, taskKey);
                SessionData data;
                try {
                    data = (SessionData) dataMethod.invoke(dataOwner, dataArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // This request is built from data and key alone, with no RequestKind and no list,
                // unlike submit and publish.
                Object[] submitArgs = ReflectionHelper.args(new ReportRequest(data, requestKey), submitKey);
                Method submitMethod = ReflectionHelper.method(7246935482928487590L, taskKey);
                try {
                    submitMethod.invoke(submitTarget, submitArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The list is read after the submission, so it reflects the state produced by the
                // request.
                Object listTarget = ReflectionHelper.field(7492293785925078343L, taskKey).get(this);
                Object[] listArgs = ReflectionHelper.args(listKey);
                Method listMethod = ReflectionHelper.method(7226070869828282245L, taskKey);
                List result;
                try {
                    result = (List) listMethod.invoke(listTarget, listArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // Passing the asset read at the start back to the target; the list already read is
                // what the task returns.
                Object restoreTarget = ReflectionHelper.field(7492293785925078343L, taskKey).get(this);
                Object[] restoreArgs = ReflectionHelper.args(asset, restoreKey);
                Method restoreMethod = ReflectionHelper.method(7224593284313834500L, taskKey);
                try {
                    restoreMethod.invoke(restoreTarget, restoreArgs);
                    // Returned only after the hand-back call succeeds; a failure there fails the
                    // whole task even though the list was read.
                    return result;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            });
            Method asyncMethod = ReflectionHelper.method(3763746540887715647L, key);
            try {
                return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Submits an activation request for the input and returns a CacheEntry. callback is run from
     * the request's result consumer when a result arrives. A null input is reported by index 5; a
     * TicketClient field is checked for positive keys.
     */
    public CompletableFuture runWithCallback(@NotNull String input, @Nullable long key, @Nullable Runnable callback) {
        try {
            long asyncKey = key ^ 0x4c658c3259b1L;
            String[] flags = Guard.flags();
            if (input == null) {
                Object[] nullArgs = ReflectionHelper.args(5);
                Method nullMethod = ReflectionHelper.method(-5876622725758908588L, key);
                try {
                    nullMethod.invoke(null, nullArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            Object[] asyncArgs = flags;
            // Like execute, only a positive key builds the task; otherwise asyncArgs stays the
            // flags array.
            if (key > 0L) {
                if (flags != null
                        && (TicketClient) ReflectionHelper.field(-5876131977720948414L, key).get(this) == null) {
                    ((Logger) ReflectionHelper.field(-5876910856262423004L, key).get(null))
                            .error(new IllegalStateException(decodeString(-2046264840 - -(char) -2784,
                                    2046264840 - (char) -7565, (int) key)));
                    Object[] failArgs = ReflectionHelper.args(new MissingHandlerException());
                    Method failMethod = ReflectionHelper.method(-5842517855985346643L, key);
                    try {
                        return (CompletableFuture) failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // The task opens the target, submits the request, resolves and returns a
                // CacheEntry. On failure it may call release on the same target, with rules set by
                // the exception type below.
                asyncArgs = ReflectionHelper.args(asyncKey, (ThrowableComputable) () -> {
                    long taskKey = 30745076848154L;
                    long openKey = taskKey ^ 0x3cdb739a6664L;
                    long requestKey = taskKey ^ 0x6782cd0e4f77L;
                    long submitKey = taskKey ^ 0x3b2cc9027deaL;
                    long resolveKey = taskKey ^ 0x40491a36404L;
                    long markKey = taskKey ^ 0x7887c3825cb9L;
                    long messageKey = taskKey ^ 0x6a3182984b7bL;
                    long releaseKey = taskKey ^ 0x6c008f078057L;
                    // releaseKey is split into two ints: the upper 32 bits and, after the shift
                    // pair clears them, the lower 32 bits. For 0x0000000500000007L this gives 5
                    // and 7.
                    int releaseHigh = (int) (releaseKey >>> 32);
                    // Shifting left 32 and then unsigned right 32 keeps only the low 32 bits
                    // before the cast, so the high word never leaks into releaseLow.
                    int releaseLow = (int) (releaseKey << 32 >>> 32);
                    // Read once at task start and used by the RequestException handler to decide
                    // whether release checks run at all.
                    String[] taskFlags = Guard.flags();
                    try {
                        // The same field is read for open, submit, resolve and release, so all
                        // four act on one object unless that field changes meanwhile.
                        Object target = ReflectionHelper.field(6120611565909959617L, taskKey).get(this);
                        Object[] openArgs = ReflectionHelper.args(openKey);
                        Method openMethod = ReflectionHelper.method(6311573498784271408L, taskKey);
                        try {
                            openMethod.invoke(target, openArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object submitTarget = ReflectionHelper.field(6120611565909959617L, taskKey).get(this);
                        // The request carries the input, a result consumer and requestKey. The
                        // consumer is handed over here and called later, possibly after this task
                        // has already returned.
                        Object[] submitArgs = ReflectionHelper.args(new ActivationRequest(input,
                                (Consumer<ActivationResult>) result -> {
                                    String[] callbackFlags = Guard.flags();
                                    // A null result runs nothing, so callback only runs for a
                                    // non-null result.
                                    if (result == null) {
                                        return;
                                    }
                                    // With non-null flags a null callback is skipped;
                                    // callback.run() is the only effect of a result.
                                    if (callbackFlags != null && callback == null) {
                                        return;
                                    }
                                    callback.run();
                                }, requestKey), submitKey);
                        Method submitMethod = ReflectionHelper.method(6311614578462349524L, taskKey);
                        try {
                            submitMethod.invoke(submitTarget, submitArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] resolveArgs = ReflectionHelper.args(resolveKey,
                                ReflectionHelper.field(6120611565909959617L, taskKey).get(this));
                        Method resolveMethod = ReflectionHelper.method(6121432366620933202L, taskKey);
                        Object resolved;
                        try {
                            resolved = resolveMethod.invoke(this, resolveArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The resolved value is cast to CacheEntry, so the reflected result must
                        // be a CacheEntry or null.
                        return (CacheEntry) resolved;
                    } catch (RequestException e) {
                        // This clause alone handles RequestException; Java picks the first
                        // matching catch, so the Throwable clause below never sees it.
                        if (taskFlags != null) {
                            Object[] markArgs = ReflectionHelper.args(markKey);
                            Method markMethod = ReflectionHelper.method(6298234870357079012L, taskKey);
                            boolean marked;
                            try {
                                marked = (Boolean) markMethod.invoke(e, markArgs);
                            } catch (InvocationTargetException e1) {
                                throw e1.getTargetException();
                            }
                            // release runs when the exception is marked; when it is not, release
                            // runs only if its message call returns null. Marked true gives
                            // release; unmarked with message "x" gives none; unmarked with a null
                            // message gives release.
                            boolean shouldRelease = marked;
                            if (!marked) {
                                Object[] messageArgs = ReflectionHelper.args(messageKey);
                                Method messageMethod = ReflectionHelper.method(6297180899299483224L, taskKey);
                                String message;
                                try {
                                    message = (String) messageMethod.invoke(e, messageArgs);
                                } catch (InvocationTargetException e1) {
                                    throw e1.getTargetException();
                                }
                                // A non-null message with no mark leaves the target without a
                                // release before the exception is rethrown.
                                shouldRelease = message == null;
                            }
                            // release gets the two int halves of releaseKey, high word first.
                            if (shouldRelease) {
                                Object releaseTarget = ReflectionHelper.field(6120611565909959617L, taskKey)
                                        .get(this);
                                Object[] releaseArgs = ReflectionHelper.args(releaseHigh, releaseLow);
                                Method releaseMethod = ReflectionHelper.method(6297249069154376134L, taskKey);
                                try {
                                    releaseMethod.invoke(releaseTarget, releaseArgs);
                                } catch (InvocationTargetException e1) {
                                    throw e1.getTargetException();
                                }
                            }
                        }
                        // The original RequestException is rethrown after any release, so the task
                        // fails with it unchanged.
                        throw e;
                    } catch (Throwable e) {
                        // Any other throwable always releases the target before being rethrown,
                        // whatever the flags are.
                        Object releaseTarget = ReflectionHelper.field(6120611565909959617L, taskKey).get(this);
                        Object[] releaseArgs = ReflectionHelper.args(releaseHigh, releaseLow);
                        Method releaseMethod = ReflectionHelper.method(6297249069154376134L, taskKey);
                        try {
                            releaseMethod.invoke(releaseTarget, releaseArgs);
                        } catch (InvocationTargetException e1) {
                            throw e1.getTargetException();
                        }
                        // Rethrowing e keeps the original type; the task's caller sees this
                        // exception, not one raised by release.
                        throw e;
                    }
                });
            }
            Method asyncMethod = ReflectionHelper.method(-5876746198538046091L, key);
            try {
                return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Schedules a task that only resolves a handler field and returns its CompletionHandler. With
     * non-null flags a null ClientHandler is logged and the future fails at once.
     */
    public CompletableFuture refresh(long key) {
        try {
            long asyncKey = key ^ 0x500025f5d3b7L;
            String[] flags = Guard.flags();
            // As in connect and load, null flags skip the handler check.
            if (flags != null && (ClientHandler) ReflectionHelper.field(2626800769586408219L, key).get(this) == null) {
                ((Logger) ReflectionHelper.field(2627596202280018978L, key).get(null))
                        .error(new IllegalStateException(decodeString(802148400 - (char) -5359,
                                802017330 + (char) -4737, (int) key)));
                Object[] failArgs = ReflectionHelper.args(new MissingHandlerException());
                Method failMethod = ReflectionHelper.method(2660827565091610027L, key);
                try {
                    return (CompletableFuture) failMethod.invoke(null, failArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // The smallest task here: a single call with resolve's parameters and no submission
            // first, so it returns the handler's state as it is.
            Object[] asyncArgs = ReflectionHelper.args(asyncKey, (ThrowableComputable) () -> {
                long taskKey = 78012960151920L;
                // The key is derived inside the argument list from the fixed task key, not from
                // the caller's key.
                Object[] resolveArgs = ReflectionHelper.args(taskKey ^ 0x59013a062b6eL,
                        ReflectionHelper.field(1989195561502086388L, taskKey).get(this));
                Method resolveMethod = ReflectionHelper.method(1988883818725094200L, taskKey);
                try {
                    return (CompletionHandler) resolveMethod.invoke(this, resolveArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            });
            Method asyncMethod = ReflectionHelper.method(2627716369537613683L, key);
            try {
                return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null when, for a non-negative key and non-null flags, no entry is found; otherwise
     * it returns the state read from the entry.
     */
    @Nullable
    private CompletionHandler resolve(long key, Handler target) throws Exception {
        try {
            // Three derived keys, one each for register, entry lookup and state read.
            long registerKey = key ^ 0x380004c11271L;
            long entryKey = key ^ 0x7f617f8a4ebeL;
            long stateKey = key ^ 0x1e2df8e9a2c2L;
            String[] flags = Guard.flags();
            // Two fields work together: one is the owner of the register and lookup calls, the
            // other is passed to both of them, so the entry is looked up by the same value used to
            // register the target.
            Object owner = ReflectionHelper.field(3527502224191092440L, key).get(this);
            Object[] registerArgs = ReflectionHelper.args(ReflectionHelper.field(3527541335674951473L,
                    key).get(this), target, registerKey);
            Method registerMethod = ReflectionHelper.method(3715845546731066382L, key);
            try {
                registerMethod.invoke(owner, registerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Registration must run before the lookup, since the lookup by that value should find
            // the entry just registered.
            Object entryOwner = ReflectionHelper.field(3527502224191092440L, key).get(this);
            Object[] entryArgs = ReflectionHelper.args(entryKey,
                    ReflectionHelper.field(3527541335674951473L, key).get(this));
            Method entryMethod = ReflectionHelper.method(3702510316917036790L, key);
            ResolvedEntry entry;
            try {
                entry = (ResolvedEntry) entryMethod.invoke(entryOwner, entryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // As in execute, the flags array stands in as the argument array when the key is
            // negative; for key zero or more, stateKey replaces it.
            Object[] stateArgs = flags;
            if (key >= 0L) {
                // With null flags a null entry is not caught here, and the state call on it
                // follows.
                if (flags != null && entry == null) {
                    return null;
                }
                stateArgs = ReflectionHelper.args(stateKey);
            }
            // The state comes from the entry itself, not from the owner used to register it.
            Method stateMethod = ReflectionHelper.method(3719789714641766453L, key);
            try {
                return (CompletionHandler) stateMethod.invoke(entry, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Makes an empty future, schedules the computable on an executor held in a field, and returns
     * the future at once, usually before the task has run. The task completes the future with its
     * result, or fails it with the thrown exception.
     */
    private CompletableFuture runAsync(long key, ThrowableComputable computable) {
        try {
            // Raw future; callers cast its value according to the computable they passed.
            CompletableFuture future = new CompletableFuture<>();
            // The scheduling call is made on the object in this field, so the executor chosen in
            // the constructor is the one that runs the task.
            Object executorObject = ReflectionHelper.field(-594013703041724949L, key).get(this);
            // Runs on the executor thread. Every outcome of compute is turned into completing or
            // failing the future, so errors reach the future instead of the thread.
            Object[] executeArgs = ReflectionHelper.args((Runnable) () -> {
                try {
                    long taskKey = 139421768331894L;
                    long resetKey = taskKey ^ 0x3f992b1a203cL;
                    try {
                        // compute runs inside this try, so an exception from it never reaches the
                        // complete call and goes to one of the catches instead.
                        Object[] completeArgs = ReflectionHelper.args(computable.compute());
                        Method completeMethod = ReflectionHelper.method(-5482832968955459277L, taskKey);
                        try {
                            completeMethod.invoke(future, completeArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (AuthorizationException e) {
                        // An AuthorizationException first triggers a reset call on a field's
                        // object, then fails the future with that same exception. This clause must
                        // stay ahead of the Throwable clause.
                        Object owner = ReflectionHelper.field(-5720122550360349958L, taskKey).get(this);
                        Object[] resetArgs = ReflectionHelper.args(resetKey);
                        Method resetMethod = ReflectionHelper.method(-5476730775587991792L, taskKey);
                        try {
                            resetMethod.invoke(owner, resetArgs);
                        } catch (InvocationTargetException e1) {
                            throw e1.getTargetException();
                        }
                        // The same reflected method fails the future in both catch clauses, so
                        // callers see the original exception in either case.
                        Object[] failArgs = ReflectionHelper.args(e);
                        Method failMethod = ReflectionHelper.method(-5719952272876284922L, taskKey);
                        try {
                            failMethod.invoke(future, failArgs);
                        } catch (InvocationTargetException e1) {
                            throw e1.getTargetException();
                        }
                    } catch (Throwable e) {
                        // Every other throwable, errors included, fails the future without a
                        // reset.
                        Object[] failArgs = ReflectionHelper.args(e);
                        Method failMethod = ReflectionHelper.method(-5719952272876284922L, taskKey);
                        try {
                            failMethod.invoke(future, failArgs);
                        } catch (InvocationTargetException e1) {
                            throw e1.getTargetException();
                        }
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            // The task is handed to the executor before the future is returned; an exception from
            // scheduling is rethrown through sneakyThrow and no future is returned.
            Method executeMethod = ReflectionHelper.method(-837054616279984630L, key);
            try {
                executeMethod.invoke(executorObject, executeArgs);
                // Returned right after scheduling; the future may still be pending when the caller
                // gets it.
                return future;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Always throws IllegalArgumentException and never returns. index picks two of the three
     * format arguments, and the constructor uses 0, 1 and 2.
     */
    private static void failArgument(int index) {
        long key = 4423947957666L;
        String[] flags = Guard.flags();
        // The format string and every argument are decoded with the same fixed id, so their text
        // does not depend on any caller's key.
        String format = decodeString(-131594280 + -(char) -28233, 131594280 + (char) -14921, (int) key);
        // Three slots; with null flags the first and third stay null and only the middle one is
        // filled.
        Object[] formatArgs = new Object[3];
        // Picks the first argument: indexes 1 to 5 each have their own entry, and 0 or any other
        // value falls to the default.
        if (flags != null) {
            switch (index) {
                case 1:
                    formatArgs[0] = decodeString(-131594280 + -(char) -28247, 131594280 + (char) -27, (int) key);
                    break;
                case 2:
                    formatArgs[0] = decodeString(-131594280 + -(char) -28246, 131594280 + (char) -15273, (int) key);
                    break;
                case 3:
                    formatArgs[0] = decodeString(-131594280 + -(char) -28245, -131594280 + -(char) -7452, (int) key);
                    break;
                case 4:
                    formatArgs[0] = decodeString(-131594280 + -(char) -28244, -131594280 + -(char) -21836, (int) key);
                    break;
                case 5:
                    formatArgs[0] = decodeString(-131594280 + -(char) -28243, -131725350 - -(char) -400, (int) key);
                    break;
                // Covers index 0 from the constructor and any index outside 1 to 5.
                default:
                    formatArgs[0] = decodeString(-131594280 + -(char) -28232, -131594280 + -(char) -28173, (int) key);
                    break;
            }
        }
        // The middle argument is the same for every index.
        formatArgs[1] = decodeString(-131594280 + -(char) -28242, 131594280 + (char) -6414, (int) key);
        // Picks the third argument: 3, 4 and 5 have their own entries, and 0, 1, 2 and others
        // share the default. Index 2, for example, takes case 2 above and the default here.
        if (flags != null) {
            switch (index) {
                case 3:
                    formatArgs[2] = decodeString(-131594280 + -(char) -28240, 131594280 + (char) -26044, (int) key);
                    break;
                case 4:
                    formatArgs[2] = decodeString(-131594280 + -(char) -28255, 131594280 + (char) -24351, (int) key);
                    break;
                case 5:
                    formatArgs[2] = decodeString(-131594280 + -(char) -28254, 131594280 + (char) -16748, (int) key);
                    break;
                // Shared by the constructor's indexes 0, 1 and 2.
                default:
                    formatArgs[2] = decodeString(-131594280 + -(char) -28241, 131594280 + (char) -6560, (int) key);
                    break;
            }
        }
        // String.format fills the decoded format with the three chosen arguments.
        String errorString = String.format(format, formatArgs);
        // Unchecked, so callers need no throws clause, and the code after a call never runs.
        throw new IllegalArgumentException(errorString);
    }

    /**
     * Returns the text for one table entry, decoding it on first request. term and id select the
     * slot, and original and id seed the two alternating masks; results are cached per slot.
     */
    private static String decodeString(int term, int original, int id) {
        String[] translations = strings;
        // Index from term, id and a constant, kept to 16 bits; it must land below 18, the size of
        // both tables, or the array reads throw.
        int index = (term ^ id ^ 0xFFFFC385) & 0xFFFF;
        // The cache is checked by index only, so later calls with a different original or id
        // return the text made by the first call.
        if (cache[index] == null) {
            char[] chars = translations[index].toCharArray();
            int key = 0;
            // The low byte of the entry's first character picks an 8-bit key from a fixed table of
            // 256 values; this key is subtracted from both seed bytes below.
            switch (chars[0] & 0xff) {
                case 0:
                {
                    key = 56;
                    break;
                }
                case 1:
                {
                    key = 34;
                    break;
                }
                case 2:
                {
                    key = 7;
                    break;
                }
                case 3:
                {
                    key = 166;
                    break;
                }
                case 4:
                {
                    key = 99;
                    break;
                }
                case 5:
                {
                    key = 191;
                    break;
                }
                case 6:
                {
                    key = 54;
                    break;
                }
                case 7:
                {
                    key = 136;
                    break;
                }
                case 8:
                {
                    key = 80;
                    break;
                }
                case 9:
                {
                    key = 226;
                    break;
                }
                case 10:
                {
                    key = 89;
                    break;
                }
                case 11:
                {
                    key = 145;
                    break;
                }
                case 12:
                {
                    key = 83;
                    break;
                }
                case 13:
                {
                    key = 240;
                    break;
                }
                case 14:
                {
                    key = 73;
                    break;
                }
                case 15:
                {
                    key = 216;
                    break;
                }
                case 16:
                {
                    key = 106;
                    break;
                }
                case 17:
                {
                    key = 110;
                    break;
                }
                case 18:
                {
                    key = 112;
                    break;
                }
                case 19:
                {
                    key = 185;
                    break;
                }
                case 20:
                {
                    key = 20;
                    break;
                }
                case 21:
                {
                    key = 192;
                    break;
                }
                case 22:
                {
                    key = 194;
                    break;
                }
                case 23:
                {
                    key = 25;
                    break;
                }
                case 24:
                {
                    key = 152;
                    break;
                }
                case 25:
                {
                    key = 50;
                    break;
                }
                case 26:
                {
                    key = 167;
                    break;
                }
                case 27:
                {
                    key = 252;
                    break;
                }
                case 28:
                {
                    key = 157;
                    break;
                }
                case 29:
                {
                    key = 141;
                    break;
                }
                case 30:
                {
                    key = 66;
                    break;
                }
                case 31:
                {
                    key = 14;
                    break;
                }
                case 32:
                {
                    key = 48;
                    break;
                }
                case 33:
                {
                    key = 253;
                    break;
                }
                case 34:
                {
                    key = 176;
                    break;
                }
                case 35:
                {
                    key = 187;
                    break;
                }
                case 36:
                {
                    key = 169;
                    break;
                }
                case 37:
                {
                    key = 202;
                    break;
                }
                case 38:
                {
                    key = 199;
                    break;
                }
                case 39:
                {
                    key = 198;
                    break;
                }
                case 40:
                {
                    key = 247;
                    break;
                }
                case 41:
                {
                    key = 2;
                    break;
                }
                case 42:
                {
                    key = 26;
                    break;
                }
                case 43:
                {
                    key = 128;
                    break;
                }
                case 44:
                {
                    key = 172;
                    break;
                }
                case 45:
                {
                    key = 154;
                    break;
                }
                case 46:
                {
                    key = 221;
                    break;
                }
                case 47:
                {
                    key = 219;
                    break;
                }
                case 48:
                {
                    key = 46;
                    break;
                }
                case 49:
                {
                    key = 149;
                    break;
                }
                case 50:
                {
                    key = 53;
                    break;
                }
                case 51:
                {
                    key = 234;
                    break;
                }
                case 52:
                {
                    key = 75;
                    break;
                }
                case 53:
                {
                    key = 197;
                    break;
                }
                case 54:
                {
                    key = 189;
                    break;
                }
                case 55:
                {
                    key = 23;
                    break;
                }
                case 56:
                {
                    key = 47;
                    break;
                }
                case 57:
                {
                    key = 123;
                    break;
                }
                case 58:
                {
                    key = 116;
                    break;
                }
                case 59:
                {
                    key = 255;
                    break;
                }
                case 60:
                {
                    key = 244;
                    break;
                }
                case 61:
                {
                    key = 118;
                    break;
                }
                case 62:
                {
                    key = 92;
                    break;
                }
                case 63:
                {
                    key = 246;
                    break;
                }
                case 64:
                {
                    key = 88;
                    break;
                }
                case 65:
                {
                    key = 30;
                    break;
                }
                case 66:
                {
                    key = 206;
                    break;
                }
                case 67:
                {
                    key = 195;
                    break;
                }
                case 68:
                {
                    key = 96;
                    break;
                }
                case 69:
                {
                    key = 117;
                    break;
                }
                case 70:
                {
                    key = 29;
                    break;
                }
                case 71:
                {
                    key = 231;
                    break;
                }
                case 72:
                {
                    key = 217;
                    break;
                }
                case 73:
                {
                    key = 122;
                    break;
                }
                case 74:
                {
                    key = 165;
                    break;
                }
                case 75:
                {
                    key = 17;
                    break;
                }
                case 76:
                {
                    key = 129;
                    break;
                }
                case 77:
                {
                    key = 76;
                    break;
                }
                case 78:
                {
                    key = 120;
                    break;
                }
                case 79:
                {
                    key = 248;
                    break;
                }
                case 80:
                {
                    key = 38;
                    break;
                }
                case 81:
                {
                    key = 39;
                    break;
                }
                case 82:
                {
                    key = 0;
                    break;
                }
                case 83:
                {
                    key = 158;
                    break;
                }
                case 84:
                {
                    key = 143;
                    break;
                }
                case 85:
                {
                    key = 59;
                    break;
                }
                case 86:
                {
                    key = 111;
                    break;
                }
                case 87:
                {
                    key = 171;
                    break;
                }
                case 88:
                {
                    key = 245;
                    break;
                }
                case 89:
                {
                    key = 61;
                    break;
                }
                case 90:
                {
                    key = 5;
                    break;
                }
                case 91:
                {
                    key = 200;
                    break;
                }
                case 92:
                {
                    key = 91;
                    break;
                }
                case 93:
                {
                    key = 186;
                    break;
                }
                case 94:
                {
                    key = 65;
                    break;
                }
                case 95:
                {
                    key = 37;
                    break;
                }
                case 96:
                {
                    key = 203;
                    break;
                }
                case 97:
                {
                    key = 21;
                    break;
                }
                case 98:
                {
                    key = 74;
                    break;
                }
                case 99:
                {
                    key = 222;
                    break;
                }
                case 100:
                {
                    key = 138;
                    break;
                }
                case 101:
                {
                    key = 1;
                    break;
                }
                case 102:
                {
                    key = 155;
                    break;
                }
                case 103:
                {
                    key = 237;
                    break;
                }
                case 104:
                {
                    key = 60;
                    break;
                }
                case 105:
                {
                    key = 214;
                    break;
                }
                case 106:
                {
                    key = 181;
                    break;
                }
                case 107:
                {
                    key = 180;
                    break;
                }
                case 108:
                {
                    key = 90;
                    break;
                }
                case 109:
                {
                    key = 239;
                    break;
                }
                case 110:
                {
                    key = 207;
                    break;
                }
                case 111:
                {
                    key = 210;
                    break;
                }
                case 112:
                {
                    key = 242;
                    break;
                }
                case 113:
                {
                    key = 162;
                    break;
                }
                case 114:
                {
                    key = 212;
                    break;
                }
                case 115:
                {
                    key = 153;
                    break;
                }
                case 116:
                {
                    key = 72;
                    break;
                }
                case 117:
                {
                    key = 68;
                    break;
                }
                case 118:
                {
                    key = 150;
                    break;
                }
                case 119:
                {
                    key = 85;
                    break;
                }
                case 120:
                {
                    key = 125;
                    break;
                }
                case 121:
                {
                    key = 229;
                    break;
                }
                case 122:
                {
                    key = 163;
                    break;
                }
                case 123:
                {
                    key = 40;
                    break;
                }
                case 124:
                {
                    key = 12;
                    break;
                }
                case 125:
                {
                    key = 57;
                    break;
                }
                case 126:
                {
                    key = 188;
                    break;
                }
                case 127:
                {
                    key = 254;
                    break;
                }
                case 128:
                {
                    key = 58;
                    break;
                }
                case 129:
                {
                    key = 6;
                    break;
                }
                case 130:
                {
                    key = 159;
                    break;
                }
                case 131:
                {
                    key = 49;
                    break;
                }
                case 132:
                {
                    key = 108;
                    break;
                }
                case 133:
                {
                    key = 79;
                    break;
                }
                case 134:
                {
                    key = 184;
                    break;
                }
                case 135:
                {
                    key = 232;
                    break;
                }
                case 136:
                {
                    key = 67;
                    break;
                }
                case 137:
                {
                    key = 31;
                    break;
                }
                case 138:
                {
                    key = 84;
                    break;
                }
                case 139:
                {
                    key = 35;
                    break;
                }
                case 140:
                {
                    key = 103;
                    break;
                }
                case 141:
                {
                    key = 133;
                    break;
                }
                case 142:
                {
                    key = 211;
                    break;
                }
                case 143:
                {
                    key = 233;
                    break;
                }
                case 144:
                {
                    key = 32;
                    break;
                }
                case 145:
                {
                    key = 124;
                    break;
                }
                case 146:
                {
                    key = 243;
                    break;
                }
                case 147:
                {
                    key = 175;
                    break;
                }
                case 148:
                {
                    key = 121;
                    break;
                }
                case 149:
                {
                    key = 140;
                    break;
                }
                case 150:
                {
                    key = 146;
                    break;
                }
                case 151:
                {
                    key = 87;
                    break;
                }
                case 152:
                {
                    key = 52;
                    break;
                }
                case 153:
                {
                    key = 224;
                    break;
                }
                case 154:
                {
                    key = 156;
                    break;
                }
                case 155:
                {
                    key = 9;
                    break;
                }
                case 156:
                {
                    key = 193;
                    break;
                }
                case 157:
                {
                    key = 147;
                    break;
                }
                case 158:
                {
                    key = 104;
                    break;
                }
                case 159:
                {
                    key = 42;
                    break;
                }
                case 160:
                {
                    key = 179;
                    break;
                }
                case 161:
                {
                    key = 94;
                    break;
                }
                case 162:
                {
                    key = 241;
                    break;
                }
                case 163:
                {
                    key = 144;
                    break;
                }
                case 164:
                {
                    key = 220;
                    break;
                }
                case 165:
                {
                    key = 95;
                    break;
                }
                case 166:
                {
                    key = 105;
                    break;
                }
                case 167:
                {
                    key = 100;
                    break;
                }
                case 168:
                {
                    key = 130;
                    break;
                }
                case 169:
                {
                    key = 107;
                    break;
                }
                case 170:
                {
                    key = 101;
                    break;
                }
                case 171:
                {
                    key = 160;
                    break;
                }
                case 172:
                {
                    key = 11;
                    break;
                }
                case 173:
                {
                    key = 15;
                    break;
                }
                case 174:
                {
                    key = 109;
                    break;
                }
                case 175:
                {
                    key = 196;
                    break;
                }
                case 176:
                {
                    key = 177;
                    break;
                }
                case 177:
                {
                    key = 201;
                    break;
                }
                case 178:
                {
                    key = 82;
                    break;
                }
                case 179:
                {
                    key = 209;
                    break;
                }
                case 180:
                {
                    key = 168;
                    break;
                }
                case 181:
                {
                    key = 19;
                    break;
                }
                case 182:
                {
                    key = 71;
                    break;
                }
                case 183:
                {
                    key = 213;
                    break;
                }
                case 184:
                {
                    key = 215;
                    break;
                }
                case 185:
                {
                    key = 36;
                    break;
                }
                case 186:
                {
                    key = 81;
                    break;
                }
                case 187:
                {
                    key = 173;
                    break;
                }
                case 188:
                {
                    key = 102;
                    break;
                }
                case 189:
                {
                    key = 114;
                    break;
                }
                case 190:
                {
                    key = 98;
                    break;
                }
                case 191:
                {
                    key = 236;
                    break;
                }
                case 192:
                {
                    key = 27;
                    break;
                }
                case 193:
                {
                    key = 205;
                    break;
                }
                case 194:
                {
                    key = 44;
                    break;
                }
                case 195:
                {
                    key = 137;
                    break;
                }
                case 196:
                {
                    key = 131;
                    break;
                }
                case 197:
                {
                    key = 41;
                    break;
                }
                case 198:
                {
                    key = 43;
                    break;
                }
                case 199:
                {
                    key = 223;
                    break;
                }
                case 200:
                {
                    key = 8;
                    break;
                }
                case 201:
                {
                    key = 182;
                    break;
                }
                case 202:
                {
                    key = 77;
                    break;
                }
                case 203:
                {
                    key = 70;
                    break;
                }
                case 204:
                {
                    key = 33;
                    break;
                }
                case 205:
                {
                    key = 250;
                    break;
                }
                case 206:
                {
                    key = 132;
                    break;
                }
                case 207:
                {
                    key = 164;
                    break;
                }
                case 208:
                {
                    key = 18;
                    break;
                }
                case 209:
                {
                    key = 235;
                    break;
                }
                case 210:
                {
                    key = 24;
                    break;
                }
                case 211:
                {
                    key = 151;
                    break;
                }
                case 212:
                {
                    key = 10;
                    break;
                }
                case 213:
                {
                    key = 126;
                    break;
                }
                case 214:
                {
                    key = 228;
                    break;
                }
                case 215:
                {
                    key = 238;
                    break;
                }
                case 216:
                {
                    key = 230;
                    break;
                }
                case 217:
                {
                    key = 78;
                    break;
                }
                case 218:
                {
                    key = 63;
                    break;
                }
                case 219:
                {
                    key = 3;
                    break;
                }
                case 220:
                {
                    key = 28;
                    break;
                }
                case 221:
                {
                    key = 218;
                    break;
                }
                case 222:
                {
                    key = 251;
                    break;
                }
                case 223:
                {
                    key = 174;
                    break;
                }
                case 224:
                {
                    key = 183;
                    break;
                }
                case 225:
                {
                    key = 64;
                    break;
                }
                case 226:
                {
                    key = 139;
                    break;
                }
                case 227:
                {
                    key = 142;
                    break;
                }
                case 228:
                {
                    key = 97;
                    break;
                }
                case 229:
                {
                    key = 208;
                    break;
                }
                case 230:
                {
                    key = 13;
                    break;
                }
                case 231:
                {
                    key = 55;
                    break;
                }
                case 232:
                {
                    key = 93;
                    break;
                }
                case 233:
                {
                    key = 148;
                    break;
                }
                case 234:
                {
                    key = 204;
                    break;
                }
                case 235:
                {
                    key = 51;
                    break;
                }
                case 236:
                {
                    key = 86;
                    break;
                }
                case 237:
                {
                    key = 170;
                    break;
                }
                case 238:
                {
                    key = 22;
                    break;
                }
                case 239:
                {
                    key = 134;
                    break;
                }
                case 240:
                {
                    key = 113;
                    break;
                }
                case 241:
                {
                    key = 161;
                    break;
                }
                case 242:
                {
                    key = 249;
                    break;
                }
                case 243:
                {
                    key = 225;
                    break;
                }
                case 244:
                {
                    key = 119;
                    break;
                }
                case 245:
                {
                    key = 45;
                    break;
                }
                case 246:
                {
                    key = 69;
                    break;
                }
                case 247:
                {
                    key = 178;
                    break;
                }
                case 248:
                {
                    key = 4;
                    break;
                }
                case 249:
                {
                    key = 115;
                    break;
                }
                case 250:
                {
                    key = 127;
                    break;
                }
                case 251:
                {
                    key = 227;
                    break;
                }
                case 252:
                {
                    key = 16;
                    break;
                }
                case 253:
                {
                    key = 62;
                    break;
                }
                case 254:
                {
                    key = 190;
                    break;
                }
                // Only the value 255 reaches the default, since the mask keeps the switch value
                // between 0 and 255 and cases cover 0 to 254.
                default:
                    key = 135;
            }
            // seed combines original and id; only its two low bytes are used below.
            int seed = original ^ id;
            // Low byte of seed minus the key, brought back into 0 to 255. A low byte of 10 with
            // key 56 gives -46, which becomes 210.
            int mask = (seed & 0xFF) - key;
            if (mask < 0) {
                mask += 256;
            }
            // Second byte of seed minus the key, adjusted into 0 to 255 the same way; this mask
            // serves the odd positions.
            int keystream = ((seed & 0x0000FFFF) >>> 8) - key;
            if (keystream < 0) {
                keystream += 256;
            }
            // Even positions use the first mask and odd positions the second, so the two streams
            // advance independently.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ mask);
                    // After each use the mask rotates right by 3 within 8 bits and absorbs the
                    // decoded character's low byte. For mask 0x01, the rotation gives 0x20 before
                    // the XOR, so each output depends on all earlier characters of its stream.
                    mask = ((mask >>> 3) | (mask << 5)) & 0xFF;
                    mask ^= chars[i] & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ keystream);
                    keystream = ((keystream >>> 3) | (keystream << 5)) & 0xFF;
                    keystream ^= chars[i] & 0xFF;
                }
            }
            // Interned and stored, so later calls for this index skip decoding and return the same
            // String instance.
            cache[index] = new String(chars).intern();
        }
        // Returns the cached text whether it was decoded just now or earlier.
        return cache[index];
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // it is; callers write throw sneakyThrow(t) so the compiler accepts a path that never
        // returns.
        throw (T) thrown;
    }
}
