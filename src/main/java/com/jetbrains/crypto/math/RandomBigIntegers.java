/*
 * Provides static BigInteger helpers: a random value between two bounds, a random value of a given
 * bit count, and two routines that check an odd, positive modulus, bring a value into its range
 * and hand word arrays to further routines. Most BigInteger operations and helper calls go through
 * methods and fields that ReflectionHelper looks up by a numeric id and the caller's key. A static
 * initializer unpacks two string tables, then fills the constants and bitLength from looked-up
 * calls; decodeString later turns table entries into messages and the hex constant on demand,
 * caching each one. Every caught Throwable leaves through rethrow unchanged, after any
 * InvocationTargetException has been unwrapped.
 */
package com.jetbrains.crypto.math;

import com.intellij.ide.counter.EventGroup;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Holds only static members and cannot be subclassed. All constants are set once in the static
 * initializer; if any step there throws, class initialization fails, and later uses of the class
 * in the same JVM fail too.
 */
public final class RandomBigIntegers {
    /**
     * Comes from the looked-up static call with argument 0L; the four BigInteger constants from
     * lookups use the same id and key and differ only in the argument, 0 through 3.
     */
    public static final BigInteger FIRST_CONSTANT;
    public static final BigInteger SECOND_CONSTANT;
    public static final BigInteger THIRD_CONSTANT;
    private static final BigInteger FOURTH_CONSTANT;
    private static final BigInteger HEX_CONSTANT;
    /**
     * Holds the int returned by a looked-up instance method on the object that the call with
     * argument 743L produced; it is the last field the initializer assigns.
     */
    private static final int bitLength;
    /**
     * Filled by the static initializer with the unpacked but still encoded entries; decodeString
     * indexes it by a computed slot.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache that parallels encodedStrings: a null slot means that entry has not been decoded
     * yet.
     */
    private static final String[] decodedStrings;

    static {
        try {
            // Passed to every ReflectionHelper lookup in the initializer and, cast to int, to
            // decodeString.
            long key = 116119188413724L;
            String[] strings = new String[8];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            // Length of the first chunk; each later chunk length is read from the character just
            // after the previous chunk.
            char chunkLength = '#';
            int position = -1;
            // XOR base for the first table. Each char is XORed with xorKey ^ mask, so the same
            // seven-mask cycle yields different results per table.
            int xorKey = 69;
            // Set once the first table is used up; the loop ends when the second table is used up
            // as well.
            boolean secondPart = false;
            // Unpacks the two length-prefixed string tables.
            while (true) {
                // Steps past the length character; starting from -1 makes the first chunk begin at
                // index 0.
                position++;
                // Takes exactly chunkLength characters from the current position.
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by position within the chunk, so index
                    // 7 reuses the mask of index 0.
                    switch (index % 7) {
                        case 0:
                            mask = 78;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 69;
                            break;
                        case 4:
                            mask = 52;
                            break;
                        case 5:
                            mask = 75;
                            break;
                        default:
                            mask = 12;
                            break;
                    }
                    // A plain XOR, so applying the same combined mask again would restore the
                    // character.
                    chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                    index++;
                } while (index < chars.length);
                // Both tables share the strings array and its count, so together they can hold at
                // most 8 entries; a ninth would overflow the array.
                strings[count++] = new String(chars).intern();
                // Worked trace: with a first length of 3, the chunk is indices 0..2, index 3 holds
                // the next length n, and after position++ the next chunk is indices 4..3+n.
                if ((position += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(position);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                // Switches to the second table with its own text, a new first length and xorKey
                // 23; position goes back to -1 so the next pass starts at index 0.
                packed = "";
                packedLength = "".length();
                chunkLength = '\u001c';
                position = -1;
                xorKey = 23;
                secondPart = true;
            }
            encodedStrings = strings;
            decodedStrings = new String[8];

            // Method.invoke takes an Object[], so the long is boxed into a one-element array.
            Object[] firstArgs = ReflectionHelper.args(0L);
            Method firstLookup = ReflectionHelper.method(2172532413415147961L, key);
            BigInteger first;
            try {
                // The receiver is null, so the looked-up method has to be static; the cast throws
                // ClassCastException if the call returns anything but a BigInteger.
                first = (BigInteger) firstLookup.invoke(null, firstArgs);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the looked-up method's own exception reaches
                // the outer catch; the same pattern follows every reflective call in this class.
                throw e.getTargetException();
            }
            FIRST_CONSTANT = first;

            Object[] secondArgs = ReflectionHelper.args(1L);
            Method secondLookup = ReflectionHelper.method(2172532413415147961L, key);
            BigInteger second;
            try {
                second = (BigInteger) secondLookup.invoke(null, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SECOND_CONSTANT = second;

            Object[] thirdArgs = ReflectionHelper.args(2L);
            Method thirdLookup = ReflectionHelper.method(2172532413415147961L, key);
            BigInteger third;
            try {
                third = (BigInteger) thirdLookup.invoke(null, thirdArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            THIRD_CONSTANT = third;

            Object[] fourthArgs = ReflectionHelper.args(3L);
            Method fourthLookup = ReflectionHelper.method(2172532413415147961L, key);
            BigInteger fourth;
            try {
                fourth = (BigInteger) fourthLookup.invoke(null, fourthArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            FOURTH_CONSTANT = fourth;

            // Parsed in base 16. A decoded entry with a non-hex character would make the
            // constructor throw NumberFormatException, and class initialization would fail.
            HEX_CONSTANT = new BigInteger(decodeString(452584710 + 17944, -452584710 + -(char) -26839, (int) key), 16);

            // The object this call returns is used only as the receiver of the next lookup, whose
            // int result becomes bitLength.
            Object[] holderArgs = ReflectionHelper.args(743L);
            Method holderLookup = ReflectionHelper.method(2172532413415147961L, key);
            Object holder;
            try {
                holder = holderLookup.invoke(null, holderArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] sizeArgs = ReflectionHelper.noArgs();
            Method sizeLookup = ReflectionHelper.method(2196430919114151796L, key);
            int size;
            try {
                size = (Integer) sizeLookup.invoke(holder, sizeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            bitLength = size;
        } catch (Throwable thrown) {
            // rethrow throws the caught object itself; the JVM wraps any non-Error thrown from a
            // static initializer in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * On the sampling path a candidate is returned only when it compares at least min and at most
     * max. Equal bounds return min without drawing randomness, and a min above max raises
     * IllegalArgumentException; both outcomes need a non-negative key and a non-null flowState.
     */
    public static BigInteger randomBelow(BigInteger min, BigInteger max, SecureRandom random, long key) {
        try {
            // XOR with zero leaves rangeKey equal to key; it is forwarded when the range is
            // shifted to start at zero.
            long rangeKey = key ^ 0L;
            // Derived key for the random-draw lookups below, whose argument list (long, int,
            // SecureRandom) matches randomBits.
            long bitsKey = key ^ 0x5e63344310e8L;
            // Control-flow state; several branches depend on whether it is null.
            int[] flowState = FlowGuard.state();
            Object[] compareArgs = ReflectionHelper.args(max);
            // The int this call returns, made on min with max, is read below as a comparison: zero
            // returns min, a positive value throws, and a negative value goes on to sampling.
            Method compareMinMax = ReflectionHelper.method(3215936527024847466L, key);
            int comparison;
            try {
                comparison = (Integer) compareMinMax.invoke(min, compareArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            int minBits = comparison;
            // Taken only for a non-negative key with a non-null flowState; other combinations skip
            // these bound checks.
            if (key >= 0L && flowState != null) {
                if (minBits >= 0) {
                    // Reached only when comparison is zero, meaning equal bounds; a positive
                    // comparison falls through to the exception.
                    if (comparison <= 0) {
                        return min;
                    }
                    throw passThrough(new IllegalArgumentException(decodeString(-1731172560 - -(char) -19822,
                            -1731172560 - -(char) -9777, (int) key)));
                }
                Object[] minLengthArgs = ReflectionHelper.noArgs();
                Method minLength = ReflectionHelper.method(3215668029691061679L, key);
                try {
                    // From here minBits holds the int from the looked-up method on min, which is
                    // compared with half of the matching figure for max below.
                    minBits = (Integer) minLength.invoke(min, minLengthArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // maxBits first holds flowState only so it can be tested for null; on the non-null
            // path it is replaced by the int from the looked-up call on max.
            Object maxBits = flowState;
            int attempt;
            // With flowState null and a non-negative key, attempt starts from the raw comparison
            // value instead of zero.
            if (key >= 0L && maxBits == null) {
                attempt = minBits;
            } else {
                if (key >= 0L) {
                    Object[] maxLengthArgs = ReflectionHelper.noArgs();
                    Method maxLength = ReflectionHelper.method(3215668029691061679L, key);
                    try {
                        maxBits = maxLength.invoke(max, maxLengthArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                int maxBitLength = (Integer) maxBits;
                // Worked numbers: a min figure of 100 against a max figure of 150 gives 100 > 75,
                // so the shifted draw is used. With 40 against 150 the code falls to the sampling
                // loop.
                if (minBits > maxBitLength / 2) {
                    // This static field, read through ReflectionHelper, becomes the lower bound of
                    // the shifted draw.
                    Object zero = ReflectionHelper.field(3168936920675907466L, key).get(null);
                    Object[] subtractArgs = ReflectionHelper.args(min);
                    Method subtract = ReflectionHelper.method(3169388727247399951L, key);
                    Object difference;
                    try {
                        difference = subtract.invoke(max, subtractArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // These four arguments follow this method's own parameter order (BigInteger,
                    // BigInteger, SecureRandom, long), and rangeKey equals key.
                    Object[] rangeArgs = ReflectionHelper.args(zero, difference, random, rangeKey);
                    Method inRange = ReflectionHelper.method(3169277213358084562L, key);
                    Object offset;
                    try {
                        offset = inRange.invoke(null, rangeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] addArgs = ReflectionHelper.args(min);
                    Method add = ReflectionHelper.method(3215624654524331838L, key);
                    try {
                        // The looked-up call on the drawn offset with min produces the returned
                        // value.
                        return (BigInteger) add.invoke(offset, addArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                attempt = 0;
            }
            retry:
            while (true) {
                Object current = null;
                boolean useRange;
                // After 1000 rejected candidates the loop stops sampling the full width and
                // switches to the range-based draw, so rejection cannot go on without end.
                if (attempt < 1000) {
                    Object[] lengthArgs = ReflectionHelper.noArgs();
                    Method maxLength = ReflectionHelper.method(3215668029691061679L, key);
                    try {
                        current = maxLength.invoke(max, lengthArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    useRange = false;
                } else {
                    // Entered at once if attempt already starts at 1000 or more.
                    useRange = true;
                }
                while (true) {
                    int rangeBits;
                    pick:
                    {
                        if (!useRange) {
                            int candidateBits = (Integer) current;
                            Object[] candidateArgs = ReflectionHelper.args(bitsKey, candidateBits, random);
                            Method randomValue = ReflectionHelper.method(3168852904445822048L, key);
                            BigInteger candidate;
                            try {
                                candidate = (BigInteger) randomValue.invoke(null, candidateArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            if (key >= 0L && flowState != null) {
                                Object[] lowerArgs = ReflectionHelper.args(min);
                                Method compareLower = ReflectionHelper.method(3215936527024847466L, key);
                                int lowerComparison;
                                try {
                                    lowerComparison = (Integer) compareLower.invoke(candidate, lowerArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (flowState == null) {
                                    rangeBits = lowerComparison;
                                    break pick;
                                }
                                // A candidate below min gives a negative comparison and is
                                // discarded; a candidate inside both bounds is returned at once.
                                if (lowerComparison >= 0) {
                                    BigInteger accepted = candidate;
                                    if (flowState == null) {
                                        return accepted;
                                    }
                                    Object[] upperArgs = ReflectionHelper.args(max);
                                    Method compareUpper = ReflectionHelper.method(3215936527024847466L, key);
                                    int upperComparison;
                                    try {
                                        upperComparison = (Integer) compareUpper.invoke(accepted, upperArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    if (upperComparison <= 0) {
                                        return candidate;
                                    }
                                }
                                // Counts every rejection, including candidates above max; this
                                // count decides when the 1000-attempt cutoff is reached.
                                attempt++;
                            }
                            // flowState does not change during the call, so this applies only when
                            // it is null and sends the next inner pass straight to the range-based
                            // draw.
                            if (flowState == null) {
                                useRange = true;
                                continue;
                            }
                            continue retry;
                        }
                        // Range-based fallback: the looked-up call on max with min becomes
                        // current, and that value's bit figure minus one sets how many bits to
                        // draw.
                        Object[] subtractArgs = ReflectionHelper.args(min);
                        Method subtract = ReflectionHelper.method(3169388727247399951L, key);
                        try {
                            current = subtract.invoke(max, subtractArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // A negative key loops back with useRange false while current holds the
                        // range object.
                        if (key < 0L) {
                            useRange = false;
                            continue;
                        }
                        Object[] rangeLengthArgs = ReflectionHelper.noArgs();
                        Method rangeLength = ReflectionHelper.method(3215668029691061679L, key);
                        Object range = current;
                        try {
                            // Subtracting one means, for example, that a figure of 4 gives
                            // rangeBits 3.
                            rangeBits = ((Integer) rangeLength.invoke(range, rangeLengthArgs)).intValue() - 1;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    // Draws the offset with rangeBits and the same bitsKey, then the looked-up
                    // call on it with min gives the result.
                    Object[] offsetArgs = ReflectionHelper.args(bitsKey, rangeBits, random);
                    Method randomOffset = ReflectionHelper.method(3168852904445822048L, key);
                    Object offset;
                    try {
                        offset = randomOffset.invoke(null, offsetArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] addArgs = ReflectionHelper.args(min);
                    Method add = ReflectionHelper.method(3215624654524331838L, key);
                    try {
                        return (BigInteger) add.invoke(offset, addArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Requires that the boolean check on modulus passes and that its sign figure is 1. It reduces
     * value when needed, converts modulus and value to int words of the modulus's bit figure, and
     * builds the result from a buffer passed to a looked-up word routine. A zero status from that
     * routine raises ArithmeticException.
     */
    public static BigInteger sqrtModPrime(long key, BigInteger modulus, BigInteger value) {
        try {
            Object reduced = value;
            // Three keys derived from key by fixed XORs: one for the word conversion, one for the
            // word routine and one for the rebuild.
            long wordsKey = key ^ 0x73d6c2990301L;
            long inverseKey = key ^ 0x990dbb87603L;
            long resultKey = key ^ 0x58fde79a279aL;
            int[] flowState = FlowGuard.state();
            Object[] bitArgs = ReflectionHelper.args(0);
            // The boolean from the looked-up call on modulus with argument 0 becomes bits 1 or 0;
            // a 0 throws IllegalArgumentException below.
            Method testBit = ReflectionHelper.method(-2033836768035656632L, key);
            int bits;
            try {
                bits = ((Boolean) testBit.invoke(modulus, bitArgs)).booleanValue() ? 1 : 0;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (key >= 0L && flowState != null) {
                if (bits == 0) {
                    throw passThrough(new IllegalArgumentException(decodeString(-1659608340 + -(char) -29624,
                            -1659608340 + -(char) -26873, (int) key)));
                }
                Object[] signArgs = ReflectionHelper.noArgs();
                // bits now holds the int from a second call on modulus; any value other than 1
                // throws ArithmeticException in the next block.
                Method modulusSign = ReflectionHelper.method(-1973999129476442751L, key);
                try {
                    bits = (Integer) modulusSign.invoke(modulus, signArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // The labeled blocks act as if/else: break reduce runs the reducing step, break
            // measure skips it, and break resolve also skips reading the modulus figure.
            resolve:
            {
                measure:
                {
                    reduce:
                    {
                        if (flowState != null) {
                            if (bits != 1) {
                                throw new ArithmeticException(decodeString(-1659608340 + -(char) -29627,
                                        -1659608340 + -(char) -25832, (int) key));
                            }
                            // The same looked-up method now runs on value; its int replaces bits,
                            // and a negative result forces reduction.
                            Object sign = reduced;
                            if (key > 0L) {
                                if (flowState == null) {
                                    break measure;
                                }
                                Object[] signArgs = ReflectionHelper.noArgs();
                                Method valueSign = ReflectionHelper.method(-1973999129476442751L, key);
                                try {
                                    sign = valueSign.invoke(sign, signArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                            bits = (Integer) sign;
                        }
                        if (key > 0L) {
                            if (bits < 0) {
                                break reduce;
                            }
                            // For a non-negative value, bits becomes value's width figure, which
                            // is compared with the modulus figure below; for example, 5 against 4
                            // reduces, while 3 against 4 does not.
                            Object[] lengthArgs = ReflectionHelper.noArgs();
                            Method valueLength = ReflectionHelper.method(-2033618768674805048L, key);
                            try {
                                bits = (Integer) valueLength.invoke(reduced, lengthArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        if (flowState == null) {
                            break resolve;
                        }
                        Object[] lengthArgs = ReflectionHelper.noArgs();
                        Method modulusLength = ReflectionHelper.method(-2033618768674805048L, key);
                        int modulusBits;
                        try {
                            modulusBits = (Integer) modulusLength.invoke(modulus, lengthArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // Only a strictly larger figure triggers reduction; an equal figure skips
                        // it.
                        if (bits > modulusBits) {
                            break reduce;
                        }
                        break measure;
                    }
                    Object[] modArgs = ReflectionHelper.args(modulus);
                    Method mod = ReflectionHelper.method(-2033965403096852579L, key);
                    try {
                        // reduced is replaced by the result of the looked-up call on it with
                        // modulus.
                        reduced = (BigInteger) mod.invoke(reduced, modArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // Both the reduced and the unreduced paths end here, so bitCount below is the
                // modulus figure, not the value's.
                Object[] lengthArgs = ReflectionHelper.noArgs();
                Method modulusLength = ReflectionHelper.method(-2033618768674805048L, key);
                try {
                    bits = (Integer) modulusLength.invoke(modulus, lengthArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            int bitCount = bits;
            // Modulus and value are converted with the same bit count and key, so both arrays are
            // built for the same width.
            Object[] modulusArgs = ReflectionHelper.args(bitCount, wordsKey, modulus);
            Method modulusToWords = ReflectionHelper.method(-1973950586891919111L, key);
            int[] modulusWords;
            try {
                modulusWords = (int[]) modulusToWords.invoke(null, modulusArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] valueArgs = ReflectionHelper.args(bitCount, wordsKey, reduced);
            Method valueToWords = ReflectionHelper.method(-1973950586891919111L, key);
            int[] valueWords;
            try {
                valueWords = (int[]) valueToWords.invoke(null, valueArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The modulus array's length sets the buffer size and, on success, the result length.
            int length = modulusWords.length;
            Object[] createArgs = ReflectionHelper.args(length);
            // The new int array is passed as the fourth argument of the word routine and later
            // rebuilt into the result.
            Method create = ReflectionHelper.method(-1973714711208392173L, key);
            int[] resultBuffer;
            try {
                resultBuffer = (int[]) create.invoke(null, createArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            int resultLength = 0;
            int[] resultWords = modulusWords;
            // operand starts as flowState, so a null flowState with a non-negative key skips the
            // routine and rebuilds from the modulus words with length 0.
            int[] operand = flowState;
            compute:
            {
                if (key >= 0L) {
                    if (operand == null) {
                        break compute;
                    }
                    operand = valueWords;
                }
                Object[] inverseArgs = ReflectionHelper.args(inverseKey, resultWords, operand, resultBuffer);
                Method invert = ReflectionHelper.method(-1973632468370064933L, key);
                int status;
                try {
                    status = (Integer) invert.invoke(null, inverseArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // resultLength is still 0 here, so a status of 0 throws ArithmeticException and
                // any other status continues.
                if (resultLength == status) {
                    throw new ArithmeticException(decodeString(-1659608340 + -(char) -29626,
                            -1659608340 + -(char) -23853, (int) key));
                }
                // After success the rebuild reads resultBuffer using the modulus array's length.
                resultLength = length;
                resultWords = resultBuffer;
            }
            // On success the arguments are the modulus-array length and resultBuffer; when the
            // routine is skipped they are 0 and the modulus words.
            Object[] resultArgs = ReflectionHelper.args(resultLength, resultWords, resultKey);
            Method wordsToValue = ReflectionHelper.method(-1973579165514315883L, key);
            BigInteger result;
            try {
                result = (BigInteger) wordsToValue.invoke(null, resultArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Runs only when flowState is null: reads the EventGroup counter, adds one and stores
            // it back, with no effect on the result.
            if (flowState == null) {
                int counter = EventGroup.counter();
                counter++;
                EventGroup.setCounter(counter);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Applies the same modulus checks and reduction as sqrtModPrime. A reduced value that matches
     * the static field read below returns true at once; otherwise both values are converted to
     * words and a looked-up routine gives the answer.
     */
    public static boolean isResidueModPrime(long key, BigInteger modulus, BigInteger value) {
        try {
            Object reduced = value;
            // Two keys derived from key by fixed XORs: one for the word conversion and one for the
            // final check.
            long wordsKey = key ^ 0x1bfe6a7ae5e7L;
            long checkKey = key ^ 0x4eb40e235637L;
            int[] flowState = FlowGuard.state();
            Object[] bitArgs = ReflectionHelper.args(0);
            Method testBit = ReflectionHelper.method(369352432615475886L, key);
            int bits;
            try {
                bits = ((Boolean) testBit.invoke(modulus, bitArgs)).booleanValue() ? 1 : 0;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // With a zero key this block is skipped, so neither the boolean check on modulus nor
            // its sign call runs.
            if (key > 0L && flowState != null) {
                if (bits == 0) {
                    throw passThrough(new IllegalArgumentException(decodeString(904907280 + 26167,
                            -904907280 + -(char) -21447, (int) key)));
                }
                Object[] signArgs = ReflectionHelper.noArgs();
                Method modulusSign = ReflectionHelper.method(179187859679589223L, key);
                try {
                    bits = (Integer) modulusSign.invoke(modulus, signArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            skipOne:
            {
                equalsOne:
                {
                    reduce:
                    {
                        if (flowState != null) {
                            if (bits != 1) {
                                // Any sign figure for modulus other than 1 is refused here.
                                throw new ArithmeticException(decodeString(904907280 + 26166,
                                        904907280 + (char) -31595, (int) key));
                            }
                            Object sign = reduced;
                            if (key >= 0L) {
                                if (flowState == null) {
                                    break equalsOne;
                                }
                                Object[] signArgs = ReflectionHelper.noArgs();
                                Method valueSign = ReflectionHelper.method(179187859679589223L, key);
                                try {
                                    sign = valueSign.invoke(sign, signArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                            bits = (Integer) sign;
                        }
                        if (key >= 0L) {
                            if (bits < 0) {
                                break reduce;
                            }
                            Object[] lengthArgs = ReflectionHelper.noArgs();
                            Method valueLength = ReflectionHelper.method(369658736487287854L, key);
                            try {
                                bits = (Integer) valueLength.invoke(reduced, lengthArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        // A non-positive key or a null flowState jumps past the width comparison,
                        // the reduction and the equality check.
                        if (key <= 0L) {
                            break skipOne;
                        }
                        if (flowState == null) {
                            break skipOne;
                        }
                        Object[] lengthArgs = ReflectionHelper.noArgs();
                        Method modulusLength = ReflectionHelper.method(369658736487287854L, key);
                        int modulusBits;
                        try {
                            modulusBits = (Integer) modulusLength.invoke(modulus, lengthArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // Only a value figure strictly wider than the modulus figure leads to
                        // reduction.
                        if (bits > modulusBits) {
                            break reduce;
                        }
                        break equalsOne;
                    }
                    Object[] modArgs = ReflectionHelper.args(modulus);
                    Method mod = ReflectionHelper.method(370296921947484539L, key);
                    try {
                        reduced = (BigInteger) mod.invoke(reduced, modArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // The argument is a static field read through ReflectionHelper; the boolean from
                // the looked-up call on reduced with it becomes bits 1 or 0.
                Object[] oneArgs = ReflectionHelper.args(ReflectionHelper.field(179299577252111491L, key).get(null));
                Method equalsCheck = ReflectionHelper.method(370151827135291133L, key);
                try {
                    bits = ((Boolean) equalsCheck.invoke(reduced, oneArgs)).booleanValue() ? 1 : 0;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            if (flowState != null) {
                // A match returns true without the word routine; otherwise bits becomes the
                // modulus width figure used for the conversion.
                if (bits != 0) {
                    return true;
                }
                Object[] lengthArgs = ReflectionHelper.noArgs();
                Method modulusLength = ReflectionHelper.method(369658736487287854L, key);
                try {
                    bits = (Integer) modulusLength.invoke(modulus, lengthArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // As in sqrtModPrime, both arrays are built with this one bit count and wordsKey.
            int bitCount = bits;
            Object[] modulusArgs = ReflectionHelper.args(bitCount, wordsKey, modulus);
            Method modulusToWords = ReflectionHelper.method(179429641717663263L, key);
            int[] modulusWords;
            try {
                modulusWords = (int[]) modulusToWords.invoke(null, modulusArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] valueArgs = ReflectionHelper.args(bitCount, wordsKey, reduced);
            Method valueToWords = ReflectionHelper.method(179429641717663263L, key);
            int[] valueWords;
            try {
                valueWords = (int[]) valueToWords.invoke(null, valueArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The result is the Boolean from the looked-up static routine given both word arrays
            // and checkKey; a null return would throw NullPointerException when unboxed.
            Object[] checkArgs = ReflectionHelper.args(modulusWords, valueWords, checkKey);
            Method check = ReflectionHelper.method(179574182203461504L, key);
            try {
                return (Boolean) check.invoke(null, checkArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Draws bytes through a looked-up static call whose arguments match randomBytes, then reads
     * them as a big-endian magnitude. Signum 1 keeps the result non-negative: for example, bytes
     * 0x1F and 0xFF give 8191.
     */
    public static BigInteger randomBits(long key, int bitCount, SecureRandom random) {
        try {
            Object[] bytesArgs = ReflectionHelper.args(bitCount, key ^ 0x226c833a03f3L, random);
            Method randomBytes = ReflectionHelper.method(4256648383169515902L, key);
            byte[] bytes;
            try {
                bytes = (byte[]) randomBytes.invoke(null, bytesArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Signum 1 treats the array as unsigned, so a set top bit does not make the result
            // negative.
            return new BigInteger(1, bytes);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sizes, fills and masks an array so that, on the main path, the bytes hold exactly bitCount
     * usable low bits.
     */
    private static byte[] randomBytes(int bitCount, long key, SecureRandom random) throws IllegalArgumentException {
        try {
            int[] flowState = FlowGuard.state();
            int byteCount = bitCount;
            // Only a positive key converts bits to bytes; with a zero or negative key, byteCount
            // stays equal to bitCount.
            if (key > 0L) {
                int divisor = 1;
                if (flowState != null) {
                    // A bitCount below 1 is rejected, which also ensures that bytes[0] exists
                    // further down.
                    if (byteCount < divisor) {
                        throw passThrough(new IllegalArgumentException(decodeString(799527000 + 14983,
                                -799527000 - 21520, (int) key)));
                    }
                    // Rounds up: 13 bits gives (13 + 7) / 8 = 2 bytes, 16 bits gives 23 / 8 = 2,
                    // and 17 bits gives 3.
                    byteCount = bitCount + 7;
                    divisor = 8;
                }
                // With flowState null the divisor stays 1, so byteCount keeps the bit count.
                byteCount /= divisor;
            }
            // Must be non-empty on the main path because bytes[0] is masked below.
            byte[] bytes = new byte[byteCount];
            Object[] fillArgs = ReflectionHelper.args(bytes);
            // Invoked on random with the array as its only argument; the same array is masked and
            // returned afterwards.
            Method fill = ReflectionHelper.method(4095793947739125391L, key);
            try {
                fill.invoke(random, fillArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Clears the surplus high bits of the first byte.
            bytes[0] &= (byte) (255 >>> 8 * byteCount - bitCount);
            return bytes;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) throws e itself.
     */
    private static IllegalArgumentException passThrough(IllegalArgumentException e) {
        return e;
    }

    // Decodes an entry of the string table once and caches it.
    private static String decodeString(int id, int seedPart, int key) {
        // The slot combines id, key and a fixed constant and keeps the low 16 bits; it must fall
        // in 0..7, or the array access throws ArrayIndexOutOfBoundsException.
        int index = (id ^ key ^ 0x3605) & 0xffff;
        // A filled slot skips decoding and returns the cached string.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            // The first encoded char's low byte picks one of 256 shifts; every byte value has a
            // case, with 255 reaching default.
            switch (chars[0] & 0xff) {
                case 0: shift = 156; break;
                case 1: shift = 93; break;
                case 2: shift = 52; break;
                case 3: shift = 34; break;
                case 4: shift = 57; break;
                case 5: shift = 161; break;
                case 6: shift = 224; break;
                case 7: shift = 244; break;
                case 8: shift = 145; break;
                case 9: shift = 173; break;
                case 10: shift = 102; break;
                case 11: shift = 137; break;
                case 12: shift = 217; break;
                case 13: shift = 70; break;
                case 14: shift = 60; break;
                case 15: shift = 113; break;
                case 16: shift = 47; break;
                case 17: shift = 94; break;
                case 18: shift = 83; break;
                case 19: shift = 126; break;
                case 20: shift = 64; break;
                case 21: shift = 243; break;
                case 22: shift = 71; break;
                case 23: shift = 20; break;
                case 24: shift = 134; break;
                case 25: shift = 46; break;
                case 26: shift = 85; break;
                case 27: shift = 165; break;
                case 28: shift = 11; break;
                case 29: shift = 32; break;
                case 30: shift = 225; break;
                case 31: shift = 3; break;
                case 32: shift = 14; break;
                case 33: shift = 44; break;
                case 34: shift = 215; break;
                case 35: shift = 122; break;
                case 36: shift = 238; break;
                case 37: shift = 193; break;
                case 38: shift = 213; break;
                case 39: shift = 236; break;
                case 40: shift = 150; break;
                case 41: shift = 120; break;
                case 42: shift = 211; break;
                case 43: shift = 10; break;
                case 44: shift = 119; break;
                case 45: shift = 0; break;
                case 46: shift = 157; break;
                case 47: shift = 233; break;
                case 48: shift = 136; break;
                case 49: shift = 155; break;
                case 50: shift = 206; break;
                case 51: shift = 141; break;
                case 52: shift = 138; break;
                case 53: shift = 54; break;
                case 54: shift = 158; break;
                case 55: shift = 125; break;
                case 56: shift = 45; break;
                case 57: shift = 180; break;
                case 58: shift = 183; break;
                case 59: shift = 27; break;
                case 60: shift = 160; break;
                case 61: shift = 195; break;
                case 62: shift = 154; break;
                case 63: shift = 6; break;
                case 64: shift = 198; break;
                case 65: shift = 232; break;
                case 66: shift = 190; break;
                case 67: shift = 133; break;
                case 68: shift = 21; break;
                case 69: shift = 239; break;
                case 70: shift = 203; break;
                case 71: shift = 171; break;
                case 72: shift = 118; break;
                case 73: shift = 197; break;
                case 74: shift = 216; break;
                case 75: shift = 43; break;
                case 76: shift = 97; break;
                case 77: shift = 184; break;
                case 78: shift = 96; break;
                case 79: shift = 142; break;
                case 80: shift = 222; break;
                case 81: shift = 146; break;
                case 82: shift = 163; break;
                case 83: shift = 144; break;
                case 84: shift = 124; break;
                case 85: shift = 246; break;
                case 86: shift = 38; break;
                case 87: shift = 153; break;
                case 88: shift = 18; break;
                case 89: shift = 234; break;
                case 90: shift = 185; break;
                case 91: shift = 23; break;
                case 92: shift = 191; break;
                case 93: shift = 24; break;
                case 94: shift = 201; break;
                case 95: shift = 109; break;
                case 96: shift = 255; break;
                case 97: shift = 230; break;
                case 98: shift = 112; break;
                case 99: shift = 254; break;
                case 100: shift = 98; break;
                case 101: shift = 132; break;
                case 102: shift = 25; break;
                case 103: shift = 12; break;
                case 104: shift = 199; break;
                case 105: shift = 129; break;
                case 106: shift = 31; break;
                case 107: shift = 108; break;
                case 108: shift = 40; break;
                case 109: shift = 41; break;
                case 110: shift = 135; break;
                case 111: shift = 2; break;
                case 112: shift = 49; break;
                case 113: shift = 58; break;
                case 114: shift = 26; break;
                case 115: shift = 241; break;
                case 116: shift = 164; break;
                case 117: shift = 35; break;
                case 118: shift = 221; break;
                case 119: shift = 223; break;
                case 120: shift = 208; break;
                case 121: shift = 4; break;
                case 122: shift = 67; break;
                case 123: shift = 39; break;
                case 124: shift = 170; break;
                case 125: shift = 147; break;
                case 126: shift = 73; break;
                case 127: shift = 110; break;
                case 128: shift = 186; break;
                case 129: shift = 209; break;
                case 130: shift = 8; break;
                case 131: shift = 101; break;
                case 132: shift = 1; break;
                case 133: shift = 131; break;
                case 134: shift = 192; break;
                case 135: shift = 19; break;
                case 136: shift = 84; break;
                case 137: shift = 207; break;
                case 138: shift = 247; break;
                case 139: shift = 240; break;
                case 140: shift = 115; break;
                case 141: shift = 123; break;
                case 142: shift = 250; break;
                case 143: shift = 81; break;
                case 144: shift = 100; break;
                case 145: shift = 106; break;
                case 146: shift = 90; break;
                case 147: shift = 89; break;
                case 148: shift = 9; break;
                case 149: shift = 187; break;
                case 150: shift = 111; break;
                case 151: shift = 95; break;
                case 152: shift = 237; break;
                case 153: shift = 66; break;
                case 154: shift = 7; break;
                case 155: shift = 226; break;
                case 156: shift = 88; break;
                case 157: shift = 194; break;
                case 158: shift = 235; break;
                case 159: shift = 200; break;
                case 160: shift = 116; break;
                case 161: shift = 55; break;
                case 162: shift = 99; break;
                case 163: shift = 42; break;
                case 164: shift = 182; break;
                case 165: shift = 219; break;
                case 166: shift = 68; break;
                case 167: shift = 205; break;
                case 168: shift = 188; break;
                case 169: shift = 196; break;
                case 170: shift = 61; break;
                case 171: shift = 151; break;
                case 172: shift = 86; break;
                case 173: shift = 177; break;
                case 174: shift = 87; break;
                case 175: shift = 79; break;
                case 176: shift = 172; break;
                case 177: shift = 107; break;
                case 178: shift = 178; break;
                case 179: shift = 51; break;
                case 180: shift = 59; break;
                case 181: shift = 214; break;
                case 182: shift = 218; break;
                case 183: shift = 37; break;
                case 184: shift = 36; break;
                case 185: shift = 174; break;
                case 186: shift = 48; break;
                case 187: shift = 92; break;
                case 188: shift = 17; break;
                case 189: shift = 253; break;
                case 190: shift = 231; break;
                case 191: shift = 75; break;
                case 192: shift = 117; break;
                case 193: shift = 78; break;
                case 194: shift = 227; break;
                case 195: shift = 179; break;
                case 196: shift = 53; break;
                case 197: shift = 22; break;
                case 198: shift = 72; break;
                case 199: shift = 249; break;
                case 200: shift = 103; break;
                case 201: shift = 166; break;
                case 202: shift = 15; break;
                case 203: shift = 121; break;
                case 204: shift = 63; break;
                case 205: shift = 162; break;
                case 206: shift = 252; break;
                case 207: shift = 152; break;
                case 208: shift = 62; break;
                case 209: shift = 189; break;
                case 210: shift = 65; break;
                case 211: shift = 130; break;
                case 212: shift = 33; break;
                case 213: shift = 127; break;
                case 214: shift = 91; break;
                case 215: shift = 148; break;
                case 216: shift = 204; break;
                case 217: shift = 143; break;
                case 218: shift = 77; break;
                case 219: shift = 69; break;
                case 220: shift = 74; break;
                case 221: shift = 251; break;
                case 222: shift = 202; break;
                case 223: shift = 56; break;
                case 224: shift = 229; break;
                case 225: shift = 210; break;
                case 226: shift = 29; break;
                case 227: shift = 242; break;
                case 228: shift = 82; break;
                case 229: shift = 140; break;
                case 230: shift = 248; break;
                case 231: shift = 128; break;
                case 232: shift = 105; break;
                case 233: shift = 139; break;
                case 234: shift = 76; break;
                case 235: shift = 159; break;
                case 236: shift = 5; break;
                case 237: shift = 104; break;
                case 238: shift = 50; break;
                case 239: shift = 168; break;
                case 240: shift = 80; break;
                case 241: shift = 176; break;
                case 242: shift = 28; break;
                case 243: shift = 220; break;
                case 244: shift = 181; break;
                case 245: shift = 30; break;
                case 246: shift = 245; break;
                case 247: shift = 16; break;
                case 248: shift = 114; break;
                case 249: shift = 13; break;
                case 250: shift = 169; break;
                case 251: shift = 167; break;
                case 252: shift = 149; break;
                case 253: shift = 228; break;
                case 254: shift = 212; break;
                default: shift = 175; break;
            }
            // The seed mixes seedPart with the same key; its low byte feeds the even-position mask
            // and its second byte the odd-position mask.
            int seed = seedPart ^ key;
            // Subtraction modulo 256: for example, a low byte of 10 and a shift of 20 give -10,
            // which is corrected to 246.
            int evenMask = (seed & 0xff) - shift;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((seed & 0xffff) >>> 8) - shift;
            if (oddMask < 0) {
                oddMask += 256;
            }
            // Even and odd positions use separate masks, and each mask is updated after every char
            // it decodes.
            for (int position = 0; position < chars.length; position++) {
                char current = chars[position];
                if (position % 2 == 0) {
                    chars[position] = (char) (current ^ evenMask);
                    // Rotates the 8-bit mask right by 3 and mixes in the decoded char, so each
                    // mask depends on all earlier chars of the same parity and decoding must run
                    // front to back; for example, mask 0x01 rotates to 0x20.
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (current ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
                }
            }
            // Interned and cached, so later calls for the same slot return the same instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Relies on erasure: the cast to T is unchecked and disappears, so any Throwable, checked or
     * not, is thrown unchanged without being declared. The RuntimeException return type only lets
     * callers write throw rethrow(...) so the compiler sees that the branch ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
