/*
 * Builds an identifier for the current machine: a prefix chosen by a Boolean check, followed by a
 * digest of the anonymized machine id. getHardwareId derives keys, hashes the id through two
 * reflectively resolved methods, then calls a reflectively resolved check and picks one of two
 * table strings as the prefix. isVirtualEnvironment compares a pair of platform strings against
 * fixed sets and prefixes, while gatherPlatformIds picks a reader by OS and turns any failure into
 * null. readLinuxIds, readWindowsIds and readMacIoKitIds each read two strings from files, WMI or
 * IOKit. Every literal comes from a table that the static initializer unpacks and decryptString
 * decodes lazily into a shared cache.
 */
package com.intellij.ide.license;

import com.intellij.internal.statistic.eventLog.fus.MachineIdManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.system.OS;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.sun.jna.Native;
import com.sun.jna.platform.mac.IOKit;
import com.sun.jna.platform.mac.IOKitUtil;
import com.sun.jna.platform.win32.COM.WbemcliUtil;
import com.sun.jna.platform.win32.Ole32;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Computes a machine identifier from the anonymized machine id, prefixed according to
 * a check of platform hardware identifiers read through WMI, IOKit or from files.
 */
final class HardwareIdentity {
  /**
   * Assigned at the end of the static initializer, after both string tables exist.
   */
  private static final Logger log;

  /**
   * Returns prefix plus hashed id. A checked exception from a reflective call is unwrapped to its
   * cause, and every other throwable is rethrown as it is, with no checked wrapping.
   */
  static String getHardwareId(String machineIdKey, long key) {
    try {
      // Derived key passed only to the prefix check; for example, key 0 gives k = 0x35aba14e7c17.
      long k = key ^ 0x35aba14e7c17L;

      String[] guard = StringCatalog.flowMarker();

      // When guard is null, both branches below are skipped, so the raw machineIdKey becomes the
      // hashed part unchanged.
      String normalizedCollector = machineIdKey;
      if (guard != null) {
        if (machineIdKey.isEmpty()) {
          // The IllegalArgumentException is caught by the outer catch (Throwable) and rethrown
          // unchanged through rethrow, so callers see it directly.
          throw passThrough(new IllegalArgumentException(decryptString(-1292481270 + -(char) -9316, -1292612340 - -(char) -15187, (int) key)));
        }
        normalizedCollector = MachineIdManager.INSTANCE.getAnonymizedMachineId(machineIdKey);
      }

      // A null anonymized id does not fail; it falls through to a fixed table string instead of a
      // digest.
      String hashed = normalizedCollector;
      if (guard != null) {
        if (normalizedCollector != null) {
          // Two reflective steps: a static method digests the UTF-8 bytes, then a second method,
          // invoked on that digest object, renders it as the String used here.
          Method digestOf = ReflectionHelper.method(-3858534946497805126L, key);
          Object digest = digestOf.invoke(null, ReflectionHelper.arguments(normalizedCollector.getBytes(StandardCharsets.UTF_8)));
          Method asString = ReflectionHelper.method(-3851999214732467187L, key);
          hashed = (String) asString.invoke(digest, ReflectionHelper.noArguments());
        } else {
          hashed = decryptString(-1292481270 + -(char) -9317, -1292481270 + -(char) -10409, (int) key);
        }
      }

      // The Boolean result is unboxed, so a null return would throw NullPointerException, which
      // the outer catch rethrows.
      Method vmCheck = ReflectionHelper.method(-3858478297853237879L, key);
      boolean isVm = (Boolean) vmCheck.invoke(null, ReflectionHelper.arguments(k));
      // Exactly one of two table strings is chosen; the prefix never depends on the id itself.
      String vendorId = isVm ? decryptString(-1292481270 + -(char) -9314, 1292481270 + (char) -8061, (int) key)
              : decryptString(-1292481270 + -(char) -9315, -1292481270 + -(char) -4451, (int) key);

      return vendorId + hashed;
    } catch (InvocationTargetException e) {
      // Unwraps reflection so the caller receives the exception the invoked method actually threw.
      throw rethrow(e.getTargetException());
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Reads the platform identifiers and checks them against lists of known values and prefixes.
   */
  private static boolean isVirtualEnvironment(long key) {
    try {
      // Key handed to the reflectively resolved reader, which returns the identifier pair.
      long idsKey = key ^ 0x1645c80aada8L;
      String[] guard = StringCatalog.flowMarker();
      Method readIds = ReflectionHelper.method(-5304107472883562879L, key);
      Pair<?, ?> ids = (Pair<?, ?>) readIds.invoke(null, ReflectionHelper.arguments(idsKey));
      Object firstValue = ids;
      if (guard != null) {
        // A missing pair counts as "no match" rather than an error.
        if (ids == null) return false;
        firstValue = ids.first;
      }

      String machineGuid = (String) firstValue;
      // The second element is read straight from the pair; the first goes through firstValue so
      // the guard branch controls it.
      String microphoneId = (String) ids.second;

      Method firstKnown = ReflectionHelper.method(-5303987486293863182L, key);
      // An object built from six table strings, queried below with the first identifier.
      Object firstIds = firstKnown.invoke(null, ReflectionHelper.arguments(
          decryptString(331082820 - (char) -8505, -331082820 - -(char) -28452, (int) key),
          decryptString(331082820 - (char) -8504, 331082820 - (char) -10546, (int) key),
          decryptString(331082820 - (char) -8507, -331082820 - -(char) -25303, (int) key),
          decryptString(331082820 - (char) -8506, 331082820 - (char) -14450, (int) key),
          decryptString(331082820 - (char) -8493, 331082820 - (char) -17910, (int) key),
          decryptString(331082820 - (char) -8492, 331082820 - (char) -16558, (int) key)));
      // Same method id as secondContains, so both lookups run the same membership test, once per
      // identifier set.
      Method firstContains = ReflectionHelper.method(-5319375797176868848L, key);
      if ((Boolean) firstContains.invoke(firstIds, ReflectionHelper.arguments(machineGuid))) return true;

      // A second set of four table strings, queried with the second identifier.
      Method secondKnown = ReflectionHelper.method(-5294193502665521241L, key);
      Object secondIds = secondKnown.invoke(null, ReflectionHelper.arguments(
          decryptString(331082820 - (char) -8495, -331082820 - -32227, (int) key),
          decryptString(331082820 - (char) -8494, -331082820 - -29016, (int) key),
          decryptString(331082820 - (char) -8497, -331082820 - -(char) -8123, (int) key),
          decryptString(331082820 - (char) -8496, 331082820 - (char) -32047, (int) key)));
      Method secondContains = ReflectionHelper.method(-5319375797176868848L, key);
      if ((Boolean) secondContains.invoke(secondIds, ReflectionHelper.arguments(microphoneId))) return true;

      // From here on the rules are prefix and substring tests rather than exact matches.
      boolean match = machineGuid.startsWith(decryptString(331082820 - (char) -8499, 331082820 - (char) -31290, (int) key));
      // For key 0 or any negative key, the answer is just whether machineGuid starts with this
      // first prefix; the remaining rules run only for positive keys.
      if (key <= 0L) return match;
      // Both identifiers must match their prefixes for this rule to fire.
      if (match && microphoneId.startsWith(decryptString(331082820 - (char) -8498, 331082820 - (char) -6002, (int) key))) return true;

      // A second machineGuid prefix, paired either with a prefix or with a substring test on the
      // second identifier.
      match = machineGuid.startsWith(decryptString(331082820 - (char) -8485, -331082820 - -(char) -30845, (int) key));
      if (match && microphoneId.startsWith(decryptString(331082820 - (char) -8484, 331082820 - (char) -5955, (int) key))) return true;
      if (match && microphoneId.contains(decryptString(331082820 - (char) -8487, -331082820 - -(char) -32032, (int) key))) return true;

      // Last rule: the second identifier's prefix alone decides the result.
      return microphoneId.startsWith(decryptString(331082820 - (char) -8486, -331082820 - -(char) -18429, (int) key));
    } catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  // The switch table, the platform readers and the logger are all resolved reflectively.
  @SuppressWarnings("unchecked")
  private static Pair<String, String> gatherPlatformIds(long key) {
    try {
      // One derived key per switch case, each passed only to the reader that case selects.
      long firstKey = key ^ 0x1a7541075f05L;
      long secondKey = key ^ 0x1f058940f22aL;
      long thirdKey = key ^ 0x7a8cd8198032L;
      try {
        try {
          // A reflectively read int table is indexed by OS.CURRENT.ordinal(); values 1 to 3 choose
          // a reader, and any other value means no identifiers, giving null.
          switch (((int[]) ReflectionHelper.field(2003849963195333273L, key).get(null))[OS.CURRENT.ordinal()]) {
            case 1:
              return (Pair<String, String>) ReflectionHelper.method(2003961025037925309L, key).invoke(null, ReflectionHelper.arguments(firstKey));
            case 2:
              return (Pair<String, String>) ReflectionHelper.method(2004011330015364836L, key).invoke(null, ReflectionHelper.arguments(secondKey));
            case 3:
              return (Pair<String, String>) ReflectionHelper.method(2004069393537768564L, key).invoke(null, ReflectionHelper.arguments(thirdKey));
            default:
              return null;
          }
        } catch (InvocationTargetException e) {
          // Rethrows the cause so the debug log shows the reader's own exception, not the
          // reflection wrapper.
          throw e.getTargetException();
        }
      } catch (Throwable t) {
        ((Logger) ReflectionHelper.field(2003556213508162415L, key).get(null)).debug(t);
        return null;
      }
    } catch (Throwable ex) {
      // Reached only if reading the logger field or logging itself throws.
      throw rethrow(ex);
    }
  }

  /**
   * Reads two files from one directory and trims surrounding whitespace from each; a missing or
   * unreadable file throws an IOException to the caller.
   */
  private static Pair<String, String> readLinuxIds(long t) throws Exception {
    Path dir = Path.of(decryptString(61340760 + 9379, 61340760 + 32524, (int) t));
    String machineId = Files.readString(dir.resolve(decryptString(61340760 + 9378, 61340760 + 5115, (int) t))).trim();
    String type = Files.readString(dir.resolve(decryptString(61340760 + 9377, -61340760 -28237, (int) t))).trim();
    return new Pair<>(machineId, type);
  }

  /**
   * Returns the first result row's two properties, or null when there is no row or either value is
   * not a String.
   */
  private static Pair<String, String> readWindowsIds(long t) throws Exception {
    try {
      String[] guard = StringCatalog.flowMarker();
      // Initializes COM on the calling thread in apartment-threaded mode (value 2) before the WMI
      // query runs.
      Ole32.INSTANCE.CoInitializeEx(null, 2);
      // The query is given 2000 ms to complete.
      WbemcliUtil.WmiResult<WmiProperty> queryResult =
          new WbemcliUtil.WmiQuery<>(decryptString(-1699322550 - -(char) -25994, -1699322550 - -13838, (int) t), WmiProperty.class).execute(2000);

      Object firstValue = queryResult;
      if (guard != null) {
        // With no rows, row 0 cannot be read, so the method gives up with null.
        if (queryResult.getResultCount() <= 0) return null;
        firstValue = queryResult.getValue((WmiProperty) ReflectionHelper.field(4957173387015152435L, t).get(null), 0);
      }
      // Both property keys come from reflectively read fields; only row 0 is consulted.
      Object secondValue = queryResult.getValue((WmiProperty) ReflectionHelper.field(4957266664036979854L, t).get(null), 0);

      // A null or non-String property value yields null rather than a ClassCastException.
      if (guard != null && !(firstValue instanceof String)) return null;
      if (guard != null && !(secondValue instanceof String)) return null;
      return new Pair<>((String) firstValue, (String) secondValue);
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Reads two byte-array properties from one matched IOKit service and converts each to a String
   * up to its first NUL byte.
   */
  private static Pair<String, String> readMacIoKitIds(long t) {
    try {
      String[] guard = StringCatalog.flowMarker();
      IOKit.IOService service = IOKitUtil.getMatchingService(decryptString(1391570190 - 23072, -1391570190 - -(char) -30724, (int) t));
      // No matching service means no identifiers.
      if (guard != null && service == null) return null;

      byte[] firstBytes = service.getByteArrayProperty(decryptString(1391570190 - 23073, -1391570190 - -14082, (int) t));
      // An absent property gives null bytes and therefore a null string, as long as the guard is
      // non-null.
      String vendor = firstBytes != null || guard == null ? Native.toString(firstBytes, StandardCharsets.UTF_8) : null;
      byte[] secondBytes = service.getByteArrayProperty(decryptString(1391570190 - 23074, -1391570190 - -11656, (int) t));
      String typeStr = secondBytes != null || guard == null ? Native.toString(secondBytes, StandardCharsets.UTF_8) : null;
      // Released only after both properties are read, since the getters need the live service.
      service.release();

      String checked = vendor;
      // For t >= 0, vendor must be non-null and then typeStr is the value tested, so both are
      // required; for negative t, only vendor is tested.
      if (t >= 0L && guard != null) {
        if (vendor == null) return null;
        checked = typeStr;
      }
      return checked != null ? new Pair<>(vendor, typeStr) : null;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Returns its argument unchanged, so it can be used inside a throw expression.
   */
  private static Throwable passThrough(Throwable t) {
    return t;
  }

  // ==================== String decryption ====================

  private static final String[] strings;
  /**
   * One slot per table entry, filled on first use by decryptString.
   */
  private static final String[] stringCache;

  // Unpacks the string table from two encoded blobs, each made of length-prefixed parts.
  static {
    // Table size; each part unpacked from the blobs fills the next slot in order.
    String[] decoded = new String[27];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    // Length of the first part; each later part's length is the char stored just before it.
    int partLength = '\u0019';
    int offset = -1;
    int key = 57;
    boolean secondBlob = false;
    while (true) {
      // Steps past the length char; starting at -1 makes the first part begin at offset 0.
      offset++;
      char[] chars = blob.substring(offset, offset + partLength).toCharArray();
      int i = 0;
      do {
        int mask;
        // Seven masks repeat by position; each is XORed with the blob key, for example 57 ^ 98 =
        // 91 at position 0, and 22 ^ 98 = 116 for the second blob.
        switch (i % 7) {
          case 0: mask = 98; break;
          case 1: mask = 27; break;
          case 2: mask = 96; break;
          case 3: mask = 122; break;
          case 4: mask = 49; break;
          case 5: mask = 44; break;
          default: mask = 50; break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      decoded[count++] = new String(chars).intern();

      // offset now points at the next part's length char; reading it and looping again continues
      // within the same blob.
      if ((offset += partLength) < blobLength) {
        partLength = blob.charAt(offset);
        continue;
      }
      // After the second blob is exhausted, unpacking stops.
      if (secondBlob) break;
      blob = "";
      blobLength = "".length();
      // The second blob starts with part length 10 and key 22, using the same seven masks.
      partLength = '\n';
      offset = -1;
      key = 22;
      secondBlob = true;
    }
    strings = decoded;
    stringCache = new String[27];
    // Created last, after the tables it does not depend on.
    log = Logger.getInstance(HardwareIdentity.class);
  }

  // Decodes an entry of the string table and caches the result.
  private static String decryptString(int encodedIndex, int encodedSeed, int key) {
    // Only the low 16 bits are kept, so a combined value of 0x12340003 selects index 3; valid
    // inputs must land in 0 to 26.
    int index = (encodedIndex ^ key ^ 0xffffb9f8) & 0xffff;
    if (stringCache[index] == null) {
      char[] chars = strings[index].toCharArray();
      int seed;

      // The low byte of the first encoded char picks a seed through a 256-entry permutation, and
      // default covers value 255.
      switch (chars[0] & 0xff) {
        case 0 : seed = (char) 201; break;
        case 1 : seed = (char) 207; break;
        case 2 : seed = (char) 149; break;
        case 3 : seed = (char) 220; break;
        case 4 : seed = (char) 54; break;
        case 5 : seed = (char) 124; break;
        case 6 : seed = (char) 158; break;
        case 7 : seed = (char) 136; break;
        case 8 : seed = (char) 225; break;
        case 9 : seed = (char) 81; break;
        case 10 : seed = (char) 116; break;
        case 11 : seed = (char) 137; break;
        case 12 : seed = (char) 133; break;
        case 13 : seed = (char) 171; break;
        case 14 : seed = (char) 13; break;
        case 15 : seed = (char) 112; break;
        case 16 : seed = (char) 209; break;
        case 17 : seed = (char) 45; break;
        case 18 : seed = (char) 160; break;
        case 19 : seed = (char) 181; break;
        case 20 : seed = (char) 140; break;
        case 21 : seed = (char) 1; break;
        case 22 : seed = (char) 3; break;
        case 23 : seed = (char) 51; break;
        case 24 : seed = (char) 55; break;
        case 25 : seed = (char) 247; break;
        case 26 : seed = (char) 24; break;
        case 27 : seed = (char) 30; break;
        case 28 : seed = (char) 117; break;
        case 29 : seed = (char) 200; break;
        case 30 : seed = (char) 11; break;
        case 31 : seed = (char) 64; break;
        case 32 : seed = (char) 146; break;
        case 33 : seed = (char) 78; break;
        case 34 : seed = (char) 141; break;
        case 35 : seed = (char) 15; break;
        case 36 : seed = (char) 82; break;
        case 37 : seed = (char) 155; break;
        case 38 : seed = (char) 182; break;
        case 39 : seed = (char) 100; break;
        case 40 : seed = (char) 118; break;
        case 41 : seed = (char) 28; break;
        case 42 : seed = (char) 74; break;
        case 43 : seed = (char) 2; break;
        case 44 : seed = (char) 113; break;
        case 45 : seed = (char) 125; break;
        case 46 : seed = (char) 205; break;
        case 47 : seed = (char) 56; break;
        case 48 : seed = (char) 134; break;
        case 49 : seed = (char) 253; break;
        case 50 : seed = (char) 242; break;
        case 51 : seed = (char) 53; break;
        case 52 : seed = (char) 18; break;
        case 53 : seed = (char) 31; break;
        case 54 : seed = (char) 163; break;
        case 55 : seed = (char) 199; break;
        case 56 : seed = (char) 179; break;
        case 57 : seed = (char) 152; break;
        case 58 : seed = (char) 237; break;
        case 59 : seed = (char) 162; break;
        case 60 : seed = (char) 49; break;
        case 61 : seed = (char) 150; break;
        case 62 : seed = (char) 139; break;
        case 63 : seed = (char) 164; break;
        case 64 : seed = (char) 17; break;
        case 65 : seed = (char) 7; break;
        case 66 : seed = (char) 101; break;
        case 67 : seed = (char) 248; break;
        case 68 : seed = (char) 26; break;
        case 69 : seed = (char) 44; break;
        case 70 : seed = (char) 127; break;
        case 71 : seed = (char) 71; break;
        case 72 : seed = (char) 254; break;
        case 73 : seed = (char) 32; break;
        case 74 : seed = (char) 47; break;
        case 75 : seed = (char) 99; break;
        case 76 : seed = (char) 79; break;
        case 77 : seed = (char) 239; break;
        case 78 : seed = (char) 161; break;
        case 79 : seed = (char) 255; break;
        case 80 : seed = (char) 114; break;
        case 81 : seed = (char) 43; break;
        case 82 : seed = (char) 108; break;
        case 83 : seed = (char) 19; break;
        case 84 : seed = (char) 4; break;
        case 85 : seed = (char) 210; break;
        case 86 : seed = (char) 92; break;
        case 87 : seed = (char) 243; break;
        case 88 : seed = (char) 37; break;
        case 89 : seed = (char) 180; break;
        case 90 : seed = (char) 16; break;
        case 91 : seed = (char) 50; break;
        case 92 : seed = (char) 93; break;
        case 93 : seed = (char) 106; break;
        case 94 : seed = (char) 214; break;
        case 95 : seed = (char) 172; break;
        case 96 : seed = (char) 120; break;
        case 97 : seed = (char) 151; break;
        case 98 : seed = (char) 29; break;
        case 99 : seed = (char) 236; break;
        case 100 : seed = (char) 159; break;
        case 101 : seed = (char) 36; break;
        case 102 : seed = (char) 197; break;
        case 103 : seed = (char) 173; break;
        case 104 : seed = (char) 203; break;
        case 105 : seed = (char) 5; break;
        case 106 : seed = (char) 132; break;
        case 107 : seed = (char) 111; break;
        case 108 : seed = (char) 169; break;
        case 109 : seed = (char) 212; break;
        case 110 : seed = (char) 129; break;
        case 111 : seed = (char) 94; break;
        case 112 : seed = (char) 213; break;
        case 113 : seed = (char) 142; break;
        case 114 : seed = (char) 88; break;
        case 115 : seed = (char) 166; break;
        case 116 : seed = (char) 245; break;
        case 117 : seed = (char) 192; break;
        case 118 : seed = (char) 70; break;
        case 119 : seed = (char) 69; break;
        case 120 : seed = (char) 14; break;
        case 121 : seed = (char) 194; break;
        case 122 : seed = (char) 234; break;
        case 123 : seed = (char) 240; break;
        case 124 : seed = (char) 84; break;
        case 125 : seed = (char) 23; break;
        case 126 : seed = (char) 184; break;
        case 127 : seed = (char) 60; break;
        case 128 : seed = (char) 219; break;
        case 129 : seed = (char) 63; break;
        case 130 : seed = (char) 34; break;
        case 131 : seed = (char) 103; break;
        case 132 : seed = (char) 251; break;
        case 133 : seed = (char) 85; break;
        case 134 : seed = (char) 122; break;
        case 135 : seed = (char) 67; break;
        case 136 : seed = (char) 57; break;
        case 137 : seed = (char) 227; break;
        case 138 : seed = (char) 135; break;
        case 139 : seed = (char) 190; break;
        case 140 : seed = (char) 41; break;
        case 141 : seed = (char) 107; break;
        case 142 : seed = (char) 109; break;
        case 143 : seed = (char) 187; break;
        case 144 : seed = (char) 119; break;
        case 145 : seed = (char) 62; break;
        case 146 : seed = (char) 110; break;
        case 147 : seed = (char) 176; break;
        case 148 : seed = (char) 222; break;
        case 149 : seed = (char) 183; break;
        case 150 : seed = (char) 128; break;
        case 151 : seed = (char) 186; break;
        case 152 : seed = (char) 246; break;
        case 153 : seed = (char) 104; break;
        case 154 : seed = (char) 52; break;
        case 155 : seed = (char) 102; break;
        case 156 : seed = (char) 156; break;
        case 157 : seed = (char) 25; break;
        case 158 : seed = (char) 90; break;
        case 159 : seed = (char) 198; break;
        case 160 : seed = (char) 241; break;
        case 161 : seed = (char) 147; break;
        case 162 : seed = (char) 66; break;
        case 163 : seed = (char) 216; break;
        case 164 : seed = (char) 145; break;
        case 165 : seed = (char) 38; break;
        case 166 : seed = (char) 27; break;
        case 167 : seed = (char) 80; break;
        case 168 : seed = (char) 123; break;
        case 169 : seed = (char) 72; break;
        case 170 : seed = (char) 228; break;
        case 171 : seed = (char) 138; break;
        case 172 : seed = (char) 221; break;
        case 173 : seed = (char) 244; break;
        case 174 : seed = (char) 33; break;
        case 175 : seed = (char) 89; break;
        case 176 : seed = (char) 195; break;
        case 177 : seed = (char) 20; break;
        case 178 : seed = (char) 204; break;
        case 179 : seed = (char) 157; break;
        case 180 : seed = (char) 229; break;
        case 181 : seed = (char) 208; break;
        case 182 : seed = (char) 42; break;
        case 183 : seed = (char) 59; break;
        case 184 : seed = (char) 6; break;
        case 185 : seed = (char) 91; break;
        case 186 : seed = (char) 10; break;
        case 187 : seed = (char) 224; break;
        case 188 : seed = (char) 230; break;
        case 189 : seed = (char) 148; break;
        case 190 : seed = (char) 217; break;
        case 191 : seed = (char) 238; break;
        case 192 : seed = (char) 86; break;
        case 193 : seed = (char) 167; break;
        case 194 : seed = (char) 202; break;
        case 195 : seed = (char) 76; break;
        case 196 : seed = (char) 226; break;
        case 197 : seed = (char) 168; break;
        case 198 : seed = (char) 87; break;
        case 199 : seed = (char) 48; break;
        case 200 : seed = (char) 75; break;
        case 201 : seed = (char) 105; break;
        case 202 : seed = (char) 233; break;
        case 203 : seed = (char) 178; break;
        case 204 : seed = (char) 22; break;
        case 205 : seed = (char) 58; break;
        case 206 : seed = (char) 177; break;
        case 207 : seed = (char) 188; break;
        case 208 : seed = (char) 174; break;
        case 209 : seed = (char) 0; break;
        case 210 : seed = (char) 144; break;
        case 211 : seed = (char) 97; break;
        case 212 : seed = (char) 215; break;
        case 213 : seed = (char) 185; break;
        case 214 : seed = (char) 21; break;
        case 215 : seed = (char) 61; break;
        case 216 : seed = (char) 65; break;
        case 217 : seed = (char) 143; break;
        case 218 : seed = (char) 39; break;
        case 219 : seed = (char) 252; break;
        case 220 : seed = (char) 189; break;
        case 221 : seed = (char) 235; break;
        case 222 : seed = (char) 196; break;
        case 223 : seed = (char) 73; break;
        case 224 : seed = (char) 98; break;
        case 225 : seed = (char) 193; break;
        case 226 : seed = (char) 40; break;
        case 227 : seed = (char) 175; break;
        case 228 : seed = (char) 165; break;
        case 229 : seed = (char) 232; break;
        case 230 : seed = (char) 121; break;
        case 231 : seed = (char) 231; break;
        case 232 : seed = (char) 95; break;
        case 233 : seed = (char) 68; break;
        case 234 : seed = (char) 223; break;
        case 235 : seed = (char) 130; break;
        case 236 : seed = (char) 46; break;
        case 237 : seed = (char) 154; break;
        case 238 : seed = (char) 126; break;
        case 239 : seed = (char) 9; break;
        case 240 : seed = (char) 218; break;
        case 241 : seed = (char) 12; break;
        case 242 : seed = (char) 83; break;
        case 243 : seed = (char) 8; break;
        case 244 : seed = (char) 35; break;
        case 245 : seed = (char) 206; break;
        case 246 : seed = (char) 249; break;
        case 247 : seed = (char) 211; break;
        case 248 : seed = (char) 191; break;
        case 249 : seed = (char) 170; break;
        case 250 : seed = (char) 250; break;
        case 251 : seed = (char) 153; break;
        case 252 : seed = (char) 77; break;
        case 253 : seed = (char) 115; break;
        case 254 : seed = (char) 131; break;
        default : seed =(char) 96; break;
      }

      // Each mask is one byte of the combined value minus the seed, wrapped into 0..255; for
      // example, low byte 16 with seed 201 gives 16 - 201 + 256 = 71.
      int combined = encodedSeed ^ key;
      int evenMask = (combined & 0xff) - seed;
      if (evenMask < 0) evenMask += 256;

      // The same computation on the second byte gives the mask for odd positions.
      int oddMask = ((combined & 0xffff) >>> 8) - seed;
      if (oddMask < 0) oddMask += 256;

      // Even and odd positions use separate masks. After each char, its mask is rotated right by 3
      // within 8 bits and XORed with the decoded char, so chars must be decoded in order; for
      // example, 71 rotates to 232.
      for (int i = 0; i < chars.length; ++i) {
        if (i % 2 == 0) {
          chars[i] ^= evenMask;
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] ^= oddMask;
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
        }
      }

      // Interned so that repeated lookups share one String instance.
      stringCache[index] = new String(chars).intern();
    }

    return stringCache[index];
  }

  /**
   * Throws t without wrapping, checked or not, because the cast to T is erased; the
   * RuntimeException return type only lets callers write throw rethrow(...), and it never returns
   * normally.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }
}
