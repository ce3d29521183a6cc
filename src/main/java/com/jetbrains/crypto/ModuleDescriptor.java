/*
 * Builds a read-only descriptor from a DOM node list. parse scans the element children and matches
 * each tag name, case-insensitively, against strings from decode. The text of four fields and a
 * list of entries are pulled out by methods that ReflectionHelper resolves at run time.
 * parseEntries turns matching child elements into ModuleEntry objects, and the getters read the
 * fields back by reflection. A long rid is passed through every call and feeds both the string
 * lookup and the member resolution. The static initializer must fill the encoded table before
 * decode can work.
 */
package com.jetbrains.crypto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.jetbrains.codeWithMe.model.ReflectionHelper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleDescriptor {
    private final String name;
    private final String version;
    private final String vendor;
    private final String description;
    /**
     * Wrapped read-only in the constructor, so callers of getEntries cannot change the list.
     */
    private final List<ModuleEntry> entries;
    /**
     * Filled once by the static initializer with 15 unmasked chunks; decode indexes it by the slot
     * it derives from its tag and rid.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings: a slot stays null until decode first decodes it, and is
     * then reused on every later call.
     */
    private static final String[] decodedStrings;

    // Splits the string blobs into length-prefixed chunks and unmasks each chunk.
    static {
        // Holds at most 15 chunks from both blobs together; count indexes it, so more chunks than
        // that would throw ArrayIndexOutOfBoundsException.
        String[] strings = new String[15];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        // The first chunk's length comes from this literal, and each later length is read from the
        // blob itself. With length 8 and position starting at -1, the first pass reads chars 0 to
        // 7. Position then becomes 8, the char there gives the next length, and the pre-increment
        // skips past that length char.
        char chunkLength = '\b';
        int position = -1;
        int key = 65;
        boolean secondBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // The mask cycles through seven constants by position within the chunk, so equal
                // plain chars at different offsets are masked differently.
                int mix = switch (index % 7) {
                    case 0 -> 84;
                    case 1 -> 63;
                    case 2 -> 46;
                    case 3 -> 93;
                    case 4 -> 13;
                    case 5 -> 62;
                    default -> 30;
                };
                // Combines the per-blob key with the cycled constant; XOR is its own inverse, so
                // the same step both masks and unmasks.
                chars[index] = (char) (chars[index] ^ (key ^ mix));
                index++;
            } while (index < chars.length);
            // Interned so the decoded results can later be compared and shared as constants.
            strings[count++] = new String(chars).intern();
            // Moves past the chunk just read. If more of the blob remains, the char at the new
            // position is the next chunk length, and the loop continues without resetting
            // anything.
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // The second blob is the last, so reaching its end stops the loop after both have been
            // appended to the same array.
            if (secondBlob) {
                break;
            }
            // Switches to the second blob with its own starting length, key and reset position, so
            // its chunks are appended after the first blob's.
            blob = "";
            blobLength = ""
                    .length();
            chunkLength = '%';
            position = -1;
            key = 26;
            secondBlob = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[15];
    }

    /**
     * Reached only through parse, which has already checked that the four string fields are
     * non-null.
     */
    private ModuleDescriptor(String name, String version, String vendor, 
            String description, List<ModuleEntry> entries) {
        this.name = name;
        this.version = version;
        this.vendor = vendor;
        this.description = description;
        this.entries = Collections.unmodifiableList(entries);
    }

    /**
     * Walks the given child nodes and builds one ModuleEntry per element whose tag matches a
     * decoded name. Elements of other kinds, and other tags, are skipped. The rid is cast to int
     * before each decode call, so only its low 32 bits affect the lookup.
     */
    private static List<ModuleEntry> parseEntries(long rid, NodeList nodes) {
        List<ModuleEntry> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element)) continue;
            Element el = (Element) node;
            // The tag comparison ignores case, so tags that differ only in letter case are treated
            // alike.
            if (!decode(170259930 + 5410, -170259930 - 24423, (int) rid).equalsIgnoreCase(el.getTagName())) continue;
            String os = el.getAttribute(decode(170259930 + 5411, 170259930 + 25733, (int) rid));
            // an element with a non-empty flag is only taken when the flag reads "true"
            if (os != null && !os.isEmpty() && !Boolean.parseBoolean(os)) continue;
            String arch = el.getAttribute(decode(170259930 + 5412, 170259930 + 17210, (int) rid));
            String sha256 = el.getAttribute(decode(170259930 + 5413, -170259930 - 24869, (int) rid));
            // An entry is added only when both of these attributes came back non-null.
            if (arch == null || sha256 == null) continue;
            String url = el.getAttribute(decode(170259930 + 5407, -170259930 - 9472, (int) rid));
            // Constructor argument order is arch, a further attribute, url, then sha256, which
            // differs from the order the attributes are read in.
            result.add(new ModuleEntry(arch, el.getAttribute(decode(170259930 + 5406, -170259930 - 26775, (int) rid)), url, sha256));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static ModuleDescriptor parse(long rid, NodeList nodes) throws Exception {
        try {
            // Two argument keys are derived from rid by XOR with fixed constants. cr goes with the
            // four text-field calls and fr with the entry-list call, and each is passed as the
            // first packed argument.
            long cr = rid ^ 0x18928b0809d7L;
            long fr = rid ^ 0x764a1d39669dL;
            String name = null;
            String version = null;
            String vendor = null;
            String description = null;
            List<ModuleEntry> entries = null;

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (!(node instanceof Element)) continue;
                Element el = (Element) node;
                String tag = el.getTagName();
                if (decode(387967200 - 31865, -387967200 - -(char) -20899, (int) rid).equalsIgnoreCase(tag)) {
                    Object[] args = ReflectionHelper.packArguments(cr, el);
                    // All four text branches resolve the same method id and differ only in the
                    // element passed, so one extraction routine serves every text field.
                    Method method = ReflectionHelper.resolveMethod(5629679210129048090L, rid);
                    name = (String) invoke(method, args);
                } else if (decode(387967200 - 31866, -387967200 - -(char) -22660, (int) rid).equalsIgnoreCase(tag)) {
                    Object[] args = ReflectionHelper.packArguments(cr, el);
                    Method method = ReflectionHelper.resolveMethod(5629679210129048090L, rid);
                    version = (String) invoke(method, args);
                } else if (decode(387967200 - 31863, 387967200 - (char) -8128, (int) rid).equalsIgnoreCase(tag)) {
                    Object[] args = ReflectionHelper.packArguments(cr, el);
                    Method method = ReflectionHelper.resolveMethod(5629679210129048090L, rid);
                    vendor = (String) invoke(method, args);
                } else if (decode(387967200 - 31864, 387967200 - (char) -28391, (int) rid).equalsIgnoreCase(tag)) {
                    Object[] args = ReflectionHelper.packArguments(cr, el);
                    Method method = ReflectionHelper.resolveMethod(5629679210129048090L, rid);
                    description = (String) invoke(method, args);
                } else if (decode(387967200 - 31861, -387967200 - -(char) -8384, (int) rid).equalsIgnoreCase(tag)) {
                    // The entry branch passes the element's child nodes rather than the element,
                    // and uses a different method id and key.
                    Object[] args = ReflectionHelper.packArguments(fr, el.getChildNodes());
                    Method method = ReflectionHelper.resolveMethod(5629897453984795220L, rid);
                    entries = (List<ModuleEntry>) invoke(method, args);
                }
            }
            // Checks run in a fixed order, so when several fields are missing only the first one
            // is reported, each with its own decoded message.
            if (name == null) {
                throw new Exception(decode(387967200 - 31862, 387967200 - 32408, (int) rid));
            }
            if (version == null) {
                throw new Exception(decode(387967200 - 31859, 387967200 - (char) -15617, (int) rid));
            }
            if (vendor == null) {
                throw new Exception(decode(387967200 - 31860, -387967200 - -(char) -25592, (int) rid));
            }
            if (description == null) {
                throw new Exception(decode(387967200 - 31857, 387967200 - (char) -17201, (int) rid));
            }

            // Entries is not checked. If no element matched the entry branch it stays null, and
            // Collections.unmodifiableList throws NullPointerException, which the catch below
            // rethrows unchanged.
            return new ModuleDescriptor(name, version, vendor, description, entries);
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves through sneakyThrow without being wrapped. The
            // throws clause therefore does not limit what callers can see.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the trimmed value of the element's first child node, or null when there is no child
     * or that child has no node value; text split across several child nodes is not joined.
     */
    private static String readText(long rid, Element el) {
        Node child = el.getFirstChild();
        String result = child != null ? child.getNodeValue() : null;
        return result != null ? result.trim() : null;
    }

    /**
     * Each getter resolves a Field through ReflectionHelper from a fixed id and the caller's rid,
     * then reads it from this instance; any lookup or access failure is rethrown unchecked.
     */
    public String getName(long rid) {
        try {
            return (String) ReflectionHelper.resolveField(-2377523409174180370L, rid).get(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public String getVersion(long rid) {
        try {
            return (String) ReflectionHelper.resolveField(-7936004888001868080L, rid).get(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public String getVendor(long rid) {
        try {
            return (String) ReflectionHelper.resolveField(-4887866942215235532L, rid).get(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public String getDescription(long rid) {
        try {
            return (String) ReflectionHelper.resolveField(4438704295206726229L, rid).get(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    public List<ModuleEntry> getEntries(long rid) {
        try {
            return (List<ModuleEntry>) ReflectionHelper.resolveField(-2528974273181457802L, rid).get(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Calls a reflectively resolved static method and rethrows what the target threw.
    private static Object invoke(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper, so the caller sees the exception the target method
            // itself threw.
            throw e.getTargetException();
        }
    }

    // Decodes a string from the table on first use and caches it.
    private static String decode(int tag, int mask, int rid) {
        // The slot must come out in 0 to 14 for the arrays of 15. Other tag and rid combinations
        // throw ArrayIndexOutOfBoundsException.
        int slot = (tag ^ rid ^ 0x2759) & 0xFFFF;
        // Decoding happens only on a slot's first use; later calls return the cached interned
        // string.
        if (decodedStrings[slot] == null) {
            char[] raw = encodedStrings[slot].toCharArray();
            // Picks a base value from a 256-way table keyed by the low byte of the first encoded
            // char.
            int base = switch (raw[0] & 0xFF) {
                case 0 -> 184;
                case 1 -> 223;
                case 2 -> 144;
                case 3 -> 131;
                case 4 -> 182;
                case 5 -> 38;
                case 6 -> 99;
                case 7 -> 112;
                case 8 -> 136;
                case 9 -> 208;
                case 10 -> 11;
                case 11 -> 216;
                case 12 -> 250;
                case 13 -> 254;
                case 14 -> 166;
                case 15 -> 139;
                case 16 -> 62;
                case 17 -> 210;
                case 18 -> 96;
                case 19 -> 171;
                case 20 -> 224;
                case 21 -> 14;
                case 22 -> 193;
                case 23 -> 163;
                case 24 -> 72;
                case 25 -> 64;
                case 26 -> 74;
                case 27 -> 253;
                case 28 -> 133;
                case 29 -> 157;
                case 30 -> 204;
                case 31 -> 128;
                case 32 -> 80;
                case 33 -> 162;
                case 34 -> 117;
                case 35 -> 251;
                case 36 -> 32;
                case 37 -> 88;
                case 38 -> 97;
                case 39 -> 1;
                case 40 -> 86;
                case 41 -> 197;
                case 42 -> 172;
                case 43 -> 65;
                case 44 -> 69;
                case 45 -> 46;
                case 46 -> 92;
                case 47 -> 49;
                case 48 -> 17;
                case 49 -> 36;
                case 50 -> 229;
                case 51 -> 195;
                case 52 -> 29;
                case 53 -> 127;
                case 54 -> 187;
                case 55 -> 196;
                case 56 -> 20;
                case 57 -> 147;
                case 58 -> 140;
                case 59 -> 237;
                case 60 -> 220;
                case 61 -> 81;
                case 62 -> 58;
                case 63 -> 194;
                case 64 -> 183;
                case 65 -> 77;
                case 66 -> 215;
                case 67 -> 191;
                case 68 -> 156;
                case 69 -> 73;
                case 70 -> 0;
                case 71 -> 151;
                case 72 -> 98;
                case 73 -> 60;
                case 74 -> 28;
                case 75 -> 35;
                case 76 -> 222;
                case 77 -> 45;
                case 78 -> 206;
                case 79 -> 137;
                case 80 -> 44;
                case 81 -> 255;
                case 82 -> 200;
                case 83 -> 238;
                case 84 -> 61;
                case 85 -> 71;
                case 86 -> 43;
                case 87 -> 232;
                case 88 -> 84;
                case 89 -> 55;
                case 90 -> 174;
                case 91 -> 30;
                case 92 -> 228;
                case 93 -> 214;
                case 94 -> 122;
                case 95 -> 168;
                case 96 -> 70;
                case 97 -> 233;
                case 98 -> 247;
                case 99 -> 91;
                case 100 -> 115;
                case 101 -> 148;
                case 102 -> 59;
                case 103 -> 153;
                case 104 -> 138;
                case 105 -> 246;
                case 106 -> 173;
                case 107 -> 230;
                case 108 -> 68;
                case 109 -> 42;
                case 110 -> 236;
                case 111 -> 2;
                case 112 -> 48;
                case 113 -> 105;
                case 114 -> 212;
                case 115 -> 121;
                case 116 -> 199;
                case 117 -> 130;
                case 118 -> 101;
                case 119 -> 50;
                case 120 -> 155;
                case 121 -> 22;
                case 122 -> 19;
                case 123 -> 56;
                case 124 -> 31;
                case 125 -> 63;
                case 126 -> 235;
                case 127 -> 94;
                case 128 -> 234;
                case 129 -> 150;
                case 130 -> 180;
                case 131 -> 119;
                case 132 -> 160;
                case 133 -> 142;
                case 134 -> 87;
                case 135 -> 82;
                case 136 -> 23;
                case 137 -> 108;
                case 138 -> 25;
                case 139 -> 192;
                case 140 -> 78;
                case 141 -> 226;
                case 142 -> 241;
                case 143 -> 106;
                case 144 -> 217;
                case 145 -> 18;
                case 146 -> 242;
                case 147 -> 113;
                case 148 -> 111;
                case 149 -> 103;
                case 150 -> 51;
                case 151 -> 198;
                case 152 -> 211;
                case 153 -> 39;
                case 154 -> 164;
                case 155 -> 231;
                case 156 -> 185;
                case 157 -> 178;
                case 158 -> 37;
                case 159 -> 79;
                case 160 -> 67;
                case 161 -> 129;
                case 162 -> 218;
                case 163 -> 89;
                case 164 -> 123;
                case 165 -> 225;
                case 166 -> 34;
                case 167 -> 227;
                case 168 -> 188;
                case 169 -> 26;
                case 170 -> 116;
                case 171 -> 207;
                case 172 -> 4;
                case 173 -> 205;
                case 174 -> 149;
                case 175 -> 120;
                case 176 -> 177;
                case 177 -> 6;
                case 178 -> 239;
                case 179 -> 209;
                case 180 -> 15;
                case 181 -> 57;
                case 182 -> 124;
                case 183 -> 145;
                case 184 -> 175;
                case 185 -> 118;
                case 186 -> 27;
                case 187 -> 13;
                case 188 -> 245;
                case 189 -> 219;
                case 190 -> 249;
                case 191 -> 33;
                case 192 -> 159;
                case 193 -> 16;
                case 194 -> 221;
                case 195 -> 100;
                case 196 -> 54;
                case 197 -> 152;
                case 198 -> 93;
                case 199 -> 203;
                case 200 -> 154;
                case 201 -> 5;
                case 202 -> 169;
                case 203 -> 21;
                case 204 -> 40;
                case 205 -> 202;
                case 206 -> 7;
                case 207 -> 24;
                case 208 -> 134;
                case 209 -> 8;
                case 210 -> 125;
                case 211 -> 240;
                case 212 -> 76;
                case 213 -> 102;
                case 214 -> 109;
                case 215 -> 66;
                case 216 -> 179;
                case 217 -> 252;
                case 218 -> 47;
                case 219 -> 10;
                case 220 -> 181;
                case 221 -> 53;
                case 222 -> 85;
                case 223 -> 170;
                case 224 -> 176;
                case 225 -> 114;
                case 226 -> 52;
                case 227 -> 104;
                case 228 -> 90;
                case 229 -> 167;
                case 230 -> 161;
                case 231 -> 141;
                case 232 -> 186;
                case 233 -> 83;
                case 234 -> 132;
                case 235 -> 126;
                case 236 -> 190;
                case 237 -> 9;
                case 238 -> 248;
                case 239 -> 213;
                case 240 -> 110;
                case 241 -> 189;
                case 242 -> 244;
                case 243 -> 107;
                case 244 -> 146;
                case 245 -> 158;
                case 246 -> 165;
                case 247 -> 12;
                case 248 -> 143;
                case 249 -> 243;
                case 250 -> 41;
                case 251 -> 95;
                case 252 -> 3;
                case 253 -> 135;
                case 254 -> 201;
                default -> 75;
            };
            // Two 8-bit starting keys come from mask XOR rid: p1 from bits 0 to 7 and p2 from bits
            // 8 to 15, each minus the base and wrapped into 0 to 255. For example, a low byte of
            // 10 with base 184 gives 10 - 184 = -174, plus 256 = 82.
            int seed = mask ^ rid;
            int p1 = (seed & 0xFF) - base;
            if (p1 < 0) p1 += 256;
            int p2 = ((seed & 0xFFFF) >>> 8) - base;
            if (p2 < 0) p2 += 256;
            for (int i = 0; i < raw.length; i++) {
                // Even positions use p1 and odd positions use p2, so the two keys advance
                // independently.
                if (i % 2 == 0) {
                    raw[i] = (char) (raw[i] ^ p1);
                    // Rotates the 8-bit key left by 5 and mixes in the just-decoded char. Each
                    // char's key therefore depends on every earlier char at the same parity, and
                    // the mask keeps it to one byte.
                    p1 = ((p1 << 5) | (p1 >>> 3)) ^ raw[i];
                    p1 &= 0xFF;
                } else {
                    raw[i] = (char) (raw[i] ^ p2);
                    p2 = ((p2 << 5) | (p2 >>> 3)) ^ raw[i];
                    p2 &= 0xFF;
                }
            }
            decodedStrings[slot] = new String(raw).intern();
        }

        return decodedStrings[slot];
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at each call site, so a
        // checked exception escapes undeclared. The RuntimeException return type lets callers
        // write throw sneakyThrow(...) to end a branch for the compiler.
        throw (T) thrown;
    }
}
