/*
 * Builds a ProbablePrime from a BigInteger. Each arithmetic step, comparison and object creation
 * goes through a method or field that Invoker looks up from a numeric id and the caller's seed,
 * and each is invoked reflectively. generateProbablePrime first checks its inputs and may return
 * early from a static ProbablePrime-producing call. Otherwise it runs a loop bounded by certainty:
 * each round draws a value with rnd and passes it through a chain of reflected checks. The sign of
 * seed and two ProbablePrime flags decide which branches run. Message text comes from
 * decryptString, which decodes and caches entries of the strings table that the static initializer
 * fills once, together with FIRST, SECOND and THIRD.
 */
package com.jetbrains.crypto.prime;

import com.jetbrains.codeWithMe.model.Invoker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Declared abstract and holding only static members, so it is used through static calls and never
 * instantiated.
 */
public abstract class PrimeUtils {

  /**
   * Throws IllegalArgumentException, prefixed with invalidValue, when the checks on value fail.
   * For a positive seed, a null value is rejected up front unless altFlowFlag is set. Otherwise
   * the Integer returned by a reflected no-arg method on value is the quantity tested. Exceptions
   * raised inside reflected targets are rethrown as the original exception, not as
   * InvocationTargetException.
   */
  private static void validate(BigInteger value, String invalidValue, long seed) throws Throwable {
    // Read once into a local, so both checks below use the same flag value even if ProbablePrime's
    // flag changes during the call.
    boolean altFlag = ProbablePrime.altFlowFlag();
    Object result = value;
    if (seed > 0L) {
      if (!altFlag && result == null) {
        // The (int) cast keeps only the low 32 bits of seed, so the decoded message depends only
        // on those bits.
        throw unwrap(new IllegalArgumentException("" + invalidValue + decryptString(-1227994830 - -3321, 1227994830 - 10308, (int) seed)));
      }
      Object[] callArgs = Invoker.noArgs();
      Method method = Invoker.method(8569208837402118128L, seed);
      try {
        result = method.invoke(result, callArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    // minimum starts at 1. It is raised to 2 only when the stricter branch below runs and replaces
    // actual with its own reflected result.
    int actual = (Integer) result;
    int minimum = 1;
    // A second, stricter check applies only on this branch
    if (seed >= 0L && !altFlag && actual >= minimum) {
      Object[] callArgs = Invoker.noArgs();
      Method method = Invoker.method(8193774814692882617L, seed);
      try {
        // Example: with a positive seed and altFlowFlag false, a first result of 1 passes the
        // first check. A second result of 1 then fails the check against 2 and throws.
        actual = (Integer) method.invoke(value, callArgs);
        minimum = 2;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    if (actual < minimum) {
      throw unwrap(new IllegalArgumentException("" + invalidValue + decryptString(-1227994830 - -3321, 1227994830 - 10308, (int) seed)));
    }
  }

  /**
   * Requires minValue to pass the first reflected check and rnd to be non-null. certainty limits
   * how many draw rounds can be counted. The result is either an early ProbablePrime from a
   * reflected static factory or one built after a draw is rejected or the rounds run out.
   * Exceptions from reflected targets are unwrapped from InvocationTargetException, so callers see
   * the original type.
   */
  public static ProbablePrime generateProbablePrime(BigInteger minValue,
                                                    SecureRandom rnd,
                                                    long seed,
                                                    int certainty) throws Throwable {
    // Both keys are fixed XOR transforms of seed, so a given seed always yields the same pair.
    // validateKey goes only to the first check, and randomKey goes to every draw.
    long validateKey = seed ^ 0x69a278ca53fdL;
    long randomKey = seed ^ 0x126356d50eebL;
    // Captured once in a local, so every branch below in this call sees the same value.
    boolean flag = ProbablePrime.flowFlag();
    Object[] callArgs;
    Method method;

    // The check on minValue runs before the null test on rnd. When both inputs are bad, the
    // minValue failure is the one reported.
    callArgs = Invoker.args(minValue, decryptString(-838585860 - 11303, -838585860 - -6875, (int) seed), validateKey);
    method = Invoker.method(2720622993607885624L, seed);
    try {
      method.invoke(null, callArgs);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
    if (rnd == null) {
      throw new IllegalArgumentException(decryptString(-838585860 - 11304, -838585860 - -14644, (int) seed));
    }

    int actual;
    int expected;
    // With a negative seed or flag false, certainty itself is compared with 1, so certainty 1
    // takes the early return. Otherwise certainty below 1 is rejected. Then an Integer from
    // minValue is compared with 2 for a positive seed or with 1 for seed zero.
    if (seed < 0L || !flag) {
      actual = certainty;
      expected = 1;
    } else {
      if (certainty < 1) {
        throw unwrap(new IllegalArgumentException(decryptString(-838585860 - 11301, 838585860 - 3966, (int) seed)));
      }
      callArgs = Invoker.noArgs();
      method = Invoker.method(2471151741186730820L, seed);
      try {
        actual = (Integer) method.invoke(minValue, callArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      expected = seed > 0L ? 2 : 1;
    }
    // A match ends the call at once with the no-arg factory's result, and nothing is drawn from
    // rnd.
    if (actual == expected) {
      callArgs = Invoker.noArgs();
      method = Invoker.method(2720875841122671865L, seed);
      try {
        return (ProbablePrime) method.invoke(null, callArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    if (seed < 0L || flag) {
      // bit is 0 for every non-negative seed. For a negative seed it is 1 when flag is set and 0
      // when it is not; for example, seed -5 with flag false gives 0.
      int bit = seed >= 0L ? 0 : (flag ? 1 : 0);
      callArgs = Invoker.args(bit);
      method = Invoker.method(2470846544795725252L, seed);
      boolean bitSet;
      try {
        bitSet = ((Boolean) method.invoke(minValue, callArgs)).booleanValue();
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A false Boolean from minValue with this bit ends the call with the one-argument factory
      // applied to the static field's value. A true result falls through to the rounds.
      if (!bitSet) {
        callArgs = Invoker.args(Invoker.field(2720750610683344217L, seed).get(null));
        method = Invoker.method(2721009142333823254L, seed);
        try {
          return (ProbablePrime) method.invoke(null, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    }

    // pivot and randomBound come from the same reflected method on minValue, applied to two
    // different static fields. shift is derived from pivot, and exponent from pivot and shift. All
    // four are computed once here and reused by every round.
    callArgs = Invoker.args(Invoker.field(2720937573184489024L, seed).get(null));
    method = Invoker.method(2670911802197435108L, seed);
    BigInteger pivot;
    try {
      pivot = (BigInteger) method.invoke(minValue, callArgs);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
    callArgs = Invoker.args(Invoker.field(2720750610683344217L, seed).get(null));
    method = Invoker.method(2670911802197435108L, seed);
    BigInteger randomBound;
    try {
      randomBound = (BigInteger) method.invoke(minValue, callArgs);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
    callArgs = Invoker.noArgs();
    method = Invoker.method(2721126769324015331L, seed);
    int shift;
    try {
      shift = (Integer) method.invoke(pivot, callArgs);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
    callArgs = Invoker.args(shift);
    method = Invoker.method(2470978327288877081L, seed);
    BigInteger exponent;
    try {
      exponent = (BigInteger) method.invoke(pivot, callArgs);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }

    // round counts accepted draws. It is incremented only at the three accept points below. The
    // rounds label lets the nested loops abandon the current draw and start a fresh one.
    int round = 0;
    rounds:
    while (true) {
      Object drawn = null;
      boolean exhausted;
      // A new value is drawn only while round < certainty. For example, certainty 0, which can
      // reach here when seed is negative or flag is false, sends the first pass straight to the
      // exhausted branch.
      if (round < certainty) {
        callArgs = Invoker.args(Invoker.field(2720750610683344217L, seed).get(null), randomBound, rnd, randomKey);
        method = Invoker.method(2670804689098366777L, seed);
        try {
          drawn = method.invoke(null, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        exhausted = false;
      } else {
        exhausted = true;
      }
      // The inner loop handles one draw. Its continue statements re-enter it with exhausted
      // possibly set, while continue rounds starts a new draw.
      while (true) {
        if (exhausted) {
          callArgs = Invoker.noArgs();
          method = Invoker.method(2720875841122671865L, seed);
          try {
            drawn = (ProbablePrime) method.invoke(null, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // For a non-negative seed, the exhausted factory result is the method's return value.
          // For a negative seed, exhausted is cleared and the inner loop re-enters with drawn
          // holding that result.
          if (seed >= 0L) {
            return (ProbablePrime) drawn;
          }
          exhausted = false;
          continue;
        }
        BigInteger base = (BigInteger) drawn;
        callArgs = Invoker.args(minValue);
        // reduced is derived from the drawn base and minValue. It is reused below as the starting
        // point for x.
        method = Invoker.method(2721045984363148718L, seed);
        BigInteger reduced;
        try {
          reduced = (BigInteger) method.invoke(base, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        BigInteger x;
        // A negative seed uses reduced as x directly. Otherwise x comes from the three-argument
        // reflected call on target, with power and minValue.
        if (seed < 0L) {
          x = reduced;
        } else {
          BigInteger power = (BigInteger) Invoker.field(2720937573184489024L, seed).get(null);
          BigInteger target = reduced;
          // With flag set, a reduced value comparing greater than the static field's value ends
          // the call with the one-argument factory applied to reduced. Otherwise the call switches
          // to base and exponent.
          if (flag) {
            callArgs = Invoker.args(power);
            method = Invoker.method(2470892180874589313L, seed);
            int comparison;
            try {
              comparison = (Integer) method.invoke(reduced, callArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (comparison > 0) {
              callArgs = Invoker.args(reduced);
              method = Invoker.method(2721009142333823254L, seed);
              try {
                return (ProbablePrime) method.invoke(null, callArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            target = base;
            power = exponent;
          }
          callArgs = Invoker.args(power, minValue);
          method = Invoker.method(2471315468803228122L, seed);
          try {
            x = (BigInteger) method.invoke(target, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        // Here flag can be set only together with a negative seed. In that case the draw is
        // dropped without counting a round. When flag is false, exhausted is set, so the next
        // inner pass ends the loop.
        if (seed < 0L || !flag) {
          if (flag) {
            continue rounds;
          }
          exhausted = true;
          continue;
        }

        // From here on, seed is non-negative and flag is set. If x matches the static field, the
        // draw is counted and a new one starts.
        callArgs = Invoker.args(Invoker.field(2720937573184489024L, seed).get(null));
        method = Invoker.method(2470517844197538199L, seed);
        boolean isOne;
        try {
          isOne = (Boolean) method.invoke(x, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (isOne) {
          round++;
          continue rounds;
        }
        callArgs = Invoker.args(pivot);
        method = Invoker.method(2470517844197538199L, seed);
        boolean isPivot;
        try {
          isPivot = ((Boolean) method.invoke(x, callArgs)).booleanValue();
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // A pivot match counts only for a positive seed. With seed zero the draw falls through to
        // the stepping loop.
        if (isPivot && seed > 0L) {
          round++;
          continue rounds;
        }

        // Repeated squaring; previous keeps the last value that matched neither check
        BigInteger previous = x;
        // For a positive seed, step is bounded by shift. For example, shift 3 allows two
        // applications (steps 1 and 2) before step 3 breaks unmatched. With seed zero, the first
        // pass breaks right after the pivot test.
        int step = 1;
        boolean matched;
        while (true) {
          // The same three-argument reflected method used for x is applied again, with the field
          // value and minValue, replacing x each time.
          if (step < shift) {
            callArgs = Invoker.args(Invoker.field(2720750610683344217L, seed).get(null), minValue);
            method = Invoker.method(2471315468803228122L, seed);
            try {
              x = (BigInteger) method.invoke(x, callArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } else if (seed > 0L) {
            matched = false;
            break;
          }
          callArgs = Invoker.args(pivot);
          method = Invoker.method(2470517844197538199L, seed);
          boolean atPivot;
          try {
            atPivot = ((Boolean) method.invoke(x, callArgs)).booleanValue();
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // matched takes the pivot result, so with seed zero a single test decides the outcome.
          if (seed == 0L || atPivot) {
            matched = atPivot;
            break;
          }
          callArgs = Invoker.args(Invoker.field(2720937573184489024L, seed).get(null));
          method = Invoker.method(2470517844197538199L, seed);
          boolean atOne;
          try {
            atOne = ((Boolean) method.invoke(x, callArgs)).booleanValue();
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // A field match ends the loop unmatched. previous still holds the value from before this
          // step, because the assignment below is skipped.
          if (atOne) {
            matched = false;
            break;
          }
          previous = x;
          step++;
        }
        // A pivot hit inside the loop counts the round in the same way as the earlier checks.
        if (matched) {
          round++;
          continue rounds;
        }

        // After an unmatched exit, if x is not the field value, the method is applied once more.
        // previous becomes x, then the new value unless that value matches the field.
        callArgs = Invoker.args(Invoker.field(2720937573184489024L, seed).get(null));
        method = Invoker.method(2470517844197538199L, seed);
        boolean settled;
        try {
          settled = ((Boolean) method.invoke(x, callArgs)).booleanValue();
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!settled) {
          previous = x;
          callArgs = Invoker.args(Invoker.field(2720750610683344217L, seed).get(null), minValue);
          method = Invoker.method(2471315468803228122L, seed);
          BigInteger squared;
          try {
            squared = (BigInteger) method.invoke(x, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          callArgs = Invoker.args(Invoker.field(2720937573184489024L, seed).get(null));
          method = Invoker.method(2470517844197538199L, seed);
          boolean squaredIsOne;
          try {
            squaredIsOne = ((Boolean) method.invoke(squared, callArgs)).booleanValue();
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!squaredIsOne) {
            previous = squared;
          }
        }

        // previous is transformed with the field value by the method that produced pivot, then
        // reduced with minValue. The comparison below then chooses which factory builds the
        // result.
        callArgs = Invoker.args(Invoker.field(2720937573184489024L, seed).get(null));
        method = Invoker.method(2670911802197435108L, seed);
        Object difference;
        try {
          difference = method.invoke(previous, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        callArgs = Invoker.args(minValue);
        method = Invoker.method(2721045984363148718L, seed);
        try {
          reduced = (BigInteger) method.invoke(difference, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        callArgs = Invoker.args(Invoker.field(2720937573184489024L, seed).get(null));
        method = Invoker.method(2470892180874589313L, seed);
        int comparison;
        try {
          comparison = (Integer) method.invoke(reduced, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // A comparison of zero or less returns the no-arg factory keyed 2721279450654090898. Every
        // path from here returns, so an unmatched draw ends generation instead of starting another
        // round.
        if (comparison <= 0) {
          callArgs = Invoker.noArgs();
          method = Invoker.method(2721279450654090898L, seed);
          try {
            return (ProbablePrime) method.invoke(null, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // A positive comparison returns the one-argument factory's result for the reduced value.
        callArgs = Invoker.args(reduced);
        method = Invoker.method(2721009142333823254L, seed);
        Object outcome;
        try {
          outcome = method.invoke(null, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return (ProbablePrime) outcome;
      }
    }
  }

  /**
   * Returns its argument unchanged, so each throw site raises exactly the exception it built.
   */
  private static IllegalArgumentException unwrap(IllegalArgumentException e) {
    return e;
  }

  /**
   * Decodes the string at the slot selected by the arguments and caches it.
   */
  private static String decryptString(int encryptedValue, int seed, int codeBase) {
    // The slot is encryptedValue XOR codeBase XOR 9465, masked to 16 bits. It must fall in 0 to 3,
    // since both tables hold four entries. For example, if encryptedValue ^ codeBase is 9466, the
    // slot is 9466 ^ 9465 = 3.
    encryptedValue ^= codeBase;
    encryptedValue ^= 9465;
    encryptedValue &= 65535;
    // Each slot is decoded at most once. Later calls return the cached, interned string.
    if (decryptedStrings[encryptedValue] == null) {
      char[] chars = strings[encryptedValue].toCharArray();
      // The low byte of the first char selects a substitute value. The cases cover 0 through 254,
      // so the default applies only to 255.
      int value = chars[0] & 255;
      switch (value) {
      case 0:
        value = 56;
        break;
      case 1:
        value = 121;
        break;
      case 2:
        value = 54;
        break;
      case 3:
        value = 244;
        break;
      case 4:
        value = 138;
        break;
      case 5:
        value = 66;
        break;
      case 6:
        value = 8;
        break;
      case 7:
        value = 48;
        break;
      case 8:
        value = 34;
        break;
      case 9:
        value = 237;
        break;
      case 10:
        value = 110;
        break;
      case 11:
        value = 3;
        break;
      case 12:
        value = 72;
        break;
      case 13:
        value = 187;
        break;
      case 14:
        value = 215;
        break;
      case 15:
        value = 88;
        break;
      case 16:
        value = 217;
        break;
      case 17:
        value = 22;
        break;
      case 18:
        value = 165;
        break;
      case 19:
        value = 172;
        break;
      case 20:
        value = 47;
        break;
      case 21:
        value = 214;
        break;
      case 22:
        value = 136;
        break;
      case 23:
        value = 166;
        break;
      case 24:
        value = 129;
        break;
      case 25:
        value = 196;
        break;
      case 26:
        value = 120;
        break;
      case 27:
        value = 224;
        break;
      case 28:
        value = 30;
        break;
      case 29:
        value = 73;
        break;
      case 30:
        value = 239;
        break;
      case 31:
        value = 246;
        break;
      case 32:
        value = 160;
        break;
      case 33:
        value = 203;
        break;
      case 34:
        value = 149;
        break;
      case 35:
        value = 113;
        break;
      case 36:
        value = 36;
        break;
      case 37:
        value = 164;
        break;
      case 38:
        value = 42;
        break;
      case 39:
        value = 81;
        break;
      case 40:
        value = 171;
        break;
      case 41:
        value = 13;
        break;
      case 42:
        value = 184;
        break;
      case 43:
        value = 221;
        break;
      case 44:
        value = 10;
        break;
      case 45:
        value = 192;
        break;
      case 46:
        value = 6;
        break;
      case 47:
        value = 143;
        break;
      case 48:
        value = 147;
        break;
      case 49:
        value = 162;
        break;
      case 50:
        value = 95;
        break;
      case 51:
        value = 210;
        break;
      case 52:
        value = 103;
        break;
      case 53:
        value = 19;
        break;
      case 54:
        value = 107;
        break;
      case 55:
        value = 93;
        break;
      case 56:
        value = 96;
        break;
      case 57:
        value = 226;
        break;
      case 58:
        value = 163;
        break;
      case 59:
        value = 199;
        break;
      case 60:
        value = 85;
        break;
      case 61:
        value = 247;
        break;
      case 62:
        value = 208;
        break;
      case 63:
        value = 127;
        break;
      case 64:
        value = 35;
        break;
      case 65:
        value = 102;
        break;
      case 66:
        value = 218;
        break;
      case 67:
        value = 111;
        break;
      case 68:
        value = 161;
        break;
      case 69:
        value = 32;
        break;
      case 70:
        value = 154;
        break;
      case 71:
        value = 70;
        break;
      case 72:
        value = 108;
        break;
      case 73:
        value = 74;
        break;
      case 74:
        value = 25;
        break;
      case 75:
        value = 155;
        break;
      case 76:
        value = 0;
        break;
      case 77:
        value = 255;
        break;
      case 78:
        value = 76;
        break;
      case 79:
        value = 132;
        break;
      case 80:
        value = 242;
        break;
      case 81:
        value = 49;
        break;
      case 82:
        value = 232;
        break;
      case 83:
        value = 204;
        break;
      case 84:
        value = 17;
        break;
      case 85:
        value = 11;
        break;
      case 86:
        value = 197;
        break;
      case 87:
        value = 7;
        break;
      case 88:
        value = 112;
        break;
      case 89:
        value = 167;
        break;
      case 90:
        value = 195;
        break;
      case 91:
        value = 211;
        break;
      case 92:
        value = 39;
        break;
      case 93:
        value = 55;
        break;
      case 94:
        value = 9;
        break;
      case 95:
        value = 124;
        break;
      case 96:
        value = 141;
        break;
      case 97:
        value = 100;
        break;
      case 98:
        value = 169;
        break;
      case 99:
        value = 145;
        break;
      case 100:
        value = 53;
        break;
      case 101:
        value = 245;
        break;
      case 102:
        value = 104;
        break;
      case 103:
        value = 183;
        break;
      case 104:
        value = 33;
        break;
      case 105:
        value = 12;
        break;
      case 106:
        value = 90;
        break;
      case 107:
        value = 94;
        break;
      case 108:
        value = 216;
        break;
      case 109:
        value = 71;
        break;
      case 110:
        value = 126;
        break;
      case 111:
        value = 97;
        break;
      case 112:
        value = 206;
        break;
      case 113:
        value = 213;
        break;
      case 114:
        value = 1;
        break;
      case 115:
        value = 50;
        break;
      case 116:
        value = 178;
        break;
      case 117:
        value = 68;
        break;
      case 118:
        value = 64;
        break;
      case 119:
        value = 234;
        break;
      case 120:
        value = 151;
        break;
      case 121:
        value = 222;
        break;
      case 122:
        value = 101;
        break;
      case 123:
        value = 189;
        break;
      case 124:
        value = 43;
        break;
      case 125:
        value = 152;
        break;
      case 126:
        value = 202;
        break;
      case 127:
        value = 158;
        break;
      case 128:
        value = 159;
        break;
      case 129:
        value = 117;
        break;
      case 130:
        value = 83;
        break;
      case 131:
        value = 219;
        break;
      case 132:
        value = 230;
        break;
      case 133:
        value = 99;
        break;
      case 134:
        value = 181;
        break;
      case 135:
        value = 134;
        break;
      case 136:
        value = 65;
        break;
      case 137:
        value = 45;
        break;
      case 138:
        value = 27;
        break;
      case 139:
        value = 77;
        break;
      case 140:
        value = 58;
        break;
      case 141:
        value = 82;
        break;
      case 142:
        value = 59;
        break;
      case 143:
        value = 190;
        break;
      case 144:
        value = 205;
        break;
      case 145:
        value = 67;
        break;
      case 146:
        value = 116;
        break;
      case 147:
        value = 176;
        break;
      case 148:
        value = 249;
        break;
      case 149:
        value = 5;
        break;
      case 150:
        value = 79;
        break;
      case 151:
        value = 173;
        break;
      case 152:
        value = 240;
        break;
      case 153:
        value = 220;
        break;
      case 154:
        value = 180;
        break;
      case 155:
        value = 177;
        break;
      case 156:
        value = 26;
        break;
      case 157:
        value = 125;
        break;
      case 158:
        value = 170;
        break;
      case 159:
        value = 2;
        break;
      case 160:
        value = 119;
        break;
      case 161:
        value = 248;
        break;
      case 162:
        value = 140;
        break;
      case 163:
        value = 139;
        break;
      case 164:
        value = 250;
        break;
      case 165:
        value = 37;
        break;
      case 166:
        value = 227;
        break;
      case 167:
        value = 114;
        break;
      case 168:
        value = 241;
        break;
      case 169:
        value = 20;
        break;
      case 170:
        value = 44;
        break;
      case 171:
        value = 194;
        break;
      case 172:
        value = 87;
        break;
      case 173:
        value = 75;
        break;
      case 174:
        value = 193;
        break;
      case 175:
        value = 92;
        break;
      case 176:
        value = 252;
        break;
      case 177:
        value = 28;
        break;
      case 178:
        value = 130;
        break;
      case 179:
        value = 188;
        break;
      case 180:
        value = 15;
        break;
      case 181:
        value = 150;
        break;
      case 182:
        value = 46;
        break;
      case 183:
        value = 62;
        break;
      case 184:
        value = 238;
        break;
      case 185:
        value = 86;
        break;
      case 186:
        value = 109;
        break;
      case 187:
        value = 146;
        break;
      case 188:
        value = 115;
        break;
      case 189:
        value = 118;
        break;
      case 190:
        value = 131;
        break;
      case 191:
        value = 123;
        break;
      case 192:
        value = 243;
        break;
      case 193:
        value = 89;
        break;
      case 194:
        value = 29;
        break;
      case 195:
        value = 84;
        break;
      case 196:
        value = 23;
        break;
      case 197:
        value = 251;
        break;
      case 198:
        value = 201;
        break;
      case 199:
        value = 200;
        break;
      case 200:
        value = 254;
        break;
      case 201:
        value = 209;
        break;
      case 202:
        value = 60;
        break;
      case 203:
        value = 168;
        break;
      case 204:
        value = 41;
        break;
      case 205:
        value = 31;
        break;
      case 206:
        value = 228;
        break;
      case 207:
        value = 137;
        break;
      case 208:
        value = 16;
        break;
      case 209:
        value = 236;
        break;
      case 210:
        value = 69;
        break;
      case 211:
        value = 91;
        break;
      case 212:
        value = 212;
        break;
      case 213:
        value = 14;
        break;
      case 214:
        value = 179;
        break;
      case 215:
        value = 231;
        break;
      case 216:
        value = 80;
        break;
      case 217:
        value = 40;
        break;
      case 218:
        value = 191;
        break;
      case 219:
        value = 128;
        break;
      case 220:
        value = 38;
        break;
      case 221:
        value = 225;
        break;
      case 222:
        value = 122;
        break;
      case 223:
        value = 174;
        break;
      case 224:
        value = 223;
        break;
      case 225:
        value = 106;
        break;
      case 226:
        value = 153;
        break;
      case 227:
        value = 21;
        break;
      case 228:
        value = 144;
        break;
      case 229:
        value = 186;
        break;
      case 230:
        value = 235;
        break;
      case 231:
        value = 135;
        break;
      case 232:
        value = 198;
        break;
      case 233:
        value = 61;
        break;
      case 234:
        value = 18;
        break;
      case 235:
        value = 156;
        break;
      case 236:
        value = 52;
        break;
      case 237:
        value = 182;
        break;
      case 238:
        value = 207;
        break;
      case 239:
        value = 148;
        break;
      case 240:
        value = 133;
        break;
      case 241:
        value = 157;
        break;
      case 242:
        value = 233;
        break;
      case 243:
        value = 51;
        break;
      case 244:
        value = 105;
        break;
      case 245:
        value = 253;
        break;
      case 246:
        value = 24;
        break;
      case 247:
        value = 98;
        break;
      case 248:
        value = 175;
        break;
      case 249:
        value = 78;
        break;
      case 250:
        value = 229;
        break;
      case 251:
        value = 185;
        break;
      case 252:
        value = 57;
        break;
      case 253:
        value = 4;
        break;
      case 254:
        value = 63;
        break;
      default:
        value = 142;
      }
      // a and b start from the low and high bytes of seed ^ codeBase, each minus the substitute
      // modulo 256. For example, a low byte of 10 with substitute 20 gives -10 + 256 = 246.
      int rnd = value;
      int j1 = (seed ^ codeBase);
      int a = (j1 & 255) - rnd;
      if (a < 0)
        a += 256;
      // The 65535 mask and the shift by 8 take bits 8 to 15, so b also lands in 0 to 255 after the
      // wrap.
      int b = ((j1 & 65535) >>> 8) - rnd;
      if (b < 0)
        b += 256;

      // Even positions use a and odd positions use b, starting with the first char itself. Both
      // keys stay below 256, so only the low byte of each char changes.
      for (int i = 0; i < chars.length; i++) {
        if ((i % 2) == 0) {
          chars[i] ^= a;
          // The key is rotated left by 5 within 8 bits and XORed with the char just decoded, so
          // later keys depend on earlier output. For example, a = 8 gives (256 | 1) = 257, and the
          // &255 leaves 1 XOR that byte.
          a = ((a << 5) | (a >>> 3));
          a ^= (chars[i] & 255);
          a &= 255;
        } else {
          chars[i] ^= b;
          b = ((b << 5) | (b >>> 3));
          b ^= (chars[i] & 255);
          b &= 255;
        }
      }

      decryptedStrings[encryptedValue] = new String(chars).intern();
    }

    return decryptedStrings[encryptedValue];
  }

  /**
   * Encoded entries written once by the static initializer and read by decryptString by slot.
   */
  private final static String strings[];
  /**
   * Cache parallel to strings. An entry stays null until its slot is first decoded.
   */
  private final static String decryptedStrings[];
  /**
   * Assigned in the static initializer from one reflected static method called with 1L.
   */
  private final static BigInteger FIRST;
  /**
   * Assigned from the same reflected method called with 2L.
   */
  private final static BigInteger SECOND;
  /**
   * Assigned from the same reflected method called with 3L.
   */
  private final static BigInteger THIRD;

  static {
    try {
      // lookupKey serves as the seed for all three Invoker lookups below.
      long lookupKey = 10382570299597L;
      // Holds four entries, so the two blocks together must yield at most four chunks.
      String[] decoded = new String[4];
      int count = 0;
      // Two packed blocks of length-prefixed chunks, each masked with its own key
      String packed = "";
      int packedLength = ""
              .length();
      // The first chunk's length is 9 ('\t'). offset starts at -1 so the increment lands on 0.
      // After each chunk, the next increment skips the length char that was read at offset.
      int chunkLength = '\t';
      int key = 92;
      int offset = -1;
      boolean secondBlock = false;
      while (true) {
        offset++;
        char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
        int pos = 0;
        do {
          int mask;
          // The mask cycles with period 7 and is XORed with the block key. For example, position 0
          // with key 92 XORs each char with 92 ^ 120 = 36.
          switch (pos % 7) {
            case 0:
              mask = 120;
              break;
            case 1:
              mask = 97;
              break;
            case 2:
              mask = 97;
              break;
            case 3:
              mask = 55;
              break;
            case 4:
              mask = 67;
              break;
            case 5:
              mask = 99;
              break;
            default:
              mask = 107;
              break;
          }
          chars[pos] = (char) (chars[pos] ^ (key ^ mask));
          pos++;
        } while (pos < chars.length);
        decoded[count++] = new String(chars).intern();
        offset += chunkLength;
        // While chars remain, the char at offset gives the next chunk's length, and the loop reads
        // that chunk starting just after it.
        if (offset < packedLength) {
          chunkLength = packed.charAt(offset);
          continue;
        }
        if (secondBlock)
          break;
        packed = "";
        packedLength = ""
                .length();
        chunkLength = '\u0018';
        offset = -1;
        key = 76;
        secondBlock = true;
      }
      // Both tables have four slots, so the indices that decryptString computes refer to the same
      // entry in each.
      strings = decoded;
      decryptedStrings = new String[4];

      // The three constants are obtained after the string tables exist. Any failure here still
      // leaves the class uninitialized through the catch below.
      Object[] callArgs = Invoker.args(1L);
      Method method = Invoker.method(2591542676133377128L, lookupKey);
      BigInteger value;
      try {
        value = (BigInteger) method.invoke(null, callArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      FIRST = value;

      callArgs = Invoker.args(2L);
      method = Invoker.method(2591542676133377128L, lookupKey);
      try {
        value = (BigInteger) method.invoke(null, callArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      SECOND = value;

      callArgs = Invoker.args(3L);
      method = Invoker.method(2591542676133377128L, lookupKey);
      try {
        value = (BigInteger) method.invoke(null, callArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      THIRD = value;
    } catch (Throwable thrown) {
      // A non-Error thrown here ends class initialization, and the JVM reports it wrapped in
      // ExceptionInInitializerError. The throw keyword lets the compiler see the block end
      // abruptly, which it needs to accept that the final fields are assigned.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The unchecked cast to T is erased, so any Throwable, checked or not, escapes without being
   * declared. The method never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
