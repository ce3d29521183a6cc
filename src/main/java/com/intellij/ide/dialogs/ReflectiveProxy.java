package com.intellij.ide.dialogs;

import com.intellij.account.Account.CompletionHandler;
import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.license.EmptyMarker;
import com.intellij.ide.license.HistoryDirectoryItem;
import com.intellij.ide.license.HistoryEmptyMarker;
import com.intellij.ide.license.ReportEntry;
import com.intellij.ide.license.model.ReportFlag;
import com.intellij.ide.license.model.ReportSummary;
import com.intellij.ide.license.ReportTransport;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReflectiveProxy implements DialogCallbacks {
  @NotNull private final ConsentModel consent;
  private static final String[] decodedStrings;
  private static final String[] decodedCache;

  // Unpacks the encoded string table in two blocks, each with its own xor key.
  static {
    String[] decoded = new String[32];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0018';
    int position = -1;
    int xorKey = 55;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 2;
            break;
          case 1:
            mask = 13;
            break;
          case 2:
            mask = 35;
            break;
          case 3:
            mask = 45;
            break;
          case 4:
            mask = 102;
            break;
          case 5:
            mask = 3;
            break;
          default:
            mask = 9;
            break;
        }
        chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += partLength;
      if (position < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      partLength = '\f';
      position = -1;
      xorKey = 51;
      lastBlock = true;
    }
    decodedStrings = decoded;
    decodedCache = new String[32];
  }

  public ReflectiveProxy(@NotNull final ConsentModel consent, long key) {
    if (consent == null) {
      throwError(0);
    }

    this.consent = consent;
  }

  @NlsSafe
  @NotNull
  @Override
  public String describe(@NotNull final ActivationInfo entry, long key) {
    try {
      Object result = entry;
      if (key > 0L) {
        try {
          if (result == null) {
            Object[] errorArgs = ReflectionHelper.buildArgs(1);
            Method reporter = ReflectionHelper.lookupMethod(-5943651785218318572L, key);
            try {
              reporter.invoke(null, errorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        } catch (IllegalArgumentException e) {
          throw wrap(e);
        }
        Object model = ReflectionHelper.lookupField(-5944346953351806175L, key).get(this);
        Object[] args = ReflectionHelper.buildArgs(entry);
        Method method = ReflectionHelper.lookupMethod(-5999862604240890645L, key);
        try {
          result = method.invoke(model, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String text = (String) result;
      if (key >= 0L && text == null) {
        Object[] errorArgs = ReflectionHelper.buildArgs(2);
        Method reporter = ReflectionHelper.lookupMethod(-5943651785218318572L, key);
        try {
          reporter.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return text;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Nullable
  @Override
  public String resolveLabel(@NotNull long key, @NotNull final CompletionHandler record) {
    try {
      long firstCheckKey = key ^ 0x1d2e2ec1cecfL;
      long secondCheckKey = key ^ 0x67d0ea1d7abeL;
      long formatKey = key ^ 0x29a5f764ca5eL;
      long thirdCheckKey = key ^ 0x33c5fd1a19b6L;
      String[] flags = FlowGuard.tokens();
      try {
        if (record == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(3);
          Method reporter = ReflectionHelper.lookupMethod(-5435286571456592378L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      int matched;
      Object[] firstArgs = ReflectionHelper.buildArgs(record, firstCheckKey);
      Method firstCheck = ReflectionHelper.lookupMethod(-5435649076499439626L, key);
      try {
        matched = ((Boolean) firstCheck.invoke(this, firstArgs)).booleanValue() ? 1 : 0;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (key > 0L && flags != null && matched == 0) {
        Object[] secondArgs = ReflectionHelper.buildArgs(record, secondCheckKey);
        Method secondCheck = ReflectionHelper.lookupMethod(-5435616043150367176L, key);
        try {
          matched = ((Boolean) secondCheck.invoke(this, secondArgs)).booleanValue() ? 1 : 0;
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (flags != null) {
        if (matched != 0) {
          Object[] formatArgs = ReflectionHelper.buildArgs(
            decodeString(-1823576910 + -(char) -32762, 1823576910 + 31099, (int) key), formatKey, new Object[0]);
          Method formatter = ReflectionHelper.lookupMethod(-5287197761349722845L, key);
          try {
            return (String) formatter.invoke(null, formatArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] thirdArgs = ReflectionHelper.buildArgs(record, thirdCheckKey);
        Method thirdCheck = ReflectionHelper.lookupMethod(-5434967266122097248L, key);
        try {
          matched = ((Boolean) thirdCheck.invoke(this, thirdArgs)).booleanValue() ? 1 : 0;
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (key > 0L) {
        if (matched == 0) {
          return null;
        }
        matched = -1823576910 + -(char) -32763;
      }
      Object[] formatArgs = ReflectionHelper.buildArgs(
        decodeString(matched, 1823576910 + (char) -11203, (int) key), formatKey, new Object[0]);
      Method formatter = ReflectionHelper.lookupMethod(-5287197761349722845L, key);
      try {
        return (String) formatter.invoke(null, formatArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  protected boolean isAvailable(@NotNull final CompletionHandler backup, long key) {
    try {
      long stateKey = key ^ 0x6c91e356ba36L;
      String[] flags = FlowGuard.tokens();
      try {
        if (flags != null && backup == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(4);
          Method reporter = ReflectionHelper.lookupMethod(8817738588757215433L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      Object[] args = ReflectionHelper.buildArgs(stateKey);
      Method method = ReflectionHelper.lookupMethod(8867507937060937901L, key);
      try {
        return (Boolean) method.invoke(backup, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  protected boolean isSelectable(@NotNull final CompletionHandler backup, long key) {
    try {
      long stateKey = key ^ 0x2e82fe177a5L;
      String[] flags = FlowGuard.tokens();
      try {
        if (flags != null && backup == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(5);
          Method reporter = ReflectionHelper.lookupMethod(-3589478330359055176L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      Object[] args = ReflectionHelper.buildArgs(stateKey);
      Method method = ReflectionHelper.lookupMethod(-3495181072206114556L, key);
      try {
        return (Boolean) method.invoke(backup, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  protected boolean matchesHistoryMarker(@NotNull final CompletionHandler backup, long key) {
    try {
      long historyKey = key ^ 0x15eb189aec61L;
      long markerKey = key ^ 0x30453e4cff91L;
      String[] flags = FlowGuard.tokens();
      try {
        if (flags != null && backup == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(6);
          Method reporter = ReflectionHelper.lookupMethod(-5969582411066171472L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      if (flags != null && !(backup instanceof HistoryDirectoryItem)) {
        return false;
      }

      HistoryDirectoryItem item = (HistoryDirectoryItem) backup;
      Boolean expected = Boolean.TRUE;
      Object[] historyArgs = ReflectionHelper.buildArgs(historyKey);
      Method historyGetter = ReflectionHelper.lookupMethod(-5823569241452841937L, key);
      Object history;
      try {
        history = historyGetter.invoke(item, historyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] markerArgs = ReflectionHelper.buildArgs(markerKey, new HistoryEmptyMarker());
      Method markerGetter = ReflectionHelper.lookupMethod(-5823445742281924349L, key);
      Object marker;
      try {
        marker = markerGetter.invoke(history, markerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return expected.equals(marker);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NlsSafe
  @NotNull
  @Override
  public String getText(@NotNull long key, @NotNull final CompletionHandler record) {
    try {
      long transportKey = key ^ 0x522066ca9b14L;
      long valueKey = key ^ 0x778e401c88e4L;
      long textKey = key ^ 0x4dac5873677fL;
      long formatKey = key ^ 0x5dab742ea49dL;
      String[] flags = FlowGuard.tokens();
      try {
        if (flags != null && record == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(7);
          Method reporter = ReflectionHelper.lookupMethod(-2714949675300198203L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      String text;
      if (key > 0L && flags != null && record instanceof HistoryDirectoryItem) {
        HistoryDirectoryItem item = (HistoryDirectoryItem) record;
        Object[] transportArgs = ReflectionHelper.buildArgs(transportKey);
        Method transportGetter = ReflectionHelper.lookupMethod(-2856476876147293350L, key);
        ReportTransport transport;
        try {
          transport = (ReportTransport) transportGetter.invoke(item, transportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] summaryArgs = ReflectionHelper.buildArgs(valueKey, new ReportSummary());
        Method summaryGetter = ReflectionHelper.lookupMethod(-2856494680452491658L, key);
        Object summary;
        try {
          summary = summaryGetter.invoke(transport, summaryArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        String summaryText = String.valueOf(summary);
        Object[] flagArgs = ReflectionHelper.buildArgs(valueKey, new ReportFlag());
        Method flagGetter = ReflectionHelper.lookupMethod(-2856494680452491658L, key);
        Object flag;
        try {
          flag = flagGetter.invoke(transport, flagArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        String flagText = String.valueOf(flag);
        String suffix;
        if (StringUtil.isEmpty(summaryText)) {
          suffix = "";
        } else {
          suffix = decodeString(268955640 - 28043, -268955640 - -7797, (int) key) + summaryText;
        }
        text = flagText + suffix;
      } else {
        Object[] textArgs = flags;
        if (key > 0L) {
          textArgs = ReflectionHelper.buildArgs(textKey);
        }
        Method textGetter = ReflectionHelper.lookupMethod(-2857270129782825550L, key);
        try {
          text = (String) textGetter.invoke(record, textArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      String message = decodeString(268955640 - 28044, 268955640 - 9738, (int) key);
      if (key <= 0L) {
        return message;
      }
      int errorCode = 1;
      if (flags != null) {
        Object[] formatArgs = ReflectionHelper.buildArgs(message, formatKey, new Object[]{text});
        Method formatter = ReflectionHelper.lookupMethod(-2854317167904017440L, key);
        try {
          message = (String) formatter.invoke(null, formatArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (message != null) {
          return message;
        }
        errorCode = 8;
      }
      Object[] errorArgs = ReflectionHelper.buildArgs(errorCode);
      Method reporter = ReflectionHelper.lookupMethod(-2714949675300198203L, key);
      try {
        reporter.invoke(null, errorArgs);
        return message;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NlsSafe
  @Nullable
  @Override
  public String getDateLabel(@NotNull final CompletionHandler item, long key) {
    try {
      long firstDateKey = key ^ 0x3b3e849f37a4L;
      long secondDateKey = key ^ 0x31df938b8702L;
      long formatKey = key ^ 0x243495c3a413L;
      String[] flags = FlowGuard.tokens();
      try {
        if (item == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(9);
          Method reporter = ReflectionHelper.lookupMethod(-2675993356084549557L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      Object[] firstArgs = ReflectionHelper.buildArgs(firstDateKey, item);
      Method firstGetter = ReflectionHelper.lookupMethod(-2675977403017053569L, key);
      Date firstDate;
      try {
        firstDate = (Date) firstGetter.invoke(this, firstArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondArgs = ReflectionHelper.buildArgs(secondDateKey, item);
      Method secondGetter = ReflectionHelper.lookupMethod(-2675882617624732496L, key);
      Date secondDate;
      try {
        secondDate = (Date) secondGetter.invoke(this, secondArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Date target = firstDate;
      Object[] compareArgs = flags;
      if (key > 0L && flags != null) {
        if (target == null) {
          return null;
        }
        target = secondDate;
      }
      if (key >= 0L) {
        if (flags != null) {
          if (target == null) {
            return null;
          }
          target = new Date();
        }
        compareArgs = ReflectionHelper.buildArgs(secondDate);
      }
      Method comparator = ReflectionHelper.lookupMethod(-2822233214564316846L, key);
      int result;
      try {
        result = ((Boolean) comparator.invoke(target, compareArgs)).booleanValue() ? 1 : 0;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (key >= 0L) {
        if (result != 0) {
          Object[] formatArgs = ReflectionHelper.buildArgs(
            decodeString(-236319210 - -29903, -236319210 - -(char) -25216, (int) key), formatKey, new Object[]{});
          Method formatter = ReflectionHelper.lookupMethod(-2815571963514899602L, key);
          try {
            return (String) formatter.invoke(null, formatArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        result = -236319210 - -29902;
      }
      Object[] formatArgs = ReflectionHelper.buildArgs(
        decodeString(result, -236319210 - -(char) -11410, (int) key), formatKey, new Object[]{});
      Method formatter = ReflectionHelper.lookupMethod(-2815571963514899602L, key);
      try {
        return (String) formatter.invoke(null, formatArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Nullable
  protected Date getRecordDate(@NotNull long key, @NotNull final CompletionHandler item) {
    try {
      long dateKey = key ^ 0x4737eeb990a6L;
      String[] flags = FlowGuard.tokens();
      try {
        if (flags != null && item == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(10);
          Method reporter = ReflectionHelper.lookupMethod(-1335091859670081553L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      Object[] args = ReflectionHelper.buildArgs(dateKey);
      Method method = ReflectionHelper.lookupMethod(-1192877869108936265L, key);
      try {
        return (Date) method.invoke(item, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Nullable
  protected Date parseDate(@NotNull long key, @NotNull final CompletionHandler backup) {
    try {
      long transportKey = key ^ 0x1a6014ac1c98L;
      long nameKey = key ^ 0x589ef54f4b6cL;
      long entryKey = key ^ 0x7c6271ef806fL;
      long valueKey = key ^ 0x3fce327a0f68L;
      String[] flags = FlowGuard.tokens();
      try {
        if (backup == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(11);
          Method reporter = ReflectionHelper.lookupMethod(6764063489314910025L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      Date date = null;
      if (flags != null && !(backup instanceof HistoryDirectoryItem)) {
        return date;
      }

      HistoryDirectoryItem item = (HistoryDirectoryItem) backup;
      Object[] transportArgs = ReflectionHelper.buildArgs(transportKey);
      Method transportGetter = ReflectionHelper.lookupMethod(6906139367790150870L, key);
      ReportTransport transport;
      try {
        transport = (ReportTransport) transportGetter.invoke(item, transportArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] nameArgs = ReflectionHelper.buildArgs(nameKey);
      Method nameGetter = ReflectionHelper.lookupMethod(6905255675039286896L, key);
      String name;
      try {
        name = (String) nameGetter.invoke(item, nameArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] valueArgs = ReflectionHelper.buildArgs(valueKey, new ReportEntry(name, entryKey));
      Method valueGetter = ReflectionHelper.lookupMethod(6906262849647055354L, key);
      Object value;
      try {
        value = valueGetter.invoke(transport, valueArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      date = (Date) value;
      return date;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NlsSafe
  @Nullable
  @Override
  public String getTooltip(@NotNull final CompletionHandler backup, long key) {
    try {
      long tooltipKey = key ^ 0x59adb9caacdfL;
      String[] flags = FlowGuard.tokens();
      try {
        if (flags != null && backup == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(12);
          Method reporter = ReflectionHelper.lookupMethod(-5102058082041656410L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      Object[] args = ReflectionHelper.buildArgs(tooltipKey);
      Method method = ReflectionHelper.lookupMethod(-4955580357251111049L, key);
      try {
        return (String) method.invoke(backup, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NlsSafe
  @Nullable
  @Override
  public String getValue(@NotNull final CompletionHandler backup, long key) {
    try {
      long transportKey = key ^ 0x35c85776fe1aL;
      long valueKey = key ^ 0x106671a0edeaL;
      long formatKey = key ^ 0x3a434592c193L;
      String[] flags = FlowGuard.tokens();
      try {
        if (flags != null && backup == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(13);
          Method reporter = ReflectionHelper.lookupMethod(-4657592485703905845L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      String value;
      if (flags != null && !(backup instanceof HistoryDirectoryItem)) {
        value = null;
      } else {
        HistoryDirectoryItem item = (HistoryDirectoryItem) backup;
        Object[] transportArgs = ReflectionHelper.buildArgs(transportKey);
        Method transportGetter = ReflectionHelper.lookupMethod(-4803750348472457644L, key);
        ReportTransport transport;
        try {
          transport = (ReportTransport) transportGetter.invoke(item, transportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] rawArgs = ReflectionHelper.buildArgs(valueKey, new EmptyMarker());
        Method rawGetter = ReflectionHelper.lookupMethod(-4803697235367136392L, key);
        Object raw;
        try {
          raw = rawGetter.invoke(transport, rawArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        String rawText;
        if (flags != null && raw == null) {
          rawText = null;
        } else {
          rawText = raw.toString();
        }
        value = rawText;
        if (key > 0L && flags == null) {
          value = null;
        }
      }

      String format = value;
      Object[] formatValues = flags;
      if (key > 0L) {
        if (flags != null) {
          if (format == null) {
            return null;
          }
          format = decodeString(565960260 + 2339, -565960260 - -17723, (int) key);
        }
        formatValues = new Object[]{value};
      }
      Object[] formatArgs = ReflectionHelper.buildArgs(format, formatKey, formatValues);
      Method formatter = ReflectionHelper.lookupMethod(-4797166755208997138L, key);
      try {
        return (String) formatter.invoke(null, formatArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Nullable
  @Override
  public String getLabelFor(@NotNull long key, @NotNull final CompletionHandler handler, @NotNull final ActivationInfo record) {
    try {
      long checkKey = key ^ 0x1d8400b897f9L;
      long serviceKey = key ^ 0x199a881bbb1bL;
      long managerKey = key ^ 0x1bfbb43739fbL;
      long lookupKey = key ^ 0x3f9199cc0ddeL;
      long formatKey = key ^ 0x53f11dc12719L;
      try {
        if (handler == null) {
          Object[] errorArgs = ReflectionHelper.buildArgs(14);
          Method reporter = ReflectionHelper.lookupMethod(6473504442133310273L, key);
          try {
            reporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrap(e);
      }

      Object enabled = record;
      if (key > 0L) {
        try {
          if (enabled == null) {
            Object[] errorArgs = ReflectionHelper.buildArgs(15);
            Method reporter = ReflectionHelper.lookupMethod(6473504442133310273L, key);
            try {
              reporter.invoke(null, errorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        } catch (IllegalArgumentException e) {
          throw wrap(e);
        }
        Object[] checkArgs = ReflectionHelper.buildArgs(handler, checkKey);
        Method check = ReflectionHelper.lookupMethod(6473830279709346687L, key);
        try {
          enabled = check.invoke(this, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      boolean isEnabled = (Boolean) enabled;
      if (isEnabled) {
        Object[] serviceArgs = ReflectionHelper.buildArgs(serviceKey);
        Method serviceGetter = ReflectionHelper.lookupMethod(6616940634518440894L, key);
        Object service;
        try {
          service = serviceGetter.invoke(null, serviceArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] managerArgs = ReflectionHelper.buildArgs(managerKey);
        Method managerGetter = ReflectionHelper.lookupMethod(6617192145970968430L, key);
        Object manager;
        try {
          manager = managerGetter.invoke(service, managerArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] lookupArgs = ReflectionHelper.buildArgs(lookupKey, record, false);
        Method lookup = ReflectionHelper.lookupMethod(6617097726659190597L, key);
        String description;
        try {
          description = (String) lookup.invoke(manager, lookupArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] formatArgs = ReflectionHelper.buildArgs(
          decodeString(2045216280 + 31700, -2045216280 + -(char) -16569, (int) key), formatKey, new Object[]{});
        Method formatter = ReflectionHelper.lookupMethod(6622371672184303716L, key);
        try {
          return (String) formatter.invoke(null, formatArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return null;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void throwError(int code) {
    long key = 32900742535756L;
    String[] flags = FlowGuard.tokens();
    String format;
    try {
      switch (code) {
        case 2:
        case 8:
          format = decodeString(1293005550 + 20002, -1293005550 + -(char) -21789, (int) key);
          break;
        default:
          format = decodeString(1293005550 + 20003, -1293005550 - 20859, (int) key);
          break;
      }
    } catch (IllegalArgumentException e) {
      throw wrap(e);
    }

    int size = code;
    if (flags != null) {
      switch (code) {
        case 2:
        case 8:
          size = 2;
          break;
        default:
          size = 3;
          break;
      }
    }

    Object[] args = new Object[size];
    if (flags != null) {
      switch (code) {
        case 1:
          args[0] = decodeString(1293005550 + 20004, -1293005550 + -(char) -19504, (int) key);
          break;
        case 2:
        case 8:
          args[0] = decodeString(1293005550 + 20007, 1293005550 + (char) -27843, (int) key);
          break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 14:
          args[0] = decodeString(1293005550 + 20006, -1293005550 + -(char) -29613, (int) key);
          break;
        case 7:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
          args[0] = decodeString(1293005550 + 20009, -1293005550 + -(char) -18237, (int) key);
          break;
        case 15:
          args[0] = decodeString(1293005550 + 20008, -1293005550 + -(char) -31218, (int) key);
          break;
        default:
          args[0] = decodeString(1293005550 + 20005, 1293005550 + (char) -31453, (int) key);
          break;
      }

      switch (code) {
        case 2:
          args[1] = decodeString(1293005550 + 19994, -1293005550 + -(char) -29645, (int) key);
          break;
        case 8:
          args[1] = decodeString(1293005550 + 19997, 1293005550 + (char) -20224, (int) key);
          break;
        default:
          args[1] = decodeString(1293005550 + 19995, -1293005550 + -(char) -13141, (int) key);
          break;
      }

      switch (code) {
        case 1:
          args[2] = decodeString(1293005550 + 19999, 1293005550 + 27263, (int) key);
          break;
        case 2:
        case 8:
          break;
        case 3:
          args[2] = decodeString(1293005550 + 19998, 1293005550 + (char) -27756, (int) key);
          break;
        case 4:
          args[2] = decodeString(1293005550 + 20001, 1293005550 + (char) -19592, (int) key);
          break;
        case 5:
          args[2] = decodeString(1293005550 + 20000, -1293005550 + -(char) -30045, (int) key);
          break;
        case 6:
          args[2] = decodeString(1293005550 + 19987, -1293005550 + -(char) -23665, (int) key);
          break;
        case 7:
          args[2] = decodeString(1293005550 + 19986, 1293005550 + (char) -30060, (int) key);
          break;
        case 9:
          args[2] = decodeString(1293005550 + 19989, 1293005550 + 30982, (int) key);
          break;
        case 10:
          args[2] = decodeString(1293005550 + 19988, -1293005550 + -(char) -15341, (int) key);
          break;
        case 11:
          args[2] = decodeString(1293005550 + 19991, 1293005550 + 27114, (int) key);
          break;
        case 12:
          args[2] = decodeString(1293005550 + 19990, 1293005550 + (char) -18643, (int) key);
          break;
        case 13:
          args[2] = decodeString(1293005550 + 19993, 1293005550 + (char) -32107, (int) key);
          break;
        case 14:
        case 15:
          args[2] = decodeString(1293005550 + 19992, 1293005550 + 27793, (int) key);
          break;
        default:
          args[2] = decodeString(1293005550 + 19996, -1293005550 - 25873, (int) key);
          break;
      }
    } else {
      args[1] = decodeString(1293005550 + 19997, 1293005550 + (char) -20224, (int) key);
      args[2] = decodeString(1293005550 + 19992, 1293005550 + 27793, (int) key);
    }

    String message = String.format(format, args);
    RuntimeException error;
    switch (code) {
      case 2:
      case 8:
        error = new IllegalStateException(message);
        break;
      default:
        error = new IllegalArgumentException(message);
        break;
    }
    throw error;
  }

  private static IllegalArgumentException wrap(IllegalArgumentException e) {
    return e;
  }

  // Decodes the string at the slot selected by id and key, caching the result.
  private static String decodeString(int id, int salt, int key) {
    int slot = (id ^ key ^ 0x5b55) & 0xffff;
    if (decodedCache[slot] == null) {
      char[] chars = decodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0:
          shift = 8;
          break;
        case 1:
          shift = 227;
          break;
        case 2:
          shift = 112;
          break;
        case 3:
          shift = 89;
          break;
        case 4:
          shift = 27;
          break;
        case 5:
          shift = 177;
          break;
        case 6:
          shift = 72;
          break;
        case 7:
          shift = 154;
          break;
        case 8:
          shift = 5;
          break;
        case 9:
          shift = 18;
          break;
        case 10:
          shift = 53;
          break;
        case 11:
          shift = 196;
          break;
        case 12:
          shift = 101;
          break;
        case 13:
          shift = 192;
          break;
        case 14:
          shift = 81;
          break;
        case 15:
          shift = 205;
          break;
        case 16:
          shift = 193;
          break;
        case 17:
          shift = 141;
          break;
        case 18:
          shift = 79;
          break;
        case 19:
          shift = 198;
          break;
        case 20:
          shift = 92;
          break;
        case 21:
          shift = 131;
          break;
        case 22:
          shift = 46;
          break;
        case 23:
          shift = 34;
          break;
        case 24:
          shift = 78;
          break;
        case 25:
          shift = 40;
          break;
        case 26:
          shift = 60;
          break;
        case 27:
          shift = 162;
          break;
        case 28:
          shift = 110;
          break;
        case 29:
          shift = 95;
          break;
        case 30:
          shift = 23;
          break;
        case 31:
          shift = 221;
          break;
        case 32:
          shift = 248;
          break;
        case 33:
          shift = 37;
          break;
        case 34:
          shift = 209;
          break;
        case 35:
          shift = 223;
          break;
        case 36:
          shift = 48;
          break;
        case 37:
          shift = 175;
          break;
        case 38:
          shift = 145;
          break;
        case 39:
          shift = 120;
          break;
        case 40:
          shift = 47;
          break;
        case 41:
          shift = 59;
          break;
        case 42:
          shift = 90;
          break;
        case 43:
          shift = 64;
          break;
        case 44:
          shift = 148;
          break;
        case 45:
          shift = 52;
          break;
        case 46:
          shift = 123;
          break;
        case 47:
          shift = 199;
          break;
        case 48:
          shift = 245;
          break;
        case 49:
          shift = 70;
          break;
        case 50:
          shift = 62;
          break;
        case 51:
          shift = 138;
          break;
        case 52:
          shift = 142;
          break;
        case 53:
          shift = 97;
          break;
        case 54:
          shift = 143;
          break;
        case 55:
          shift = 241;
          break;
        case 56:
          shift = 109;
          break;
        case 57:
          shift = 242;
          break;
        case 58:
          shift = 179;
          break;
        case 59:
          shift = 203;
          break;
        case 60:
          shift = 240;
          break;
        case 61:
          shift = 121;
          break;
        case 62:
          shift = 153;
          break;
        case 63:
          shift = 63;
          break;
        case 64:
          shift = 237;
          break;
        case 65:
          shift = 57;
          break;
        case 66:
          shift = 251;
          break;
        case 67:
          shift = 222;
          break;
        case 68:
          shift = 7;
          break;
        case 69:
          shift = 174;
          break;
        case 70:
          shift = 211;
          break;
        case 71:
          shift = 238;
          break;
        case 72:
          shift = 169;
          break;
        case 73:
          shift = 9;
          break;
        case 74:
          shift = 208;
          break;
        case 75:
          shift = 0;
          break;
        case 76:
          shift = 214;
          break;
        case 77:
          shift = 124;
          break;
        case 78:
          shift = 122;
          break;
        case 79:
          shift = 244;
          break;
        case 80:
          shift = 32;
          break;
        case 81:
          shift = 56;
          break;
        case 82:
          shift = 118;
          break;
        case 83:
          shift = 24;
          break;
        case 84:
          shift = 189;
          break;
        case 85:
          shift = 206;
          break;
        case 86:
          shift = 149;
          break;
        case 87:
          shift = 167;
          break;
        case 88:
          shift = 207;
          break;
        case 89:
          shift = 186;
          break;
        case 90:
          shift = 231;
          break;
        case 91:
          shift = 100;
          break;
        case 92:
          shift = 113;
          break;
        case 93:
          shift = 166;
          break;
        case 94:
          shift = 164;
          break;
        case 95:
          shift = 176;
          break;
        case 96:
          shift = 4;
          break;
        case 97:
          shift = 150;
          break;
        case 98:
          shift = 84;
          break;
        case 99:
          shift = 200;
          break;
        case 100:
          shift = 58;
          break;
        case 101:
          shift = 172;
          break;
        case 102:
          shift = 233;
          break;
        case 103:
          shift = 67;
          break;
        case 104:
          shift = 180;
          break;
        case 105:
          shift = 204;
          break;
        case 106:
          shift = 127;
          break;
        case 107:
          shift = 139;
          break;
        case 108:
          shift = 88;
          break;
        case 109:
          shift = 22;
          break;
        case 110:
          shift = 96;
          break;
        case 111:
          shift = 140;
          break;
        case 112:
          shift = 42;
          break;
        case 113:
          shift = 255;
          break;
        case 114:
          shift = 146;
          break;
        case 115:
          shift = 82;
          break;
        case 116:
          shift = 19;
          break;
        case 117:
          shift = 218;
          break;
        case 118:
          shift = 66;
          break;
        case 119:
          shift = 235;
          break;
        case 120:
          shift = 98;
          break;
        case 121:
          shift = 26;
          break;
        case 122:
          shift = 234;
          break;
        case 123:
          shift = 65;
          break;
        case 124:
          shift = 129;
          break;
        case 125:
          shift = 187;
          break;
        case 126:
          shift = 219;
          break;
        case 127:
          shift = 136;
          break;
        case 128:
          shift = 68;
          break;
        case 129:
          shift = 181;
          break;
        case 130:
          shift = 85;
          break;
        case 131:
          shift = 29;
          break;
        case 132:
          shift = 114;
          break;
        case 133:
          shift = 253;
          break;
        case 134:
          shift = 80;
          break;
        case 135:
          shift = 106;
          break;
        case 136:
          shift = 155;
          break;
        case 137:
          shift = 197;
          break;
        case 138:
          shift = 115;
          break;
        case 139:
          shift = 182;
          break;
        case 140:
          shift = 201;
          break;
        case 141:
          shift = 43;
          break;
        case 142:
          shift = 33;
          break;
        case 143:
          shift = 158;
          break;
        case 144:
          shift = 77;
          break;
        case 145:
          shift = 173;
          break;
        case 146:
          shift = 15;
          break;
        case 147:
          shift = 135;
          break;
        case 148:
          shift = 220;
          break;
        case 149:
          shift = 103;
          break;
        case 150:
          shift = 252;
          break;
        case 151:
          shift = 217;
          break;
        case 152:
          shift = 160;
          break;
        case 153:
          shift = 202;
          break;
        case 154:
          shift = 228;
          break;
        case 155:
          shift = 10;
          break;
        case 156:
          shift = 190;
          break;
        case 157:
          shift = 50;
          break;
        case 158:
          shift = 188;
          break;
        case 159:
          shift = 126;
          break;
        case 160:
          shift = 51;
          break;
        case 161:
          shift = 54;
          break;
        case 162:
          shift = 39;
          break;
        case 163:
          shift = 28;
          break;
        case 164:
          shift = 49;
          break;
        case 165:
          shift = 239;
          break;
        case 166:
          shift = 225;
          break;
        case 167:
          shift = 224;
          break;
        case 168:
          shift = 75;
          break;
        case 169:
          shift = 11;
          break;
        case 170:
          shift = 13;
          break;
        case 171:
          shift = 20;
          break;
        case 172:
          shift = 1;
          break;
        case 173:
          shift = 246;
          break;
        case 174:
          shift = 36;
          break;
        case 175:
          shift = 125;
          break;
        case 176:
          shift = 55;
          break;
        case 177:
          shift = 76;
          break;
        case 178:
          shift = 210;
          break;
        case 179:
          shift = 171;
          break;
        case 180:
          shift = 119;
          break;
        case 181:
          shift = 229;
          break;
        case 182:
          shift = 156;
          break;
        case 183:
          shift = 250;
          break;
        case 184:
          shift = 69;
          break;
        case 185:
          shift = 12;
          break;
        case 186:
          shift = 152;
          break;
        case 187:
          shift = 21;
          break;
        case 188:
          shift = 74;
          break;
        case 189:
          shift = 31;
          break;
        case 190:
          shift = 117;
          break;
        case 191:
          shift = 161;
          break;
        case 192:
          shift = 247;
          break;
        case 193:
          shift = 2;
          break;
        case 194:
          shift = 116;
          break;
        case 195:
          shift = 159;
          break;
        case 196:
          shift = 163;
          break;
        case 197:
          shift = 230;
          break;
        case 198:
          shift = 3;
          break;
        case 199:
          shift = 249;
          break;
        case 200:
          shift = 107;
          break;
        case 201:
          shift = 157;
          break;
        case 202:
          shift = 254;
          break;
        case 203:
          shift = 93;
          break;
        case 204:
          shift = 94;
          break;
        case 205:
          shift = 144;
          break;
        case 206:
          shift = 215;
          break;
        case 207:
          shift = 183;
          break;
        case 208:
          shift = 61;
          break;
        case 209:
          shift = 30;
          break;
        case 210:
          shift = 243;
          break;
        case 211:
          shift = 105;
          break;
        case 212:
          shift = 73;
          break;
        case 213:
          shift = 236;
          break;
        case 214:
          shift = 104;
          break;
        case 215:
          shift = 232;
          break;
        case 216:
          shift = 168;
          break;
        case 217:
          shift = 165;
          break;
        case 218:
          shift = 35;
          break;
        case 219:
          shift = 213;
          break;
        case 220:
          shift = 71;
          break;
        case 221:
          shift = 44;
          break;
        case 222:
          shift = 226;
          break;
        case 223:
          shift = 137;
          break;
        case 224:
          shift = 38;
          break;
        case 225:
          shift = 185;
          break;
        case 226:
          shift = 170;
          break;
        case 227:
          shift = 151;
          break;
        case 228:
          shift = 184;
          break;
        case 229:
          shift = 17;
          break;
        case 230:
          shift = 178;
          break;
        case 231:
          shift = 130;
          break;
        case 232:
          shift = 147;
          break;
        case 233:
          shift = 25;
          break;
        case 234:
          shift = 216;
          break;
        case 235:
          shift = 6;
          break;
        case 236:
          shift = 87;
          break;
        case 237:
          shift = 16;
          break;
        case 238:
          shift = 99;
          break;
        case 239:
          shift = 132;
          break;
        case 240:
          shift = 128;
          break;
        case 241:
          shift = 83;
          break;
        case 242:
          shift = 111;
          break;
        case 243:
          shift = 41;
          break;
        case 244:
          shift = 212;
          break;
        case 245:
          shift = 133;
          break;
        case 246:
          shift = 195;
          break;
        case 247:
          shift = 91;
          break;
        case 248:
          shift = 86;
          break;
        case 249:
          shift = 194;
          break;
        case 250:
          shift = 108;
          break;
        case 251:
          shift = 134;
          break;
        case 252:
          shift = 45;
          break;
        case 253:
          shift = 102;
          break;
        case 254:
          shift = 191;
          break;
        default:
          shift = 14;
          break;
      }

      int mixed = salt ^ key;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }

      for (int index = 0; index < chars.length; index++) {
        if (index % 2 == 0) {
          chars[index] = (char) (chars[index] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
        } else {
          chars[index] = (char) (chars[index] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
        }
      }

      decodedCache[slot] = new String(chars).intern();
    }

    return decodedCache[slot];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
