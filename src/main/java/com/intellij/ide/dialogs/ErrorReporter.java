/*
 * Implements Connection's license-error user interface: it shows error, submit and choice dialogs
 * with an error icon, opens a URL in the browser depending on the button chosen, and builds status
 * and title texts for an ActivationInfo. Nearly every text key comes from decodeString, which
 * finishes decoding an entry of the table built in the static initializer and caches it. Nearly
 * every method or field is fetched through ReflectionHelper with a constant and a long key, then
 * invoked, with InvocationTargetException unwrapped so the callee's own exception propagates.
 * rethrow lets checked exceptions leave the overrides undeclared, and branches throughout depend
 * on whether StringTable.getStrings() returns null and on the sign of key1.
 */
package com.intellij.ide.dialogs;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.license.Connection;
import com.intellij.ide.activation.ReportResult;
import com.intellij.ide.activation.license.DateCheck;
import com.intellij.ide.activation.license.DateQuery;
import com.intellij.ide.license.ProxyException;
import com.intellij.ide.license.util.StringTable;
import com.intellij.ide.activation.license.SilentStatus;
import com.intellij.ide.activation.license.StatusEvaluator;
import com.intellij.ide.activation.license.TrackedStatus;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.ide.licensing.ActivationException;
import com.intellij.account.Account.CompletionHandler;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Most overrides get their texts by pairing a decodeString call with a reflective lookup. Changing
 * which text a dialog shows therefore means changing the index and seed arithmetic at the call
 * site, not editing a table of constants.
 */
public class ErrorReporter implements Connection {
  // Start values of the second decoding stage, indexed by the first character of a packed string.
  private static final int[] SHIFTS = {
      185, 42, 90, 228, 144, 200, 250, 120, 5, 226,
      242, 61, 202, 16, 48, 12, 29, 71, 170, 148,
      13, 209, 38, 34, 50, 254, 126, 9, 127, 214,
      4, 173, 67, 30, 137, 55, 237, 47, 184, 252,
      11, 245, 74, 174, 112, 208, 164, 169, 186, 31,
      110, 141, 240, 80, 179, 27, 219, 128, 57, 33,
      140, 53, 113, 125, 181, 161, 119, 68, 195, 213,
      129, 143, 108, 249, 154, 160, 69, 6, 223, 150,
      83, 232, 20, 138, 26, 225, 158, 92, 95, 111,
      166, 14, 197, 94, 222, 84, 210, 133, 142, 201,
      124, 234, 72, 147, 99, 251, 21, 23, 193, 238,
      151, 24, 49, 60, 63, 230, 217, 191, 177, 239,
      189, 146, 77, 7, 104, 45, 76, 81, 62, 35,
      167, 97, 65, 117, 139, 118, 36, 93, 43, 100,
      54, 216, 175, 152, 56, 229, 82, 204, 182, 96,
      19, 106, 66, 212, 132, 205, 221, 122, 70, 8,
      102, 1, 235, 183, 2, 136, 233, 192, 187, 248,
      163, 188, 87, 131, 115, 79, 44, 199, 220, 171,
      109, 168, 134, 22, 25, 3, 157, 196, 198, 165,
      241, 116, 18, 88, 155, 58, 145, 159, 0, 227,
      211, 40, 105, 46, 85, 32, 130, 89, 178, 10,
      206, 107, 149, 246, 236, 135, 28, 78, 162, 203,
      17, 194, 39, 156, 231, 253, 255, 37, 180, 190,
      15, 75, 153, 244, 176, 59, 103, 247, 218, 172,
      215, 114, 86, 73, 98, 51, 243, 121, 207, 41,
      52, 101, 224, 123, 64, 91
  };

  protected RemoteMessages handler;
  /**
   * Output of the static initializer's first stage: 41 strings that are still encoded for
   * decodeString's second stage.
   */
  private static final String[] PACKED_STRINGS;
  /**
   * Second-stage results, filled lazily. It has the same length as PACKED_STRINGS, so the slot
   * computed in decodeString indexes both arrays.
   */
  private static final String[] STRING_CACHE;

  static {
    // The 41 slots must match the number of length-prefixed parts in both blocks together. More
    // parts would overflow this array, and fewer would leave null entries that decodeString would
    // fail on.
    String[] decoded = new String[41];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // Length of the current part. The first part's length is given here; each later part takes its
    // length from the character just before it in the packed text.
    char partLength = '<';
    // Starts at -1 because each pass first increments position. For the first part that lands on
    // index 0; for later parts it steps over the length character.
    int position = -1;
    int mask = 94;
    boolean secondBlock = false;
    // The seven salts cycle over character positions within a part and are combined with the block
    // mask. For example, mask 94 with salt 84 gives an effective XOR byte of 94 ^ 84 = 10.
    int[] salts = {84, 41, 114, 49, 8, 101, 74};
    // Each part is preceded by its length; the first block uses mask 94, the second mask 109.
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;
      // A do-while runs at least once, so every part must be at least one character long. A
      // zero-length part would index chars[0] of an empty array and throw.
      do {
        chars[index] = (char) (chars[index] ^ (mask ^ salts[index % 7]));
        index++;
      } while (index < chars.length);
      // Interning lets identical decoded texts share one instance.
      decoded[count++] = new String(chars).intern();
      // Moves past the part just decoded. If characters remain, the one at the new position is the
      // next part's length, and the loop continues with the same mask.
      if ((position += partLength) < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }
      // Reaching this point means a block is used up; the second time it happens, both blocks are
      // done.
      if (secondBlock) {
        break;
      }
      // Switches to the second block, which has its own first-part length and mask 109. Resetting
      // position to -1 makes the next increment land on index 0 again.
      packed = "";
      packedLength = "".length();
      partLength = '\u001c';
      position = -1;
      mask = 109;
      secondBlock = true;
    }
    PACKED_STRINGS = decoded;
    // The cache starts empty, and decodeString fills each slot at most once.
    STRING_CACHE = new String[41];
  }

  /**
   * Stores _handler in the field that ReflectionHelper.field returns for this constant and key1.
   * Any failure, including a failed lookup, is rethrown unchecked through rethrow.
   */
  public ErrorReporter(RemoteMessages _handler, long key1) {
    try {
      ReflectionHelper.field(-2559348558108418840L, key1).set(this, _handler);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Shows a modal error message box on the event dispatch thread, waiting for it when called from
   * another thread. The message and the title come from two calls to the same reflectively found
   * static method, each given a decoded key, key2 and no format arguments. The outer handler
   * catches and drops every Throwable, whether from the lookups or the dialog, so callers never
   * see a failure from this method.
   */
  @Override
  public void showErrorDialog(long key1, ActivationInfo item) {
    try {
      EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
        try {
          // key is a fixed constant inside the lambda, not derived from key1, so the decoded keys
          // and lookups here do not depend on the caller's key1. key2 is key XORed with a
          // constant.
          long key = 5297121458053L;
          long key2 = key ^ 0xcc431238a22L;
          // JOptionPane's shared root frame is the owner, so the message box is not attached to
          // any project window.
          Frame parent = JOptionPane.getRootFrame();
          Object[] messageArgs = ReflectionHelper.args(decodeString(1426696950 + (char) -8042,
              -1426828020 - -(char) -14231, (int) key), key2, new Object[0]);
          Method messageMethod = ReflectionHelper.method(-658584616352539297L, key);
          String message;
          try {
            // The null receiver means a static method. Unwrapping InvocationTargetException
            // rethrows what the method itself threw rather than the reflection wrapper.
            message = (String) messageMethod.invoke(null, messageArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] titleArgs = ReflectionHelper.args(decodeString(1426696950 + (char) -8051,
              -1426828020 - -(char) -2898, (int) key), key2, new Object[0]);
          Method titleMethod = ReflectionHelper.method(-658584616352539297L, key);
          String title;
          try {
            title = (String) titleMethod.invoke(null, titleArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Messages.showMessageDialog(parent, message, title, Messages.getErrorIcon());
        } catch (Throwable e) {
          // Rethrown out of the lambda so that invokeAndWaitIfNeeded sees it; the catch around
          // that call then discards it.
          throw rethrow(e);
        }
      });
    } catch (Throwable ignored) {}
  }

  /**
   * Follows the same pattern as showErrorDialog, but without the outer catch. An exception from
   * the lookups or the dialog leaves the lambda through rethrow and is not caught in this method.
   */
  @Override
  public void showThrowableDialog(ActivationInfo item, long key1, ProxyException error) {
    EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
      try {
        long key = 117172614933673L;
        long key2 = key ^ 0x6284043e510eL;
        // Snapshot of the string table. Whether it is null selects branches here and in the other
        // overrides.
        String[] flow = StringTable.getStrings();
        Throwable cause = error.getCause();
        String message;
        // error's own message is taken only when flow is non-null and error has no cause; in every
        // other case the cause's message is read.
        if (flow == null || cause != null) {
          message = cause.getMessage();
        } else {
          message = error.getMessage();
        }
        Frame parent = JOptionPane.getRootFrame();
        // The shown text and title come from a reflective static method given decoded keys, as in
        // showErrorDialog but with this method's own constants.
        Object[] textArgs = ReflectionHelper.args(decodeString(1612161000 - 20294, 1612161000 - 14161, (int) key),
            key2, new Object[]{});
        Method textMethod = ReflectionHelper.method(3310236469831452275L, key);
        String text;
        try {
          text = (String) textMethod.invoke(null, textArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] titleArgs = ReflectionHelper.args(decodeString(1612161000 - 20295, 1612161000 - 11559, (int) key),
            key2, new Object[0]);
        Method titleMethod = ReflectionHelper.method(3310236469831452275L, key);
        String title;
        try {
          title = (String) titleMethod.invoke(null, titleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Messages.showMessageDialog(parent, text, title, Messages.getErrorIcon());
      } catch (Throwable e) {
        throw rethrow(e);
      }
    });
  }

  /**
   * Builds the status lines for status along one of two paths. When flow is non-null and status is
   * not a TrackedStatus, it assembles one string from an optional note or end-date message plus
   * the status's own text, and a reflective static call turns that string into the returned List.
   * Otherwise status is cast to TrackedStatus; its evaluator answers a DateCheck and a DateQuery,
   * each answer may add a line, and the collected lines are converted and returned. On the second
   * path status must really be a TrackedStatus, or the cast throws ClassCastException and rethrow
   * passes it on.
   */
  @Override
  public List describeStatus(long key1, ActivationInfo item, CompletionHandler status) {
    try {
      // Twelve derived keys, each key1 XORed with a distinct constant, feed the reflective calls
      // below, so a different key1 shifts all of them together.
      long key = key1 ^ 0x1e9a0ab49fd3L;
      long key2 = key1 ^ 0xdbf7cd9ef33L;
      long key3 = key1 ^ 0x4f5618fa3035L;
      long key4 = key1 ^ 0x3ab38d1d64c8L;
      long key5 = key1 ^ 0x3b342c628c23L;
      long key6 = key1 ^ 0x11111850a05aL;
      long key7 = key1 ^ 0x492ce7b5a34bL;
      long key8 = key1 ^ 0x78986ff70324L;
      long key9 = key1 ^ 0x43848560cb7bL;
      long key10 = key1 ^ 0x3ccef32e11f3L;
      long key11 = key1 ^ 0x6ad8fef365aL;
      long key12 = key1 ^ 0x5a29064330c1L;
      String[] flow = StringTable.getStrings();
      // Collects the lines of the tracked path; the non-tracked path returns before using it.
      ArrayList<String> lines = new ArrayList<>();
      if (flow != null && !(status instanceof TrackedStatus)) {
        // Holds at most one note or the end message, which is later joined with the status text.
        StringBuilder builder = new StringBuilder();
        Object[] endArgs = ReflectionHelper.args(key7);
        Method endMethod = ReflectionHelper.method(-2549312271723892134L, key1);
        Date endDate;
        try {
          // The end date may be null. In that case the end-message branch is skipped and the
          // fallback branch, which only checks thirdState, runs instead.
          endDate = (Date) endMethod.invoke(status, endArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] textArgs;
        // Splits into three cases: positive key1 with an end date, negative key1, and everything
        // else (key1 zero, or positive key1 without an end date). Only the first case formats the
        // date.
        if (key1 > 0L && endDate != null) {
          String endKey = decodeString(2088338310 + 7754, -2088338310 - 6883, (int) key1);
          Object[] params = new Object[1];
          // The date is formatted by a reflectively found static method, and the formatted text
          // becomes the end message's only format parameter.
          Object[] formatArgs = ReflectionHelper.args(endDate);
          Method formatMethod = ReflectionHelper.method(-2348393955509671712L, key1);
          String formatted;
          try {
            formatted = (String) formatMethod.invoke(null, formatArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          params[0] = formatted;
          // endMessage is built eagerly, but it is appended only when neither state flag holds and
          // status is not a SilentStatus.
          Object[] endMessageArgs = ReflectionHelper.args(endKey, key6, params);
          Method endMessageMethod = ReflectionHelper.method(-2547875123852593369L, key1);
          String endMessage;
          try {
            endMessage = (String) endMessageMethod.invoke(null, endMessageArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] firstArgs = ReflectionHelper.args(key10);
          Method firstMethod = ReflectionHelper.method(-2322707859278324021L, key1);
          boolean firstState;
          try {
            // Casting the result to Boolean and unboxing it means a null answer would throw
            // NullPointerException here.
            firstState = (Boolean) firstMethod.invoke(status, firstArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The checks run in order: a true firstState wins, then a true secondState, then the end
          // message, so builder gets one text or none. For example, firstState false, secondState
          // false and a SilentStatus leave builder empty.
          if (firstState) {
            Object[] noteArgs = ReflectionHelper.args(decodeString(2088338310 + 7761, -2088338310 - 11099,
                (int) key1), key6, new Object[]{});
            Method noteMethod = ReflectionHelper.method(-2547875123852593369L, key1);
            String note;
            try {
              note = (String) noteMethod.invoke(null, noteArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            builder.append(note);
          } else {
            Object[] secondArgs = ReflectionHelper.args(key11);
            Method secondMethod = ReflectionHelper.method(-2322607183872840109L, key1);
            boolean secondState;
            try {
              secondState = (Boolean) secondMethod.invoke(status, secondArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (secondState) {
              Object[] noteArgs = ReflectionHelper.args(decodeString(2088338310 + 7760, -2088338310 - 3482,
                  (int) key1), key6, new Object[]{});
              Method noteMethod = ReflectionHelper.method(-2547875123852593369L, key1);
              String note;
              try {
                note = (String) noteMethod.invoke(null, noteArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              builder.append(note);
            } else if (!(status instanceof SilentStatus)) {
              builder.append(endMessage);
            }
          }
          // Both non-negative branches pass key9 as the sole argument of the text call on status.
          textArgs = ReflectionHelper.args(key9);
        } else if (key1 < 0L) {
          // For negative key1, the flow array itself serves as the argument array of the text
          // call.
          textArgs = flow;
        } else {
          Object[] thirdArgs = ReflectionHelper.args(key12);
          Method thirdMethod = ReflectionHelper.method(-2320912655897625755L, key1);
          boolean thirdState;
          try {
            thirdState = (Boolean) thirdMethod.invoke(status, thirdArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Without an end date, at most one optional note can come before the status text.
          if (thirdState) {
            Object[] noteArgs = ReflectionHelper.args(decodeString(2088338310 + 7759, -2088338310 - 586,
                (int) key1), key6, new Object[0]);
            Method noteMethod = ReflectionHelper.method(-2547875123852593369L, key1);
            String note;
            try {
              note = (String) noteMethod.invoke(null, noteArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            builder.append(note);
          }
          textArgs = ReflectionHelper.args(key9);
        }
        Method textMethod = ReflectionHelper.method(-2549556622677606189L, key1);
        String text;
        try {
          text = (String) textMethod.invoke(status, textArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object result;
        // A null or empty status text leaves just the builder content, which may itself be empty.
        if (text == null || text.isEmpty()) {
          result = builder.toString();
        } else {
          // The separator goes in only between two non-empty pieces. With builder "A" and text "B"
          // the result is A, separator, B; with an empty builder it is just B.
          boolean hasPrefix = !builder.isEmpty();
          if (key1 >= 0L) {
            if (hasPrefix) {
              builder.append(decodeString(2088338310 + 7758, -2088338310 - 21171, (int) key1));
            }
            builder.append(text);
            if (hasPrefix && !text.endsWith("")) {
              builder.append("");
            }
            result = builder.toString();
          } else if (hasPrefix) {
            return (List) (Object) text;
          } else {
            result = builder.toString();
          }
        }
        // The combined string goes to a reflectively found static method, and its return value is
        // cast to List and returned.
        Object[] listArgs = ReflectionHelper.args(result);
        Method listMethod = ReflectionHelper.method(-2554757035214440286L, key1);
        try {
          result = listMethod.invoke(null, listArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return (List) result;
      }
      // Reached when flow is null or status is a TrackedStatus.
      TrackedStatus tracked = (TrackedStatus) status;
      Object[] evaluatorArgs = ReflectionHelper.args(key);
      Method evaluatorMethod = ReflectionHelper.method(-2550007363627022435L, key1);
      StatusEvaluator evaluator;
      try {
        // This evaluator answers both the DateCheck and the DateQuery below through the same
        // reflective method, called with different arguments.
        evaluator = (StatusEvaluator) evaluatorMethod.invoke(tracked, evaluatorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Using Boolean.TRUE.equals on the answer makes a null or non-Boolean result count as not
      // matched instead of throwing.
      Boolean expected = Boolean.TRUE;
      Object[] codeArgs = ReflectionHelper.args(key2);
      Method codeMethod = ReflectionHelper.method(-2559812197087678316L, key1);
      String code;
      try {
        code = (String) codeMethod.invoke(item, codeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] trackedDateArgs = ReflectionHelper.args(key3);
      Method trackedDateMethod = ReflectionHelper.method(-2576482365399894671L, key1);
      Date trackedDate;
      try {
        trackedDate = (Date) trackedDateMethod.invoke(tracked, trackedDateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The check bundles key4, the item's code from the reflective getter and the tracked date,
      // and is passed to the evaluator together with key5.
      Object[] checkArgs = ReflectionHelper.args(key5, new DateCheck(key4, code, trackedDate));
      Method checkMethod = ReflectionHelper.method(-2549884551649815887L, key1);
      Object checkResult;
      try {
        checkResult = checkMethod.invoke(evaluator, checkArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean matched = expected.equals(checkResult);
      // The note line is added only when flow exists and the check matched. When added, it is
      // always the first entry of lines.
      if (flow != null && matched) {
        Object[] noteArgs = ReflectionHelper.args(decodeString(2088338310 + 7757, -2088338310 - 24980, (int) key1),
            key6, new Object[0]);
        Method noteMethod = ReflectionHelper.method(-2547875123852593369L, key1);
        Object note;
        try {
          note = noteMethod.invoke(null, noteArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] addArgs = ReflectionHelper.args(note);
        Method addMethod = ReflectionHelper.method(-2546892966071771253L, key1);
        try {
          ((Boolean) addMethod.invoke(lines, addArgs)).booleanValue();
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] endArgs = ReflectionHelper.args(key7);
      Method endMethod = ReflectionHelper.method(-2549312271723892134L, key1);
      Date endDate;
      try {
        endDate = (Date) endMethod.invoke(status, endArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] productCodeArgs = ReflectionHelper.args(key2);
      Method productCodeMethod = ReflectionHelper.method(-2559812197087678316L, key1);
      String productCode;
      try {
        productCode = (String) productCodeMethod.invoke(item, productCodeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Asks the evaluator for a Date keyed by the product code and key8. The result is cast to
      // Date, so a non-Date answer would throw ClassCastException.
      Object[] queryArgs = ReflectionHelper.args(key5, new DateQuery(productCode, key8));
      Method queryMethod = ReflectionHelper.method(-2549884551649815887L, key1);
      Object queryResult;
      try {
        queryResult = queryMethod.invoke(evaluator, queryArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Date expiration = (Date) queryResult;
      Object text;
      if (key1 > 0L) {
        // With flow present, both the expiration and the end date must be known; without flow, the
        // expiration alone is enough. For example, flow non-null with an expiration but a null
        // endDate gives known false, so no date line is added.
        boolean known = flow != null ? expiration != null && endDate != null : expiration != null;
        if (known) {
          Date now = new Date();
          Object[] compareArgs = ReflectionHelper.args(expiration);
          Method compareMethod = ReflectionHelper.method(-2550061044868920037L, key1);
          boolean passed;
          try {
            // A reflective method is called on the current time with the expiration as its
            // argument. Its Boolean result chooses which of two decoded lines is added.
            passed = (Boolean) compareMethod.invoke(now, compareArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          String line;
          if (passed) {
            Object[] lineArgs = ReflectionHelper.args(decodeString(2088338310 + 7756, -2088338310 - 22038,
                (int) key1), key6, new Object[]{});
            Method lineMethod = ReflectionHelper.method(-2547875123852593369L, key1);
            try {
              line = (String) lineMethod.invoke(null, lineArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } else {
            Object[] lineArgs = ReflectionHelper.args(decodeString(2088338310 + 7755, 2088338310 + 4221,
                (int) key1), key6, new Object[]{});
            Method lineMethod = ReflectionHelper.method(-2547875123852593369L, key1);
            try {
              line = (String) lineMethod.invoke(null, lineArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          Object[] addArgs = ReflectionHelper.args(line);
          Method addMethod = ReflectionHelper.method(-2546892966071771253L, key1);
          try {
            addMethod.invoke(lines, addArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // For positive key1, the status's own text is fetched after the date line has been added.
        Object[] textArgs = ReflectionHelper.args(key9);
        Method textMethod = ReflectionHelper.method(-2549556622677606189L, key1);
        try {
          text = textMethod.invoke(status, textArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } else {
        text = expiration;
      }
      String extra = (String) text;
      if (key1 < 0L) {
        return (List) (Object) extra;
      }
      // StringUtil.isEmpty treats null and empty alike, so a missing status text adds no line.
      if (!StringUtil.isEmpty(extra)) {
        String line;
        if (flow != null && extra.endsWith("")) {
          line = extra;
        } else {
          line = extra + "";
        }
        Object[] addArgs = ReflectionHelper.args(line);
        Method addMethod = ReflectionHelper.method(-2546892966071771253L, key1);
        try {
          addMethod.invoke(lines, addArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // lines, in the order note, date line, status text, is passed to a reflective static method
      // whose result is returned as the List.
      Object[] listArgs = ReflectionHelper.args(lines);
      Method listMethod = ReflectionHelper.method(-2348458426844706242L, key1);
      Object result;
      try {
        result = listMethod.invoke(null, listArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (List) result;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Resolves the URL first, on the caller's thread, then shows a two-button dialog on the event
   * dispatch thread. The URL is opened in the browser only when the button at index 1 was chosen
   * and key1 is not negative. The returned ReportResult is read from a static field whatever the
   * choice.
   */
  @Override
  public ReportResult showSubmitDialog(ActivationInfo item, long key1, boolean productSpecific, boolean secondary) {
    try {
      long key = key1 ^ 0x2ab3320a59b1L;
      long key2 = key1 ^ 0x592e85a5205bL;
      long key3 = key1 ^ 0x2bae6748a02aL;
      // A one-element array lets the lambda hand back the exit code. The initial -1 remains if the
      // dialog code fails, and -1 never opens the browser.
      int[] action = {-1};
      String url;
      // A productSpecific URL is built by passing a value read from item to the handler object;
      // otherwise a different handler method supplies a general URL.
      if (productSpecific) {
        // The handler object is read from this instance through a reflective field lookup.
        Object messages = ReflectionHelper.field(7631653450619267450L, key1).get(this);
        Object[] infoArgs = ReflectionHelper.args(key);
        Method infoMethod = ReflectionHelper.method(7708930365103261206L, key1);
        Object value;
        try {
          value = infoMethod.invoke(item, infoArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] urlArgs = ReflectionHelper.args(key2, value);
        Method urlMethod = ReflectionHelper.method(7631709976068569852L, key1);
        try {
          url = (String) urlMethod.invoke(messages, urlArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } else {
        Object messages = ReflectionHelper.field(7631653450619267450L, key1).get(this);
        Object[] urlArgs = ReflectionHelper.args(key3);
        Method urlMethod = ReflectionHelper.method(7631793771942073440L, key1);
        try {
          url = (String) urlMethod.invoke(messages, urlArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // Any failure inside the dialog is swallowed here, leaving action[0] at -1.
      try {
        EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
          try {
            // The keys inside the lambda derive from a fixed constant, not from key1.
            long uiKey = 82227393017408L;
            long nameKey = uiKey ^ 0x1448a90adb2aL;
            long textKey = uiKey ^ 0x42dc6aa44be7L;
            long dialogKey = uiKey ^ 0x58c09cfd9cb0L;
            String[] flow = StringTable.getStrings();
            Object[] nameArgs = ReflectionHelper.args(item, productSpecific, nameKey);
            Method nameMethod = ReflectionHelper.method(3807433203807864112L, uiKey);
            String productName;
            try {
              productName = (String) nameMethod.invoke(null, nameArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            String titleKey;
            // Title key selection: when flow is present and productSpecific is set, secondary
            // chooses between two keys. Otherwise the third key is used when (flow null ?
            // productSpecific : secondary) holds, and the fourth when it does not. For example,
            // flow null, productSpecific false and secondary true give the fourth key.
            if (flow != null && productSpecific) {
              titleKey = secondary
                  ? decodeString(244183410 - (char) -22789, -244183410 - -(char) -25321, (int) uiKey)
                  : decodeString(244183410 - (char) -22786, -244183410 - -(char) -10738, (int) uiKey);
            } else if (flow == null ? productSpecific : secondary) {
              titleKey = decodeString(244183410 - (char) -22787, 244183410 - (char) -20323, (int) uiKey);
            } else {
              titleKey = decodeString(244183410 - (char) -22784, -244183410 - -(char) -10620, (int) uiKey);
            }
            Object[] titleArgs = ReflectionHelper.args(titleKey, textKey, new Object[]{});
            Method titleMethod = ReflectionHelper.method(3970330850826050714L, uiKey);
            String title;
            try {
              title = (String) titleMethod.invoke(null, titleArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            String message = null;
            // With secondary true and flow present, only this message is used. With secondary true
            // and flow null, the next block also runs and replaces it.
            if (secondary) {
              Object[] messageArgs = ReflectionHelper.args(decodeString(244183410 - (char) -22746,
                  244183410 - (char) -4530, (int) uiKey), textKey, new Object[]{});
              Method messageMethod = ReflectionHelper.method(3970330850826050714L, uiKey);
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            // With secondary false, this block supplies the only message.
            if (!secondary || flow == null) {
              Object[] messageArgs = ReflectionHelper.args(decodeString(244183410 - (char) -22747,
                  -244183410 - -(char) -24231, (int) uiKey), textKey, new Object[]{});
              Method messageMethod = ReflectionHelper.method(3970330850826050714L, uiKey);
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            // Two buttons with index 0 as the default; the chosen index is what is later compared
            // with 1.
            String[] options = new String[2];
            Object[] firstArgs = ReflectionHelper.args(decodeString(244183410 - (char) -22744,
                -244183410 - -(char) -8494, (int) uiKey), textKey, new Object[0]);
            Method firstMethod = ReflectionHelper.method(3970330850826050714L, uiKey);
            String first;
            try {
              first = (String) firstMethod.invoke(null, firstArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            options[0] = first;
            Object[] secondArgs = ReflectionHelper.args(decodeString(244183410 - (char) -22748,
                -244183410 - -(char) -22857, (int) uiKey), textKey, new Object[0]);
            Method secondMethod = ReflectionHelper.method(3970330850826050714L, uiKey);
            String second;
            try {
              second = (String) secondMethod.invoke(null, secondArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            options[1] = second;
            ErrorDialog dialog = new ErrorDialog(JOptionPane.getRootFrame(), message, dialogKey, title,
                options, 0, Messages.getErrorIcon());
            ((EventId2) ReflectionHelper.field(3807785175034155044L, uiKey).get(null)).log(productSpecific, secondary);
            // The usage event has just been logged with productSpecific and secondary, before the
            // dialog is shown by a reflective no-argument call on it.
            Object[] showArgs = ReflectionHelper.noArgs();
            Method showMethod = ReflectionHelper.method(3807694709405484574L, uiKey);
            try {
              showMethod.invoke(dialog, showArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // The exit code is read after the modal show call returns.
            action[0] = dialog.getExitCode();
          } catch (Throwable e) {
            throw rethrow(e);
          }
        });
      } catch (Throwable ignored) {}
      int choice = action[0];
      // Browsing happens after the event dispatch thread block, on the caller's thread, and only
      // for exit code 1 with non-negative key1.
      if (key1 >= 0L && choice == 1) {
        BrowserUtil.browse(url);
      }
      return (ReportResult) ReflectionHelper.field(7631088326061819565L, key1).get(null);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Shows a three-button dialog on the event dispatch thread, may open one of two URLs from inside
   * the same lambda, and maps the chosen index to a boolean. outerFlow is sampled before the
   * dialog and decides that mapping, while flow, sampled inside the lambda, decides whether and
   * which URL is opened.
   */
  @Override
  public boolean showChoiceDialog(ActivationInfo item, boolean productSpecific, long key1, boolean secondary) {
    try {
      String[] outerFlow = StringTable.getStrings();
      // The Ref carries the chosen index out of the lambda; it stays unset if the lambda fails
      // before the dialog returns.
      Ref<Integer> ref = new Ref<>();
      try {
        EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
          try {
            long key = 50877610560044L;
            long key2 = key ^ 0x70c47a606746L;
            long key3 = key ^ 0x2650b9cef78bL;
            long key4 = key ^ 0x3afedd47b8e2L;
            long key5 = key ^ 0x76a5f8199c4aL;
            long key6 = key ^ 0x2d3ab5c550bfL;
            String[] flow = StringTable.getStrings();
            Object[] nameArgs = ReflectionHelper.args(item, productSpecific, key2);
            Method nameMethod = ReflectionHelper.method(-8594314087178667684L, key);
            String productName;
            try {
              productName = (String) nameMethod.invoke(null, nameArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            String titleKey;
            // Applies the same title selection rule as showSubmitDialog, with this method's own
            // decoded keys.
            if (flow != null && productSpecific) {
              titleKey = secondary
                  ? decodeString(-571989480 - 11261, 571989480 + 14817, (int) key)
                  : decodeString(-571989480 - 11264, 571989480 + 31496, (int) key);
            } else if (flow == null ? productSpecific : secondary) {
              titleKey = decodeString(-571989480 - 11263, -571989480 - 9567, (int) key);
            } else {
              titleKey = decodeString(-571989480 - 11258, 571989480 + 31638, (int) key);
            }
            Object[] titleArgs = ReflectionHelper.args(titleKey, key3, new Object[]{});
            Method titleMethod = ReflectionHelper.method(-8397781382962061066L, key);
            String title;
            try {
              title = (String) titleMethod.invoke(null, titleArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            String messageKey;
            // The message key depends only on secondary.
            if (secondary) {
              messageKey = decodeString(-571989480 - 11257, -571989480 - 28813, (int) key);
            } else {
              messageKey = decodeString(-571989480 - 11260, -571989480 - 12784, (int) key);
            }
            Object[] messageArgs = ReflectionHelper.args(messageKey, key3, new Object[]{});
            Method messageMethod = ReflectionHelper.method(-8397781382962061066L, key);
            String message;
            try {
              message = (String) messageMethod.invoke(null, messageArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Frame parent = JOptionPane.getRootFrame();
            // Three buttons with index 0 as the default; Messages.showDialog returns the index of
            // the button chosen.
            String[] options = new String[3];
            Object[] firstArgs = ReflectionHelper.args(decodeString(-571989480 - 11259,
                571989480 + 9979, (int) key), key3, new Object[0]);
            Method firstMethod = ReflectionHelper.method(-8397781382962061066L, key);
            String first;
            try {
              first = (String) firstMethod.invoke(null, firstArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            options[0] = first;
            Object[] secondArgs = ReflectionHelper.args(decodeString(-571989480 - 11254,
                571989480 + 11073, (int) key), key3, new Object[0]);
            Method secondMethod = ReflectionHelper.method(-8397781382962061066L, key);
            String second;
            try {
              second = (String) secondMethod.invoke(null, secondArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            options[1] = second;
            Object[] thirdArgs = ReflectionHelper.args(decodeString(-571989480 - 11253,
                571989480 + (char) -29954, (int) key), key3, new Object[0]);
            Method thirdMethod = ReflectionHelper.method(-8397781382962061066L, key);
            String third;
            try {
              third = (String) thirdMethod.invoke(null, thirdArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            options[2] = third;
            ref.set(Messages.showDialog(parent, message, title, options, 0, Messages.getErrorIcon()));
            int exitCode = ref.get();
            boolean productUrl;
            // Without flow, index 0 opens the general URL and any other index opens the product
            // URL, so a browser is opened whatever index comes back. With flow, only index 1 opens
            // a URL, product-specific when productSpecific is set; other indexes end the lambda
            // without browsing.
            if (flow == null) {
              productUrl = exitCode != 0;
            } else {
              if (exitCode != 1) {
                return;
              }
              productUrl = productSpecific;
            }
            String url;
            if (productUrl) {
              // A lambda has no this of its own, so this is the enclosing ErrorReporter, whose
              // handler field is read reflectively.
              Object messages = ReflectionHelper.field(-8594552348061841367L, key).get(this);
              Object[] infoArgs = ReflectionHelper.args(key4);
              Method infoMethod = ReflectionHelper.method(-8383293342414395579L, key);
              Object value;
              try {
                value = infoMethod.invoke(item, infoArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] urlArgs = ReflectionHelper.args(key5, value);
              Method urlMethod = ReflectionHelper.method(-8594223581401358550L, key);
              try {
                url = (String) urlMethod.invoke(messages, urlArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } else {
              Object messages = ReflectionHelper.field(-8594552348061841367L, key).get(this);
              Object[] urlArgs = ReflectionHelper.args(key6);
              Method urlMethod = ReflectionHelper.method(-8594165001430116944L, key);
              try {
                url = (String) urlMethod.invoke(messages, urlArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            BrowserUtil.browse(url);
          } catch (Throwable e) {
            throw rethrow(e);
          }
        });
      } catch (Throwable ignored) {}
      // With outerFlow present, index 0 becomes 1 and any other index becomes 0; then the low bit
      // is returned. For example, with outerFlow present index 0 gives true and index 2 gives
      // false; with outerFlow null index 1 gives true, while 0 and 2 give false.
      int choice = ref.get();
      if (outerFlow != null) {
        choice = choice == 0 ? 1 : 0;
      }
      return (choice & 1) != 0;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Shows a two-button error dialog directly on the calling thread, with no event dispatch thread
   * wrapper, and then may open one of two URLs. checked is true for non-negative key1 with flow
   * present, and it selects both the decoded keys and the browse rule.
   */
  @Override
  public void showErrorAndBrowse(ActivationInfo item, boolean flag1, boolean flag2, long key1) {
    try {
      long key = key1 ^ 0x36c9997c7bafL;
      long key2 = key1 ^ 0x605d5ad2eb62L;
      long key3 = key1 ^ 0x7cf33e5ba40bL;
      long key4 = key1 ^ 0xf6e89f4dde1L;
      long key5 = key1 ^ 0x7dee6b195d90L;
      String[] flow = StringTable.getStrings();
      Object[] nameArgs = ReflectionHelper.args(item, flag1, key);
      Method nameMethod = ReflectionHelper.method(-7758687503300139595L, key1);
      String productName;
      try {
        productName = (String) nameMethod.invoke(null, nameArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean checked = key1 >= 0L && flow != null;
      String titleKey;
      // When checked and flag1 hold, flag2 chooses the title key. Otherwise the deciding flag is
      // flag2 when checked is true and flag1 when it is false.
      if (checked && flag1) {
        if (key1 > 0L) {
          titleKey = flag2
              ? decodeString(1056686340 + 10719, -1056686340 - 5562, (int) key1)
              : decodeString(1056686340 + 10718, 1056686340 - 15911, (int) key1);
        } else {
          titleKey = decodeString(flag2 ? 1 : 0, 1056686340 - 15911, (int) key1);
        }
      } else {
        boolean selected = checked ? flag2 : flag1;
        if (key1 >= 0L) {
          titleKey = selected
              ? decodeString(1056686340 + 10717, 1056686340 - 1048, (int) key1)
              : decodeString(1056686340 + 10716, -1056686340 - -3097, (int) key1);
        } else {
          titleKey = decodeString(selected ? 1 : 0, -1056686340 - -3097, (int) key1);
        }
      }
      Object[] titleArgs = ReflectionHelper.args(titleKey, key2, new Object[]{});
      Method titleMethod = ReflectionHelper.method(-7522048909935084513L, key1);
      String title;
      try {
        title = (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String messageKey;
      // The message key follows the same pattern as the title, with its own keys.
      if (checked && flag1) {
        messageKey = flag2
            ? decodeString(1056686340 + 10723, 1056686340 + 12135, (int) key1)
            : decodeString(1056686340 + 10722, 1056686340 + 9263, (int) key1);
      } else {
        boolean selected = checked ? flag2 : flag1;
        if (key1 > 0L) {
          messageKey = selected
              ? decodeString(1056686340 + 10721, -1056686340 - -2511, (int) key1)
              : decodeString(1056686340 + 10720, 1056686340 + 4126, (int) key1);
        } else {
          messageKey = decodeString(selected ? 1 : 0, 1056686340 + 4126, (int) key1);
        }
      }
      Object[] messageArgs = ReflectionHelper.args(messageKey, key2, new Object[]{});
      Method messageMethod = ReflectionHelper.method(-7522048909935084513L, key1);
      String message;
      try {
        message = (String) messageMethod.invoke(null, messageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Starts at 1, so a failure while building or showing the dialog is swallowed and then
      // treated as if the second button were chosen.
      int choice = 1;
      try {
        Frame parent = JOptionPane.getRootFrame();
        String[] options = new String[2];
        Object[] firstArgs = ReflectionHelper.args(decodeString(1056686340 + 10743, -1056686340 - 5089, (int) key1),
            key2, new Object[0]);
        Method firstMethod = ReflectionHelper.method(-7522048909935084513L, key1);
        String first;
        try {
          first = (String) firstMethod.invoke(null, firstArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        options[0] = first;
        Object[] secondArgs = ReflectionHelper.args(decodeString(1056686340 + 10742, -1056686340 - -11043, (int) key1),
            key2, new Object[0]);
        Method secondMethod = ReflectionHelper.method(-7522048909935084513L, key1);
        String second;
        try {
          second = (String) secondMethod.invoke(null, secondArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        options[1] = second;
        choice = Messages.showDialog(parent, message, title, options, 0, Messages.getErrorIcon());
      } catch (Throwable ignored) {}
      boolean productUrl;
      // When checked, only index 0 continues, opening the product URL when flag1 is set and the
      // general URL otherwise. When not checked, every index browses, with any non-zero index
      // opening the product URL. For example, not checked plus a failed dialog leaves choice at 1,
      // which opens the product URL.
      if (checked) {
        if (choice != 0) {
          return;
        }
        productUrl = flag1;
      } else {
        productUrl = choice != 0;
      }
      String url;
      if (productUrl) {
        Object messages = ReflectionHelper.field(-7758785023505181504L, key1).get(this);
        Object[] infoArgs = ReflectionHelper.args(key3);
        Method infoMethod = ReflectionHelper.method(-7547530418021319764L, key1);
        Object value;
        try {
          value = infoMethod.invoke(item, infoArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] urlArgs = ReflectionHelper.args(key4, value);
        Method urlMethod = ReflectionHelper.method(-7758838449094867130L, key1);
        try {
          url = (String) urlMethod.invoke(messages, urlArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } else {
        Object messages = ReflectionHelper.field(-7758785023505181504L, key1).get(this);
        Object[] urlArgs = ReflectionHelper.args(key5);
        Method urlMethod = ReflectionHelper.method(-7758644152158082598L, key1);
        try {
          url = (String) urlMethod.invoke(messages, urlArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // Opens the browser on the caller's thread, after the dialog has closed.
      BrowserUtil.browse(url);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * With flag set, formats a decoded key with a product name as its single parameter. Otherwise it
   * returns the text for another key with no parameters. An ActivationException from the flag
   * branch goes through passThrough and is then handed to rethrow as the same object.
   */
  @Override
  public String getTitle(ActivationInfo item, long key1, boolean flag) {
    try {
      long key = key1 ^ 0x2cc3ea419b66L;
      long key2 = key1 ^ 0x7a5729ef0babL;
      try {
        if (flag) {
          String titleKey = decodeString(1304801850 + 22518, -1304801850 - 22826, (int) key1);
          Object[] params = new Object[1];
          // The reflectively found static method is given item, false and key, the same argument
          // shape as getProductName.
          Object[] nameArgs = ReflectionHelper.args(item, false, key);
          Method nameMethod = ReflectionHelper.method(8402169723264271740L, key1);
          String productName;
          try {
            productName = (String) nameMethod.invoke(null, nameArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          params[0] = productName;
          Object[] titleArgs = ReflectionHelper.args(titleKey, key2, params);
          Method titleMethod = ReflectionHelper.method(8598860791510834390L, key1);
          try {
            return (String) titleMethod.invoke(null, titleArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (ActivationException e) {
        // passThrough returns its argument unchanged, so this throws the original
        // ActivationException; the outer catch then passes it to rethrow.
        throw passThrough(e);
      }
      Object[] titleArgs = ReflectionHelper.args(decodeString(1304801850 + 22519, 1304801850 + (char) -26763,
          (int) key1), key2, new Object[0]);
      Method titleMethod = ReflectionHelper.method(8598860791510834390L, key1);
      try {
        return (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Uses DateFormat style 1 (LONG) in the English locale, so the month is spelled out in English
   * regardless of the default locale.
   */
  private static String formatDate(Date date) {
    return DateFormat.getDateInstance(1, Locale.ENGLISH).format(date);
  }

  /**
   * Uses the same handler-based lookup as the URLs in showSubmitDialog. With flag set, a handler
   * method is given a value read from item; otherwise another handler method is given key4 alone.
   */
  @Override
  public String getReportText(long key1, ActivationInfo item, boolean flag) {
    try {
      long key = key1 ^ 0x70cee08465aeL;
      long key2 = key1 ^ 0x353572b1c44L;
      long key4 = key1 ^ 0x71d3b5c69c35L;
      try {
        if (flag) {
          Object messages = ReflectionHelper.field(6194224223410820453L, key1).get(this);
          Object[] infoArgs = ReflectionHelper.args(key);
          Method infoMethod = ReflectionHelper.method(6261346188021070345L, key1);
          Object value;
          try {
            value = infoMethod.invoke(item, infoArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] textArgs = ReflectionHelper.args(key2, value);
          Method textMethod = ReflectionHelper.method(6194170997412792035L, key1);
          try {
            return (String) textMethod.invoke(messages, textArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (ActivationException e) {
        throw passThrough(e);
      }
      Object messages = ReflectionHelper.field(6194224223410820453L, key1).get(this);
      Object[] textArgs = ReflectionHelper.args(key4);
      Method textMethod = ReflectionHelper.method(6194365377874192511L, key1);
      try {
        return (String) textMethod.invoke(messages, textArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Reads a field of this instance through ReflectionHelper and casts it to RemoteMessages; a
   * lookup failure is rethrown unchecked.
   */
  @Override
  public RemoteMessages getHandler(long key1) {
    try {
      return (RemoteMessages) ReflectionHelper.field(-8243203592960324343L, key1).get(this);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * With flag set, asks item for its name through a reflective getter; otherwise takes the IDE's
   * full product name from ApplicationNamesInfo. When flow is present and that name is null, it
   * calls the same reflective getter on item once more. With flag set, that repeats the first call
   * exactly.
   */
  private static String getProductName(ActivationInfo item, boolean flag, long key1) {
    try {
      long key = key1 ^ 0x13f9ce95a999L;
      String[] flow = StringTable.getStrings();
      String name;
      if (flag) {
        Object[] nameArgs = ReflectionHelper.args(key);
        Method nameMethod = ReflectionHelper.method(-1434865242312714193L, key1);
        try {
          name = (String) nameMethod.invoke(item, nameArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } else {
        name = ApplicationNamesInfo.getInstance().getFullProductName();
      }
      // Without flow, a null name is returned as is.
      if (flow == null || name != null) {
        return name;
      }
      Object[] nameArgs = ReflectionHelper.args(key);
      Method nameMethod = ReflectionHelper.method(-1434865242312714193L, key1);
      try {
        return (String) nameMethod.invoke(item, nameArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * One decoded key, a key derived as key1 XORed with a constant, and no format arguments go to a
   * single reflective static method, and its String result is returned.
   */
  @Override
  public String getSystemInfo(ActivationInfo item, long key1) {
    try {
      Object[] textArgs = ReflectionHelper.args(decodeString(403040250 + 3181, 403040250 - 7472, (int) key1),
          key1 ^ 0x3d297c2cf5faL, new Object[0]);
      Method textMethod = ReflectionHelper.method(-8573713314104057209L, key1);
      try {
        return (String) textMethod.invoke(null, textArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Follows the same single-lookup pattern as getSystemInfo, with this method's own index, seeds,
   * derived key and method constant.
   */
  @Override
  public String getLogPath(ActivationInfo item, long key1) {
    try {
      Object[] textArgs = ReflectionHelper.args(decodeString(-573562320 - -(char) -19052, -573562320 - -(char) -27645,
          (int) key1), key1 ^ 0x2c9eb9f9d658L, new Object[0]);
      Method textMethod = ReflectionHelper.method(-6150196779030724315L, key1);
      try {
        return (String) textMethod.invoke(null, textArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Follows the same single-lookup pattern again; a failure in the lookup or the call is rethrown
   * unchecked.
   */
  @Override
  public String getDescription(long key1, ActivationInfo item) {
    try {
      Object[] textArgs = ReflectionHelper.args(decodeString(1989511530 + (char) -20123, 1989511530 + (char) -19252,
          (int) key1), key1 ^ 0x54b512bf3b50L, new Object[0]);
      Method textMethod = ReflectionHelper.method(5165176559721098285L, key1);
      try {
        return (String) textMethod.invoke(null, textArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Follows the same single-lookup pattern: one decoded key, a derived key and no format arguments
   * go to a static method.
   */
  @Override
  public String getTextFor(ActivationInfo item, String value, long key1) {
    try {
      Object[] textArgs = ReflectionHelper.args(decodeString(-1615830960 - -(char) -5778, 1615830960 - (char) -572,
          (int) key1), key1 ^ 0x19b2fb984820L, new Object[]{});
      Method textMethod = ReflectionHelper.method(3809528175348604765L, key1);
      try {
        return (String) textMethod.invoke(null, textArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Follows the same single-lookup pattern, with its own derived key constant.
   */
  @Override
  public String getText(String value, long key1) {
    try {
      Object[] textArgs = ReflectionHelper.args(decodeString(-489284310 - -17283, -489284310 - -13485, (int) key1),
          key1 ^ 0x7a5c86ff613cL, new Object[]{});
      Method textMethod = ReflectionHelper.method(2144358146210657857L, key1);
      try {
        return (String) textMethod.invoke(null, textArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Identity on the Throwable; it lets a catch block write throw passThrough(e) and rethrow the
   * same object.
   */
  private static Throwable passThrough(Throwable e) {
    return e;
  }

  // Decodes a packed string on first use and caches the result.
  private static String decodeString(int index, int seedA, int seedB) {
    // The slot combines index, the low 32 bits of the caller's key and a constant, masked to 16
    // bits. Callers must choose index so that the slot falls within the 41 entries; otherwise the
    // array access throws.
    int slot = (index ^ seedB ^ 0x7c2e) & 0xffff;
    if (STRING_CACHE[slot] == null) {
      char[] chars = PACKED_STRINGS[slot].toCharArray();
      // The low byte of the first packed character chooses the starting shift from SHIFTS.
      int shift = SHIFTS[chars[0] & 0xff];
      // Only the low 16 bits of seedA ^ seedB are used: the low byte seeds even positions and the
      // next byte seeds odd positions.
      int seed = seedA ^ seedB;
      // Subtracting the shift and adding 256 on underflow keeps the key in 0..255. For example, a
      // low byte of 16 with a shift of 40 gives -24, which becomes 232.
      int evenKey = (seed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate running keys. After each character, its key is rotated
      // right by three bits within eight bits and XORed with the character just produced; for
      // example, key 1 becomes 32 before that XOR.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // The interned result is cached by slot alone. A later call with the same slot returns it
      // without using its seeds, so a caller with different seeds gets the first caller's result.
      STRING_CACHE[slot] = new String(chars).intern();
    }
    return STRING_CACHE[slot];
  }

  /**
   * The cast to the type variable T is unchecked and erased, so any Throwable, checked or not,
   * leaves without being declared. The RuntimeException return type lets callers write throw
   * rethrow(e), which tells the compiler that branch ends; the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
