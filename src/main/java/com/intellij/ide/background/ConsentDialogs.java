/*
 * Shows consent and account dialogs during startup and starts asynchronous account work whose
 * results arrive as CompletableFutures. Almost every step is a reflective call: a method builds an
 * argument array, takes a Method from c.d using a constant and its long key parameter, and invokes
 * it. InvocationTargetException is unwrapped so the underlying throwable surfaces, and throwables
 * caught in those methods leave through sneakyThrow undeclared. Several public methods first test
 * a required String for null and route that case through a separate numbered call, whose
 * IllegalArgumentException is rethrown unchanged. The static initializer fills a 15-entry string
 * table that decodeString decodes on demand and caches in a parallel array, and two of the showing
 * methods hide the splash screen before calling show().
 */
package com.intellij.ide.background;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.account.Account;
import com.intellij.ide.license.AccountSessionManager;
import com.intellij.ide.license.AuthToken;
import com.intellij.ide.license.Binding;
import com.intellij.ide.license.ConnectionProvider;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.platform.ide.bootstrap.SplashManagerKt;
import com.intellij.ui.JBColor;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.codeWithMe.model.c;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Most calls in this class go through methods and fields that are looked up by key at run time.
 */
public final class ConsentDialogs {

    /**
     * Entries unpacked by the static initializer, one per slot from 0 to 14; decodeString reads
     * them by slot and works on a char copy, so they are never changed after initialization.
     */
    private static final String[] encryptedStrings;
    /**
     * Per-slot cache of decoded text, parallel to encryptedStrings. An entry stays null until
     * decodeString first asks for that slot, and the interned result is returned for every later
     * request.
     */
    private static final String[] decodedStrings;

    // Unpacks the two encoded string tables chunk by chunk.
    static {
        // Shared result array for both tables. count keeps rising across the switch to the second
        // table, so the first table's entries come first and the second's follow. The combined
        // number of chunks must not exceed 15, the array length.
        String[] strings = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Chunks are length-prefixed. This is the length of the first chunk, and every later
        // length is read from the char just before that chunk's text.
        char chunkLength = '\u0012';
        // Starts at -1 because the loop pre-increments, so the first substring begins at 0. Later,
        // the same pre-increment steps over the length char that precedes each chunk.
        int offset = -1;
        // The seed is XORed with a per-position key for every char. The first table uses 99, and
        // the second uses 89, set when the tables are switched.
        int seed = 99;
        boolean secondTable = false;
        while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles with period 7 over the position inside the chunk and restarts at
                // 0 for each chunk. For example, position 9 gives 9 % 7 = 2, which selects 42, and
                // that value is XORed with the seed before being applied to the char.
                switch (index % 7) {
                    case 0: key = 75; break;
                    case 1: key = 31; break;
                    case 2: key = 42; break;
                    case 3: key = 13; break;
                    case 4: key = 7; break;
                    case 5: key = 54; break;
                    default: key = 68; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            // Interning makes equal unpacked entries share one String instance.
            strings[count++] = new String(chars).intern();
            // Moves offset to the char just after this chunk. If that is still inside the packed
            // string, it holds the next chunk's length, and continue goes round again.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Reaching the end of the second table ends unpacking; reaching the end of the first
            // only switches tables.
            if (secondTable) {
                break;
            }
            // Resets every cursor for the second packed string: a first-chunk length of 20, offset
            // back to -1 and seed 89. Both tables are therefore read with the same chunk format.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0014';
            offset = -1;
            seed = 89;
            secondTable = true;
        }
        encryptedStrings = strings;
        // The cache gets the same 15 slots, all null at first, so decodeString decodes each slot
        // at most once.
        decodedStrings = new String[15];
    }

    /**
     * Hands the session manager, a value read from a static field, the message and a derived key
     * to one static reflective call. The derived key is the caller's key XORed with a fixed
     * constant, the pattern every method here uses to give each callee its own key value from one
     * argument.
     */
    public static void dispatchAction(AccountSessionManager sessionManager, @NotNull @NlsSafe long key, @NotNull @NlsSafe String message) {
        try {
            long dispatchKey = key ^ 0x497c0fd4e5e4L;
            try {
                // A null message first goes to a separate static call with argument 0. An
                // IllegalArgumentException from it passes through unwrap and is rethrown as the
                // same instance.
                if (message == null) {
                    Object[] args = c.a(0);
                    Method method = c.d(3055234408604425347L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        // Reflection wraps whatever the target throws. Rethrowing the target keeps
                        // the original exception type and stack trace, and the outer catch passes
                        // it on unchecked.
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            // The object returned by c.c is read with get(null), that is as a static value, and
            // becomes the second argument.
            Object[] args = c.a(sessionManager, c.c(3053521880806794823L, key).get(null), message, dispatchKey);
            Method method = c.d(3053509278757319988L, key);
            try {
                method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Obtains a Consent, builds a dialog from it and the message, and shows it after hiding the
     * splash screen. Two keys are derived from the caller's key by XOR: one for the consent lookup
     * and one for building the dialog.
     */
    public static void showConsentDialog(@NotNull @NlsSafe long key, @NotNull @NlsSafe String message) {
        try {
            long consentKey = key ^ 0x3a8164d04b31L;
            long dialogKey = key ^ 0x3555d8c255baL;
            try {
                if (message == null) {
                    Object[] args = c.a(1);
                    Method method = c.d(-5399418081551105036L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            // The consent lookup takes only its derived key as argument, and its result is cast
            // straight to Consent.
            Object[] args = c.a(consentKey);
            Method method = c.d(-5398048045889936045L, key);
            Consent consent;
            try {
                consent = (Consent) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object dialog = consent;
            // With a positive key, a null Consent ends the method without showing anything.
            // Otherwise the dialog key, the message and the Consent are passed to the
            // dialog-building call.
            if (key > 0L) {
                if (dialog == null) {
                    return;
                }
                Object[] dialogArgs = c.a(dialogKey, message, consent);
                Method dialogMethod = c.d(-5398112937663138869L, key);
                try {
                    dialog = dialogMethod.invoke(null, dialogArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            DialogWrapper consentDialog = (DialogWrapper) dialog;
            // The splash screen is hidden before show() so the dialog is not displayed while the
            // splash is still up.
            SplashManagerKt.hideSplash();
            consentDialog.show();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fetches a value from a no-argument static call and passes it, with the session manager, the
     * choice and a derived key, to a second static call. Unlike the dialog methods, it checks no
     * argument for null and shows nothing itself.
     */
    public static void runAction(AccountSessionManager sessionManager, ConsentChoice choice, long key) {
        try {
            long actionKey = key ^ 0x7a16a871f998L;
            Object[] args = c.d();
            Method method = c.d(3899557747775194340L, key);
            Object value;
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The fetched value sits between the choice and the derived key, so the first call
            // must finish before the second can be made.
            Object[] actionArgs = c.a(sessionManager, choice, value, actionKey);
            Method actionMethod = c.d(3899006669108373832L, key);
            try {
                actionMethod.invoke(null, actionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a DialogWrapper from the session manager, the choice and the options text, then hides
     * the splash screen and shows it. A null options string first goes through the separate
     * numbered call with argument 2.
     */
    public static void showDialog(AccountSessionManager sessionManager, ConsentChoice choice, @NotNull @NlsSafe String options, long key) {
        try {
            long dialogKey = key ^ 0xd5829c0cde8L;
            try {
                if (options == null) {
                    Object[] args = c.a(2);
                    Method method = c.d(-3494205081484641945L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            // The derived key goes first in this argument list, the same order as createDialog's
            // parameters (key, session manager, choice, options).
            Object[] args = c.a(dialogKey, sessionManager, choice, options);
            Method method = c.d(-3493108348244890823L, key);
            DialogWrapper dialogWrapper;
            try {
                dialogWrapper = (DialogWrapper) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SplashManagerKt.hideSplash();
            dialogWrapper.show();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Collects a value from a no-argument static call and appends it as the last argument, after
     * the config source, a derived key, the enabled flag and the text. No argument is checked for
     * null, so a null text reaches the callee as is.
     */
    public static void sendNotification(long key, ConfigSource source, @Nullable boolean enabled, @Nullable String text) {
        try {
            long notifyKey = key ^ 0xc5b7496146cL;
            Object[] args = c.d();
            Method method = c.d(278721913362870564L, key);
            Object value;
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] notifyArgs = c.a(source, notifyKey, enabled, text, value);
            Method notifyMethod = c.d(278591844389847354L, key);
            try {
                notifyMethod.invoke(null, notifyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Creates a dialog for the config source and message, updates the source through one of its
     * instance methods with the enabled flag and text, and only then shows the dialog. The two
     * derived keys keep the dialog call and the source call apart.
     */
    public static void showWithListener(ConfigSource source, long key, @Nullable boolean enabled, @Nullable @NotNull @NlsSafe String text, @NotNull @NlsSafe String message) {
        try {
            long dialogKey = key ^ 0x1eaf90d38277L;
            long sourceKey = key ^ 0x17327afce9baL;
            try {
                if (message == null) {
                    Object[] args = c.a(3);
                    Method method = c.d(1708653946161520979L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            // The third argument is again a static value read with get(null), placed between the
            // derived key and the message.
            Object[] args = c.a(source, dialogKey, c.c(1707136954958335853L, key).get(null), message);
            Method method = c.d(1708846831112231147L, key);
            DialogWrapper dialog;
            try {
                dialog = (DialogWrapper) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] sourceArgs = c.a(enabled, sourceKey, text);
            Method sourceMethod = c.d(1707016439630171280L, key);
            try {
                // Invoked on source rather than statically, so source must be non-null here or
                // Method.invoke fails. The update runs before show(), so it is in place when the
                // dialog appears.
                sourceMethod.invoke(source, sourceArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            dialog.show();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Obtains a Binding from the session manager and returns a future for an AuthToken that a
     * supplier fetches from that Binding. The Binding is created synchronously on the calling
     * thread; only the supplier's work is handed on, together with the application executor
     * service.
     */
    public static CompletableFuture submitAsync(@Nullable String description, AccountSessionManager sessionManager, ConnectionProvider connectionProvider, Map map, long key) {
        try {
            // The session-manager call receives the description, a derived key, the connection
            // provider and the map, and its result is cast to Binding.
            Object[] args = c.a(description, key ^ 0x5feda2ba4f91L, connectionProvider, map);
            Method method = c.d(5722645673083211364L, key);
            Binding binding;
            try {
                binding = (Binding) method.invoke(sessionManager, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The supplier does not run here. When run, it calls a no-argument method on the
            // captured Binding using its own fixed key, casts the result to AuthToken and rethrows
            // any failure unchecked.
            Object[] supplyArgs = c.a((Supplier<AuthToken>) () -> {
                try {
                    long lambdaKey = 16936271346094L;
                    Object[] awaitArgs = c.d();
                    Method awaitMethod = c.d(-568066403349508236L, lambdaKey);
                    Object result;
                    try {
                        result = awaitMethod.invoke(binding, awaitArgs);
                    } catch (InvocationTargetException e1) {
                        throw e1.getTargetException();
                    }
                    return (AuthToken) result;
                } catch (Throwable lambdaThrown) {
                    throw sneakyThrow(lambdaThrown);
                }
            }, AppExecutorUtil.getAppExecutorService());
            // The supplier and the executor service are the arguments of this static call, whose
            // result is cast to CompletableFuture and returned as is.
            Method supplyMethod = c.d(5731901526216586784L, key);
            try {
                return (CompletableFuture) supplyMethod.invoke(null, supplyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Starts the first attempt of the dialog flow. After the null check on message, it passes true
     * and null in the positions of runOnEdt's firstAttempt and previousValue parameters, plus the
     * message, a derived key and the map, and returns the resulting future.
     */
    public static CompletableFuture startAsync(AccountSessionManager sessionManager, ConnectionProvider connectionProvider, @NotNull @NlsSafe long key, @NotNull @NlsSafe String message, Map map) {
        try {
            long runKey = key ^ 0x50523bbdba2fL;
            try {
                if (message == null) {
                    Object[] args = c.a(5);
                    Method method = c.d(-7906234374684580702L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            Object[] args = c.a(sessionManager, connectionProvider, true, null, message, runKey, map);
            Method method = c.d(-7906193816067902964L, key);
            try {
                return (CompletableFuture) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a new future at once and defers the work to the AWT event dispatch thread through
     * SwingUtilities.invokeLater. Callers on any thread therefore get the future before any
     * session or dialog exists. The null check on message applies only when key is zero or
     * positive.
     */
    private static CompletableFuture runOnEdt(AccountSessionManager sessionManager, ConnectionProvider connectionProvider, boolean firstAttempt, @Nullable String previousValue, @NotNull @NlsSafe String message, long key, Map map) {
        try {
            try {
                if (key >= 0L && message == null) {
                    Object[] args = c.a(6);
                    Method method = c.d(2911640843029634701L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            // Created here and captured by the lambda. This method never completes it itself; the
            // StringTable registered on the session receives it.
            CompletableFuture completableFuture = new CompletableFuture<>();
            SwingUtilities.invokeLater(() -> {
                try {
                    // The lambda derives its three keys from this fixed constant, not from the
                    // method's key, so the caller's key only affects the null-check call made
                    // before invokeLater.
                    long lambdaKey = 35291197578968L;
                    long listenerKey = lambdaKey ^ 0x23d5a6acf50cL;
                    long addKey = lambdaKey ^ 0x47d372f103b6L;
                    long dialogKey = lambdaKey ^ 0x58bd45da8b54L;
                    // Runs on the event dispatch thread, with a fresh session built from the
                    // session manager and connection provider for each call.
                    RemoteSessionImpl session = new RemoteSessionImpl(sessionManager, connectionProvider);
                    // A StringTable built from a derived key and the future is registered on the
                    // session through an instance call before the dialog step, so it is attached
                    // before that step runs.
                    Object[] listenerArgs = c.a(addKey, new StringTable(listenerKey, completableFuture));
                    Method listenerMethod = c.d(-6940729875088607087L, lambdaKey);
                    try {
                        listenerMethod.invoke(session, listenerArgs);
                    } catch (InvocationTargetException e1) {
                        throw e1.getTargetException();
                    }
                    // firstAttempt and previousValue are passed through unchanged from the caller,
                    // with the new session as the first argument.
                    Object[] dialogArgs = c.a(session, dialogKey, firstAttempt, previousValue, message);
                    Method dialogMethod = c.d(-7141137633964384766L, lambdaKey);
                    try {
                        dialogMethod.invoke(null, dialogArgs);
                    } catch (InvocationTargetException e1) {
                        throw e1.getTargetException();
                    }
                } catch (Throwable lambdaThrown) {
                    throw sneakyThrow(lambdaThrown);
                }
            });
            return completableFuture;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads the version name from the application info's shadow instance.
     */
    @NlsSafe
    private static String getAppVersion() {
        return ApplicationInfoImpl.getShadowInstance().getVersionName();
    }

    /**
     * Answers true when the token or the identifier reached from it is missing; otherwise it
     * returns the Boolean from one more call on the token with a derived key. When
     * CardKind.getTitle() is non-null, a null token gives true at once and a no-argument call on
     * the token supplies the next value. With a positive key, that value is cast to Account and a
     * call on it supplies the String id.
     */
    private static boolean checkConsentPending(AuthToken token, long key) {
        try {
            long checkKey = key ^ 0x2c70d1553e23L;
            String title = CardKind.getTitle();
            Object value = token;
            if (title != null) {
                if (value == null) {
                    return true;
                }
                Object[] args = c.d();
                Method method = c.d(3356021213020084870L, key);
                try {
                    value = method.invoke(token, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            if (key > 0L) {
                if (title != null) {
                    if (value == null) {
                        return true;
                    }
                    Object[] args = c.d();
                    Method method = c.d(3356021213020084870L, key);
                    try {
                        value = method.invoke(token, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                Account account = (Account) value;
                Object[] args = c.d();
                Method method = c.d(3307319904131324277L, key);
                try {
                    value = method.invoke(account, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            String id = (String) value;
            // A null id also answers true without making the final call.
            if (id == null) {
                return true;
            }
            Object[] args = c.a(checkKey);
            // The final call runs on the token, not on the Account, and takes only the derived
            // key.
            Method method = c.d(3355911440961123861L, key);
            Object result;
            try {
                result = method.invoke(token, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The result is unboxed, so the callee must return a non-null Boolean.
            return (Boolean) result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Looks up the consents selected by the EAP feedback condition and returns one of them as a
     * Consent, or null. The list is the first element of the pair returned by getConsents, and an
     * Iterator comes from a no-argument call on that list.
     */
    @Nullable
    static Consent findConsent(long key) {
        try {
            String title = CardKind.getTitle();
            List consents = (List) ConsentOptions.getInstance().getConsents(ConsentOptions.condEAPFeedbackConsent())
                    .getFirst();
            Object[] args = c.d();
            Method method = c.d(-194250213782136594L, key);
            Iterator iterator;
            try {
                iterator = (Iterator) method.invoke(consents, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object value = iterator;
            // With a positive key and a non-null title, a no-argument call on the iterator yields
            // a Boolean. False makes the method return null; true leads to a further call on the
            // same iterator, whose result is returned as the Consent.
            if (key > 0L) {
                if (title == null) {
                    return (Consent) value;
                }
                Object[] checkArgs = c.d();
                Method checkMethod = c.d(-195785048661778593L, key);
                try {
                    value = checkMethod.invoke(value, checkArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            if (!(Boolean) value) {
                return null;
            }
            Object[] readArgs = c.d();
            Method readMethod = c.d(-195867271011816127L, key);
            try {
                value = readMethod.invoke(iterator, readArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (Consent) value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds, without showing it, a dialog for the session flow. A fresh RemoteSessionImpl is made
     * from the session manager and a ConnectionProvider read from a static value, then passed with
     * a derived key, the choice and the options to a static call that returns the DialogWrapper.
     */
    private static DialogWrapper createDialog(long key, AccountSessionManager sessionManager, @NotNull @NlsSafe ConsentChoice choice, @NotNull @NlsSafe String options) {
        try {
            long dialogKey = key ^ 0x5ebc79ab97abL;
            try {
                if (options == null) {
                    Object[] args = c.a(7);
                    Method method = c.d(173981935259808911L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            Object[] args = c.a(new RemoteSessionImpl(sessionManager,
                    (ConnectionProvider) c.c(142306284265161374L, key).get(null)), dialogKey, choice, options);
            Method method = c.d(174315682237189431L, key);
            try {
                return (DialogWrapper) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Prepares a ConfigSourceDialog lazily: its constructor runs only when the supplier is called.
     * The options text, the supplier and the derived key follow prepareDialog's parameter order
     * (subject, factory, key).
     */
    private static DialogWrapper createWrappedDialog(ConfigSource source, long key, @NotNull @NlsSafe ConsentChoice choice, @NotNull @NlsSafe String options) {
        try {
            long prepareKey = key ^ 0x13f2a592d6bcL;
            String title = CardKind.getTitle();
            try {
                // Options are checked for null only when CardKind.getTitle() returns non-null.
                if (title != null && options == null) {
                    Object[] args = c.a(8);
                    Method method = c.d(-7655761915698388188L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            // The dialog's own key is the XOR of two constants, so it stays the same whatever key
            // is passed in.
            Object[] args = c.a(options,
                    (Supplier<DialogWrapper>) () -> new ConfigSourceDialog(source, 0x27edfb0d0f75L ^ 0x45a5fac7d69aL, choice, options), prepareKey);
            Method method = c.d(-7654618569001590514L, key);
            try {
                return (DialogWrapper) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same pattern as createWrappedDialog, but the supplier creates a FeedbackConsentDialog
     * holding the options text and the given Consent. That dialog gets a key fixed by two
     * constants, while the call that prepares it gets a key derived from the caller's.
     */
    private static DialogWrapper createConsentDialog(@NotNull @NlsSafe long key, @NotNull @NlsSafe String options, Consent consent) {
        try {
            long prepareKey = key ^ 0xa624bd6a3d6L;
            String title = CardKind.getTitle();
            try {
                if (title != null && options == null) {
                    Object[] args = c.a(9);
                    Method method = c.d(-2257609042844117426L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            Object[] args = c.a(options,
                    (Supplier<DialogWrapper>) () -> new FeedbackConsentDialog(options, consent, 0x2126b1c5ec58L ^ 0x71a9255293cdL), prepareKey);
            Method method = c.d(-2256499782274427804L, key);
            try {
                return (DialogWrapper) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Turns a dialog factory into a configured DialogWrapper. When CardKind.getTitle() is
     * non-null, the factory is called through a no-argument reflective call. The resulting dialog
     * is then fixed at 600 by 500 pixels, given the theme background, made non-resizable, titled
     * and given a window listener.
     */
    private static DialogWrapper prepareDialog(@NotNull @NlsSafe String subject, @NotNull Supplier factory, long key) {
        try {
            String title = CardKind.getTitle();
            try {
                // Both null checks use the same method constant but different numbers: 10 for a
                // null subject, checked only for a key of zero or above, and 11 for a null
                // factory.
                if (key >= 0L && subject == null) {
                    Object[] args = c.a(10);
                    Method method = c.d(4863138740555986328L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
            Object value = factory;
            if (title != null) {
                try {
                    if (value == null) {
                        Object[] args = c.a(11);
                        Method method = c.d(4863138740555986328L, key);
                        try {
                            method.invoke(null, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    throw unwrap(e);
                }
                Object[] args = c.d();
                Method method = c.d(4682584607853430286L, key);
                try {
                    value = method.invoke(factory, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            DialogWrapper dialog = (DialogWrapper) value;
            // The size is set explicitly, and setResizable(false) keeps the user from changing it.
            dialog.setSize(600, 500);
            // Both the content panel and the root pane take the theme-aware background from
            // JBColor.background().
            dialog.getContentPanel().setBackground(JBColor.background());
            dialog.getRootPane().setBackground(JBColor.background());
            dialog.setResizable(false);
            // The title is an IdeBundle message whose key comes from decodeString, with subject as
            // its only parameter. Casting key to int feeds decodeString's slot and mask
            // arithmetic.
            dialog.setTitle(IdeBundle.message(decodeString(1345302480 - 7205, -1345302480 - 8697, (int) key), new Object[]{subject}));
            // A FailureException is attached as the window listener and is given the dialog it
            // belongs to.
            dialog.getWindow().addWindowListener(new FailureException(dialog));
            return dialog;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Calls a method on the binding with a duration of 30000 milliseconds, or 30 seconds, and
     * casts the result to AuthToken. It uses a fixed key of its own instead of taking one from the
     * caller.
     */
    private static AuthToken awaitResult(Binding binding) {
        try {
            long key = 31483956937184L;
            Object[] args = c.a(30000L, TimeUnit.MILLISECONDS);
            Method method = c.d(-4563588554744030116L, key);
            Object result;
            try {
                result = method.invoke(binding, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (AuthToken) result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Chooses what follows once a token is known. When CardKind.getTitle() is non-null and a
     * static check of the token reports true, a value taken from the token re-enters the dialog
     * flow as a later attempt, with false and that value in the firstAttempt and previousValue
     * positions. In every other case, a static call turns the token into the returned future.
     */
    private static CompletionStage chainFuture(AccountSessionManager sessionManager, ConnectionProvider connectionProvider, String message, Map map, AuthToken token) {
        try {
            long key = 65599197826408L;
            long checkKey = key ^ 0x46945db061c1L;
            long runKey = key ^ 0x21519939673aL;
            String title = CardKind.getTitle();
            if (title != null) {
                // The arguments (token, key) follow checkConsentPending's parameter order, and the
                // Boolean result is unboxed.
                Object[] args = c.a(token, checkKey);
                Method method = c.d(5715975803385169229L, key);
                boolean pending;
                try {
                    pending = (Boolean) method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (pending) {
                    Object[] valueArgs = c.d();
                    Method valueMethod = c.d(5715837160570289432L, key);
                    Object value;
                    try {
                        value = valueMethod.invoke(token, valueArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] runArgs = c.a(sessionManager, connectionProvider, false, value, message, runKey, map);
                    Method runMethod = c.d(5715911936817049369L, key);
                    try {
                        return (CompletableFuture) runMethod.invoke(null, runArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            }
            // When the title is null, the check is skipped entirely and this path is always taken.
            Object[] args = c.a(token);
            Method method = c.d(5715736763759847530L, key);
            try {
                return (CompletableFuture) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds an IllegalArgumentException from a decoded format string and three decoded parts,
     * then throws it, so the method never returns normally. id picks the first and third parts:
     * only 11 changes the first part, 7 and 8 share a third part, as do 10 and 11, and ids without
     * a case use the default.
     */
    private static void throwFormatted(int id) {
        long key = 28084309557218L;
        String title = CardKind.getTitle();
        String format = decodeString(481551180 + (char) -13885, -481551180 + -(char) -1041, (int) key);
        Object[] args = new Object[3];
        // Both id switches run only when CardKind.getTitle() is non-null. Otherwise args[0] and
        // args[2] stay null, while args[1] is always filled.
        if (title != null) {
            switch (id) {
                case 11:
                    args[0] = decodeString(481551180 + (char) -13887, -481682250 - -(char) -1684, (int) key);
                    break;
                default:
                    args[0] = decodeString(481551180 + (char) -13888, -481551180 + -(char) -19762, (int) key);
                    break;
            }
        }
        args[1] = decodeString(481551180 + (char) -13890, 481682250 - (char) -1938, (int) key);
        if (title != null) {
            switch (id) {
                case 1:
                    args[2] = decodeString(481551180 + (char) -13892, 481551180 + (char) -12170, (int) key);
                    break;
                case 2:
                    args[2] = decodeString(481551180 + (char) -13891, 481551180 + (char) -10434, (int) key);
                    break;
                case 3:
                    args[2] = decodeString(481551180 + (char) -13894, 481682250 - (char) -3974, (int) key);
                    break;
                case 4:
                    args[2] = decodeString(481551180 + (char) -13893, 481551180 + (char) -9882, (int) key);
                    break;
                case 5:
                    args[2] = decodeString(481551180 + (char) -13896, -481682250 - -(char) -5282, (int) key);
                    break;
                case 6:
                    args[2] = decodeString(481551180 + (char) -13895, 481682250 - (char) -4177, (int) key);
                    break;
                case 7:
                case 8:
                    args[2] = decodeString(481551180 + (char) -13898, 481551180 + (char) -22018, (int) key);
                    break;
                case 9:
                    args[2] = decodeString(481551180 + (char) -13897, 481551180 + (char) -1564, (int) key);
                    break;
                case 10:
                case 11:
                    args[2] = decodeString(481551180 + (char) -13900, 481551180 + (char) -1372, (int) key);
                    break;
                default:
                    args[2] = decodeString(481551180 + (char) -13889, 481551180 + (char) -4700, (int) key);
                    break;
            }
        }
        // The formatted text becomes the message of the thrown exception.
        String error = String.format(format, args);
        throw new IllegalArgumentException(error);
    }

    /**
     * Returns its argument unchanged, so throw unwrap(e) rethrows the very same
     * IllegalArgumentException.
     */
    private static IllegalArgumentException unwrap(IllegalArgumentException expected) {
        return expected;
    }

    // Decodes an entry of the string table once and caches the result.
    private static String decodeString(int index, int mask, int key) {
        // The slot is the low 16 bits of index XOR key XOR a constant. It must land in 0 to 14,
        // the table length, or the array access fails.
        int slot = (index ^ key ^ 0xffffd2ec) & 0xffff;
        // Decoding runs once per slot; later calls return the cached string directly.
        if (decodedStrings[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int shift;
            // The low byte of the entry's first char picks the starting shift from a 256-entry
            // table, with default covering 255.
            switch (chars[0] & 0xff) {
                case 0: shift = 4; break;
                case 1: shift = 201; break;
                case 2: shift = 166; break;
                case 3: shift = 58; break;
                case 4: shift = 186; break;
                case 5: shift = 194; break;
                case 6: shift = 213; break;
                case 7: shift = 84; break;
                case 8: shift = 177; break;
                case 9: shift = 87; break;
                case 10: shift = 41; break;
                case 11: shift = 26; break;
                case 12: shift = 36; break;
                case 13: shift = 23; break;
                case 14: shift = 185; break;
                case 15: shift = 25; break;
                case 16: shift = 34; break;
                case 17: shift = 106; break;
                case 18: shift = 50; break;
                case 19: shift = 199; break;
                case 20: shift = 20; break;
                case 21: shift = 107; break;
                case 22: shift = 52; break;
                case 23: shift = 19; break;
                case 24: shift = 66; break;
                case 25: shift = 129; break;
                case 26: shift = 168; break;
                case 27: shift = 128; break;
                case 28: shift = 114; break;
                case 29: shift = 174; break;
                case 30: shift = 195; break;
                case 31: shift = 94; break;
                case 32: shift = 173; break;
                case 33: shift = 45; break;
                case 34: shift = 179; break;
                case 35: shift = 155; break;
                case 36: shift = 203; break;
                case 37: shift = 202; break;
                case 38: shift = 103; break;
                case 39: shift = 224; break;
                case 40: shift = 210; break;
                case 41: shift = 111; break;
                case 42: shift = 88; break;
                case 43: shift = 43; break;
                case 44: shift = 182; break;
                case 45: shift = 6; break;
                case 46: shift = 98; break;
                case 47: shift = 9; break;
                case 48: shift = 214; break;
                case 49: shift = 246; break;
                case 50: shift = 89; break;
                case 51: shift = 109; break;
                case 52: shift = 117; break;
                case 53: shift = 70; break;
                case 54: shift = 220; break;
                case 55: shift = 30; break;
                case 56: shift = 234; break;
                case 57: shift = 76; break;
                case 58: shift = 112; break;
                case 59: shift = 219; break;
                case 60: shift = 73; break;
                case 61: shift = 119; break;
                case 62: shift = 152; break;
                case 63: shift = 190; break;
                case 64: shift = 211; break;
                case 65: shift = 204; break;
                case 66: shift = 132; break;
                case 67: shift = 96; break;
                case 68: shift = 126; break;
                case 69: shift = 167; break;
                case 70: shift = 113; break;
                case 71: shift = 56; break;
                case 72: shift = 13; break;
                case 73: shift = 242; break;
                case 74: shift = 5; break;
                case 75: shift = 28; break;
                case 76: shift = 225; break;
                case 77: shift = 37; break;
                case 78: shift = 175; break;
                case 79: shift = 235; break;
                case 80: shift = 72; break;
                case 81: shift = 136; break;
                case 82: shift = 2; break;
                case 83: shift = 144; break;
                case 84: shift = 172; break;
                case 85: shift = 237; break;
                case 86: shift = 42; break;
                case 87: shift = 133; break;
                case 88: shift = 75; break;
                case 89: shift = 249; break;
                case 90: shift = 22; break;
                case 91: shift = 116; break;
                case 92: shift = 230; break;
                case 93: shift = 31; break;
                case 94: shift = 247; break;
                case 95: shift = 79; break;
                case 96: shift = 191; break;
                case 97: shift = 68; break;
                case 98: shift = 17; break;
                case 99: shift = 153; break;
                case 100: shift = 121; break;
                case 101: shift = 78; break;
                case 102: shift = 151; break;
                case 103: shift = 15; break;
                case 104: shift = 0; break;
                case 105: shift = 147; break;
                case 106: shift = 245; break;
                case 107: shift = 193; break;
                case 108: shift = 95; break;
                case 109: shift = 134; break;
                case 110: shift = 7; break;
                case 111: shift = 140; break;
                case 112: shift = 125; break;
                case 113: shift = 16; break;
                case 114: shift = 83; break;
                case 115: shift = 24; break;
                case 116: shift = 101; break;
                case 117: shift = 228; break;
                case 118: shift = 241; break;
                case 119: shift = 209; break;
                case 120: shift = 164; break;
                case 121: shift = 255; break;
                case 122: shift = 115; break;
                case 123: shift = 8; break;
                case 124: shift = 149; break;
                case 125: shift = 239; break;
                case 126: shift = 216; break;
                case 127: shift = 158; break;
                case 128: shift = 156; break;
                case 129: shift = 69; break;
                case 130: shift = 33; break;
                case 131: shift = 27; break;
                case 132: shift = 218; break;
                case 133: shift = 143; break;
                case 134: shift = 1; break;
                case 135: shift = 60; break;
                case 136: shift = 80; break;
                case 137: shift = 254; break;
                case 138: shift = 253; break;
                case 139: shift = 165; break;
                case 140: shift = 118; break;
                case 141: shift = 233; break;
                case 142: shift = 86; break;
                case 143: shift = 142; break;
                case 144: shift = 55; break;
                case 145: shift = 232; break;
                case 146: shift = 159; break;
                case 147: shift = 240; break;
                case 148: shift = 35; break;
                case 149: shift = 154; break;
                case 150: shift = 62; break;
                case 151: shift = 215; break;
                case 152: shift = 53; break;
                case 153: shift = 244; break;
                case 154: shift = 208; break;
                case 155: shift = 124; break;
                case 156: shift = 93; break;
                case 157: shift = 77; break;
                case 158: shift = 238; break;
                case 159: shift = 250; break;
                case 160: shift = 170; break;
                case 161: shift = 131; break;
                case 162: shift = 102; break;
                case 163: shift = 189; break;
                case 164: shift = 74; break;
                case 165: shift = 67; break;
                case 166: shift = 226; break;
                case 167: shift = 169; break;
                case 168: shift = 130; break;
                case 169: shift = 217; break;
                case 170: shift = 47; break;
                case 171: shift = 227; break;
                case 172: shift = 127; break;
                case 173: shift = 38; break;
                case 174: shift = 163; break;
                case 175: shift = 223; break;
                case 176: shift = 212; break;
                case 177: shift = 64; break;
                case 178: shift = 248; break;
                case 179: shift = 236; break;
                case 180: shift = 29; break;
                case 181: shift = 252; break;
                case 182: shift = 48; break;
                case 183: shift = 145; break;
                case 184: shift = 82; break;
                case 185: shift = 10; break;
                case 186: shift = 105; break;
                case 187: shift = 178; break;
                case 188: shift = 188; break;
                case 189: shift = 108; break;
                case 190: shift = 57; break;
                case 191: shift = 192; break;
                case 192: shift = 14; break;
                case 193: shift = 49; break;
                case 194: shift = 104; break;
                case 195: shift = 65; break;
                case 196: shift = 157; break;
                case 197: shift = 181; break;
                case 198: shift = 139; break;
                case 199: shift = 59; break;
                case 200: shift = 51; break;
                case 201: shift = 91; break;
                case 202: shift = 160; break;
                case 203: shift = 162; break;
                case 204: shift = 85; break;
                case 205: shift = 97; break;
                case 206: shift = 138; break;
                case 207: shift = 21; break;
                case 208: shift = 135; break;
                case 209: shift = 54; break;
                case 210: shift = 122; break;
                case 211: shift = 110; break;
                case 212: shift = 46; break;
                case 213: shift = 141; break;
                case 214: shift = 99; break;
                case 215: shift = 3; break;
                case 216: shift = 44; break;
                case 217: shift = 243; break;
                case 218: shift = 229; break;
                case 219: shift = 198; break;
                case 220: shift = 11; break;
                case 221: shift = 123; break;
                case 222: shift = 39; break;
                case 223: shift = 183; break;
                case 224: shift = 187; break;
                case 225: shift = 221; break;
                case 226: shift = 207; break;
                case 227: shift = 40; break;
                case 228: shift = 137; break;
                case 229: shift = 61; break;
                case 230: shift = 231; break;
                case 231: shift = 92; break;
                case 232: shift = 205; break;
                case 233: shift = 18; break;
                case 234: shift = 71; break;
                case 235: shift = 176; break;
                case 236: shift = 32; break;
                case 237: shift = 184; break;
                case 238: shift = 63; break;
                case 239: shift = 150; break;
                case 240: shift = 251; break;
                case 241: shift = 206; break;
                case 242: shift = 180; break;
                case 243: shift = 100; break;
                case 244: shift = 171; break;
                case 245: shift = 146; break;
                case 246: shift = 90; break;
                case 247: shift = 222; break;
                case 248: shift = 196; break;
                case 249: shift = 200; break;
                case 250: shift = 12; break;
                case 251: shift = 197; break;
                case 252: shift = 120; break;
                case 253: shift = 81; break;
                case 254: shift = 161; break;
                default: shift = 148; break;
            }
            // mask XOR key supplies two starting bytes: bits 0 to 7 for even positions and bits 8
            // to 15 for odd ones, each reduced by the shift modulo 256. For example, a low byte of
            // 10 with a shift of 20 gives 10 - 20 = -10, and adding 256 makes 246.
            int mixed = mask ^ key;
            int even = (mixed & 0xff) - shift;
            if (even < 0) {
                even += 256;
            }
            int odd = ((mixed & 0xffff) >>> 8) - shift;
            if (odd < 0) {
                odd += 256;
            }
            // Even and odd positions use separate running keys. After each char is XORed, its key
            // is rotated right by 3 within 8 bits and XORed with the decoded char, so each char
            // depends on the earlier chars of the same parity. For example, a key of 1 rotates to
            // 32 before that XOR.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned like the table entries and stored, so the slot is never decoded again.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and, through erasure, performs no conversion, so any
        // Throwable, checked ones included, is thrown as is. The method never returns; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
