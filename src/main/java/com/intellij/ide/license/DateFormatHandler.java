/*
 * A proxy invocation handler that forwards every call to a DateFormatUtil method taking one Date.
 * The method's name is decoded once in the static initializer. Each call resolves the target and
 * an invoking method through ReflectionHelper lookups keyed by long constants, then runs it and
 * rethrows the target's own exception.
 */
package com.intellij.ide.license;

import com.intellij.util.text.DateFormatUtil;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

final class DateFormatHandler implements InvocationHandler {
    private static final String dateMethodName;
    public static final DateFormatHandler INSTANCE;
    
    private DateFormatHandler() {
    }
    
    @Override
    public Object invoke(final Object proxy, final Method invokedMethod, final Object[] invocationArgs) throws Throwable {
        final long lookupKey = 109827911808972L;
        // The lookup is by the decoded name with a single Date parameter, so a method with that
        // name but another signature is not found.
        final Method formatMethod = DateFormatUtil.class.getDeclaredMethod(DateFormatHandler.dateMethodName, Date.class);
        // Builds the argument array for the reflective call from null and the proxy call's
        // arguments.
        final Object[] callArgs = ReflectionHelper.args(null, invocationArgs);
        final Method method = ReflectionHelper.method(8500676424048767093L, lookupKey);
        try {
            return method.invoke(formatMethod, callArgs);
        }
        catch (InvocationTargetException ex) {
            // Unwraps the reflective wrapper so callers see the exception the target itself threw.
            throw ex.getTargetException();
        }
    }
    
    static {
        // Decodes the name of the DateFormatUtil method to call
        final char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // The masks repeat every seven characters, and each character is XORed with 38
            // combined with its mask.
            switch (index % 7) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (38 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes the decoded name share the JVM's canonical string instance.
        dateMethodName = new String(chars).intern();
        // INSTANCE is created after the name is assigned, so invoke never sees it unset.
        INSTANCE = new DateFormatHandler();
    }
}
