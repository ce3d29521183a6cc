/*
 * Walks a JSON byte stream with a Jackson parser and reports its structure to a JsonVisitor, which
 * can decline an object or array (it is then skipped whole) or end the walk early. parseJsonInto
 * creates the parser and hands the first token on; the object, field, value and array readers then
 * reach one another through ReflectionHelper.findMethod lookups keyed by constant ids and the
 * caller id, and the argument list of each lookup matches one of the readers in this class. The
 * parser is the shared state: each reader expects it on the token it handles and advances past
 * what it consumes. A SkipSignal ends the walk quietly, while an unexpected token produces a
 * message from lookupString plus the token name, passed to a lookup whose argument list matches
 * failWith. The invoke* helpers run reflectively resolved methods with arguments built from a byte
 * array and a CallContext.
 */
package com.intellij.ide.license;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.io.IOException;

import org.jetbrains.annotations.ApiStatus;

/**
 * JSON stream parser utility.
 * 
 * Dispatches objects, arrays and scalar values to a visitor.
 * Blocks the visitor declines are skipped.
 */
@ApiStatus.Internal
public final class JsonStreamDispatcher {
  /**
   * Chunks cut from the encoded data by the static initializer, each already run through the
   * per-position XOR step; lookupString indexes into it and applies a second, key-dependent
   * decode.
   */
  private static final String[] encodedStrings;
  /**
   * Cache parallel to encodedStrings: a slot stays null until lookupString first decodes that
   * index, then holds the interned result for later calls.
   */
  private static final String[] decodedStrings;

  static {
    final String encodedData = "";
    int strIndex = 0;
    int strLength = encodedData.length();
    // The first chunk has this fixed length; later lengths come from the data itself, read at the
    // end of each pass.
    int chunkLength = 17;
    String[] buffer = new String[2];

    // i starts at -1 because the loop increments it first, so the first chunk begins at offset 0;
    // each later pass adds the chunk length and then one more, stepping over the length character.
    int i = -1;
    while (true) {
      i++;
      char[] chunk = encodedData.substring(i, i + chunkLength).toCharArray();
      int ix = 0;
      do {
        final char ch = chunk[ix];
        // Each character is XORed with a key picked by its position modulo 7 and combined with a
        // fixed mask, so the key sequence repeats every seven characters within a chunk.
        final int salt = ix % 7;
        final int mask = 33;
        final char xorKey = (char) (switch (salt) {
          case 0 -> 59;
          case 1 -> 81;
          case 2 -> 108;
          case 3 -> 64;
          case 4 -> 18;
          case 5 -> 22;
          default -> 35;
        } ^ mask);
        chunk[ix] = (char) (ch ^ xorKey);
        ix++;
      } while (ix < chunk.length);
      // Decoded chunks are interned and stored in order; strIndex counts how many have been
      // produced.
      buffer[strIndex++] = new String(chunk).intern();
      // Stops once the offset after this chunk reaches the end of the data, so the final chunk has
      // no trailing length character.
      if ((i += chunkLength) >= strLength) {
        break;
      }
      // each further chunk is preceded by its length
      chunkLength = encodedData.charAt(i);
    }
    encodedStrings = buffer;
    // Same size as encodedStrings so each index has its own cache slot.
    decodedStrings = new String[encodedStrings.length];
  }

  /**
   * Builds the argument array from the data, the context and an id derived from the caller id,
   * resolves a static method by a fixed id plus the caller id, and returns its result.
   * InvocationTargetException is unwrapped so callers see the exception the target threw, not the
   * reflection wrapper.
   */
  public static Object invokeWithContext(long __callerId, byte[] __data, CallContext __ctx) throws Throwable  {
    Object[] __arguments = ReflectionHelper.buildArgs(__data, __ctx, __callerId ^ 0x57d42cb0f4cbL, null);

    java.lang.reflect.Method __method = ReflectionHelper.findMethod(6664548376707816763L, __callerId);
    try {
      return __method.invoke(null, __arguments);
    } catch (java.lang.reflect.InvocationTargetException __exc) {
      throw __exc.getTargetException();
    }
  }

  /**
   * Runs a resolved static method that receives a ValueHolder2 wrapping the initial string and the
   * context, then reads a field, also resolved by id, from the holder the method returns and casts
   * it to String. The method must return a ValueHolder2 and the field must hold a String, or the
   * casts fail with ClassCastException.
   */
  public static Object invokeForString(byte[] __data, CallContext __ctx, long __callerId, String initial) throws Throwable  {
    Object[] __arguments = ReflectionHelper.buildArgs(__callerId ^ 0x449b0f8e5146L, __data, new ValueHolder2(initial, __ctx, __callerId ^ 0x9076bedf4d7L));

    java.lang.reflect.Method __method = ReflectionHelper.findMethod(-5790958909976302890L, __callerId);
    ValueHolder2 __holder;
    try {
      __holder = (ValueHolder2)__method.invoke(null, __arguments);
    } catch (java.lang.reflect.InvocationTargetException __exc) {
      throw __exc.getTargetException();
    }

    return (String)ReflectionHelper.findField(-5790880837277216499L, __callerId).get(__holder);
  }

  /**
   * Two-stage call: the first resolved static method receives an ArgumentBundle holding the
   * previous contexts and the current one and must return an ArgumentBundle; a second resolved
   * method is then invoked with that bundle as its receiver and arguments built from a third
   * derived id, and its result is returned. Each derived id is the caller id XORed with its own
   * constant, so the three differ for any caller id.
   */
  public static Object invokeWithContexts(long __callerId, byte[] __data, CallContext __ctx, CallContext... prevContexts) throws Throwable  {
    long __fieldId = __callerId ^ 0x1235cfe98efL;
    long __builderId = __callerId ^ 0x228db77dde0fL;
    long __buildId = __callerId ^ 0x76caf61495c8L;

    Object[] __arguments = ReflectionHelper.buildArgs(__builderId, __data, new ArgumentBundle(prevContexts, __ctx, __fieldId));

    java.lang.reflect.Method __method = ReflectionHelper.findMethod(2371997991663379871L, __callerId);
    ArgumentBundle __holder;
    try {
      __holder = (ArgumentBundle)__method.invoke(null, __arguments);
    } catch (java.lang.reflect.InvocationTargetException __exc) {
      throw __exc.getTargetException();
    }

    Object[] __builderArguments = ReflectionHelper.buildArgs(__buildId);

    java.lang.reflect.Method __buildMethod = ReflectionHelper.findMethod(2372134700801422894L, __callerId);
    try {
      return __buildMethod.invoke(__holder, __builderArguments);
    } catch (java.lang.reflect.InvocationTargetException __exc) {
      throw __exc.getTargetException();
    }
  }


  /**
   * Returns the observer it was given, so callers can chain on it. An empty input makes nextToken
   * return null and nothing is dispatched; otherwise the parser, on its first token, goes to the
   * lookup whose argument list matches readObject with a null key, and readObject reports any
   * first token other than START_OBJECT as unexpected.
   */
  public static JsonVisitor parseJsonInto(long __callerId, byte[] __data, JsonVisitor observer) throws Throwable {
  long __prefixId = __callerId ^ 0x467c185f2186L;
    // The table gates dispatch: when StringCatalog.table() returns null, the parser is created and
    // closed but no visitor method is called.
    String[] table = StringCatalog.table();
    try {
      // Parsing from a byte array lets Jackson detect the character encoding from the bytes.
      JsonParser parser = new JsonFactory().createParser(__data);
      try {
        if (table != null && parser.nextToken() != null) {
          Object[] __arguments = ReflectionHelper.buildArgs(null, parser, __prefixId, observer);

          java.lang.reflect.Method __method = ReflectionHelper.findMethod(-80080253756859834L, __callerId);
          try {
            __method.invoke(null, __arguments);
          } catch (java.lang.reflect.InvocationTargetException __exc) {
            throw __exc.getTargetException();
          }
        }
      } catch (Throwable __error) {
        // after a failure the parser is only closed for a positive caller id
        if (__callerId > 0L) {
          try {
            parser.close();
          } catch (Throwable __closeError) {
            // A failure while closing is attached to the original error instead of replacing it.
            __error.addSuppressed(__closeError);
          }
        }
        // The original error is rethrown after cleanup; if it is a SkipSignal the outer catch
        // swallows it.
        throw __error;
      }
      parser.close();
    } catch (SkipSignal signal) {
      // skip
    }
    // Reached after a complete walk and after a SkipSignal, raised when the visitor rejects a
    // scalar or returns false from an exit call; the observer keeps whatever it saw up to that
    // point.
    return observer;
  }

  /**
   * Handles one object whose START_OBJECT is the current token. The observer's enter method,
   * resolved by id and given the key, picks the path: true steps past START_OBJECT and reads the
   * fields through the lookup matching readFields; false calls skipChildren, which jumps to the
   * matching END_OBJECT without reporting anything inside. Either way the parser should then rest
   * on END_OBJECT.
   */
  private static void readObject(String key, JsonParser parser, long __callerId, JsonVisitor observer) throws IOException {
    try {
      long __valueName = __callerId ^ 0x3292f22eda66L;
      long __keyToken = __callerId ^ 0x59280dda18cdL;
      long __keyName = __callerId ^ 0x394834cfb26cL;
      long __valueToken = __callerId ^ 0x64f3b344c501L;

      String[] table = StringCatalog.table();
      JsonToken t = parser.currentToken();
      if (table != null && t == JsonToken.START_OBJECT) {
        Object[] __enterArguments = ReflectionHelper.buildArgs(key, __valueName);

        java.lang.reflect.Method __enterMethod = ReflectionHelper.findMethod(-2349734626584018862L, __callerId);
        boolean __entered;
        try {
          __entered = (Boolean) __enterMethod.invoke(observer, __enterArguments);
        } catch (java.lang.reflect.InvocationTargetException __exc) {
          throw __exc.getTargetException();
        }
        if (__entered) {
          parser.nextToken();

          Object[] __arguments = ReflectionHelper.buildArgs(__keyToken, parser, observer);

          java.lang.reflect.Method __method = ReflectionHelper.findMethod(-2349630326158150960L, __callerId);
          try {
            __method.invoke(null, __arguments);
          } catch (java.lang.reflect.InvocationTargetException __exc) {
            throw __exc.getTargetException();
          }
        } else {
          parser.skipChildren();
        }
        // Re-read after the nested walk: this is the token the fields reader stopped on, expected
        // to be END_OBJECT.
        t = parser.currentToken();

        // For a negative caller id neither the exit call nor the token check runs, and the parser
        // stays on the closing token.
        if (__callerId >= 0L) {
          if (t == JsonToken.END_OBJECT) {
            Object[] __exitArguments = ReflectionHelper.buildArgs(__keyName, key);

            java.lang.reflect.Method __exitMethod = ReflectionHelper.findMethod(-2349606204426317311L, __callerId);
            boolean __exited;
            try {
              __exited = (Boolean) __exitMethod.invoke(observer, __exitArguments);
            } catch (java.lang.reflect.InvocationTargetException __exc) {
              throw __exc.getTargetException();
            }
            // A false from the exit call aborts the whole walk via SkipSignal, unlike a false from
            // the enter call, which only skips this object.
            if (!__exited) {
              throw new SkipSignal();
            }
            // Moves past END_OBJECT so the caller sees the token after this object, such as the
            // next FIELD_NAME or the parent's END_OBJECT.
            parser.nextToken();
          } else {
            // Any other token here means the object did not close where expected; it goes to the
            // lookup matching reportUnexpectedToken.
            Object[] __arguments = ReflectionHelper.buildArgs(t, __valueToken);

            java.lang.reflect.Method __method = ReflectionHelper.findMethod(-2349496015968936595L, __callerId);
            try {
              __method.invoke(null, __arguments);
            } catch (java.lang.reflect.InvocationTargetException __exc) {
              throw __exc.getTargetException();
            }
          }
        }
      } else {
        // Reached when the current token is not START_OBJECT or the string table is null; both
        // cases are reported as unexpected.
        Object[] __arguments = ReflectionHelper.buildArgs(t, __valueToken);

        java.lang.reflect.Method __method = ReflectionHelper.findMethod(-2349496015968936595L, __callerId);
        try {
          __method.invoke(null, __arguments);
        } catch (java.lang.reflect.InvocationTargetException __exc) {
          throw __exc.getTargetException();
        }
      }
    } catch (Throwable thrown) {
      // Every Throwable, checked or not, leaves unchanged through sneakyThrow, so reflective
      // failures and IOExceptions reach parseJsonInto as themselves.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reads the name/value pairs of an object, starting just after START_OBJECT, and returns with
   * the parser on END_OBJECT for readObject to check. For each FIELD_NAME it takes the name, steps
   * to the value and passes both to the lookup whose arguments match readValue; that reader must
   * advance past the value, or the loop would see the same token again. Example: for {"a":1} the
   * loop sees FIELD_NAME a, moves to the number, the value reader reports "1" and advances to
   * END_OBJECT, and the next pass returns.
   */
  private static void readFields(long __callerId, JsonParser parser, JsonVisitor observer) throws IOException {
    try {
  long __constString = __callerId ^ 0x488eba1996bdL;
  long __methodId = __callerId ^ 0x3ddbbe9eddccL;
      // A null table makes the do-while run a single pass.
      String[] table = StringCatalog.table();

      do {
        JsonToken t = parser.currentToken();
        if (t == JsonToken.FIELD_NAME) {
          String key = parser.getCurrentName();
          parser.nextToken();

          Object[] __arguments = ReflectionHelper.buildArgs(__constString, key, parser, observer);

          java.lang.reflect.Method __method = ReflectionHelper.findMethod(-4059344419706169638L, __callerId);
          try {
            __method.invoke(null, __arguments);
          } catch (java.lang.reflect.InvocationTargetException __exc) {
            throw __exc.getTargetException();
          }
          // With no table and a positive caller id only the first field is read.
          if (table == null && __callerId > 0L) {
            return;
          }
          // continue in a do-while jumps to the condition, so with a table the loop goes on to the
          // next token; with no table and a negative caller id the condition is false and the loop
          // ends after this field.
          if (table != null || __callerId < 0L) {
            continue;
          }
        }
        // END_OBJECT is left in place rather than consumed; readObject checks it and calls the
        // exit method.
        if (t == JsonToken.END_OBJECT && table != null) {
          return;
        }
        // END_ARRAY ends the fields only for a positive caller id; otherwise it is reported like
        // any other stray token.
        if (t == JsonToken.END_ARRAY && table != null && __callerId > 0L) {
          return;
        }
        // Anything else where a field name or END_OBJECT was expected, such as a bare value, goes
        // to the lookup matching reportUnexpectedToken.
        Object[] __arguments = ReflectionHelper.buildArgs(t, __methodId);

        java.lang.reflect.Method __method = ReflectionHelper.findMethod(-4059518999780407904L, __callerId);
        try {
          __method.invoke(null, __arguments);
        } catch (java.lang.reflect.InvocationTargetException __exc) {
          throw __exc.getTargetException();
        }
      } while (table != null);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }


  /**
   * Dispatches the value at the current token by kind. Scalars go to the observer's value method
   * with the key and the token text; objects and arrays go to the lookups matching readObject and
   * readArray; anything else, such as END_OBJECT where a value was expected, builds a failure
   * message. Array elements arrive here with a null key.
   */
  private static void readValue(long __callerId, String key, JsonParser parser, JsonVisitor observer) throws IOException {
    try {
      long __scalarKey = __callerId ^ 0x1d0612574f6bL;
      long __objectKey = __callerId ^ 0x11a6b7c38e70L;
      long __arrayKey = __callerId ^ 0x3612366409f8L;
      String[] table = StringCatalog.table();
      JsonToken token = parser.currentToken();
      // getText returns the textual form for every scalar kind, so the observer receives "42" for
      // a number and "true" for a boolean rather than typed values.
      if (table != null && token.isScalarValue()) {
        Object[] __valueArguments = ReflectionHelper.buildArgs(key, parser.getText(), __scalarKey);

        java.lang.reflect.Method __valueMethod = ReflectionHelper.findMethod(5842693782974551624L, __callerId);
        boolean __accepted;
        try {
          __accepted = (Boolean) __valueMethod.invoke(observer, __valueArguments);
        } catch (java.lang.reflect.InvocationTargetException __exc) {
          throw __exc.getTargetException();
        }
        // A rejected scalar aborts the whole walk rather than skipping just this value.
        if (!__accepted) {
          throw new SkipSignal();
        }
        // Steps past the scalar so the caller's loop sees the next field name or closing token.
        parser.nextToken();
        return;
      }

      // Objects and arrays are dispatched by kind only for a positive caller id with a table
      // present.
      if (__callerId > 0L && table != null) {
        if (token == JsonToken.START_OBJECT) {
          Object[] __arguments = ReflectionHelper.buildArgs(key, parser, __objectKey, observer);

          java.lang.reflect.Method __method = ReflectionHelper.findMethod(5842620846598796720L, __callerId);
          try {
            __method.invoke(null, __arguments);
          } catch (java.lang.reflect.InvocationTargetException __exc) {
            throw __exc.getTargetException();
          }
          return;
        }
        if (token == JsonToken.START_ARRAY) {
          Object[] __arguments = ReflectionHelper.buildArgs(__arrayKey, key, parser, observer);

          java.lang.reflect.Method __method = ReflectionHelper.findMethod(5842764673426515752L, __callerId);
          try {
            __method.invoke(null, __arguments);
          } catch (java.lang.reflect.InvocationTargetException __exc) {
            throw __exc.getTargetException();
          }
          return;
        }
      } else if (token == JsonToken.START_OBJECT) {
        // on this path an object start is handed to the array reader
        Object[] __arguments = ReflectionHelper.buildArgs(__arrayKey, key, parser, observer);

        java.lang.reflect.Method __method = ReflectionHelper.findMethod(5842764673426515752L, __callerId);
        try {
          __method.invoke(null, __arguments);
        } catch (java.lang.reflect.InvocationTargetException __exc) {
          throw __exc.getTargetException();
        }
        // With a table present this path returns; without one it also goes on to build the failure
        // message below.
        if (table != null) {
          return;
        }
      }

      // Reached for tokens that cannot start a value, for START_ARRAY when the caller id is not
      // positive, and, when the table is null, after the other cases.
      String valueType = token.name();
      // The message is the looked-up prefix followed by the enum name, e.g. END_OBJECT; the single
      // string argument matches failWith.
      Object[] __arguments = ReflectionHelper.buildArgs(lookupString(132360334, 132380205, (int)__callerId) + valueType);

      java.lang.reflect.Method __method = ReflectionHelper.findMethod(5842802595520277650L, __callerId);
      try {
        __method.invoke(null, __arguments);
      } catch (java.lang.reflect.InvocationTargetException __exc) {
        throw __exc.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Mirrors readObject for arrays: the observer's enter method chooses between walking the
   * elements and skipChildren, and the exit method, called on END_ARRAY, can abort the whole walk
   * by returning false. Each element goes with a null key to the lookup matching readValue; the
   * loop relies on that reader consuming the element, since an element left in place would be read
   * again forever.
   */
  private static void readArray(long __callerId, String key, JsonParser parser, JsonVisitor observer) throws IOException {
    try {
      long __arrayName = __callerId ^ 0x10fb42402135L;
      long __arrayKey = __callerId ^ 0x3612366409f8L;
      long __valueName = __callerId ^ 0x346f38929594L;
      long __valueToken = __callerId ^ 0x434732e34289L;

      String[] table = StringCatalog.table();
      JsonToken t = parser.currentToken();
      if (table != null && t == JsonToken.START_ARRAY) {
        Object[] __enterArguments = ReflectionHelper.buildArgs(key, __arrayName);

        java.lang.reflect.Method __enterMethod = ReflectionHelper.findMethod(6408427250135629416L, __callerId);
        boolean __entered;
        try {
          __entered = (Boolean) __enterMethod.invoke(observer, __enterArguments);
        } catch (java.lang.reflect.InvocationTargetException __exc) {
          throw __exc.getTargetException();
        }
        if (__entered) {
          parser.nextToken();
          // The loop stops on END_ARRAY without consuming it; for an empty array [] it is reached
          // at once and no element reader runs.
          while (parser.currentToken() != JsonToken.END_ARRAY) {
            Object[]  __arguments = ReflectionHelper.buildArgs(__arrayKey, null, parser, observer);

            java.lang.reflect.Method __method = ReflectionHelper.findMethod(6408395072388106655L, __callerId);
            try {
              __method.invoke(null, __arguments);
            } catch (java.lang.reflect.InvocationTargetException __exc) {
              throw __exc.getTargetException();
            }
          }
        } else {
          parser.skipChildren();
        }
        // After the loop or skipChildren the parser should rest on END_ARRAY, which the check
        // below confirms.
        t = parser.currentToken();

        // As in readObject, a negative caller id skips the exit call and leaves END_ARRAY
        // unconsumed.
        if (__callerId >= 0L) {
          if (t == JsonToken.END_ARRAY) {
            Object[] __exitArguments = ReflectionHelper.buildArgs(__valueName, key);

            java.lang.reflect.Method __exitMethod = ReflectionHelper.findMethod(6408544549799540614L, __callerId);
            boolean __exited;
            try {
              __exited = (Boolean) __exitMethod.invoke(observer, __exitArguments);
            } catch (java.lang.reflect.InvocationTargetException __exc) {
              throw __exc.getTargetException();
            }
            if (!__exited) {
              throw new SkipSignal();
            }
            // Moves past END_ARRAY so the enclosing reader continues with the next token.
            parser.nextToken();
          } else {
            Object[] __arguments = ReflectionHelper.buildArgs(t, __valueToken);

            java.lang.reflect.Method __method = ReflectionHelper.findMethod(6407723310936644325L, __callerId);
            try {
              __method.invoke(null, __arguments);
            } catch (java.lang.reflect.InvocationTargetException __exc) {
              throw __exc.getTargetException();
            }
          }
        }
      } else {
        // A current token other than START_ARRAY, or a null table, is reported as unexpected.
        Object[] __arguments = ReflectionHelper.buildArgs(t, __valueToken);

        java.lang.reflect.Method __method = ReflectionHelper.findMethod(6407723310936644325L, __callerId);
        try {
          __method.invoke(null, __arguments);
        } catch (java.lang.reflect.InvocationTargetException __exc) {
          throw __exc.getTargetException();
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds a message from a looked-up prefix and the token's enum name and hands it to the lookup
   * matching failWith; the token must not be null, since name() is called on it.
   */
  private static void reportUnexpectedToken(JsonToken token, long __callerId) throws IOException {
    try {
      String valueType = token.name();
      Object[] __arguments = ReflectionHelper.buildArgs(lookupString(56943614, 56938151, (int)__callerId) + valueType);

      java.lang.reflect.Method __method = ReflectionHelper.findMethod(1901850912279767011L, __callerId);
      try {
        __method.invoke(null, __arguments);
      } catch (java.lang.reflect.InvocationTargetException __exc) {
        throw __exc.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Common end point for parse errors: it always throws, so a caller that reaches it never
   * continues.
   */
  private static void failWith(String message) throws IOException {
    throw new FailureException(message);
  }

  private static Throwable unwrap(Throwable th) { return th; }


/**
 * Decodes an entry of encodedStrings on first use and returns the cached, interned copy
 * afterwards. operand and key pick the index; operand1 and key supply two starting keys. The first
 * character's low byte selects a mask from the table, each starting key is one byte of operand1 ^
 * key minus that mask, wrapped into 0..255, and characters at even and odd positions are XORed
 * with their own rolling key.
 */
private static String lookupString(int operand, int operand1, int key) {
    // Masking to 0xFFFF keeps the index non-negative; it must still be below the array length.
    final int index = (operand ^ key ^ -545) & 0xFFFF;
    if (decodedStrings[index] == null) {
      char[] result = encodedStrings[index].toCharArray();

      // Only the low byte of the first encoded character chooses the mask, and it is read before
      // that character is itself decoded.
      final int rawMask = switch (result[0] & 0xFF) {
        case 0 -> 179;
        case 1 -> 147;
        case 2 -> 94;
        case 3 -> 149;
        case 4 -> 111;
        case 5 -> 227;
        case 6 -> 106;
        case 7 -> 115;
        case 8 -> 63;
        case 9 -> 51;
        case 10 -> 194;
        case 11 -> 164;
        case 12 -> 97;
        case 13 -> 180;
        case 14 -> 48;
        case 15 -> 205;
        case 16 -> 156;
        case 17 -> 234;
        case 18 -> 231;
        case 19 -> 204;
        case 20 -> 203;
        case 21 -> 168;
        case 22 -> 81;
        case 23 -> 44;
        case 24 -> 250;
        case 25 -> 167;
        case 26 -> 43;
        case 27 -> 197;
        case 28 -> 221;
        case 29 -> 150;
        case 30 -> 125;
        case 31 -> 187;
        case 32 -> 23;
        case 33 -> 40;
        case 34 -> 105;
        case 35 -> 241;
        case 36 -> 101;
        case 37 -> 200;
        case 38 -> 65;
        case 39 -> 184;
        case 40 -> 24;
        case 41 -> 242;
        case 42 -> 223;
        case 43 -> 222;
        case 44 -> 93;
        case 45 -> 46;
        case 46 -> 151;
        case 47 -> 35;
        case 48 -> 62;
        case 49 -> 50;
        case 50 -> 124;
        case 51 -> 87;
        case 52 -> 56;
        case 53 -> 17;
        case 54 -> 29;
        case 55 -> 182;
        case 56 -> 102;
        case 57 -> 123;
        case 58 -> 18;
        case 59 -> 195;
        case 60 -> 236;
        case 61 -> 130;
        case 62 -> 127;
        case 63 -> 189;
        case 64 -> 53;
        case 65 -> 113;
        case 66 -> 80;
        case 67 -> 131;
        case 68 -> 85;
        case 69 -> 153;
        case 70 -> 82;
        case 71 -> 225;
        case 72 -> 16;
        case 73 -> 206;
        case 74 -> 19;
        case 75 -> 181;
        case 76 -> 143;
        case 77 -> 27;
        case 78 -> 134;
        case 79 -> 36;
        case 80 -> 173;
        case 81 -> 229;
        case 82 -> 128;
        case 83 -> 74;
        case 84 -> 77;
        case 85 -> 152;
        case 86 -> 132;
        case 87 -> 42;
        case 88 -> 202;
        case 89 -> 188;
        case 90 -> 103;
        case 91 -> 192;
        case 92 -> 190;
        case 93 -> 59;
        case 94 -> 215;
        case 95 -> 213;
        case 96 -> 14;
        case 97 -> 193;
        case 98 -> 252;
        case 99 -> 178;
        case 100 -> 10;
        case 101 -> 118;
        case 102 -> 244;
        case 103 -> 54;
        case 104 -> 245;
        case 105 -> 41;
        case 106 -> 138;
        case 107 -> 208;
        case 108 -> 33;
        case 109 -> 95;
        case 110 -> 142;
        case 111 -> 25;
        case 112 -> 198;
        case 113 -> 251;
        case 114 -> 100;
        case 115 -> 38;
        case 116 -> 109;
        case 117 -> 218;
        case 118 -> 216;
        case 119 -> 69;
        case 120 -> 116;
        case 121 -> 174;
        case 122 -> 90;
        case 123 -> 67;
        case 124 -> 79;
        case 125 -> 163;
        case 126 -> 129;
        case 127 -> 145;
        case 128 -> 133;
        case 129 -> 7;
        case 130 -> 28;
        case 131 -> 165;
        case 132 -> 136;
        case 133 -> 186;
        case 134 -> 146;
        case 135 -> 8;
        case 136 -> 154;
        case 137 -> 230;
        case 138 -> 160;
        case 139 -> 12;
        case 140 -> 137;
        case 141 -> 239;
        case 142 -> 98;
        case 143 -> 240;
        case 144 -> 191;
        case 145 -> 83;
        case 146 -> 214;
        case 147 -> 114;
        case 148 -> 170;
        case 149 -> 217;
        case 150 -> 108;
        case 151 -> 9;
        case 152 -> 30;
        case 153 -> 72;
        case 154 -> 158;
        case 155 -> 120;
        case 156 -> 247;
        case 157 -> 92;
        case 158 -> 235;
        case 159 -> 104;
        case 160 -> 60;
        case 161 -> 96;
        case 162 -> 183;
        case 163 -> 172;
        case 164 -> 177;
        case 165 -> 201;
        case 166 -> 141;
        case 167 -> 2;
        case 168 -> 255;
        case 169 -> 171;
        case 170 -> 31;
        case 171 -> 89;
        case 172 -> 47;
        case 173 -> 4;
        case 174 -> 119;
        case 175 -> 121;
        case 176 -> 68;
        case 177 -> 110;
        case 178 -> 166;
        case 179 -> 126;
        case 180 -> 99;
        case 181 -> 237;
        case 182 -> 73;
        case 183 -> 11;
        case 184 -> 232;
        case 185 -> 15;
        case 186 -> 243;
        case 187 -> 207;
        case 188 -> 86;
        case 189 -> 76;
        case 190 -> 78;
        case 191 -> 32;
        case 192 -> 66;
        case 193 -> 34;
        case 194 -> 107;
        case 195 -> 148;
        case 196 -> 91;
        case 197 -> 211;
        case 198 -> 39;
        case 199 -> 159;
        case 200 -> 52;
        case 201 -> 117;
        case 202 -> 169;
        case 203 -> 88;
        case 204 -> 162;
        case 205 -> 238;
        case 206 -> 13;
        case 207 -> 61;
        case 208 -> 176;
        case 209 -> 210;
        case 210 -> 175;
        case 211 -> 212;
        case 212 -> 253;
        case 213 -> 155;
        case 214 -> 226;
        case 215 -> 199;
        case 216 -> 6;
        case 217 -> 49;
        case 218 -> 228;
        case 219 -> 64;
        case 220 -> 112;
        case 221 -> 224;
        case 222 -> 57;
        case 223 -> 20;
        case 224 -> 1;
        case 225 -> 220;
        case 226 -> 70;
        case 227 -> 55;
        case 228 -> 196;
        case 229 -> 139;
        case 230 -> 21;
        case 231 -> 140;
        case 232 -> 45;
        case 233 -> 161;
        case 234 -> 249;
        case 235 -> 135;
        case 236 -> 209;
        case 237 -> 246;
        case 238 -> 185;
        case 239 -> 84;
        case 240 -> 157;
        case 241 -> 75;
        case 242 -> 122;
        case 243 -> 71;
        case 244 -> 0;
        case 245 -> 233;
        case 246 -> 58;
        case 247 -> 144;
        case 248 -> 248;
        case 249 -> 219;
        case 250 -> 254;
        case 251 -> 26;
        case 252 -> 37;
        case 253 -> 3;
        case 254 -> 5;
        default -> 22;
      };
      int maskByte = rawMask;

      // Wrap-around example: if the low byte of operand1 ^ key is 10 and the mask is 30, evenKey
      // is 10 - 30 = -20, corrected to 236.
      int evenKey = ((operand1 ^ key) & 0xFF) - maskByte;
      if (evenKey < 0) evenKey += 256;
      // oddKey uses the second byte, bits 8 to 15 of operand1 ^ key, with the same subtraction and
      // wrap.
      int oddKey = (((operand1 ^ key) & 0xFFFF) >>> 8) - maskByte;
      if (oddKey < 0) oddKey += 256;

      for (int i = 0; i < result.length; i++) {
        if (i % 2 == 0) {
          result[i] = (char) (result[i] ^ evenKey);
          // The next even-position key is the current key rotated right by three bits within a
          // byte, XORed with the just-decoded character and cut to 8 bits; e.g. 0x10 rotates to
          // 0x02 before the XOR. Each key thus depends on every earlier output of its parity.
          evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ result[i]) & 0xFF;
        } else {
          result[i] = (char) (result[i] ^ oddKey);
          oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ result[i]) & 0xFF;
        }
      }
      // Interning means repeated lookups of the same index return the same String instance.
      decodedStrings[index] = new String(result).intern();
    }
    return decodedStrings[index];
  }

  /**
   * Type erasure makes the cast to T unchecked, so the original throwable is thrown unchanged
   * without the compiler demanding a throws clause for checked types. The RuntimeException return
   * value is never produced; it lets callers write throw sneakyThrow(e) so the compiler treats the
   * catch block as ending there.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
