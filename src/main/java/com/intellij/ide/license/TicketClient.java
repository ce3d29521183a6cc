/*
 * Sends license-server requests and turns their replies into events, TicketResult constants,
 * booleans or exceptions. obtainTicket, prolongTicket, releaseLease and pingServer share one
 * shape: read a server object from a field, submit a request built by a mapper lambda (sometimes
 * with a filter lambda that judges the reply), then compare the reply's ResponseCode with a
 * constant read from a static field. Each step is a Method or Field found by a numeric key and the
 * caller's salt, and the call's arguments are keys made by XORing that salt with constants.
 * Message text comes from a string table unpacked in the static block and decrypted on first use
 * by decodeString. Checked exceptions leave every method undeclared through sneakyThrow.
 */
package com.intellij.ide.license;

import com.intellij.account.Account.CompletionHandler;
import com.intellij.ide.agreement.ApplicationHolder;
import com.intellij.ide.license.Connection;
import com.intellij.ide.license.ConnectionParams;
import com.intellij.ide.license.LeaseException;
import com.intellij.ide.license.ServerState;
import com.intellij.ide.license.TicketService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.io.NetUtils;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.crypto.CipherEngine;
import com.jetbrains.crypto.CipherSuite;
import com.jetbrains.crypto.ResponseParseException;
import com.jetbrains.license.crypto.ServerResponseException;
import com.jetbrains.ls.responses.AbstractFloatingResponse;
import com.jetbrains.ls.responses.ObtainTicketResponse;
import com.jetbrains.ls.responses.PingResponse;
import com.jetbrains.ls.responses.ProlongTicketResponse;
import com.jetbrains.ls.responses.ReleaseTicketResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Client of a floating license server: obtains, prolongs, pings and releases tickets.
 * Most calls are dispatched reflectively through keys resolved by {@link ReflectionHelper}.
 */
public final class TicketClient extends ServerHandler implements TicketService {

  /**
   * Set once in the constructor from the integer that a static reflective call returns for the
   * token read off params. Being final, it can't change afterwards.
   */
  private final int version;
  /**
   * FileRecordStore returned by a reflective getter on params during construction. It is stored as
   * returned and is not read again in the methods shown.
   */
  private final FileRecordStore transport;
  // encrypted string table and the cache of its decoded entries
  private static final String[] textCache;
  /**
   * Both arrays have 24 slots and decodeString indexes them with one slot value: textCache[slot]
   * is the encoded entry and text[slot] its decrypted, interned form once used. Both fields are
   * assigned only at the end of the static block, after the last chunk of the second packed string
   * is read.
   */
  private static final String[] text;

  // Decodes the packed string table into textCache.
  static {
    // The size 24 has to match text, because decodeString uses one slot index for both arrays.
    // count grows by one per finished chunk across both packed strings, so together they must
    // yield at most 24 chunks.
    String[] decoded = new String[24];
    int count = 0;
    String packed = "";
    int packedLength = ""
      .length();
    // Length of the first chunk. After each chunk, the char just past it holds the next chunk's
    // length, so offset is moved onto that char, its value read into chunkLength, and then moved
    // one further before the next substring.
    char chunkLength = '\u0018';
    // Starts at -1 so that the offset++ at the top of the loop makes the first substring begin at
    // 0.
    int offset = -1;
    chunks:
    while (true) {
      // Seed for chunks of the first packed string. Each continue chunks comes back here and
      // restores 3, and the switch to the second string sets 93 further down.
      int seed = 3;
      offset++;
      // substring throws if offset plus chunkLength runs past the packed string, so each length
      // char must match the data that follows it.
      String chunk = packed.substring(offset, offset + chunkLength);
      // -1 marks chunks of the first packed string and 0 those of the second. The switch on
      // currentPart uses it to decide what happens after a chunk finishes.
      int part = -1;
      while (true) {
        int currentPart = part;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] target = chars;
        int step = seed;
        int phase;
        // Phase 0 means XOR the char at index, phase 1 means check whether every char is done. A
        // chunk of one char starts at phase 0, so its only char is XORed before the end check
        // runs.
        if (charCount <= 1) {
          phase = 0;
        } else {
          phase = 1;
        }
        while (true) {
          if (phase != 0) {
            // The chunk is finished once index reaches its length: target now holds the decoded
            // chars, which are interned and stored in reading order.
            if (limit <= index) {
              String value = new String(target).intern();
              // case 0 handles chunks of the second string and default those of the first. Only
              // case 0 can end the whole loop.
              switch (currentPart) {
                case 0:
                  decoded[count++] = value;
                  // Moves offset onto the length char of the next chunk. If that lies inside the
                  // string, its value becomes chunkLength and the break leads to the seed-93 step
                  // below.
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    break;
                  }
                  // Publishing happens only after the second string is exhausted, so no slot of
                  // textCache is visible while decoding is still running.
                  textCache = decoded;
                  text = new String[24];
                  break chunks;
                default:
                  decoded[count++] = value;
                  // More chunks remain in the first string: continue chunks resets seed to 3 and
                  // reads the next chunk at the new offset.
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue chunks;
                  }
                  // First string exhausted: decoding switches to the second string with a first
                  // chunk length of 22 and offset -1, and falls to the seed-93 setup below.
                  packed = "";
                  packedLength = ""
                    .length();
                  chunkLength = '\u0016';
                  offset = -1;
                  break;
              }
              // Seed for all chunks of the second string. The following offset++ skips the length
              // char, or moves from -1 to 0 at the start of the string.
              seed = 93;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              // Marks the chunk as coming from the second string, so when it finishes, the case 0
              // branch runs.
              part = 0;
              break;
            }
            // Index is still inside the chunk, so the loop switches to phase 0 and XORs the next
            // char.
            phase = 0;
            continue;
          }
          int key = step;
          char[] buffer = target;
          int position = index;
          // Each pass handles one char. step holds the seed, which is 3 or 93 here and never 0, so
          // the step != 0 check always ends the pass after one char and returns to the end check.
          while (true) {
            char original = buffer[position];
            int mask;
            // The mask cycles with period 7 over the char's position within its chunk. Example:
            // with seed 3, the char at index 9 has 9 % 7 = 2, so it is XORed with 3 ^ 55.
            switch (index % 7) {
              case 0:
                mask = 65;
                break;
              case 1:
                mask = 107;
                break;
              case 2:
                mask = 55;
                break;
              case 3:
                mask = 91;
                break;
              case 4:
                mask = 44;
                break;
              case 5:
                mask = 23;
                break;
              default:
                mask = 18;
                break;
            }
            // The char is replaced in place in the chunk's array, which is target. When index
            // reaches the chunk length, target already holds the finished text.
            buffer[position] = (char)(original ^ (key ^ mask));
            index++;
            if (step != 0) {
              phase = 1;
              break;
            }
            key = step;
            buffer = target;
            position = step;
          }
        }
      }
    }
  }

  /**
   * Passes salt-derived values, the checked params and the account state from params to
   * ServerHandler. It then reads a token from params, turns it into version with a static call,
   * reads the FileRecordStore from params, and hands the application's name to a last static call.
   * Each reflective call rethrows its target's own exception, and sneakyThrow lets checked ones
   * escape although none are declared.
   */
  public TicketClient(@NotNull ConnectionParams params,
                      ClientHandle clientHandle,
                      long salt) {
    // requireParams runs before params.getAccountState because Java evaluates arguments left to
    // right. A null params therefore fails inside formatError(0) rather than with a
    // NullPointerException on the dereference.
    super(salt ^ 0x3e8ee3fcd501L, requireParams(params), params.getAccountState(salt ^ 0x285e10fa1bc6L),
          clientHandle);
    // Each key is salt XORed with its own constant and is passed as an argument to one reflective
    // call below, so a different salt changes every key. With salt 0, each key equals its
    // constant.
    long tokenKey = salt ^ 0x57d7fabc2b0fL;
    long versionKey = salt ^ 0x673ddea6343aL;
    long storeKey = salt ^ 0x792ad6299650L;
    long productNameKey = salt ^ 0x2dd4de62de9cL;
    try {
      // args packs the call's arguments into an Object[]. findMethod resolves the target from a
      // numeric key together with the same salt, so the lookup and its arguments move together
      // when salt changes.
      Object[] tokenArgs = ReflectionHelper.args(tokenKey);
      Method tokenMethod = ReflectionHelper.findMethod(689835973699931441L, salt);
      Object token;
      try {
        token = tokenMethod.invoke(params, tokenArgs);
      } catch (InvocationTargetException e) {
        // Unwrapping InvocationTargetException makes callers see the target's own exception
        // instead of the reflection wrapper. The outer catch then rethrows it through sneakyThrow.
        throw e.getTargetException();
      }
      Object[] versionArgs = ReflectionHelper.args(token, versionKey);
      Method versionMethod = ReflectionHelper.findMethod(755282573959112460L, salt);
      int parsedVersion;
      try {
        parsedVersion = (Integer)versionMethod.invoke(null, versionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // version is final and assigned only here, after the token has been read. If any earlier
      // step throws, construction fails and no half-built object escapes.
      version = parsedVersion;
      Object[] storeArgs = ReflectionHelper.args(storeKey);
      Method storeMethod = ReflectionHelper.findMethod(661996899295734289L, salt);
      FileRecordStore store;
      try {
        store = (FileRecordStore)storeMethod.invoke(params, storeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      this.transport = store;
      // ApplicationHolder.getApplication() must return an application when this runs, since its
      // name is the first argument of the last static call. The cast to String is applied to
      // getName().
      Object[] productNameArgs =
        ReflectionHelper.args((String)ApplicationHolder.getApplication().getName(), productNameKey);
      Method productNameMethod = ReflectionHelper.findMethod(596873875727811924L, salt);
      try {
        productNameMethod.invoke(null, productNameArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      // sneakyThrow never returns normally. The throw keyword is there only so the compiler treats
      // the catch block as ending the constructor.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns params unchanged when it is non-null. For null, formatError(0) always throws: when
   * ClientHandle.getFlags() is non-null, kind 0 takes the default branches and ends in an
   * IllegalArgumentException, so the return is reached only with a real params object.
   */
  private static ConnectionParams requireParams(ConnectionParams params) {
    if (params == null) {
      formatError(0);
    }
    return params;
  }

  /**
   * Calls a static method with one salt-derived key and returns its String as is, null included.
   * Nothing is cached, so each call invokes the target again.
   */
  @Override
  protected String fetchToken(long salt) {
    try {
      Object[] tokenArgs = ReflectionHelper.args(salt ^ 0x12e5cf4cadddL);
      Method tokenMethod = ReflectionHelper.findMethod(20078384782667003L, salt);
      try {
        return (String)tokenMethod.invoke(null, tokenArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Resolves an id string from up to three sources. First an instance value from this is
   * converted; with non-null flags and a non-negative salt, a null result is replaced by a static
   * fallback; if that is also null, a value read from the object in a field goes through the same
   * converter. With null flags, the first conversion is returned as is, null included. A negative
   * salt skips the static fallback.
   */
  public String readTicketId(long salt) {
    try {
      long convertKey = salt ^ 0x37cd04621315L;
      long fallbackKey = salt ^ 0x7c295f14c36cL;
      long recordKey = salt ^ 0x13efe86f9362L;
      // Whether getFlags() returns null decides the branches below: every null check on a result
      // happens only when it is non-null.
      String[] flags = ClientHandle.getFlags();
      Object[] sourceArgs = ReflectionHelper.noArgs();
      Method sourceMethod = ReflectionHelper.findMethod(-6284810526194833284L, salt);
      Object source;
      try {
        source = sourceMethod.invoke(this, sourceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] convertArgs = ReflectionHelper.args(source, convertKey);
      // The same converter key is used again for the field-based value at the end, so both sources
      // are turned into strings in the same way.
      Method convertMethod = ReflectionHelper.findMethod(-6149512442863752202L, salt);
      String ticketId;
      String[] checkedFlags;
      try {
        ticketId = (String)convertMethod.invoke(null, convertArgs);
        checkedFlags = flags;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String result;
      String[] resultFlags;
      IllegalArgumentException failure;
      afterLookup:
      {
        flagsLoaded:
        {
          lookupFallback:
          {
            IllegalArgumentException pending;
            try {
              result = ticketId;
              resultFlags = checkedFlags;
              // Negative salt jumps past both the null-flags return and the static fallback,
              // straight to the final checks.
              if (salt < 0L) {
                break afterLookup;
              }
              // With null flags, the first conversion is returned without any null check.
              if (resultFlags == null) {
                break flagsLoaded;
              }
              // Only a null first result reaches the static fallback; a non-null one is returned
              // by the try block that follows.
              if (result == null) {
                break lookupFallback;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException rethrown) {
                pending = rethrown;
                throw passThrough(pending);
              }
            }
            try {
              return ticketId;
            } catch (IllegalArgumentException e) {
              pending = e;
            }
            throw passThrough(pending);
          }
          Object[] fallbackArgs = ReflectionHelper.args(fallbackKey);
          Method fallbackMethod = ReflectionHelper.findMethod(-6074004635101057195L, salt);
          try {
            // The fallback result replaces both ticketId and result, so the final checks see it
            // whether they return either variable.
            ticketId = (String)fallbackMethod.invoke(null, fallbackArgs);
            result = ticketId;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        try {
          resultFlags = checkedFlags;
        } catch (IllegalArgumentException e) {
          failure = e;
          throw passThrough(failure);
        }
      }
      try {
        // Flags loaded as null at this point means the current result is returned, even if null.
        if (resultFlags == null) {
          return result;
        }
        // Either the first conversion or the fallback gave a non-null id, so the field-based
        // source is never consulted.
        if (result != null) {
          return ticketId;
        }
      } catch (IllegalArgumentException e) {
        failure = e;
        throw passThrough(failure);
      }
      // Last resort: the object held in a field is asked for a value, which passes through the
      // same converter as the first source.
      Object record = ReflectionHelper.findField(-6155092944129984023L, salt).get(this);
      Object[] recordArgs = ReflectionHelper.args(recordKey);
      Method recordMethod = ReflectionHelper.findMethod(-6155017190357879153L, salt);
      Object recordValue;
      try {
        recordValue = recordMethod.invoke(record, recordArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] recordConvertArgs = ReflectionHelper.args(recordValue, convertKey);
      Method recordConvertMethod = ReflectionHelper.findMethod(-6149512442863752202L, salt);
      try {
        result = (String)recordConvertMethod.invoke(null, recordConvertArgs);
        return result;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Finds the event to release and returns quietly if there is none. In the mode a static boolean
   * selects, it may first swap that event for a refreshed one, then calls the release method on
   * this with the chosen event; a LeaseException on that route falls back to releasing the
   * original event. Otherwise the found event is released directly.
   */
  @Override
  public void releaseTicket(int keyHigh, int keyLow) {
    try {
      // Joins two ints into one 64-bit salt. The >>> 32 after << 32 clears the sign extension of
      // keyLow: keyHigh 1 and keyLow -1 give 0x00000001FFFFFFFF, whereas OR-ing (long)-1 directly
      // would set all 64 bits.
      long salt = (long)keyHigh << 32 | (long)keyLow << 32 >>> 32;
      long eventSourceKey = salt ^ 0x7ef5ae4bc6aL;
      long eventLookupKey = salt ^ 0x7f1bd2585f5eL;
      long storedEventKey = salt ^ 0x6829ed9fec64L;
      long delayedModeKey = salt ^ 0x5c69fba34d99L;
      long activeCheckKey = salt ^ 0x3bf748acbf5L;
      long eventStateKey = salt ^ 0x1b6dfd6a3adL;
      long refreshKey = salt ^ 0x1eeddae79376L;
      long releaseKey = salt ^ 0x539bc5fdceb9L;
      String[] flags = ClientHandle.getFlags();
      Object[] sourceArgs = ReflectionHelper.args(eventSourceKey);
      Method sourceMethod = ReflectionHelper.findMethod(-3120230169570586541L, salt);
      Object source;
      try {
        source = sourceMethod.invoke(null, sourceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The lookup takes the key first and the source object second, the reverse of most calls in
      // this class, so argument order is specific to each target.
      Object[] lookupArgs = ReflectionHelper.args(eventLookupKey, source);
      Method lookupMethod = ReflectionHelper.findMethod(-3096559252426750163L, salt);
      ErrorAwareEvent event;
      String[] checkedFlags;
      try {
        event = (ErrorAwareEvent)lookupMethod.invoke(null, lookupArgs);
        checkedFlags = flags;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ErrorAwareEvent found;
      resolved:
      {
        lookupStored:
        {
          try {
            if (false) {
              throw (LeaseException)null;
            }
            found = event;
            // Null flags accept the static lookup's result as it is, null included, and skip the
            // field-based lookup.
            if (checkedFlags == null) {
              break resolved;
            }
            if (found != null) {
              break lookupStored;
            }
          } catch (LeaseException e) {
            throw passThrough(e);
          }
          // Reached only with non-null flags and a null lookup result: the event is then asked of
          // the object held in a field.
          Object store = ReflectionHelper.findField(-3057156544129005841L, salt).get(this);
          Object[] storedArgs = ReflectionHelper.args(storedEventKey);
          Method storedMethod = ReflectionHelper.findMethod(-3057231938936125047L, salt);
          try {
            event = (ErrorAwareEvent)storedMethod.invoke(store, storedArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        found = event;
      }
      // No event from either source means there is nothing to release, so the method ends without
      // calling the release method.
      if (found == null) {
        return;
      }
      Object[] delayedArgs = ReflectionHelper.args(delayedModeKey);
      Method delayedMethod = ReflectionHelper.findMethod(-2909738805650940853L, salt);
      boolean delayed;
      try {
        // Static flag choosing the route: when true, the event may be refreshed before release and
        // a LeaseException falls back to the plain release; when false, only the direct release at
        // the end runs.
        delayed = (Boolean)delayedMethod.invoke(null, delayedArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      LeaseException failure;
      if (delayed) {
        try {
          ErrorAwareEvent toRelease;
          prepared:
          {
            TicketClient owner;
            Object stateSource;
            refresh:
            {
              readState:
              {
                checkActive:
                {
                  LeaseException pending;
                  try {
                    owner = this;
                    stateSource = checkedFlags;
                    // A positive keyLow skips both the active check and the state read and goes
                    // straight to the refresh call.
                    if (keyLow > 0) {
                      break refresh;
                    }
                    // Null flags skip the active check but still read the event's state before
                    // refreshing.
                    if (stateSource == null) {
                      break readState;
                    }
                    try {
                      // Asks an object held in a field whether it is active. When it is, the found
                      // event is released as is and no refresh happens.
                      Object activeHolder = ReflectionHelper.findField(-3146467581591572332L, salt).get(owner);
                      Object[] activeArgs = ReflectionHelper.args(activeCheckKey);
                      Method activeMethod = ReflectionHelper.findMethod(-2896584329333385075L, salt);
                      boolean active;
                      try {
                        active = (Boolean)activeMethod.invoke(activeHolder, activeArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      if (active) {
                        toRelease = event;
                        break prepared;
                      }
                      break checkActive;
                    } catch (LeaseException e) {
                      pending = e;
                    }
                  } catch (LeaseException e) {
                    try {
                      throw passThrough(e);
                    } catch (LeaseException rethrown) {
                      pending = rethrown;
                    }
                  }
                  throw passThrough(pending);
                }
                owner = this;
              }
              // The state read from the event is the first argument of the refresh call, whose
              // second argument is null.
              Object[] stateArgs = ReflectionHelper.args(eventStateKey);
              Method stateMethod = ReflectionHelper.findMethod(-3139774091316970818L, salt);
              try {
                stateSource = stateMethod.invoke(event, stateArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            Object[] refreshArgs = ReflectionHelper.args(stateSource, null, refreshKey);
            Method refreshMethod = ReflectionHelper.findMethod(-3139465546035602672L, salt);
            try {
              // The refresh call runs on this and returns the event that is actually released on
              // this route.
              toRelease = (ErrorAwareEvent)refreshMethod.invoke(owner, refreshArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          // The release call takes the event and a key and runs on this; its normal return ends
          // the method.
          Object[] releaseArgs = ReflectionHelper.args(toRelease, releaseKey);
          Method releaseMethod = ReflectionHelper.findMethod(-2896653633613057973L, salt);
          try {
            releaseMethod.invoke(this, releaseArgs);
            return;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (LeaseException released) {
          try {
            Object[] releaseArgs = ReflectionHelper.args(event, releaseKey);
            Method releaseMethod = ReflectionHelper.findMethod(-2896653633613057973L, salt);
            try {
              releaseMethod.invoke(this, releaseArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // Returns after that fallback unless keyHigh is positive and flags are null, in which
            // case control goes on to the direct release below.
            if (keyHigh <= 0 || checkedFlags != null) {
              return;
            }
          } catch (LeaseException inner) {
            failure = inner;
            throw passThrough(failure);
          }
        }
      }
      // Direct release used when the static flag is false. A LeaseException here is kept and
      // rethrown after the try.
      try {
        Object[] releaseArgs = ReflectionHelper.args(event, releaseKey);
        Method releaseMethod = ReflectionHelper.findMethod(-2896653633613057973L, salt);
        try {
          releaseMethod.invoke(this, releaseArgs);
          return;
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (LeaseException e) {
        failure = e;
      }
      throw passThrough(failure);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reads the current event from this and takes a ticket id and an owner string from it. It then
   * calls three methods on this in order: release with id and owner, a clear step, and a reset
   * with a null first argument. For a positive salt with non-null flags, a null id ends the call
   * there. Otherwise an object held in one field is notified, unless flags are null, and a
   * listener fetched from another field receives the id.
   */
  @Override
  public void resetTicket(long salt) {
    try {
      long ticketKey = salt ^ 0x768c79987470L;
      long ownerKey = salt ^ 0x2ddc96b66313L;
      long releaseKey = salt ^ 0x3bbe3b1277f2L;
      long clearKey = salt ^ 0x4160c7cc75ecL;
      long resetKey = salt ^ 0x24a163b31964L;
      long notifyKey = salt ^ 0x2a1344f5c068L;
      long listenerKey = salt ^ 0x7c31c6b73eabL;
      long dispatchKey = salt ^ 0x6de4c9d5c827L;
      Object[] eventArgs = ReflectionHelper.noArgs();
      Method eventMethod = ReflectionHelper.findMethod(8113173126955175L, salt);
      ErrorAwareEvent event;
      try {
        event = (ErrorAwareEvent)eventMethod.invoke(this, eventArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ErrorAwareEvent current = event;
      String[] flags = ClientHandle.getFlags();
      // Id and owner stay null when the event is skipped, and the three calls on this still
      // receive those nulls.
      String ticketId = null;
      String[] checkedFlags = flags;
      String owner = null;
      readEvent:
      {
        ErrorAwareEvent source;
        Object[] ticketArgs;
        buildArgs:
        {
          try {
            source = current;
            ticketArgs = checkedFlags;
            // Negative salt skips the null check on the event and reads the id straight away.
            if (salt < 0L) {
              break buildArgs;
            }
            if (ticketArgs != null) {
              // With non-null flags and no current event, neither id nor owner is read.
              if (source == null) {
                break readEvent;
              }
              source = current;
            }
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
          // Reached for both null flags and a non-null event: the id read takes one salt-derived
          // key.
          ticketArgs = ReflectionHelper.args(ticketKey);
        }
        Method ticketMethod = ReflectionHelper.findMethod(265781800832167267L, salt);
        String readTicket;
        try {
          readTicket = (String)ticketMethod.invoke(source, ticketArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        ticketId = readTicket;
        Object[] ownerArgs = ReflectionHelper.args(ownerKey);
        Method ownerMethod = ReflectionHelper.findMethod(265839400945390396L, salt);
        try {
          // The owner is read from the same event object the id came from.
          owner = (String)ownerMethod.invoke(current, ownerArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object listener;
      dispatch:
      {
        notifyStore:
        {
          IllegalArgumentException failure;
          try {
            // Release receives the id, then its key, then the owner, in that order.
            Object[] releaseArgs = ReflectionHelper.args(ticketId, releaseKey, owner);
            Method releaseMethod = ReflectionHelper.findMethod(176535488023430566L, salt);
            try {
              releaseMethod.invoke(this, releaseArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] clearArgs = ReflectionHelper.args(clearKey);
            Method clearMethod = ReflectionHelper.findMethod(255045002396678385L, salt);
            try {
              clearMethod.invoke(this, clearArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // Reset runs last of the three, with null as its first argument, before any
            // notification.
            Object[] resetArgs = ReflectionHelper.args(null, resetKey);
            Method resetMethod = ReflectionHelper.findMethod(4631025626441622L, salt);
            try {
              resetMethod.invoke(this, resetArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            listener = checkedFlags;
            // The tests below are meaningful for positive salts; for those, null flags skip the
            // store notification and go straight to fetching the listener.
            if (salt <= 0L) {
              break dispatch;
            }
            if (listener == null) {
              break notifyStore;
            }
            // A null id with non-null flags and positive salt ends the call after release, clear
            // and reset, without notifying anyone.
            if (ticketId == null) {
              return;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            // The store in this field is notified with only a key, before the listener is fetched.
            Object store = ReflectionHelper.findField(166557769575485746L, salt).get(this);
            Object[] notifyArgs = ReflectionHelper.args(notifyKey);
            Method notifyMethod = ReflectionHelper.findMethod(228622406712156310L, salt);
            try {
              notifyMethod.invoke(store, notifyArgs);
              break notifyStore;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        // The listener is fetched from the object held in another field and then receives the id
        // through dispatch.
        Object listeners = ReflectionHelper.findField(254725358215849801L, salt).get(this);
        Object[] listenerArgs = ReflectionHelper.args(listenerKey);
        Method listenerMethod = ReflectionHelper.findMethod(32966085811814259L, salt);
        try {
          listener = listenerMethod.invoke(listeners, listenerArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] dispatchArgs = ReflectionHelper.args(ticketId, dispatchKey);
      Method dispatchMethod = ReflectionHelper.findMethod(176595906168722071L, salt);
      try {
        dispatchMethod.invoke(listener, dispatchArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Hands the CompletionHandler to a method of the object held in a field, together with a
   * salt-derived key placed before it. Nothing else is done with the handler here.
   */
  @Override
  public void sendMessage(long salt, final CompletionHandler source) throws ProxyException {
    try {
      long submitKey = salt ^ 0x530eba9d7241L;
      Object store = ReflectionHelper.findField(7664713203789642019L, salt).get(this);
      Object[] submitArgs = ReflectionHelper.args(submitKey, source);
      Method submitMethod = ReflectionHelper.findMethod(7727435583076660314L, salt);
      try {
        submitMethod.invoke(store, submitArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Prolongs the parent event's ticket and maps the outcome onto TicketResult constants from
   * static fields. A parent that isn't leased yields one constant at once. A reply whose code
   * equals the first ResponseCode constant is reported, its lease is written into the parent,
   * listeners are notified, and a success constant is returned. Other replies yield a second
   * constant or the not-leased one. ServerResponseException and ProlongException give a failure
   * constant; any other throwable is logged and yields the second constant.
   */
  @Override
  @NotNull
  protected TicketResult prolongTicket(long salt, ErrorAwareEvent parent) {
    try {
      long ticketKey = salt ^ 0x626e8c7503adL;
      long checkKey = salt ^ 0x7afa54c3ff67L;
      long leasedKey = salt ^ 0x145dd9cae6b8L;
      long requestKey = salt ^ 0xd9c10ba200aL;
      long serverKey = salt ^ 0x68d3335a4976L;
      long prolongKey = salt ^ 0x3d4abf7e9482L;
      long productKey = salt ^ 0x60baa98a6bc4L;
      long reportKey = salt ^ 0x27d7fceacfb6L;
      long updateKey = salt ^ 0x68504b8c92afL;
      long logKey = salt ^ 0x393e635b14ceL;
      String[] flags = ClientHandle.getFlags();
      Object[] ticketArgs = ReflectionHelper.args(ticketKey);
      Method ticketMethod = ReflectionHelper.findMethod(8389409789724072638L, salt);
      String ticketId;
      String[] checkedFlags;
      try {
        // The ticket id is read from the parent once and used in the check, the request object and
        // the prolong call.
        ticketId = (String)ticketMethod.invoke(parent, ticketArgs);
        checkedFlags = flags;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      TicketResult inactiveResult;
      inactive:
      {
        TicketResult acceptedResult;
        accepted:
        {
          TicketResult decidedResult;
          decided:
          {
            TicketResult prolongedResult;
            try {
              Object[] checkArgs = ReflectionHelper.args(checkKey, ticketId);
              Method checkMethod = ReflectionHelper.findMethod(8383250224094918195L, salt);
              try {
                // A static check of the id runs before anything else. If it throws, the catches at
                // the end of this try decide the result.
                checkMethod.invoke(null, checkArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] leasedArgs = ReflectionHelper.args(leasedKey);
              Method leasedMethod = ReflectionHelper.findMethod(8611493398767170065L, salt);
              boolean leased;
              try {
                leased = (Boolean)leasedMethod.invoke(parent, leasedArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // Not leased: the constant read here is returned without contacting the server; the
              // same constant is the default for replies that match nothing.
              if (!leased) {
                inactiveResult = (TicketResult)ReflectionHelper.findField(8452422738042890657L, salt).get(null);
                break inactive;
              }
              Object[] filterArgs = ReflectionHelper.noArgs();
              Method filterMethod = ReflectionHelper.findMethod(8472188869777015508L, salt);
              ResponseFilter filter;
              try {
                // Filter from a static no-argument factory; it judges the reply only when the
                // request's boolean field is set.
                filter = (ResponseFilter)filterMethod.invoke(null, filterArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // The request holds this client, the id, a key and the parent. A boolean field of it
              // is read after the reply arrives.
              TicketRequest request = new TicketRequest(this, ticketId, requestKey, parent);
              Object store = ReflectionHelper.findField(8382856694896529556L, salt).get(this);
              Object[] serverArgs = ReflectionHelper.args(serverKey);
              Method serverMethod = ReflectionHelper.findMethod(8622153134814251182L, salt);
              Object server;
              try {
                server = serverMethod.invoke(store, serverArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] prolongArgs = ReflectionHelper.args(ticketId, request, filter, prolongKey);
              Method prolongMethod = ReflectionHelper.findMethod(8472308445726207857L, salt);
              Object prolonged;
              try {
                // The prolong call runs on the server object, with the id, request, filter and key
                // in that order.
                prolonged = prolongMethod.invoke(server, prolongArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              ProlongTicketResponse response = (ProlongTicketResponse)prolonged;
              ProlongTicketResponse messageSource;
              Object[] messageArgs;
              readMessage:
              {
                reuseResponse:
                {
                  successCode:
                  {
                    checkCode:
                    {
                      boolean passed;
                      filtered:
                      {
                        ServerResponseException filterFailure;
                        filterFailed:
                        {
                          ServerResponseException readFailure;
                          readFailed:
                          {
                            ServerResponseException codeFailure;
                            try {
                              messageSource = response;
                              messageArgs = checkedFlags;
                              if (salt < 0L) {
                                break readMessage;
                              }
                              // Null flags treat the reply as successful, without comparing codes.
                              if (messageArgs == null) {
                                break reuseResponse;
                              }
                              try {
                                // Comparing with == relies on each ResponseCode being a single
                                // shared instance, as with enum constants.
                                if (messageSource.getResponseCode()
                                    != (ResponseCode)ReflectionHelper.findField(8641494727598534857L, salt).get(null)) {
                                  try {
                                    // For a non-success code, the request's boolean field decides
                                    // whether the filter is consulted at all.
                                    passed = ReflectionHelper.findField(8472372742147213840L, salt).getBoolean(request);
                                    if (checkedFlags != null) {
                                      try {
                                        if (passed) {
                                          Object[] acceptArgs = ReflectionHelper.args(response, null);
                                          Method acceptMethod = ReflectionHelper.findMethod(8644764637823738481L, salt);
                                          try {
                                            // A filter that accepts (reply, null) returns the
                                            // second constant; a rejection falls through to the
                                            // code comparison below.
                                            passed = (Boolean)acceptMethod.invoke(filter, acceptArgs);
                                            break filtered;
                                          } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                          }
                                        }
                                        break checkCode;
                                      } catch (ServerResponseException e) {
                                        filterFailure = e;
                                        break filterFailed;
                                      }
                                    }
                                    break filtered;
                                  } catch (ServerResponseException e) {
                                    readFailure = e;
                                    break readFailed;
                                  }
                                }
                                break successCode;
                              } catch (ServerResponseException e) {
                                codeFailure = e;
                              }
                            } catch (ServerResponseException e) {
                              try {
                                throw passThrough(e);
                              } catch (ServerResponseException rethrown) {
                                codeFailure = rethrown;
                              }
                            }
                            try {
                              throw passThrough(codeFailure);
                            } catch (ServerResponseException e) {
                              readFailure = e;
                            }
                          }
                          try {
                            throw passThrough(readFailure);
                          } catch (ServerResponseException e) {
                            filterFailure = e;
                          }
                        }
                        throw passThrough(filterFailure);
                      }
                      if (passed) {
                        acceptedResult = (TicketResult)ReflectionHelper.findField(8452546697125423631L, salt).get(null);
                        break accepted;
                      }
                    }
                    Object codeResult;
                    codeResolved:
                    {
                      try {
                        if (false) {
                          throw (ServerResponseException)null;
                        }
                        codeResult = response.getResponseCode();
                        if (salt <= 0L) {
                          break codeResolved;
                        }
                        // With positive salt, a code equal to the second ResponseCode constant
                        // also yields the second result constant; any other code yields the
                        // not-leased constant.
                        if (codeResult
                            == (ResponseCode)ReflectionHelper.findField(8400305841523914565L, salt).get(null)) {
                          decidedResult = (TicketResult)ReflectionHelper.findField(8452546697125423631L, salt).get(null);
                          break decided;
                        }
                      } catch (ServerResponseException e) {
                        throw passThrough(e);
                      }
                      codeResult = ReflectionHelper.findField(8452422738042890657L, salt).get(null);
                    }
                    decidedResult = (TicketResult)codeResult;
                    break decided;
                  }
                  messageSource = response;
                }
                messageArgs = ReflectionHelper.noArgs();
              }
              // Success path: the reply's message is read with no arguments.
              Method messageMethod = ReflectionHelper.findMethod(8621637874424919403L, salt);
              String message;
              try {
                message = (String)messageMethod.invoke(messageSource, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              String productCode;
              String reportMessage;
              try {
                Object[] productArgs = ReflectionHelper.args(productKey, response);
                Method productMethod = ReflectionHelper.findMethod(8621663361546755986L, salt);
                try {
                  productCode = (String)productMethod.invoke(null, productArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                reportMessage = message;
                if (checkedFlags != null) {
                  // With non-null flags, a null message becomes an empty string before reporting.
                  reportMessage = reportMessage == null ? "" : message;
                }
              } catch (ServerResponseException e) {
                throw passThrough(e);
              }
              // The report call gets the key, product code, message and a one-element array
              // holding the CipherSuite from a static field.
              CipherSuite[] suites = {(CipherSuite)ReflectionHelper.findField(8487467019302880382L, salt).get(null)};
              Object[] reportArgs = ReflectionHelper.args(reportKey, productCode, reportMessage, suites);
              Method reportMethod = ReflectionHelper.findMethod(8622076559317264497L, salt);
              try {
                reportMethod.invoke(null, reportArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] leaseArgs = ReflectionHelper.noArgs();
              Method leaseMethod = ReflectionHelper.findMethod(8471875935736570860L, salt);
              Object lease;
              try {
                // The lease object comes from the reply and is written into the parent before
                // listeners are told, so listeners see the updated parent.
                lease = leaseMethod.invoke(response, leaseArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] updateArgs = ReflectionHelper.args(updateKey, lease);
              Method updateMethod = ReflectionHelper.findMethod(8471960381435137046L, salt);
              try {
                updateMethod.invoke(parent, updateArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object holder = ReflectionHelper.findField(8382784614062794253L, salt).get(this);
              Object[] listenersArgs = ReflectionHelper.noArgs();
              Method listenersMethod = ReflectionHelper.findMethod(8631972944699288348L, salt);
              Object listeners;
              try {
                listeners = listenersMethod.invoke(holder, listenersArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] notifyArgs = ReflectionHelper.args(parent);
              Method notifyMethod = ReflectionHelper.findMethod(8630374603138261772L, salt);
              try {
                // Each notified listener set receives the parent itself, not the reply.
                notifyMethod.invoke(listeners, notifyArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              prolongedResult = (TicketResult)ReflectionHelper.findField(8452555429818650327L, salt).get(null);
            } catch (ServerResponseException | ProlongException e) {
              try {
                TicketResult failedResult = (TicketResult)ReflectionHelper.findField(8452690267475178893L, salt).get(null);
                // The method is @NotNull. A null constant with positive salt is passed, with the
                // index 5, to a static method before being returned.
                if (salt > 0L && failedResult == null) {
                  Object[] nullArgs = ReflectionHelper.args(5);
                  Method nullMethod = ReflectionHelper.findMethod(8472133433139553555L, salt);
                  try {
                    nullMethod.invoke(null, nullArgs);
                  } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                  }
                }
                return failedResult;
              } catch (ServerResponseException failure) {
                throw passThrough(failure);
              }
            } catch (Throwable e) {
              // Any other throwable is logged, if at all, as a single line built from decoded
              // fragments, the parent's name, the ticket id and the exception's class name.
              StringBuilder builder = new StringBuilder();
              StringBuilder header = builder.append(decodeString(-1178188230 - 6797, -1178188230 - 17501, (int)salt));
              Object[] nameArgs = ReflectionHelper.args(logKey);
              Method nameMethod = ReflectionHelper.findMethod(8389475360614016225L, salt);
              String eventName;
              try {
                eventName = (String)nameMethod.invoke(parent, nameArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              header.append(eventName).append(decodeString(-1178188230 - 6798, -1178188230 - -323, (int)salt)).append(ticketId)
                .append(decodeString(-1178188230 - 6795, -1178188230 - -14098, (int)salt));
              builder.append(e.getClass().getName());
              String errorMessage = e.getMessage();
              Object fallback;
              ServerResponseException resultFailure;
              resolveResult:
              {
                writeLog:
                {
                  Object logTarget;
                  logReady:
                  {
                    appendMessage:
                    {
                      ServerResponseException appendFailure;
                      try {
                        if (false) {
                          throw (ServerResponseException)null;
                        }
                        fallback = checkedFlags;
                        if (salt < 0L) {
                          break resolveResult;
                        }
                        // With null flags nothing is logged and the second constant is returned
                        // directly.
                        if (fallback == null) {
                          break writeLog;
                        }
                        logTarget = errorMessage;
                        if (salt < 0L) {
                          break logReady;
                        }
                        // A null exception message leaves the message part out; the line is still
                        // logged.
                        if (logTarget == null) {
                          break appendMessage;
                        }
                      } catch (ServerResponseException failure) {
                        try {
                          throw passThrough(failure);
                        } catch (ServerResponseException rethrown) {
                          appendFailure = rethrown;
                          throw passThrough(appendFailure);
                        }
                      }
                      try {
                        if (false) {
                          throw (ServerResponseException)null;
                        }
                        builder.append(decodeString(-1178188230 - 6796, -1178188230 - -2686, (int)salt))
                          .append(errorMessage);
                        break appendMessage;
                      } catch (ServerResponseException failure) {
                        appendFailure = failure;
                      }
                      throw passThrough(appendFailure);
                    }
                    // Logger from a static field; info level, and it receives the finished builder
                    // text.
                    logTarget = ReflectionHelper.findField(8381454164182657144L, salt).get(null);
                  }
                  ((Logger)logTarget).info(builder.toString());
                }
                try {
                  if (false) {
                    throw (ServerResponseException)null;
                  }
                  // After logging, the result is the same second constant returned for
                  // filter-accepted replies.
                  fallback = ReflectionHelper.findField(8452546697125423631L, salt).get(null);
                } catch (ServerResponseException failure) {
                  resultFailure = failure;
                  throw passThrough(resultFailure);
                }
              }
              try {
                TicketResult failedResult = (TicketResult)fallback;
                if (salt >= 0L && failedResult == null) {
                  Object[] nullArgs = ReflectionHelper.args(6);
                  Method nullMethod = ReflectionHelper.findMethod(8472133433139553555L, salt);
                  try {
                    nullMethod.invoke(null, nullArgs);
                  } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                  }
                }
                return failedResult;
              } catch (ServerResponseException failure) {
                resultFailure = failure;
              }
              throw passThrough(resultFailure);
            }
            // Each return below is guarded the same way: a null constant is passed with its own
            // index, from 1 to 6, to one static method, so the index shows which path produced it.
            if (salt >= 0L && prolongedResult == null) {
              Object[] nullArgs = ReflectionHelper.args(4);
              Method nullMethod = ReflectionHelper.findMethod(8472133433139553555L, salt);
              try {
                nullMethod.invoke(null, nullArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            return prolongedResult;
          }
          try {
            // This is the return for the code comparison on a non-success reply.
            if (salt > 0L && decidedResult == null) {
              Object[] nullArgs = ReflectionHelper.args(3);
              Method nullMethod = ReflectionHelper.findMethod(8472133433139553555L, salt);
              try {
                nullMethod.invoke(null, nullArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            return decidedResult;
          } catch (ServerResponseException e) {
            throw passThrough(e);
          }
        }
        // This is the return for a reply the filter accepted.
        if (salt >= 0L && acceptedResult == null) {
          Object[] nullArgs = ReflectionHelper.args(2);
          Method nullMethod = ReflectionHelper.findMethod(8472133433139553555L, salt);
          try {
            nullMethod.invoke(null, nullArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return acceptedResult;
      }
      // This is the return for a parent that isn't leased.
      if (salt > 0L && inactiveResult == null) {
        Object[] nullArgs = ReflectionHelper.args(1);
        Method nullMethod = ReflectionHelper.findMethod(8472133433139553555L, salt);
        try {
          nullMethod.invoke(null, nullArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return inactiveResult;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends a release request for a menu action and user key and returns true only when the reply's
   * code equals a constant. A null menuAction, or (with non-null flags) a null or empty userKey,
   * returns false without any request. Failures of the request or of the code comparison are
   * logged with userKey, menuAction and the error message, and false is returned.
   */
  @Override
  protected boolean releaseLease(final String menuAction, long salt, final String userKey) {
    try {
      long serverKey = salt ^ 0x478ffda54959L;
      long submitKey = salt ^ 0x1216718194adL;
      String[] flags = ClientHandle.getFlags();
      Throwable failure;
      failed:
      {
        invalid:
        {
          Object value;
          try {
            value = menuAction;
            // With non-null flags, menuAction must be non-null; value then switches to userKey for
            // the checks below.
            if (flags != null) {
              if (value == null) {
                break invalid;
              }
              value = userKey;
            }
          } catch (Throwable e) {
            throw passThrough(e);
          }
          Throwable pending;
          rethrow:
          {
            String[] checkedFlags;
            reloadFlags:
            {
              try {
                checkedFlags = flags;
                if (salt < 0L) {
                  break reloadFlags;
                }
                if (checkedFlags != null) {
                  // With non-null flags, a null userKey returns false.
                  if (value == null) {
                    break invalid;
                  }
                  value = userKey;
                }
              } catch (Throwable e) {
                throw passThrough(e);
              }
              try {
                checkedFlags = flags;
              } catch (Throwable e) {
                pending = e;
                break rethrow;
              }
            }
            Throwable releaseFailure;
            logFailure:
            {
              released:
              {
                try {
                  if (checkedFlags == null) {
                    break released;
                  }
                  try {
                    // An empty userKey is also rejected before the server is contacted.
                    if (((String)value).isEmpty()) {
                      break invalid;
                    }
                  } catch (Throwable e) {
                    failure = e;
                    break failed;
                  }
                } catch (Throwable e) {
                  pending = e;
                  break rethrow;
                }
                try {
                  // The server object comes from a field, as in the other request methods.
                  Object store = ReflectionHelper.findField(8393246131436327099L, salt).get(this);
                  Object[] serverArgs = ReflectionHelper.args(serverKey);
                  Method serverMethod = ReflectionHelper.findMethod(8612894339357526145L, salt);
                  Object server;
                  try {
                    server = serverMethod.invoke(store, serverArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // The mapper builds the request when the server calls it, with the map the
                  // server supplies.
                  ResponseMapper mapper = (map, mode) -> {
                    // The lambda uses its own fixed salt, so its reflective lookups don't depend
                    // on the caller's salt.
                    long lambdaSalt = 86565055239986L;
                    long conversationKey = lambdaSalt ^ 0x73713f3eb541L;
                    long releaseKey = lambdaSalt ^ 0x460c50b61f8cL;
                    Object[] conversationArgs = ReflectionHelper.args(conversationKey);
                    Method conversationMethod = ReflectionHelper.findMethod(1519908418831508537L, lambdaSalt);
                    Object conversationId;
                    try {
                      conversationId = conversationMethod.invoke(this, conversationArgs);
                    } catch (InvocationTargetException invocationError) {
                      throw invocationError.getTargetException();
                    }
                    // Release arguments in order: menuAction, userKey, an id read from this, a
                    // key, and the map.
                    Object[] releaseArgs = ReflectionHelper.args(menuAction, userKey, conversationId, releaseKey, map);
                    Method releaseMethod = ReflectionHelper.findMethod(1501571505701395021L, lambdaSalt);
                    try {
                      return (ReleaseTicketResponse)releaseMethod.invoke(null, releaseArgs);
                    } catch (InvocationTargetException invocationError) {
                      throw invocationError.getTargetException();
                    }
                  };
                  // A static call turns 1000L into the object passed as the third submit argument.
                  Object[] timeoutArgs = ReflectionHelper.args(1000L);
                  Method timeoutMethod = ReflectionHelper.findMethod(8467042171423756971L, salt);
                  Object timeout;
                  try {
                    timeout = timeoutMethod.invoke(null, timeoutArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] submitArgs = ReflectionHelper.args(menuAction, mapper, timeout, submitKey);
                  Method submitMethod = ReflectionHelper.findMethod(8483797602476912478L, salt);
                  try {
                    // The reply replaces value; if submit throws, the catch below routes the error
                    // to logging.
                    value = submitMethod.invoke(server, submitArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (Throwable e) {
                  releaseFailure = e;
                  break logFailure;
                }
              }
              try {
                ReleaseTicketResponse response = (ReleaseTicketResponse)value;
                try {
                  // Only an exact match with the constant gives true; any other code gives false
                  // without logging.
                  return response.getResponseCode()
                         == (ResponseCode)ReflectionHelper.findField(8630004056671449318L, salt).get(null);
                } catch (Throwable e) {
                  throw passThrough(e);
                }
              } catch (Throwable e) {
                releaseFailure = e;
              }
            }
            // Logger from a static field. getMessage may be null, in which case it is concatenated
            // as the text null.
            Logger logger = (Logger)ReflectionHelper.findField(8394647561598429271L, salt).get(null);
            String message = releaseFailure.getMessage();
            logger.info(decodeString(2000259270 - 23872, -2000259270 - -22990, (int)salt) + userKey
                        + decodeString(2000259270 - 23871, 2000259270 - 21598, (int)salt) + menuAction
                        + decodeString(2000259270 - 23877, 2000259270 - 14383, (int)salt) + message);
            // Logged failures always return false, so callers can't tell a network error from a
            // rejected release.
            return false;
          }
          try {
            throw passThrough(pending);
          } catch (Throwable e) {
            failure = e;
            break failed;
          }
        }
        try {
          return false;
        } catch (Throwable e) {
          failure = e;
        }
      }
      throw passThrough(failure);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Validates the URL with a static check, then submits a ping for it and returns whether the
   * reply's code equals a constant. The outer catch covers every step that can throw, so any
   * failure returns false and the method never throws.
   */
  public boolean pingServer(String iFrameUrl, long salt) {
    long checkKey = salt ^ 0x144f1f83f26L;
    long serverKey = salt ^ 0x136d96618937L;
    long submitKey = salt ^ 0x46f41a4554c3L;
    try {
      try {
        // The check takes its key first and the URL second. If it throws, the outer catch turns
        // that into false.
        Object[] checkArgs = ReflectionHelper.args(checkKey, iFrameUrl);
        Method checkMethod = ReflectionHelper.findMethod(-5470129622167325070L, salt);
        try {
          checkMethod.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object store = ReflectionHelper.findField(-5470580516020563755L, salt).get(this);
        Object[] serverArgs = ReflectionHelper.args(serverKey);
        Method serverMethod = ReflectionHelper.findMethod(-5194496284309583633L, salt);
        Object server;
        try {
          server = serverMethod.invoke(store, serverArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Builds the ping from the URL, a key, an id read from this and the server's map. Like the
        // other mappers, it uses a fixed salt.
        ResponseMapper mapper = (map, mode) -> {
          long lambdaSalt = 25620221616629L;
          long conversationKey = lambdaSalt ^ 0x2a86ec55c386L;
          long pingKey = lambdaSalt ^ 0x347dbf20f731L;
          Object[] conversationArgs = ReflectionHelper.args(conversationKey);
          Method conversationMethod = ReflectionHelper.findMethod(7192412778441249534L, lambdaSalt);
          Object conversationId;
          try {
            conversationId = conversationMethod.invoke(this, conversationArgs);
          } catch (InvocationTargetException invocationError) {
            throw invocationError.getTargetException();
          }
          Object[] pingArgs = ReflectionHelper.args(iFrameUrl, pingKey, conversationId, map);
          Method pingMethod = ReflectionHelper.findMethod(7066573900122550617L, lambdaSalt);
          try {
            return (PingResponse)pingMethod.invoke(null, pingArgs);
          } catch (InvocationTargetException invocationError) {
            throw invocationError.getTargetException();
          }
        };
        Object[] timeoutArgs = ReflectionHelper.args(1000L);
        Method timeoutMethod = ReflectionHelper.findMethod(-5337138168486178107L, salt);
        Object timeout;
        try {
          timeout = timeoutMethod.invoke(null, timeoutArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The URL is also the first submit argument, followed by mapper, timeout object and key.
        Object[] submitArgs = ReflectionHelper.args(iFrameUrl, mapper, timeout, submitKey);
        Method submitMethod = ReflectionHelper.findMethod(-5344976599563981008L, salt);
        Object response;
        try {
          response = submitMethod.invoke(server, submitArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The reply is cast to PingResponse; a reply of another type throws ClassCastException,
        // which becomes false.
        return ((PingResponse)response).getResponseCode()
               == (ResponseCode)ReflectionHelper.findField(-5211304593705652088L, salt).get(null);
      } catch (Throwable e) {
        throw passThrough(e);
      }
    } catch (Throwable e) {
      // Catches everything, including what the inner catch rethrows, so pingServer always returns
      // a boolean.
      return false;
    }
  }

  /**
   * Requests a ticket for the URL and, on a success code, creates an event from the reply's
   * ticket, lease time, signature and certificate, notifies listeners and returns it. A denial
   * code with code, detail and hint present becomes TicketDeniedException, which its catch turns
   * into an auth attempt and then a new TicketDeniedException or TicketFailedException. Other
   * replies become TicketException. State, parse, server, I/O and any other errors each map to
   * TicketFailedException or TicketMissingException.
   */
  @Override
  @NotNull
  protected ErrorAwareEvent obtainTicket(String iFrameUrl, long salt, Consumer unknownEvent)
    throws TicketException, TicketDeniedException, TicketFailedException, TicketMissingException {
    try {
      long checkKey = salt ^ 0x3ca24baf7d24L;
      long serverKey = salt ^ 0x2e8b2c36cb35L;
      long submitKey = salt ^ 0x7b12a01216c1L;
      long productKey = salt ^ 0x26e2b6e6e987L;
      long reportKey = salt ^ 0x618fe3864df5L;
      long createKey = salt ^ 0xd028cfbce86L;
      long deniedTokenKey = salt ^ 0x796813c45c00L;
      long deniedHintKey = salt ^ 0xcfbe8fb8d39L;
      long deniedDetailKey = salt ^ 0x2ab5a5caf6fcL;
      long authKey = salt ^ 0x526614c45b2L;
      long authErrorKey = salt ^ 0x2462e2e34eeeL;
      long authTokenKey = salt ^ 0x16468913a409L;
      long deniedFlagKey = salt ^ 0x6a8f5e3c0022L;
      long connectionKey = salt ^ 0x12696b75974bL;
      long connectionStateKey = salt ^ 0x2af2d4e33984L;
      long describeKey = salt ^ 0x3603468ea36eL;
      long formatKey = salt ^ 0x6ccf54574caL;
      // When flags are null, most of the code checks below are skipped.
      String[] flags = ClientHandle.getFlags();
      ErrorAwareEvent event;
      obtained:
      {
        try {
          // A static check validates the URL before the server is contacted. If it throws, the
          // catches below map the failure.
          Object[] checkArgs = ReflectionHelper.args(checkKey, iFrameUrl);
          Method checkMethod = ReflectionHelper.findMethod(-714928910784482192L, salt);
          try {
            checkMethod.invoke(null, checkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object store = ReflectionHelper.findField(-714201075288337705L, salt).get(this);
          Object[] serverArgs = ReflectionHelper.args(serverKey);
          Method serverMethod = ReflectionHelper.findMethod(-726402527088391443L, salt);
          Object server;
          try {
            server = serverMethod.invoke(store, serverArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The mapper wraps the reply in a CipherEngine together with whether the server supplied
          // a map; the filter judges it before submit returns.
          Object[] submitArgs = ReflectionHelper.args(iFrameUrl, (ResponseMapper<CipherEngine>)(map, mode) -> {
            long lambdaSalt = 95474986599547L;
            long conversationKey = lambdaSalt ^ 0x6b1e40c9e608L;
            long versionKey = lambdaSalt ^ 0x556a02706cbbL;
            long obtainKey = lambdaSalt ^ 0x1b6d39199ab1L;
            ObtainTicketResponse ticketResponse;
            boolean withMap;
            try {
              Object[] conversationArgs = ReflectionHelper.args(conversationKey);
              Method conversationMethod = ReflectionHelper.findMethod(5070724186132232048L, lambdaSalt);
              Object conversationId;
              try {
                conversationId = conversationMethod.invoke(this, conversationArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              Object[] versionArgs = ReflectionHelper.args(versionKey);
              Method versionMethod = ReflectionHelper.findMethod(5159067096106314692L, lambdaSalt);
              int protocolVersion;
              try {
                protocolVersion = (Integer)versionMethod.invoke(this, versionArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              // Obtain arguments in order: URL, an id from this, an integer read from this, an int
              // field of this, false, a key and the map.
              Object[] obtainArgs = ReflectionHelper.args(iFrameUrl, conversationId, protocolVersion,
                                                          ReflectionHelper.findField(5160922003867562060L, lambdaSalt).getInt(this), false,
                                                          obtainKey, map);
              Method obtainMethod = ReflectionHelper.findMethod(5160892930572762972L, lambdaSalt);
              try {
                ticketResponse = (ObtainTicketResponse)obtainMethod.invoke(null, obtainArgs);
                // withMap records whether map was null, so the CipherEngine can tell the two
                // request forms apart.
                withMap = map != null;
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
            } catch (Throwable error) {
              throw passThrough(error);
            }
            return new CipherEngine<>(ticketResponse, withMap);
          }, (ResponseFilter<CipherEngine>)(holder, error) -> {
            try {
              // The filter has its own fixed salt and reads flags itself, apart from the enclosing
              // method's.
              long lambdaSalt = 78690168479942L;
              String[] lambdaFlags = ClientHandle.getFlags();
              ResponseFilter checker;
              AbstractFloatingResponse floatingResponse;
              extracted:
              {
                Object candidate;
                unwrap:
                {
                  IllegalArgumentException failure;
                  try {
                    Object[] checkerArgs = ReflectionHelper.noArgs();
                    Method checkerMethod = ReflectionHelper.findMethod(2528790279605949535L, lambdaSalt);
                    try {
                      checker = (ResponseFilter)checkerMethod.invoke(null, checkerArgs);
                    } catch (InvocationTargetException invocationError) {
                      throw invocationError.getTargetException();
                    }
                    candidate = holder;
                    if (lambdaFlags == null) {
                      break unwrap;
                    }
                    // With non-null flags, a null holder is passed on to the checker as a null
                    // response.
                    if (candidate == null) {
                      floatingResponse = null;
                      break extracted;
                    }
                  } catch (IllegalArgumentException e) {
                    try {
                      throw passThrough(e);
                    } catch (IllegalArgumentException rethrown) {
                      failure = rethrown;
                      throw passThrough(failure);
                    }
                  }
                  try {
                    // The floating response is read from a field of the holder and passed to the
                    // checker with the error.
                    candidate = ReflectionHelper.findField(2410785904977343870L, lambdaSalt).get(holder);
                    break unwrap;
                  } catch (IllegalArgumentException e) {
                    failure = e;
                  }
                  throw passThrough(failure);
                }
                floatingResponse = (AbstractFloatingResponse)candidate;
              }
              Object[] acceptArgs = ReflectionHelper.args(floatingResponse, error);
              Method acceptMethod = ReflectionHelper.findMethod(2410283544772080890L, lambdaSalt);
              try {
                // The checker comes from a static no-argument factory, and its verdict is the
                // filter's verdict.
                return (Boolean)acceptMethod.invoke(checker, acceptArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          }, submitKey);
          Method submitMethod = ReflectionHelper.findMethod(-589714279551079118L, salt);
          Object submitted;
          try {
            submitted = submitMethod.invoke(server, submitArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          CipherEngine outcome = (CipherEngine)submitted;
          // Reply and check flag are read from fields of the returned CipherEngine.
          ObtainTicketResponse response =
            (ObtainTicketResponse)ReflectionHelper.findField(-739504144006405706L, salt).get(outcome);
          // Boolean.TRUE.equals treats a null field as false, so checkPassed is never null.
          boolean checkPassed = Boolean.TRUE.equals(ReflectionHelper.findField(-740700767809127782L, salt).get(outcome));
          rejected:
          {
            ObtainTicketResponse codeSource;
            Object[] codeArgs;
            readDenial:
            {
              plainArgs:
              {
                ResponseCode responseCode;
                ResponseCode expectedCode;
                compare:
                {
                  notSuccess:
                  {
                    try {
                      if (false) {
                        throw (TicketException)null;
                      }
                      responseCode = response.getResponseCode();
                      expectedCode = (ResponseCode)ReflectionHelper.findField(-743225933304466806L, salt).get(null);
                      if (flags == null) {
                        break compare;
                      }
                      // With non-null flags, a code other than the success constant leads to the
                      // denial check below.
                      if (responseCode != expectedCode) {
                        break notSuccess;
                      }
                    } catch (TicketException e) {
                      throw passThrough(e);
                    }
                    Object[] messageArgs = ReflectionHelper.noArgs();
                    Method messageMethod = ReflectionHelper.findMethod(-728048566202124504L, salt);
                    String message;
                    try {
                      message = (String)messageMethod.invoke(response, messageArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    String productCode;
                    String reportMessage;
                    try {
                      Object[] productArgs = ReflectionHelper.args(productKey, response);
                      Method productMethod = ReflectionHelper.findMethod(-728163129853076015L, salt);
                      try {
                        productCode = (String)productMethod.invoke(null, productArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      reportMessage = message;
                      if (flags != null) {
                        // With non-null flags, a null message becomes an empty string before
                        // reporting.
                        reportMessage = reportMessage == null ? "" : message;
                      }
                    } catch (TicketException e) {
                      throw passThrough(e);
                    }
                    // Reported with the product code and message before the event is built, using
                    // a one-element CipherSuite array from a static field.
                    CipherSuite[] suites = {(CipherSuite)ReflectionHelper.findField(-609450426050755011L, salt).get(null)};
                    Object[] reportArgs = ReflectionHelper.args(reportKey, productCode, reportMessage, suites);
                    Method reportMethod = ReflectionHelper.findMethod(-728313569057215950L, salt);
                    try {
                      reportMethod.invoke(null, reportArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    // Ticket, lease time, signature and certificate are read from the reply in
                    // turn and passed with the URL to a create method on this.
                    Object[] ticketArgs = ReflectionHelper.noArgs();
                    Method ticketMethod = ReflectionHelper.findMethod(-581461400842820478L, salt);
                    Object ticket;
                    try {
                      ticket = ticketMethod.invoke(response, ticketArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] leaseTimeArgs = ReflectionHelper.noArgs();
                    Method leaseTimeMethod = ReflectionHelper.findMethod(-581251148886574264L, salt);
                    long leaseTime;
                    try {
                      leaseTime = (Long)leaseTimeMethod.invoke(response, leaseTimeArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] signatureArgs = ReflectionHelper.noArgs();
                    Method signatureMethod = ReflectionHelper.findMethod(-589584389719023185L, salt);
                    Object signature;
                    try {
                      signature = signatureMethod.invoke(response, signatureArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] certificateArgs = ReflectionHelper.noArgs();
                    Method certificateMethod = ReflectionHelper.findMethod(-581340103626690173L, salt);
                    Object certificate;
                    try {
                      certificate = certificateMethod.invoke(response, certificateArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] createArgs = ReflectionHelper.args(iFrameUrl, ticket, leaseTime, signature, certificate, createKey);
                    Method createMethod = ReflectionHelper.findMethod(-714714888413511765L, salt);
                    ErrorAwareEvent created;
                    try {
                      created = (ErrorAwareEvent)createMethod.invoke(this, createArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    event = created;
                    // Listeners obtained from a field's holder are notified with the new event
                    // before it is returned.
                    Object holder = ReflectionHelper.findField(-714132349880753074L, salt).get(this);
                    Object[] listenersArgs = ReflectionHelper.noArgs();
                    Method listenersMethod = ReflectionHelper.findMethod(-753882412492396193L, salt);
                    Object listeners;
                    try {
                      listeners = listenersMethod.invoke(holder, listenersArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] notifyArgs = ReflectionHelper.args(event);
                    Method notifyMethod = ReflectionHelper.findMethod(-754782151685742257L, salt);
                    try {
                      notifyMethod.invoke(listeners, notifyArgs);
                      break obtained;
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                  }
                  try {
                    if (false) {
                      throw (TicketException)null;
                    }
                    codeSource = response;
                    codeArgs = flags;
                    if (salt < 0L) {
                      break readDenial;
                    }
                    if (codeArgs == null) {
                      break plainArgs;
                    }
                    // The code is compared again, now against a second constant. Anything other
                    // than it ends in a plain TicketException.
                    responseCode = codeSource.getResponseCode();
                    expectedCode = (ResponseCode)ReflectionHelper.findField(-729062580950756243L, salt).get(null);
                  } catch (TicketException e) {
                    throw passThrough(e);
                  }
                }
                if (responseCode != expectedCode) {
                  break rejected;
                }
                codeSource = response;
              }
              codeArgs = ReflectionHelper.noArgs();
            }
            Method codeMethod = ReflectionHelper.findMethod(-581117227805232042L, salt);
            String code;
            try {
              // For a denial, code, detail and hint are read from the reply.
              code = (String)codeMethod.invoke(codeSource, codeArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] detailArgs = ReflectionHelper.noArgs();
            Method detailMethod = ReflectionHelper.findMethod(-581222982532127961L, salt);
            String detail;
            try {
              detail = (String)detailMethod.invoke(response, detailArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] hintArgs = ReflectionHelper.noArgs();
            Method hintMethod = ReflectionHelper.findMethod(-580989503966514196L, salt);
            String hint;
            try {
              hint = (String)hintMethod.invoke(response, hintArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            String check;
            checked:
            {
              String[] currentFlags;
              TicketException checkFailure;
              lowSalt:
              {
                try {
                  if (false) {
                    throw (TicketException)null;
                  }
                  // With positive salt and non-null flags, each of code, detail and hint must be
                  // non-null for a TicketDeniedException; the first null one leads to plain
                  // TicketException.
                  check = code;
                  currentFlags = flags;
                  if (salt <= 0L) {
                    break lowSalt;
                  }
                  if (currentFlags != null) {
                    if (check == null) {
                      break rejected;
                    }
                    check = detail;
                  }
                } catch (TicketException e) {
                  throw passThrough(e);
                }
                try {
                  if (false) {
                    throw (TicketException)null;
                  }
                  if (salt <= 0L) {
                    break checked;
                  }
                  currentFlags = flags;
                } catch (TicketException e) {
                  checkFailure = e;
                  throw passThrough(checkFailure);
                }
              }
              try {
                if (false) {
                  throw (TicketException)null;
                }
                if (currentFlags == null) {
                  break checked;
                }
                if (check == null) {
                  break rejected;
                }
                check = hint;
                break checked;
              } catch (TicketException e) {
                checkFailure = e;
              }
              throw passThrough(checkFailure);
            }
            try {
              if (false) {
                throw (TicketException)null;
              }
              // The exception carries the reply message, code, hint, detail and checkPassed in
              // that order.
              if (check != null) {
                throw new TicketDeniedException(response.getMessage(), code, hint, detail, checkPassed);
              }
            } catch (TicketException e) {
              throw passThrough(e);
            }
          }
          // Reached for unknown codes and for denials that lack a field. The catch just below
          // rebuilds it from its message alone.
          throw new TicketException(response.getMessage());
        } catch (TicketException e) {
          // Replaces the exception with a new TicketException carrying only the message, so the
          // original stack trace and cause are not kept.
          throw new TicketException(e.getMessage());
        } catch (TicketDeniedException denied) {
          // An exception thrown inside a catch block isn't caught by its sibling catches, so
          // whatever this handler throws leaves the method through the outer catch.
          Object store = ReflectionHelper.findField(-714201075288337705L, salt).get(this);
          Object[] serverArgs = ReflectionHelper.args(serverKey);
          Method serverMethod = ReflectionHelper.findMethod(-726402527088391443L, salt);
          Object server;
          try {
            server = serverMethod.invoke(store, serverArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] tokenArgs = ReflectionHelper.args(deniedTokenKey);
          Method tokenMethod = ReflectionHelper.findMethod(-715967656049776537L, salt);
          Object token;
          try {
            token = tokenMethod.invoke(denied, tokenArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] hintArgs = ReflectionHelper.args(deniedHintKey);
          Method hintMethod = ReflectionHelper.findMethod(-581064225609615756L, salt);
          Object hint;
          try {
            hint = hintMethod.invoke(denied, hintArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] detailArgs = ReflectionHelper.args(deniedDetailKey);
          Method detailMethod = ReflectionHelper.findMethod(-581990715582634399L, salt);
          Object detail;
          try {
            detail = detailMethod.invoke(denied, detailArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object authMode = ReflectionHelper.findField(-739777706978840330L, salt).get(null);
          Object[] sessionDataArgs = ReflectionHelper.noArgs();
          Method sessionDataMethod = ReflectionHelper.findMethod(-773093337491089089L, salt);
          Object sessionData;
          try {
            sessionData = sessionDataMethod.invoke(null, sessionDataArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The auth call gets the URL, the denied token, hint and detail, true, two nulls, the
          // caller's unknownEvent, a mode from a static field, a key and static session data.
          Object[] authArgs = ReflectionHelper.args(iFrameUrl, token, hint, detail, true, null, null, unknownEvent, authMode,
                                                    authKey, sessionData);
          Method authMethod = ReflectionHelper.findMethod(-626872817719013116L, salt);
          AuthSession session;
          try {
            session = (AuthSession)authMethod.invoke(server, authArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          String sessionText;
          String checkedText;
          resolved:
          {
            Object[] textArgs;
            withArgs:
            {
              plainSession:
              {
                failedAuth:
                {
                  try {
                    textArgs = flags;
                    if (salt <= 0L) {
                      break withArgs;
                    }
                    if (textArgs == null) {
                      break plainSession;
                    }
                    Object[] failedArgs = ReflectionHelper.noArgs();
                    Method failedMethod = ReflectionHelper.findMethod(-610238230426168377L, salt);
                    boolean failedLogin;
                    try {
                      // With positive salt and non-null flags, the session is asked whether login
                      // failed. If not, a token is read from it instead.
                      failedLogin = (Boolean)failedMethod.invoke(session, failedArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    if (!failedLogin) {
                      break failedAuth;
                    }
                  } catch (TicketException e) {
                    throw passThrough(e);
                  }
                  Object[] errorArgs = ReflectionHelper.args(authErrorKey);
                  Method errorMethod = ReflectionHelper.findMethod(-610984208805243627L, salt);
                  Object error;
                  try {
                    // On failed login, the session's error text becomes TicketFailedException; a
                    // null text falls back to reading the token.
                    error = errorMethod.invoke(session, errorArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] errorTextArgs = ReflectionHelper.noArgs();
                  Method errorTextMethod = ReflectionHelper.findMethod(-705708059681602434L, salt);
                  try {
                    sessionText = (String)errorTextMethod.invoke(error, errorTextArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  TicketException textFailure;
                  try {
                    if (false) {
                      throw (TicketException)null;
                    }
                    checkedText = sessionText;
                    if (salt < 0L || flags == null) {
                      break resolved;
                    }
                    if (checkedText == null) {
                      break failedAuth;
                    }
                  } catch (TicketException e) {
                    try {
                      throw passThrough(e);
                    } catch (TicketException rethrown) {
                      textFailure = rethrown;
                      throw passThrough(textFailure);
                    }
                  }
                  try {
                    if (false) {
                      throw (TicketException)null;
                    }
                    throw new TicketFailedException(sessionText);
                  } catch (TicketException e) {
                    textFailure = e;
                  }
                  throw passThrough(textFailure);
                }
              }
              // Token read used when login did not fail; its result decides between the two
              // exceptions below.
              textArgs = ReflectionHelper.args(authTokenKey);
            }
            Method textMethod = ReflectionHelper.findMethod(-582079024268097120L, salt);
            try {
              sessionText = (String)textMethod.invoke(session, textArgs);
              checkedText = sessionText;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          try {
            // A non-null token turns the denial into a new TicketDeniedException, with the token
            // second and detail, hint and flag read from the caught exception.
            if (checkedText != null) {
              String deniedMessage = denied.getMessage();
              Object[] deniedDetailArgs = ReflectionHelper.args(deniedDetailKey);
              Method deniedDetailMethod = ReflectionHelper.findMethod(-581990715582634399L, salt);
              String deniedDetail;
              try {
                deniedDetail = (String)deniedDetailMethod.invoke(denied, deniedDetailArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] deniedHintArgs = ReflectionHelper.args(deniedHintKey);
              Method deniedHintMethod = ReflectionHelper.findMethod(-581064225609615756L, salt);
              String deniedHint;
              try {
                deniedHint = (String)deniedHintMethod.invoke(denied, deniedHintArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] deniedFlagArgs = ReflectionHelper.args(deniedFlagKey);
              Method deniedFlagMethod = ReflectionHelper.findMethod(-716047222836456624L, salt);
              boolean deniedFlag;
              try {
                deniedFlag = (Boolean)deniedFlagMethod.invoke(denied, deniedFlagArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              throw new TicketDeniedException(deniedMessage, sessionText, deniedDetail, deniedHint, deniedFlag);
            }
          } catch (TicketException e) {
            throw passThrough(e);
          }
          // No token: the denial becomes TicketFailedException with the original message.
          throw new TicketFailedException(denied.getMessage());
        } catch (TicketStateException stateError) {
          Object[] messageArgs = ReflectionHelper.noArgs();
          Method messageMethod = ReflectionHelper.findMethod(-581820663595858646L, salt);
          String stateMessage;
          try {
            stateMessage = (String)messageMethod.invoke(stateError, messageArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The state error's message comes from a reflective getter, not getMessage.
          throw new TicketFailedException(stateMessage);
        } catch (ResponseParseException parseError) {
          int keyIndex = -1498785450 - -20626;
          Object store = ReflectionHelper.findField(-714201075288337705L, salt).get(this);
          Object[] connectionArgs = ReflectionHelper.args(connectionKey);
          Method connectionMethod = ReflectionHelper.findMethod(-764217067232028194L, salt);
          Connection connection;
          try {
            // Connection from the store field. With non-null flags and positive salt, a null
            // connection produces the fixed fallback message.
            connection = (Connection)connectionMethod.invoke(store, connectionArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The result is unused. The call only fills the text cache for this index and salt.
          decodeString(keyIndex, 1498785450 - 23501, (int)salt);
          String description;
          described:
          {
            Object stateValue;
            loadState:
            {
              try {
                if (false) {
                  throw (TicketException)null;
                }
                stateValue = flags;
                if (salt < 0L) {
                  break loadState;
                }
                if (stateValue != null) {
                  if (connection == null) {
                    description = null;
                    break described;
                  }
                }
              } catch (TicketException e) {
                throw passThrough(e);
              }
              Object holder = ReflectionHelper.findField(-714132349880753074L, salt).get(this);
              Object[] stateArgs = ReflectionHelper.args(connectionStateKey);
              Method stateMethod = ReflectionHelper.findMethod(-740386481099430642L, salt);
              try {
                stateValue = stateMethod.invoke(holder, stateArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            // The describe call gets a key, a state value from the holder field, and whether that
            // holder is a ServerState.
            Object[] describeArgs = ReflectionHelper.args(describeKey, stateValue,
                                                          ReflectionHelper.findField(-714132349880753074L, salt).get(this) instanceof ServerState);
            Method describeMethod = ReflectionHelper.findMethod(-764293896840515083L, salt);
            try {
              description = (String)describeMethod.invoke(connection, describeArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          String failureMessage;
          formatted:
          {
            try {
              if (false) {
                throw (TicketException)null;
              }
              // A null description uses a fixed decoded message; otherwise the description is
              // formatted and wrapped between two fragments.
              if (description == null) {
                failureMessage = decodeString(-1498785450 - -20627, -1498785450 - -24958, (int)salt);
                break formatted;
              }
            } catch (TicketException e) {
              throw passThrough(e);
            }
            Object[] formatArgs = ReflectionHelper.args(description
                                                        + decodeString(-1498785450 - -20624, -1498785450 - -10807, (int)salt), formatKey,
                                                        decodeString(-1498785450 - -20625, 1498785450 - (char)-31511, (int)salt));
            Method formatMethod = ReflectionHelper.findMethod(-581388674891152244L, salt);
            String formattedDescription;
            try {
              formattedDescription = (String)formatMethod.invoke(null, formatArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            failureMessage = decodeString(-1498785450 - -20622, 1498785450 - 13582, (int)salt) + formattedDescription
                             + decodeString(-1498785450 - -20623, -1498785450 - -31911, (int)salt);
          }
          // Every parse error leaves as TicketFailedException carrying the message built above.
          throw new TicketFailedException(failureMessage);
        } catch (ServerResponseException serverError) {
          String message = serverError.getMessage();
          TicketMissingException missing;
          created:
          {
            try {
              if (false) {
                throw (TicketException)null;
              }
              // A server error's message is kept when present; otherwise the no-argument
              // TicketMissingException is used.
              if (message != null) {
                missing = new TicketMissingException(message);
                break created;
              }
            } catch (TicketException e) {
              throw passThrough(e);
            }
            missing = new TicketMissingException();
          }
          throw missing;
        } catch (IOException e) {
          // Network advice from NetUtils travels as the second constructor argument of the
          // resulting exception.
          String networkErrorSolutionMessage = NetUtils.INSTANCE.getNetworkErrorSolutionMessage(e, false);
          String cause;
          described:
          {
            try {
              if (false) {
                throw (TicketException)null;
              }
              // An unknown host is described by a prefix plus the host message; any other
              // IOException uses its toString.
              if (e instanceof UnknownHostException) {
                String message = e.getMessage();
                cause = decodeString(-1498785450 - -20620, 1498785450 - 18026, (int)salt) + message;
                break described;
              }
            } catch (TicketException ticketError) {
              throw passThrough(ticketError);
            }
            cause = e.toString();
          }
          // initCause keeps the IOException as the cause; the cast is needed because initCause
          // returns Throwable.
          throw (TicketFailedException)new TicketFailedException(decodeString(-1498785450 - -20621, -1498785450 - -12552, (int)salt) + iFrameUrl
                                                                 + decodeString(-1498785450 - -20618, -1498785450 - -(char)-24609, (int)salt) + cause,
                                                                 networkErrorSolutionMessage).initCause(e);
        } catch (Throwable e) {
          String message = e.getMessage();
          // Any remaining throwable becomes TicketFailedException, with the URL, message and the
          // throwable's class name.
          throw new TicketFailedException(decodeString(-1498785450 - -20619, 1498785450 - 29656, (int)salt) + iFrameUrl
                                          + decodeString(-1498785450 - -20631, -1498785450 - -31141, (int)salt) + message,
                                          e.getClass().getName());
        }
      }
      // The method is @NotNull, so a null event with positive salt is passed, with the index 7, to
      // a static method first.
      if (salt > 0L && event == null) {
        Object[] nullArgs = ReflectionHelper.args(7);
        Method nullMethod = ReflectionHelper.findMethod(-589876854596114608L, salt);
        try {
          nullMethod.invoke(null, nullArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return event;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds the filter used to judge floating replies. When flags are non-null, it returns false
   * for a null reply or a code equal to a constant, and otherwise true only if three getters on
   * the reply all return non-null. When flags are null, only the first getter's result matters.
   */
  private static <R extends AbstractFloatingResponse> ResponseFilter<R> responseChecker() {
    return (response, error) -> {
      try {
        // Fixed salt, so this lambda's lookups don't depend on any caller.
        long salt = 2529413219878L;
        String[] flags = ClientHandle.getFlags();
        AbstractFloatingResponse current;
        try {
          current = response;
          if (flags != null) {
            if (current == null) {
              return false;
            }
            current = response;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        codeChecked:
        {
          IllegalArgumentException failure;
          try {
            if (flags == null) {
              break codeChecked;
            }
            // A code equal to the constant rejects the reply before any getter runs.
            if (current.getResponseCode()
                == (ResponseCode)ReflectionHelper.findField(-4069046476327927646L, salt).get(null)) {
              return false;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            current = response;
            break codeChecked;
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        String value;
        firstRead:
        {
          IllegalArgumentException failure;
          try {
            Object[] valueArgs = ReflectionHelper.noArgs();
            // First getter. With non-null flags, a null result rejects the reply.
            Method valueMethod = ReflectionHelper.findMethod(-4195344054153443714L, salt);
            try {
              value = (String)valueMethod.invoke(current, valueArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (flags == null) {
              break firstRead;
            }
            if (value == null) {
              return false;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            Object[] nextValueArgs = ReflectionHelper.noArgs();
            Method nextValueMethod = ReflectionHelper.findMethod(-4195308676257607409L, salt);
            try {
              // Second getter, read from response, which here is the same object as current.
              value = (String)nextValueMethod.invoke(response, nextValueArgs);
              break firstRead;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        secondRead:
        {
          IllegalArgumentException failure;
          try {
            if (flags == null) {
              break secondRead;
            }
            // A null second value rejects; otherwise the third getter's value decides the result.
            if (value == null) {
              return false;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            Object[] lastValueArgs = ReflectionHelper.noArgs();
            Method lastValueMethod = ReflectionHelper.findMethod(-4195180956628008508L, salt);
            try {
              value = (String)lastValueMethod.invoke(response, lastValueArgs);
              break secondRead;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        try {
          // Only the last value read decides the result: true when non-null.
          if (value != null) {
            return true;
          }
          return false;
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    };
  }

  /**
   * Builds and throws the error for a failed null check: kinds 1 to 7 raise
   * {@link IllegalStateException}, any other kind {@link IllegalArgumentException}.
   */
  private static void formatError(int kind) {
    // Salt is fixed here, so the decoded template and arguments depend only on kind.
    try {
      long salt = 56762136386821L;
      String[] flags = ClientHandle.getFlags();
      String template;
      templateChosen:
      {
        try {
          // Kinds 1 to 7 share one template and other kinds use another; both come from the string
          // table.
          switch (kind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
              break;
            default:
              template = decodeString(-151385850 + -(char)-30703, -151385850 - 32534, (int)salt);
              break templateChosen;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        template = decodeString(-151385850 + -(char)-30702, 151385850 + 28160, (int)salt);
      }
      int count;
      counted:
      {
        IllegalArgumentException failure;
        try {
          count = kind;
          if (flags == null) {
            break counted;
          }
          // With non-null flags, the argument array has 2 slots for kinds 1 to 7 and 3 for any
          // other kind, matching what the chosen template consumes.
          switch (count) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
              count = 2;
              break counted;
            default:
              break;
          }
        } catch (IllegalArgumentException e) {
          try {
            throw passThrough(e);
          } catch (IllegalArgumentException rethrown) {
            failure = rethrown;
            throw passThrough(failure);
          }
        }
        try {
          count = 3;
          break counted;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      Object[] arguments;
      firstSet:
      {
        IllegalArgumentException failure;
        secondChoice:
        {
          IllegalArgumentException pending;
          rethrow:
          {
            try {
              arguments = new Object[count];
              if (flags == null) {
                break firstSet;
              }
              switch (kind) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                  break secondChoice;
                default:
                  break;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException rethrown) {
                pending = rethrown;
                break rethrow;
              }
            }
            try {
              try {
                // First argument for kinds outside 1 to 7; kinds 1 to 7 get the one assigned in
                // the block after this.
                arguments[0] = decodeString(-151385850 + -(char)-30705, 151385850 + 29542, (int)salt);
                if (flags == null) {
                  break secondChoice;
                }
                break firstSet;
              } catch (IllegalArgumentException e) {
                pending = e;
              }
            } catch (IllegalArgumentException e) {
              failure = e;
              throw passThrough(failure);
            }
          }
          try {
            throw passThrough(pending);
          } catch (IllegalArgumentException e) {
            failure = e;
            throw passThrough(failure);
          }
        }
        try {
          arguments[0] = decodeString(-151385850 + -(char)-30704, -151385850 - 9755, (int)salt);
          break firstSet;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      secondSet:
      {
        IllegalArgumentException failure;
        stateChoice:
        {
          IllegalArgumentException pending;
          rethrow:
          {
            try {
              // Kind 7 takes a different second argument from kinds 1 to 6; other kinds use a
              // third choice.
              switch (kind) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                  break;
                case 7:
                  break stateChoice;
                default:
                  arguments[1] = decodeString(-151385850 + -(char)-30699, 151385850 + 31532, (int)salt);
                  if (flags == null) {
                    break;
                  }
                  break secondSet;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException rethrown) {
                pending = rethrown;
                break rethrow;
              }
            }
            try {
              try {
                arguments[1] = decodeString(-151385850 + -(char)-30698, 151385850 + 15998, (int)salt);
                if (flags == null) {
                  break stateChoice;
                }
                break secondSet;
              } catch (IllegalArgumentException e) {
                pending = e;
              }
            } catch (IllegalArgumentException e) {
              failure = e;
              throw passThrough(failure);
            }
          }
          try {
            throw passThrough(pending);
          } catch (IllegalArgumentException e) {
            failure = e;
            throw passThrough(failure);
          }
        }
        try {
          arguments[1] = decodeString(-151385850 + -(char)-30701, 151385850 + 22813, (int)salt);
          break secondSet;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      try {
        switch (kind) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            break;
          default:
            // Only kinds outside 1 to 7 fill the third slot, which exists only for them.
            arguments[2] = decodeString(-151385850 + -(char)-30700, 151385850 + 12320, (int)salt);
            break;
        }
      } catch (IllegalArgumentException e) {
        try {
          throw passThrough(e);
        } catch (IllegalArgumentException rethrown) {
          throw passThrough(rethrown);
        }
      }
      RuntimeException error;
      created:
      {
        String message;
        try {
          // String.format fills the chosen template from the array; the same switch then picks the
          // exception type.
          message = String.format(template, arguments);
          switch (kind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
              break;
            default:
              error = new IllegalArgumentException(message);
              break created;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        error = new IllegalStateException(message);
      }
      throw error;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns its argument unchanged. Writing throw passThrough(e) gives the compiler a throw
   * statement that ends the block.
   */
  private static Throwable passThrough(Throwable e) {
    return e;
  }

  // Decrypts an entry of the string table on first use and caches it.
  private static String decodeString(int index, int keyPart, int salt) {
    // Slot is the low 16 bits of index ^ salt ^ 0x5de0, so callers must pass the salt that brings
    // it into 0..23; any other value throws ArrayIndexOutOfBoundsException. Example: if index ^
    // salt has low bits 0x5de3, the slot is 3.
    int slot = (index ^ salt ^ 0x5de0) & 0xffff;
    if (text[slot] == null) {
      char[] chars = textCache[slot].toCharArray();
      int key;
      // The first char's low byte selects a base from this 256-entry table; the first char is
      // itself decrypted along with the rest.
      switch (chars[0] & 0xff) {
        case 0: key = 157; break;
        case 1: key = 20; break;
        case 2: key = 246; break;
        case 3: key = 150; break;
        case 4: key = 74; break;
        case 5: key = 195; break;
        case 6: key = 143; break;
        case 7: key = 179; break;
        case 8: key = 105; break;
        case 9: key = 104; break;
        case 10: key = 21; break;
        case 11: key = 85; break;
        case 12: key = 237; break;
        case 13: key = 75; break;
        case 14: key = 17; break;
        case 15: key = 125; break;
        case 16: key = 72; break;
        case 17: key = 59; break;
        case 18: key = 205; break;
        case 19: key = 58; break;
        case 20: key = 218; break;
        case 21: key = 189; break;
        case 22: key = 109; break;
        case 23: key = 178; break;
        case 24: key = 1; break;
        case 25: key = 44; break;
        case 26: key = 165; break;
        case 27: key = 66; break;
        case 28: key = 86; break;
        case 29: key = 161; break;
        case 30: key = 24; break;
        case 31: key = 99; break;
        case 32: key = 107; break;
        case 33: key = 97; break;
        case 34: key = 253; break;
        case 35: key = 227; break;
        case 36: key = 127; break;
        case 37: key = 103; break;
        case 38: key = 62; break;
        case 39: key = 0; break;
        case 40: key = 180; break;
        case 41: key = 113; break;
        case 42: key = 152; break;
        case 43: key = 151; break;
        case 44: key = 6; break;
        case 45: key = 10; break;
        case 46: key = 216; break;
        case 47: key = 132; break;
        case 48: key = 71; break;
        case 49: key = 228; break;
        case 50: key = 243; break;
        case 51: key = 52; break;
        case 52: key = 88; break;
        case 53: key = 14; break;
        case 54: key = 55; break;
        case 55: key = 33; break;
        case 56: key = 117; break;
        case 57: key = 36; break;
        case 58: key = 77; break;
        case 59: key = 25; break;
        case 60: key = 2; break;
        case 61: key = 203; break;
        case 62: key = 29; break;
        case 63: key = 208; break;
        case 64: key = 146; break;
        case 65: key = 69; break;
        case 66: key = 249; break;
        case 67: key = 204; break;
        case 68: key = 51; break;
        case 69: key = 199; break;
        case 70: key = 186; break;
        case 71: key = 22; break;
        case 72: key = 133; break;
        case 73: key = 168; break;
        case 74: key = 217; break;
        case 75: key = 56; break;
        case 76: key = 224; break;
        case 77: key = 42; break;
        case 78: key = 159; break;
        case 79: key = 96; break;
        case 80: key = 5; break;
        case 81: key = 194; break;
        case 82: key = 172; break;
        case 83: key = 111; break;
        case 84: key = 219; break;
        case 85: key = 83; break;
        case 86: key = 19; break;
        case 87: key = 153; break;
        case 88: key = 175; break;
        case 89: key = 38; break;
        case 90: key = 139; break;
        case 91: key = 8; break;
        case 92: key = 222; break;
        case 93: key = 43; break;
        case 94: key = 79; break;
        case 95: key = 142; break;
        case 96: key = 233; break;
        case 97: key = 101; break;
        case 98: key = 160; break;
        case 99: key = 98; break;
        case 100: key = 225; break;
        case 101: key = 241; break;
        case 102: key = 11; break;
        case 103: key = 147; break;
        case 104: key = 115; break;
        case 105: key = 87; break;
        case 106: key = 229; break;
        case 107: key = 106; break;
        case 108: key = 164; break;
        case 109: key = 158; break;
        case 110: key = 190; break;
        case 111: key = 9; break;
        case 112: key = 122; break;
        case 113: key = 240; break;
        case 114: key = 163; break;
        case 115: key = 128; break;
        case 116: key = 40; break;
        case 117: key = 130; break;
        case 118: key = 123; break;
        case 119: key = 134; break;
        case 120: key = 78; break;
        case 121: key = 135; break;
        case 122: key = 169; break;
        case 123: key = 7; break;
        case 124: key = 37; break;
        case 125: key = 67; break;
        case 126: key = 61; break;
        case 127: key = 220; break;
        case 128: key = 170; break;
        case 129: key = 95; break;
        case 130: key = 92; break;
        case 131: key = 176; break;
        case 132: key = 50; break;
        case 133: key = 247; break;
        case 134: key = 154; break;
        case 135: key = 41; break;
        case 136: key = 90; break;
        case 137: key = 4; break;
        case 138: key = 209; break;
        case 139: key = 207; break;
        case 140: key = 166; break;
        case 141: key = 57; break;
        case 142: key = 181; break;
        case 143: key = 26; break;
        case 144: key = 47; break;
        case 145: key = 144; break;
        case 146: key = 245; break;
        case 147: key = 232; break;
        case 148: key = 15; break;
        case 149: key = 192; break;
        case 150: key = 119; break;
        case 151: key = 252; break;
        case 152: key = 112; break;
        case 153: key = 201; break;
        case 154: key = 213; break;
        case 155: key = 238; break;
        case 156: key = 173; break;
        case 157: key = 3; break;
        case 158: key = 149; break;
        case 159: key = 68; break;
        case 160: key = 206; break;
        case 161: key = 131; break;
        case 162: key = 182; break;
        case 163: key = 242; break;
        case 164: key = 188; break;
        case 165: key = 129; break;
        case 166: key = 156; break;
        case 167: key = 174; break;
        case 168: key = 239; break;
        case 169: key = 197; break;
        case 170: key = 102; break;
        case 171: key = 124; break;
        case 172: key = 13; break;
        case 173: key = 248; break;
        case 174: key = 118; break;
        case 175: key = 250; break;
        case 176: key = 148; break;
        case 177: key = 94; break;
        case 178: key = 35; break;
        case 179: key = 54; break;
        case 180: key = 116; break;
        case 181: key = 31; break;
        case 182: key = 84; break;
        case 183: key = 12; break;
        case 184: key = 187; break;
        case 185: key = 214; break;
        case 186: key = 193; break;
        case 187: key = 251; break;
        case 188: key = 110; break;
        case 189: key = 231; break;
        case 190: key = 64; break;
        case 191: key = 202; break;
        case 192: key = 80; break;
        case 193: key = 114; break;
        case 194: key = 167; break;
        case 195: key = 46; break;
        case 196: key = 70; break;
        case 197: key = 215; break;
        case 198: key = 234; break;
        case 199: key = 155; break;
        case 200: key = 39; break;
        case 201: key = 244; break;
        case 202: key = 100; break;
        case 203: key = 221; break;
        case 204: key = 136; break;
        case 205: key = 73; break;
        case 206: key = 185; break;
        case 207: key = 60; break;
        case 208: key = 126; break;
        case 209: key = 82; break;
        case 210: key = 137; break;
        case 211: key = 255; break;
        case 212: key = 223; break;
        case 213: key = 254; break;
        case 214: key = 177; break;
        case 215: key = 45; break;
        case 216: key = 236; break;
        case 217: key = 211; break;
        case 218: key = 63; break;
        case 219: key = 81; break;
        case 220: key = 65; break;
        case 221: key = 89; break;
        case 222: key = 32; break;
        case 223: key = 28; break;
        case 224: key = 235; break;
        case 225: key = 53; break;
        case 226: key = 34; break;
        case 227: key = 196; break;
        case 228: key = 141; break;
        case 229: key = 108; break;
        case 230: key = 138; break;
        case 231: key = 171; break;
        case 232: key = 16; break;
        case 233: key = 226; break;
        case 234: key = 49; break;
        case 235: key = 191; break;
        case 236: key = 212; break;
        case 237: key = 184; break;
        case 238: key = 140; break;
        case 239: key = 230; break;
        case 240: key = 76; break;
        case 241: key = 23; break;
        case 242: key = 210; break;
        case 243: key = 27; break;
        case 244: key = 93; break;
        case 245: key = 145; break;
        case 246: key = 18; break;
        case 247: key = 48; break;
        case 248: key = 183; break;
        case 249: key = 91; break;
        case 250: key = 162; break;
        case 251: key = 121; break;
        case 252: key = 198; break;
        case 253: key = 30; break;
        case 254: key = 200; break;
        default: key = 120; break;
      }
      int base = key;
      int mixed;
      // Even positions start from the low byte of keyPart ^ salt minus the base, wrapped into
      // 0..255. Example: with a mixed value of 0x1234 and base 20, the even key is 52 - 20 = 32
      // and the odd key 18 - 20 + 256 = 254.
      int evenKey = ((mixed = keyPart ^ salt) & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Chars alternate between the even and odd key streams, and each stream evolves only from
      // its own decrypted chars.
      for (int i = 0; i < chars.length; i++) {
        int parity = i % 2;
        char original = chars[i];
        if (parity == 0) {
          chars[i] = (char)(original ^ evenKey);
          // Rotates the 8-bit key right by 3 (0x01 becomes 0x20), then XORs in the just-decrypted
          // char, so each key depends on every earlier char of its stream.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char)(original ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Caches the interned result, so later calls for the same slot return it without decrypting
      // again.
      text[slot] = new String(chars).intern();
    }
    return text[slot];
  }

  /**
   * T is inferred as an unchecked type at each call site, so the compiler needs no throws clause
   * while the throwable is thrown unchanged. The declared RuntimeException return lets callers
   * write throw sneakyThrow(e), although it never returns.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T)thrown;
  }
}
