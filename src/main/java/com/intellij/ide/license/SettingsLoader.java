package com.intellij.ide.license;

import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.function.Predicate;

public class SettingsLoader {
    private static final Set<String> keys;
    private final Map<String, String> values;

    public SettingsLoader(long key, URI uri) {
        this(key ^ 0x2F75209C517AL, uri != null ? uri.getQuery() : null);
    }

    public SettingsLoader(long key, String query) {
        final long parseKey = key ^ 0x1FB7F47CBF44L;
        final long nameKey = key ^ 0x7E880F857776L;
        final long valueKey = key ^ 0x4C9B60AAD98DL;
        final String[] marker = StringCatalog.flags();
        this.values = new HashMap<String, String>();
        final Iterator<SettingEntry> entries = parseEntries(query, parseKey).iterator();
        while (entries.hasNext()) {
            final SettingEntry entry = entries.next();
            this.values.put(entry.getKey(nameKey), entry.getValue(valueKey));
            // Stop as soon as every known key has a value
            if (this.values.size() >= keys.size() || marker == null) {
                return;
            }
        }
    }
    
    public String lookup(String name, long key) {
        return this.values.get(name);
    }
    
    public String lookupOrDefault(String name, long key, String defaultValue) {
        final String[] marker = StringCatalog.flags();
        final String value = this.values.get(name);
        return (String)((value != null || marker == null) ? value : defaultValue);
    }
    
    private static Iterable<SettingEntry> parseEntries(final String text, final long key) {
        final String[] marker = StringCatalog.flags();
        if (marker != null) {
            if (key > 0L && text == null) {
                return Collections.emptyList();
            }
            if (text.isBlank()) {
                return Collections.emptyList();
            }
        }
        return () -> {
            final long lookupKey = 62643436633200L;
            final long filterKey = lookupKey ^ 0x4B929457F7AAL;
            try {
                final Iterator<String> tokens = tokenize(text);
                // Turns each "name=value" token into an entry, or null when there is no '='
                final Object[] transformArgs = ReflectionHelper.args(tokens, (Function<String, SettingEntry>) token -> {
                    final int separator = token.indexOf(61);
                    if (separator >= 0) {
                        return SettingEntry.fromParts(token.substring(0, separator), token.substring(separator + 1));
                    }
                    else {
                        return null;
                    }
                });
                final Method transformMethod = ReflectionHelper.method(-4779192975664515042L, lookupKey);
                final Object mapped;
                try {
                    mapped = transformMethod.invoke(null, transformArgs);
                }
                catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // Keeps only entries whose name is one of the known keys
                final Object[] filterArgs = ReflectionHelper.args(filterKey, mapped, (Predicate<SettingEntry>) entry -> {
                    final long predicateBase = 85765359078638L;
                    final long predicateKey = predicateBase ^ 0x218F5DCEDFC6L;
                    return entry != null && keys.contains(entry.getKey(predicateKey));
                });
                final Method filterMethod = ReflectionHelper.method(-4781338415370503121L, lookupKey);
                try {
                    return (Iterator<SettingEntry>) filterMethod.invoke(null, filterArgs);
                }
                catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            catch (Throwable t) {
                throw sneakyThrow(t);
            }
        };
    }
    
    private static Iterator<String> tokenize(final String text) {
        final StringTokenizer tokenizer = new StringTokenizer(text, "", false);
        return new TokenIterator(tokenizer);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        try {
            final long lookupKey = 78048291212412L;
            final String[] parts = new String[4];
            int count = 0;
            // Two encoded blocks; each chunk is preceded by its length
            String data = "";
            int dataLength = data.length();
            char chunkLength = '\u0004';
            int position = -1;
            int xorKey = 16;
            boolean secondBlock = false;
            while (true) {
                position++;
                final char[] chars = data.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 39;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 75;
                            break;
                        case 4:
                            mask = 26;
                            break;
                        case 5:
                            mask = 67;
                            break;
                        default:
                            mask = 19;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                    index++;
                } while (index < chars.length);
                parts[count++] = new String(chars).intern();
                position += chunkLength;
                if (position < dataLength) {
                    chunkLength = data.charAt(position);
                    continue;
                }
                if (secondBlock) {
                    break;
                }
                data = "";
                dataLength = data.length();
                chunkLength = '\u0005';
                position = -1;
                xorKey = 71;
                secondBlock = true;
            }
            final Object[] setArgs = ReflectionHelper.args(parts[0], parts[1], parts[2], parts[3]);
            final Method setFactory = ReflectionHelper.method(5654152178146660889L, lookupKey);
            final Set<String> keySet;
            try {
                keySet = (Set<String>) setFactory.invoke(null, setArgs);
            }
            catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            keys = keySet;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
}
