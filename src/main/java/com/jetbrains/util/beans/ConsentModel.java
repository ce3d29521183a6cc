package com.jetbrains.util.beans;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.jetbrains.codeWithMe.model.ReflectionHelper;
import org.jetbrains.annotations.Nullable;

public class ConsentModel {
    static {
        try {
            long key = 75524049607046L;
            String[] decoded = new String[10];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            char chunkLength = '\u0016';
            int index = -1;
            int mask = 12;
            boolean lastBlock = false;
            while (true) {
                index++;
                char[] chars = packed.substring(index, index + chunkLength).toCharArray();
                int position = 0;
                // the first character is decoded before the length is checked
                do {
                    int salt;
                    switch (position % 7) {
                        case 0:
                            salt = 74;
                            break;
                        case 1:
                            salt = 115;
                            break;
                        case 2:
                            salt = 126;
                            break;
                        case 3:
                            salt = 88;
                            break;
                        case 4:
                            salt = 20;
                            break;
                        case 5:
                            salt = 63;
                            break;
                        default:
                            salt = 16;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (mask ^ salt));
                    position++;
                } while (position < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((index += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(index);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                packed = "";
                packedLength = packed.length();
                chunkLength = '\u0007';
                index = -1;
                mask = 73;
                lastBlock = true;
            }
            strings = decoded;
            decodedCache = new String[10];
            propertyCache = new ConcurrentHashMap<>();
            handleCache = new ConcurrentHashMap<>();
            HashSet<String> nameSet = new HashSet<>(Arrays.asList(new String[]{
                    decode(1344647130 + 26048, -1344647130 - 28533, (int) key),
                    decode(1344647130 + 26049, 1344647130 + (char) -16039, (int) key),
                    decode(1344647130 + 26046, 1344647130 + 21427, (int) key),
                    decode(1344647130 + 26047, -1344647130 + -(char) -23395, (int) key),
                    decode(1344647130 + 26044, 1344647130 + 30489, (int) key),
                    decode(1344647130 + 26045, -1344647130 - 28815, (int) key)}));
            ReflectionHelper.getField(1941469520728348511L, key).set(null, nameSet);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final ConcurrentHashMap<Class, List<PropertyInfo>> propertyCache;

    public static List getProperties(long key, Class type) {
        try {
            long readKey = key ^ 0xe3674e95694L;
            int[] flags = FlagHolder.flags();
            List cached = (List) ((ConcurrentHashMap) ReflectionHelper.getField(-5117450842279698457L, key).get(null))
                    .get(type);
            if (flags != null) {
                return cached;
            }
            if (cached != null) {
                return cached;
            }
            // the property list is built through a method resolved from the key
            Object[] args = ReflectionHelper.args(type, readKey);
            Method method = ReflectionHelper.getMethod(-5117270324376754710L, key);
            List properties;
            try {
                properties = (List) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            ((ConcurrentHashMap) ReflectionHelper.getField(-5117450842279698457L, key).get(null)).put(type, properties);
            return properties;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final ConcurrentHashMap<Class, MethodHandle> handleCache;

    private static List readProperties(Class type, long key) {
        try {
            long nameKey = key ^ 0x107d172bf840L;
            long infoKey = key ^ 0x64a70a627e7eL;
            int[] flags = FlagHolder.flags();
            try {
                ArrayList<PropertyInfo> properties = new ArrayList<>();
                PropertyDescriptor[] descriptors = Introspector.getBeanInfo(type).getPropertyDescriptors();
                int length = descriptors.length;
                int i = 0;
                while (i < length) {
                    PropertyDescriptor descriptor = descriptors[i];
                    String name = descriptor.getName();
                    Object[] args = ReflectionHelper.args(name, nameKey);
                    Method method = ReflectionHelper.getMethod(-1265637326835365443L, key);
                    boolean ignored;
                    try {
                        ignored = (Boolean) method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (flags == null) {
                        if (!ignored) {
                            properties.add(new PropertyInfo(name, descriptor.getPropertyType(),
                                    descriptor.getReadMethod(), infoKey, descriptor.getWriteMethod()));
                        } else if (key <= 0L) {
                            // the same descriptor is checked again
                            continue;
                        }
                    }
                    i++;
                    if (flags != null) {
                        break;
                    }
                }
                return properties;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Set<String> names;

    public static boolean containsName(String name, long key) {
        try {
            return ((Set) ReflectionHelper.getField(1598603861803326337L, key).get(null)).contains(name);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    private static MethodHandle findHandle(long key, Class type) throws NoSuchMethodException, IllegalAccessException {
        try {
            int[] flags = FlagHolder.flags();
            ConcurrentHashMap cache = (ConcurrentHashMap) ReflectionHelper.getField(-6951328669123441610L, key)
                    .get(null);
            if (key <= 0L) {
                return (MethodHandle) (Object) cache;
            }
            if (flags != null) {
                return (MethodHandle) cache.get(type);
            }
            if (cache.containsKey(type)) {
                return (MethodHandle) ((ConcurrentHashMap) ReflectionHelper.getField(-6951328669123441610L, key)
                        .get(null)).get(type);
            }

            Object[] noArgs = ReflectionHelper.noArgs();
            Method lookupMethod = ReflectionHelper.getMethod(-7034559724554019101L, key);
            MethodHandles.Lookup lookup;
            try {
                lookup = (MethodHandles.Lookup) lookupMethod.invoke(null, noArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            try {
                String methodName = decode(1651088790 + (char) -3243, -1651219860 - -(char) -652, (int) key);
                Object[] typeArgs = ReflectionHelper.args(String.class, String.class, new Class[]{});
                Method typeMethod = ReflectionHelper.getMethod(-6951407273279656913L, key);
                Object methodType;
                try {
                    methodType = typeMethod.invoke(null, typeArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] findArgs = ReflectionHelper.args(type, methodName, methodType);
                Method findMethod = ReflectionHelper.getMethod(-6951763303984663963L, key);
                MethodHandle handle;
                try {
                    handle = (MethodHandle) findMethod.invoke(lookup, findArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                ((ConcurrentHashMap) ReflectionHelper.getField(-6951328669123441610L, key).get(null)).put(type, handle);
                return handle;
            } catch (ReflectiveOperationException ex) {
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String describe(Object bean, long key) {
        try {
            long listKey = key ^ 0x43b211df5d2L;
            long nameKey = key ^ 0x1f1da1ec9513L;
            long getterKey = key ^ 0x7a425c13defdL;
            long handleKey = key ^ 0x11e7428bd2adL;
            int[] flags = FlagHolder.flags();
            StringBuilder builder = new StringBuilder();
            Class type = bean.getClass();
            builder.append(type.getSimpleName());
            builder.append("");
            boolean first = true;
            Object[] listArgs = ReflectionHelper.args(listKey, type);
            Method listMethod = ReflectionHelper.getMethod(5560562561651431516L, key);
            List properties;
            try {
                properties = (List) listMethod.invoke(null, listArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Iterator iterator = properties.iterator();
            while (iterator.hasNext()) {
                PropertyInfo property = (PropertyInfo) iterator.next();
                try {
                    Object[] nameArgs = ReflectionHelper.args(nameKey);
                    Method nameMethod = ReflectionHelper.getMethod(5560767325257111943L, key);
                    String name;
                    try {
                        name = (String) nameMethod.invoke(property, nameArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] getterArgs = ReflectionHelper.args(getterKey);
                    Method getterMethod = ReflectionHelper.getMethod(5560685889526469649L, key);
                    Method getter;
                    try {
                        getter = (Method) getterMethod.invoke(property, getterArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] invokeArgs = ReflectionHelper.args(bean, new Object[0]);
                    Method invokeMethod = ReflectionHelper.getMethod(5506310836101892583L, key);
                    Object value;
                    try {
                        value = invokeMethod.invoke(getter, invokeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }

                    // annotation check on the getter
                    Object annotation = flags;
                    if (key > 0L) {
                        if (flags != null) {
                            break;
                        }
                        Object[] annotationArgs = ReflectionHelper.args(Marker.class);
                        Method annotationMethod = ReflectionHelper.getMethod(5559812642580209063L, key);
                        try {
                            annotation = annotationMethod.invoke(getter, annotationArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    Annotation marker = (Annotation) annotation;

                    String text;
                    if (key < 0L) {
                        text = "";
                    } else if (marker != null) {
                        // marked values are replaced unless they are null or empty
                        if (value == null || value.toString().isEmpty()) {
                            text = "";
                        } else {
                            text = decode(551673630 - (char) -25385, 551673630 - (char) -31731, (int) key);
                        }
                    } else {
                        Object[] handleArgs = ReflectionHelper.args(handleKey, type);
                        Method handleMethod = ReflectionHelper.getMethod(5559734275764729529L, key);
                        MethodHandle handle;
                        try {
                            handle = (MethodHandle) handleMethod.invoke(null, handleArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (handle != null) {
                            Object[] bindArgs = ReflectionHelper.args(bean);
                            Method bindMethod = ReflectionHelper.getMethod(5559918067957878916L, key);
                            Object bound;
                            try {
                                bound = bindMethod.invoke(handle, bindArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] callArgs = ReflectionHelper.args(Arrays.asList(name, value));
                            Method callMethod = ReflectionHelper.getMethod(5559836573810438918L, key);
                            Object result;
                            try {
                                result = callMethod.invoke(bound, callArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            text = (String) result;
                        } else {
                            text = String.valueOf(value);
                        }
                    }

                    if (key >= 0L) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append(decode(551673630 - (char) -25382, -551673630 - -(char) -16478, (int) key));
                        }
                    }
                    builder.append(name)
                            .append(decode(551673630 - (char) -25383, -551673630 - -(char) -9193, (int) key))
                            .append(text).append("");
                } catch (ReflectiveOperationException ex) {
                    ex.printStackTrace();
                } catch (Throwable ex) {
                    throw new RuntimeException(ex);
                }
                if (flags != null) {
                    break;
                }
            }
            builder.append("");
            return builder.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final String[] strings;
    private static final String[] decodedCache;

    // decoded strings are cached by slot
    private static String decode(int id, int salt, int key) {
        int slot = (id ^ key ^ 0xc18) & 0xffff;
        if (decodedCache[slot] == null) {
            char[] chars = strings[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 22;
                    break;
                case 1:
                    seed = 18;
                    break;
                case 2:
                    seed = 10;
                    break;
                case 3:
                    seed = 180;
                    break;
                case 4:
                    seed = 39;
                    break;
                case 5:
                    seed = 11;
                    break;
                case 6:
                    seed = 219;
                    break;
                case 7:
                    seed = 79;
                    break;
                case 8:
                    seed = 64;
                    break;
                case 9:
                    seed = 152;
                    break;
                case 10:
                    seed = 168;
                    break;
                case 11:
                    seed = 182;
                    break;
                case 12:
                    seed = 97;
                    break;
                case 13:
                    seed = 230;
                    break;
                case 14:
                    seed = 200;
                    break;
                case 15:
                    seed = 236;
                    break;
                case 16:
                    seed = 135;
                    break;
                case 17:
                    seed = 96;
                    break;
                case 18:
                    seed = 36;
                    break;
                case 19:
                    seed = 243;
                    break;
                case 20:
                    seed = 156;
                    break;
                case 21:
                    seed = 240;
                    break;
                case 22:
                    seed = 127;
                    break;
                case 23:
                    seed = 27;
                    break;
                case 24:
                    seed = 5;
                    break;
                case 25:
                    seed = 238;
                    break;
                case 26:
                    seed = 216;
                    break;
                case 27:
                    seed = 66;
                    break;
                case 28:
                    seed = 50;
                    break;
                case 29:
                    seed = 225;
                    break;
                case 30:
                    seed = 73;
                    break;
                case 31:
                    seed = 136;
                    break;
                case 32:
                    seed = 124;
                    break;
                case 33:
                    seed = 229;
                    break;
                case 34:
                    seed = 3;
                    break;
                case 35:
                    seed = 123;
                    break;
                case 36:
                    seed = 32;
                    break;
                case 37:
                    seed = 220;
                    break;
                case 38:
                    seed = 117;
                    break;
                case 39:
                    seed = 65;
                    break;
                case 40:
                    seed = 62;
                    break;
                case 41:
                    seed = 85;
                    break;
                case 42:
                    seed = 49;
                    break;
                case 43:
                    seed = 4;
                    break;
                case 44:
                    seed = 28;
                    break;
                case 45:
                    seed = 21;
                    break;
                case 46:
                    seed = 247;
                    break;
                case 47:
                    seed = 189;
                    break;
                case 48:
                    seed = 159;
                    break;
                case 49:
                    seed = 186;
                    break;
                case 50:
                    seed = 209;
                    break;
                case 51:
                    seed = 15;
                    break;
                case 52:
                    seed = 30;
                    break;
                case 53:
                    seed = 102;
                    break;
                case 54:
                    seed = 213;
                    break;
                case 55:
                    seed = 60;
                    break;
                case 56:
                    seed = 112;
                    break;
                case 57:
                    seed = 248;
                    break;
                case 58:
                    seed = 198;
                    break;
                case 59:
                    seed = 14;
                    break;
                case 60:
                    seed = 48;
                    break;
                case 61:
                    seed = 194;
                    break;
                case 62:
                    seed = 93;
                    break;
                case 63:
                    seed = 125;
                    break;
                case 64:
                    seed = 51;
                    break;
                case 65:
                    seed = 217;
                    break;
                case 66:
                    seed = 24;
                    break;
                case 67:
                    seed = 239;
                    break;
                case 68:
                    seed = 13;
                    break;
                case 69:
                    seed = 250;
                    break;
                case 70:
                    seed = 253;
                    break;
                case 71:
                    seed = 1;
                    break;
                case 72:
                    seed = 227;
                    break;
                case 73:
                    seed = 161;
                    break;
                case 74:
                    seed = 2;
                    break;
                case 75:
                    seed = 71;
                    break;
                case 76:
                    seed = 56;
                    break;
                case 77:
                    seed = 205;
                    break;
                case 78:
                    seed = 110;
                    break;
                case 79:
                    seed = 234;
                    break;
                case 80:
                    seed = 101;
                    break;
                case 81:
                    seed = 188;
                    break;
                case 82:
                    seed = 255;
                    break;
                case 83:
                    seed = 223;
                    break;
                case 84:
                    seed = 38;
                    break;
                case 85:
                    seed = 35;
                    break;
                case 86:
                    seed = 204;
                    break;
                case 87:
                    seed = 174;
                    break;
                case 88:
                    seed = 109;
                    break;
                case 89:
                    seed = 179;
                    break;
                case 90:
                    seed = 242;
                    break;
                case 91:
                    seed = 184;
                    break;
                case 92:
                    seed = 134;
                    break;
                case 93:
                    seed = 245;
                    break;
                case 94:
                    seed = 166;
                    break;
                case 95:
                    seed = 91;
                    break;
                case 96:
                    seed = 226;
                    break;
                case 97:
                    seed = 126;
                    break;
                case 98:
                    seed = 164;
                    break;
                case 99:
                    seed = 187;
                    break;
                case 100:
                    seed = 207;
                    break;
                case 101:
                    seed = 171;
                    break;
                case 102:
                    seed = 44;
                    break;
                case 103:
                    seed = 167;
                    break;
                case 104:
                    seed = 224;
                    break;
                case 105:
                    seed = 111;
                    break;
                case 106:
                    seed = 92;
                    break;
                case 107:
                    seed = 25;
                    break;
                case 108:
                    seed = 104;
                    break;
                case 109:
                    seed = 70;
                    break;
                case 110:
                    seed = 0;
                    break;
                case 111:
                    seed = 99;
                    break;
                case 112:
                    seed = 100;
                    break;
                case 113:
                    seed = 43;
                    break;
                case 114:
                    seed = 40;
                    break;
                case 115:
                    seed = 231;
                    break;
                case 116:
                    seed = 175;
                    break;
                case 117:
                    seed = 195;
                    break;
                case 118:
                    seed = 113;
                    break;
                case 119:
                    seed = 143;
                    break;
                case 120:
                    seed = 129;
                    break;
                case 121:
                    seed = 19;
                    break;
                case 122:
                    seed = 193;
                    break;
                case 123:
                    seed = 69;
                    break;
                case 124:
                    seed = 241;
                    break;
                case 125:
                    seed = 34;
                    break;
                case 126:
                    seed = 131;
                    break;
                case 127:
                    seed = 232;
                    break;
                case 128:
                    seed = 53;
                    break;
                case 129:
                    seed = 120;
                    break;
                case 130:
                    seed = 150;
                    break;
                case 131:
                    seed = 87;
                    break;
                case 132:
                    seed = 177;
                    break;
                case 133:
                    seed = 90;
                    break;
                case 134:
                    seed = 144;
                    break;
                case 135:
                    seed = 203;
                    break;
                case 136:
                    seed = 118;
                    break;
                case 137:
                    seed = 119;
                    break;
                case 138:
                    seed = 12;
                    break;
                case 139:
                    seed = 228;
                    break;
                case 140:
                    seed = 84;
                    break;
                case 141:
                    seed = 172;
                    break;
                case 142:
                    seed = 45;
                    break;
                case 143:
                    seed = 133;
                    break;
                case 144:
                    seed = 26;
                    break;
                case 145:
                    seed = 157;
                    break;
                case 146:
                    seed = 61;
                    break;
                case 147:
                    seed = 197;
                    break;
                case 148:
                    seed = 103;
                    break;
                case 149:
                    seed = 237;
                    break;
                case 150:
                    seed = 211;
                    break;
                case 151:
                    seed = 106;
                    break;
                case 152:
                    seed = 183;
                    break;
                case 153:
                    seed = 57;
                    break;
                case 154:
                    seed = 252;
                    break;
                case 155:
                    seed = 214;
                    break;
                case 156:
                    seed = 76;
                    break;
                case 157:
                    seed = 121;
                    break;
                case 158:
                    seed = 191;
                    break;
                case 159:
                    seed = 215;
                    break;
                case 160:
                    seed = 81;
                    break;
                case 161:
                    seed = 202;
                    break;
                case 162:
                    seed = 162;
                    break;
                case 163:
                    seed = 153;
                    break;
                case 164:
                    seed = 221;
                    break;
                case 165:
                    seed = 7;
                    break;
                case 166:
                    seed = 80;
                    break;
                case 167:
                    seed = 114;
                    break;
                case 168:
                    seed = 154;
                    break;
                case 169:
                    seed = 146;
                    break;
                case 170:
                    seed = 31;
                    break;
                case 171:
                    seed = 251;
                    break;
                case 172:
                    seed = 55;
                    break;
                case 173:
                    seed = 68;
                    break;
                case 174:
                    seed = 59;
                    break;
                case 175:
                    seed = 41;
                    break;
                case 176:
                    seed = 72;
                    break;
                case 177:
                    seed = 235;
                    break;
                case 178:
                    seed = 190;
                    break;
                case 179:
                    seed = 192;
                    break;
                case 180:
                    seed = 254;
                    break;
                case 181:
                    seed = 42;
                    break;
                case 182:
                    seed = 249;
                    break;
                case 183:
                    seed = 29;
                    break;
                case 184:
                    seed = 142;
                    break;
                case 185:
                    seed = 145;
                    break;
                case 186:
                    seed = 160;
                    break;
                case 187:
                    seed = 208;
                    break;
                case 188:
                    seed = 17;
                    break;
                case 189:
                    seed = 74;
                    break;
                case 190:
                    seed = 218;
                    break;
                case 191:
                    seed = 163;
                    break;
                case 192:
                    seed = 173;
                    break;
                case 193:
                    seed = 201;
                    break;
                case 194:
                    seed = 23;
                    break;
                case 195:
                    seed = 155;
                    break;
                case 196:
                    seed = 212;
                    break;
                case 197:
                    seed = 206;
                    break;
                case 198:
                    seed = 82;
                    break;
                case 199:
                    seed = 196;
                    break;
                case 200:
                    seed = 233;
                    break;
                case 201:
                    seed = 108;
                    break;
                case 202:
                    seed = 67;
                    break;
                case 203:
                    seed = 122;
                    break;
                case 204:
                    seed = 138;
                    break;
                case 205:
                    seed = 20;
                    break;
                case 206:
                    seed = 149;
                    break;
                case 207:
                    seed = 9;
                    break;
                case 208:
                    seed = 83;
                    break;
                case 209:
                    seed = 107;
                    break;
                case 210:
                    seed = 88;
                    break;
                case 211:
                    seed = 58;
                    break;
                case 212:
                    seed = 52;
                    break;
                case 213:
                    seed = 128;
                    break;
                case 214:
                    seed = 151;
                    break;
                case 215:
                    seed = 169;
                    break;
                case 216:
                    seed = 148;
                    break;
                case 217:
                    seed = 139;
                    break;
                case 218:
                    seed = 46;
                    break;
                case 219:
                    seed = 33;
                    break;
                case 220:
                    seed = 47;
                    break;
                case 221:
                    seed = 244;
                    break;
                case 222:
                    seed = 78;
                    break;
                case 223:
                    seed = 6;
                    break;
                case 224:
                    seed = 75;
                    break;
                case 225:
                    seed = 95;
                    break;
                case 226:
                    seed = 86;
                    break;
                case 227:
                    seed = 98;
                    break;
                case 228:
                    seed = 115;
                    break;
                case 229:
                    seed = 8;
                    break;
                case 230:
                    seed = 181;
                    break;
                case 231:
                    seed = 141;
                    break;
                case 232:
                    seed = 176;
                    break;
                case 233:
                    seed = 140;
                    break;
                case 234:
                    seed = 105;
                    break;
                case 235:
                    seed = 246;
                    break;
                case 236:
                    seed = 170;
                    break;
                case 237:
                    seed = 54;
                    break;
                case 238:
                    seed = 63;
                    break;
                case 239:
                    seed = 147;
                    break;
                case 240:
                    seed = 158;
                    break;
                case 241:
                    seed = 165;
                    break;
                case 242:
                    seed = 16;
                    break;
                case 243:
                    seed = 178;
                    break;
                case 244:
                    seed = 222;
                    break;
                case 245:
                    seed = 89;
                    break;
                case 246:
                    seed = 199;
                    break;
                case 247:
                    seed = 185;
                    break;
                case 248:
                    seed = 210;
                    break;
                case 249:
                    seed = 137;
                    break;
                case 250:
                    seed = 116;
                    break;
                case 251:
                    seed = 132;
                    break;
                case 252:
                    seed = 94;
                    break;
                case 253:
                    seed = 77;
                    break;
                case 254:
                    seed = 130;
                    break;
                default:
                    seed = 37;
                    break;
            }
            int mixed = salt ^ key;
            int evenKey = (mixed & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedCache[slot] = new String(chars).intern();
        }
        return decodedCache[slot];
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
