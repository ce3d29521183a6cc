/*
 * Keeps three boolean flags for an event logger and reports them as one event. The constructor
 * clears the flags, and activate, setState and markDirty each write one flag through a
 * key-selected member. publish reads an instance value, has it create a builder, chains four keyed
 * boolean pairs (the edit-mode argument, then the three flag values) onto it, builds a List and
 * hands that list back to the same instance value for logging.
 */
package com.intellij.ide.fusEvents;

import com.jetbrains.codeWithMe.model.c;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

// Fields and methods are resolved through keyed reflection lookups; the long argument seeds each key.
class FlagState {
    /**
     * All three flags are set to false in the constructor, so any flag that is never set is
     * reported as false by publish.
     */
    private boolean active;
    private boolean ready;
    private boolean dirty;
    final EventLogger logger;

    FlagState(EventLogger logger, long key) {
        try {
            this.logger = logger;
            // The same key is used for every lookup in a call, so callers must pass the key that
            // matches these constants.
            c.c(-2248083239283446605L, key).setBoolean(this, false);
            c.c(-2248013330255787088L, key).setBoolean(this, false);
            c.c(-2247952491468705654L, key).setBoolean(this, false);
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally, so throwing its result only satisfies the
            // compiler's definite-return rules.
            throw sneakyThrow(thrown);
        }
    }

    void activate(long key) {
        try {
            c.c(5164820831077960659L, key).setBoolean(this, true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    void setState(boolean value, long key) {
        try {
            c.c(6486945893836747131L, key).setBoolean(this, value);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    void markDirty(long key) {
        try {
            c.c(1716712475087488917L, key).setBoolean(this, true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    void publish(boolean isEditMode, long key) {
        try {
            // Each argument-array call gets the key XORed with its own fixed mask; pairArgsKey is
            // reused for all four pair entries.
            long noArgsKey = key ^ 0x40e81af007cfL;
            long pairArgsKey = key ^ 0x4310bd570dbcL;
            long buildArgsKey = key ^ 0x50324327b935L;
            long logArgsKey = key ^ 0x4c5a11ae6d9fL;
            // The same instance value is read here and again before logging, so it both creates
            // the builder and receives the finished list.
            Object owner = c.c(-545503582017452556L, key).get(this);
            Object[] createArgs = c.a(noArgsKey);
            Method createMethod = c.d(-16107388560566897L, key);
            Object eventBuilder;
            try {
                eventBuilder = createMethod.invoke(owner, createArgs);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflective wrapper makes the invoked method's own exception
                // surface instead of InvocationTargetException.
                throw e.getTargetException();
            }
            // Each pair step calls a method looked up with the same key on the builder returned by
            // the step before it, so the order of the four pairs matches the order written here.
            Object[] modeArgs = c.a(pairArgsKey, c.c(-12396452648483305L, key).get(null), Boolean.valueOf(isEditMode));
            Method modeMethod = c.d(-15954042487955653L, key);
            Object withMode;
            try {
                withMode = modeMethod.invoke(eventBuilder, modeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The boolean read here is the current flag value at publish time, not a snapshot
            // taken earlier.
            Object[] firstFlagArgs = c.a(pairArgsKey, c.c(-536635033746852582L, key).get(null),
                    Boolean.valueOf(c.c(-545732853598571501L, key).getBoolean(this)));
            Method firstFlagMethod = c.d(-15954042487955653L, key);
            Object withFirstFlag;
            try {
                withFirstFlag = firstFlagMethod.invoke(withMode, firstFlagArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] secondFlagArgs = c.a(pairArgsKey, c.c(-536625479743725906L, key).get(null),
                    Boolean.valueOf(c.c(-545659989860166896L, key).getBoolean(this)));
            Method secondFlagMethod = c.d(-15954042487955653L, key);
            Object withSecondFlag;
            try {
                withSecondFlag = secondFlagMethod.invoke(withFirstFlag, secondFlagArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] thirdFlagArgs = c.a(pairArgsKey, c.c(-536542162232642718L, key).get(null),
                    Boolean.valueOf(c.c(-545579909428107222L, key).getBoolean(this)));
            Method thirdFlagMethod = c.d(-15954042487955653L, key);
            Object withThirdFlag;
            try {
                withThirdFlag = thirdFlagMethod.invoke(withSecondFlag, thirdFlagArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] buildArgs = c.a(buildArgsKey);
            Method buildMethod = c.d(-15479380293313052L, key);
            List built;
            try {
                // The cast fails with ClassCastException if the build step returns something other
                // than a List, and that exception is rethrown below.
                built = (List) buildMethod.invoke(withThirdFlag, buildArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            List events = built;
            Object logOwner = c.c(-545503582017452556L, key).get(this);
            // The built list is passed together with a value read from a static member.
            Object[] logArgs = c.a(c.c(-546041664643463364L, key).get(null), events, logArgsKey);
            Method logMethod = c.d(-15278411113425218L, key);
            try {
                logMethod.invoke(logOwner, logArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable, checked or not, propagates
        // unchanged.
        throw (T) thrown;
    }
}
