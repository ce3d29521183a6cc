package com.intellij.ide.remote;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.licensing.ActivationInfo;
import com.intellij.ide.licensing.Connection;
import com.intellij.ide.licensing.DefaultFactory;
import com.intellij.ide.licensing.EventGroup;
import com.intellij.ide.licensing.Handler;
import com.intellij.ide.license.ChannelHandler;
import com.intellij.ide.license.ConnectionProvider;
import com.intellij.ide.licensing.activation.LicenseType;
import com.intellij.ide.license.LicensedAsset;
import com.intellij.ide.license.ReportRequest;
import com.intellij.ide.licensing.activation.SessionConfig;
import com.intellij.ide.license.SessionHandler;
import com.intellij.ide.background.CardKind;
import com.intellij.ide.background.ConfigSource;
import com.intellij.ide.background.RemoteSessionImpl;
import com.intellij.ide.licensing.statistics.ConsentView;
import com.intellij.ide.fusEvents.EventLogger;
import com.intellij.ide.dialogs.Account;
import com.intellij.ide.dialogs.ActionScope;
import com.intellij.ide.dialogs.Choice;
import com.intellij.licensing.model.InfoHandler;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.HttpConfigurable;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpMenuActions {
    private static final Logger log;
    private final @NotNull ActionScope model;
    private final List<Consumer<String>> listeners;
    private final @NotNull ConfigSource session;
    private final @NotNull Runnable onDone;
    private final @NotNull EventLogger settings;
    private @Nullable Choice panel;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    // Decodes the string table; each chunk is prefixed by its length.
    static {
        long key = 81316049393233L;
        String[] strings = new String[20];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0018';
        int position = -1;
        int mask = 31;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 14;
                        break;
                    case 1:
                        salt = 3;
                        break;
                    case 2:
                        salt = 57;
                        break;
                    case 3:
                        salt = 88;
                        break;
                    case 4:
                        salt = 8;
                        break;
                    case 5:
                        salt = 49;
                        break;
                    default:
                        salt = 120;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u000f';
            position = -1;
            mask = 64;
            secondPart = true;
        }
        encryptedStrings = strings;
        decryptedStrings = new String[20];
        log = Logger.getInstance(decryptString(-566484540 - -(char) -4051, -566353470 + -(char) -16371, (int) key));
    }

    public HelpMenuActions(@NotNull long key, @NotNull ActionScope model, @NotNull EventLogger settings, @NotNull Runnable onDone) {
        try {
            long configKey = key ^ 0x3c9326c3237L;
            this.listeners = new ArrayList<>();
            this.model = model;
            Object[] configArgs = ReflectionHelper.args(configKey);
            Method configMethod = ReflectionHelper.method(1289956107129509197L, key);
            SessionConfig config;
            try {
                config = (SessionConfig) configMethod.invoke(model, configArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            this.session = new RemoteSessionImpl(config, (ConnectionProvider) ReflectionHelper.field(1290114628031287191L, key).get(null));
            this.onDone = onDone;
            this.settings = settings;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public @Nullable Choice getPanel(long key) {
        try {
            return (Choice) ReflectionHelper.field(1412513114238744976L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public @NlsSafe @NotNull String getFullApplicationName(long key) {
        String name = ApplicationInfoImpl.getShadowInstance().getFullApplicationName();
        return name;
    }

    public @NotNull String getVersionName(long key) {
        String name = ApplicationInfoImpl.getShadowInstance().getVersionName();
        return name;
    }

    public List createActions(long key) {
        try {
            long messageKey = key ^ 0x10dda8f923ffL;
            long nameKey = key ^ 0x9d0294bf207L;
            long infoKey = key ^ 0x1a153fdcaedL;
            long activeKey = key ^ 0x77f7e01dca86L;
            Object[] configureArgs = ReflectionHelper.args(decryptString(-858770640 - -9921, 858770640 - 16630, (int) key),
                    messageKey, new Object[0]);
            Method configureMessage = ReflectionHelper.method(6845789047611176066L, key);
            String configureText;
            try {
                configureText = (String) configureMessage.invoke(null, configureArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            AbstractAction configureAction = new ConfigureAction(this, configureText);
            Object[] openUrlArgs = ReflectionHelper.args(decryptString(-858770640 - -9920, 858770640 + 11586, (int) key),
                    messageKey, new Object[0]);
            Method openUrlMessage = ReflectionHelper.method(6845789047611176066L, key);
            String openUrlText;
            try {
                openUrlText = (String) openUrlMessage.invoke(null, openUrlArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            OpenUrlAction openUrlAction = new OpenUrlAction(this, openUrlText);
            String closeMessageKey = decryptString(-858770640 - -9923, 858770640 - 8316, (int) key);
            Object[] closeParams = new Object[1];
            Object[] nameArgs = ReflectionHelper.args(nameKey);
            Method nameMethod = ReflectionHelper.method(6699842980026757382L, key);
            String messageArgument;
            try {
                messageArgument = (String) nameMethod.invoke(this, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            closeParams[0] = messageArgument;
            Object[] closeArgs = ReflectionHelper.args(closeMessageKey, messageKey, closeParams);
            Method closeMessage = ReflectionHelper.method(6845789047611176066L, key);
            String closeText;
            try {
                closeText = (String) closeMessage.invoke(null, closeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            AbstractAction closeAction = new CloseAction(this, closeText);
            Object infoSource = ReflectionHelper.field(6699885905008653913L, key).get(this);
            Object[] infoArgs = ReflectionHelper.args(infoKey);
            Method infoMethod = ReflectionHelper.method(6860197202342181929L, key);
            ActivationInfo info;
            try {
                info = (ActivationInfo) infoMethod.invoke(infoSource, infoArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (info != null) {
                Object[] activeArgs = ReflectionHelper.args(activeKey);
                Method activeMethod = ReflectionHelper.method(6908211971970941422L, key);
                boolean active;
                try {
                    active = ((Boolean) activeMethod.invoke(info, activeArgs)).booleanValue();
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (active) {
                    closeAction.putValue(decryptString(-858770640 - -9922, 858770640 - 2333, (int) key), true);
                    Object[] listArgs = ReflectionHelper.args(new Action[]{});
                    Method listMethod = ReflectionHelper.method(6659802137034374938L, key);
                    try {
                        return (List) listMethod.invoke(null, listArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            }
            configureAction.putValue(decryptString(-858770640 - -9925, 858770640 - 13930, (int) key), true);
            Action[] actions = new Action[2];
            actions[0] = configureAction;
            actions[1] = openUrlAction;
            Object[] listArgs = ReflectionHelper.args(actions);
            Method listMethod = ReflectionHelper.method(6659802137034374938L, key);
            try {
                return (List) listMethod.invoke(null, listArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void openLink(long key) {
        try {
            long trackKey = key ^ 0x45cebb24dccaL;
            long providerKey = key ^ 0x77b2a90b9042L;
            long connectionKey = key ^ 0x75d3952712a2L;
            long baseUrlKey = key ^ 0x2ca5c7d5e552L;
            long urlKey = key ^ 0x51b9b8dc2687L;
            Object tracker = ReflectionHelper.field(8305050908132781329L, key).get(this);
            Object[] trackArgs = ReflectionHelper.args(trackKey,
                    ReflectionHelper.field(8305429035523219386L, key).get(null),
                    ReflectionHelper.field(8305408936352908138L, key).get(null));
            Method trackMethod = ReflectionHelper.method(8304932021589321424L, key);
            try {
                trackMethod.invoke(tracker, trackArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] providerArgs = ReflectionHelper.args(providerKey);
            Method providerMethod = ReflectionHelper.method(8110268636461129959L, key);
            Object provider;
            try {
                provider = providerMethod.invoke(null, providerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] connectionArgs = ReflectionHelper.args(connectionKey);
            Method connectionMethod = ReflectionHelper.method(8110300246628277303L, key);
            Connection cn;
            try {
                cn = (Connection) connectionMethod.invoke(provider, connectionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object urlSource = ReflectionHelper.field(8306304294391896550L, key).get(this);
            Object[] baseUrlArgs = ReflectionHelper.args(baseUrlKey);
            Method baseUrlMethod = ReflectionHelper.method(8109711921949954966L, key);
            Object baseUrl;
            try {
                baseUrl = baseUrlMethod.invoke(urlSource, baseUrlArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] urlArgs = ReflectionHelper.args(urlKey, baseUrl, false);
            Method urlMethod = ReflectionHelper.method(8110360033822307356L, key);
            String url;
            try {
                url = (String) urlMethod.invoke(cn, urlArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            BrowserUtil.browse(url);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void runWithProgress(Runnable progressBar, long key, Runnable done) {
        try {
            long progressKey = key ^ 0x5f55847b5dc9L;
            long asyncKey = key ^ 0x4baee8f9a06eL;
            Object progressTarget = ReflectionHelper.field(-4787797335234845730L, key).get(this);
            Object[] progressArgs = ReflectionHelper.args(progressKey);
            Method progressMethod = ReflectionHelper.method(-4787404815526817628L, key);
            try {
                progressMethod.invoke(progressTarget, progressArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            progressBar.run();
            Object[] asyncArgs = ReflectionHelper.args((Callable<SubmissionResult>) () -> {
                try {
                    long lambdaKey = 18702903027928L;
                    Object[] sessionArgs = ReflectionHelper.args(lambdaKey ^ 0x62ba8073dea3L);
                    Method sessionMethod = ReflectionHelper.method(3058136192780092738L, lambdaKey);
                    try {
                        return (SubmissionResult) sessionMethod.invoke(this, sessionArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }, (Consumer<SubmissionResult>) result -> {
                try {
                    long lambdaKey = 121855740204395L;
                    long messageKey = lambdaKey ^ 0x66c6a432a8ccL;
                    long errorKey = lambdaKey ^ 0x6e851cceb5eL;
                    long listKey = lambdaKey ^ 0x77ba5f3641deL;
                    long showKey = lambdaKey ^ 0x4921301bf504L;
                    long commitKey = lambdaKey ^ 0x65d2c918ad1L;
                    long fireKey = lambdaKey ^ 0x403a855fe155L;
                    if ((InfoHandler) ReflectionHelper.field(-2895880677398389544L, lambdaKey).get(result) == null) {
                        ((Logger) ReflectionHelper.field(-2895976395537200085L, lambdaKey).get(null))
                                .error(decryptString(-1071890460 - 27935, 1071890460 + (char) -25688, (int) lambdaKey));
                        Object[] messageArgs = ReflectionHelper.args(decryptString(-1071890460 - 27930,
                                -1071890460 - 28564, (int) lambdaKey), messageKey, new Object[0]);
                        Method messageMethod = ReflectionHelper.method(-3156364983469326415L, lambdaKey);
                        Object message;
                        try {
                            message = messageMethod.invoke(null, messageArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] errorArgs = ReflectionHelper.args(message, errorKey,
                                ReflectionHelper.field(-2897881791979559771L, lambdaKey).get(null));
                        Method errorMethod = ReflectionHelper.method(-2896087116413183847L, lambdaKey);
                        try {
                            errorMethod.invoke(this, errorArgs);
                            done.run();
                            return;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    try {
                        Object messageTarget = ReflectionHelper.field(-2897590681186566806L, lambdaKey).get(this);
                        Object messageSource = ReflectionHelper.field(-2897590681186566806L, lambdaKey).get(this);
                        Object[] listArgs = ReflectionHelper.args(listKey);
                        Method listMethod = ReflectionHelper.method(-3168520823523739878L, lambdaKey);
                        Object messages;
                        try {
                            messages = listMethod.invoke(messageSource, listArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] showArgs = ReflectionHelper.args(messages,
                                ReflectionHelper.field(-2895894658964271921L, lambdaKey).get(result), showKey);
                        Method showMethod = ReflectionHelper.method(-3106317197928713349L, lambdaKey);
                        try {
                            showMethod.invoke(messageTarget, showArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        ((Runnable) ReflectionHelper.field(-2896262393279523804L, lambdaKey).get(this)).run();
                        Object[] commitArgs = ReflectionHelper.args(commitKey);
                        Method commitMethod = ReflectionHelper.method(-2896366274078707475L, lambdaKey);
                        try {
                            commitMethod.invoke(this, commitArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object fireTarget = ReflectionHelper.field(-2897590681186566806L, lambdaKey).get(this);
                        Object[] fireArgs = ReflectionHelper.args(false, fireKey);
                        Method fireMethod = ReflectionHelper.method(-2886066622635358913L, lambdaKey);
                        try {
                            fireMethod.invoke(fireTarget, fireArgs);
                            return;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Exception failure) {
                        ((Logger) ReflectionHelper.field(-2895976395537200085L, lambdaKey).get(null)).error(failure);
                        Object[] errorArgs = ReflectionHelper.args(failure.getMessage(), errorKey,
                                ReflectionHelper.field(-2897881791979559771L, lambdaKey).get(null));
                        Method errorMethod = ReflectionHelper.method(-2896087116413183847L, lambdaKey);
                        try {
                            errorMethod.invoke(this, errorArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } finally {
                        done.run();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }, asyncKey, (Consumer<Exception>) error -> {
                try {
                    long lambdaKey = 125188803355614L;
                    long detailsKey = lambdaKey ^ 0x1adf188ad450L;
                    long notifyKey = lambdaKey ^ 0x19e05bf05debL;
                    ((Logger) ReflectionHelper.field(7024053871000058526L, lambdaKey).get(null)).error(error);
                    String msg = error.getMessage();
                    if (error instanceof DefaultFactory) {
                        DefaultFactory failure = (DefaultFactory) error;
                        Object[] detailsArgs = ReflectionHelper.args(detailsKey);
                        Method detailsMethod = ReflectionHelper.method(7098292991245486939L, lambdaKey);
                        String details;
                        try {
                            details = (String) detailsMethod.invoke(failure, detailsArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (!StringUtil.isEmpty(details)) {
                            Object[] messageArgs = ReflectionHelper.args(detailsKey);
                            Method messageMethod = ReflectionHelper.method(7098292991245486939L, lambdaKey);
                            try {
                                msg = (String) messageMethod.invoke(failure, messageArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                    }
                    ConsentView info = error instanceof FeedbackException
                            ? (ConsentView) ReflectionHelper.field(7023579631232321704L, lambdaKey).get(null)
                            : (ConsentView) ReflectionHelper.field(7024974219435889168L, lambdaKey).get(null);
                    Object[] notifyArgs = ReflectionHelper.args(msg, notifyKey, info);
                    Method notifyMethod = ReflectionHelper.method(7023951945948196396L, lambdaKey);
                    try {
                        notifyMethod.invoke(this, notifyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    done.run();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            });
            Method asyncMethod = ReflectionHelper.method(-4787392026347191356L, key);
            try {
                asyncMethod.invoke(null, asyncArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void openReportPage(long key) {
        try {
            long groupKey = key ^ 0x2af01d79be1fL;
            long countSourceKey = key ^ 0x3d01178bc244L;
            long countKey = key ^ 0x6eda9134fe9L;
            long infoKey = key ^ 0x71e773a7cb0fL;
            long propsKey = key ^ 0x7c35ec2a6d74L;
            long jobKey = key ^ 0xb8342fdac78L;
            long userKey = key ^ 0x701e42a8344eL;
            long builderKey = key ^ 0x289121553cffL;
            long formatterKey = key ^ 0xe67d4bd0b6L;
            long linkKey = key ^ 0x7f9760123cb7L;
            Object[] groupArgs = ReflectionHelper.args(groupKey);
            Method groupMethod = ReflectionHelper.method(6832008018431037114L, key);
            EventGroup group;
            try {
                group = (EventGroup) groupMethod.invoke(null, groupArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] countSourceArgs = ReflectionHelper.args(countSourceKey);
            Method countSourceMethod = ReflectionHelper.method(6777320032993836027L, key);
            Object countSource;
            try {
                countSource = countSourceMethod.invoke(group, countSourceArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] countArgs = ReflectionHelper.args(countKey);
            Method countMethod = ReflectionHelper.method(6791253772084969636L, key);
            int count;
            try {
                count = (Integer) countMethod.invoke(countSource, countArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            String countText = Integer.toString(count);
            Object infoSource = ReflectionHelper.field(6708312845059487675L, key).get(this);
            Object[] infoArgs = ReflectionHelper.args(infoKey);
            Method infoMethod = ReflectionHelper.method(6833686060906708427L, key);
            ActivationInfo info;
            try {
                info = (ActivationInfo) infoMethod.invoke(infoSource, infoArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            String props;
            if (info == null) {
                props = null;
            } else {
                Object[] propsArgs = ReflectionHelper.args(propsKey);
                Method propsMethod = ReflectionHelper.method(6791087200828388051L, key);
                try {
                    props = (String) propsMethod.invoke(info, propsArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            Object jobSource = ReflectionHelper.field(6708492220244847563L, key).get(this);
            Object[] jobArgs = ReflectionHelper.args(jobKey);
            Method jobMethod = ReflectionHelper.method(6837688534194757509L, key);
            Object job;
            try {
                job = jobMethod.invoke(jobSource, jobArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] userArgs = ReflectionHelper.args(userKey);
            Method userMethod = ReflectionHelper.method(6741522343817317478L, key);
            String user;
            try {
                user = (String) userMethod.invoke(job, userArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] builderArgs = ReflectionHelper.args(builderKey);
            Method builderMethod = ReflectionHelper.method(6832187512383386218L, key);
            Object builder;
            try {
                builder = builderMethod.invoke(group, builderArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] formatterArgs = ReflectionHelper.args(formatterKey);
            Method formatterMethod = ReflectionHelper.method(6832322429097329310L, key);
            Object formatter;
            try {
                formatter = formatterMethod.invoke(builder, formatterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] linkArgs = ReflectionHelper.args(linkKey, props, countText, user);
            Method linkMethod = ReflectionHelper.method(6791181352996031202L, key);
            String reportLink;
            try {
                reportLink = (String) linkMethod.invoke(formatter, linkArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (reportLink != null) {
                BrowserUtil.browse(reportLink);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void editHttpSettings(long key, JComponent source) {
        try {
            long editKey = key ^ 0x2908c5d71e8L;
            Object target = ReflectionHelper.field(5903679194777653182L, key).get(this);
            Object[] editArgs = ReflectionHelper.args(editKey,
                    ReflectionHelper.field(5903564397234601237L, key).get(null));
            Method editMethod = ReflectionHelper.method(5903850719948547281L, key);
            try {
                editMethod.invoke(target, editArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            HttpConfigurable.editConfigurable(source);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void addListener(long key, Consumer listener) {
        try {
            Object target = ReflectionHelper.field(4192491456644740755L, key).get(this);
            Object[] addArgs = ReflectionHelper.args(listener);
            Method addMethod = ReflectionHelper.method(4167479668444248825L, key);
            try {
                addMethod.invoke(target, addArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private SubmissionResult createSession(long key) throws DefaultFactory {
        try {
            long kindKey = key ^ 0x6734a2f5b0b2L;
            long handlerKey = key ^ 0x67f6bd090e16L;
            long messageKey = key ^ 0x7bad7fbe8bdcL;
            long failureKey = key ^ 0x472d043cada4L;
            long accountKey = key ^ 0x10b5b5e005b9L;
            long requestKey = key ^ 0x15467b4a518eL;
            long updateKey = key ^ 0x75d7baceb855L;
            long assetKey = key ^ 0x5a2a5d13ef95L;
            long channelKey = key ^ 0x6f87a7810ad9L;
            long scopeKey = key ^ 0x6d11e5193ce7L;
            long executionKey = key ^ 0x3a8db2fcdbaL;
            Object kindSource = ReflectionHelper.field(-803820964814536182L, key).get(this);
            Object[] kindArgs = ReflectionHelper.args(kindKey);
            Method kindMethod = ReflectionHelper.method(-578571586459612842L, key);
            CardKind kind;
            try {
                kind = (CardKind) kindMethod.invoke(kindSource, kindArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (kind == (CardKind) ReflectionHelper.field(-633315311989111972L, key).get(null)) {
                Object[] handlerArgs = ReflectionHelper.args(ReflectionHelper.field(-803419969023353222L, key).get(this),
                        handlerKey);
                Method handlerMethod = ReflectionHelper.method(-803854572729505711L, key);
                SessionHandler sessionStarter;
                try {
                    sessionStarter = (SessionHandler) handlerMethod.invoke(null, handlerArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (sessionStarter == null) {
                    Object[] messageArgs = ReflectionHelper.args(decryptString(462939240 + 3439, -462939240 - -8517,
                            (int) key), messageKey, new Object[0]);
                    Method messageMethod = ReflectionHelper.method(-638864983998325599L, key);
                    String details;
                    try {
                        details = (String) messageMethod.invoke(null, messageArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    throw new FeedbackException(details, failureKey);
                }
                Object accountSource = ReflectionHelper.field(-803820964814536182L, key).get(this);
                Object[] accountArgs = ReflectionHelper.args(accountKey);
                Method accountMethod = ReflectionHelper.method(-638030893278218684L, key);
                Account account;
                try {
                    account = (Account) accountMethod.invoke(accountSource, accountArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                LicenseType type = (LicenseType) ReflectionHelper.field(-578459661738849335L, key).get(null);
                Object[] filesArgs = ReflectionHelper.noArgs();
                Method filesMethod = ReflectionHelper.method(-577921905643800236L, key);
                List files;
                try {
                    files = (List) filesMethod.invoke(null, filesArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] updateArgs = ReflectionHelper.args(new ReportRequest(account, requestKey, type, files), updateKey);
                Method updateMethod = ReflectionHelper.method(-578955045988610109L, key);
                try {
                    updateMethod.invoke(sessionStarter, updateArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] assetArgs = ReflectionHelper.args(assetKey);
                Method assetMethod = ReflectionHelper.method(-578426052822512169L, key);
                LicensedAsset asset;
                try {
                    asset = (LicensedAsset) assetMethod.invoke(sessionStarter, assetArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                return new SubmissionResult(sessionStarter, asset);
            }
            Object[] channelArgs = ReflectionHelper.args(ReflectionHelper.field(-803419969023353222L, key).get(this),
                    channelKey);
            Method channelMethod = ReflectionHelper.method(-803634269767058134L, key);
            ChannelHandler r;
            try {
                r = (ChannelHandler) channelMethod.invoke(null, channelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (r == null) {
                Object[] messageArgs = ReflectionHelper.args(decryptString(462939240 + 3436, 462939240 - 17673,
                        (int) key), messageKey, new Object[0]);
                Method messageMethod = ReflectionHelper.method(-638864983998325599L, key);
                String details;
                try {
                    details = (String) messageMethod.invoke(null, messageArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                throw new FeedbackException(details, failureKey);
            }
            Object[] scopeArgs = ReflectionHelper.args(scopeKey);
            Method scopeMethod = ReflectionHelper.method(-580284565331616570L, key);
            Object scope;
            try {
                scope = scopeMethod.invoke(r, scopeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] executionArgs = ReflectionHelper.args(executionKey, scope);
            Method executionMethod = ReflectionHelper.method(-644855349803091743L, key);
            try {
                executionMethod.invoke(r, executionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] receiverArgs = ReflectionHelper.noArgs();
            Method receiverMethod = ReflectionHelper.method(-578680065670734637L, key);
            InfoHandler receiver;
            try {
                receiver = (InfoHandler) receiverMethod.invoke(r, receiverArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return new SubmissionResult(r, receiver);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void notifyListeners(String productCode, long key, ConsentView details) {
        try {
            long reportKey = key ^ 0x3efa60cc2826L;
            Object target = ReflectionHelper.field(4364878898050458307L, key).get(this);
            Object[] reportArgs = ReflectionHelper.args(details, reportKey);
            Method reportMethod = ReflectionHelper.method(4367726782592743138L, key);
            try {
                reportMethod.invoke(target, reportArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            ((List) ReflectionHelper.field(4365266776491323433L, key).get(this))
                    .forEach((Consumer<Consumer>) consumer -> {
                try {
                    long lambdaKey = 5098014288681L;
                    Object[] acceptArgs = ReflectionHelper.args(productCode);
                    Method acceptMethod = ReflectionHelper.method(-6172253110602939121L, lambdaKey);
                    try {
                        acceptMethod.invoke(consumer, acceptArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            });
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static SessionHandler findProjectRoot(ActionScope model, long key) {
        try {
            long activeKey = key ^ 0xd2739b36cd8L;
            long listKey = key ^ 0x1ddd6732431aL;
            Object[] activeArgs = ReflectionHelper.args(activeKey);
            Method activeMethod = ReflectionHelper.method(-504018860212135396L, key);
            Object active;
            try {
                active = activeMethod.invoke(model, activeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] listArgs = ReflectionHelper.args(active, listKey);
            Method listMethod = ReflectionHelper.method(-488614219035573254L, key);
            Object handlers;
            try {
                handlers = listMethod.invoke(model, listArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] streamArgs = ReflectionHelper.noArgs();
            Method streamMethod = ReflectionHelper.method(-402067216048678832L, key);
            Object stream;
            try {
                stream = streamMethod.invoke(handlers, streamArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] filterArgs = ReflectionHelper.args((Predicate<Handler>) activeHandler -> activeHandler instanceof SessionHandler);
            Method filterMethod = ReflectionHelper.method(-402857218609979075L, key);
            Object filtered;
            try {
                filtered = filterMethod.invoke(stream, filterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] mapArgs = ReflectionHelper.args((Function<Handler, SessionHandler>) activeHandler -> (SessionHandler) activeHandler);
            Method mapMethod = ReflectionHelper.method(-462209448906059589L, key);
            Object mapped;
            try {
                mapped = mapMethod.invoke(filtered, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] firstArgs = ReflectionHelper.noArgs();
            Method firstMethod = ReflectionHelper.method(-374054980937944482L, key);
            Object first;
            try {
                first = firstMethod.invoke(mapped, firstArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] orElseArgs = ReflectionHelper.args(null);
            Method orElseMethod = ReflectionHelper.method(-374513280108516299L, key);
            Object found;
            try {
                found = orElseMethod.invoke(first, orElseArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (SessionHandler) found;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static ChannelHandler findModuleRoot(ActionScope model, long key) {
        try {
            long activeKey = key ^ 0x556233b6817L;
            long listKey = key ^ 0x15ac7dba47d5L;
            Object[] activeArgs = ReflectionHelper.args(activeKey);
            Method activeMethod = ReflectionHelper.method(-158094424973418797L, key);
            Object active;
            try {
                active = activeMethod.invoke(model, activeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] listArgs = ReflectionHelper.args(active, listKey);
            Method listMethod = ReflectionHelper.method(-146613802603509963L, key);
            Object handlers;
            try {
                handlers = listMethod.invoke(model, listArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] streamArgs = ReflectionHelper.noArgs();
            Method streamMethod = ReflectionHelper.method(-97784455369941857L, key);
            Object stream;
            try {
                stream = streamMethod.invoke(handlers, streamArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] filterArgs = ReflectionHelper.args((Predicate<Handler>) activeHandler -> activeHandler instanceof ChannelHandler);
            Method filterMethod = ReflectionHelper.method(-96885599951854094L, key);
            Object filtered;
            try {
                filtered = filterMethod.invoke(stream, filterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] mapArgs = ReflectionHelper.args((Function<Handler, ChannelHandler>) activeHandler -> (ChannelHandler) activeHandler);
            Method mapMethod = ReflectionHelper.method(-190577776650611596L, key);
            Object mapped;
            try {
                mapped = mapMethod.invoke(filtered, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] firstArgs = ReflectionHelper.noArgs();
            Method firstMethod = ReflectionHelper.method(-144081605253499247L, key);
            Object first;
            try {
                first = firstMethod.invoke(mapped, firstArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] orElseArgs = ReflectionHelper.args(null);
            Method orElseMethod = ReflectionHelper.method(-143413326163007238L, key);
            Object found;
            try {
                found = orElseMethod.invoke(first, orElseArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (ChannelHandler) found;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void runAsync(Callable task, Consumer handler, long deadline, Consumer errorHandler) {
        try {
            Application application = ApplicationManager.getApplication();
            Object[] runArgs = ReflectionHelper.args((Runnable) () -> {
                try {
                    long lambdaKey = 40001683532731L;
                    try {
                        Object[] callArgs = ReflectionHelper.noArgs();
                        Method callMethod = ReflectionHelper.method(2959812810522583535L, lambdaKey);
                        Object r;
                        try {
                            r = callMethod.invoke(task, callArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        SwingUtilities.invokeLater(() -> {
                            try {
                                long resultKey = 50270405350796L;
                                Object[] acceptArgs = ReflectionHelper.args(r);
                                Method acceptMethod = ReflectionHelper.method(6121211467615550378L, resultKey);
                                try {
                                    acceptMethod.invoke(handler, acceptArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (Throwable thrown) {
                                throw rethrow(thrown);
                            }
                        });
                    } catch (Exception failure) {
                        SwingUtilities.invokeLater(() -> {
                            try {
                                long errorKey = 81026355455367L;
                                Object[] acceptArgs = ReflectionHelper.args(failure);
                                Method acceptMethod = ReflectionHelper.method(7276002171827555233L, errorKey);
                                try {
                                    acceptMethod.invoke(errorHandler, acceptArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (Throwable thrown) {
                                throw rethrow(thrown);
                            }
                        });
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            });
            Method executeMethod = ReflectionHelper.method(2153899608549152846L, deadline);
            try {
                executeMethod.invoke(application, runArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decryptString(int id, int salt, int key) {
        int index = (id ^ key ^ 0x7a9) & 0xffff;
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 225; break;
                case 1: seed = 150; break;
                case 2: seed = 13; break;
                case 3: seed = 77; break;
                case 4: seed = 47; break;
                case 5: seed = 102; break;
                case 6: seed = 238; break;
                case 7: seed = 227; break;
                case 8: seed = 146; break;
                case 9: seed = 135; break;
                case 10: seed = 208; break;
                case 11: seed = 216; break;
                case 12: seed = 198; break;
                case 13: seed = 96; break;
                case 14: seed = 101; break;
                case 15: seed = 177; break;
                case 16: seed = 196; break;
                case 17: seed = 141; break;
                case 18: seed = 218; break;
                case 19: seed = 205; break;
                case 20: seed = 97; break;
                case 21: seed = 160; break;
                case 22: seed = 69; break;
                case 23: seed = 124; break;
                case 24: seed = 37; break;
                case 25: seed = 131; break;
                case 26: seed = 155; break;
                case 27: seed = 98; break;
                case 28: seed = 114; break;
                case 29: seed = 233; break;
                case 30: seed = 171; break;
                case 31: seed = 244; break;
                case 32: seed = 250; break;
                case 33: seed = 189; break;
                case 34: seed = 89; break;
                case 35: seed = 222; break;
                case 36: seed = 111; break;
                case 37: seed = 118; break;
                case 38: seed = 5; break;
                case 39: seed = 255; break;
                case 40: seed = 112; break;
                case 41: seed = 217; break;
                case 42: seed = 147; break;
                case 43: seed = 70; break;
                case 44: seed = 182; break;
                case 45: seed = 153; break;
                case 46: seed = 224; break;
                case 47: seed = 117; break;
                case 48: seed = 46; break;
                case 49: seed = 19; break;
                case 50: seed = 142; break;
                case 51: seed = 119; break;
                case 52: seed = 50; break;
                case 53: seed = 4; break;
                case 54: seed = 133; break;
                case 55: seed = 180; break;
                case 56: seed = 91; break;
                case 57: seed = 103; break;
                case 58: seed = 172; break;
                case 59: seed = 193; break;
                case 60: seed = 26; break;
                case 61: seed = 33; break;
                case 62: seed = 164; break;
                case 63: seed = 30; break;
                case 64: seed = 126; break;
                case 65: seed = 63; break;
                case 66: seed = 139; break;
                case 67: seed = 76; break;
                case 68: seed = 219; break;
                case 69: seed = 158; break;
                case 70: seed = 85; break;
                case 71: seed = 203; break;
                case 72: seed = 116; break;
                case 73: seed = 192; break;
                case 74: seed = 170; break;
                case 75: seed = 41; break;
                case 76: seed = 132; break;
                case 77: seed = 17; break;
                case 78: seed = 162; break;
                case 79: seed = 8; break;
                case 80: seed = 211; break;
                case 81: seed = 188; break;
                case 82: seed = 104; break;
                case 83: seed = 66; break;
                case 84: seed = 184; break;
                case 85: seed = 252; break;
                case 86: seed = 110; break;
                case 87: seed = 194; break;
                case 88: seed = 36; break;
                case 89: seed = 107; break;
                case 90: seed = 240; break;
                case 91: seed = 99; break;
                case 92: seed = 120; break;
                case 93: seed = 156; break;
                case 94: seed = 169; break;
                case 95: seed = 247; break;
                case 96: seed = 21; break;
                case 97: seed = 121; break;
                case 98: seed = 28; break;
                case 99: seed = 52; break;
                case 100: seed = 215; break;
                case 101: seed = 235; break;
                case 102: seed = 64; break;
                case 103: seed = 229; break;
                case 104: seed = 128; break;
                case 105: seed = 10; break;
                case 106: seed = 123; break;
                case 107: seed = 137; break;
                case 108: seed = 93; break;
                case 109: seed = 74; break;
                case 110: seed = 65; break;
                case 111: seed = 210; break;
                case 112: seed = 127; break;
                case 113: seed = 125; break;
                case 114: seed = 53; break;
                case 115: seed = 148; break;
                case 116: seed = 157; break;
                case 117: seed = 246; break;
                case 118: seed = 16; break;
                case 119: seed = 12; break;
                case 120: seed = 143; break;
                case 121: seed = 15; break;
                case 122: seed = 45; break;
                case 123: seed = 105; break;
                case 124: seed = 42; break;
                case 125: seed = 254; break;
                case 126: seed = 72; break;
                case 127: seed = 223; break;
                case 128: seed = 60; break;
                case 129: seed = 167; break;
                case 130: seed = 84; break;
                case 131: seed = 248; break;
                case 132: seed = 174; break;
                case 133: seed = 88; break;
                case 134: seed = 94; break;
                case 135: seed = 213; break;
                case 136: seed = 145; break;
                case 137: seed = 9; break;
                case 138: seed = 183; break;
                case 139: seed = 206; break;
                case 140: seed = 152; break;
                case 141: seed = 3; break;
                case 142: seed = 18; break;
                case 143: seed = 237; break;
                case 144: seed = 87; break;
                case 145: seed = 100; break;
                case 146: seed = 173; break;
                case 147: seed = 166; break;
                case 148: seed = 1; break;
                case 149: seed = 79; break;
                case 150: seed = 43; break;
                case 151: seed = 212; break;
                case 152: seed = 55; break;
                case 153: seed = 49; break;
                case 154: seed = 56; break;
                case 155: seed = 67; break;
                case 156: seed = 242; break;
                case 157: seed = 38; break;
                case 158: seed = 14; break;
                case 159: seed = 220; break;
                case 160: seed = 24; break;
                case 161: seed = 186; break;
                case 162: seed = 44; break;
                case 163: seed = 35; break;
                case 164: seed = 34; break;
                case 165: seed = 106; break;
                case 166: seed = 209; break;
                case 167: seed = 144; break;
                case 168: seed = 39; break;
                case 169: seed = 197; break;
                case 170: seed = 129; break;
                case 171: seed = 151; break;
                case 172: seed = 245; break;
                case 173: seed = 176; break;
                case 174: seed = 11; break;
                case 175: seed = 195; break;
                case 176: seed = 90; break;
                case 177: seed = 92; break;
                case 178: seed = 23; break;
                case 179: seed = 25; break;
                case 180: seed = 138; break;
                case 181: seed = 113; break;
                case 182: seed = 234; break;
                case 183: seed = 221; break;
                case 184: seed = 202; break;
                case 185: seed = 0; break;
                case 186: seed = 200; break;
                case 187: seed = 32; break;
                case 188: seed = 243; break;
                case 189: seed = 7; break;
                case 190: seed = 57; break;
                case 191: seed = 22; break;
                case 192: seed = 136; break;
                case 193: seed = 62; break;
                case 194: seed = 95; break;
                case 195: seed = 201; break;
                case 196: seed = 149; break;
                case 197: seed = 54; break;
                case 198: seed = 27; break;
                case 199: seed = 29; break;
                case 200: seed = 232; break;
                case 201: seed = 80; break;
                case 202: seed = 154; break;
                case 203: seed = 73; break;
                case 204: seed = 83; break;
                case 205: seed = 78; break;
                case 206: seed = 204; break;
                case 207: seed = 228; break;
                case 208: seed = 175; break;
                case 209: seed = 226; break;
                case 210: seed = 20; break;
                case 211: seed = 207; break;
                case 212: seed = 6; break;
                case 213: seed = 58; break;
                case 214: seed = 165; break;
                case 215: seed = 31; break;
                case 216: seed = 86; break;
                case 217: seed = 179; break;
                case 218: seed = 51; break;
                case 219: seed = 239; break;
                case 220: seed = 253; break;
                case 221: seed = 187; break;
                case 222: seed = 190; break;
                case 223: seed = 191; break;
                case 224: seed = 249; break;
                case 225: seed = 82; break;
                case 226: seed = 181; break;
                case 227: seed = 40; break;
                case 228: seed = 168; break;
                case 229: seed = 199; break;
                case 230: seed = 231; break;
                case 231: seed = 109; break;
                case 232: seed = 214; break;
                case 233: seed = 2; break;
                case 234: seed = 130; break;
                case 235: seed = 108; break;
                case 236: seed = 159; break;
                case 237: seed = 61; break;
                case 238: seed = 75; break;
                case 239: seed = 81; break;
                case 240: seed = 236; break;
                case 241: seed = 230; break;
                case 242: seed = 140; break;
                case 243: seed = 251; break;
                case 244: seed = 59; break;
                case 245: seed = 115; break;
                case 246: seed = 122; break;
                case 247: seed = 134; break;
                case 248: seed = 68; break;
                case 249: seed = 48; break;
                case 250: seed = 241; break;
                case 251: seed = 161; break;
                case 252: seed = 71; break;
                case 253: seed = 185; break;
                case 254: seed = 178; break;
                default: seed = 163; break;
            }
            int mix = salt ^ key;
            int evenKey = (mix & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mix & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                char c = chars[position];
                if (position % 2 == 0) {
                    chars[position] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            decryptedStrings[index] = new String(chars).intern();
        }
        return decryptedStrings[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
