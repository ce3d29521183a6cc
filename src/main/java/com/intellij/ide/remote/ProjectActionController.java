/*
 * Builds and refreshes a remote action panel. The constructor creates a RemoteProxy from the given
 * configuration, scope and activation and stores it on this instance before making a reflective
 * setup call. populateLinks registers up to three LinkAction entries with the external-link icon,
 * whose targets come from the RemoteMessages reached through the proxy. loadItems picks a project
 * list, pushes visibility and item state, then, while holding a lock on an ActionScope, issues a
 * request and attaches a callback that writes the connection status or an error description back
 * into slots of this object. Many calls go through a java.lang.reflect.Method picked by a long key
 * plus the current seed: InvocationTargetException is unwrapped to its cause and any Throwable is
 * rethrown unchecked by sneakyThrow. Display strings come from a packed table, unpacked once in
 * the static initializer and decrypted lazily by decryptString.
 */
package com.intellij.ide.remote;

import com.intellij.icons.AllIcons;
import com.intellij.ide.remote.ActivationInfo;
import com.intellij.ide.background.ConfigSource;
import com.intellij.ide.dialogs.ActionScope;
import com.intellij.ide.dialogs.ActionTitle;
import com.intellij.ide.dialogs.RemoteMessages;
import com.intellij.ide.dialogs.RemoteProxy;
import com.intellij.remote.client.ConnectionState;
import com.jetbrains.codeWithMe.model.c;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class ProjectActionController extends BaseRemoteAction implements RemoteActionController {
    @NotNull
    private final Executor executor;
    @NotNull
    private RemoteProxy session;
    /**
     * Packed entries produced by the static initializer. An index here and the same index in
     * decryptedStrings refer to the same entry.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazy cache for decryptString. It has the same length as encryptedStrings, and a null entry
     * means that entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings;

    // Unpacks the length-prefixed string table.
    static {
        // There are twelve slots, matching decryptedStrings. count moves forward once per unpacked
        // segment, so both blobs together must hold at most twelve segments or the store below
        // runs past the array.
        String[] decoded = new String[12];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first blob starts with a segment of length 25 and key 60. The second pass resets
        // these to 24 and 113, so each blob has its own starting length and key.
        int segmentLength = 25;
        // Starts at -1 because each turn of the loop increments position first. For the first
        // segment this gives 0, and on later turns it steps over the length character read at the
        // end of the previous turn.
        int position = -1;
        int key = 60;
        boolean lastBlob = false;
        while (true) {
            position++;
            // The segment runs from just after its length character for segmentLength characters.
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the segment. For
                // example, index 8 gives 8 % 7 = 1, so mask 81, and with the first blob's key 60
                // the character is XORed with 60 ^ 81 = 109.
                switch (index % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal entries share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the segment just decoded. If that still lies inside the blob, the
            // character there is the length of the next segment, and the loop's increment then
            // skips it.
            if ((position += segmentLength) < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            // The second exhaustion ends unpacking. The first one switches to the second blob with
            // its own length and key.
            if (lastBlob) {
                break;
            }
            lastBlob = true;
            blob = "";
            blobLength = "".length();
            segmentLength = 24;
            position = -1;
            key = 113;
        }
        encryptedStrings = decoded;
        // Left all null here and filled one entry at a time by decryptString.
        decryptedStrings = new String[12];
    }

    /**
     * scope, config and activation are shared by the superclass and the RemoteProxy built below.
     * Each callee key is seed XORed with its own constant, so a given seed always produces the
     * same set of keys.
     */
    public ProjectActionController(@NotNull ActivationInfo activation, @NotNull ActionScope scope,
            @NotNull ConfigSource config, @NotNull Executor executor, @NotNull long seed,
            @NotNull ActionTitle actionTitle) {
        // The superclass receives its own key, derived from seed in the same XOR manner as the
        // local keys below.
        super(activation, scope, seed ^ 0x3b5f8c0243aaL, config, actionTitle);
        long proxyKey = seed ^ 0x52afca36eee4L;
        long populateKey = seed ^ 0x4ecbf583948bL;
        try {
            // The final field is assigned before any reflective call runs, so code reached from
            // those calls already sees the executor.
            this.executor = executor;
            // The proxy is built from the same config, scope and activation that were passed to
            // the superclass, plus its own derived key.
            RemoteProxy proxy = new RemoteProxy(config, proxyKey, scope, activation);
            // The proxy is stored on this object before the reflective setup call that follows is
            // made.
            c.c(3463289848113128581L, seed).set(this, proxy);
            Object[] populateArgs = c.a(populateKey);
            Method populateMethod = c.d(3463620023264806990L, seed);
            try {
                // The Method runs against this instance with the arguments assembled from
                // populateKey.
                populateMethod.invoke(this, populateArgs);
            } catch (InvocationTargetException e) {
                // Rethrowing the target means callers see the exception the invoked method
                // actually threw, not the reflection wrapper.
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            // sneakyThrow passes checked exceptions through unchanged, even though the constructor
            // declares none.
            throw sneakyThrow(t);
        }
    }

    // Sets up the entries shown with the external link icon.
    private void populateLinks(long seed) {
        // Each key is seed XORed with a distinct constant. flagKey goes with every slot write
        // below, formatKey with every title lookup, and linkKey with every LinkAction.
        try {
            long flagKey = seed ^ 0x49df121664c3L;
            long messagesKey = seed ^ 0x4e1db104f95cL;
            long formatKey = seed ^ 0x359b07c2da8eL;
            long linkKey = seed ^ 0x31ad2503f9e4L;
            long checkKey = seed ^ 0x3add7d154d2bL;
            // The first slot write sets a slot to false. Every slot write in this method uses the
            // Method under the same key, with the arguments (slot, value, flagKey).
            Object[] hideArgs = c.a(c.c(-6586015804470961840L, seed).get(null), Boolean.valueOf(false), flagKey);
            Method hideMethod = c.d(-6451466735751098487L, seed);
            try {
                hideMethod.invoke(this, hideArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The proxy is read back from this object. The same lookup is repeated for the third
            // entry, so the secondary link comes from a separate, later call rather than from this
            // result.
            Object proxy = c.c(-6524899085034830270L, seed).get(this);
            Object[] infoArgs = c.a(messagesKey);
            Method infoMethod = c.d(-6586462760539781964L, seed);
            Object info;
            try {
                info = infoMethod.invoke(proxy, infoArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The messages object is passed to a static call, and the primary link is then
            // extracted from its result through RemoteMessages::getPrimaryLink.
            Object[] wrapArgs = c.a(info);
            Method wrapMethod = c.d(-6438215122894711993L, seed);
            Object wrapped;
            try {
                wrapped = wrapMethod.invoke(null, wrapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] mapArgs = c.a((Function<RemoteMessages, String>) RemoteMessages::getPrimaryLink);
            Method mapMethod = c.d(-6433106610382865767L, seed);
            Object mapped;
            try {
                mapped = mapMethod.invoke(wrapped, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The mapped result goes through one more call whose only argument is a string
            // literal, and its result is cast to String as the link target.
            Object[] fallbackArgs = c.a("");
            Method fallbackMethod = c.d(-6518573539195194511L, seed);
            Object primary;
            try {
                primary = fallbackMethod.invoke(mapped, fallbackArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            String primaryLink = (String) primary;

            // Each entry follows the same pattern: read a slot, look up its title from a table
            // string and formatKey with no extra arguments, then write a new LinkAction into the
            // slot.
            Object firstSlot = c.c(-6586436666245372723L, seed).get(null);
            Object[] firstTitleArgs = c.a(decryptString(-1676385300 - 20683, -1676385300 - 14914, (int) seed),
                    formatKey, new Object[0]);
            Method firstTitleMethod = c.d(-6453652111717282317L, seed);
            String firstTitle;
            try {
                firstTitle = (String) firstTitleMethod.invoke(null, firstTitleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The LinkAction carries linkKey, the looked-up title, the external-link icon and
            // primaryLink.
            Object[] firstLinkArgs = c.a(firstSlot,
                    new LinkAction(linkKey, firstTitle, AllIcons.Ide.External_link_arrow, primaryLink), flagKey);
            Method firstLinkMethod = c.d(-6451466735751098487L, seed);
            try {
                firstLinkMethod.invoke(this, firstLinkArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // This flags snapshot is taken here and is consulted only later, in the alternateLink
            // block.
            String[] flags = ControlFlags.current();
            Object secondSlot = c.c(-6586313747031042790L, seed).get(null);
            Object[] secondTitleArgs = c.a(decryptString(-1676385300 - 20684, 1676385300 - 1506, (int) seed),
                    formatKey, new Object[0]);
            Method secondTitleMethod = c.d(-6453652111717282317L, seed);
            String secondTitle;
            try {
                secondTitle = (String) secondTitleMethod.invoke(null, secondTitleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The second entry has its own title but points at the same primaryLink as the first.
            Object[] secondLinkArgs = c.a(secondSlot,
                    new LinkAction(linkKey, secondTitle, AllIcons.Ide.External_link_arrow, primaryLink), flagKey);
            Method secondLinkMethod = c.d(-6451466735751098487L, seed);
            try {
                secondLinkMethod.invoke(this, secondLinkArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // This slot starts false. The alternateLink block sets the same slot to true only when
            // its check passes.
            Object[] disableArgs = c.a(c.c(-6586279194432559119L, seed).get(null), Boolean.valueOf(false), flagKey);
            Method disableMethod = c.d(-6451466735751098487L, seed);
            try {
                disableMethod.invoke(this, disableArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // Inside this block, a break jumps straight to the third entry, while a return ends
            // the method without adding it.
            alternateLink: {
                try {
                    // This clears, to null, the slot read under the same key that later receives
                    // the third entry, before deciding whether to continue.
                    Object[] clearArgs = c.a(c.c(-6585640444333846322L, seed).get(null), null, flagKey);
                    Method clearMethod = c.d(-6451466735751098487L, seed);
                    try {
                        clearMethod.invoke(this, clearArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object available = flags;
                    // When seed is positive and flags is null, the break skips both the check and
                    // the enable step, and the third entry is still added. When flags is non-null,
                    // the Boolean result of the check call replaces it.
                    if (seed > 0L) {
                        if (available == null) {
                            break alternateLink;
                        }
                        Object[] checkArgs = c.a(checkKey);
                        Method checkMethod = c.d(-6461681390298656396L, seed);
                        try {
                            available = checkMethod.invoke(null, checkArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    // A false result returns at once. The third entry is not added, the slot set
                    // to false earlier stays false, and the slot cleared above stays null.
                    if (!(Boolean) available) {
                        return;
                    }
                    // This is the same slot that was set to false before the block, now switched
                    // to true.
                    Object[] enableArgs = c.a(c.c(-6586279194432559119L, seed).get(null), Boolean.valueOf(true),
                            flagKey);
                    Method enableMethod = c.d(-6451466735751098487L, seed);
                    try {
                        enableMethod.invoke(this, enableArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (IllegalArgumentException e) {
                    // unwrap returns its argument, so the same IllegalArgumentException is
                    // rethrown unchanged.
                    throw unwrap(e);
                }
            }

            // The third entry goes into the slot that was cleared inside the alternateLink block.
            Object thirdSlot = c.c(-6585640444333846322L, seed).get(null);
            Object[] thirdTitleArgs = c.a(decryptString(-1676385300 - 20681, -1676385300 - 5952, (int) seed),
                    formatKey, new Object[0]);
            Method thirdTitleMethod = c.d(-6453652111717282317L, seed);
            String thirdTitle;
            try {
                thirdTitle = (String) thirdTitleMethod.invoke(null, thirdTitleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Icon icon = AllIcons.Ide.External_link_arrow;
            // The messages are fetched again through the proxy. This is the same sequence as for
            // primaryLink, except that it maps with getSecondaryLink.
            Object thirdProxy = c.c(-6524899085034830270L, seed).get(this);
            Object[] thirdInfoArgs = c.a(messagesKey);
            Method thirdInfoMethod = c.d(-6586462760539781964L, seed);
            Object thirdInfo;
            try {
                thirdInfo = thirdInfoMethod.invoke(thirdProxy, thirdInfoArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] thirdWrapArgs = c.a(thirdInfo);
            Method thirdWrapMethod = c.d(-6438215122894711993L, seed);
            Object thirdWrapped;
            try {
                thirdWrapped = thirdWrapMethod.invoke(null, thirdWrapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] thirdMapArgs = c.a((Function<RemoteMessages, String>) RemoteMessages::getSecondaryLink);
            Method thirdMapMethod = c.d(-6433106610382865767L, seed);
            Object thirdMapped;
            try {
                thirdMapped = thirdMapMethod.invoke(thirdWrapped, thirdMapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] thirdFallbackArgs = c.a("");
            Method thirdFallbackMethod = c.d(-6518573539195194511L, seed);
            Object secondary;
            try {
                secondary = thirdFallbackMethod.invoke(thirdMapped, thirdFallbackArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The secondary link is cast to String only here, when the LinkAction is built.
            Object[] thirdLinkArgs = c.a(thirdSlot, new LinkAction(linkKey, thirdTitle, icon, (String) secondary),
                    flagKey);
            Method thirdLinkMethod = c.d(-6451466735751098487L, seed);
            try {
                thirdLinkMethod.invoke(this, thirdLinkArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Refreshes the panel in this order: choose the project list, push visibility, push items,
     * then, under a lock, request data and register the result callback.
     */
    @Override
    public void loadItems() {
        try {
            // The seed is fixed, so the derived keys and reflective lookups are the same on every
            // call.
            long seed = 95142590887756L;
            long stateKey = seed ^ 0x62ad9de6186fL;
            long toggleKey = seed ^ 0x6b156e26ea01L;
            long updateKey = seed ^ 0x22d96da8f4a6L;
            long requestKey = seed ^ 0x74fd8d086b8aL;
            List projects;
            // The labeled block makes sure projects is assigned exactly once: either by the named
            // lookup followed by a break, or by the call placed after the inner try.
            selection: {
                try {
                    // Queries a Boolean about one slot of this object. The visibility query below
                    // uses the Method under the same key with a different slot.
                    Object[] enabledArgs = c.a(c.c(3818118463358552373L, seed).get(null), stateKey);
                    Method enabledMethod = c.d(3949252330079675752L, seed);
                    Object enabled;
                    try {
                        enabled = enabledMethod.invoke(this, enabledArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // If the query returns true, the list comes from a static lookup keyed by a
                    // table string, and the break skips the other source.
                    if ((Boolean) enabled) {
                        Object[] namedArgs = c.a(decryptString(-475390890 - -26353,
                                475390890 - (char) -18971, (int) seed));
                        Method namedMethod = c.d(3907683633085813267L, seed);
                        try {
                            projects = (List) namedMethod.invoke(null, namedArgs);
                            break selection;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    throw unwrap(e);
                }
                // Reached when the query returned false. The list then comes from a static call
                // with no arguments.
                Object[] emptyArgs = c.d();
                Method emptyMethod = c.d(3949069900389939299L, seed);
                try {
                    projects = (List) emptyMethod.invoke(null, emptyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            Object[] visibleArgs = c.a(c.c(3818418004059994004L, seed).get(null), stateKey);
            Method visibleMethod = c.d(3949252330079675752L, seed);
            Object visible;
            try {
                visible = visibleMethod.invoke(this, visibleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The visibility result is cast to Boolean and passed, together with toggleKey, to a
            // static call.
            Object[] toggleArgs = c.a((Boolean) visible, toggleKey);
            Method toggleMethod = c.d(3952177901101721758L, seed);
            try {
                toggleMethod.invoke(null, toggleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object itemsSlot = c.c(3825386601365511312L, seed).get(null);
            Object[] itemsArgs = c.d();
            Method itemsMethod = c.d(3832006614868206452L, seed);
            Object items;
            try {
                items = itemsMethod.invoke(null, itemsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The items from the static no-argument call are written into itemsSlot through a
            // method on this object, with updateKey.
            Object[] updateArgs = c.a(itemsSlot, items, updateKey);
            Method updateMethod = c.d(3896354925024649196L, seed);
            try {
                updateMethod.invoke(this, updateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The lock is an ActionScope read from this object. Building the request and
            // registering the callback both happen while it is held, so two concurrent loadItems
            // calls cannot interleave those two steps.
            synchronized ((ActionScope) c.c(3825682385555740199L, seed).get(this)) {
                Object requestTarget = c.c(3818548950445777003L, seed).get(this);
                // The request is built from the selected projects and requestKey.
                Object[] requestArgs = c.a(projects, requestKey);
                Method requestMethod = c.d(3818769188507861819L, seed);
                Object request;
                try {
                    request = requestMethod.invoke(requestTarget, requestArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The callback receives the ConnectionState and a Throwable. Its outcome depends
                // on whether ControlFlags.current() returns non-null when the callback runs, not
                // when loadItems runs.
                Object[] callbackArgs = c.a((BiConsumer<ConnectionState, Throwable>) (state, error) -> {
                    try {
                        // The callback has its own fixed seed, which is separate from the seed of
                        // loadItems.
                        long callbackSeed = 48911425952471L;
                        long refreshKey = callbackSeed ^ 0x3c0966591082L;
                        long statusKey = callbackSeed ^ 0x582d65d6993dL;
                        long errorResetKey = callbackSeed ^ 0x4ae21633e20L;
                        long errorKey = callbackSeed ^ 0x27803dff8c79L;
                        String[] flags = ControlFlags.current();
                        try {
                            if (flags != null) {
                                // Success path: refresh, write the status derived from state,
                                // clear the error slot to null, then return before any error
                                // reporting.
                                if (error == null) {
                                    Object[] refreshArgs = c.a(c.c(6391005331515205146L, callbackSeed).get(null),
                                            refreshKey);
                                    Method refreshMethod = c.d(6391588669773897844L, callbackSeed);
                                    try {
                                        refreshMethod.invoke(this, refreshArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    // The ConnectionState passes through a static conversion, and
                                    // the result is written to the status slot. The Method used
                                    // for this write is also used later for the error slot.
                                    Object statusSlot = c.c(6381031316465414411L, callbackSeed).get(null);
                                    Object[] convertArgs = c.a(state);
                                    Method convertMethod = c.d(6380206301590214227L, callbackSeed);
                                    Object status;
                                    try {
                                        status = convertMethod.invoke(null, convertArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    Object[] statusArgs = c.a(statusSlot, status, statusKey);
                                    Method statusMethod = c.d(6596041573237944951L, callbackSeed);
                                    try {
                                        statusMethod.invoke(this, statusArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    Object[] clearArgs = c.a(c.c(6392797802873701455L, callbackSeed).get(null), null,
                                            errorResetKey);
                                    Method clearMethod = c.d(6391692414591121853L, callbackSeed);
                                    try {
                                        clearMethod.invoke(this, clearArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    return;
                                }
                                // With flags present and a non-null error, the status slot gets
                                // the conversion of null, and control then falls through to error
                                // reporting.
                                Object statusSlot = c.c(6381031316465414411L, callbackSeed).get(null);
                                Object[] convertArgs = c.a(null);
                                Method convertMethod = c.d(6380206301590214227L, callbackSeed);
                                Object status;
                                try {
                                    status = convertMethod.invoke(null, convertArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] statusArgs = c.a(statusSlot, status, statusKey);
                                Method statusMethod = c.d(6596041573237944951L, callbackSeed);
                                try {
                                    statusMethod.invoke(this, statusArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            throw unwrap(e);
                        }
                        // Reached when flags is non-null and error is non-null, or when flags is
                        // null. In the second case the error reporting runs even if error is null.
                        Object errorSlot = c.c(6392797802873701455L, callbackSeed).get(null);
                        // The error and errorKey go to a static call, whose result is written to
                        // the error slot.
                        Object[] describeArgs = c.a(error, errorKey);
                        Method describeMethod = c.d(6391629511753061493L, callbackSeed);
                        Object description;
                        try {
                            description = describeMethod.invoke(null, describeArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The write itself takes statusKey rather than errorKey, which matches the
                        // status writes above.
                        Object[] errorArgs = c.a(errorSlot, description, statusKey);
                        Method errorMethod = c.d(6596041573237944951L, callbackSeed);
                        try {
                            errorMethod.invoke(this, errorArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }, c.c(3818648218473940247L, seed).get(this));
                Method callbackMethod = c.d(3832189128955904980L, seed);
                try {
                    // Attaches the callback to the request object obtained from the previous call.
                    callbackMethod.invoke(request, callbackArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        } catch (Throwable t) {
            // As in the other methods, any Throwable, including checked ones, reaches the caller
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the same instance, so throw unwrap(e) rethrows the original exception with its stack
     * trace intact.
     */
    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }

    // Decrypts an entry of the string table on first use and caches it.
    private static String decryptString(int id, int keyMix, int seed) {
        // The low 16 bits of id ^ seed ^ 0xffffb408 select the entry. Callers must pass values
        // that give an index below twelve, the size of both tables.
        int index = (id ^ seed ^ 0xffffb408) & 0xffff;
        // Decryption runs only the first time an index is requested. After that the cached String
        // is returned.
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int base;
            // The low byte of the first packed character selects base. Cases 0 to 254 are listed
            // and the default covers 255, so every byte value maps to one base.
            switch (chars[0] & 0xff) {
                case 0: base = 72; break;
                case 1: base = 227; break;
                case 2: base = 224; break;
                case 3: base = 67; break;
                case 4: base = 170; break;
                case 5: base = 139; break;
                case 6: base = 222; break;
                case 7: base = 49; break;
                case 8: base = 212; break;
                case 9: base = 68; break;
                case 10: base = 98; break;
                case 11: base = 70; break;
                case 12: base = 254; break;
                case 13: base = 135; break;
                case 14: base = 121; break;
                case 15: base = 244; break;
                case 16: base = 119; break;
                case 17: base = 46; break;
                case 18: base = 20; break;
                case 19: base = 59; break;
                case 20: base = 95; break;
                case 21: base = 138; break;
                case 22: base = 209; break;
                case 23: base = 218; break;
                case 24: base = 169; break;
                case 25: base = 126; break;
                case 26: base = 13; break;
                case 27: base = 84; break;
                case 28: base = 158; break;
                case 29: base = 202; break;
                case 30: base = 18; break;
                case 31: base = 153; break;
                case 32: base = 148; break;
                case 33: base = 48; break;
                case 34: base = 156; break;
                case 35: base = 144; break;
                case 36: base = 103; break;
                case 37: base = 167; break;
                case 38: base = 132; break;
                case 39: base = 88; break;
                case 40: base = 51; break;
                case 41: base = 172; break;
                case 42: base = 216; break;
                case 43: base = 192; break;
                case 44: base = 242; break;
                case 45: base = 27; break;
                case 46: base = 131; break;
                case 47: base = 127; break;
                case 48: base = 5; break;
                case 49: base = 186; break;
                case 50: base = 108; break;
                case 51: base = 243; break;
                case 52: base = 54; break;
                case 53: base = 105; break;
                case 54: base = 240; break;
                case 55: base = 6; break;
                case 56: base = 31; break;
                case 57: base = 91; break;
                case 58: base = 150; break;
                case 59: base = 96; break;
                case 60: base = 38; break;
                case 61: base = 34; break;
                case 62: base = 112; break;
                case 63: base = 55; break;
                case 64: base = 149; break;
                case 65: base = 194; break;
                case 66: base = 237; break;
                case 67: base = 115; break;
                case 68: base = 124; break;
                case 69: base = 235; break;
                case 70: base = 83; break;
                case 71: base = 221; break;
                case 72: base = 165; break;
                case 73: base = 182; break;
                case 74: base = 64; break;
                case 75: base = 102; break;
                case 76: base = 57; break;
                case 77: base = 177; break;
                case 78: base = 89; break;
                case 79: base = 11; break;
                case 80: base = 107; break;
                case 81: base = 62; break;
                case 82: base = 140; break;
                case 83: base = 229; break;
                case 84: base = 168; break;
                case 85: base = 2; break;
                case 86: base = 141; break;
                case 87: base = 101; break;
                case 88: base = 97; break;
                case 89: base = 58; break;
                case 90: base = 44; break;
                case 91: base = 123; break;
                case 92: base = 45; break;
                case 93: base = 226; break;
                case 94: base = 63; break;
                case 95: base = 248; break;
                case 96: base = 73; break;
                case 97: base = 160; break;
                case 98: base = 3; break;
                case 99: base = 152; break;
                case 100: base = 90; break;
                case 101: base = 163; break;
                case 102: base = 198; break;
                case 103: base = 26; break;
                case 104: base = 4; break;
                case 105: base = 42; break;
                case 106: base = 250; break;
                case 107: base = 188; break;
                case 108: base = 35; break;
                case 109: base = 143; break;
                case 110: base = 220; break;
                case 111: base = 162; break;
                case 112: base = 203; break;
                case 113: base = 197; break;
                case 114: base = 255; break;
                case 115: base = 114; break;
                case 116: base = 215; break;
                case 117: base = 110; break;
                case 118: base = 7; break;
                case 119: base = 200; break;
                case 120: base = 76; break;
                case 121: base = 241; break;
                case 122: base = 40; break;
                case 123: base = 87; break;
                case 124: base = 247; break;
                case 125: base = 183; break;
                case 126: base = 23; break;
                case 127: base = 80; break;
                case 128: base = 78; break;
                case 129: base = 82; break;
                case 130: base = 106; break;
                case 131: base = 204; break;
                case 132: base = 33; break;
                case 133: base = 187; break;
                case 134: base = 81; break;
                case 135: base = 238; break;
                case 136: base = 15; break;
                case 137: base = 196; break;
                case 138: base = 206; break;
                case 139: base = 181; break;
                case 140: base = 117; break;
                case 141: base = 249; break;
                case 142: base = 201; break;
                case 143: base = 190; break;
                case 144: base = 193; break;
                case 145: base = 207; break;
                case 146: base = 77; break;
                case 147: base = 151; break;
                case 148: base = 211; break;
                case 149: base = 125; break;
                case 150: base = 100; break;
                case 151: base = 136; break;
                case 152: base = 118; break;
                case 153: base = 217; break;
                case 154: base = 159; break;
                case 155: base = 199; break;
                case 156: base = 36; break;
                case 157: base = 24; break;
                case 158: base = 225; break;
                case 159: base = 134; break;
                case 160: base = 146; break;
                case 161: base = 43; break;
                case 162: base = 233; break;
                case 163: base = 142; break;
                case 164: base = 85; break;
                case 165: base = 30; break;
                case 166: base = 92; break;
                case 167: base = 245; break;
                case 168: base = 22; break;
                case 169: base = 191; break;
                case 170: base = 236; break;
                case 171: base = 28; break;
                case 172: base = 133; break;
                case 173: base = 65; break;
                case 174: base = 130; break;
                case 175: base = 228; break;
                case 176: base = 74; break;
                case 177: base = 179; break;
                case 178: base = 137; break;
                case 179: base = 19; break;
                case 180: base = 195; break;
                case 181: base = 129; break;
                case 182: base = 10; break;
                case 183: base = 41; break;
                case 184: base = 173; break;
                case 185: base = 231; break;
                case 186: base = 214; break;
                case 187: base = 246; break;
                case 188: base = 12; break;
                case 189: base = 86; break;
                case 190: base = 94; break;
                case 191: base = 47; break;
                case 192: base = 251; break;
                case 193: base = 0; break;
                case 194: base = 53; break;
                case 195: base = 14; break;
                case 196: base = 147; break;
                case 197: base = 32; break;
                case 198: base = 219; break;
                case 199: base = 205; break;
                case 200: base = 66; break;
                case 201: base = 189; break;
                case 202: base = 178; break;
                case 203: base = 17; break;
                case 204: base = 1; break;
                case 205: base = 157; break;
                case 206: base = 109; break;
                case 207: base = 120; break;
                case 208: base = 161; break;
                case 209: base = 252; break;
                case 210: base = 175; break;
                case 211: base = 171; break;
                case 212: base = 253; break;
                case 213: base = 60; break;
                case 214: base = 111; break;
                case 215: base = 75; break;
                case 216: base = 37; break;
                case 217: base = 180; break;
                case 218: base = 29; break;
                case 219: base = 25; break;
                case 220: base = 223; break;
                case 221: base = 79; break;
                case 222: base = 185; break;
                case 223: base = 104; break;
                case 224: base = 155; break;
                case 225: base = 164; break;
                case 226: base = 93; break;
                case 227: base = 113; break;
                case 228: base = 122; break;
                case 229: base = 9; break;
                case 230: base = 210; break;
                case 231: base = 166; break;
                case 232: base = 128; break;
                case 233: base = 8; break;
                case 234: base = 116; break;
                case 235: base = 184; break;
                case 236: base = 145; break;
                case 237: base = 69; break;
                case 238: base = 208; break;
                case 239: base = 50; break;
                case 240: base = 154; break;
                case 241: base = 61; break;
                case 242: base = 71; break;
                case 243: base = 176; break;
                case 244: base = 39; break;
                case 245: base = 99; break;
                case 246: base = 213; break;
                case 247: base = 234; break;
                case 248: base = 239; break;
                case 249: base = 174; break;
                case 250: base = 52; break;
                case 251: base = 230; break;
                case 252: base = 16; break;
                case 253: base = 232; break;
                case 254: base = 21; break;
                default: base = 56; break;
            }
            // keyMix ^ seed supplies two starting keys: its low byte for even positions and its
            // second byte for odd positions.
            int mixed = keyMix ^ seed;
            // The key is reduced by base and wrapped into 0 to 255. For example, a low byte of
            // 0x34 (52) with base 72 gives -20, which becomes 236.
            int evenKey = (mixed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The second byte is treated the same way. For example, mixed = 0x1234 gives 0x12 =
            // 18, and with base 72 that is -54, which becomes 202.
            int oddKey = ((mixed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions keep separate running keys. After each character, its key is
            // rotated right by three within eight bits and XORed with the character just
            // decrypted, so every character depends on all earlier ones of the same parity. For
            // example, 236 rotates to 29 | 128 = 157 before that XOR.
            for (int position = 0; position < chars.length; position++) {
                char current = chars[position];
                if (position % 2 == 0) {
                    chars[position] = (char) (current ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            // The result is interned and cached, so later calls with the same index return the
            // identical instance.
            decryptedStrings[index] = new String(chars).intern();
        }
        return decryptedStrings[index];
    }

    /**
     * T is erased, so the cast checks nothing and the throw rethrows any Throwable as it is,
     * without wrapping and without a throws clause at the call site. The RuntimeException return
     * type lets callers write throw sneakyThrow(t) so the compiler treats that path as ending, but
     * the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
