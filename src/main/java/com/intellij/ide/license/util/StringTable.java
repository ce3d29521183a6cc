package com.intellij.ide.license.util;

import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.license.ActionProvider;
import com.intellij.ide.license.NotificationKind;
import com.intellij.ide.license.NotificationProvider;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.license.settings.NotificationSettings;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.crypto.ResultHolder;

public final class StringTable {
    private static String[] strings;

    private static final String[] decodedStrings;
    private static final String[] decodeCache;

    // Unpacks the encrypted string table: two packed sources, each split into length-prefixed chunks
    static {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        String[] marker = new String[2];
        char chunkLength = '\u000b';
        int position = -1;
        setStrings(marker);
        int mode = -1;
        position++;
        String chunk = packed.substring(position, position + chunkLength);
        while (true) {
            int key = mode == 0 ? 106 : 24;
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (mode == 0) {
                break;
            } else {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0018';
                position = -1;
                mode = 0;
            }
            position++;
            chunk = packed.substring(position, position + chunkLength);
        }
        decodedStrings = decoded;
        decodeCache = new String[21];
    }

    public static void applyFocusTraversalKeys(JTextArea area, long k) {
        try {
            Object[] args = ReflectionHelper.args(KeyStroke.getKeyStroke(decode(336194550 + (char) -18434,
                    336194550 + (char) -634, (int) k)));
            Method m = ReflectionHelper.method(7209050242693570112L, k);
            Set<? extends AWTKeyStroke> curMnemonic;
            try {
                //noinspection unchecked
                curMnemonic = (Set<? extends AWTKeyStroke>) m.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, curMnemonic);

            Object[] args0 = ReflectionHelper.args(KeyStroke.getKeyStroke(decode(336194550 + (char) -18433,
                    -336194550 + -(char) -20935, (int) k)));
            Method m0 = ReflectionHelper.method(7209050242693570112L, k);
            try {
                //noinspection unchecked
                curMnemonic = (Set<? extends AWTKeyStroke>) m0.invoke(null, args0);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, curMnemonic);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void showNotification(
            @NlsContexts.NotificationTitle String title, @NlsContexts.NotificationContent String content, NotificationType notificationType, long k
    ) {
        try {
            long parseKey = k ^ 0x181d08484888L;
            long notifyKey = k ^ 0x399cd40711d4L;
            long kindKey = k ^ 0x563d67259d74L;
            long titleKey = k ^ 0x1ebc92bfcd63L;
            long contentKey = k ^ 0x4258a710dbcL;
            long typeKey = k ^ 0x4f6111cf6c0bL;
            String[] strArray = getStrings();
            Object[] args = ReflectionHelper.args(title, content, parseKey);
            Method m = ReflectionHelper.method(3440939364165834564L, k);
            NotificationProvider parsedNotification;
            try {
                parsedNotification = (NotificationProvider) m.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Content that is not a notification document is shown as plain text
            if (k > 0L && strArray != null && parsedNotification == null) {
                try {
                    Object[] plainArgs = ReflectionHelper.args(title, content, notifyKey, notificationType,
                            (Function<Notification, Notification>) notification -> notification);
                    Method plainMethod = ReflectionHelper.method(3441350758400238955L, k);
                    try {
                        plainMethod.invoke(null, plainArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (strArray != null) {
                        return;
                    }
                } catch (IllegalArgumentException x) {
                    throw wrapThrowable(x);
                }
            }
            Object[] kindArgs = k <= 0L ? strArray : ReflectionHelper.args(kindKey);
            Method kindMethod = ReflectionHelper.method(3441575758360698872L, k);
            NotificationKind kind;
            try {
                kind = (NotificationKind) kindMethod.invoke(parsedNotification, kindArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] titleArgs = ReflectionHelper.args(titleKey);
            Method titleMethod = ReflectionHelper.method(3441464080956655916L, k);
            String localizedTitle;
            try {
                localizedTitle = (String) titleMethod.invoke(parsedNotification, titleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] contentArgs = ReflectionHelper.args(contentKey);
            Method contentMethod = ReflectionHelper.method(3441693136457210423L, k);
            String localizedContent;
            try {
                localizedContent = (String) contentMethod.invoke(parsedNotification, contentArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            NotificationType type;
            if (k > 0L && strArray != null && kind == null) {
                type = notificationType;
            } else {
                Object[] typeArgs = k <= 0L ? strArray : ReflectionHelper.args(typeKey);
                Method typeMethod = ReflectionHelper.method(3441615686490816850L, k);
                try {
                    type = (NotificationType) typeMethod.invoke(kind, typeArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            Object[] notifyArgs = ReflectionHelper.args(localizedTitle, localizedContent, notifyKey, type,
                    (Function<Notification, Notification>) notification -> {
                try {
                    long lambdaKey = 99312510105342L;
                    long listKey = lambdaKey ^ 0x30f3ec766d45L;
                    long actionKey = lambdaKey ^ 0x4008420af76bL;
                    String[] strArray0 = getStrings();
                    Object[] listArgs = ReflectionHelper.args(listKey);
                    Method listMethod = ReflectionHelper.method(-812401103683184484L, lambdaKey);
                    Object actionList;
                    try {
                        actionList = listMethod.invoke(parsedNotification, listArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] iteratorArgs = ReflectionHelper.noArgs();
                    Method iteratorMethod = ReflectionHelper.method(-599948677728785032L, lambdaKey);
                    Iterator aIterator;
                    try {
                        aIterator = (Iterator) iteratorMethod.invoke(actionList, iteratorArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    while (true) {
                        Object[] hasNextArgs = ReflectionHelper.noArgs();
                        Method hasNextMethod = ReflectionHelper.method(-600029240437992005L, lambdaKey);
                        boolean conditionValue;
                        try {
                            conditionValue = (Boolean) hasNextMethod.invoke(aIterator, hasNextArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (!conditionValue) {
                            break;
                        }
                        Object[] nextArgs = ReflectionHelper.noArgs();
                        Method nextMethod = ReflectionHelper.method(-600093802891237467L, lambdaKey);
                        Object next;
                        try {
                            next = nextMethod.invoke(aIterator, nextArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        ActionProvider actionProvider = (ActionProvider) next;
                        try {
                            Object[] actionArgs = ReflectionHelper.args(actionKey);
                            Method actionMethod = ReflectionHelper.method(-812412645894181979L, lambdaKey);
                            NotificationAction notificationAction;
                            try {
                                notificationAction = (NotificationAction) actionMethod.invoke(actionProvider, actionArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Notification withAction = notification.addAction(notificationAction);
                            if (strArray0 == null) {
                                return withAction;
                            }
                        } catch (IllegalArgumentException x) {
                            throw wrapThrowable(x);
                        }
                    }
                    return notification;
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
            Method notifyMethod = ReflectionHelper.method(3441350758400238955L, k);
            try {
                notifyMethod.invoke(null, notifyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static NotificationProvider parseNotificationXml(@NlsContexts.NotificationTitle String title, String serialized, long k) {
        String @NlsSafe [] strArray = getStrings();
        try {
            @NlsSafe Element root = JDOMUtil.load(serialized);
            if (decode(57277590 - 23492, 57277590 - 16517, (int) k).equals(root.getName())) {
                Namespace namespace = root.getNamespace();
                String content = root.getChildText(decode(57277590 - 23491, 57277590 - 23968, (int) k), namespace);
                String id;
                if (strArray == null) {
                    id = content;
                } else {
                    if (content == null) {
                        return null;
                    }
                    id = root.getChildText(decode(57277590 - 23490, -57277590 - -9240, (int) k), namespace);
                }
                String typeId = root.getChildText(decode(57277590 - 23489, -57277590 - -16154, (int) k), namespace);

                NotificationKind type;
                boolean matches = decode(57277590 - 23488, -57277590 - -3287, (int) k).equals(typeId);
                if (k > 0L && strArray != null && matches) {
                    type = (NotificationKind) ReflectionHelper.field(7441354384952463377L, k).get(null);
                } else {
                    if (k > 0L && strArray != null) {
                        matches = decode(57277590 - 23487, 57277590 + 87, (int) k).equals(typeId);
                    }
                    if (strArray != null && matches) {
                        type = (NotificationKind) ReflectionHelper.field(7441485369740735767L, k).get(null);
                    } else {
                        if (strArray != null) {
                            matches = decode(57277590 - 23486, 57277590 - 21070, (int) k).equals(typeId);
                        }
                        if (matches) {
                            type = (NotificationKind) ReflectionHelper.field(7441236559718068358L, k).get(null);
                            if (strArray == null) {
                                type = null;
                            }
                        } else {
                            type = null;
                        }
                    }
                }

                Element actionParent = root.getChild(decode(57277590 - 23485, 57277590 - 20703, (int) k), namespace);
                Object actionSource = actionParent;
                List list;
                if (k < 0L) {
                    list = (List) actionSource;
                } else if (actionParent == null) {
                    Object[] emptyArgs = ReflectionHelper.noArgs();
                    Method emptyMethod = ReflectionHelper.method(7242843785077369389L, k);
                    try {
                        list = (List) emptyMethod.invoke(null, emptyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } else {
                    list = new ArrayList<>();
                    List children = actionParent.getChildren(decode(57277590 - 23484, -57277590 - -12443, (int) k), namespace);
                    Object[] args2 = ReflectionHelper.noArgs();
                    Method m2 = ReflectionHelper.method(7229947118070940150L, k);
                    Iterator aIterator;
                    try {
                        aIterator = (Iterator) m2.invoke(children, args2);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    boolean complete = true;
                    while (true) {
                        Object[] args11 = ReflectionHelper.noArgs();
                        Method m11 = ReflectionHelper.method(7228385591059809863L, k);
                        boolean b;
                        try {
                            b = (Boolean) m11.invoke(aIterator, args11);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (!b) {
                            break;
                        }
                        Object[] args3 = ReflectionHelper.noArgs();
                        Method m1 = ReflectionHelper.method(7228329274878833753L, k);
                        Object o;
                        try {
                            o = m1.invoke(aIterator, args3);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Element element1 = (Element) o;
                        String elementName = element1.getChildText(decode(57277590 - 23483, -57277590 - -15034, (int) k), namespace);
                        if (strArray == null) {
                            complete = false;
                            break;
                        }
                        if (elementName == null) {
                            continue;
                        }
                        String element2 = element1.getChildText(decode(57277590 - 23482, -57277590 - -20795, (int) k), namespace);
                        if (k > 0L && element2 != null) {
                            Object[] args4 = ReflectionHelper.args(new NamedValue(elementName, element2));
                            Method m12 = ReflectionHelper.method(7230806218086180724L, k);
                            try {
                                m12.invoke(list, args4);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                    }
                    if (complete) {
                        actionSource = strArray;
                        if (k > 0L) {
                            if (actionSource == null) {
                                Object[] emptyArgs = ReflectionHelper.noArgs();
                                Method emptyMethod = ReflectionHelper.method(7242843785077369389L, k);
                                try {
                                    list = (List) emptyMethod.invoke(null, emptyArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                        } else {
                            list = (List) actionSource;
                        }
                    }
                }
                return new NotificationData(type, id, title, content, list);
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void showNotificationOrDialog(NotificationSettings settings, long k, NotificationProvider provider) {
        try {
            long checkKey = k ^ 0x60af84856f27L;
            long dialogKey = k ^ 0x49ec4741ba9aL;
            long titleKey = k ^ 0x4aa3bc3e4cceL;
            long contentKey = k ^ 0x503aa4f08c11L;
            long kindKey = k ^ 0x22249a41cd9L;
            long typeKey = k ^ 0x1b7e3f4eeda6L;
            long notifyKey = k ^ 0x6d83fa869079L;
            String[] strArray = getStrings();
            Object[] checkArgs = ReflectionHelper.args(checkKey);
            Method checkMethod = ReflectionHelper.method(-5900072565628815940L, k);
            int decision;
            try {
                decision = ((Boolean) checkMethod.invoke(settings, checkArgs)).booleanValue() ? 1 : 0;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] titleArgs;
            if (strArray != null && decision != 0 && k <= 0L) {
                titleArgs = strArray;
            } else {
                if (strArray == null || decision != 0) {
                    if (strArray != null) {
                        Object[] dialogArgs = ReflectionHelper.args(dialogKey);
                        Method dialogMethod = ReflectionHelper.method(-5877428019999956274L, k);
                        try {
                            decision = (Integer) dialogMethod.invoke(provider, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    boolean showDialog = k > 0L
                            ? decision >= 0 && InProductNotificationDialog.enabled()
                            : decision != 0;
                    if (showDialog) {
                        Application application = ApplicationManager.getApplication();
                        Object[] laterArgs = ReflectionHelper.args((Runnable) () -> {
                            try {
                                long dialogLambdaKey = 56830011436524L;
                                Object[] idArgs = ReflectionHelper.args(dialogLambdaKey ^ 0x4ae359bafb51L);
                                Method idMethod = ReflectionHelper.method(-1178767363462208763L, dialogLambdaKey);
                                int intValue;
                                try {
                                    intValue = (Integer) idMethod.invoke(provider, idArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] timeArgs = ReflectionHelper.noArgs();
                                Method timeMethod = ReflectionHelper.method(-1430573369472018880L, dialogLambdaKey);
                                long longValue;
                                try {
                                    longValue = (Long) timeMethod.invoke(null, timeArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                InProductNotificationDialog dialog = new InProductNotificationDialog(null, intValue, longValue);
                                dialog.show();
                                dialog.handleAction();
                            } catch (Throwable t) {
                                throw rethrow(t);
                            }
                        }, ModalityState.nonModal());
                        Method laterMethod = ReflectionHelper.method(-5913055944688243969L, k);
                        try {
                            laterMethod.invoke(application, laterArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (strArray != null) {
                            return;
                        }
                    }
                }
                titleArgs = ReflectionHelper.args(titleKey);
            }
            Method titleMethod = ReflectionHelper.method(-5877235695001433983L, k);
            Object localizedTitle;
            try {
                localizedTitle = titleMethod.invoke(provider, titleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] contentArgs = ReflectionHelper.args(contentKey);
            Method contentMethod = ReflectionHelper.method(-5877745400836842598L, k);
            Object localizedContent;
            try {
                localizedContent = contentMethod.invoke(provider, contentArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] kindArgs = ReflectionHelper.args(kindKey);
            Method kindMethod = ReflectionHelper.method(-5877273430785597867L, k);
            Object kind;
            try {
                kind = kindMethod.invoke(provider, kindArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] typeArgs = ReflectionHelper.args(typeKey);
            Method typeMethod = ReflectionHelper.method(-5877682242382003969L, k);
            Object type;
            try {
                type = typeMethod.invoke(kind, typeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] notifyArgs = ReflectionHelper.args(localizedTitle, localizedContent, notifyKey, type,
                    (Function<Notification, Notification>) notification -> {
                try {
                    long lambdaKey = 64241481903418L;
                    long listKey = lambdaKey ^ 0x50cc7021f681L;
                    long actionKey = lambdaKey ^ 0x2037de5d6cafL;
                    String[] strArray0 = getStrings();
                    Object[] listArgs = ReflectionHelper.args(listKey);
                    Method listMethod = ReflectionHelper.method(8033759552262603608L, lambdaKey);
                    Object actionList;
                    try {
                        actionList = listMethod.invoke(provider, listArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] iteratorArgs = ReflectionHelper.noArgs();
                    Method iteratorMethod = ReflectionHelper.method(7811755120014997180L, lambdaKey);
                    Iterator aIterator;
                    try {
                        aIterator = (Iterator) iteratorMethod.invoke(actionList, iteratorArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    while (true) {
                        Object[] hasNextArgs = ReflectionHelper.noArgs();
                        Method hasNextMethod = ReflectionHelper.method(7811533866783411839L, lambdaKey);
                        boolean conditionValue;
                        try {
                            conditionValue = (Boolean) hasNextMethod.invoke(aIterator, hasNextArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (!conditionValue) {
                            break;
                        }
                        Object[] nextArgs = ReflectionHelper.noArgs();
                        Method nextMethod = ReflectionHelper.method(7811609973101083745L, lambdaKey);
                        Object next;
                        try {
                            next = nextMethod.invoke(aIterator, nextArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        ActionProvider actionProvider = (ActionProvider) next;
                        try {
                            Object[] actionArgs = ReflectionHelper.args(actionKey);
                            Method actionMethod = ReflectionHelper.method(8033818374501216353L, lambdaKey);
                            NotificationAction notificationAction;
                            try {
                                notificationAction = (NotificationAction) actionMethod.invoke(actionProvider, actionArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Notification withAction = notification.addAction(notificationAction);
                            if (strArray0 == null) {
                                return withAction;
                            }
                        } catch (IllegalArgumentException x) {
                            throw wrapThrowable(x);
                        }
                    }
                    return notification;
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
            Method notifyMethod = ReflectionHelper.method(-5877348871797594938L, k);
            try {
                notifyMethod.invoke(null, notifyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Once the application is ready, expires notifications with the same type, title and content
     * and shows a new one built by {@code function}.
     */
    public static void replaceNotification(@NlsContexts.NotificationTitle String title, @NlsContexts.NotificationContent String content,
            long k, NotificationType type, Function function) {
        try {
            Object[] args = ReflectionHelper.args(k ^ 0x71ca1d6aa1b3L, (ActivationCallback) application -> {
                try {
                    long callbackKey = 109839570521777L;
                    long expireKey = callbackKey ^ 0x6909ca7dd12bL;
                    long notificationKey = callbackKey ^ 0x3110158fd181L;
                    Object[] expireArgs = ReflectionHelper.args((Predicate<Notification>) notification -> {
                        try {
                            long predicateKey = 67860505920149L;
                            String[] strArray = getStrings();
                            Object[] typeArgs = ReflectionHelper.args(type, notification.getType());
                            Method typeMethod = ReflectionHelper.method(-9002516281504235482L, predicateKey);
                            boolean matches;
                            try {
                                matches = (Boolean) typeMethod.invoke(null, typeArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            if (strArray != null) {
                                if (!matches) {
                                    return false;
                                }
                                Object[] titleArgs = ReflectionHelper.args(title, notification.getTitle());
                                Method titleMethod = ReflectionHelper.method(-9002516281504235482L, predicateKey);
                                try {
                                    matches = (Boolean) titleMethod.invoke(null, titleArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (!matches) {
                                    return false;
                                }
                                Object[] contentArgs = ReflectionHelper.args(content, notification.getContent());
                                Method contentMethod = ReflectionHelper.method(-9002516281504235482L, predicateKey);
                                try {
                                    matches = (Boolean) contentMethod.invoke(null, contentArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                            return matches;
                        } catch (Throwable t) {
                            throw rethrow(t);
                        }
                    }, expireKey);
                    Method expireMethod = ReflectionHelper.method(5546328452927642918L, callbackKey);
                    try {
                        expireMethod.invoke(null, expireArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] applyArgs = ReflectionHelper.args(new ManagedNotification(title, notificationKey, content, type));
                    Method applyMethod = ReflectionHelper.method(5716909488457486341L, callbackKey);
                    Object result;
                    try {
                        result = applyMethod.invoke(function, applyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Notifications.Bus.notify((Notification) result);
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
            Method m = ReflectionHelper.method(4435422782624301932L, k);
            try {
                m.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void expireNotifications(Predicate matcher, long l) {
        try {
            ManagedNotification[] managedNotifications = NotificationsManager.getNotificationsManager()
                    .getNotificationsOfType(ManagedNotification.class, null);
            int length = managedNotifications.length;
            String[] strArray = getStrings();
            int i = 0;
            while (i < length) {
                ManagedNotification managedNotification = managedNotifications[i];
                if (l >= 0L && strArray != null) {
                    try {
                        Object[] args = ReflectionHelper.args(managedNotification);
                        Method m = ReflectionHelper.method(-7025910824705051478L, l);
                        boolean matches;
                        try {
                            matches = (Boolean) m.invoke(matcher, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (matches) {
                            managedNotification.expire();
                        }
                    } catch (IllegalArgumentException ex) {
                        throw wrapThrowable(ex);
                    }
                    i++;
                }
                if (strArray == null) {
                    break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void consumeAsync(Consumer consumer, Runnable runnable, long l) {
        try {
            ConsumerRunnable consumerRunnable = new ConsumerRunnable(consumer, runnable);
            Object[] args = ReflectionHelper.args(l ^ 0x5e21c6c4dd77L, consumerRunnable);
            Method m = ReflectionHelper.method(4704544648055586728L, l);
            try {
                m.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void runWhenReady(@NotNull long k, @NotNull ActivationCallback callback) {
        try {
            String[] strArray = getStrings();
            if (k <= 0L) {
                return;
            }
            if (strArray != null && callback == null) {
                Object[] args0 = ReflectionHelper.args(0);
                Method m0 = ReflectionHelper.method(-6943262900812261041L, k);
                try {
                    m0.invoke(null, args0);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            ActivationCallback startupCallback = callback;
            SwingUtilities.invokeLater(() -> {
                try {
                    long lambdaKey = 1509022546325L;
                    long scheduleKey = lambdaKey ^ 0x74347ea42f87L;
                    long disposedKey = lambdaKey ^ 0x4861190ab511L;
                    String[] strArray0 = getStrings();
                    Application application = ApplicationManager.getApplication();
                    // Not ready yet: retry later
                    if (strArray0 == null || application == null || !LoadingState.APP_READY.isOccurred()) {
                        Object[] scheduleArgs = ReflectionHelper.args(application == null ? 3000L : 100L, scheduleKey, (Runnable) () -> {
                            try {
                                long retryKey = 59447902211487L;
                                Object[] retryArgs = ReflectionHelper.args(retryKey ^ 0x1af876ab9072L, startupCallback);
                                Method retryMethod = ReflectionHelper.method(886262134374019757L, retryKey);
                                try {
                                    retryMethod.invoke(null, retryArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (Throwable t) {
                                throw rethrow(t);
                            }
                        });
                        Method scheduleMethod = ReflectionHelper.method(-4909178598688182838L, lambdaKey);
                        try {
                            scheduleMethod.invoke(null, scheduleArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (strArray0 != null) {
                            return;
                        }
                    }
                    if (application.isDisposed()) {
                        Object[] disposedArgs = ReflectionHelper.args(disposedKey);
                        Method disposedMethod = ReflectionHelper.method(-4909100072586364164L, lambdaKey);
                        try {
                            disposedMethod.invoke(startupCallback, disposedArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (strArray0 != null) {
                            return;
                        }
                    }
                    Object[] readyArgs = ReflectionHelper.args(application);
                    Method readyMethod = ReflectionHelper.method(-4930256081454308469L, lambdaKey);
                    try {
                        readyMethod.invoke(startupCallback, readyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void runAfterAppReady(@NotNull long k, @NotNull Runnable runnable) {
        try {
            String[] strArray = getStrings();
            if (k > 0L && runnable == null) {
                Object[] checkArgs = ReflectionHelper.args(1);
                Method checkMethod = ReflectionHelper.method(6669738879950920292L, k);
                try {
                    checkMethod.invoke(null, checkArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            boolean runNow;
            LoadingState state = LoadingState.APP_READY;
            if (k <= 0L) {
                runNow = strArray == null;
            } else if (state.isOccurred() && ApplicationManager.getApplication() != null) {
                runNow = true;
            } else {
                ScheduledExecutorService aExecutorService = AppExecutorUtil.getAppScheduledExecutorService();
                Object[] scheduleArgs = ReflectionHelper.args((Runnable) () -> {
                    try {
                        long n = 12884398531066L;
                        Object[] retryArgs = ReflectionHelper.args(n ^ 0x185f0eb53f3cL, runnable);
                        Method retryMethod = ReflectionHelper.method(7183442772689897175L, n);
                        try {
                            retryMethod.invoke(null, retryArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable t) {
                        throw rethrow(t);
                    }
                }, 3000L, TimeUnit.MILLISECONDS);
                Method scheduleMethod = ReflectionHelper.method(6878601767334623606L, k);
                try {
                    scheduleMethod.invoke(aExecutorService, scheduleArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                runNow = strArray == null;
            }
            if (!runNow) {
                return;
            }
            ExecutorService executorService = AppExecutorUtil.getAppExecutorService();
            Object[] executeArgs = ReflectionHelper.args(runnable);
            Method executeMethod = ReflectionHelper.method(6884989990091718116L, k);
            try {
                executeMethod.invoke(executorService, executeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void runWhenAppLoaded(@NotNull Runnable startupCallback, long k) {
        try {
            long key = k ^ 0x21e638b48951L;
            if (startupCallback == null) {
                Object[] args0 = ReflectionHelper.args(2);
                Method m0 = ReflectionHelper.method(2092743678275378145L, k);
                try {
                    m0.invoke(null, args0);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            LoadingState state = LoadingState.APP_READY;
            if (k <= 0L) {
                return;
            }
            if (state.isOccurred() && ApplicationManager.getApplication() != null) {
                Application application = ApplicationManager.getApplication();
                if (application.isDisposed()) {
                    startupCallback.run();
                    return;
                }
                application
                        .getMessageBus()
                        .simpleConnect()
                        .subscribe(AppLifecycleListener.TOPIC, new RunnableLifecycleListener(startupCallback));
                return;
            }
            Object[] scheduleArgs = ReflectionHelper.args(3000L, key, (Runnable) () -> {
                try {
                    long n = 99748438465063L;
                    Object[] retryArgs = ReflectionHelper.args(startupCallback, n ^ 0xe3560edc564L);
                    Method retryMethod = ReflectionHelper.method(-2621110265294896014L, n);
                    try {
                        retryMethod.invoke(null, retryArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
            Method m = ReflectionHelper.method(2092288994425244444L, k);
            try {
                m.invoke(null, scheduleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static boolean invokeNonModal(long k, Runnable runnable) {
        try {
            Object[] args0 = ReflectionHelper.args(runnable, k ^ 0x7df46ae6fa79L, ModalityState.nonModal());
            Method m0 = ReflectionHelper.method(1480096581624933385L, k);
            try {
                return (Boolean) m0.invoke(null, args0);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static boolean invokeInState(Runnable runnable, @NotNull long k, @NotNull ModalityState state) {
        try {
            long key = k ^ 0x739b6cc9e0f1L;
            long key0 = k ^ 0x3e2fbbf22ce2L;
            if (state == null) {
                Object[] args = ReflectionHelper.args(3);
                Method m = ReflectionHelper.method(-1350564510276277334L, k);
                try {
                    m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            ResultHolder<Boolean> resultHolder = new ResultHolder<>(key, Boolean.TRUE);
            EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
                try {
                    long n0 = 46954242583939L;
                    long n = n0 ^ 0x1c7558556d9bL;
                    String[] strArray0 = getStrings();
                    Application application = ApplicationManager.getApplication();
                    // The current modality does not allow running: report failure instead
                    if (application != null && !ModalityState.current().accepts(state)) {
                        Object[] args2 = ReflectionHelper.args(n, Boolean.FALSE);
                        Method m2 = ReflectionHelper.method(3435156561834078595L, n0);
                        try {
                            m2.invoke(resultHolder, args2);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (strArray0 != null) {
                            return;
                        }
                    }
                    runnable.run();
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
            Object[] args0 = ReflectionHelper.args(key0);
            Method m0 = ReflectionHelper.method(-1358256968000845004L, k);
            Object result;
            try {
                result = m0.invoke(resultHolder, args0);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (Boolean) result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static void throwIllegalArgument(int ch) {
        try {
            long k = 67900476308284L;
            String format = decode(-1338355770 - -(char) -20707, -1338355770 - -23673, (int) k);
            Object[] args = new Object[3];
            switch (ch) {
                case 3:
                    args[0] = decode(-1338355770 - -(char) -20709, 1338355770 - 17487, (int) k);
                    break;
                default:
                    args[0] = decode(-1338355770 - -(char) -20710, -1338355770 - -20435, (int) k);
                    break;
            }
            args[1] = decode(-1338355770 - -(char) -20680, 1338355770 - 30198, (int) k);
            switch (ch) {
                case 1:
                    args[2] = decode(-1338355770 - -(char) -20682, -1338355770 - -(char) -26980, (int) k);
                    break;
                case 2:
                    args[2] = decode(-1338355770 - -(char) -20681, -1338355770 - -21973, (int) k);
                    break;
                case 3:
                    args[2] = decode(-1338355770 - -(char) -20684, -1338355770 - -31407, (int) k);
                    break;
                default:
                    args[2] = decode(-1338355770 - -(char) -20679, -1338355770 - -21377, (int) k);
                    break;
            }
            String msg = String.format(format, args);
            throw new IllegalArgumentException(msg);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void setStrings(String[] strings) {
        StringTable.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    private static Throwable wrapThrowable(Throwable e) {
        return e;
    }

    private static String decode(int tableIndex, int mask, int keyIndex) {
        int index = (tableIndex ^ keyIndex ^ 0xffffc5d2) & 0x0000ffff;

        if (decodeCache[index] == null) {
            char[] c = decodedStrings[index].toCharArray();

            int seed;
            switch ((int) c[0] & 0xff) {
                case 0:
                    seed = 140;
                    break;
                case 1:
                    seed = 231;
                    break;
                case 2:
                    seed = 76;
                    break;
                case 3:
                    seed = 202;
                    break;
                case 4:
                    seed = 115;
                    break;
                case 5:
                    seed = 37;
                    break;
                case 6:
                    seed = 155;
                    break;
                case 7:
                    seed = 51;
                    break;
                case 8:
                    seed = 172;
                    break;
                case 9:
                    seed = 217;
                    break;
                case 10:
                    seed = 66;
                    break;
                case 11:
                    seed = 232;
                    break;
                case 12:
                    seed = 90;
                    break;
                case 13:
                    seed = 249;
                    break;
                case 14:
                    seed = 77;
                    break;
                case 15:
                    seed = 63;
                    break;
                case 16:
                    seed = 150;
                    break;
                case 17:
                    seed = 158;
                    break;
                case 18:
                    seed = 33;
                    break;
                case 19:
                    seed = 142;
                    break;
                case 20:
                    seed = 164;
                    break;
                case 21:
                    seed = 36;
                    break;
                case 22:
                    seed = 151;
                    break;
                case 23:
                    seed = 220;
                    break;
                case 24:
                    seed = 170;
                    break;
                case 25:
                    seed = 31;
                    break;
                case 26:
                    seed = 24;
                    break;
                case 27:
                    seed = 169;
                    break;
                case 28:
                    seed = 163;
                    break;
                case 29:
                    seed = 67;
                    break;
                case 30:
                    seed = 4;
                    break;
                case 31:
                    seed = 173;
                    break;
                case 32:
                    seed = 127;
                    break;
                case 33:
                    seed = 52;
                    break;
                case 34:
                    seed = 131;
                    break;
                case 35:
                    seed = 223;
                    break;
                case 36:
                    seed = 61;
                    break;
                case 37:
                    seed = 245;
                    break;
                case 38:
                    seed = 38;
                    break;
                case 39:
                    seed = 1;
                    break;
                case 40:
                    seed = 83;
                    break;
                case 41:
                    seed = 123;
                    break;
                case 42:
                    seed = 243;
                    break;
                case 43:
                    seed = 205;
                    break;
                case 44:
                    seed = 57;
                    break;
                case 45:
                    seed = 210;
                    break;
                case 46:
                    seed = 84;
                    break;
                case 47:
                    seed = 152;
                    break;
                case 48:
                    seed = 177;
                    break;
                case 49:
                    seed = 87;
                    break;
                case 50:
                    seed = 124;
                    break;
                case 51:
                    seed = 110;
                    break;
                case 52:
                    seed = 236;
                    break;
                case 53:
                    seed = 253;
                    break;
                case 54:
                    seed = 213;
                    break;
                case 55:
                    seed = 167;
                    break;
                case 56:
                    seed = 40;
                    break;
                case 57:
                    seed = 128;
                    break;
                case 58:
                    seed = 50;
                    break;
                case 59:
                    seed = 159;
                    break;
                case 60:
                    seed = 191;
                    break;
                case 61:
                    seed = 120;
                    break;
                case 62:
                    seed = 111;
                    break;
                case 63:
                    seed = 193;
                    break;
                case 64:
                    seed = 13;
                    break;
                case 65:
                    seed = 8;
                    break;
                case 66:
                    seed = 225;
                    break;
                case 67:
                    seed = 255;
                    break;
                case 68:
                    seed = 226;
                    break;
                case 69:
                    seed = 28;
                    break;
                case 70:
                    seed = 244;
                    break;
                case 71:
                    seed = 238;
                    break;
                case 72:
                    seed = 9;
                    break;
                case 73:
                    seed = 182;
                    break;
                case 74:
                    seed = 138;
                    break;
                case 75:
                    seed = 214;
                    break;
                case 76:
                    seed = 198;
                    break;
                case 77:
                    seed = 207;
                    break;
                case 78:
                    seed = 179;
                    break;
                case 79:
                    seed = 122;
                    break;
                case 80:
                    seed = 105;
                    break;
                case 81:
                    seed = 106;
                    break;
                case 82:
                    seed = 218;
                    break;
                case 83:
                    seed = 133;
                    break;
                case 84:
                    seed = 75;
                    break;
                case 85:
                    seed = 69;
                    break;
                case 86:
                    seed = 98;
                    break;
                case 87:
                    seed = 15;
                    break;
                case 88:
                    seed = 145;
                    break;
                case 89:
                    seed = 190;
                    break;
                case 90:
                    seed = 228;
                    break;
                case 91:
                    seed = 92;
                    break;
                case 92:
                    seed = 215;
                    break;
                case 93:
                    seed = 219;
                    break;
                case 94:
                    seed = 44;
                    break;
                case 95:
                    seed = 94;
                    break;
                case 96:
                    seed = 251;
                    break;
                case 97:
                    seed = 160;
                    break;
                case 98:
                    seed = 175;
                    break;
                case 99:
                    seed = 41;
                    break;
                case 100:
                    seed = 235;
                    break;
                case 101:
                    seed = 130;
                    break;
                case 102:
                    seed = 208;
                    break;
                case 103:
                    seed = 79;
                    break;
                case 104:
                    seed = 14;
                    break;
                case 105:
                    seed = 17;
                    break;
                case 106:
                    seed = 185;
                    break;
                case 107:
                    seed = 206;
                    break;
                case 108:
                    seed = 121;
                    break;
                case 109:
                    seed = 97;
                    break;
                case 110:
                    seed = 233;
                    break;
                case 111:
                    seed = 254;
                    break;
                case 112:
                    seed = 146;
                    break;
                case 113:
                    seed = 129;
                    break;
                case 114:
                    seed = 250;
                    break;
                case 115:
                    seed = 16;
                    break;
                case 116:
                    seed = 196;
                    break;
                case 117:
                    seed = 209;
                    break;
                case 118:
                    seed = 216;
                    break;
                case 119:
                    seed = 144;
                    break;
                case 120:
                    seed = 136;
                    break;
                case 121:
                    seed = 188;
                    break;
                case 122:
                    seed = 6;
                    break;
                case 123:
                    seed = 247;
                    break;
                case 124:
                    seed = 30;
                    break;
                case 125:
                    seed = 224;
                    break;
                case 126:
                    seed = 20;
                    break;
                case 127:
                    seed = 21;
                    break;
                case 128:
                    seed = 64;
                    break;
                case 129:
                    seed = 26;
                    break;
                case 130:
                    seed = 96;
                    break;
                case 131:
                    seed = 71;
                    break;
                case 132:
                    seed = 203;
                    break;
                case 133:
                    seed = 212;
                    break;
                case 134:
                    seed = 7;
                    break;
                case 135:
                    seed = 23;
                    break;
                case 136:
                    seed = 156;
                    break;
                case 137:
                    seed = 189;
                    break;
                case 138:
                    seed = 227;
                    break;
                case 139:
                    seed = 82;
                    break;
                case 140:
                    seed = 68;
                    break;
                case 141:
                    seed = 246;
                    break;
                case 142:
                    seed = 153;
                    break;
                case 143:
                    seed = 55;
                    break;
                case 144:
                    seed = 109;
                    break;
                case 145:
                    seed = 43;
                    break;
                case 146:
                    seed = 180;
                    break;
                case 147:
                    seed = 239;
                    break;
                case 148:
                    seed = 176;
                    break;
                case 149:
                    seed = 54;
                    break;
                case 150:
                    seed = 99;
                    break;
                case 151:
                    seed = 101;
                    break;
                case 152:
                    seed = 22;
                    break;
                case 153:
                    seed = 221;
                    break;
                case 154:
                    seed = 242;
                    break;
                case 155:
                    seed = 5;
                    break;
                case 156:
                    seed = 116;
                    break;
                case 157:
                    seed = 86;
                    break;
                case 158:
                    seed = 46;
                    break;
                case 159:
                    seed = 34;
                    break;
                case 160:
                    seed = 102;
                    break;
                case 161:
                    seed = 201;
                    break;
                case 162:
                    seed = 27;
                    break;
                case 163:
                    seed = 62;
                    break;
                case 164:
                    seed = 0;
                    break;
                case 165:
                    seed = 148;
                    break;
                case 166:
                    seed = 132;
                    break;
                case 167:
                    seed = 178;
                    break;
                case 168:
                    seed = 29;
                    break;
                case 169:
                    seed = 134;
                    break;
                case 170:
                    seed = 237;
                    break;
                case 171:
                    seed = 139;
                    break;
                case 172:
                    seed = 19;
                    break;
                case 173:
                    seed = 183;
                    break;
                case 174:
                    seed = 104;
                    break;
                case 175:
                    seed = 248;
                    break;
                case 176:
                    seed = 60;
                    break;
                case 177:
                    seed = 18;
                    break;
                case 178:
                    seed = 135;
                    break;
                case 179:
                    seed = 141;
                    break;
                case 180:
                    seed = 181;
                    break;
                case 181:
                    seed = 143;
                    break;
                case 182:
                    seed = 65;
                    break;
                case 183:
                    seed = 3;
                    break;
                case 184:
                    seed = 241;
                    break;
                case 185:
                    seed = 230;
                    break;
                case 186:
                    seed = 200;
                    break;
                case 187:
                    seed = 147;
                    break;
                case 188:
                    seed = 74;
                    break;
                case 189:
                    seed = 42;
                    break;
                case 190:
                    seed = 73;
                    break;
                case 191:
                    seed = 89;
                    break;
                case 192:
                    seed = 117;
                    break;
                case 193:
                    seed = 59;
                    break;
                case 194:
                    seed = 171;
                    break;
                case 195:
                    seed = 78;
                    break;
                case 196:
                    seed = 114;
                    break;
                case 197:
                    seed = 91;
                    break;
                case 198:
                    seed = 113;
                    break;
                case 199:
                    seed = 204;
                    break;
                case 200:
                    seed = 80;
                    break;
                case 201:
                    seed = 162;
                    break;
                case 202:
                    seed = 168;
                    break;
                case 203:
                    seed = 93;
                    break;
                case 204:
                    seed = 195;
                    break;
                case 205:
                    seed = 35;
                    break;
                case 206:
                    seed = 32;
                    break;
                case 207:
                    seed = 149;
                    break;
                case 208:
                    seed = 252;
                    break;
                case 209:
                    seed = 174;
                    break;
                case 210:
                    seed = 199;
                    break;
                case 211:
                    seed = 100;
                    break;
                case 212:
                    seed = 2;
                    break;
                case 213:
                    seed = 25;
                    break;
                case 214:
                    seed = 137;
                    break;
                case 215:
                    seed = 108;
                    break;
                case 216:
                    seed = 240;
                    break;
                case 217:
                    seed = 72;
                    break;
                case 218:
                    seed = 194;
                    break;
                case 219:
                    seed = 39;
                    break;
                case 220:
                    seed = 186;
                    break;
                case 221:
                    seed = 45;
                    break;
                case 222:
                    seed = 154;
                    break;
                case 223:
                    seed = 58;
                    break;
                case 224:
                    seed = 56;
                    break;
                case 225:
                    seed = 125;
                    break;
                case 226:
                    seed = 70;
                    break;
                case 227:
                    seed = 47;
                    break;
                case 228:
                    seed = 107;
                    break;
                case 229:
                    seed = 166;
                    break;
                case 230:
                    seed = 118;
                    break;
                case 231:
                    seed = 103;
                    break;
                case 232:
                    seed = 229;
                    break;
                case 233:
                    seed = 184;
                    break;
                case 234:
                    seed = 157;
                    break;
                case 235:
                    seed = 222;
                    break;
                case 236:
                    seed = 88;
                    break;
                case 237:
                    seed = 211;
                    break;
                case 238:
                    seed = 12;
                    break;
                case 239:
                    seed = 49;
                    break;
                case 240:
                    seed = 197;
                    break;
                case 241:
                    seed = 53;
                    break;
                case 242:
                    seed = 119;
                    break;
                case 243:
                    seed = 126;
                    break;
                case 244:
                    seed = 10;
                    break;
                case 245:
                    seed = 161;
                    break;
                case 246:
                    seed = 112;
                    break;
                case 247:
                    seed = 187;
                    break;
                case 248:
                    seed = 48;
                    break;
                case 249:
                    seed = 95;
                    break;
                case 250:
                    seed = 81;
                    break;
                case 251:
                    seed = 85;
                    break;
                case 252:
                    seed = 234;
                    break;
                case 253:
                    seed = 192;
                    break;
                case 254:
                    seed = 165;
                    break;
                default:
                    seed = 11;
                    break;
            }

            int mixed = mask ^ keyIndex;
            int i = (mixed & 0xff) - seed;
            if (i < 0) i += 256;
            int k1 = ((mixed & 0xffff) >>> 8) - seed;
            if (k1 < 0) k1 += 256;
            // Even and odd characters use separate rolling keys
            for (int j = 0; j < c.length; j++) {
                if (j % 2 == 0) {
                    c[j] = (char) ((int) c[j] ^ i);
                    i = ((i >>> 3 | i << 5) ^ (int) c[j]) & 0xff;
                } else {
                    c[j] = (char) ((int) c[j] ^ k1);
                    k1 = ((k1 >>> 3 | k1 << 5) ^ (int) c[j]) & 0xff;
                }
            }
            decodeCache[index] = new String(c).intern();
        }
        return decodeCache[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        //noinspection unchecked
        throw (T) ex;
    }
}
