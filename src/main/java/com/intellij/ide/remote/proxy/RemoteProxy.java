/*
 * Forwards the BindingSource operations of a wrapped target through reflection and picks Context
 * and Variant values by runtime type and enum ordinal. Each overridden operation has the same
 * shape. ReflectionHelper reads a receiver from a field of this proxy, packs the arguments,
 * resolves a method from a long id plus the caller's l, and invokes it. The callee's own exception
 * is rethrown unchecked through sneakyThrow. A static depth value, set to 0 when the class loads,
 * is shared by all instances and gates branches in getCurrentActionEvent, checkDepth, fail and
 * findHandler. A string table is built once at class load, and decodeString lazily decodes its
 * entries into a cache for the exception messages that fail formats.
 */
package com.intellij.ide.remote.proxy;

import com.intellij.ide.dialogs.ActionTitle;
import com.intellij.ide.fusEvents.Context;
import com.intellij.ide.fusEvents.Variant;
import com.intellij.ide.remote.Chain;
import com.intellij.ide.remote.GuestSession;
import com.intellij.ide.remote.ActionHost;
import com.intellij.ide.remote.Holder;
import com.intellij.ide.remote.ModelPresenter;
import com.intellij.ide.remote.BindingSource;
import com.intellij.ide.remote.RemoteActionHandler;
import com.intellij.ide.remote.StringTable;
import com.intellij.ide.remote.ProjectModel;
import com.intellij.ide.remote.RemoteDelegate;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic over the wrapped source type, so subclasses keep the concrete type of target while the
 * proxy itself is usable anywhere a BindingSource is expected.
 */
public abstract class RemoteProxy<T extends BindingSource> implements BindingSource {
  /**
   * Set once by the subclass constructor, so each proxy stays bound to one target.
   */
  protected final T target;
  /**
   * Static, so one setDepth call changes behaviour for every instance and every depth-gated branch
   * reads the same value.
   */
  private static int depth;
  /**
   * Encoded entries filled once by the static initializer; decodeString reads one entry per call
   * by its computed index.
   */
  private static final String[] strings;
  /**
   * One slot per table entry, filled lazily so each entry is decoded at most once and later calls
   * return the interned string.
   */
  private static final String[] cache;

  protected RemoteProxy(T target) {
    this.target = target;
  }

  /**
   * Result depends on the shared depth and on the AWT event being dispatched; the argument l is
   * not read.
   */
  @Nullable
  protected ActionEvent getCurrentActionEvent(long l) {
    int i = getDepth();
    AWTEvent e = EventQueue.getCurrentEvent();
    // With depth 0, anything other than an ActionEvent yields null, including a null current event
    // off the dispatch thread; with other depths the event is cast directly, and null stays null
    // through the cast.
    if (i == 0 && !(e instanceof ActionEvent)) {
      return null;
    }
    return (ActionEvent)e;
  }

  /**
   * Invokes a reflectively resolved method on the object held in a field of this proxy with l as
   * its only argument, and returns its ActionTitle.
   */
  @Override
  @NotNull
  public ActionTitle callRemote(long l) {
    try {
      // XOR with 0 leaves the value unchanged, so key equals l; key is the argument passed on,
      // while l also selects the field and method.
      long key = l ^ 0L;
      try {
        // The receiver is read from a field of this proxy, so it is whatever object that field
        // holds, not necessarily target.
        Object owner = ReflectionHelper.field(3159037267104527696L, l).get(this);
        Object[] args = ReflectionHelper.args(key);
        Method method = ReflectionHelper.method(3185249059040317864L, l);
        ActionTitle ret;
        try {
          ret = (ActionTitle) method.invoke(owner, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Checked only for positive l: a null result then triggers one extra static call with
        // argument 0 before returning, while for l of 0 or below the null passes back as is.
        if (l > 0L && ret == null) {
          Object[] failArgs = ReflectionHelper.args(0);
          Method failMethod = ReflectionHelper.method(3110895139067527847L, l);
          try {
            failMethod.invoke(null, failArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return ret;
      }
      catch (IllegalStateException e) {
        throw RemoteProxy.unwrap(e);
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  /**
   * Same dispatch as callRemote with the arguments in the order stringTable, object, l and nothing
   * returned.
   */
  @Override
  public void setValue(StringTable stringTable, Object object, long l) {
    try {
      long key = l ^ 0L;
      Object owner = ReflectionHelper.field(-4054345327301781189L, l).get(this);
      Object[] args = ReflectionHelper.args(stringTable, object, key);
      Method method = ReflectionHelper.method(-4487290342661074605L, l);
      try {
        method.invoke(owner, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  /**
   * Returns the resolved method's result without a null check or cast.
   */
  @Override
  public Object getValue(StringTable stringTable, long l) {
    try {
      long key = l ^ 0L;
      Object owner = ReflectionHelper.field(3131499358154356210L, l).get(this);
      Object[] args = ReflectionHelper.args(stringTable, key);
      Method method = ReflectionHelper.method(3273269704592956916L, l);
      try {
        return method.invoke(owner, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  /**
   * Arguments follow this method's parameter order, with l between the second table and the
   * function; a result that is not a Chain raises ClassCastException, which sneakyThrow passes on.
   */
  @Override
  public Chain transform(StringTable stringTable, StringTable stringTable2, long l, Function function) {
    try {
      long key = l ^ 0L;
      Object owner = ReflectionHelper.field(-2967027159002347436L, l).get(this);
      Object[] args = ReflectionHelper.args(stringTable, stringTable2, key, function);
      Method method = ReflectionHelper.method(-3014194322176293527L, l);
      try {
        return (Chain) method.invoke(owner, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  /**
   * Here the long sits second, so each method packs its arguments in its own parameter order
   * rather than a common layout.
   */
  @Override
  public Chain combine(StringTable chain, long n, StringTable chain2, StringTable chain3, BiFunction biFunction) {
    try {
      long key = n ^ 0L;
      Object owner = ReflectionHelper.field(-1344259575679044641L, n).get(this);
      Object[] args = ReflectionHelper.args(chain, key, chain2, chain3, biFunction);
      Method method = ReflectionHelper.method(-1324015351080878075L, n);
      try {
        return (Chain) method.invoke(owner, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  /**
   * Same dispatch shape, with the long between the table and the consumer.
   */
  @Override
  public Chain visit(StringTable stringTable, long l, Consumer consumer) {
    try {
      long key = l ^ 0L;
      Object owner = ReflectionHelper.field(1602165664728303803L, l).get(this);
      Object[] args = ReflectionHelper.args(stringTable, key, consumer);
      Method method = ReflectionHelper.method(1168821157877618697L, l);
      try {
        return (Chain) method.invoke(owner, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  /**
   * The long comes first in both the signature and the packed arguments.
   */
  @Override
  public Chain visitPair(long l, StringTable stringTable, StringTable stringTable2, Consumer consumer) {
    try {
      long key = l ^ 0L;
      Object owner = ReflectionHelper.field(3712198968989084931L, l).get(this);
      Object[] args = ReflectionHelper.args(key, stringTable, stringTable2, consumer);
      Method method = ReflectionHelper.method(3866514717269456870L, l);
      try {
        return (Chain) method.invoke(owner, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  /**
   * Builds an IllegalStateException message from decoded table strings and always throws it. check
   * is nonzero only when depth is 0, so only then is the second format argument chosen by reason,
   * 1 or any other value; otherwise it stays null.
   */
  private static void fail(int reason) {
    // Only the low 32 bits are used, through the int cast, as the shared key for each decodeString
    // call below.
    long l = 12234463411709L;
    int check = RemoteProxy.checkDepth();
    String format;
    Object[] formatArgs;
    try {
      // decodeString XORs the first argument with the key to pick a table slot and the second with
      // the key to seed its per-character keys.
      format = RemoteProxy.decodeString(-1898417880 - 778, 1898417880 + 4832, (int)l);
      formatArgs = new Object[2];
      formatArgs[0] = RemoteProxy.decodeString(-1898417880 - 777, -1898417880 - 23494, (int)l);
      // With a nonzero depth formatArgs[1] stays null, which String.format writes as the text
      // null.
      if (check != 0) {
        if (reason == 1) {
          formatArgs[1] = RemoteProxy.decodeString(-1898417880 - 779, -1898417880 - 7183, (int)l);
        } else {
          formatArgs[1] = RemoteProxy.decodeString(-1898417880 - 780, -1898417880 - 8026, (int)l);
        }
      }
    }
    catch (IllegalStateException illegalStateException) {
      throw RemoteProxy.unwrap(illegalStateException);
    }
    // Formatting runs outside the try, so an exception from String.format does not go through
    // unwrap.
    String message = String.format(format, formatArgs);
    throw new IllegalStateException(message);
  }

  /**
   * Writes the static field shared by all instances, and each depth-gated branch reads the new
   * value on its next call.
   */
  public static void setDepth(int n) {
    depth = n;
  }

  public static int getDepth() {
    return depth;
  }

  /**
   * Maps depth 0 to 124 and any other depth to 0, which fail tests against zero.
   */
  public static int checkDepth() {
    int n = RemoteProxy.getDepth();
    try {
      return n == 0 ? 124 : 0;
    }
    catch (IllegalStateException illegalStateException) {
      throw RemoteProxy.unwrap(illegalStateException);
    }
  }

  /**
   * Identity: the exception comes back unchanged for the caller to throw.
   */
  private static IllegalStateException unwrap(IllegalStateException e) {
    return e;
  }

  // Decodes the packed chunks into the string table read by decodeString.
  static {
    // Four slots; count advances once per chunk, so both passes together may produce at most four
    // chunks.
    String[] decoded = new String[4];
    int count = 0;
    // Depth starts at 0 before any proxy method runs, which enables the depth-0 branches
    // elsewhere.
    RemoteProxy.setDepth(0);
    String packed = "";
    int packedLength = "".length();
    // Only the first chunk's length is a constant here; each later length is the char stored just
    // before its chunk in the packed data.
    char chunkLength = '*';
    int position = -1;
    int key = 63;
    boolean lastPart = false;
    while (true) {
      // Steps over the length char that precedes each chunk; starting at -1 makes the first chunk
      // begin at index 0.
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // A seven-entry mask cycle combined with the pass key; XOR is its own inverse, so applying
        // the same key ^ mask at each position restores the chars.
        int mask = switch (index % 7) {
          case 0 -> 58;
          case 1 -> 15;
          case 2 -> 5;
          case 3 -> 75;
          case 4 -> 48;
          case 5 -> 87;
          default -> 31;
        };
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Interning makes equal decoded strings share one instance.
      decoded[count++] = new String(chars).intern();
      // If data remains, the char at the new position gives the next chunk's length, and the next
      // loop turn skips past it.
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // The second time data runs out the loop ends; the first time it restarts on the second part
      // with its own first length, key 65 and lastPart set.
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\t';
      position = -1;
      key = 65;
      lastPart = true;
    }
    strings = decoded;
    cache = new String[4];
  }

  // Decodes the table entry selected by the keys once and caches it.
  private static String decodeString(int indexKey, int seed, int key) {
    // Keeps the low 16 bits of indexKey ^ key ^ 0x13E3, which must fall in 0..3 to fit both
    // arrays; for example, if indexKey ^ key were 0x13E1, the index is 2.
    int index = (indexKey ^ key ^ 0x13E3) & 0xFFFF;
    // A null slot means not yet decoded; any later call with the same index skips straight to the
    // return.
    if (cache[index] == null) {
      char[] chars = strings[index].toCharArray();
      // The first char's low byte, 0..255, selects an offset from a 256-entry permutation, with
      // default covering 255; it is read before that char itself is decoded.
      int offset = switch (chars[0] & 0xFF) {
        case 0 -> 9;
        case 1 -> 131;
        case 2 -> 38;
        case 3 -> 179;
        case 4 -> 195;
        case 5 -> 213;
        case 6 -> 148;
        case 7 -> 167;
        case 8 -> 59;
        case 9 -> 254;
        case 10 -> 124;
        case 11 -> 142;
        case 12 -> 242;
        case 13 -> 53;
        case 14 -> 23;
        case 15 -> 86;
        case 16 -> 173;
        case 17 -> 100;
        case 18 -> 140;
        case 19 -> 83;
        case 20 -> 228;
        case 21 -> 138;
        case 22 -> 174;
        case 23 -> 34;
        case 24 -> 7;
        case 25 -> 200;
        case 26 -> 114;
        case 27 -> 65;
        case 28 -> 102;
        case 29 -> 27;
        case 30 -> 151;
        case 31 -> 6;
        case 32 -> 54;
        case 33 -> 74;
        case 34 -> 75;
        case 35 -> 182;
        case 36 -> 170;
        case 37 -> 178;
        case 38 -> 249;
        case 39 -> 202;
        case 40 -> 150;
        case 41 -> 235;
        case 42 -> 211;
        case 43 -> 79;
        case 44 -> 137;
        case 45 -> 85;
        case 46 -> 205;
        case 47 -> 160;
        case 48 -> 29;
        case 49 -> 238;
        case 50 -> 73;
        case 51 -> 194;
        case 52 -> 50;
        case 53 -> 186;
        case 54 -> 36;
        case 55 -> 247;
        case 56 -> 18;
        case 57 -> 69;
        case 58 -> 233;
        case 59 -> 43;
        case 60 -> 111;
        case 61 -> 41;
        case 62 -> 239;
        case 63 -> 192;
        case 64 -> 250;
        case 65 -> 236;
        case 66 -> 19;
        case 67 -> 130;
        case 68 -> 224;
        case 69 -> 25;
        case 70 -> 61;
        case 71 -> 101;
        case 72 -> 98;
        case 73 -> 5;
        case 74 -> 155;
        case 75 -> 132;
        case 76 -> 72;
        case 77 -> 109;
        case 78 -> 206;
        case 79 -> 227;
        case 80 -> 80;
        case 81 -> 70;
        case 82 -> 96;
        case 83 -> 245;
        case 84 -> 46;
        case 85 -> 232;
        case 86 -> 208;
        case 87 -> 3;
        case 88 -> 212;
        case 89 -> 8;
        case 90 -> 33;
        case 91 -> 147;
        case 92 -> 251;
        case 93 -> 218;
        case 94 -> 106;
        case 95 -> 129;
        case 96 -> 39;
        case 97 -> 175;
        case 98 -> 37;
        case 99 -> 223;
        case 100 -> 252;
        case 101 -> 171;
        case 102 -> 209;
        case 103 -> 169;
        case 104 -> 136;
        case 105 -> 62;
        case 106 -> 134;
        case 107 -> 191;
        case 108 -> 32;
        case 109 -> 234;
        case 110 -> 180;
        case 111 -> 91;
        case 112 -> 231;
        case 113 -> 241;
        case 114 -> 207;
        case 115 -> 112;
        case 116 -> 56;
        case 117 -> 176;
        case 118 -> 143;
        case 119 -> 28;
        case 120 -> 226;
        case 121 -> 145;
        case 122 -> 229;
        case 123 -> 123;
        case 124 -> 44;
        case 125 -> 189;
        case 126 -> 196;
        case 127 -> 240;
        case 128 -> 105;
        case 129 -> 198;
        case 130 -> 190;
        case 131 -> 1;
        case 132 -> 17;
        case 133 -> 104;
        case 134 -> 222;
        case 135 -> 246;
        case 136 -> 76;
        case 137 -> 68;
        case 138 -> 51;
        case 139 -> 161;
        case 140 -> 97;
        case 141 -> 49;
        case 142 -> 144;
        case 143 -> 199;
        case 144 -> 154;
        case 145 -> 225;
        case 146 -> 128;
        case 147 -> 215;
        case 148 -> 141;
        case 149 -> 119;
        case 150 -> 110;
        case 151 -> 92;
        case 152 -> 42;
        case 153 -> 120;
        case 154 -> 217;
        case 155 -> 230;
        case 156 -> 221;
        case 157 -> 203;
        case 158 -> 255;
        case 159 -> 162;
        case 160 -> 48;
        case 161 -> 183;
        case 162 -> 63;
        case 163 -> 193;
        case 164 -> 168;
        case 165 -> 139;
        case 166 -> 197;
        case 167 -> 164;
        case 168 -> 115;
        case 169 -> 13;
        case 170 -> 94;
        case 171 -> 157;
        case 172 -> 30;
        case 173 -> 244;
        case 174 -> 57;
        case 175 -> 90;
        case 176 -> 165;
        case 177 -> 31;
        case 178 -> 243;
        case 179 -> 16;
        case 180 -> 99;
        case 181 -> 67;
        case 182 -> 4;
        case 183 -> 135;
        case 184 -> 210;
        case 185 -> 188;
        case 186 -> 177;
        case 187 -> 237;
        case 188 -> 22;
        case 189 -> 108;
        case 190 -> 71;
        case 191 -> 21;
        case 192 -> 15;
        case 193 -> 122;
        case 194 -> 118;
        case 195 -> 172;
        case 196 -> 40;
        case 197 -> 166;
        case 198 -> 45;
        case 199 -> 0;
        case 200 -> 214;
        case 201 -> 163;
        case 202 -> 77;
        case 203 -> 152;
        case 204 -> 35;
        case 205 -> 52;
        case 206 -> 107;
        case 207 -> 149;
        case 208 -> 204;
        case 209 -> 89;
        case 210 -> 216;
        case 211 -> 78;
        case 212 -> 10;
        case 213 -> 81;
        case 214 -> 253;
        case 215 -> 26;
        case 216 -> 116;
        case 217 -> 126;
        case 218 -> 60;
        case 219 -> 185;
        case 220 -> 82;
        case 221 -> 95;
        case 222 -> 125;
        case 223 -> 187;
        case 224 -> 103;
        case 225 -> 14;
        case 226 -> 146;
        case 227 -> 121;
        case 228 -> 2;
        case 229 -> 181;
        case 230 -> 11;
        case 231 -> 201;
        case 232 -> 93;
        case 233 -> 117;
        case 234 -> 84;
        case 235 -> 153;
        case 236 -> 133;
        case 237 -> 87;
        case 238 -> 158;
        case 239 -> 220;
        case 240 -> 156;
        case 241 -> 219;
        case 242 -> 24;
        case 243 -> 12;
        case 244 -> 248;
        case 245 -> 88;
        case 246 -> 58;
        case 247 -> 113;
        case 248 -> 127;
        case 249 -> 47;
        case 250 -> 159;
        case 251 -> 55;
        case 252 -> 64;
        case 253 -> 184;
        case 254 -> 20;
        default -> 66;
      };
      // seed ^ key yields two starting keys: its low byte for even positions and its second byte
      // for odd ones, each lowered by offset modulo 256; for example, a low byte of 10 with offset
      // 20 gives -10 + 256 = 246.
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xFF) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xFFFF) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Each key is updated from the char just decoded, so every char depends on all earlier chars
      // of the same parity and decoding must run in order from index 0.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char)(chars[i] ^ evenKey);
          // (k >>> 3 | k << 5) & 0xFF rotates k right by 3 within 8 bits, so k = 0x01 becomes
          // 0x20, before it is XORed with the decoded char.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
        } else {
          chars[i] = (char)(chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
        }
      }
      cache[index] = new String(chars).intern();
    }
    return cache[index];
  }

  /**
   * The cast to T is erased, so the throwable is thrown unchanged; callers let T default to an
   * unchecked type, and the RuntimeException return type allows the throw sneakyThrow(t) form.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  /**
   * Gets an ActionTitle from a method called on this proxy, then maps its ordinal through a static
   * int array to one of two Variant constants.
   */
  @NotNull
  protected Variant resolveVariant(long l) {
    try {
      // key differs from l by a fixed XOR constant; only key goes to the invoked method, while l
      // selects the fields and methods.
      long key = l ^ 0x45D3376330B8L;
      Variant variant;
      try {
        int[] ordinalMap = (int[])ReflectionHelper.field(1987379042144023466L, l).get(null);
        Object[] args = ReflectionHelper.args(key);
        Method method = ReflectionHelper.method(1987453499776906087L, l);
        ActionTitle title;
        try {
          title = (ActionTitle) method.invoke(this, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The array maps each enum ordinal to a case number; a null title throws
        // NullPointerException here.
        switch (ordinalMap[title.ordinal()]) {
          case 1: {
            variant = (Variant) ReflectionHelper.field(2133859830666948964L, l).get(null);
            break;
          }
          case 2: {
            variant = (Variant) ReflectionHelper.field(2211431480797227961L, l).get(null);
            break;
          }
          default: {
            // Reached for any mapped value other than 1 and 2.
            throw new IncompatibleClassChangeError();
          }
        }
        // Checked only for positive l; the follow-up static call gets argument 1, where callRemote
        // passes 0.
        if (l > 0L && variant == null) {
          Object[] failArgs = ReflectionHelper.args(1);
          Method failMethod = ReflectionHelper.method(1987313900743242271L, l);
          try {
            failMethod.invoke(null, failArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return variant;
      }
      catch (IllegalStateException illegalStateException) {
        throw RemoteProxy.unwrap(illegalStateException);
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  /**
   * Passes a field of this proxy and l ^ a constant to a static method and returns its Context,
   * which may be null.
   */
  @Nullable
  public Context resolveContext(long l) {
    try {
      Object[] args = ReflectionHelper.args(ReflectionHelper.field(9087796862143307929L, l).get(this), l ^ 0x549A3FCA8ED6L);
      Method method = ReflectionHelper.method(9084289227325141242L, l);
      try {
        return (Context) method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }

  // Picks a fixed context for the known source kinds; delegating kinds are unwrapped and converted.
  @Nullable
  protected static Context findHandler(@Nullable BindingSource bindingSource, long l) {
    try {
      // l2 goes to the unwrapping method and l3, equal to l, to the converting method.
      long l2 = l ^ 0x5191D81BDBBDL;
      long l3 = l ^ 0L;
      // Every type test after the Holder test needs depth 0; with any other depth, only a Holder
      // gets past the final null check and into the last unwrap branch, and every other source
      // gets null.
      int flag = RemoteProxy.getDepth();
      try {
        // bl carries one instanceof result into the next guarded block, which acts on it before
        // testing the next type: Holder, RemoteActionHandler, GuestSession, ModelPresenter,
        // ActionHost, ProjectModel, RemoteDelegate.
        boolean bl = bindingSource instanceof Holder;
        if (flag == 0) {
          if (bl) {
            return (Context)ReflectionHelper.field(-723433070719615553L, l).get(null);
          }
          bl = bindingSource instanceof RemoteActionHandler;
        }
        // The sign of l also gates these blocks. For example, at l = 0 the GuestSession block is
        // skipped, so a GuestSession carries bl = true into the next block and receives that
        // block's constant.
        if (l >= 0L && flag == 0) {
          if (bl) {
            return (Context)ReflectionHelper.field(-724380468438324011L, l).get(null);
          }
          bl = bindingSource instanceof GuestSession;
        }
        if (l > 0L && flag == 0) {
          if (bl) {
            return (Context)ReflectionHelper.field(-723517388979070666L, l).get(null);
          }
          bl = bindingSource instanceof ModelPresenter;
        }
        if (l >= 0L && flag == 0) {
          if (bl) {
            return (Context)ReflectionHelper.field(-703708244635613677L, l).get(null);
          }
          bl = bindingSource instanceof ActionHost;
        }
        // Set true only when l is exactly 0, which skips the ProjectModel block and leaves bl
        // holding the ProjectModel test for the final fallback.
        boolean lastCheck = false;
        if (l >= 0L) {
          if (flag == 0) {
            if (bl) {
              // Unwraps the source: calls a method on it with a static field value and l2, then
              // passes the inner object with l3 to a static converter, whose Context is returned.
              Object[] object = ReflectionHelper.args(ReflectionHelper.field(-653085253976689463L, l).get(null), l2);
              Method method = ReflectionHelper.method(-661557566600100279L, l);
              Object inner;
              try {
                inner = method.invoke(bindingSource, object);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // An inner object that is not a BindingSource fails this cast with
              // ClassCastException.
              object = ReflectionHelper.args((BindingSource) inner, l3);
              method = ReflectionHelper.method(-1096709583321825748L, l);
              try {
                return (Context)method.invoke(null, object);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            bl = bindingSource instanceof ProjectModel;
          }
          lastCheck = l <= 0L;
        }
        if (!lastCheck && flag == 0) {
          if (bl) {
            // Same unwrap-and-convert steps as the ActionHost branch, differing only in the static
            // field passed to the unwrapping method.
            Object[] object = ReflectionHelper.args(ReflectionHelper.field(-695807528283686014L, l).get(null), l2);
            Method method = ReflectionHelper.method(-661557566600100279L, l);
            Object inner;
            try {
              inner = method.invoke(bindingSource, object);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            object = ReflectionHelper.args((BindingSource) inner, l3);
            method = ReflectionHelper.method(-1096709583321825748L, l);
            try {
              return (Context)method.invoke(null, object);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          // With negative l, a source that skipped every earlier return is cast to Context and
          // returned.
          if (l < 0L) {
            Object unconverted = bindingSource;
            return (Context)unconverted;
          }
          bl = bindingSource instanceof RemoteDelegate;
        }
        // Sources that matched no type test get null, as the @Nullable contract allows.
        if (!bl) {
          return null;
        }
        // Final unwrap-and-convert path, reached by a RemoteDelegate at depth 0 or by whatever
        // source last set bl true.
        Object[] object = ReflectionHelper.args(ReflectionHelper.field(-655166765946341306L, l).get(null), l2);
        Method method = ReflectionHelper.method(-661557566600100279L, l);
        Object inner;
        try {
          inner = method.invoke(bindingSource, object);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        object = ReflectionHelper.args((BindingSource) inner, l3);
        method = ReflectionHelper.method(-1096709583321825748L, l);
        try {
          return (Context)method.invoke(null, object);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      catch (IllegalStateException illegalStateException) {
        throw RemoteProxy.unwrap(illegalStateException);
      }
    }
    catch (Throwable t) {
      throw RemoteProxy.sneakyThrow(t);
    }
  }
}
