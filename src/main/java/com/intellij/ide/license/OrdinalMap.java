/*
 * At class load, builds an int table with one slot per NotificationKind constant. It then writes
 * codes 1, 2 and 3 for three constants, each looked up through ReflectionHelper, into an int array
 * also fetched that way. Any failure during loading is rethrown unchecked.
 */
package com.intellij.ide.license;

import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class OrdinalMap {
    static final int[] ordinalIndex;
    
    static {
        try {
            final long lookupKey = 58864850598361L;
            final Object[] noArgs = ReflectionHelper.noArgs();
            final Method valuesMethod = ReflectionHelper.method(9048244782053326060L, lookupKey);
            final NotificationKind[] kinds;
            try {
                // The static method is called with a null receiver and no arguments, and its
                // result is cast to the constant array.
                kinds = (NotificationKind[]) valuesMethod.invoke(null, noArgs);
            }
            catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Slots start at 0, which marks a kind with no assigned code.
            ordinalIndex = new int[kinds.length];
            // Each write has its own try, so a NoSuchFieldError leaves that slot at 0 without
            // skipping the writes after it.
            try {
                ((int[])ReflectionHelper.field(9047788258530161203L, lookupKey).get(null))[((NotificationKind)ReflectionHelper.field(8907637688400022730L, lookupKey).get(null)).ordinal()] = 1;
            }
            catch (NoSuchFieldError ex) {}
            try {
                ((int[])ReflectionHelper.field(9047788258530161203L, lookupKey).get(null))[((NotificationKind)ReflectionHelper.field(8907626034707147212L, lookupKey).get(null)).ordinal()] = 2;
            }
            catch (NoSuchFieldError ex2) {}
            try {
                ((int[])ReflectionHelper.field(9047788258530161203L, lookupKey).get(null))[((NotificationKind)ReflectionHelper.field(8908080560810830941L, lookupKey).get(null)).ordinal()] = 3;
            }
            catch (NoSuchFieldError ex3) {}
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The unchecked cast lets any Throwable leave as if unchecked. The declared return type lets
     * callers write throw sneakyThrow(t), although the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
