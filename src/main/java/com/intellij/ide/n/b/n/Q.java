/*
 * Stores a value cell and a listener list for each property key of a model, and builds subscribe,
 * write, read, pair, map and combine operations on top of them. Every field read and method call
 * goes through handles fetched from com.jetbrains.codeWithMe.model.c by a numeric key mixed with
 * the caller's id. An InvocationTargetException is unwrapped so the callee's own throwable
 * surfaces, and rethrow passes it on unchecked. The pair, map and combine operations call methods
 * of this with argument lists shaped like the single-property subscribe, read and write methods.
 * They return F handles whose lambda undoes what they set up.
 */
package com.intellij.ide.n.b.n;

import com.intellij.ide.dialogs.ne;
import com.intellij.openapi.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class Q implements q {
  /**
   * Set only by the constructor, which rejects null first, so it is non-null in every constructed
   * instance.
   */
  private final @NotNull ne model;
  /**
   * Maps a property key to the consumers that want its changes; built as a raw HashMap with no
   * type arguments, so entries are typed only by the field declaration.
   */
  private final Map<M<?>, List<Consumer<?>>> listeners = new HashMap();
  /**
   * Maps a property key to the c cell holding its latest written value; a key with no entry has
   * never been written.
   */
  private final Map<M<?>, c<?>> cells = new HashMap();
  /**
   * Filled once by the static initializer with seven entries, and read by decodeString by slot
   * index.
   */
  private static final String[] stringTable;
  /**
   * Same seven slots as stringTable, filled lazily by decodeString, so each slot is decoded at
   * most once and served from here afterwards.
   */
  private static final String[] stringCache;

  // Unpacks the encoded string table used by decodeString.
  static {
    // Room for exactly seven entries; count advances by one for each chunk taken from a packed
    // source.
    String[] decoded = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // The length of each chunk is held as a char; the first one is this constant and each later
    // one is the char just past the previous chunk.
    char chunkLength = '>';
    int pos = -1;

    outer:
    while (true) {
      // The first packed source is read with key 16; once the inner loop switches to the second
      // source it uses 125 (set below).
      int key = 16;
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      int stage = -1;

      while (true) {
        char[] chars = chunk.toCharArray();
        int k = 0;
        do {
          int mask;
          // The mask cycles with period 7 over positions in the chunk; position k is XORed with
          // key ^ mask, so with key 16, position 0 uses 16 ^ 43 = 59 and position 1 uses 16 ^ 116
          // = 100.
          switch (k % 7) {
            case 0:
              mask = 43;
              break;
            case 1:
              mask = 116;
              break;
            case 2:
              mask = 35;
              break;
            case 3:
              mask = 9;
              break;
            case 4:
              mask = 7;
              break;
            case 5:
              mask = 63;
              break;
            default:
              mask = 14;
              break;
          }
          chars[k] = (char)(chars[k] ^ (key ^ mask));
          k++;
        } while (k < chars.length);

        String value = new String(chars).intern();
        // Stage -1 marks the first source: while chunks remain it restarts the outer loop, and
        // when they run out it resets the cursor for the second source. Stage 0 marks the second
        // source: while chunks remain it falls through to read the next one, and when they run out
        // the whole unpacking ends.
        switch (stage) {
          case 0:
            decoded[count++] = value;
            if ((pos += chunkLength) < packedLength) {
              chunkLength = packed.charAt(pos);
              break;
            }
            break outer;
          default:
            decoded[count++] = value;
            if ((pos += chunkLength) < packedLength) {
              chunkLength = packed.charAt(pos);
              continue outer;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\t';
            pos = -1;
            break;
        }

        // From here on, chunks are read with key 125 and stage 0, so the remaining chunks take the
        // stage 0 branch above.
        key = 125;
        pos++;
        chunk = packed.substring(pos, pos + chunkLength);
        stage = 0;
      }
    }

    // Published only after every chunk has been read; the cache starts empty with the same seven
    // slots.
    stringTable = decoded;
    stringCache = new String[7];
  }

  /**
   * A null model is reported through throwFormatted(0), which always throws
   * IllegalArgumentException, so the assignment below is reached only with a non-null model; the
   * id argument is not read.
   */
  public Q(long id, @NotNull ne model) {
    if (model == null) {
      throwFormatted(0);
    }

    this.model = model;
  }

  @Override
  public @NotNull ne n(long id) {
    try {
      try {
        // Reads a field of this through a handle resolved from a constant key and the caller's id,
        // and casts it to ne.
        ne result = (ne)com.jetbrains.codeWithMe.model.c.c(3251684908240243618L, id).get(this);
        // A static method resolved by key is called with the argument 1 only when the id is
        // positive and the read gave null. A zero or negative id skips the call, and so does a
        // non-null result. The value read is then returned.
        if (id > 0L && result == null) {
          Object[] args = com.jetbrains.codeWithMe.model.c.a(1);
          Method method = com.jetbrains.codeWithMe.model.c.d(3251630533869709062L, id);

          try {
            method.invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return result;
      } catch (IllegalArgumentException e) {
        // passThrough hands back the same object, so an IllegalArgumentException leaves unchanged;
        // the outer catch then passes every other throwable through rethrow without wrapping it.
        throw passThrough(e);
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public F n(M prop, long id, Consumer consumer) {
    try {
      Object listenersMap = com.jetbrains.codeWithMe.model.c.c(1221995239809215986L, id).get(this);
      // The factory ignores its key and returns a fresh CopyOnWriteArrayList each time it runs;
      // iteration over such a list walks a snapshot, so adds or removals during a notification
      // pass do not disturb that pass.
      Object[] lookupArgs = com.jetbrains.codeWithMe.model.c.a(prop, (Function<M, List>) key -> new CopyOnWriteArrayList<>());
      Method lookupMethod = com.jetbrains.codeWithMe.model.c.d(1221922952490176013L, id);

      Object found;
      try {
        found = lookupMethod.invoke(listenersMap, lookupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      List list = (List)found;
      Object[] addArgs = com.jetbrains.codeWithMe.model.c.a(consumer);
      Method addMethod = com.jetbrains.codeWithMe.model.c.d(1382860495593213980L, id);

      try {
        addMethod.invoke(list, addArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object cellsMap = com.jetbrains.codeWithMe.model.c.c(1222128716803623676L, id).get(this);
      Object[] getArgs = com.jetbrains.codeWithMe.model.c.a(prop);
      Method getMethod = com.jetbrains.codeWithMe.model.c.d(1426965309123048717L, id);

      Object cellObject;
      try {
        cellObject = getMethod.invoke(cellsMap, getArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The cell may be null here, when prop has never been written.
      c cell = (c)cellObject;
      try {
        // Hand the current value to the new listener right away.
        if (id >= 0L && cell != null) {
          // Reads a field of the cell through a handle and passes it as the single argument to the
          // consumer's method.
          Object[] acceptArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(1222083309739040026L, id).get(cell));
          Method acceptMethod = com.jetbrains.codeWithMe.model.c.d(1374912652375227468L, id);

          try {
            acceptMethod.invoke(consumer, acceptArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }

      // The lambda holds the list found at subscription time and removes the consumer from it by
      // object; its handles use a fixed key, so removal does not depend on the id given at
      // subscription.
      return () -> {
        try {
          long key = 53819236375880L;
          Object[] removeArgs = com.jetbrains.codeWithMe.model.c.a(consumer);
          Method removeMethod = com.jetbrains.codeWithMe.model.c.d(6910969963018361623L, key);

          try {
            removeMethod.invoke(list, removeArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      };
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public F n(long id, M prop0, M prop1, Consumer consumer) {
    try {
      long id0 = id ^ 0x6865a75f25b8L;
      // Runs with a new value o of prop0, fetches prop1's current value through a method of this
      // called with (prop1, long), and hands Pair(o, other) to the caller's consumer.
      Consumer consumer0 = o -> {
        try {
          long key = 44741319812778L;
          Object[] getArgs = com.jetbrains.codeWithMe.model.c.a(prop1, key ^ 0x1c94a7ca4989L);
          Method getMethod = com.jetbrains.codeWithMe.model.c.d(7433453043978613902L, key);

          Object other;
          try {
            other = getMethod.invoke(this, getArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] acceptArgs = com.jetbrains.codeWithMe.model.c.a(new Pair(o, other));
          Method acceptMethod = com.jetbrains.codeWithMe.model.c.d(7481864832415402124L, key);

          try {
            acceptMethod.invoke(consumer, acceptArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      };
      // The mirror of consumer0: runs with a new value o of prop1, fetches prop0's current value,
      // and keeps the order Pair(other, o) so that prop0 stays first.
      Consumer consumer1 = o -> {
        try {
          long key = 3644746020457L;
          Object[] getArgs = com.jetbrains.codeWithMe.model.c.a(prop0, key ^ 0x37751a79994aL);
          Method getMethod = com.jetbrains.codeWithMe.model.c.d(-5193840276261051315L, key);

          Object other;
          try {
            other = getMethod.invoke(this, getArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] acceptArgs = com.jetbrains.codeWithMe.model.c.a(new Pair(other, o));
          Method acceptMethod = com.jetbrains.codeWithMe.model.c.d(-5253511031561889713L, key);

          try {
            acceptMethod.invoke(consumer, acceptArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      };

      // consumer0 goes to prop0 and consumer1 to prop1; swapping these would deliver each Pair
      // with its elements reversed.
      Object[] subscribeArgs0 = com.jetbrains.codeWithMe.model.c.a(prop0, id0, consumer0);
      Method subscribeMethod0 = com.jetbrains.codeWithMe.model.c.d(3939418026234749534L, id);

      F cancel0;
      try {
        cancel0 = (F)subscribeMethod0.invoke(this, subscribeArgs0);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] subscribeArgs1 = com.jetbrains.codeWithMe.model.c.a(prop1, id0, consumer1);
      Method subscribeMethod1 = com.jetbrains.codeWithMe.model.c.d(3939418026234749534L, id);

      F cancel1;
      try {
        cancel1 = (F)subscribeMethod1.invoke(this, subscribeArgs1);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Calls the same no-argument method on both handles, cancel0 before cancel1; if the first
      // call throws, rethrow propagates it and the second handle is not reached.
      return () -> {
        try {
          long key = 132325996374872L;
          Object[] args0 = com.jetbrains.codeWithMe.model.c.d();
          Method method0 = com.jetbrains.codeWithMe.model.c.d(3024670787344361228L, key);

          try {
            method0.invoke(cancel0, args0);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] args1 = com.jetbrains.codeWithMe.model.c.d();
          Method method1 = com.jetbrains.codeWithMe.model.c.d(3024670787344361228L, key);

          try {
            method1.invoke(cancel1, args1);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      };
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void n(M prop, Object value, long id) {
    try {
      // The result of M.n() is used only as a null test that selects branches in the block below.
      String[] strings = M.n();
      Object map = com.jetbrains.codeWithMe.model.c.c(-4506479390342866052L, id).get(this);
      // Each write wraps the value in a new c cell; the put call returns the cell it displaced, or
      // null for a first write.
      Object[] putArgs = com.jetbrains.codeWithMe.model.c.a(prop, new c(value));
      Method putMethod = com.jetbrains.codeWithMe.model.c.d(-4434539392450581271L, id);

      Object previous;
      try {
        previous = putMethod.invoke(map, putArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      c cell = (c)previous;
      Object target;
      try {
        found:
        {
          target = cell;
          if (strings == null) {
            break found;
          }

          if (target != null) {
            // Reads the old cell's stored value through a handle, so it can be compared with the
            // incoming value.
            target = com.jetbrains.codeWithMe.model.c.c(-4506505624943522662L, id).get(cell);
            if (strings == null) {
              break found;
            }

            // The comparison is a static method taking (old, new) and returning a Boolean; only a
            // true result suppresses notification.
            Object[] equalsArgs = com.jetbrains.codeWithMe.model.c.a(target, value);
            Method equalsMethod = com.jetbrains.codeWithMe.model.c.d(-4436068950926605991L, id);

            boolean unchanged;
            try {
              unchanged = (Boolean)equalsMethod.invoke(null, equalsArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            // Listeners are not notified when the value did not change.
            if (unchanged) {
              return;
            }
          }

          // The listener map is queried with prop and, as second argument, the result of a
          // no-argument static call; the result is iterated below as the list of consumers.
          Object listenersMap = com.jetbrains.codeWithMe.model.c.c(-4506557884509242254L, id).get(this);
          Object[] emptyArgs = com.jetbrains.codeWithMe.model.c.d();
          Method emptyMethod = com.jetbrains.codeWithMe.model.c.d(-4437232006807089979L, id);

          Object empty;
          try {
            empty = emptyMethod.invoke(null, emptyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] lookupArgs = com.jetbrains.codeWithMe.model.c.a(prop, empty);
          Method lookupMethod = com.jetbrains.codeWithMe.model.c.d(-4518677643066124954L, id);

          try {
            target = lookupMethod.invoke(listenersMap, lookupArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }

      ((List)target).forEach((Consumer<Consumer>)listener -> {
        try {
          long key = 130981687056269L;
          Object[] acceptArgs = com.jetbrains.codeWithMe.model.c.a(value);
          Method acceptMethod = com.jetbrains.codeWithMe.model.c.d(-2957822630992856661L, key);

          try {
            acceptMethod.invoke(listener, acceptArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public Object n(M prop, long id) {
    try {
      Object cellsMap = com.jetbrains.codeWithMe.model.c.c(3295654893522548661L, id).get(this);
      Object[] getArgs = com.jetbrains.codeWithMe.model.c.a(prop);
      Method getMethod = com.jetbrains.codeWithMe.model.c.d(3352017734761678916L, id);

      Object cell;
      try {
        cell = getMethod.invoke(cellsMap, getArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] wrapArgs = com.jetbrains.codeWithMe.model.c.a((c)cell);
      Method wrapMethod = com.jetbrains.codeWithMe.model.c.d(3363297076351376205L, id);

      Object wrapped;
      try {
        wrapped = wrapMethod.invoke(null, wrapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // c::n is applied to a c cell, so this step turns the cell into its stored value.
      Object[] mapArgs = com.jetbrains.codeWithMe.model.c.a((Function<c<Object>, Object>)c::n);
      Method mapMethod = com.jetbrains.codeWithMe.model.c.d(3365044568649233043L, id);

      Object mapped;
      try {
        mapped = mapMethod.invoke(wrapped, mapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] fallbackArgs = com.jetbrains.codeWithMe.model.c.a((Object)null);
      Method fallbackMethod = com.jetbrains.codeWithMe.model.c.d(3279559841434762107L, id);

      try {
        return fallbackMethod.invoke(mapped, fallbackArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public F n(M sourceProp, M targetProp, long id, Function mapper) {
    try {
      Object[] subscribeArgs = com.jetbrains.codeWithMe.model.c.a(targetProp, id ^ 0x9aa21cfc0efL, (Consumer<Object>)o -> {
        try {
          long key = 25688381807827L;
          // setKey is derived from the lambda's fixed key, so the write inside the lambda does not
          // depend on the id given to this method.
          long setKey = key ^ 0x630c7b229f39L;
          Object[] applyArgs = com.jetbrains.codeWithMe.model.c.a(o);
          Method applyMethod = com.jetbrains.codeWithMe.model.c.d(6716272602099974759L, key);

          Object mapped;
          try {
            mapped = applyMethod.invoke(mapper, applyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          // The arguments (property, value, long) match the write method above, so an unchanged
          // mapped result leaves sourceProp's listeners silent.
          Object[] setArgs = com.jetbrains.codeWithMe.model.c.a(sourceProp, mapped, setKey);
          Method setMethod = com.jetbrains.codeWithMe.model.c.d(6741294888957670515L, key);

          try {
            setMethod.invoke(this, setArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });
      Method subscribeMethod = com.jetbrains.codeWithMe.model.c.d(-3171380636297541879L, id);

      try {
        return (F)subscribeMethod.invoke(this, subscribeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public F n(M prop0, long id, M prop1, M prop2, BiFunction combiner) {
    try {
      long id0 = id ^ 0x322734cefb64L;
      // Runs with a new prop1 value o, reads prop2's current value, applies combiner(o, other) and
      // writes the result to prop0 with a key derived from the lambda's own constant.
      Consumer consumer0 = o -> {
        try {
          long key = 45195441629657L;
          long getKey = key ^ 0x1d3f638d46faL;
          long setKey = key ^ 0x5d4b93c3aa33L;
          Object[] getArgs = com.jetbrains.codeWithMe.model.c.a(prop2, getKey);
          Method getMethod = com.jetbrains.codeWithMe.model.c.d(7519867348889844733L, key);

          Object other;
          try {
            other = getMethod.invoke(this, getArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] applyArgs = com.jetbrains.codeWithMe.model.c.a(o, other);
          Method applyMethod = com.jetbrains.codeWithMe.model.c.d(7744481610984094619L, key);

          Object combined;
          try {
            combined = applyMethod.invoke(combiner, applyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] setArgs = com.jetbrains.codeWithMe.model.c.a(prop0, combined, setKey);
          Method setMethod = com.jetbrains.codeWithMe.model.c.d(7532232700898001273L, key);

          try {
            setMethod.invoke(this, setArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      };
      // Runs with a new prop2 value o, reads prop1's current value, and applies combiner(other, o)
      // so that the argument order matches consumer0.
      Consumer consumer1 = o -> {
        try {
          long key = 36491798648017L;
          long getKey = key ^ 0x1515e9013bf2L;
          long setKey = key ^ 0x5561194fd73bL;
          Object[] getArgs = com.jetbrains.codeWithMe.model.c.a(prop1, getKey);
          Method getMethod = com.jetbrains.codeWithMe.model.c.d(1536826613083096821L, key);

          Object other;
          try {
            other = getMethod.invoke(this, getArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] applyArgs = com.jetbrains.codeWithMe.model.c.a(other, o);
          Method applyMethod = com.jetbrains.codeWithMe.model.c.d(1617325343789287059L, key);

          Object combined;
          try {
            combined = applyMethod.invoke(combiner, applyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] setArgs = com.jetbrains.codeWithMe.model.c.a(prop0, combined, setKey);
          Method setMethod = com.jetbrains.codeWithMe.model.c.d(1553695217026546801L, key);

          try {
            setMethod.invoke(this, setArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      };

      // consumer0 is attached to prop1 and consumer1 to prop2; each consumer reads the other
      // property, so attaching them the other way round would pass the combiner a property's value
      // together with that same property's value.
      Object[] subscribeArgs0 = com.jetbrains.codeWithMe.model.c.a(prop1, id0, consumer0);
      Method subscribeMethod0 = com.jetbrains.codeWithMe.model.c.d(-1695669511460488062L, id);

      F cancel0;
      try {
        cancel0 = (F)subscribeMethod0.invoke(this, subscribeArgs0);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] subscribeArgs1 = com.jetbrains.codeWithMe.model.c.a(prop2, id0, consumer1);
      Method subscribeMethod1 = com.jetbrains.codeWithMe.model.c.d(-1695669511460488062L, id);

      F cancel1;
      try {
        cancel1 = (F)subscribeMethod1.invoke(this, subscribeArgs1);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Calls the same no-argument method on cancel0 and then cancel1; a throw from the first call
      // leaves the second subscription in place.
      return () -> {
        try {
          long key = 26951050720378L;
          Object[] args0 = com.jetbrains.codeWithMe.model.c.d();
          Method method0 = com.jetbrains.codeWithMe.model.c.d(-658745089582516178L, key);

          try {
            method0.invoke(cancel0, args0);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] args1 = com.jetbrains.codeWithMe.model.c.d();
          Method method1 = com.jetbrains.codeWithMe.model.c.d(-658745089582516178L, key);

          try {
            method1.invoke(cancel1, args1);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      };
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Reports a null argument (index 0) or a null result (index 1).
  private static void throwFormatted(int index) {
    // The fixed key is cast to int and passed as key2 to every decodeString call here, so the slot
    // each call reads depends only on its first argument.
    long key = 95213930777789L;
    String[] strings = M.n();

    String format;
    try {
      // Index 1 selects one format string; every other index selects the other.
      switch (index) {
        case 1:
          format = decodeString(-1199159430 - 29585, 1199159430 + (char) -26979, (int)key);
          break;
        default:
          format = decodeString(-1199159430 - 29586, 1199159430 + 19079, (int)key);
          break;
      }
    } catch (IllegalArgumentException e) {
      throw passThrough(e);
    }

    // When M.n() gives non-null, the argument array has three slots for index 0 and two for index
    // 1, which matches the slots filled below.
    int size = index;
    if (strings != null) {
      switch (index) {
        case 1:
          size = 2;
          break;
        default:
          size = 3;
          break;
      }
    }

    Object[] args = new Object[size];
    if (strings != null) {
      switch (index) {
        case 1:
          args[0] = decodeString(-1199159430 - 29583, 1199159430 + (char) -16401, (int)key);
          break;
        default:
          args[0] = decodeString(-1199159430 - 29584, -1199159430 + -(char) -18568, (int)key);
          break;
      }
    }

    // Slot 1 is filled for every index; for index 0 its string is swapped for the index 1 string
    // when M.n() gave null.
    switch (index) {
      case 1:
        args[1] = decodeString(-1199159430 - 29581, 1199159430 + (char) -17826, (int)key);
        break;
      default:
        args[1] = decodeString(-1199159430 - 29582, 1199159430 + 18927, (int)key);
        if (strings == null) {
          args[1] = decodeString(-1199159430 - 29581, 1199159430 + (char) -17826, (int)key);
        }
        break;
    }

    // Slot 2 is filled only for indexes other than 1, which are the indexes that get the
    // three-slot array.
    switch (index) {
      case 1:
        break;
      default:
        args[2] = decodeString(-1199159430 - 29580, -1199159430 + -(char) -32522, (int)key);
        break;
    }

    RuntimeException exception;
    try {
      // An IllegalArgumentException raised by String.format while the message is built passes
      // through unchanged instead of the intended exception.
      String message = String.format(format, args);
      // Index 1 produces IllegalStateException; every other index produces
      // IllegalArgumentException.
      switch (index) {
        case 1:
          exception = new IllegalStateException(message);
          break;
        default:
          exception = new IllegalArgumentException(message);
          break;
      }
    } catch (IllegalArgumentException e) {
      throw passThrough(e);
    }

    // The method never returns normally; each path ends in a throw.
    throw exception;
  }

  /**
   * Returns its argument unchanged, so catch blocks can write throw passThrough(e) and rethrow the
   * very same exception object.
   */
  private static IllegalArgumentException passThrough(IllegalArgumentException e) {
    return e;
  }

  private static String decodeString(int offset, int key1, int key2) {
    // The slot is (offset ^ key2 ^ 0x5f55) & 0xffff, and it must land in 0..6, since both arrays
    // have seven entries and any other value makes the array access throw.
    int index = (offset ^ key2 ^ 0x5f55) & 0xffff;
    if (stringCache[index] == null) {
      char[] chars = stringTable[index].toCharArray();
      int shift;

      // The low byte of the entry's first char picks one of 256 shift amounts; every value 0..255
      // has its own case, and the default only covers 255.
      switch (chars[0] & 0xff) {
        case 0:
          shift = 164;
          break;
        case 1:
          shift = 206;
          break;
        case 2:
          shift = 247;
          break;
        case 3:
          shift = 239;
          break;
        case 4:
          shift = 52;
          break;
        case 5:
          shift = 211;
          break;
        case 6:
          shift = 143;
          break;
        case 7:
          shift = 160;
          break;
        case 8:
          shift = 39;
          break;
        case 9:
          shift = 98;
          break;
        case 10:
          shift = 110;
          break;
        case 11:
          shift = 41;
          break;
        case 12:
          shift = 140;
          break;
        case 13:
          shift = 90;
          break;
        case 14:
          shift = 80;
          break;
        case 15:
          shift = 82;
          break;
        case 16:
          shift = 12;
          break;
        case 17:
          shift = 236;
          break;
        case 18:
          shift = 0;
          break;
        case 19:
          shift = 32;
          break;
        case 20:
          shift = 24;
          break;
        case 21:
          shift = 94;
          break;
        case 22:
          shift = 152;
          break;
        case 23:
          shift = 7;
          break;
        case 24:
          shift = 183;
          break;
        case 25:
          shift = 126;
          break;
        case 26:
          shift = 79;
          break;
        case 27:
          shift = 6;
          break;
        case 28:
          shift = 230;
          break;
        case 29:
          shift = 154;
          break;
        case 30:
          shift = 60;
          break;
        case 31:
          shift = 56;
          break;
        case 32:
          shift = 3;
          break;
        case 33:
          shift = 103;
          break;
        case 34:
          shift = 190;
          break;
        case 35:
          shift = 231;
          break;
        case 36:
          shift = 171;
          break;
        case 37:
          shift = 87;
          break;
        case 38:
          shift = 58;
          break;
        case 39:
          shift = 151;
          break;
        case 40:
          shift = 202;
          break;
        case 41:
          shift = 163;
          break;
        case 42:
          shift = 77;
          break;
        case 43:
          shift = 234;
          break;
        case 44:
          shift = 170;
          break;
        case 45:
          shift = 44;
          break;
        case 46:
          shift = 174;
          break;
        case 47:
          shift = 46;
          break;
        case 48:
          shift = 45;
          break;
        case 49:
          shift = 76;
          break;
        case 50:
          shift = 97;
          break;
        case 51:
          shift = 207;
          break;
        case 52:
          shift = 146;
          break;
        case 53:
          shift = 130;
          break;
        case 54:
          shift = 168;
          break;
        case 55:
          shift = 71;
          break;
        case 56:
          shift = 188;
          break;
        case 57:
          shift = 252;
          break;
        case 58:
          shift = 96;
          break;
        case 59:
          shift = 253;
          break;
        case 60:
          shift = 2;
          break;
        case 61:
          shift = 208;
          break;
        case 62:
          shift = 67;
          break;
        case 63:
          shift = 227;
          break;
        case 64:
          shift = 249;
          break;
        case 65:
          shift = 176;
          break;
        case 66:
          shift = 31;
          break;
        case 67:
          shift = 212;
          break;
        case 68:
          shift = 134;
          break;
        case 69:
          shift = 216;
          break;
        case 70:
          shift = 182;
          break;
        case 71:
          shift = 187;
          break;
        case 72:
          shift = 137;
          break;
        case 73:
          shift = 119;
          break;
        case 74:
          shift = 133;
          break;
        case 75:
          shift = 235;
          break;
        case 76:
          shift = 233;
          break;
        case 77:
          shift = 116;
          break;
        case 78:
          shift = 30;
          break;
        case 79:
          shift = 50;
          break;
        case 80:
          shift = 245;
          break;
        case 81:
          shift = 132;
          break;
        case 82:
          shift = 191;
          break;
        case 83:
          shift = 23;
          break;
        case 84:
          shift = 232;
          break;
        case 85:
          shift = 13;
          break;
        case 86:
          shift = 220;
          break;
        case 87:
          shift = 139;
          break;
        case 88:
          shift = 228;
          break;
        case 89:
          shift = 108;
          break;
        case 90:
          shift = 64;
          break;
        case 91:
          shift = 215;
          break;
        case 92:
          shift = 73;
          break;
        case 93:
          shift = 141;
          break;
        case 94:
          shift = 66;
          break;
        case 95:
          shift = 250;
          break;
        case 96:
          shift = 5;
          break;
        case 97:
          shift = 172;
          break;
        case 98:
          shift = 223;
          break;
        case 99:
          shift = 135;
          break;
        case 100:
          shift = 84;
          break;
        case 101:
          shift = 36;
          break;
        case 102:
          shift = 204;
          break;
        case 103:
          shift = 69;
          break;
        case 104:
          shift = 48;
          break;
        case 105:
          shift = 107;
          break;
        case 106:
          shift = 197;
          break;
        case 107:
          shift = 255;
          break;
        case 108:
          shift = 15;
          break;
        case 109:
          shift = 238;
          break;
        case 110:
          shift = 72;
          break;
        case 111:
          shift = 99;
          break;
        case 112:
          shift = 102;
          break;
        case 113:
          shift = 124;
          break;
        case 114:
          shift = 26;
          break;
        case 115:
          shift = 81;
          break;
        case 116:
          shift = 38;
          break;
        case 117:
          shift = 158;
          break;
        case 118:
          shift = 142;
          break;
        case 119:
          shift = 78;
          break;
        case 120:
          shift = 184;
          break;
        case 121:
          shift = 147;
          break;
        case 122:
          shift = 95;
          break;
        case 123:
          shift = 224;
          break;
        case 124:
          shift = 86;
          break;
        case 125:
          shift = 111;
          break;
        case 126:
          shift = 153;
          break;
        case 127:
          shift = 248;
          break;
        case 128:
          shift = 17;
          break;
        case 129:
          shift = 219;
          break;
        case 130:
          shift = 179;
          break;
        case 131:
          shift = 128;
          break;
        case 132:
          shift = 106;
          break;
        case 133:
          shift = 42;
          break;
        case 134:
          shift = 101;
          break;
        case 135:
          shift = 225;
          break;
        case 136:
          shift = 109;
          break;
        case 137:
          shift = 254;
          break;
        case 138:
          shift = 20;
          break;
        case 139:
          shift = 127;
          break;
        case 140:
          shift = 22;
          break;
        case 141:
          shift = 43;
          break;
        case 142:
          shift = 246;
          break;
        case 143:
          shift = 125;
          break;
        case 144:
          shift = 193;
          break;
        case 145:
          shift = 201;
          break;
        case 146:
          shift = 144;
          break;
        case 147:
          shift = 175;
          break;
        case 148:
          shift = 37;
          break;
        case 149:
          shift = 229;
          break;
        case 150:
          shift = 244;
          break;
        case 151:
          shift = 138;
          break;
        case 152:
          shift = 34;
          break;
        case 153:
          shift = 75;
          break;
        case 154:
          shift = 122;
          break;
        case 155:
          shift = 114;
          break;
        case 156:
          shift = 205;
          break;
        case 157:
          shift = 218;
          break;
        case 158:
          shift = 61;
          break;
        case 159:
          shift = 29;
          break;
        case 160:
          shift = 213;
          break;
        case 161:
          shift = 51;
          break;
        case 162:
          shift = 178;
          break;
        case 163:
          shift = 93;
          break;
        case 164:
          shift = 161;
          break;
        case 165:
          shift = 1;
          break;
        case 166:
          shift = 10;
          break;
        case 167:
          shift = 92;
          break;
        case 168:
          shift = 35;
          break;
        case 169:
          shift = 194;
          break;
        case 170:
          shift = 214;
          break;
        case 171:
          shift = 49;
          break;
        case 172:
          shift = 195;
          break;
        case 173:
          shift = 62;
          break;
        case 174:
          shift = 180;
          break;
        case 175:
          shift = 123;
          break;
        case 176:
          shift = 21;
          break;
        case 177:
          shift = 241;
          break;
        case 178:
          shift = 68;
          break;
        case 179:
          shift = 105;
          break;
        case 180:
          shift = 11;
          break;
        case 181:
          shift = 91;
          break;
        case 182:
          shift = 59;
          break;
        case 183:
          shift = 25;
          break;
        case 184:
          shift = 120;
          break;
        case 185:
          shift = 251;
          break;
        case 186:
          shift = 63;
          break;
        case 187:
          shift = 203;
          break;
        case 188:
          shift = 100;
          break;
        case 189:
          shift = 222;
          break;
        case 190:
          shift = 181;
          break;
        case 191:
          shift = 88;
          break;
        case 192:
          shift = 210;
          break;
        case 193:
          shift = 162;
          break;
        case 194:
          shift = 150;
          break;
        case 195:
          shift = 167;
          break;
        case 196:
          shift = 149;
          break;
        case 197:
          shift = 155;
          break;
        case 198:
          shift = 18;
          break;
        case 199:
          shift = 156;
          break;
        case 200:
          shift = 4;
          break;
        case 201:
          shift = 242;
          break;
        case 202:
          shift = 129;
          break;
        case 203:
          shift = 173;
          break;
        case 204:
          shift = 165;
          break;
        case 205:
          shift = 209;
          break;
        case 206:
          shift = 47;
          break;
        case 207:
          shift = 121;
          break;
        case 208:
          shift = 112;
          break;
        case 209:
          shift = 117;
          break;
        case 210:
          shift = 237;
          break;
        case 211:
          shift = 199;
          break;
        case 212:
          shift = 157;
          break;
        case 213:
          shift = 226;
          break;
        case 214:
          shift = 74;
          break;
        case 215:
          shift = 40;
          break;
        case 216:
          shift = 217;
          break;
        case 217:
          shift = 159;
          break;
        case 218:
          shift = 57;
          break;
        case 219:
          shift = 136;
          break;
        case 220:
          shift = 89;
          break;
        case 221:
          shift = 186;
          break;
        case 222:
          shift = 85;
          break;
        case 223:
          shift = 65;
          break;
        case 224:
          shift = 131;
          break;
        case 225:
          shift = 14;
          break;
        case 226:
          shift = 221;
          break;
        case 227:
          shift = 28;
          break;
        case 228:
          shift = 115;
          break;
        case 229:
          shift = 19;
          break;
        case 230:
          shift = 166;
          break;
        case 231:
          shift = 243;
          break;
        case 232:
          shift = 104;
          break;
        case 233:
          shift = 240;
          break;
        case 234:
          shift = 70;
          break;
        case 235:
          shift = 53;
          break;
        case 236:
          shift = 169;
          break;
        case 237:
          shift = 192;
          break;
        case 238:
          shift = 196;
          break;
        case 239:
          shift = 148;
          break;
        case 240:
          shift = 8;
          break;
        case 241:
          shift = 177;
          break;
        case 242:
          shift = 54;
          break;
        case 243:
          shift = 145;
          break;
        case 244:
          shift = 185;
          break;
        case 245:
          shift = 55;
          break;
        case 246:
          shift = 189;
          break;
        case 247:
          shift = 27;
          break;
        case 248:
          shift = 33;
          break;
        case 249:
          shift = 118;
          break;
        case 250:
          shift = 200;
          break;
        case 251:
          shift = 113;
          break;
        case 252:
          shift = 16;
          break;
        case 253:
          shift = 198;
          break;
        case 254:
          shift = 83;
          break;
        default:
          shift = 9;
          break;
      }

      // key1 ^ key2 yields two seeds: its low byte drives even positions and its second byte
      // drives odd positions. Each seed has the shift subtracted and is wrapped into 0..255. For
      // example, a low byte of 10 with shift 52 gives 10 - 52 = -42, which becomes 214.
      int keys = key1 ^ key2;
      int slash = (keys & 0xff) - shift;

      if (slash < 0) {
        slash += 256;
      }

      int buslash = ((keys & 0xffff) >>> 8) - shift;

      if (buslash < 0) {
        buslash += 256;
      }

      // Each char is XORed with its position's running key, and that key is then advanced by an
      // 8-bit rotate right by 3, XORed with the char just produced. Starting from a key of 1, the
      // rotate gives 32 before that XOR. Each output therefore depends on every earlier char of
      // the same parity.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char)(chars[i] ^ slash);
          slash = ((slash >>> 3 | slash << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char)(chars[i] ^ buslash);
          buslash = ((buslash >>> 3 | buslash << 5) ^ chars[i]) & 0xff;
        }
      }

      // The decoded text is interned and stored in the cache, so later calls for the same slot
      // skip decoding and return the same String instance.
      stringCache[index] = new String(chars).intern();
    }

    return stringCache[index];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable leaves exactly as it was, checked exceptions
    // included, with no wrapping. The RuntimeException return type lets callers write throw
    // rethrow(t), so the compiler treats that path as ending in a throw.
    throw (T)thrown;
  }
}
