package com.intellij.account;

import com.intellij.ide.license.EventGroup;
import com.intellij.ide.license.HistoryDirectoryItem;
import com.intellij.ide.license.data.LicenseClient;
import com.intellij.ide.license.LicensedAsset;
import com.intellij.ide.license.data.ValidationContext;
import com.intellij.ide.dialogs.Account;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.JBAccountInfoService;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.crypto.config.AuthProviderData;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JbaAccountBridge {
    private static EventGroup[] callbacks;
    private static final String[] encodedStrings;
    private static final String[] stringCache;

    // Decrypts the string table read by decodeString
    static {
        String[] strings = new String[23];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0006';
        int position = -1;
        setCallbacks((EventGroup[]) null);
        int seed = 119;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u001e';
            position = -1;
            seed = 39;
            secondBlock = true;
        }
        encodedStrings = strings;
        stringCache = new String[23];
    }

    @Nullable
    public static JBAccountInfoService.JBAData fetchJbaData(@Nullable Account account, long key) {
        try {
            long loginNameKey = key ^ 0xa0d7e480480L;
            long emailKey = key ^ 0x201be2995308L;
            long presentableNameKey = key ^ 0x2ff48b4eb6ceL;
            EventGroup[] callbacks = getCallbacks();
            if (callbacks == null && account == null) {
                return null;
            }

            final String id = (String) invoke(ReflectionHelper.noArgs(), ReflectionHelper.resolve(4157016350712827168L, key), account);
            if (id == null) {
                return null;
            }
            final String loginName = (String) invoke(ReflectionHelper.keyArgs(loginNameKey), ReflectionHelper.resolve(4152492885234039359L, key), account);
            final String email = (String) invoke(ReflectionHelper.keyArgs(emailKey), ReflectionHelper.resolve(4235884897562422048L, key), account);
            final String presentableName = (String) invoke(ReflectionHelper.keyArgs(presentableNameKey), ReflectionHelper.resolve(4116820949916222293L, key), account);
            return new JBAccountInfoService.JBAData(id, loginName, email, presentableName);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    public static JBAccountInfoService.LicenseListResult.LicenseList fetchLicenseList(@NotNull long key, @NotNull LicenseClient client) {
        try {
            EventGroup[] callbacks = getCallbacks();
            Object[] args = callbacks;
            if (key > 0L) {
                if (callbacks == null && client == null) {
                    invoke(ReflectionHelper.indexArgs(0), ReflectionHelper.resolve(2111528641133626040L, key), null);
                }
                args = ReflectionHelper.noArgs();
            }
            final List list = (List) invoke(args, ReflectionHelper.resolve(2021504470915905204L, key), client);

            final List list2 = ContainerUtil.map(list, item -> toJbaLicense((LicensedAsset) item));
            return new JBAccountInfoService.LicenseListResult.LicenseList(list2);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    public static JBAccountInfoService.JbaLicense parseJbaLicense(@NotNull long key, @NotNull LicensedAsset asset) {
        try {
            long idKey = key ^ 0x333e72813d40L;
            long productKey = key ^ 0x5a6f09268e06L;
            long kindKey = key ^ 0x39b2e790d817L;
            long licenseeKey = key ^ 0x60be9a78608eL;
            long packKey = key ^ 0x3822c9758ff0L;
            long nameKey = key ^ 0x2380ebb20d41L;
            long expirationKey = key ^ 0x6bba380acdb2L;
            EventGroup[] callbacks = getCallbacks();
            if (callbacks == null && asset == null) {
                invoke(ReflectionHelper.indexArgs(1), ReflectionHelper.resolve(-5694885425699885310L, key), null);
            }
            final String licenseId = (String) invoke(ReflectionHelper.keyArgs(idKey), ReflectionHelper.resolve(-5582017854172100591L, key), asset);
            final String productCode = (String) invoke(ReflectionHelper.keyArgs(productKey), ReflectionHelper.resolve(-5549721356992339949L, key), asset);
            final JBAccountInfoService.LicenseKind licenseKind = (JBAccountInfoService.LicenseKind) invoke(ReflectionHelper.keyFirstArgs(kindKey, asset), ReflectionHelper.resolve(-5694844693360214541L, key), null);
            final JBAccountInfoService.LicenseeType licenseeType = (JBAccountInfoService.LicenseeType) invoke(ReflectionHelper.keyLastArgs(asset, licenseeKey), ReflectionHelper.resolve(-5697003199988393729L, key), null);
            final JBAccountInfoService.LicensePack licensePack = (JBAccountInfoService.LicensePack) invoke(ReflectionHelper.keyLastArgs(asset, packKey), ReflectionHelper.resolve(-5696915027605191790L, key), null);
            final String licenseeName = (String) invoke(ReflectionHelper.keyArgs(nameKey), ReflectionHelper.resolve(-5591639121996761204L, key), asset);

            Date date = (Date) invoke(ReflectionHelper.keyArgs(expirationKey), ReflectionHelper.resolve(-5591738558732493661L, key), asset);
            Instant expiration;
            if (callbacks != null || date != null) {
                expiration = date.toInstant();
            }
            else {
                expiration = Instant.MAX;
            }

            final JBAccountInfoService.JbaLicense jbaLicense = new JBAccountInfoService.JbaLicense(licenseId, productCode, licenseKind, licenseeType, licensePack, licenseeName, expiration);
            if (callbacks != null) {
                int count = EventGroup.getCount();
                count++;
                EventGroup.setCount(count);
            }
            return jbaLicense;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    private static JBAccountInfoService.LicensePack parseLicensePack(@NotNull LicensedAsset asset, long key) {
        try {
            long allProductsKey = key ^ 0x4acf6fc1e5daL;
            long dotUltimateKey = key ^ 0x57c03f6ff816L;
            long studentKey = key ^ 0x5e2afdbcc6fbL;
            EventGroup[] callbacks = getCallbacks();
            if (callbacks == null && asset == null) {
                invoke(ReflectionHelper.indexArgs(2), ReflectionHelper.resolve(4541752414665859314L, key), null);
            }
            JBAccountInfoService.LicensePack licensePack;
            boolean matches = (Boolean) invoke(ReflectionHelper.keyArgs(allProductsKey), ReflectionHelper.resolve(4539880016075721288L, key), asset);
            if (key < 0L) {
                if (callbacks == null) {
                    if (matches) {
                        licensePack = JBAccountInfoService.LicensePack.DOTULTIMATE;
                    }
                    else {
                        matches = (Boolean) invoke(ReflectionHelper.keyArgs(studentKey), ReflectionHelper.resolve(4540038893334083610L, key), asset);
                        licensePack = matches ? JBAccountInfoService.LicensePack.STUDENT : JBAccountInfoService.LicensePack.NONE;
                    }
                }
                else {
                    licensePack = matches ? JBAccountInfoService.LicensePack.STUDENT : JBAccountInfoService.LicensePack.NONE;
                }
            }
            else if (callbacks != null) {
                licensePack = JBAccountInfoService.LicensePack.NONE;
            }
            else if (matches) {
                licensePack = JBAccountInfoService.LicensePack.ALL_PRODUCTS_PACK;
            }
            else if ((Boolean) invoke(ReflectionHelper.keyArgs(dotUltimateKey), ReflectionHelper.resolve(4539961972336048594L, key), asset)) {
                licensePack = JBAccountInfoService.LicensePack.DOTULTIMATE;
            }
            else if ((Boolean) invoke(ReflectionHelper.keyArgs(studentKey), ReflectionHelper.resolve(4540038893334083610L, key), asset)) {
                licensePack = JBAccountInfoService.LicensePack.STUDENT;
            }
            else {
                licensePack = JBAccountInfoService.LicensePack.NONE;
            }
            if (key > 0L && licensePack == null) {
                invoke(ReflectionHelper.indexArgs(3), ReflectionHelper.resolve(4541752414665859314L, key), null);
            }
            return licensePack;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    private static JBAccountInfoService.LicenseeType parseLicenseeType(@NotNull LicensedAsset asset, long key) {
        try {
            long companyKey = key ^ 0xccbec97c01cL;
            long individualKey = key ^ 0x180143843eb6L;
            long alternateIndividualKey = key ^ 0x1fa46f0f6968L;
            long studentKey = key ^ 0xb236764108aL;
            long classroomKey = key ^ 0x7ee6b6e91f84L;
            EventGroup[] callbacks = getCallbacks();
            if (callbacks == null && asset == null) {
                invoke(ReflectionHelper.indexArgs(4), ReflectionHelper.resolve(-3424473639500410996L, key), null);
            }

            JBAccountInfoService.LicenseeType licenseeType;
            boolean matches = (Boolean) invoke(ReflectionHelper.keyArgs(companyKey), ReflectionHelper.resolve(-3422793427791250223L, key), asset);
            if (key < 0L) {
                if (callbacks == null) {
                    if (matches) {
                        licenseeType = JBAccountInfoService.LicenseeType.STUDENT;
                    }
                    else {
                        matches = (Boolean) invoke(ReflectionHelper.keyArgs(classroomKey), ReflectionHelper.resolve(-3423583142571982490L, key), asset);
                        licenseeType = matches ? JBAccountInfoService.LicenseeType.CLASSROOM : JBAccountInfoService.LicenseeType.UNKNOWN;
                    }
                }
                else {
                    licenseeType = matches ? JBAccountInfoService.LicenseeType.CLASSROOM : JBAccountInfoService.LicenseeType.UNKNOWN;
                }
            }
            else if (callbacks != null) {
                licenseeType = JBAccountInfoService.LicenseeType.UNKNOWN;
            }
            else if (matches) {
                licenseeType = JBAccountInfoService.LicenseeType.COMPANY;
            }
            else if ((Boolean) invoke(ReflectionHelper.keyArgs(individualKey), ReflectionHelper.resolve(-3422825718340232570L, key), asset)
                    || (Boolean) invoke(ReflectionHelper.keyArgs(alternateIndividualKey), ReflectionHelper.resolve(-3423763451106041933L, key), asset)) {
                licenseeType = JBAccountInfoService.LicenseeType.INDIVIDUAL;
            }
            else if ((Boolean) invoke(ReflectionHelper.keyArgs(studentKey), ReflectionHelper.resolve(-3423858127525276285L, key), asset)) {
                licenseeType = JBAccountInfoService.LicenseeType.STUDENT;
            }
            else if ((Boolean) invoke(ReflectionHelper.keyArgs(classroomKey), ReflectionHelper.resolve(-3423583142571982490L, key), asset)) {
                licenseeType = JBAccountInfoService.LicenseeType.CLASSROOM;
            }
            else {
                licenseeType = JBAccountInfoService.LicenseeType.UNKNOWN;
            }
            if (key > 0L && licenseeType == null) {
                invoke(ReflectionHelper.indexArgs(5), ReflectionHelper.resolve(-3424473639500410996L, key), null);
            }
            return licenseeType;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    private static JBAccountInfoService.LicenseKind parseLicenseKind(@NotNull long key, @NotNull LicensedAsset asset) {
        try {
            long descriptionKey = key ^ 0x5be329b293dL;
            long formatKey = key ^ 0x2010144d3acdL;
            EventGroup[] callbacks = getCallbacks();
            if (callbacks == null && asset == null) {
                invoke(ReflectionHelper.indexArgs(6), ReflectionHelper.resolve(7557192260241798933L, key), null);
            }
            String s;
            if (callbacks != null || asset instanceof HistoryDirectoryItem) {
                Object description = invoke(ReflectionHelper.keyArgs(descriptionKey), ReflectionHelper.resolve(7670359090288013683L, key), (HistoryDirectoryItem) asset);
                Object formatted = invoke(ReflectionHelper.keyFirstArgs(formatKey, new ValidationContext()), ReflectionHelper.resolve(7670446718697579615L, key), description);
                s = String.valueOf(formatted);
            }
            else {
                s = "";
            }
            final String text = s;

            boolean startsWith = text.startsWith(decodeString(-1146469290 - 24236, -1146469290 - 24521, (int) key));
            if (key > 0L && callbacks == null) {
                if (startsWith) {
                    final JBAccountInfoService.LicenseKind trial = JBAccountInfoService.LicenseKind.TRIAL;
                    if (trial != null) {
                        return trial;
                    }
                    invoke(ReflectionHelper.indexArgs(7), ReflectionHelper.resolve(7557192260241798933L, key), null);
                    return trial;
                }
                startsWith = text.startsWith(decodeString(-1146469290 - 24235, -1146469290 - 22844, (int) key));
            }

            if (startsWith) {
                final JBAccountInfoService.LicenseKind free = JBAccountInfoService.LicenseKind.FREE;
                if (free != null) {
                    return free;
                }
                invoke(ReflectionHelper.indexArgs(8), ReflectionHelper.resolve(7557192260241798933L, key), null);
                return free;
            }

            final JBAccountInfoService.LicenseKind standard = JBAccountInfoService.LicenseKind.STANDARD;
            if (key > 0L && standard == null) {
                invoke(ReflectionHelper.indexArgs(9), ReflectionHelper.resolve(7557192260241798933L, key), null);
            }
            return standard;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    public static JBAccountInfoService.JbaServiceConfiguration fetchServiceConfiguration(long key) throws IOException {
        try {
            long firstKey = key ^ 0x57bb86a25fc0L;
            long secondKey = key ^ 0x8aa9e755eaeL;
            long thirdKey = key ^ 0x71fac1cef3e5L;
            long dataKey = key ^ 0x6c0318113e2cL;
            long providersKey = key ^ 0x2b58b818e8ceL;
            final String s = (String) invoke(ReflectionHelper.keyArgs(firstKey), ReflectionHelper.resolve(3647991352366682192L, key), null);
            final String s2 = (String) invoke(ReflectionHelper.keyArgs(secondKey), ReflectionHelper.resolve(3511846234468666327L, key), null);
            final String s3 = (String) invoke(ReflectionHelper.keyArgs(thirdKey), ReflectionHelper.resolve(3659044777088267076L, key), null);
            final Object data = invoke(ReflectionHelper.keyArgs(dataKey), ReflectionHelper.resolve(3604797347101003266L, key), null);

            final List oAuthProviders = (List) invoke(ReflectionHelper.keyArgs(providersKey), ReflectionHelper.resolve(3635443719637175937L, key), data);

            final List list = ContainerUtil.map(oAuthProviders, item -> parseOAuthProvider((AuthProviderData) item));
            return new JBAccountInfoService.JbaServiceConfiguration(s, s2, s3, list);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    private static JBAccountInfoService.JbaOAuthProvider parseOAuthProvider(@NotNull AuthProviderData provider) {
        try {
            long key = 112220738855300L;
            long firstKey = key ^ 0x61d5c4f6410aL;
            long secondKey = key ^ 0x68380fa16184L;
            long thirdKey = key ^ 0x5cf6d067c70bL;
            long fourthKey = key ^ 0x6f6b7c540f7L;
            EventGroup[] callbacks = getCallbacks();
            if (callbacks == null && provider == null) {
                invoke(ReflectionHelper.indexArgs(10), ReflectionHelper.resolve(-6739656212627063422L, key), null);
            }
            final String s = (String) invoke(ReflectionHelper.keyArgs(firstKey), ReflectionHelper.resolve(-6860621336744506543L, key), provider);
            final String s2 = (String) invoke(ReflectionHelper.keyArgs(secondKey), ReflectionHelper.resolve(-6682773430471566493L, key), provider);
            final String s3 = (String) invoke(ReflectionHelper.keyArgs(thirdKey), ReflectionHelper.resolve(-6682570314905134005L, key), provider);
            final String s4 = (String) invoke(ReflectionHelper.keyArgs(fourthKey), ReflectionHelper.resolve(-6682534125120992033L, key), provider);
            return new JBAccountInfoService.JbaOAuthProvider(s, s2, s3, s4);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Nullable
    private static String fetchOptionalString(long key) {
        try {
            long valueKey = key ^ 0x4fccfe44b08cL;
            try {
                return (String) invoke(ReflectionHelper.keyArgs(valueKey), ReflectionHelper.resolve(-4530460164305682898L, key), null);
            }
            catch (IOException ignored) {
                return null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void publishAuthStateChanged(@Nullable JBAccountInfoService.JBAData jbaData, long key) {
        EventGroup[] callbacks = getCallbacks();
        final Application application = ApplicationManager.getApplication();
        Object listener = application;
        if (callbacks == null) {
            if (listener == null) {
                return;
            }
            listener = application.getMessageBus().syncPublisher(JBAccountInfoService.AuthStateListener.TOPIC);
        }
        ((JBAccountInfoService.AuthStateListener) listener).authStateChanged(jbaData);
    }

    @NotNull
    public static EventGroup requireCallbackHandler(long key) {
        try {
            long checkKey = key ^ 0x6d8913381ef9L;
            long handlerKey = key ^ 0x42d48a0cf95cL;
            boolean available = (Boolean) invoke(ReflectionHelper.keyArgs(checkKey), ReflectionHelper.resolve(1943032422489702415L, key), null);
            if (!available) {
                throw new IllegalStateException(decodeString(-2080343040 - -6722, -2080343040 - -20106, (int) key));
            }

            final EventGroup eventGroup = (EventGroup) invoke(ReflectionHelper.keyArgs(handlerKey), ReflectionHelper.resolve(1842890601633581561L, key), null);
            if (key > 0L && eventGroup == null) {
                invoke(ReflectionHelper.indexArgs(11), ReflectionHelper.resolve(1948520250431653119L, key), null);
            }
            return eventGroup;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void validateIdentifier(@NotNull long key, @NotNull String text) {
        try {
            EventGroup[] callbacks = getCallbacks();
            if (callbacks == null && text == null) {
                invoke(ReflectionHelper.indexArgs(12), ReflectionHelper.resolve(-8601681422381492395L, key), null);
            }
            final char[] chars = text.toCharArray();
            int i = 0;
            while (i < chars.length) {
                final char c = chars[i];
                if (key > 0L && callbacks == null) {
                    if (c != '_' && !Character.isLetterOrDigit(c)) {
                        throw new IllegalArgumentException(decodeString(2071823490 - 32409, 2071823490 - 10266, (int) key) + text);
                    }
                    i++;
                }
                if (callbacks != null) {
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static JBAccountInfoService.JbaLicense toJbaLicense(LicensedAsset asset) {
        try {
            long key = 68291734920255L;
            return (JBAccountInfoService.JbaLicense) invoke(ReflectionHelper.keyFirstArgs(key ^ 0x58ecb5f6f3bL, asset), ReflectionHelper.resolve(-2321559983500801835L, key), null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void throwFormattedError(int validation) {
        long key = 106102307082254L;
        EventGroup[] callbacks = getCallbacks();
        String format;
        switch (validation) {
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
                format = decodeString(565042770 - 32672, 565042770 - (char) -24875, (int) key);
                break;
            default:
                format = decodeString(565042770 - 32671, 565042770 - 32482, (int) key);
                break;
        }

        int argCount = validation;
        if (callbacks == null) {
            switch (validation) {
                case 3:
                case 5:
                case 7:
                case 8:
                case 9:
                case 11:
                    argCount = 2;
                    break;
                default:
                    argCount = 3;
                    break;
            }
        }

        Object[] args = new Object[argCount];
        if (callbacks == null) {
            switch (validation) {
                case 1:
                case 2:
                case 4:
                case 6:
                    args[0] = decodeString(565042770 - 32674, 565042770 - (char) -23307, (int) key);
                    break;
                case 3:
                case 5:
                case 7:
                case 8:
                case 9:
                case 11:
                    args[0] = decodeString(565042770 - 32659, -565042770 - -28612, (int) key);
                    break;
                case 10:
                    args[0] = decodeString(565042770 - 32660, -565042770 - -(char) -18143, (int) key);
                    break;
                case 12:
                    args[0] = decodeString(565042770 - 32661, -565042770 - -27678, (int) key);
                    break;
                default:
                    args[0] = decodeString(565042770 - 32673, -565042770 - -(char) -16369, (int) key);
                    break;
            }
        }

        // With callbacks set, each case falls through to the following ones
        switch (validation) {
            default:
                args[1] = decodeString(565042770 - 32662, 565042770 - (char) -13985, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 3:
                args[1] = decodeString(565042770 - 32663, 565042770 - (char) -28771, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 5:
                args[1] = decodeString(565042770 - 32664, -565042770 - -(char) -32602, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 7:
            case 8:
            case 9:
                args[1] = decodeString(565042770 - 32665, 565042770 - (char) -19584, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 11:
                args[1] = decodeString(565042770 - 32666, -565042770 - -(char) -9898, (int) key);
        }

        switch (validation) {
            default:
                args[2] = decodeString(565042770 - 32683, 565042770 - (char) -23352, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 1:
                args[2] = decodeString(565042770 - 32684, 565042770 - (char) -21539, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 2:
                args[2] = decodeString(565042770 - 32685, 565042770 - (char) -9883, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
                if (callbacks == null) {
                    break;
                }
            case 4:
                args[2] = decodeString(565042770 - 32686, -565042770 - -(char) -19437, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 6:
                args[2] = decodeString(565042770 - 32687, -565042770 - -(char) -28856, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 10:
                args[2] = decodeString(565042770 - 32688, -565042770 - -(char) -22120, (int) key);
                if (callbacks == null) {
                    break;
                }
            case 12:
                args[2] = decodeString(565042770 - 32689, -565042770 - -32634, (int) key);
        }

        String message = String.format(format, args);
        RuntimeException error;
        switch (validation) {
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
                error = new IllegalStateException(message);
                break;
            default:
                error = new IllegalArgumentException(message);
                break;
        }
        throw error;
    }

    public static void setCallbacks(final EventGroup[] callbacks) {
        JbaAccountBridge.callbacks = callbacks;
    }

    public static EventGroup[] getCallbacks() {
        return JbaAccountBridge.callbacks;
    }

    private static IllegalStateException unwrapState(final IllegalStateException cause) {
        return cause;
    }

    // Calls the method and rethrows what the invoked code threw
    private static Object invoke(Object[] args, Method method, Object target) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    // Decrypts one entry of the string table on first use and caches it
    private static String decodeString(final int n, final int n2, final int n3) {
        int index = (n ^ n3 ^ 0xFFFF8EB9) & 0xFFFF;
        if (JbaAccountBridge.stringCache[index] == null) {
            final char[] charArray = JbaAccountBridge.encodedStrings[index].toCharArray();
            final int base = keyByte(charArray[0] & 0xff);
            final int mixed = n2 ^ n3;
            int evenKey = (mixed & 0xFF) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xFFFF) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int k = 0; k < charArray.length; k++) {
                final char c = charArray[k];
                if (k % 2 == 0) {
                    charArray[k] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[k]) & 0xFF;
                }
                else {
                    charArray[k] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[k]) & 0xFF;
                }
            }
            JbaAccountBridge.stringCache[index] = new String(charArray).intern();
        }
        return JbaAccountBridge.stringCache[index];
    }

    private static int keyByte(final int value) {
        switch (value) {
            default: {
                return 248;
            }
            case 0: {
                return 93;
            }
            case 1: {
                return 121;
            }
            case 2: {
                return 152;
            }
            case 3: {
                return 254;
            }
            case 4: {
                return 228;
            }
            case 5: {
                return 174;
            }
            case 6: {
                return 27;
            }
            case 7: {
                return 180;
            }
            case 8: {
                return 222;
            }
            case 9: {
                return 65;
            }
            case 10: {
                return 25;
            }
            case 11: {
                return 68;
            }
            case 12: {
                return 41;
            }
            case 13: {
                return 90;
            }
            case 14: {
                return 2;
            }
            case 15: {
                return 123;
            }
            case 16: {
                return 73;
            }
            case 17: {
                return 181;
            }
            case 18: {
                return 232;
            }
            case 19: {
                return 163;
            }
            case 20: {
                return 153;
            }
            case 21: {
                return 55;
            }
            case 22: {
                return 233;
            }
            case 23: {
                return 175;
            }
            case 24: {
                return 29;
            }
            case 25: {
                return 159;
            }
            case 26: {
                return 245;
            }
            case 27: {
                return 185;
            }
            case 28: {
                return 132;
            }
            case 29: {
                return 98;
            }
            case 30: {
                return 156;
            }
            case 31: {
                return 17;
            }
            case 32: {
                return 96;
            }
            case 33: {
                return 179;
            }
            case 34: {
                return 198;
            }
            case 35: {
                return 191;
            }
            case 36: {
                return 70;
            }
            case 37: {
                return 131;
            }
            case 38: {
                return 220;
            }
            case 39: {
                return 74;
            }
            case 40: {
                return 12;
            }
            case 41: {
                return 80;
            }
            case 42: {
                return 110;
            }
            case 43: {
                return 182;
            }
            case 44: {
                return 239;
            }
            case 45: {
                return 8;
            }
            case 46: {
                return 40;
            }
            case 47: {
                return 16;
            }
            case 48: {
                return 209;
            }
            case 49: {
                return 128;
            }
            case 50: {
                return 208;
            }
            case 51: {
                return 145;
            }
            case 52: {
                return 107;
            }
            case 53: {
                return 136;
            }
            case 54: {
                return 151;
            }
            case 55: {
                return 9;
            }
            case 56: {
                return 130;
            }
            case 57: {
                return 84;
            }
            case 58: {
                return 226;
            }
            case 59: {
                return 47;
            }
            case 60: {
                return 69;
            }
            case 61: {
                return 34;
            }
            case 62: {
                return 219;
            }
            case 63: {
                return 187;
            }
            case 64: {
                return 108;
            }
            case 65: {
                return 43;
            }
            case 66: {
                return 22;
            }
            case 67: {
                return 148;
            }
            case 68: {
                return 160;
            }
            case 69: {
                return 253;
            }
            case 70: {
                return 141;
            }
            case 71: {
                return 52;
            }
            case 72: {
                return 14;
            }
            case 73: {
                return 4;
            }
            case 74: {
                return 139;
            }
            case 75: {
                return 83;
            }
            case 76: {
                return 126;
            }
            case 77: {
                return 172;
            }
            case 78: {
                return 94;
            }
            case 79: {
                return 60;
            }
            case 80: {
                return 87;
            }
            case 81: {
                return 157;
            }
            case 82: {
                return 31;
            }
            case 83: {
                return 135;
            }
            case 84: {
                return 231;
            }
            case 85: {
                return 247;
            }
            case 86: {
                return 225;
            }
            case 87: {
                return 54;
            }
            case 88: {
                return 71;
            }
            case 89: {
                return 192;
            }
            case 90: {
                return 129;
            }
            case 91: {
                return 207;
            }
            case 92: {
                return 104;
            }
            case 93: {
                return 238;
            }
            case 94: {
                return 183;
            }
            case 95: {
                return 32;
            }
            case 96: {
                return 18;
            }
            case 97: {
                return 250;
            }
            case 98: {
                return 77;
            }
            case 99: {
                return 120;
            }
            case 100: {
                return 133;
            }
            case 101: {
                return 158;
            }
            case 102: {
                return 115;
            }
            case 103: {
                return 212;
            }
            case 104: {
                return 189;
            }
            case 105: {
                return 134;
            }
            case 106: {
                return 37;
            }
            case 107: {
                return 95;
            }
            case 108: {
                return 116;
            }
            case 109: {
                return 236;
            }
            case 110: {
                return 72;
            }
            case 111: {
                return 229;
            }
            case 112: {
                return 92;
            }
            case 113: {
                return 127;
            }
            case 114: {
                return 49;
            }
            case 115: {
                return 252;
            }
            case 116: {
                return 13;
            }
            case 117: {
                return 102;
            }
            case 118: {
                return 44;
            }
            case 119: {
                return 235;
            }
            case 120: {
                return 66;
            }
            case 121: {
                return 177;
            }
            case 122: {
                return 61;
            }
            case 123: {
                return 99;
            }
            case 124: {
                return 97;
            }
            case 125: {
                return 230;
            }
            case 126: {
                return 168;
            }
            case 127: {
                return 42;
            }
            case 128: {
                return 114;
            }
            case 129: {
                return 146;
            }
            case 130: {
                return 88;
            }
            case 131: {
                return 100;
            }
            case 132: {
                return 85;
            }
            case 133: {
                return 81;
            }
            case 134: {
                return 109;
            }
            case 135: {
                return 39;
            }
            case 136: {
                return 19;
            }
            case 137: {
                return 82;
            }
            case 138: {
                return 173;
            }
            case 139: {
                return 143;
            }
            case 140: {
                return 234;
            }
            case 141: {
                return 154;
            }
            case 142: {
                return 184;
            }
            case 143: {
                return 142;
            }
            case 144: {
                return 7;
            }
            case 145: {
                return 35;
            }
            case 146: {
                return 213;
            }
            case 147: {
                return 78;
            }
            case 148: {
                return 241;
            }
            case 149: {
                return 28;
            }
            case 150: {
                return 91;
            }
            case 151: {
                return 36;
            }
            case 152: {
                return 150;
            }
            case 153: {
                return 3;
            }
            case 154: {
                return 124;
            }
            case 155: {
                return 227;
            }
            case 156: {
                return 210;
            }
            case 157: {
                return 48;
            }
            case 158: {
                return 53;
            }
            case 159: {
                return 76;
            }
            case 160: {
                return 169;
            }
            case 161: {
                return 20;
            }
            case 162: {
                return 51;
            }
            case 163: {
                return 188;
            }
            case 164: {
                return 33;
            }
            case 165: {
                return 50;
            }
            case 166: {
                return 237;
            }
            case 167: {
                return 79;
            }
            case 168: {
                return 201;
            }
            case 169: {
                return 140;
            }
            case 170: {
                return 203;
            }
            case 171: {
                return 224;
            }
            case 172: {
                return 164;
            }
            case 173: {
                return 176;
            }
            case 174: {
                return 11;
            }
            case 175: {
                return 242;
            }
            case 176: {
                return 10;
            }
            case 177: {
                return 149;
            }
            case 178: {
                return 255;
            }
            case 179: {
                return 1;
            }
            case 180: {
                return 218;
            }
            case 181: {
                return 38;
            }
            case 182: {
                return 147;
            }
            case 183: {
                return 6;
            }
            case 184: {
                return 86;
            }
            case 185: {
                return 125;
            }
            case 186: {
                return 162;
            }
            case 187: {
                return 171;
            }
            case 188: {
                return 244;
            }
            case 189: {
                return 46;
            }
            case 190: {
                return 216;
            }
            case 191: {
                return 215;
            }
            case 192: {
                return 206;
            }
            case 193: {
                return 63;
            }
            case 194: {
                return 26;
            }
            case 195: {
                return 45;
            }
            case 196: {
                return 211;
            }
            case 197: {
                return 144;
            }
            case 198: {
                return 30;
            }
            case 199: {
                return 106;
            }
            case 200: {
                return 199;
            }
            case 201: {
                return 197;
            }
            case 202: {
                return 243;
            }
            case 203: {
                return 111;
            }
            case 204: {
                return 119;
            }
            case 205: {
                return 251;
            }
            case 206: {
                return 195;
            }
            case 207: {
                return 58;
            }
            case 208: {
                return 205;
            }
            case 209: {
                return 137;
            }
            case 210: {
                return 24;
            }
            case 211: {
                return 122;
            }
            case 212: {
                return 214;
            }
            case 213: {
                return 21;
            }
            case 214: {
                return 105;
            }
            case 215: {
                return 186;
            }
            case 216: {
                return 59;
            }
            case 217: {
                return 204;
            }
            case 218: {
                return 217;
            }
            case 219: {
                return 15;
            }
            case 220: {
                return 246;
            }
            case 221: {
                return 0;
            }
            case 222: {
                return 67;
            }
            case 223: {
                return 202;
            }
            case 224: {
                return 89;
            }
            case 225: {
                return 223;
            }
            case 226: {
                return 138;
            }
            case 227: {
                return 64;
            }
            case 228: {
                return 161;
            }
            case 229: {
                return 56;
            }
            case 230: {
                return 178;
            }
            case 231: {
                return 240;
            }
            case 232: {
                return 57;
            }
            case 233: {
                return 190;
            }
            case 234: {
                return 23;
            }
            case 235: {
                return 249;
            }
            case 236: {
                return 167;
            }
            case 237: {
                return 113;
            }
            case 238: {
                return 221;
            }
            case 239: {
                return 200;
            }
            case 240: {
                return 117;
            }
            case 241: {
                return 196;
            }
            case 242: {
                return 75;
            }
            case 243: {
                return 62;
            }
            case 244: {
                return 118;
            }
            case 245: {
                return 165;
            }
            case 246: {
                return 103;
            }
            case 247: {
                return 155;
            }
            case 248: {
                return 194;
            }
            case 249: {
                return 112;
            }
            case 250: {
                return 193;
            }
            case 251: {
                return 101;
            }
            case 252: {
                return 166;
            }
            case 253: {
                return 170;
            }
            case 254: {
                return 5;
            }
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
