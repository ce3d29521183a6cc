/*
 * Listens for dynamic plugin load and unload events and routes each plugin id through methods and
 * fields that are looked up at run time with ReflectionHelper, each keyed by a fixed numeric id
 * and a per-method long key. A load or unload event maps the descriptor's plugin id through a
 * static lookup, then passes the result to a call on this object together with a key derived by
 * XOR. scheduleUpdate and applyUpdate let work go ahead only on boolean results of reflective
 * calls, and scheduleUpdate hands a Runnable for syncPluginIds to a static scheduler.
 * syncPluginIds drains a shared set under its monitor and passes the snapshot on, while
 * applyUpdate may call again with the same set when retry is true. Every InvocationTargetException
 * is unwrapped and every Throwable leaves through sneakyThrow; message text comes from a string
 * table built in the static initializer and decoded lazily.
 */
package com.intellij.ide.license;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Instances come only from the protected constructor, which needs a long key for its reflective
 * lookup and the StringCatalog it keeps.
 */
public class CwmDynamicPluginListener implements DynamicPluginListener {
  private final AtomicBoolean disposed = new AtomicBoolean(false);
  private final AtomicBoolean started = new AtomicBoolean(false);
  /**
   * Assigned once by the constructor with whatever Set its reflective call returns; being final,
   * it can change only in place, never be replaced.
   */
  private final Set<PluginId> loadedPluginIds;
  /**
   * Package-private and assigned first in the constructor, before the reflective call that can
   * fail.
   */
  final StringCatalog catalog;
  /**
   * Holds the five entries built by the static initializer, still encoded; decodeString indexes it
   * by slot.
   */
  private static final String[] encodedStrings;
  /**
   * Same length as encodedStrings; a null slot means that entry has not been decoded yet, so
   * decodeString decodes it on first use.
   */
  private static final String[] decodedStrings;

  // Builds the encoded string table.
  static {
    // Five slots, matching decodedStrings; count is the next free slot and grows by one for each
    // chunk stored.
    String[] entries = new String[5];
    int count = 0;
    String source = "";
    int sourceLength = ""
        .length();
    // Only the first chunk length is fixed here; every later length is read from the source right
    // after the previous chunk, so the source is a run of length-prefixed chunks.
    char chunkLength = '>';
    // Each pass increments offset before taking a substring, which steps past the length character
    // read at the end of the previous chunk; starting at -1 makes the first chunk begin at index
    // 0.
    int offset = -1;
    table: while (true) {
      int seed = 45;
      offset++;
      String chunk = source.substring(offset, offset + chunkLength);
      // -1 marks the first source and 0 the second; the stage decides what happens when a source
      // runs out.
      int stage = -1;
      while (true) {
        int currentStage = stage;
        int stageCopy = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int key = seed;
        int pending;
        // pending chooses whether the loop first tests for completion (1) or first transforms a
        // character (0); either way each character is XORed once, and the chunk is stored when
        // index reaches its length.
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            int savedLimit = limit;
            char[] savedBuffer = buffer;
            int savedKey = key;
            limit = savedLimit;
            if (savedLimit <= index) {
              // Interned so equal entries share one instance.
              String decoded = new String(buffer).intern();
              int lastLimit = limit;
              // In the first source running out switches to the second source below; in the second
              // source running out ends the whole loop with the table filled.
              switch (currentStage) {
                case 0:
                  entries[count++] = decoded;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    break;
                  }
                  break table;
                default:
                  entries[count++] = decoded;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    continue table;
                  }
                  // The second source starts like the first: a fixed chunk length and offset -1.
                  source = "";
                  sourceLength = ""
                      .length();
                  chunkLength = '\f';
                  offset = -1;
                  break;
              }
              // Reached when the second source begins and after each of its chunks, so all of that
              // source is read with this seed and stage 0.
              seed = 58;
              offset++;
              chunk = source.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int currentKey = key;
          char[] target = buffer;
          int position = index;
          while (true) {
            char[] out = target;
            int at = position;
            int mixKey = currentKey;
            char original = target[position];
            int salt;
            // The salt cycles with period seven over character positions; for example index 9 uses
            // case 2 and index 14 wraps back to case 0.
            switch (index % 7) {
              case 0:
                salt = 124;
                break;
              case 1:
                salt = 56;
                break;
              case 2:
                salt = 17;
                break;
              case 3:
                salt = 87;
                break;
              case 4:
                salt = 52;
                break;
              case 5:
                salt = 30;
                break;
              default:
                salt = 9;
                break;
            }
            // Each character is XORed with the chunk key and the position salt; XOR is its own
            // inverse, so one pass both encodes and decodes.
            out[at] = (char) (original ^ (mixKey ^ salt));
            index++;
            // key holds a nonzero seed in both sources, so this always breaks after one character
            // and returns to the completion test.
            if (key != 0) {
              pending = 1;
              break;
            }
            currentKey = key;
            target = buffer;
            position = key;
          }
        }
      }
    }
    // Only the encoded strings are kept; each is decoded on demand by decodeString.
    encodedStrings = entries;
    decodedStrings = new String[5];
  }

  protected CwmDynamicPluginListener(long key, StringCatalog catalog) {
    try {
      this.catalog = catalog;
      // The static method found from the fixed id and the caller's key receives a fresh HashSet,
      // and its Set result becomes loadedPluginIds.
      Object[] args = ReflectionHelper.args(new HashSet());
      Method method = ReflectionHelper.method(8288452334318788833L, key);
      Set set;
      try {
        set = (Set) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        // Unwraps the reflective wrapper so callers see the invoked method's own exception rather
        // than InvocationTargetException; every reflective call in this class does the same.
        throw e.getTargetException();
      }
      this.loadedPluginIds = set;
    } catch (Throwable thrown) {
      // Lets any Throwable, checked or not, leave a constructor that declares no throws clause.
      throw sneakyThrow(thrown);
    }
  }

  public void pluginLoaded(@NotNull IdeaPluginDescriptor descriptor) {
    try {
      // Constant key for this method; updateKey is derived from it by XOR and becomes the first
      // argument of the call on this.
      long key = 61728977237222L;
      long updateKey = key ^ 0x49864488d550L;
      try {
        // The @NotNull parameter is still checked at run time: a null descriptor is passed as
        // argument 0 to a static method resolved here, while pluginUnloaded uses 1 in the same
        // place.
        if (descriptor == null) {
          Object[] args = ReflectionHelper.args(0);
          Method method = ReflectionHelper.method(-5316349932285025649L, key);
          try {
            method.invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        // passThrough returns the same exception, so an IllegalArgumentException propagates
        // unchanged.
        throw passThrough(e);
      }
      // The plugin id is mapped through a static method, and its result, of whatever type, is
      // handed on unchanged together with updateKey.
      Object[] args = ReflectionHelper.args(descriptor.getPluginId());
      Method method = ReflectionHelper.method(-5274961856601633664L, key);
      Object result;
      try {
        result = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] updateArgs = ReflectionHelper.args(updateKey, result);
      Method update = ReflectionHelper.method(-5274882798525933954L, key);
      try {
        // Invoked with this as receiver and (updateKey, result) as the arguments.
        update.invoke(this, updateArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public void pluginUnloaded(@NotNull IdeaPluginDescriptor descriptor, boolean isUpdate) {
    try {
      // Same sequence as pluginLoaded, with its own key, its own method ids and argument 1 for the
      // null case.
      long key = 57247927723524L;
      long updateKey = key ^ 0x45b3332f07b2L;
      try {
        if (descriptor == null) {
          Object[] args = ReflectionHelper.args(1);
          Method method = ReflectionHelper.method(7267274683175497837L, key);
          try {
            method.invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
      Object[] args = ReflectionHelper.args(descriptor.getPluginId());
      Method method = ReflectionHelper.method(7217473698824035938L, key);
      Object result;
      try {
        result = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] updateArgs = ReflectionHelper.args(updateKey, result);
      Method update = ReflectionHelper.method(7217535446688777372L, key);
      try {
        update.invoke(this, updateArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Package-private; lookupKey and scheduleKey are the caller's key XORed with fixed constants, so
   * for example key 0 yields those constants unchanged.
   */
  void scheduleUpdate(long key, Set set) {
    try {
      long lookupKey = key ^ 0x2ebae30494aL;
      long scheduleKey = key ^ 0x4c9072ef7a4L;
      // flowGuard's result only steers the branches below: null and non-null take different paths,
      // and a non-null array is also used as the argument array when key is negative.
      String[] guard = StringCatalog.flowGuard();
      Object target;
      Object[] args;
      invoke: {
        readField: {
          boolean flag;
          checked: {
            IllegalArgumentException failure;
            IllegalArgumentException rethrown;
            failed: {
              try {
                // First check: a method on a field of this is called with the set, and with a
                // non-null guard a false result returns with nothing scheduled.
                Object field = ReflectionHelper.field(7163692616668638010L, key).get(this);
                Object[] fieldArgs = ReflectionHelper.args(set);
                Method method = ReflectionHelper.method(7163919778641696891L, key);
                try {
                  flag = (Boolean) method.invoke(field, fieldArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                // With a null guard this first result is used directly for the final test, so true
                // returns and false goes on to the lookup.
                if (guard == null) {
                  break checked;
                }
                if (!flag) {
                  return;
                }
              } catch (IllegalArgumentException e) {
                try {
                  throw passThrough(e);
                } catch (IllegalArgumentException passed) {
                  failure = passed;
                  break failed;
                }
              }
              try {
                try {
                  target = this;
                  args = guard;
                  if (key < 0L) {
                    break invoke;
                  }
                  if (args == null) {
                    break readField;
                  }
                } catch (IllegalArgumentException e) {
                  failure = e;
                  break failed;
                }
                // Second check: a method on another field is called with true; a true result
                // returns without scheduling, and only false reaches the lookup and the scheduler.
                Object field = ReflectionHelper.field(7163835301276378753L, key).get(target);
                Object[] fieldArgs = ReflectionHelper.args(true);
                Method method = ReflectionHelper.method(6918852089775771422L, key);
                try {
                  flag = (Boolean) method.invoke(field, fieldArgs);
                  break checked;
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (IllegalArgumentException e) {
                rethrown = e;
                throw passThrough(rethrown);
              }
            }
            try {
              throw passThrough(failure);
            } catch (IllegalArgumentException e) {
              rethrown = e;
            }
            throw passThrough(rethrown);
          }
          if (flag) {
            return;
          }
          target = this;
        }
        // The lookup runs on a third field of this with (lookupKey, set) and must return a Long,
        // which becomes the scheduler's first argument.
        target = ReflectionHelper.field(7163646728832384161L, key).get(target);
        args = ReflectionHelper.args(lookupKey, set);
      }
      Method lookup = ReflectionHelper.method(7164042940440364654L, key);
      Object receiver = target;
      Object[] receiverArgs = args;
      long value;
      try {
        value = (Long) lookup.invoke(receiver, receiverArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The scheduler gets syncPluginIds bound to this instance as a Runnable, so the drain runs
      // when the scheduler calls run, not here.
      Object[] scheduleArgs = ReflectionHelper.args(value, scheduleKey, (Runnable) this::syncPluginIds);
      Method schedule = ReflectionHelper.method(7204748877305968105L, key);
      try {
        schedule.invoke(null, scheduleArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Once the flag field has been taken with true, every exit path puts it back with false; retry
   * then decides whether a further call with retryKey and the same set follows.
   */
  private void applyUpdate(long key, Set set) {
    try {
      long checkKey = key ^ 0x6cf6421934c4L;
      long updateKey = key ^ 0x365d0256bb19L;
      long retryKey = key ^ 0x61a4e446a995L;
      String[] guard = StringCatalog.flowGuard();
      boolean empty;
      try {
        Object[] args = ReflectionHelper.noArgs();
        Method method = ReflectionHelper.method(-3899731134041247281L, key);
        try {
          // A no-argument boolean method on the set; with a non-null guard a true result returns
          // at once and nothing else is touched.
          empty = (Boolean) method.invoke(set, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (guard != null) {
          if (empty) {
            return;
          }
          empty = false;
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
      // With a non-null guard retry starts as false here, and later branches set it only where
      // another attempt is wanted.
      boolean retry = empty;
      done: {
        try {
          boolean busy;
          assign: {
            IllegalArgumentException runningError;
            alreadyRunning: {
              try {
                // The same field is later called with false on both the normal and the failing
                // path, so a false result here acts like taking ownership of it.
                Object flag = ReflectionHelper.field(-3819253523033447967L, key).get(this);
                Object[] flagArgs = ReflectionHelper.args(true);
                Method method = ReflectionHelper.method(-3922121848392030581L, key);
                try {
                  busy = (Boolean) method.invoke(flag, flagArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (guard == null) {
                  break assign;
                }
                // A true result means the flag was already set: busy becomes true, retry follows
                // it, and the set is handed to the retry call instead of being processed now; the
                // flag is not reset on this path because this call did not take it.
                if (busy) {
                  break alreadyRunning;
                }
              } catch (IllegalArgumentException e) {
                throw passThrough(e);
              }
              released: {
                finished: {
                  try {
                    boolean ready;
                    store: {
                      IllegalArgumentException updateError;
                      markReady: {
                        StringCatalog owner;
                        Object[] updateArgs;
                        callUpdate: {
                          buildArgs: {
                            IllegalArgumentException stateError;
                            stateFailed: {
                              IllegalArgumentException ownerError;
                              ownerFailed: {
                                IllegalArgumentException checkError;
                                try {
                                  Object[] checkArgs = ReflectionHelper.args(checkKey);
                                  Method check = ReflectionHelper.method(-3821051721554878415L, key);
                                  try {
                                    // A static check with checkKey; a false result skips the
                                    // update and sets retry to true, so the set is tried again
                                    // later.
                                    ready = (Boolean) check.invoke(null, checkArgs);
                                  } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                  }
                                  if (guard == null) {
                                    break store;
                                  }
                                  try {
                                    if (ready) {
                                      try {
                                        owner = (StringCatalog) ReflectionHelper.field(-3819330548041001676L, key).get(this);
                                        updateArgs = guard;
                                        // With key > 0 and a non-null guard, the state read from
                                        // the owner's holder is compared by identity with a static
                                        // Status field; any other state also ends in a retry, and
                                        // only a match reaches the update.
                                        if (key > 0L) {
                                          if (updateArgs != null) {
                                            try {
                                              Object holder = ReflectionHelper.field(-3901935512409777818L, key).get(owner);
                                              Object[] stateArgs = ReflectionHelper.noArgs();
                                              Method getState = ReflectionHelper.method(-3923842223932817266L, key);
                                              Object state;
                                              try {
                                                state = getState.invoke(holder, stateArgs);
                                              } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                              }
                                              if (state != (Status) ReflectionHelper.field(-3901998977987232877L, key).get(null)) {
                                                break markReady;
                                              }
                                              owner = (StringCatalog) ReflectionHelper.field(-3819330548041001676L, key).get(this);
                                            } catch (IllegalArgumentException e) {
                                              stateError = e;
                                              break stateFailed;
                                            }
                                          }
                                          break buildArgs;
                                        }
                                        break callUpdate;
                                      } catch (IllegalArgumentException e) {
                                        ownerError = e;
                                        break ownerFailed;
                                      }
                                    }
                                    break markReady;
                                  } catch (IllegalArgumentException e) {
                                    checkError = e;
                                  }
                                } catch (IllegalArgumentException e) {
                                  try {
                                    throw passThrough(e);
                                  } catch (IllegalArgumentException passed) {
                                    checkError = passed;
                                  }
                                }
                                try {
                                  throw passThrough(checkError);
                                } catch (IllegalArgumentException e) {
                                  ownerError = e;
                                }
                              }
                              try {
                                throw passThrough(ownerError);
                              } catch (IllegalArgumentException e) {
                                stateError = e;
                              }
                            }
                            throw passThrough(stateError);
                          }
                          try {
                            // The update on the owner StringCatalog receives (updateKey, set).
                            updateArgs = ReflectionHelper.args(updateKey, set);
                          } catch (IllegalArgumentException e) {
                            updateError = e;
                            throw passThrough(updateError);
                          }
                        }
                        try {
                          Method update = ReflectionHelper.method(-3819155734698652950L, key);
                          StringCatalog receiver = owner;
                          Object[] receiverArgs = updateArgs;
                          try {
                            update.invoke(receiver, receiverArgs);
                          } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                          }
                          if (key < 0L) {
                            break released;
                          }
                          // After a successful update with a non-null guard, control jumps past
                          // the assignment to retry, so retry keeps false and no further attempt
                          // is made.
                          if (guard != null) {
                            break finished;
                          }
                        } catch (IllegalArgumentException e) {
                          updateError = e;
                          throw passThrough(updateError);
                        }
                      }
                      try {
                        ready = true;
                        break store;
                      } catch (IllegalArgumentException e) {
                        updateError = e;
                      }
                      throw passThrough(updateError);
                    }
                    retry = ready;
                  } catch (Throwable failure) {
                    Object flag = ReflectionHelper.field(-3819253523033447967L, key).get(this);
                    Object[] resetArgs = ReflectionHelper.args(false);
                    Method reset = ReflectionHelper.method(-3937254027693785860L, key);
                    try {
                      reset.invoke(flag, resetArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    throw failure;
                  }
                }
                // Normal exit of the section that holds the flag: it is cleared here for both the
                // update and the retry outcomes.
                Object flag = ReflectionHelper.field(-3819253523033447967L, key).get(this);
                Object[] resetArgs = ReflectionHelper.args(false);
                Method reset = ReflectionHelper.method(-3937254027693785860L, key);
                try {
                  reset.invoke(flag, resetArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              try {
                if (key < 0L || guard != null) {
                  break done;
                }
              } catch (IllegalArgumentException e) {
                runningError = e;
                throw passThrough(runningError);
              }
            }
            try {
              busy = true;
              break assign;
            } catch (IllegalArgumentException e) {
              runningError = e;
            }
            throw passThrough(runningError);
          }
          retry = busy;
        } catch (Throwable outerFailure) {
          try {
            if (key > 0L && retry) {
              Object[] retryArgs = ReflectionHelper.args(retryKey, set);
              Method reschedule = ReflectionHelper.method(-3886903172836005189L, key);
              try {
                reschedule.invoke(this, retryArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
          throw outerFailure;
        }
      }
      try {
        // The retry call comes after the flag was cleared, so the next attempt can take it again.
        if (key >= 0L && retry) {
          Object[] retryArgs = ReflectionHelper.args(retryKey, set);
          Method reschedule = ReflectionHelper.method(-3886903172836005189L, key);
          try {
            reschedule.invoke(this, retryArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return;
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void syncPluginIds() {
    try {
      long key = 126816910707176L;
      long updateKey = key ^ 0x635019e6c1cbL;
      // The flag field is set back to false first, before the set is drained.
      Object flag = ReflectionHelper.field(807565678710820575L, key).get(this);
      Object[] flagArgs = ReflectionHelper.args(false);
      Method method = ReflectionHelper.method(619089928784133431L, key);
      try {
        method.invoke(flag, flagArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      HashSet pending;
      // Copy and clear happen while holding the set's monitor, so an id added by code that also
      // synchronizes on that set lands either in this snapshot or in the cleared set for the next
      // run.
      synchronized ((Set) ReflectionHelper.field(807426974233330532L, key).get(this)) {
        pending = new HashSet<>((Set) ReflectionHelper.field(807426974233330532L, key).get(this));
        Object ids = ReflectionHelper.field(807426974233330532L, key).get(this);
        Object[] clearArgs = ReflectionHelper.noArgs();
        Method clear = ReflectionHelper.method(807732041689260188L, key);
        try {
          clear.invoke(ids, clearArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The snapshot, not the live set, is passed on with updateKey, so the update runs without
      // holding the set's monitor.
      Object[] updateArgs = ReflectionHelper.args(updateKey, pending);
      Method update = ReflectionHelper.method(807966130487076277L, key);
      try {
        update.invoke(this, updateArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Never returns normally: it ends by throwing an IllegalArgumentException whose message is
   * String.format applied to a decoded format string and three decoded arguments.
   */
  private static void throwInvalidState(int argument) {
    long key = 81979783260730L;
    String[] guard = StringCatalog.flowGuard();
    String format;
    Object[] formatArgs;
    build: {
      IllegalArgumentException error;
      second: {
        IllegalArgumentException nested;
        failed: {
          try {
            // Each id is built from a fixed constant and a char cast of a negative literal, which
            // wraps: (char) -30856 is 34680, so the first id is -1742444580 - 34680 = -1742479260;
            // the low 32 bits of key are passed as the key.
            format = decodeString(-1742444580 + -(char) -30856, -1742444580 - 31285, (int) key);
            formatArgs = new Object[3];
            formatArgs[0] = decodeString(-1742444580 + -(char) -30857, 1742444580 + (char) -15074, (int) key);
            formatArgs[1] = decodeString(-1742444580 + -(char) -30858, 1742444580 + (char) -27839, (int) key);
            if (guard == null) {
              break build;
            }
            // Argument 1 takes the alternate third argument; any other value, such as 0, uses the
            // default one.
            switch (argument) {
              case 1:
                break second;
              default:
                break;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException passed) {
              nested = passed;
              break failed;
            }
          }
          try {
            try {
              formatArgs[2] = decodeString(-1742444580 + -(char) -30859, 1742444580 + (char) -13356, (int) key);
              if (guard == null) {
                break second;
              }
              break build;
            } catch (IllegalArgumentException e) {
              nested = e;
            }
          } catch (IllegalArgumentException e) {
            error = e;
            throw passThrough(error);
          }
        }
        try {
          throw passThrough(nested);
        } catch (IllegalArgumentException e) {
          error = e;
          throw passThrough(error);
        }
      }
      try {
        formatArgs[2] = decodeString(-1742444580 + -(char) -30852, -1742444580 + -(char) -9810, (int) key);
        break build;
      } catch (IllegalArgumentException e) {
        error = e;
      }
      throw passThrough(error);
    }
    String message = String.format(format, formatArgs);
    throw new IllegalArgumentException(message);
  }

  /**
   * Returns its argument, so callers can write throw passThrough(e) and rethrow the same
   * IllegalArgumentException unchanged.
   */
  private static IllegalArgumentException passThrough(IllegalArgumentException e) {
    return e;
  }

  // Decodes an entry of the string table once and caches it.
  private static String decodeString(int id, int salt, int key) {
    // The slot is id XOR key XOR a fixed mask, cut to 16 bits; callers must pass values whose slot
    // is a valid index into the five-entry tables.
    int slot = (id ^ key ^ 0xffffca5e) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int base;
      // The low byte of the first encoded character picks the base; values 0 to 254 each have a
      // case and 255 falls to the default.
      switch (chars[0] & 0xff) {
        case 0: base = 233; break;
        case 1: base = 124; break;
        case 2: base = 186; break;
        case 3: base = 10; break;
        case 4: base = 235; break;
        case 5: base = 153; break;
        case 6: base = 175; break;
        case 7: base = 140; break;
        case 8: base = 69; break;
        case 9: base = 96; break;
        case 10: base = 188; break;
        case 11: base = 114; break;
        case 12: base = 94; break;
        case 13: base = 232; break;
        case 14: base = 240; break;
        case 15: base = 1; break;
        case 16: base = 0; break;
        case 17: base = 229; break;
        case 18: base = 18; break;
        case 19: base = 239; break;
        case 20: base = 152; break;
        case 21: base = 165; break;
        case 22: base = 24; break;
        case 23: base = 241; break;
        case 24: base = 76; break;
        case 25: base = 125; break;
        case 26: base = 171; break;
        case 27: base = 159; break;
        case 28: base = 128; break;
        case 29: base = 86; break;
        case 30: base = 90; break;
        case 31: base = 78; break;
        case 32: base = 103; break;
        case 33: base = 21; break;
        case 34: base = 170; break;
        case 35: base = 6; break;
        case 36: base = 230; break;
        case 37: base = 179; break;
        case 38: base = 29; break;
        case 39: base = 100; break;
        case 40: base = 195; break;
        case 41: base = 5; break;
        case 42: base = 50; break;
        case 43: base = 154; break;
        case 44: base = 173; break;
        case 45: base = 136; break;
        case 46: base = 79; break;
        case 47: base = 19; break;
        case 48: base = 60; break;
        case 49: base = 109; break;
        case 50: base = 223; break;
        case 51: base = 184; break;
        case 52: base = 168; break;
        case 53: base = 80; break;
        case 54: base = 139; break;
        case 55: base = 16; break;
        case 56: base = 101; break;
        case 57: base = 72; break;
        case 58: base = 83; break;
        case 59: base = 219; break;
        case 60: base = 49; break;
        case 61: base = 221; break;
        case 62: base = 135; break;
        case 63: base = 117; break;
        case 64: base = 36; break;
        case 65: base = 224; break;
        case 66: base = 81; break;
        case 67: base = 63; break;
        case 68: base = 176; break;
        case 69: base = 120; break;
        case 70: base = 178; break;
        case 71: base = 226; break;
        case 72: base = 119; break;
        case 73: base = 34; break;
        case 74: base = 138; break;
        case 75: base = 183; break;
        case 76: base = 127; break;
        case 77: base = 213; break;
        case 78: base = 67; break;
        case 79: base = 190; break;
        case 80: base = 203; break;
        case 81: base = 254; break;
        case 82: base = 57; break;
        case 83: base = 9; break;
        case 84: base = 85; break;
        case 85: base = 167; break;
        case 86: base = 102; break;
        case 87: base = 227; break;
        case 88: base = 33; break;
        case 89: base = 134; break;
        case 90: base = 98; break;
        case 91: base = 157; break;
        case 92: base = 14; break;
        case 93: base = 27; break;
        case 94: base = 207; break;
        case 95: base = 181; break;
        case 96: base = 192; break;
        case 97: base = 151; break;
        case 98: base = 249; break;
        case 99: base = 74; break;
        case 100: base = 160; break;
        case 101: base = 44; break;
        case 102: base = 174; break;
        case 103: base = 228; break;
        case 104: base = 130; break;
        case 105: base = 144; break;
        case 106: base = 42; break;
        case 107: base = 172; break;
        case 108: base = 244; break;
        case 109: base = 202; break;
        case 110: base = 77; break;
        case 111: base = 111; break;
        case 112: base = 245; break;
        case 113: base = 4; break;
        case 114: base = 215; break;
        case 115: base = 40; break;
        case 116: base = 55; break;
        case 117: base = 199; break;
        case 118: base = 137; break;
        case 119: base = 220; break;
        case 120: base = 112; break;
        case 121: base = 123; break;
        case 122: base = 252; break;
        case 123: base = 209; break;
        case 124: base = 45; break;
        case 125: base = 248; break;
        case 126: base = 13; break;
        case 127: base = 180; break;
        case 128: base = 3; break;
        case 129: base = 132; break;
        case 130: base = 41; break;
        case 131: base = 141; break;
        case 132: base = 189; break;
        case 133: base = 205; break;
        case 134: base = 247; break;
        case 135: base = 242; break;
        case 136: base = 23; break;
        case 137: base = 43; break;
        case 138: base = 200; break;
        case 139: base = 68; break;
        case 140: base = 47; break;
        case 141: base = 51; break;
        case 142: base = 143; break;
        case 143: base = 12; break;
        case 144: base = 162; break;
        case 145: base = 169; break;
        case 146: base = 118; break;
        case 147: base = 243; break;
        case 148: base = 122; break;
        case 149: base = 201; break;
        case 150: base = 115; break;
        case 151: base = 59; break;
        case 152: base = 246; break;
        case 153: base = 65; break;
        case 154: base = 93; break;
        case 155: base = 150; break;
        case 156: base = 84; break;
        case 157: base = 191; break;
        case 158: base = 250; break;
        case 159: base = 52; break;
        case 160: base = 87; break;
        case 161: base = 56; break;
        case 162: base = 82; break;
        case 163: base = 142; break;
        case 164: base = 231; break;
        case 165: base = 148; break;
        case 166: base = 253; break;
        case 167: base = 108; break;
        case 168: base = 104; break;
        case 169: base = 106; break;
        case 170: base = 58; break;
        case 171: base = 31; break;
        case 172: base = 53; break;
        case 173: base = 7; break;
        case 174: base = 158; break;
        case 175: base = 236; break;
        case 176: base = 25; break;
        case 177: base = 2; break;
        case 178: base = 155; break;
        case 179: base = 225; break;
        case 180: base = 210; break;
        case 181: base = 166; break;
        case 182: base = 37; break;
        case 183: base = 164; break;
        case 184: base = 38; break;
        case 185: base = 35; break;
        case 186: base = 22; break;
        case 187: base = 214; break;
        case 188: base = 28; break;
        case 189: base = 212; break;
        case 190: base = 198; break;
        case 191: base = 145; break;
        case 192: base = 97; break;
        case 193: base = 73; break;
        case 194: base = 208; break;
        case 195: base = 147; break;
        case 196: base = 121; break;
        case 197: base = 113; break;
        case 198: base = 196; break;
        case 199: base = 222; break;
        case 200: base = 54; break;
        case 201: base = 75; break;
        case 202: base = 48; break;
        case 203: base = 116; break;
        case 204: base = 185; break;
        case 205: base = 238; break;
        case 206: base = 8; break;
        case 207: base = 161; break;
        case 208: base = 216; break;
        case 209: base = 32; break;
        case 210: base = 156; break;
        case 211: base = 95; break;
        case 212: base = 64; break;
        case 213: base = 61; break;
        case 214: base = 30; break;
        case 215: base = 70; break;
        case 216: base = 131; break;
        case 217: base = 149; break;
        case 218: base = 211; break;
        case 219: base = 133; break;
        case 220: base = 237; break;
        case 221: base = 71; break;
        case 222: base = 88; break;
        case 223: base = 91; break;
        case 224: base = 193; break;
        case 225: base = 105; break;
        case 226: base = 163; break;
        case 227: base = 182; break;
        case 228: base = 26; break;
        case 229: base = 11; break;
        case 230: base = 218; break;
        case 231: base = 20; break;
        case 232: base = 17; break;
        case 233: base = 234; break;
        case 234: base = 204; break;
        case 235: base = 129; break;
        case 236: base = 99; break;
        case 237: base = 15; break;
        case 238: base = 255; break;
        case 239: base = 194; break;
        case 240: base = 66; break;
        case 241: base = 146; break;
        case 242: base = 217; break;
        case 243: base = 110; break;
        case 244: base = 62; break;
        case 245: base = 197; break;
        case 246: base = 89; break;
        case 247: base = 206; break;
        case 248: base = 39; break;
        case 249: base = 126; break;
        case 250: base = 251; break;
        case 251: base = 107; break;
        case 252: base = 187; break;
        case 253: base = 46; break;
        case 254: base = 177; break;
        default: base = 92; break;
      }
      int offset = base;
      int mixed;
      // Both starting keys come from salt ^ key, one from its low byte and one from its next byte,
      // each minus base and wrapped into 0..255; for example a low byte of 16 with base 20 gives
      // -4, which becomes 252.
      int evenKey = ((mixed = salt ^ key) & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate running keys; after each character its key is rotated
      // right by three within eight bits and XORed with the decoded character, e.g. key 1 becomes
      // 32, and with a decoded 65 the next key is 97.
      for (int pos = 0; pos < chars.length; pos++) {
        int parity = pos % 2;
        int at = pos;
        char current = chars[at];
        if (parity == 0) {
          chars[at] = (char) (current ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[at] = (char) (current ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
        }
      }
      // Cached interned, so later calls that map to the same slot return the same instance without
      // decoding again.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  /**
   * The cast to T is unchecked and erased, so any Throwable, checked ones included, escapes
   * without a throws clause at the call site; the RuntimeException return type only lets callers
   * write throw sneakyThrow(t), since the method never returns.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
