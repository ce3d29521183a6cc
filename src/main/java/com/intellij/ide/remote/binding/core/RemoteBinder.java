package com.intellij.ide.remote.binding.core;

import com.intellij.ide.remote.ActivationEntry;
import com.intellij.ide.remote.ActivationInfo;
import com.intellij.ide.dialogs.ActionScope;
import com.intellij.ide.dialogs.ActionTitle;
import com.intellij.ide.fusEvents.LayoutSpec;
import com.intellij.session.model.SessionTarget;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteBinder extends PropertyBinder {
  protected final ActionScope delegate;
  private boolean active;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the encoded string table that decodeString reads from.
  static {
    String[] table = new String[13];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '>';
    int offset = -1;
    decodeAll:
    while (true) {
      int seed = 12;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        int stageCopy = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int position = 0;
        int limit = charCount;
        char[] buffer = chars;
        int key = seed;
        int decoding;
        if (charCount <= 1) {
          decoding = 0;
        } else {
          decoding = 1;
        }
        while (true) {
          if (decoding != 0) {
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int keyCopy = key;
            limit = limitCopy;
            if (limitCopy <= position) {
              String decoded = new String(buffer).intern();
              int limitSnapshot = limit;
              switch (currentStage) {
                case 0:
                  table[count++] = decoded;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    break;
                  }
                  encodedStrings = table;
                  decodedStrings = new String[13];
                  break decodeAll;
                default:
                  table[count++] = decoded;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue decodeAll;
                  }
                  packed = "";
                  packedLength = ""
                      .length();
                  chunkLength = '\u0007';
                  offset = -1;
                  break;
              }
              seed = 117;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            decoding = 0;
            continue;
          }
          int keyValue = key;
          char[] target = buffer;
          int targetIndex = position;
          while (true) {
            char[] targetChars = target;
            int charIndex = targetIndex;
            int currentKey = keyValue;
            char original = target[targetIndex];
            int mask;
            switch (position % 7) {
              case 0:
                mask = 25;
                break;
              case 1:
                mask = 126;
                break;
              case 2:
                mask = 113;
                break;
              case 3:
                mask = 7;
                break;
              case 4:
                mask = 107;
                break;
              case 5:
                mask = 64;
                break;
              default:
                mask = 98;
                break;
            }
            targetChars[charIndex] = (char) (original ^ (currentKey ^ mask));
            position++;
            if (key != 0) {
              decoding = 1;
              break;
            }
            keyValue = key;
            target = buffer;
            targetIndex = key;
          }
        }
      }
    }
  }

  protected RemoteBinder(@NotNull ActivationInfo key, @NotNull ActionScope scope, @NotNull ActionTitle title, long a) {
    super(a ^ 0x1a2fd8caadadL, title);
    long resetKey = a ^ 0x1d471ef7ec3L;
    long setKey = a ^ 0x5d57355ad9deL;
    long combineKey = a ^ 0x74392d88f33aL;
    long listenKey = a ^ 0x461e1946085eL;
    long mapKey = a ^ 0x4fb43889c8b1L;
    if (key == null) {
      throwArgumentError(0);
    }
    if (scope == null) {
      throwArgumentError(1);
    }
    if (title == null) {
      throwArgumentError(2);
    }
    try {
      this.delegate = scope;
      Object[] firstResetArgs = ReflectionHelper.args(ReflectionHelper.field(1753240290776515756L, a)
          .get(null), null, resetKey);
      Method firstReset = ReflectionHelper.method(1752145552403822942L, a);
      try {
        firstReset.invoke(this, firstResetArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] secondResetArgs = ReflectionHelper.args(ReflectionHelper.field(1754204721495066641L,
          a).get(null), null, resetKey);
      Method secondReset = ReflectionHelper.method(1752145552403822942L, a);
      try {
        secondReset.invoke(this, secondResetArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] firstSetArgs = ReflectionHelper.args(ReflectionHelper.field(1760820577063730442L,
          a).get(null), null, setKey);
      Method firstSet = ReflectionHelper.method(1975635096958546580L, a);
      try {
        firstSet.invoke(this, firstSetArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] combineArgs = ReflectionHelper.args(ReflectionHelper.field(1755198498676272240L,
          a).get(null), combineKey, ReflectionHelper.field(1754204721495066641L, a).get(null),
          ReflectionHelper.field(1753240290776515756L, a).get(null),
          (BiFunction<StateValue, StateValue, StateValue>) (previous, current) -> {
        try {
          long lookupKey = 44871031193963L;
          String[] flags = DisplayMode.flags();
          StateValue result;
          cleared: {
            IllegalArgumentException failure;
            try {
              result = current;
              if (flags == null) {
                return result;
              }
              if (result == null) {
                break cleared;
              }
            } catch (IllegalArgumentException caught) {
              try {
                throw passThrough(caught);
              } catch (IllegalArgumentException rethrown) {
                failure = rethrown;
                throw passThrough(failure);
              }
            }
            try {
              ReflectionHelper.field(181498950291738324L, lookupKey).setBoolean(this, true);
              return current;
            } catch (IllegalArgumentException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          ReflectionHelper.field(181498950291738324L, lookupKey).setBoolean(this, false);
          result = previous;
          return result;
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method combine = ReflectionHelper.method(1748078917017072721L, a);
      try {
        combine.invoke(this, combineArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] listenArgs = ReflectionHelper.args(ReflectionHelper.field(1755198498676272240L,
          a).get(null), listenKey, (Consumer<StateValue>) value -> {
        try {
          long lookupKey = 134274836490165L;
          long callKey = lookupKey ^ 0x52cd7ea60342L;
          DisplayMode mode;
          chosen: {
            inactive: {
              IllegalArgumentException failure;
              try {
                if (value != null) {
                  return;
                }
                if (!ReflectionHelper.field(7231235661472245770L, lookupKey).getBoolean(this)) {
                  break inactive;
                }
              } catch (IllegalArgumentException caught) {
                try {
                  throw passThrough(caught);
                } catch (IllegalArgumentException rethrown) {
                  failure = rethrown;
                  throw passThrough(failure);
                }
              }
              try {
                mode = (DisplayMode) ReflectionHelper.field(7337931526629914925L, lookupKey).get(null);
                break chosen;
              } catch (IllegalArgumentException caught) {
                failure = caught;
              }
              throw passThrough(failure);
            }
            mode = (DisplayMode) ReflectionHelper.field(7339034504168715664L, lookupKey).get(null);
          }
          Object[] callArgs = ReflectionHelper.args(mode, null, callKey);
          Method call = ReflectionHelper.method(7336799206881232095L, lookupKey);
          try {
            call.invoke(this, callArgs);
            return;
          } catch (InvocationTargetException targetFailure) {
            throw targetFailure.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method listen = ReflectionHelper.method(1967423951997439928L, a);
      try {
        listen.invoke(this, listenArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] mapArgs = ReflectionHelper.args(ReflectionHelper.field(1760625252504449512L,
          a).get(null), ReflectionHelper.field(1754092934721323118L, a).get(null), mapKey,
          (Function<ActivationInfo, ActionItem>) this::resolve);
      Method map = ReflectionHelper.method(1749591842660615983L, a);
      try {
        map.invoke(this, mapArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] secondSetArgs = ReflectionHelper.args(ReflectionHelper.field(1751947832857146950L,
          a).get(null), null, setKey);
      Method secondSet = ReflectionHelper.method(1975635096958546580L, a);
      try {
        secondSet.invoke(this, secondSetArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] itemListenArgs = ReflectionHelper.args(ReflectionHelper.field(1760625252504449512L,
          a).get(null), listenKey, (Consumer<ActionItem>) item -> {
        try {
          long lookupKey = 51362444100871L;
          long checkKey = lookupKey ^ 0x3df57aa31c36L;
          long readKey = lookupKey ^ 0x7bfc98226c1cL;
          long updateKey = lookupKey ^ 0x5ae7b1c186edL;
          String[] flags = DisplayMode.flags();
          Object current;
          resolved: {
            IllegalArgumentException failure;
            try {
              current = item;
              if (flags == null) {
                break resolved;
              }
              Object[] callArgs = ReflectionHelper.args(checkKey);
              Method call = ReflectionHelper.method(5141791748759869089L, lookupKey);
              Object target = current;
              boolean handled;
              try {
                handled = (Boolean) call.invoke(target, callArgs);
              } catch (InvocationTargetException targetFailure) {
                throw targetFailure.getTargetException();
              }
              if (handled) {
                return;
              }
            } catch (IllegalArgumentException caught) {
              try {
                throw passThrough(caught);
              } catch (IllegalArgumentException rethrown) {
                failure = rethrown;
                throw passThrough(failure);
              }
            }
            try {
              Object[] callArgs = ReflectionHelper.args(readKey);
              Method call = ReflectionHelper.method(5141994420511494305L, lookupKey);
              try {
                current = call.invoke(item, callArgs);
                break resolved;
              } catch (InvocationTargetException targetFailure) {
                throw targetFailure.getTargetException();
              }
            } catch (IllegalArgumentException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          try {
            if (current != null) {
              Object[] callArgs = ReflectionHelper.args(ReflectionHelper.field(5144004630550440309L,
                  lookupKey).get(null), null, updateKey);
              Method call = ReflectionHelper.method(4925207463123840423L, lookupKey);
              try {
                call.invoke(this, callArgs);
              } catch (InvocationTargetException targetFailure) {
                throw targetFailure.getTargetException();
              }
            }
            return;
          } catch (IllegalArgumentException failure) {
            throw passThrough(failure);
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method itemListen = ReflectionHelper.method(1967423951997439928L, a);
      try {
        itemListen.invoke(this, itemListenArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] actionMapArgs = ReflectionHelper.args(ReflectionHelper.field(1837725086533481244L,
          a).get(null), ReflectionHelper.field(1751947832857146950L, a).get(null), mapKey,
          (Function<SessionTarget, Runnable>) target -> {
        long lookupKey = 15119015295242L;
        try {
          return target != null ? (() -> {
            try {
              long refreshKey = 137978142888391L;
              Object[] callArgs = ReflectionHelper.args(refreshKey ^ 0x3c0513144409L);
              Method call = ReflectionHelper.method(-7910798036095348598L, refreshKey);
              try {
                call.invoke(this, callArgs);
                return;
              } catch (InvocationTargetException targetFailure) {
                throw targetFailure.getTargetException();
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          }) : null;
        } catch (IllegalArgumentException failure) {
          throw passThrough(failure);
        }
      });
      Method actionMap = ReflectionHelper.method(1749591842660615983L, a);
      try {
        actionMap.invoke(this, actionMapArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] keySetArgs = ReflectionHelper.args(ReflectionHelper.field(1754092934721323118L,
          a).get(null), key, setKey);
      Method keySet = ReflectionHelper.method(1975635096958546580L, a);
      try {
        keySet.invoke(this, keySetArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      Object[] describeMapArgs = ReflectionHelper.args(ReflectionHelper.field(1751453122291076558L,
          a).get(null), ReflectionHelper.field(1754092934721323118L, a).get(null), mapKey,
          (Function<ActivationInfo, String>) info -> {
        try {
          long lookupKey = 37875425106299L;
          Object[] callArgs = ReflectionHelper.args(info, lookupKey ^ 0x6a380cebdb5fL, scope);
          Method call = ReflectionHelper.method(6524325116224221382L, lookupKey);
          try {
            return (String) call.invoke(null, callArgs);
          } catch (InvocationTargetException targetFailure) {
            throw targetFailure.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method describeMap = ReflectionHelper.method(1749591842660615983L, a);
      try {
        describeMap.invoke(this, describeMapArgs);
        return;
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  protected final ActionItem<SessionTarget> resolve(@NotNull ActivationInfo scope) {
    try {
      long lookupKey = 38214955155614L;
      long callKey = lookupKey ^ 0x7553710f0affL;
      String[] flags = DisplayMode.flags();
      ActivationInfo checked;
      resolved: {
        present: {
          IllegalArgumentException failure;
          try {
            checked = scope;
            if (flags == null) {
              break resolved;
            }
            if (checked != null) {
              break present;
            }
          } catch (IllegalArgumentException caught) {
            try {
              throw passThrough(caught);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            Object[] errorArgs = ReflectionHelper.args(3);
            Method reportError = ReflectionHelper.method(-4363497892129559876L, lookupKey);
            try {
              reportError.invoke(null, errorArgs);
              break present;
            } catch (InvocationTargetException targetFailure) {
              throw targetFailure.getTargetException();
            }
          } catch (IllegalArgumentException caught) {
            failure = caught;
          }
          throw passThrough(failure);
        }
        checked = scope;
      }
      Object[] lookupArgs = ReflectionHelper.args(checked,
          ReflectionHelper.field(-4411845838406278667L, lookupKey).get(this), callKey);
      Method lookup = ReflectionHelper.method(-4466059737541206384L, lookupKey);
      Object found;
      try {
        found = lookup.invoke(null, lookupArgs);
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
      Object[] wrapArgs = ReflectionHelper.args(found);
      Method wrap = ReflectionHelper.method(-4412958713270842342L, lookupKey);
      try {
        return (ActionItem) wrap.invoke(null, wrapArgs);
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Nullable
  public static SessionTarget create(@NotNull ActivationInfo value, @NotNull ActionScope scope, long a) {
    try {
      long lookupKey = a ^ 0x37016697b6c1L;
      String[] flags = DisplayMode.flags();
      try {
        if (value == null) {
          Object[] errorArgs = ReflectionHelper.args(4);
          Method reportError = ReflectionHelper.method(-3922977660560695229L, a);
          try {
            reportError.invoke(null, errorArgs);
          } catch (InvocationTargetException targetFailure) {
            throw targetFailure.getTargetException();
          }
        }
      } catch (IllegalArgumentException failure) {
        throw passThrough(failure);
      }
      Object result;
      resolved: {
        present: {
          IllegalArgumentException failure;
          try {
            result = scope;
            if (flags == null) {
              break resolved;
            }
            if (result != null) {
              break present;
            }
          } catch (IllegalArgumentException caught) {
            try {
              throw passThrough(caught);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            Object[] errorArgs = ReflectionHelper.args(5);
            Method reportError = ReflectionHelper.method(-3922977660560695229L, a);
            try {
              reportError.invoke(null, errorArgs);
              break present;
            } catch (InvocationTargetException targetFailure) {
              throw targetFailure.getTargetException();
            }
          } catch (IllegalArgumentException caught) {
            failure = caught;
          }
          throw passThrough(failure);
        }
        Object[] lookupArgs = ReflectionHelper.args(lookupKey, value);
        Method lookup = ReflectionHelper.method(-3810399447220556151L, a);
        Object found;
        try {
          found = lookup.invoke(scope, lookupArgs);
        } catch (InvocationTargetException targetFailure) {
          throw targetFailure.getTargetException();
        }
        Object[] wrapArgs = ReflectionHelper.args(found);
        Method wrap = ReflectionHelper.method(-3751859780194959857L, a);
        Object wrapped;
        try {
          wrapped = wrap.invoke(null, wrapArgs);
        } catch (InvocationTargetException targetFailure) {
          throw targetFailure.getTargetException();
        }
        Object[] transformArgs = ReflectionHelper.args((Function<ActivationEntry, SessionTarget>) entry -> {
          try {
            long entryKey = 138863264484233L;
            Object[] callArgs = ReflectionHelper.args(entryKey ^ 0x7f9493a5db55L);
            Method call = ReflectionHelper.method(5334576091196797346L, entryKey);
            try {
              return (SessionTarget) call.invoke(entry, callArgs);
            } catch (InvocationTargetException targetFailure) {
              throw targetFailure.getTargetException();
            }
          } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });
        Method transform = ReflectionHelper.method(-3751101000109385775L, a);
        Object transformed;
        try {
          transformed = transform.invoke(wrapped, transformArgs);
        } catch (InvocationTargetException targetFailure) {
          throw targetFailure.getTargetException();
        }
        Object[] unwrapArgs = ReflectionHelper.args(null);
        Method unwrap = ReflectionHelper.method(-3980841240710799815L, a);
        try {
          result = unwrap.invoke(transformed, unwrapArgs);
        } catch (InvocationTargetException targetFailure) {
          throw targetFailure.getTargetException();
        }
      }
      return (SessionTarget) result;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  protected static String describe(ActivationInfo info, @NotNull long a, @NotNull ActionScope scope) {
    try {
      String[] flags = DisplayMode.flags();
      ActionScope receiver;
      Object[] callArgs;
      ready: {
        withArguments: {
          present: {
            IllegalArgumentException failure;
            try {
              receiver = scope;
              callArgs = flags;
              if (a < 0L) {
                break ready;
              }
              if (callArgs == null) {
                break withArguments;
              }
              if (receiver != null) {
                break present;
              }
            } catch (IllegalArgumentException caught) {
              try {
                throw passThrough(caught);
              } catch (IllegalArgumentException rethrown) {
                failure = rethrown;
                throw passThrough(failure);
              }
            }
            try {
              Object[] errorArgs = ReflectionHelper.args(6);
              Method reportError = ReflectionHelper.method(-9093938343304370170L, a);
              try {
                reportError.invoke(null, errorArgs);
                break present;
              } catch (InvocationTargetException targetFailure) {
                throw targetFailure.getTargetException();
              }
            } catch (IllegalArgumentException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          receiver = scope;
        }
        callArgs = ReflectionHelper.args(info);
      }
      Method call = ReflectionHelper.method(-9190915955844876252L, a);
      ActionScope target = receiver;
      Object[] finalArgs = callArgs;
      try {
        return (String) call.invoke(target, finalArgs);
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void init(long a) {
    try {
      long fetchKey = a ^ 0x755d1896faedL;
      long storeKey = a ^ 0x3529e8d81624L;
      Object slot = ReflectionHelper.field(-2912536860483977710L, a).get(null);
      Object[] fetchArgs = ReflectionHelper.args(ReflectionHelper.field(-2906436687490582084L,
          a).get(null), fetchKey);
      Method fetch = ReflectionHelper.method(-3148992637059954710L, a);
      Object fetched;
      try {
        fetched = fetch.invoke(this, fetchArgs);
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
      Object[] convertArgs = ReflectionHelper.args((SessionTarget) fetched);
      Method convert = ReflectionHelper.method(-2913152933825554102L, a);
      Object converted;
      try {
        converted = convert.invoke(null, convertArgs);
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
      Object[] storeArgs = ReflectionHelper.args(slot, converted, storeKey);
      Method store = ReflectionHelper.method(-3129801794767487634L, a);
      try {
        store.invoke(this, storeArgs);
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
      Object[] clearArgs = ReflectionHelper.args(ReflectionHelper.field(-2906436687490582084L,
          a).get(null), null, storeKey);
      Method clear = ReflectionHelper.method(-3129801794767487634L, a);
      try {
        clear.invoke(this, clearArgs);
        return;
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  boolean matchesOwner(long key) {
    try {
      long currentKey = key ^ 0xcadab1e606eL;
      long ownerKey = key ^ 0x21e1b580dbf8L;
      Object[] currentArgs = ReflectionHelper.args(ReflectionHelper.field(5561624162081707287L, key)
          .get(null), currentKey);
      Method current = ReflectionHelper.method(5679037007329762665L, key);
      Object value;
      try {
        value = current.invoke(this, currentArgs);
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
      ActivationInfo info = (ActivationInfo) value;
      Object owner = ReflectionHelper.field(5554877724582784550L, key).get(this);
      Object[] ownerArgs = ReflectionHelper.args(ownerKey);
      Method ownerInfo = ReflectionHelper.method(5629905540974308668L, key);
      ActivationInfo ownerValue;
      try {
        ownerValue = (ActivationInfo) ownerInfo.invoke(owner, ownerArgs);
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
      return info.equals(ownerValue);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  void onEvent(@NotNull LayoutSpec event, long a) {
    try {
      long checkKey = a ^ 0x28fd58df0518L;
      long dispatchKey = a ^ 0x6424038f89bfL;
      String[] flags = DisplayMode.flags();
      try {
        if (event == null) {
          Object[] errorArgs = ReflectionHelper.args(7);
          Method reportError = ReflectionHelper.method(5312716481225695351L, a);
          try {
            reportError.invoke(null, errorArgs);
          } catch (InvocationTargetException targetFailure) {
            throw targetFailure.getTargetException();
          }
        }
      } catch (IllegalArgumentException failure) {
        throw passThrough(failure);
      }
      RemoteBinder receiver;
      Object[] callArgs;
      ready: {
        withArguments: {
          IllegalArgumentException failure;
          try {
            receiver = this;
            callArgs = flags;
            if (a < 0L) {
              break ready;
            }
            if (callArgs == null) {
              break withArguments;
            }
            Object[] checkArgs = ReflectionHelper.args(checkKey);
            Method check = ReflectionHelper.method(5201868171027068501L, a);
            RemoteBinder checkTarget = receiver;
            boolean enabled;
            try {
              enabled = (Boolean) check.invoke(checkTarget, checkArgs);
            } catch (InvocationTargetException targetFailure) {
              throw targetFailure.getTargetException();
            }
            if (!enabled) {
              return;
            }
          } catch (IllegalArgumentException caught) {
            try {
              throw passThrough(caught);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            receiver = this;
            break withArguments;
          } catch (IllegalArgumentException caught) {
            failure = caught;
          }
          throw passThrough(failure);
        }
        callArgs = ReflectionHelper.args(ReflectionHelper.field(5189652578587096136L, a)
            .get(null), event, dispatchKey);
      }
      Method dispatch = ReflectionHelper.method(5407667378766439157L, a);
      RemoteBinder target = receiver;
      Object[] finalArgs = callArgs;
      try {
        dispatch.invoke(target, finalArgs);
        return;
      } catch (InvocationTargetException targetFailure) {
        throw targetFailure.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void throwArgumentError(int val) {
    long key = 124374966681840L;
    String[] flags = DisplayMode.flags();
    String template;
    Object[] arguments;
    firstArgument: {
      IllegalArgumentException failure;
      toCase7: {
        IllegalArgumentException secondFailure;
        failBeforeCase7: {
          toCase5: {
            IllegalArgumentException thirdFailure;
            failBeforeCase5: {
              toCase3: {
                IllegalArgumentException fourthFailure;
                failBeforeCase3: {
                  toCase2: {
                    IllegalArgumentException fifthFailure;
                    failBeforeCase2: {
                      toCase1: {
                        IllegalArgumentException sixthFailure;
                        failBeforeCase1: {
                          try {
                            template = decodeString(-1303753290 - -(char) -31879, -1303753290 - -13132,
                                (int) key);
                            arguments = new Object[3];
                            if (flags == null) {
                              break firstArgument;
                            }
                            switch (val) {
                              case 1:
                                break toCase1;
                              case 2:
                                break toCase2;
                              case 3:
                              case 4:
                                break toCase3;
                              case 5:
                              case 6:
                                break toCase5;
                              case 7:
                                break toCase7;
                              default:
                                break;
                            }
                          } catch (IllegalArgumentException caught) {
                            try {
                              throw passThrough(caught);
                            } catch (IllegalArgumentException rethrown) {
                              sixthFailure = rethrown;
                              break failBeforeCase1;
                            }
                          }
                          try {
                            try {
                              arguments[0] = decodeString(-1303753290 - -(char) -31880, 1303753290 - 19754,
                                  (int) key);
                              if (flags == null) {
                                break toCase1;
                              }
                              break firstArgument;
                            } catch (IllegalArgumentException caught) {
                              sixthFailure = caught;
                            }
                          } catch (IllegalArgumentException caught) {
                            fifthFailure = caught;
                            break failBeforeCase2;
                          }
                        }
                        try {
                          throw passThrough(sixthFailure);
                        } catch (IllegalArgumentException caught) {
                          fifthFailure = caught;
                          break failBeforeCase2;
                        }
                      }
                      try {
                        try {
                          arguments[0] = decodeString(-1303753290 - -(char) -31881, 1303753290 - (char) -23638,
                              (int) key);
                          if (flags == null) {
                            break toCase2;
                          }
                          break firstArgument;
                        } catch (IllegalArgumentException caught) {
                          fifthFailure = caught;
                        }
                      } catch (IllegalArgumentException caught) {
                        fourthFailure = caught;
                        break failBeforeCase3;
                      }
                    }
                    try {
                      throw passThrough(fifthFailure);
                    } catch (IllegalArgumentException caught) {
                      fourthFailure = caught;
                      break failBeforeCase3;
                    }
                  }
                  try {
                    try {
                      arguments[0] = decodeString(-1303753290 - -(char) -31882, -1303753290 - -21091, (int) key);
                      if (flags == null) {
                        break toCase3;
                      }
                      break firstArgument;
                    } catch (IllegalArgumentException caught) {
                      fourthFailure = caught;
                    }
                  } catch (IllegalArgumentException caught) {
                    thirdFailure = caught;
                    break failBeforeCase5;
                  }
                }
                try {
                  throw passThrough(fourthFailure);
                } catch (IllegalArgumentException caught) {
                  thirdFailure = caught;
                  break failBeforeCase5;
                }
              }
              try {
                try {
                  arguments[0] = decodeString(-1303753290 - -(char) -31883, 1303753290 - (char) -26188, (int) key);
                  if (flags == null) {
                    break toCase5;
                  }
                  break firstArgument;
                } catch (IllegalArgumentException caught) {
                  thirdFailure = caught;
                }
              } catch (IllegalArgumentException caught) {
                secondFailure = caught;
                break failBeforeCase7;
              }
            }
            try {
              throw passThrough(thirdFailure);
            } catch (IllegalArgumentException caught) {
              secondFailure = caught;
              break failBeforeCase7;
            }
          }
          try {
            try {
              arguments[0] = decodeString(-1303753290 - -(char) -31884, 1303753290 - 31011, (int) key);
              if (flags == null) {
                break toCase7;
              }
              break firstArgument;
            } catch (IllegalArgumentException caught) {
              secondFailure = caught;
            }
          } catch (IllegalArgumentException caught) {
            failure = caught;
            throw passThrough(failure);
          }
        }
        try {
          throw passThrough(secondFailure);
        } catch (IllegalArgumentException caught) {
          failure = caught;
          throw passThrough(failure);
        }
      }
      try {
        arguments[0] = decodeString(-1303753290 - -(char) -31885, 1303753290 - (char) -23796, (int) key);
        break firstArgument;
      } catch (IllegalArgumentException caught) {
        failure = caught;
      }
      throw passThrough(failure);
    }
    remainingArguments: {
      IllegalArgumentException failure;
      toDetail7: {
        IllegalArgumentException secondFailure;
        failBeforeDetail7: {
          toDetail6: {
            IllegalArgumentException thirdFailure;
            failBeforeDetail6: {
              toDetail4: {
                IllegalArgumentException fourthFailure;
                failBeforeDetail4: {
                  toDetail3: {
                    IllegalArgumentException fifthFailure;
                    failBeforeDetail3: {
                      try {
                        arguments[1] = decodeString(-1303753290 - -(char) -31886, -1303753290 - -(char) -26679,
                            (int) key);
                        if (flags == null) {
                          break remainingArguments;
                        }
                        switch (val) {
                          case 3:
                            break toDetail3;
                          case 4:
                          case 5:
                            break toDetail4;
                          case 6:
                            break toDetail6;
                          case 7:
                            break toDetail7;
                          default:
                            break;
                        }
                      } catch (IllegalArgumentException caught) {
                        try {
                          throw passThrough(caught);
                        } catch (IllegalArgumentException rethrown) {
                          fifthFailure = rethrown;
                          break failBeforeDetail3;
                        }
                      }
                      try {
                        try {
                          arguments[2] = decodeString(-1303753290 - -(char) -31887, 1303753290 - 18137, (int) key);
                          if (flags == null) {
                            break toDetail3;
                          }
                          break remainingArguments;
                        } catch (IllegalArgumentException caught) {
                          fifthFailure = caught;
                        }
                      } catch (IllegalArgumentException caught) {
                        fourthFailure = caught;
                        break failBeforeDetail4;
                      }
                    }
                    try {
                      throw passThrough(fifthFailure);
                    } catch (IllegalArgumentException caught) {
                      fourthFailure = caught;
                      break failBeforeDetail4;
                    }
                  }
                  try {
                    try {
                      arguments[2] = decodeString(-1303753290 - -(char) -31888, 1303753290 - (char) -31122, (int) key);
                      if (flags == null) {
                        break toDetail4;
                      }
                      break remainingArguments;
                    } catch (IllegalArgumentException caught) {
                      fourthFailure = caught;
                    }
                  } catch (IllegalArgumentException caught) {
                    thirdFailure = caught;
                    break failBeforeDetail6;
                  }
                }
                try {
                  throw passThrough(fourthFailure);
                } catch (IllegalArgumentException caught) {
                  thirdFailure = caught;
                  break failBeforeDetail6;
                }
              }
              try {
                try {
                  arguments[2] = decodeString(-1303753290 - -(char) -31889, -1303753290 - -16267, (int) key);
                  if (flags == null) {
                    break toDetail6;
                  }
                  break remainingArguments;
                } catch (IllegalArgumentException caught) {
                  thirdFailure = caught;
                }
              } catch (IllegalArgumentException caught) {
                secondFailure = caught;
                break failBeforeDetail7;
              }
            }
            try {
              throw passThrough(thirdFailure);
            } catch (IllegalArgumentException caught) {
              secondFailure = caught;
              break failBeforeDetail7;
            }
          }
          try {
            try {
              arguments[2] = decodeString(-1303753290 - -(char) -31890, -1303753290 - -(char) -19992, (int) key);
              if (flags == null) {
                break toDetail7;
              }
              break remainingArguments;
            } catch (IllegalArgumentException caught) {
              secondFailure = caught;
            }
          } catch (IllegalArgumentException caught) {
            failure = caught;
            throw passThrough(failure);
          }
        }
        try {
          throw passThrough(secondFailure);
        } catch (IllegalArgumentException caught) {
          failure = caught;
          throw passThrough(failure);
        }
      }
      try {
        arguments[2] = decodeString(-1303753290 - -(char) -31891, -1303753290 - -(char) -28173, (int) key);
        break remainingArguments;
      } catch (IllegalArgumentException caught) {
        failure = caught;
      }
      throw passThrough(failure);
    }
    String message = String.format(template, arguments);
    throw new IllegalArgumentException(message);
  }

  private static IllegalArgumentException passThrough(IllegalArgumentException failure) {
    return failure;
  }

  private static String decodeString(int indexKey, int mixKey, int seed) {
    int index = (indexKey ^ seed ^ 0xffff91df) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 184; break;
        case 1: shift = 213; break;
        case 2: shift = 239; break;
        case 3: shift = 134; break;
        case 4: shift = 242; break;
        case 5: shift = 210; break;
        case 6: shift = 139; break;
        case 7: shift = 109; break;
        case 8: shift = 160; break;
        case 9: shift = 186; break;
        case 10: shift = 12; break;
        case 11: shift = 153; break;
        case 12: shift = 33; break;
        case 13: shift = 27; break;
        case 14: shift = 195; break;
        case 15: shift = 221; break;
        case 16: shift = 21; break;
        case 17: shift = 162; break;
        case 18: shift = 178; break;
        case 19: shift = 146; break;
        case 20: shift = 147; break;
        case 21: shift = 130; break;
        case 22: shift = 240; break;
        case 23: shift = 119; break;
        case 24: shift = 87; break;
        case 25: shift = 229; break;
        case 26: shift = 168; break;
        case 27: shift = 249; break;
        case 28: shift = 207; break;
        case 29: shift = 214; break;
        case 30: shift = 150; break;
        case 31: shift = 155; break;
        case 32: shift = 116; break;
        case 33: shift = 131; break;
        case 34: shift = 151; break;
        case 35: shift = 137; break;
        case 36: shift = 97; break;
        case 37: shift = 201; break;
        case 38: shift = 244; break;
        case 39: shift = 187; break;
        case 40: shift = 47; break;
        case 41: shift = 197; break;
        case 42: shift = 67; break;
        case 43: shift = 96; break;
        case 44: shift = 164; break;
        case 45: shift = 238; break;
        case 46: shift = 86; break;
        case 47: shift = 80; break;
        case 48: shift = 182; break;
        case 49: shift = 94; break;
        case 50: shift = 43; break;
        case 51: shift = 223; break;
        case 52: shift = 42; break;
        case 53: shift = 126; break;
        case 54: shift = 93; break;
        case 55: shift = 50; break;
        case 56: shift = 141; break;
        case 57: shift = 224; break;
        case 58: shift = 196; break;
        case 59: shift = 70; break;
        case 60: shift = 51; break;
        case 61: shift = 191; break;
        case 62: shift = 215; break;
        case 63: shift = 190; break;
        case 64: shift = 60; break;
        case 65: shift = 79; break;
        case 66: shift = 7; break;
        case 67: shift = 41; break;
        case 68: shift = 156; break;
        case 69: shift = 189; break;
        case 70: shift = 76; break;
        case 71: shift = 169; break;
        case 72: shift = 128; break;
        case 73: shift = 129; break;
        case 74: shift = 176; break;
        case 75: shift = 237; break;
        case 76: shift = 25; break;
        case 77: shift = 15; break;
        case 78: shift = 117; break;
        case 79: shift = 8; break;
        case 80: shift = 57; break;
        case 81: shift = 29; break;
        case 82: shift = 188; break;
        case 83: shift = 217; break;
        case 84: shift = 132; break;
        case 85: shift = 113; break;
        case 86: shift = 74; break;
        case 87: shift = 228; break;
        case 88: shift = 102; break;
        case 89: shift = 71; break;
        case 90: shift = 247; break;
        case 91: shift = 59; break;
        case 92: shift = 163; break;
        case 93: shift = 99; break;
        case 94: shift = 218; break;
        case 95: shift = 121; break;
        case 96: shift = 68; break;
        case 97: shift = 18; break;
        case 98: shift = 206; break;
        case 99: shift = 142; break;
        case 100: shift = 17; break;
        case 101: shift = 40; break;
        case 102: shift = 236; break;
        case 103: shift = 140; break;
        case 104: shift = 145; break;
        case 105: shift = 198; break;
        case 106: shift = 38; break;
        case 107: shift = 65; break;
        case 108: shift = 135; break;
        case 109: shift = 16; break;
        case 110: shift = 103; break;
        case 111: shift = 158; break;
        case 112: shift = 92; break;
        case 113: shift = 245; break;
        case 114: shift = 4; break;
        case 115: shift = 90; break;
        case 116: shift = 2; break;
        case 117: shift = 226; break;
        case 118: shift = 199; break;
        case 119: shift = 241; break;
        case 120: shift = 194; break;
        case 121: shift = 44; break;
        case 122: shift = 234; break;
        case 123: shift = 83; break;
        case 124: shift = 112; break;
        case 125: shift = 222; break;
        case 126: shift = 95; break;
        case 127: shift = 36; break;
        case 128: shift = 48; break;
        case 129: shift = 171; break;
        case 130: shift = 64; break;
        case 131: shift = 136; break;
        case 132: shift = 0; break;
        case 133: shift = 254; break;
        case 134: shift = 165; break;
        case 135: shift = 35; break;
        case 136: shift = 20; break;
        case 137: shift = 108; break;
        case 138: shift = 55; break;
        case 139: shift = 6; break;
        case 140: shift = 180; break;
        case 141: shift = 88; break;
        case 142: shift = 179; break;
        case 143: shift = 69; break;
        case 144: shift = 107; break;
        case 145: shift = 75; break;
        case 146: shift = 13; break;
        case 147: shift = 3; break;
        case 148: shift = 61; break;
        case 149: shift = 167; break;
        case 150: shift = 204; break;
        case 151: shift = 31; break;
        case 152: shift = 252; break;
        case 153: shift = 174; break;
        case 154: shift = 46; break;
        case 155: shift = 243; break;
        case 156: shift = 1; break;
        case 157: shift = 149; break;
        case 158: shift = 53; break;
        case 159: shift = 19; break;
        case 160: shift = 24; break;
        case 161: shift = 82; break;
        case 162: shift = 9; break;
        case 163: shift = 73; break;
        case 164: shift = 39; break;
        case 165: shift = 203; break;
        case 166: shift = 172; break;
        case 167: shift = 235; break;
        case 168: shift = 183; break;
        case 169: shift = 110; break;
        case 170: shift = 62; break;
        case 171: shift = 144; break;
        case 172: shift = 211; break;
        case 173: shift = 152; break;
        case 174: shift = 148; break;
        case 175: shift = 133; break;
        case 176: shift = 34; break;
        case 177: shift = 157; break;
        case 178: shift = 85; break;
        case 179: shift = 232; break;
        case 180: shift = 54; break;
        case 181: shift = 255; break;
        case 182: shift = 105; break;
        case 183: shift = 91; break;
        case 184: shift = 77; break;
        case 185: shift = 32; break;
        case 186: shift = 219; break;
        case 187: shift = 250; break;
        case 188: shift = 115; break;
        case 189: shift = 101; break;
        case 190: shift = 84; break;
        case 191: shift = 125; break;
        case 192: shift = 246; break;
        case 193: shift = 225; break;
        case 194: shift = 193; break;
        case 195: shift = 143; break;
        case 196: shift = 11; break;
        case 197: shift = 127; break;
        case 198: shift = 181; break;
        case 199: shift = 122; break;
        case 200: shift = 30; break;
        case 201: shift = 185; break;
        case 202: shift = 200; break;
        case 203: shift = 220; break;
        case 204: shift = 23; break;
        case 205: shift = 118; break;
        case 206: shift = 98; break;
        case 207: shift = 248; break;
        case 208: shift = 120; break;
        case 209: shift = 230; break;
        case 210: shift = 177; break;
        case 211: shift = 216; break;
        case 212: shift = 170; break;
        case 213: shift = 173; break;
        case 214: shift = 161; break;
        case 215: shift = 81; break;
        case 216: shift = 175; break;
        case 217: shift = 114; break;
        case 218: shift = 89; break;
        case 219: shift = 231; break;
        case 220: shift = 26; break;
        case 221: shift = 72; break;
        case 222: shift = 123; break;
        case 223: shift = 209; break;
        case 224: shift = 159; break;
        case 225: shift = 63; break;
        case 226: shift = 154; break;
        case 227: shift = 10; break;
        case 228: shift = 202; break;
        case 229: shift = 78; break;
        case 230: shift = 5; break;
        case 231: shift = 100; break;
        case 232: shift = 124; break;
        case 233: shift = 205; break;
        case 234: shift = 106; break;
        case 235: shift = 56; break;
        case 236: shift = 28; break;
        case 237: shift = 104; break;
        case 238: shift = 138; break;
        case 239: shift = 227; break;
        case 240: shift = 253; break;
        case 241: shift = 49; break;
        case 242: shift = 208; break;
        case 243: shift = 37; break;
        case 244: shift = 22; break;
        case 245: shift = 58; break;
        case 246: shift = 52; break;
        case 247: shift = 166; break;
        case 248: shift = 192; break;
        case 249: shift = 45; break;
        case 250: shift = 233; break;
        case 251: shift = 212; break;
        case 252: shift = 251; break;
        case 253: shift = 14; break;
        case 254: shift = 111; break;
        default: shift = 66; break;
      }
      int base = shift;
      int mixed;
      int evenKey = ((mixed = mixKey ^ seed) & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        int parity = position % 2;
        int slot = position;
        char original = chars[slot];
        if (parity == 0) {
          chars[slot] = (char) (original ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[slot] = (char) (original ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
