/*
 * Builds the option entries for a remote guest session and loads tips for it asynchronously,
 * recording state through a set of record calls as it goes. Nearly every field access and call is
 * resolved at run time by ReflectionHelper from a numeric id plus a seed, and each step's extra
 * key argument is the caller's seed XORed with a fixed constant. The constructor derives the
 * identity and enabled flags, creates the RemoteProxy, builds the entries, marks each one false in
 * a map, checks the cache and then runs updateState, in that order. loadTipsAsync starts a request
 * through the proxy while holding a lock on an ActionScope object, then attaches a handler that
 * records success or failure. Text comes from a static table that decode decrypts and caches one
 * slot at a time.
 */
package com.intellij.ide.remote;

import com.intellij.account.results.CompletionHandler;
import com.intellij.ide.remote.ActivationInfo;
import com.intellij.ide.background.ConfigSource;
import com.intellij.ide.remote.config.TipsMode;
import com.intellij.ide.dialogs.ActionScope;
import com.intellij.ide.dialogs.ActionTitle;
import com.intellij.ide.dialogs.RemoteProxy;
import com.intellij.ide.fusEvents.LayoutSpec;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Each public GuestSession method takes a long seed and hands it to ReflectionHelper to resolve
 * the field or method it uses, so the same seed has to reach every lookup within one call.
 */
public class SubscriptionTipsService extends BaseRemoteAction implements GuestSession {
    /**
     * Assigned only on the last step of the static initializer, just before the loop there exits,
     * so it is set once class initialization has finished.
     */
    private static final Logger LOG;
    /**
     * Set in the constructor to whether the activation passed in equals the ActivationInfo
     * returned by the reflective call on consent.
     */
    private final boolean sameUser;
    /**
     * Holds the Boolean returned by the reflective check on consent with the activation,
     * auto-unboxed when it is stored.
     */
    private final boolean enabled;
    /**
     * Stored exactly as passed in; no statement in this class reads it directly.
     */
    @NotNull
    private final Executor executor;
    /**
     * No statement in this class assigns it directly, and it is not final, so only a reflective
     * set can give it a value.
     */
    @NotNull
    private RemoteProxy settingsStore;
    /**
     * Taken from the constructor argument; the public constructor fills that argument through
     * getAppInfo.
     */
    @NotNull
    private final ApplicationInfoEx appInfo;
    /**
     * Insertion-ordered map, so iterating it follows the order in which keys were first put.
     */
    private final Map<String, Boolean> cachedFlags = new LinkedHashMap<>();
    /**
     * Holds the list returned by the reflective entry-builder call during construction.
     */
    private final List<OptionItem> entries;
    /**
     * Result of the static reflective cache check, which is given the activation and the config
     * source.
     */
    private final boolean fromCache;
    /**
     * Filled with 21 slots by the static initializer; decode reads one slot at a time and never
     * changes it.
     */
    private static final String[] encodedStrings;
    /**
     * Starts with 21 null slots; decode fills a slot the first time it is asked for it and returns
     * the cached string on later calls.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table read by decode.
    static {
        // The table has room for exactly 21 decoded chunks, and count is the next free slot.
        String[] table = new String[21];
        int count = 0;
        // Chunks are read length-prefixed: after each chunk, the char at the next offset gives the
        // length of the chunk that follows.
        String packed = "";
        int packedLength = ""
                .length();
        // A char literal used as an int, so the first chunk length is that character's code value,
        // not the digit it shows.
        char chunkLength = '5';
        int offset = -1;
        // The outer label lets a finished chunk go straight to the next one, and lets the last
        // chunk of the second input leave all loops at once.
        outer: while (true) {
            int seed = 37;
            // Offset starts at -1 and moves forward one place, which skips the length char that
            // the current chunk length came from.
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int limit = charCount;
                char[] buffer = chars;
                int mask = seed;
                int done;
                // A chunk of one char or none is flagged finished right away, so it skips the XOR
                // loop and is stored unchanged.
                if (charCount <= 1) {
                    done = 0;
                } else {
                    done = 1;
                }
                while (true) {
                    if (done != 0) {
                        int savedLimit = limit;
                        char[] savedBuffer = buffer;
                        int savedMask = mask;
                        limit = savedLimit;
                        // The chunk is finished once the running position reaches its length; the
                        // buffer has then been transformed in place.
                        if (savedLimit <= position) {
                            // Interning gives one shared String instance for equal table entries.
                            String decoded = new String(buffer).intern();
                            int finalLimit = limit;
                            // Pass -1 works through the first packed input; pass 0 works through
                            // the second, and only pass 0 can end the initializer.
                            switch (currentPass) {
                                case 0:
                                    table[count++] = decoded;
                                    // If more chars are left after this chunk, the char at the new
                                    // offset is the next chunk length and decoding goes on in the
                                    // same pass.
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    // The static finals are assigned exactly once, here, at the
                                    // end of the second input, and then break outer leaves every
                                    // loop.
                                    encodedStrings = table;
                                    decodedStrings = new String[21];
                                    LOG = Logger.getInstance(SubscriptionTipsService.class);
                                    break outer;
                                default:
                                    // During the first pass the decoded chunk is stored and the
                                    // next length is read; continue outer restarts with seed 37
                                    // for that chunk.
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    // When the first input runs out, the state switches to the
                                    // second input and offset goes back to -1 for it.
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0015';
                                    offset = -1;
                                    break;
                            }
                            // The second input is decoded with mask 23 rather than 37, and pass 0
                            // sends its chunks to the case that can finish.
                            seed = 23;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        done = 0;
                        continue;
                    }
                    int currentMask = mask;
                    char[] target = buffer;
                    int index = position;
                    while (true) {
                        char[] out = target;
                        int at = index;
                        int maskValue = currentMask;
                        char original = target[index];
                        int salt;
                        // The salt cycles through seven constants by position, so chars 0 and 7 of
                        // a chunk use the same salt.
                        switch (position % 7) {
                            case 0:
                                salt = 28;
                                break;
                            case 1:
                                salt = 86;
                                break;
                            case 2:
                                salt = 76;
                                break;
                            case 3:
                                salt = 8;
                                break;
                            case 4:
                                salt = 79;
                                break;
                            case 5:
                                salt = 36;
                                break;
                            default:
                                salt = 75;
                                break;
                        }
                        // Each char is XORed with mask ^ salt in place; XORing again with the same
                        // values would give back the original char.
                        out[at] = (char) (original ^ (maskValue ^ salt));
                        position++;
                        // With a non-zero mask the loop handles one char and then goes back to the
                        // length check, so chars are processed one by one.
                        if (mask != 0) {
                            done = 1;
                            break;
                        }
                        currentMask = mask;
                        target = buffer;
                        index = mask;
                    }
                }
            }
        }
    }

    /**
     * Assigns the final fields in a fixed order and runs two reflective calls on this before the
     * last field is set, so those calls see fromCache still holding its default false.
     */
    SubscriptionTipsService(@NotNull long seed, @NotNull ActivationInfo activation, @NotNull ActionScope consent,
            @NotNull ConfigSource source, @NotNull Executor exec, @NotNull ApplicationInfoEx appInfoEx,
            @NotNull ActionTitle title) {
        // The superclass receives its own seed variant, while key2 to key7 below each serve
        // exactly one reflective step of this constructor.
        super(activation, consent, seed ^ 0x2fb8ad313784L, source, title);
        long key2 = seed ^ 0x7ecb2876d339L;
        long key3 = seed ^ 0x556a8dad7eceL;
        long key4 = seed ^ 0x4648eb059acaL;
        long key5 = seed ^ 0x404c8471aff1L;
        long key6 = seed ^ 0x1c506fe05df5L;
        long key7 = seed ^ 0x4fffcfa41986L;
        try {
            // Each reflective call wraps its arguments through ReflectionHelper.args, with the
            // derived key as the last argument.
            Object[] activationArgs = ReflectionHelper.args(key2);
            Method activationGetter = ReflectionHelper.method(5107133002944669181L, seed);
            ActivationInfo current;
            try {
                current = (ActivationInfo) activationGetter.invoke(consent, activationArgs);
            } catch (InvocationTargetException e) {
                // Unwrapping the InvocationTargetException rethrows what the invoked method itself
                // threw, so callers do not see the reflection wrapper.
                throw e.getTargetException();
            }
            // Uses ActivationInfo.equals, so two different instances that compare equal still
            // count as the same user.
            sameUser = activation.equals(current);
            // The enabled check gets the activation and key3; the Boolean it returns is unboxed,
            // so a null result would raise NullPointerException.
            Object[] enabledArgs = ReflectionHelper.args(activation, key3);
            Method enabledCheck = ReflectionHelper.method(4976704323154043503L, seed);
            boolean isEnabled;
            try {
                isEnabled = (Boolean) enabledCheck.invoke(consent, enabledArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            enabled = isEnabled;
            executor = exec;
            // The proxy is built from the same source, consent and activation the constructor
            // received, plus its own key.
            RemoteProxy proxy = new RemoteProxy(source, key4, consent, activation);
            // Written through a field resolved by id rather than by a plain assignment.
            ReflectionHelper.field(4982745750822816069L, seed).set(this, proxy);
            appInfo = appInfoEx;
            // The builder is invoked on this with the activation, consent and key5, and the list
            // it returns becomes entries.
            Object[] entryArgs = ReflectionHelper.args(activation, consent, key5);
            Method entryBuilder = ReflectionHelper.method(4981078820883672634L, seed);
            List builtEntries;
            try {
                builtEntries = (List) entryBuilder.invoke(this, entryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            entries = builtEntries;
            ((List) ReflectionHelper.field(4983018470566778970L, seed).get(this)).forEach((Consumer<OptionItem>) option -> {
                try {
                    // Lambdas use their own fixed seed, since the constructor's seed is not
                    // captured for these lookups.
                    long optionSeed = 85361759601389L;
                    Object flagMap = ReflectionHelper.field(-4591455361049948101L, optionSeed).get(this);
                    Object[] keyArgs = ReflectionHelper.noArgs();
                    Method keyGetter = ReflectionHelper.method(-4591847539176205905L, optionSeed);
                    Object optionKey;
                    try {
                        optionKey = keyGetter.invoke(option, keyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Every key is stored with false, so each listed option starts unset; a
                    // duplicate key simply ends up holding false once.
                    Object[] putArgs = ReflectionHelper.args(optionKey, Boolean.valueOf(false));
                    Method put = ReflectionHelper.method(-4363319427032699410L, optionSeed);
                    try {
                        put.invoke(flagMap, putArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable undeclared) {
                    // A lambda passed to forEach cannot throw checked exceptions, so sneakyThrow
                    // rethrows them unchanged as unchecked.
                    throw sneakyThrow(undeclared);
                }
            });
            // The cache check is static (invoked with a null target) and takes key6, the
            // activation and the source.
            Object[] cacheArgs = ReflectionHelper.args(key6, activation, source);
            Method cacheCheck = ReflectionHelper.method(5107405107538180956L, seed);
            boolean cached;
            try {
                // The returned Boolean is unboxed here, so a null result would surface as
                // NullPointerException.
                cached = (Boolean) cacheCheck.invoke(null, cacheArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            fromCache = cached;
            // The state update runs last, after every final field has been assigned.
            Object[] stateArgs = ReflectionHelper.args(key7);
            Method stateUpdate = ReflectionHelper.method(4981023248030198555L, seed);
            try {
                // This reflective call on this runs the state update with key7, the step that
                // follows the cache check.
                stateUpdate.invoke(this, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            // Every throwable, checked ones included, leaves the constructor unchanged through
            // sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Public entry point that derives the private constructor's seed and resolves the application
     * info before delegating.
     */
    public SubscriptionTipsService(@NotNull ActivationInfo activation,
            @NotNull ActionScope consent, @NotNull long seed, @NotNull ConfigSource source,
            @NotNull Executor executor, @NotNull ActionTitle title) {
        // The two seed variants are different XOR results of the caller's seed, one for the
        // private constructor and one for getAppInfo.
        this(seed ^ 0x3c1a53be28ffL, activation, consent, source,
                executor, getAppInfo(seed ^ 0x7cabcbeef511L), title);
    }

    /**
     * Makes three record calls on this, each with a key read from a static field, a value and the
     * same key1; the second and third values depend on whether getStrings returned null.
     */
    private void updateState(long seed) {
        try {
            long key1 = seed ^ 0x5c0c09029de0L;
            // The returned array is only ever compared with null; that choice decides how the
            // second and third values below are formed.
            String[] flow = StringTable.getStrings();
            // The first key comes from a static field, and its value from a static lookup applied
            // to a field of this.
            Object firstKey = ReflectionHelper.field(6674769220111281370L, seed).get(null);
            Object[] valueArgs = ReflectionHelper.args(ReflectionHelper.field(6674742678664757724L, seed)
                    .get(this));
            Method valueLookup = ReflectionHelper.method(6674238826617014729L, seed);
            Object firstValue;
            try {
                firstValue = valueLookup.invoke(null, valueArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // All three record calls resolve to the same method id, so they differ only in their
            // key and value arguments.
            Object[] firstArgs = ReflectionHelper.args(firstKey, firstValue, key1);
            Method firstRecord = ReflectionHelper.method(6869358308623021738L, seed);
            String[] flowCopy;
            try {
                firstRecord.invoke(this, firstArgs);
                // flowCopy is assigned only once the first record call returns normally; if that
                // call throws, the method leaves and the value is never used.
                flowCopy = flow;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            StringTable secondKey = (StringTable) ReflectionHelper.field(6668526608766518416L, seed).get(null);
            // The boolean field is turned into 0 or 1 so it can be boxed as an Integer below.
            int secondValue = ReflectionHelper.field(6675207243303554409L, seed).getBoolean(this) ? 1 : 0;
            Integer secondBoxed;
            // With a non-null array, false gives null and true gives 30; with a null array the raw
            // 0 or 1 is boxed, for example true gives 1.
            if (flowCopy != null && secondValue == 0) {
                secondBoxed = null;
            } else {
                if (flowCopy != null) {
                    secondValue = 30;
                }
                secondBoxed = secondValue;
            }
            Object[] secondArgs = ReflectionHelper.args(secondKey, secondBoxed, key1);
            Method secondRecord = ReflectionHelper.method(6869358308623021738L, seed);
            try {
                secondRecord.invoke(this, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Reads the same boolean field again as the second step, here to form a Boolean value.
            StringTable thirdKey = (StringTable) ReflectionHelper.field(6674866080013727257L, seed).get(null);
            boolean thirdValue = ReflectionHelper.field(6675207243303554409L, seed).getBoolean(this);
            // With a non-null array a false value is replaced by a second boolean field, so the
            // result is the OR of the two fields; with a null array only the first field counts.
            if (flowCopy != null && !thirdValue) {
                thirdValue = ReflectionHelper.field(6675290229086648785L, seed).getBoolean(this);
            }
            Object[] thirdArgs = ReflectionHelper.args(thirdKey, Boolean.valueOf(thirdValue), key1);
            Method thirdRecord = ReflectionHelper.method(6869358308623021738L, seed);
            try {
                thirdRecord.invoke(this, thirdArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            // Reflective and checked failures leave unchanged through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Fails fast when the looked-up item reports busy, otherwise records a start entry and starts
     * a full or key-filtered request through the proxy, returning the stage produced after a
     * record handler is attached.
     */
    @Override
    public CompletionStage<Void> loadTipsAsync() {
        try {
            // A fixed seed is used because this method takes no seed argument; key1 to key6 each
            // serve one step.
            long seed = 94582886189679L;
            long key1 = seed ^ 0x62204ae6654cL;
            long key2 = seed ^ 0x454671ca135eL;
            long key3 = seed ^ 0x2254baa88985L;
            long key4 = seed ^ 0x34f934b6374L;
            long key5 = seed ^ 0xa3430d30522L;
            long key6 = seed ^ 0x5c0670f24b92L;
            // The item lookup is called on this with a value from a static field and key1, and its
            // result must be an ActionItem or the cast fails.
            Object[] itemArgs = ReflectionHelper.args(ReflectionHelper.field(5190196864035406939L, seed)
                    .get(null), key1);
            Method itemLookup = ReflectionHelper.method(5471188122581080139L, seed);
            Object found;
            try {
                found = itemLookup.invoke(this, itemArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Everything after this depends on the item: the busy check and, later, the mode that
            // picks the request kind.
            ActionItem item = (ActionItem) found;
            Object[] busyArgs = ReflectionHelper.args(key2);
            Method busyCheck = ReflectionHelper.method(5202546977592891849L, seed);
            boolean busy;
            try {
                busy = (Boolean) busyCheck.invoke(item, busyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A busy item stops the load before any request starts: the message is logged as an
            // error and thrown.
            if (busy) {
                // The two int arguments are constant expressions that, with the seed, pick the
                // table slot and the decode key.
                String message = decode(-883673940 - -(char) -3297, 883673940 - (char) -3453, (int) seed);
                ((Logger) ReflectionHelper.field(5243637251819732214L, seed).get(null)).error(message);
                // The exception carries the same decoded text that was logged, so the log and the
                // caller see one message.
                throw new IllegalStateException(message);
            }
            // Starts a chain of reflective calls on an object read from a field: a no-argument
            // call, a second one on its result, then calls taking the predicate and the mapping
            // function.
            Object flags = ReflectionHelper.field(5243812896500127929L, seed).get(this);
            Object[] entrySetArgs = ReflectionHelper.noArgs();
            Method entrySetGetter = ReflectionHelper.method(5472826245371506414L, seed);
            Object flagEntries;
            try {
                flagEntries = entrySetGetter.invoke(flags, entrySetArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] streamArgs = ReflectionHelper.noArgs();
            Method streamGetter = ReflectionHelper.method(5201722960401555960L, seed);
            Object entryStream;
            try {
                entryStream = streamGetter.invoke(flagEntries, streamArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The predicate returns the Boolean from a no-argument call on each entry;
            // auto-unboxing means a null there throws NullPointerException, which the catch passes
            // on.
            Object[] filterArgs = ReflectionHelper.args((Predicate<Map.Entry>) entry -> {
                try {
                    long entrySeed = 17554218577891L;
                    Object[] valueArgs = ReflectionHelper.noArgs();
                    Method valueGetter = ReflectionHelper.method(7962224264384241051L, entrySeed);
                    Object value;
                    try {
                        value = valueGetter.invoke(entry, valueArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The cast then unboxing to the predicate's boolean is where a non-Boolean or
                    // null value would fail.
                    return (Boolean) value;
                } catch (Throwable undeclared) {
                    throw sneakyThrow(undeclared);
                }
            });
            Method filter = ReflectionHelper.method(5218125183168500543L, seed);
            Object setEntries;
            try {
                setEntries = filter.invoke(entryStream, filterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Maps each entry to the String from a no-argument call on it; a non-String result
            // fails the cast with ClassCastException.
            Object[] mapArgs = ReflectionHelper.args((Function<Map.Entry, String>) entry -> {
                try {
                    long entrySeed = 78399894692706L;
                    Object[] keyArgs = ReflectionHelper.noArgs();
                    Method keyGetter = ReflectionHelper.method(-6702344604707751741L, entrySeed);
                    Object key;
                    try {
                        key = keyGetter.invoke(entry, keyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    return (String) key;
                } catch (Throwable undeclared) {
                    throw sneakyThrow(undeclared);
                }
            });
            Method map = ReflectionHelper.method(5447003418598810297L, seed);
            Object setKeys;
            try {
                setKeys = map.invoke(setEntries, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The chain ends in a no-argument call whose result is cast to List, giving the keys
            // used by the filtered request below.
            Object[] collectArgs = ReflectionHelper.noArgs();
            Method collect = ReflectionHelper.method(5217903576733817997L, seed);
            List enabledKeys;
            try {
                enabledKeys = (List) collect.invoke(setKeys, collectArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            boolean matchesMode;
            Object startKey = ReflectionHelper.field(5203206048297410995L, seed).get(null);
            Object[] startValueArgs = ReflectionHelper.noArgs();
            Method startValueGetter = ReflectionHelper.method(5191811698388557399L, seed);
            Object startValue;
            try {
                startValue = startValueGetter.invoke(null, startValueArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A start entry is recorded before the mode is read and before any request starts, so
            // it is in place even when a later step throws.
            Object[] startArgs = ReflectionHelper.args(startKey, startValue, key3);
            Method startRecord = ReflectionHelper.method(5418290655450391247L, seed);
            try {
                startRecord.invoke(this, startArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] modeArgs = ReflectionHelper.args(key4);
            Method modeGetter = ReflectionHelper.method(5202906742006603721L, seed);
            Object mode;
            try {
                mode = modeGetter.invoke(item, modeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Reference comparison against the TipsMode in a static field, so only that exact
            // instance selects the full reload.
            matchesMode = mode == (TipsMode) ReflectionHelper.field(5413964717235228808L, seed).get(null);
            // Copied into an effectively final local so the completion handler can capture it.
            boolean fullReload = matchesMode;
            CompletableFuture future;
            // Starting the request and attaching its handler both happen while holding the lock on
            // an ActionScope read from a field, so two loads on the same scope cannot interleave
            // those steps.
            synchronized ((ActionScope) ReflectionHelper.field(5202938852469418756L, seed).get(this)) {
                CompletableFuture request;
                // A full reload calls the proxy with key5 alone; otherwise the proxy gets key6
                // together with the filtered key list.
                if (fullReload) {
                    Object proxy = ReflectionHelper.field(5243726513088464038L, seed).get(this);
                    Object[] reloadArgs = ReflectionHelper.args(key5);
                    Method reload = ReflectionHelper.method(5196105317020239445L, seed);
                    try {
                        request = (CompletableFuture) reload.invoke(proxy, reloadArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } else {
                    Object proxy = ReflectionHelper.field(5243726513088464038L, seed).get(this);
                    Object[] fetchArgs = ReflectionHelper.args(key6, enabledKeys);
                    Method fetch = ReflectionHelper.method(5196516417188292124L, seed);
                    try {
                        request = (CompletableFuture) fetch.invoke(proxy, fetchArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // Copied into a local so both branches hand the same variable to the attach call
                // below.
                CompletableFuture pending = request;
                // The handler, passed together with a value read from a field of this, records the
                // result or the error.
                Object[] handlerArgs = ReflectionHelper.args((BiFunction<CompletionHandler, Throwable, Void>) (result, error) -> {
                    try {
                        long handlerSeed = 89910969359045L;
                        long layoutKey = handlerSeed ^ 0x41b375119090L;
                        long reportKey = handlerSeed ^ 0x2597769e192fL;
                        long clearKey = handlerSeed ^ 0x7914322bbe32L;
                        long errorKey = handlerSeed ^ 0x5a3a2eb70c6bL;
                        // When getStrings returns null the handler skips both recording branches
                        // and goes straight to the error record, which then gets a null error on
                        // success.
                        String[] flow = StringTable.getStrings();
                        if (flow != null) {
                            // Success path: apply the layout, record the wrapped result, then
                            // clear the error key with null, and stop.
                            if (error == null) {
                                LayoutSpec layout;
                                // The layout spec comes from one of two static fields, picked by
                                // the fullReload flag captured when the request started.
                                if (fullReload) {
                                    layout = (LayoutSpec) ReflectionHelper.field(-2830838391604387565L,
                                            handlerSeed).get(null);
                                } else {
                                    layout = (LayoutSpec) ReflectionHelper.field(-2836400495417891320L,
                                            handlerSeed).get(null);
                                }
                                Object[] layoutArgs = ReflectionHelper.args(layout, layoutKey);
                                Method applyLayout = ReflectionHelper.method(-2836984375130693530L, handlerSeed);
                                try {
                                    applyLayout.invoke(this, layoutArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // The result is wrapped by a static call before it is recorded
                                // under the key from a static field.
                                Object resultKey = ReflectionHelper.field(-2837400159659691751L, handlerSeed)
                                        .get(null);
                                Object[] wrapArgs = ReflectionHelper.args(result);
                                Method wrap = ReflectionHelper.method(-2839107893436426687L, handlerSeed);
                                Object wrapped;
                                try {
                                    wrapped = wrap.invoke(null, wrapArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] outcomeArgs = ReflectionHelper.args(resultKey, wrapped, reportKey);
                                Method recordOutcome = ReflectionHelper.method(-2622320496149597595L, handlerSeed);
                                try {
                                    recordOutcome.invoke(this, outcomeArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // The key read here is the same static field that the error path
                                // records the description under, so a success resets it to null.
                                Object[] clearArgs = ReflectionHelper.args(ReflectionHelper.field(-2835655876324899747L,
                                        handlerSeed).get(null), null, clearKey);
                                Method clear = ReflectionHelper.method(-2836801739849746001L, handlerSeed);
                                try {
                                    clear.invoke(this, clearArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // Returning null ends the success path without reaching the error
                                // record below.
                                return null;
                            }
                            // Error path with a non-null array: the result key is first recorded
                            // with the wrapped null, then control falls through to the error
                            // record.
                            Object resultKey = ReflectionHelper.field(-2837400159659691751L, handlerSeed).get(null);
                            Object[] wrapArgs = ReflectionHelper.args((Object) null);
                            Method wrap = ReflectionHelper.method(-2839107893436426687L, handlerSeed);
                            Object wrapped;
                            try {
                                wrapped = wrap.invoke(null, wrapArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] outcomeArgs = ReflectionHelper.args(resultKey, wrapped, reportKey);
                            Method recordOutcome = ReflectionHelper.method(-2622320496149597595L, handlerSeed);
                            try {
                                recordOutcome.invoke(this, outcomeArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        // The error is turned into a description by a static call with errorKey,
                        // then recorded under the shared error key with reportKey.
                        Object errorField = ReflectionHelper.field(-2835655876324899747L, handlerSeed).get(null);
                        Object[] describeArgs = ReflectionHelper.args(error, errorKey);
                        Method describe = ReflectionHelper.method(-2836743748552403865L, handlerSeed);
                        Object description;
                        try {
                            description = describe.invoke(null, describeArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // reportKey is used for the result and error records in every branch,
                        // while clearKey and layoutKey serve only the success path.
                        Object[] errorArgs = ReflectionHelper.args(errorField, description, reportKey);
                        Method recordError = ReflectionHelper.method(-2622320496149597595L, handlerSeed);
                        try {
                            recordError.invoke(this, errorArgs);
                            return null;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable undeclared) {
                        throw sneakyThrow(undeclared);
                    }
                }, ReflectionHelper.field(5243770838998611064L, seed).get(this));
                Method handle = ReflectionHelper.method(5191945361947944874L, seed);
                try {
                    // The stage returned is the one from the attach call on the pending request,
                    // not the raw request.
                    future = (CompletableFuture) handle.invoke(pending, handlerArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // Returned once the lock is released; the handler runs when the request completes, not
            // while the lock is held.
            return future;
        } catch (Throwable undeclared) {
            // Failures from the synchronous part, including the busy IllegalStateException, leave
            // unchanged through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Passes the name and the boxed flag to a two-argument call on an object read from a field,
     * with both resolved from the caller's seed.
     */
    @Override
    public void setOption(String string, boolean bl, long seed) {
        try {
            // The caller's seed must match what ReflectionHelper expects for these ids, or the
            // lookup resolves differently.
            Object target = ReflectionHelper.field(-5605013497610083766L, seed).get(this);
            Object[] optionArgs = ReflectionHelper.args(string, Boolean.valueOf(bl));
            Method store = ReflectionHelper.method(-5691632532487413857L, seed);
            try {
                store.invoke(target, optionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Looks the flag up in a map-like object read from a field and reports whether the stored
     * value is exactly Boolean.TRUE.
     */
    @Override
    public boolean isFlagSet(String flag, long seed) {
        try {
            // Calling equals on the constant keeps a null lookup result safe: a missing or null
            // entry yields false, as does a non-Boolean value.
            Boolean expected = Boolean.TRUE;
            Object flags = ReflectionHelper.field(-6407341786696026264L, seed).get(this);
            Object[] flagArgs = ReflectionHelper.args(flag);
            Method lookup = ReflectionHelper.method(-6622005716920696103L, seed);
            Object value;
            try {
                value = lookup.invoke(flags, flagArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return expected.equals(value);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads one boolean field of this, resolved from the caller's seed.
     */
    @Override
    public boolean isTipsEnabled(long seed) {
        try {
            // getBoolean needs a boolean or Boolean-compatible field, otherwise the reflective
            // read throws and sneakyThrow passes it on.
            return ReflectionHelper.field(-7028287406123564520L, seed).getBoolean(this);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Creates a subscription option and a tips option, then returns a default list, a pair of the
     * two, a list of them gated by application info, or an application-info value, depending on
     * two boolean fields, the seed sign and whether getStrings returned null.
     */
    @NotNull
    private List buildEntries(@NotNull ActivationInfo activation, @NotNull ActionScope consent, long seed) {
        try {
            long key1 = seed ^ 0x6de71ce557e2L;
            long key2 = seed ^ 0x2ffb570395daL;
            // Only its nullness matters here; together with the seed sign it decides which labeled
            // block each break reaches.
            String[] flow = StringTable.getStrings();
            // Decodes the subscription option id and its format text; the constant arithmetic only
            // picks table slots and keys.
            String subscriptionId = decode(858377430 + (char) -18174, -858508500 - -(char) -327, (int) seed);
            String subscriptionFormat = decode(858377430 + (char) -18171, 858508500 - (char) -11735, (int) seed);
            Object[] formatValues = new Object[1];
            Object[] nameArgs = ReflectionHelper.args(activation, key1);
            Method nameLookup = ReflectionHelper.method(-1648342712512433857L, seed);
            String displayName;
            try {
                displayName = (String) nameLookup.invoke(consent, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            formatValues[0] = displayName;
            // Formats the subscription text with the display name looked up from consent for this
            // activation as its only argument.
            Object[] textArgs = ReflectionHelper.args(subscriptionFormat, key2, formatValues);
            Method textFormat = ReflectionHelper.method(-1647156410579615065L, seed);
            String subscriptionText;
            try {
                subscriptionText = (String) textFormat.invoke(null, textArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Both options are built before any branching, so every path that returns a list can
            // use them.
            OptionItem subscriptionItem = new OptionItem(subscriptionId, subscriptionText);
            String tipsId = decode(858377430 + (char) -18172, 858508500 - (char) -10314, (int) seed);
            // The tips text is formatted from a decoded pattern with an empty argument array.
            Object[] tipsTextArgs = ReflectionHelper.args(decode(858377430 + (char) -18169, -858508500 - -(char) -10545,
                    (int) seed), key2, new Object[0]);
            Method tipsTextFormat = ReflectionHelper.method(-1647156410579615065L, seed);
            String tipsText;
            try {
                tipsText = (String) tipsTextFormat.invoke(null, tipsTextArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            OptionItem tipsItem = new OptionItem(tipsId, tipsText);
            // Nested labeled blocks pick one outcome: return defaults, return the pair, or go on
            // to read application info from a field.
            Object infoOwner;
            appInfoLookup: {
                resolveAppInfo: {
                    boolean enabledFlag;
                    listSelection: {
                        reuseFirstFlag: {
                            // First boolean field; with a non-null array, true jumps to the reuse
                            // step, false leads to reading the second field.
                            enabledFlag = ReflectionHelper.field(-1525569988274111714L, seed).getBoolean(this);
                            // With a null array the first field alone decides at the pair check
                            // below.
                            if (flow == null) {
                                break listSelection;
                            }
                            // True skips the second field and goes to the step that sets
                            // infoOwner.
                            if (enabledFlag) {
                                break reuseFirstFlag;
                            }
                            // Second boolean field; with a negative seed its value goes straight
                            // to the pair check.
                            enabledFlag = ReflectionHelper.field(-1525477087500185690L, seed).getBoolean(this);
                            // Under a non-negative seed and a non-null array: second field true
                            // goes on to the reuse step, false returns the defaults.
                            if (seed < 0L || flow == null) {
                                break listSelection;
                            }
                            if (enabledFlag) {
                                break reuseFirstFlag;
                            }
                            // Both fields false with a non-negative seed and a non-null array
                            // returns the result of a static no-argument call, without using the
                            // two options.
                            Object[] defaultArgs = ReflectionHelper.noArgs();
                            Method defaultEntries = ReflectionHelper.method(-1586222267101993134L, seed);
                            List defaults;
                            try {
                                defaults = (List) defaultEntries.invoke(null, defaultArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // This return skips the application-info checks and the option list
                            // entirely.
                            return defaults;
                        }
                        // From here on, infoOwner refers to this unless the field read below
                        // replaces it.
                        infoOwner = this;
                        // A non-positive seed leaves infoOwner as this and goes straight to the
                        // form lookup.
                        if (seed <= 0L) {
                            break appInfoLookup;
                        }
                        if (flow == null) {
                            break resolveAppInfo;
                        }
                        // Re-reads the first field: if it was true the path continues to the
                        // app-info field, if only the second field was true the pair is returned.
                        enabledFlag = ReflectionHelper.field(-1525569988274111714L, seed).getBoolean(infoOwner);
                    }
                    // When the deciding flag is false the two options are returned as a pair from
                    // a static two-argument call.
                    if (!enabledFlag) {
                        Object[] pairArgs = ReflectionHelper.args(subscriptionItem, tipsItem);
                        Method pairList = ReflectionHelper.method(-1525058229464788332L, seed);
                        List pair;
                        try {
                            pair = (List) pairList.invoke(null, pairArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        return pair;
                    }
                    infoOwner = this;
                }
                // Replaces infoOwner with the object read from a field of this, which the next
                // block casts to ApplicationInfoEx.
                infoOwner = ReflectionHelper.field(-1525326464300088498L, seed).get(infoOwner);
            }
            formLookup: {
                // A non-null form id lets the non-negative seed path go on to build the list; a
                // null one is replaced by the defaults and returned.
                Object subscriptionFormId = ((ApplicationInfoEx) infoOwner).getSubscriptionFormId();
                // With a negative seed the form id value is returned as the list itself, null or
                // not.
                if (seed >= 0L) {
                    if (subscriptionFormId != null) {
                        break formLookup;
                    }
                    Object[] defaultArgs = ReflectionHelper.noArgs();
                    Method defaultEntries = ReflectionHelper.method(-1586222267101993134L, seed);
                    try {
                        subscriptionFormId = defaultEntries.invoke(null, defaultArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // The cast to List is checked at run time, so a non-List form id throws
                // ClassCastException.
                return (List) subscriptionFormId;
            }
            // Fresh list that receives the subscription option only when tips are available, then
            // the tips option.
            ArrayList list = new ArrayList<>();
            addItems: {
                addTips: {
                    // The availability check reads application info again from the same field used
                    // for the form lookup.
                    boolean areSubscriptionTipsAvailable = ((ApplicationInfoEx) ReflectionHelper.field(-1525326464300088498L,
                            seed).get(this)).areSubscriptionTipsAvailable();
                    // A negative seed or a null array returns the empty list.
                    if (seed < 0L || flow == null) {
                        break addItems;
                    }
                    // Unavailable tips skip only the subscription option; the tips option is still
                    // added.
                    if (!areSubscriptionTipsAvailable) {
                        break addTips;
                    }
                    Object[] subscriptionArgs = ReflectionHelper.args(subscriptionItem);
                    Method addSubscription = ReflectionHelper.method(-1646170404449228277L, seed);
                    try {
                        addSubscription.invoke(list, subscriptionArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // The add call's Boolean result is unboxed and ignored, so the list ends as
                // [subscription, tips] or [tips].
                Object[] tipsArgs = ReflectionHelper.args(tipsItem);
                Method addTipsItem = ReflectionHelper.method(-1646170404449228277L, seed);
                try {
                    ((Boolean) addTipsItem.invoke(list, tipsArgs)).booleanValue();
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // Only the non-negative seed and non-null array path reaches here with items added.
            return list;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Resolves application info for the public constructor, reading the instance only while an
     * application exists.
     */
    private static ApplicationInfoEx getAppInfo(long seed) {
        String[] flow = StringTable.getStrings();
        ApplicationInfo info = null;
        String[] flowCopy = flow;
        // Without a running application info stays null and getInstance is never called.
        if (ApplicationManager.getApplication() != null) {
            info = ApplicationInfo.getInstance();
        }
        ApplicationInfo resolved;
        done: {
            fallback: {
                // With a null array the instance found above is returned as it is, which may be
                // null.
                resolved = info;
                // A null array returns at once, before any fallback, so the result can be null.
                if (flowCopy == null) {
                    break done;
                }
                if (resolved != null) {
                    break fallback;
                }
                // A non-null array with no instance falls back to the shadow instance from
                // ApplicationInfoImpl.
                info = ApplicationInfoImpl.getShadowInstance();
            }
            resolved = info;
        }
        // The result is cast to ApplicationInfoEx, so a non-null instance of another type throws
        // ClassCastException.
        return (ApplicationInfoEx) resolved;
    }

    // Decodes and caches one entry of the encoded string table.
    private static String decode(int index, int key, int seed) {
        // The slot comes from the low 16 bits of index ^ seed ^ 0x6da4 and must land in 0..20, or
        // the array access throws ArrayIndexOutOfBoundsException.
        int slot = (index ^ seed ^ 0x6da4) & 0xffff;
        // Lazy cache: a slot is decoded only on its first request, after which the stored string
        // is returned.
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int shift;
            // The low byte of the first encoded char picks one of 256 offsets, so an empty stored
            // string would fail here.
            switch (chars[0] & 0xff) {
                case 0: shift = 219; break;
                case 1: shift = 54; break;
                case 2: shift = 155; break;
                case 3: shift = 246; break;
                case 4: shift = 65; break;
                case 5: shift = 214; break;
                case 6: shift = 222; break;
                case 7: shift = 116; break;
                case 8: shift = 6; break;
                case 9: shift = 86; break;
                case 10: shift = 130; break;
                case 11: shift = 48; break;
                case 12: shift = 154; break;
                case 13: shift = 26; break;
                case 14: shift = 251; break;
                case 15: shift = 146; break;
                case 16: shift = 238; break;
                case 17: shift = 71; break;
                case 18: shift = 184; break;
                case 19: shift = 47; break;
                case 20: shift = 200; break;
                case 21: shift = 62; break;
                case 22: shift = 169; break;
                case 23: shift = 161; break;
                case 24: shift = 73; break;
                case 25: shift = 108; break;
                case 26: shift = 16; break;
                case 27: shift = 58; break;
                case 28: shift = 152; break;
                case 29: shift = 240; break;
                case 30: shift = 225; break;
                case 31: shift = 202; break;
                case 32: shift = 173; break;
                case 33: shift = 76; break;
                case 34: shift = 138; break;
                case 35: shift = 221; break;
                case 36: shift = 181; break;
                case 37: shift = 213; break;
                case 38: shift = 135; break;
                case 39: shift = 53; break;
                case 40: shift = 228; break;
                case 41: shift = 27; break;
                case 42: shift = 231; break;
                case 43: shift = 252; break;
                case 44: shift = 110; break;
                case 45: shift = 0; break;
                case 46: shift = 21; break;
                case 47: shift = 175; break;
                case 48: shift = 127; break;
                case 49: shift = 157; break;
                case 50: shift = 144; break;
                case 51: shift = 15; break;
                case 52: shift = 158; break;
                case 53: shift = 1; break;
                case 54: shift = 42; break;
                case 55: shift = 190; break;
                case 56: shift = 192; break;
                case 57: shift = 124; break;
                case 58: shift = 183; break;
                case 59: shift = 156; break;
                case 60: shift = 253; break;
                case 61: shift = 107; break;
                case 62: shift = 24; break;
                case 63: shift = 66; break;
                case 64: shift = 239; break;
                case 65: shift = 245; break;
                case 66: shift = 115; break;
                case 67: shift = 227; break;
                case 68: shift = 92; break;
                case 69: shift = 122; break;
                case 70: shift = 91; break;
                case 71: shift = 230; break;
                case 72: shift = 150; break;
                case 73: shift = 233; break;
                case 74: shift = 160; break;
                case 75: shift = 142; break;
                case 76: shift = 111; break;
                case 77: shift = 149; break;
                case 78: shift = 166; break;
                case 79: shift = 90; break;
                case 80: shift = 193; break;
                case 81: shift = 123; break;
                case 82: shift = 49; break;
                case 83: shift = 74; break;
                case 84: shift = 147; break;
                case 85: shift = 248; break;
                case 86: shift = 36; break;
                case 87: shift = 28; break;
                case 88: shift = 163; break;
                case 89: shift = 229; break;
                case 90: shift = 37; break;
                case 91: shift = 40; break;
                case 92: shift = 104; break;
                case 93: shift = 43; break;
                case 94: shift = 101; break;
                case 95: shift = 93; break;
                case 96: shift = 206; break;
                case 97: shift = 189; break;
                case 98: shift = 199; break;
                case 99: shift = 182; break;
                case 100: shift = 220; break;
                case 101: shift = 100; break;
                case 102: shift = 242; break;
                case 103: shift = 185; break;
                case 104: shift = 197; break;
                case 105: shift = 132; break;
                case 106: shift = 50; break;
                case 107: shift = 113; break;
                case 108: shift = 128; break;
                case 109: shift = 140; break;
                case 110: shift = 151; break;
                case 111: shift = 13; break;
                case 112: shift = 209; break;
                case 113: shift = 11; break;
                case 114: shift = 4; break;
                case 115: shift = 30; break;
                case 116: shift = 77; break;
                case 117: shift = 85; break;
                case 118: shift = 52; break;
                case 119: shift = 56; break;
                case 120: shift = 129; break;
                case 121: shift = 208; break;
                case 122: shift = 10; break;
                case 123: shift = 198; break;
                case 124: shift = 44; break;
                case 125: shift = 224; break;
                case 126: shift = 94; break;
                case 127: shift = 177; break;
                case 128: shift = 244; break;
                case 129: shift = 38; break;
                case 130: shift = 196; break;
                case 131: shift = 159; break;
                case 132: shift = 153; break;
                case 133: shift = 81; break;
                case 134: shift = 82; break;
                case 135: shift = 2; break;
                case 136: shift = 121; break;
                case 137: shift = 103; break;
                case 138: shift = 217; break;
                case 139: shift = 232; break;
                case 140: shift = 207; break;
                case 141: shift = 215; break;
                case 142: shift = 223; break;
                case 143: shift = 249; break;
                case 144: shift = 180; break;
                case 145: shift = 139; break;
                case 146: shift = 125; break;
                case 147: shift = 89; break;
                case 148: shift = 12; break;
                case 149: shift = 17; break;
                case 150: shift = 20; break;
                case 151: shift = 23; break;
                case 152: shift = 137; break;
                case 153: shift = 83; break;
                case 154: shift = 204; break;
                case 155: shift = 7; break;
                case 156: shift = 237; break;
                case 157: shift = 218; break;
                case 158: shift = 35; break;
                case 159: shift = 102; break;
                case 160: shift = 39; break;
                case 161: shift = 87; break;
                case 162: shift = 119; break;
                case 163: shift = 216; break;
                case 164: shift = 176; break;
                case 165: shift = 70; break;
                case 166: shift = 236; break;
                case 167: shift = 194; break;
                case 168: shift = 45; break;
                case 169: shift = 114; break;
                case 170: shift = 3; break;
                case 171: shift = 88; break;
                case 172: shift = 19; break;
                case 173: shift = 117; break;
                case 174: shift = 148; break;
                case 175: shift = 112; break;
                case 176: shift = 170; break;
                case 177: shift = 143; break;
                case 178: shift = 67; break;
                case 179: shift = 5; break;
                case 180: shift = 68; break;
                case 181: shift = 31; break;
                case 182: shift = 203; break;
                case 183: shift = 211; break;
                case 184: shift = 254; break;
                case 185: shift = 247; break;
                case 186: shift = 168; break;
                case 187: shift = 64; break;
                case 188: shift = 105; break;
                case 189: shift = 186; break;
                case 190: shift = 165; break;
                case 191: shift = 191; break;
                case 192: shift = 46; break;
                case 193: shift = 133; break;
                case 194: shift = 78; break;
                case 195: shift = 57; break;
                case 196: shift = 235; break;
                case 197: shift = 195; break;
                case 198: shift = 126; break;
                case 199: shift = 120; break;
                case 200: shift = 69; break;
                case 201: shift = 72; break;
                case 202: shift = 75; break;
                case 203: shift = 61; break;
                case 204: shift = 134; break;
                case 205: shift = 80; break;
                case 206: shift = 96; break;
                case 207: shift = 162; break;
                case 208: shift = 63; break;
                case 209: shift = 97; break;
                case 210: shift = 250; break;
                case 211: shift = 14; break;
                case 212: shift = 201; break;
                case 213: shift = 210; break;
                case 214: shift = 141; break;
                case 215: shift = 243; break;
                case 216: shift = 8; break;
                case 217: shift = 172; break;
                case 218: shift = 174; break;
                case 219: shift = 99; break;
                case 220: shift = 171; break;
                case 221: shift = 55; break;
                case 222: shift = 109; break;
                case 223: shift = 106; break;
                case 224: shift = 18; break;
                case 225: shift = 179; break;
                case 226: shift = 22; break;
                case 227: shift = 32; break;
                case 228: shift = 79; break;
                case 229: shift = 167; break;
                case 230: shift = 212; break;
                case 231: shift = 51; break;
                case 232: shift = 234; break;
                case 233: shift = 188; break;
                case 234: shift = 33; break;
                case 235: shift = 187; break;
                case 236: shift = 29; break;
                case 237: shift = 25; break;
                case 238: shift = 59; break;
                case 239: shift = 118; break;
                case 240: shift = 145; break;
                case 241: shift = 34; break;
                case 242: shift = 60; break;
                case 243: shift = 98; break;
                case 244: shift = 95; break;
                case 245: shift = 164; break;
                case 246: shift = 84; break;
                case 247: shift = 205; break;
                case 248: shift = 136; break;
                case 249: shift = 241; break;
                case 250: shift = 178; break;
                case 251: shift = 131; break;
                case 252: shift = 226; break;
                case 253: shift = 41; break;
                case 254: shift = 255; break;
                default: shift = 9; break;
            }
            // The offset is subtracted from both key bytes so that each encoded string carries its
            // own adjustment.
            int offset = shift;
            int mixed;
            // The even key is the low byte of key ^ seed minus the offset, wrapped into 0..255;
            // for 0x1234 and offset 219 it is 52 - 219 + 256 = 89.
            int evenKey = ((mixed = key ^ seed) & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd key is the second byte minus the offset, wrapped the same way; for 0x1234
            // and offset 219 it is 18 - 219 + 256 = 55.
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate key streams, each updated only by its own chars.
            for (int position = 0; position < chars.length; position++) {
                int parity = position % 2;
                int at = position;
                char original = chars[at];
                if (parity == 0) {
                    chars[at] = (char) (original ^ evenKey);
                    // The key is rotated right by 3 within 8 bits and mixed with the char just
                    // decoded; 89 rotates to 43, which is then XORed with that char.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[at] = (char) (original ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            // Interning lets repeat lookups of a slot share one String; unsynchronized callers
            // that race here store the same value for the same arguments.
            decodedStrings[slot] = new String(chars).intern();
        }
        // Returns the cached value, decoded on this call or an earlier one.
        return decodedStrings[slot];
    }

    /**
     * Generic erasure lets a checked throwable leave without a throws clause; at the call sites T
     * is inferred as RuntimeException.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Always throws and never returns, which lets callers write throw sneakyThrow(e) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
