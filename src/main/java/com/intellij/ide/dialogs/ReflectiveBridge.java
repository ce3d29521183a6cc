/*
 * Bridges IDE dialog code to license and activation logic that is mostly reached through
 * reflection: methods take a long key, several XOR it with fixed constants to derive per-call
 * keys, look up methods and fields by numeric id through ReflectionHelper, and invoke them. String
 * constants sit in an encoded table that the static initializer unpacks once and that decode turns
 * into text on demand, caching each result. Reflective failures are unwrapped by invoke and
 * rethrown unchanged by rethrow, so callers see the target's own exception. The static initializer
 * must finish before any decode call, since decode reads both string tables.
 */
package com.intellij.ide.dialogs;

import com.intellij.account.Account.CompletionHandler;
import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.license.Client;
import com.intellij.ide.fusEvents.Listener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.ide.bootstrap.StartupUtil;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import kotlinx.coroutines.CompletableDeferred;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

import com.jetbrains.codeWithMe.model.ReflectionHelper;

/**
 * Final class with only static members; its state is the three static final fields set in the
 * static initializer, and after class loading the only thing that changes is the lazily filled
 * decodedStrings cache.
 */
public final class ReflectiveBridge {
  @NotNull
  public static final ActivationInfo service;
  /**
   * Table of 25 encoded entries produced by the unpacking loop; decode reads an entry by index and
   * does not modify it.
   */
  private static final String[] encodedStrings;
  /**
   * Cache aligned index for index with encodedStrings; a null slot means that entry has not been
   * decoded yet, and decode fills it on first use.
   */
  private static final String[] decodedStrings;

  // Unpacks the encoded string table, then resolves the shared service instance through reflection.
  static {
    // Every Throwable from unpacking or from the reflective lookup goes to rethrow; because this
    // is a static initializer, the JVM reports a non-Error exception as
    // ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
    try {
      long key = 57388938872488L;
      // Derived from the fixed key by XOR and passed as the middle argument of the service lookup.
      long serviceKey = key ^ 0x5015c698a4b2L;
      // Exactly 25 slots, matching decodedStrings; unpacking more chunks than that would throw
      // ArrayIndexOutOfBoundsException.
      String[] strings = new String[25];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Length of the first chunk is fixed here; every later chunk length is read from the
      // character that follows the previous chunk.
      int chunkLength = 4;
      // Starts at -1 because the loop pre-increments it, so the first chunk begins at index 0.
      int position = -1;
      int xorKey = 22;
      boolean secondPart = false;
      // Unpacks two packed strings in turn: once the first is exhausted the loop reloads the
      // second with its own first-chunk length and XOR key, and secondPart makes the next
      // exhaustion end the loop.
      while (true) {
        position++;
        // toCharArray returns a fresh array, so XORing it in place leaves packed untouched.
        char[] chars = packed.substring(position, position + chunkLength).toCharArray();
        int pos = 0;
        do {
          int mask;
          // Chooses one of seven masks by position within the chunk, cycling every seven
          // characters; for position 9, 9 % 7 = 2 selects mask 112.
          switch (pos % 7) {
            case 0:
              mask = 116;
              break;
            case 1:
              mask = 91;
              break;
            case 2:
              mask = 112;
              break;
            case 3:
              mask = 119;
              break;
            case 4:
              mask = 86;
              break;
            case 5:
              mask = 81;
              break;
            default:
              mask = 110;
              break;
          }
          // Combining the mask with xorKey makes the same position produce different output in the
          // two passes; XOR is its own inverse, so applying the same pair again restores the
          // input.
          chars[pos] = (char) (chars[pos] ^ (xorKey ^ mask));
          pos++;
        } while (pos < chars.length);
        // Interned so equal strings share one instance; count advances once per chunk.
        strings[count++] = new String(chars).intern();
        // Skips past the chunk; if input remains, the character at the new position is the next
        // chunk length, and the next iteration's pre-increment steps over that length character.
        if ((position += chunkLength) < packedLength) {
          chunkLength = packed.charAt(position);
          continue;
        }
        if (secondPart) {
          break;
        }
        // Second pass: resets all cursor state before reusing the loop on the second packed
        // string.
        packed = "";
        packedLength = packed.length();
        chunkLength = 21;
        position = -1;
        xorKey = 24;
        secondPart = true;
      }
      // Both tables are assigned before the first decode call below, which reads them; moving
      // these assignments after the lookup would make decode fail with a NullPointerException.
      encodedStrings = strings;
      decodedStrings = new String[25];
      // Arguments for the service lookup are two decoded strings around serviceKey; each decode
      // key is a constant int expression, and (int) key keeps only the low 32 bits of the long
      // key.
      final Object[] arguments = ReflectionHelper.args(
        decode(-414181200 - -(char) -29756, -414181200 - -(char) -21694, (int) key), serviceKey,
        decode(-414181200 - -(char) -29755, 414181200 - (char) -22339, (int) key));
      // Static method resolved by id and key is invoked with a null target; its result is cast to
      // ActivationInfo, so a different return type fails here with ClassCastException.
      service = (ActivationInfo) invoke(ReflectionHelper.findMethod(-4191362560703201287L, key), null, arguments);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Runs a startup sequence through reflection: a static call with startKey, then a launch step on
   * a launcher chosen by comparing two names, and finally, even when launching throws, the same
   * static call again, whose result receives a finishing call with finishKey. Each derived key is
   * the caller's key XORed with its own constant.
   */
  public static void startClient(long key, ConsentModel consentModel) {
    try {
      long startKey = key ^ 0x6d7aaeaacc4dL;
      long launchKey = key ^ 0x9143c3f4b4fL;
      long finishKey = key ^ 0x5c4ffc1923cL;

      // Result of this first call is discarded; the finally block repeats the identical call to
      // obtain the object it finishes.
      invoke(ReflectionHelper.findMethod(-4778277041962066792L, key), null, ReflectionHelper.args(startKey));
      try {
        // Decoded expected name, compared below with a name returned by a reflective static call.
        final String expectedName = decode(514580820 - 615, 514580820 - 14661, (int) key);
        final Object[] nameArgs = ReflectionHelper.args(decode(514580820 - 616, -514580820 - -1356, (int) key));
        final String actualName = (String) invoke(ReflectionHelper.findMethod(-4771756517444877746L, key), null, nameArgs);
        // equalsIgnoreCase returns false for a null actualName, so a missing name selects
        // DialogLauncher; only a case-insensitive match selects ProductDialogs.
        final Object launcher = expectedName.equalsIgnoreCase(actualName) ? new ProductDialogs() : new DialogLauncher();
        // The chosen launcher is the receiver, so the resolved method must be declared on or
        // inherited by its class, or Method.invoke throws IllegalArgumentException.
        invoke(ReflectionHelper.findMethod(-4664641781014422773L, key), launcher,
               ReflectionHelper.args(launchKey, consentModel));
      } finally {
        // Runs on both normal and exceptional exit from the launch step, so finishing happens even
        // if the name lookup or launching fails; an exception thrown here replaces any exception
        // from the try block.
        final Object session = invoke(ReflectionHelper.findMethod(-4778277041962066792L, key), null,
                                      ReflectionHelper.args(startKey));
        invoke(ReflectionHelper.findMethod(-4762843740355177738L, key), session, ReflectionHelper.args(finishKey));
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Returns true as soon as any visible Frame exists among all windows AWT knows of; dialogs and
   * other non-Frame windows never count.
   */
  public static boolean hasVisibleFrame(long key) {
    for (Window window : Window.getWindows()) {
      if (window instanceof Frame && window.isVisible()) {
        return true;
      }
    }
    return false;
  }

  // True while the initial startup has not completed yet.
  public static boolean isStartupComplete(long key) {
    // Reads the shared startup deferred once into a local so the null check and the isCompleted
    // test see the same object.
    CompletableDeferred<?> initialStart = StartupUtil.isInitialStart;
    // A null deferred yields false rather than an exception.
    return initialStart != null && !initialStart.isCompleted();
  }

  /**
   * Compares by reference, not equals: only the very instance held in the reflectively read static
   * field counts as a match.
   */
  public static boolean isSameService(@NotNull long key, @NotNull ActivationInfo activationInfo) {
    try {
      // Null input first triggers a reflective static call with 0 before the comparison; across
      // this class each null check passes its own code, covering 0 through 22 with no code reused.
      if (activationInfo == null) {
        invoke(ReflectionHelper.findMethod(9033601604468548103L, key), null, ReflectionHelper.args(0));
      }
      // Field.get(null) reads a static field; the cast fails with ClassCastException if the field
      // holds another type.
      return activationInfo == (ActivationInfo) ReflectionHelper.findField(9032706410441254652L, key).get(null);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Returns true early when a decoded expected name matches, ignoring case, the name returned by a
   * reflective call; otherwise it delegates to a static reflective check given the activation
   * info, a derived key and the consent model, and returns that Boolean.
   */
  public static boolean matchesService(@NotNull long key,
                                       @NotNull ActivationInfo activationInfo,
                                       @NotNull ConsentModel consentModel) {
    try {
      long matchKey = key ^ 0x46b9c83f00c3L;
      // Codes 1 and 2 are reported in parameter order before any other work.
      if (activationInfo == null) {
        invoke(ReflectionHelper.findMethod(1802449024943277657L, key), null, ReflectionHelper.args(1));
      }
      if (consentModel == null) {
        invoke(ReflectionHelper.findMethod(1802449024943277657L, key), null, ReflectionHelper.args(2));
      }
      String expectedName = decode(-658757820 + -(char) -20843, -658757820 + -(char) -18672, (int) key);
      final Object[] nameArgs = ReflectionHelper.args(decode(-658757820 + -(char) -20842,
                                                             658757820 + (char) -16793, (int) key));
      String actualName = (String) invoke(ReflectionHelper.findMethod(1983652697783116814L, key), null, nameArgs);
      // On a match the reflective check below is skipped entirely.
      if (expectedName.equalsIgnoreCase(actualName)) {
        return true;
      }
      final Object[] matchArgs = ReflectionHelper.args(activationInfo, matchKey, consentModel);
      // Unboxing throws NullPointerException if the reflective method returns null.
      return (Boolean) invoke(ReflectionHelper.findMethod(2017575172891454453L, key), null, matchArgs);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Returns true only when the given activation info differs by equals from the one the consent
   * model currently reports and a reflective comparison on the consent model also reports them as
   * not equal; an equals match short-circuits to false.
   */
  public static boolean isRemoteEqual(@NotNull ActivationInfo activationInfo, @NotNull long key, @NotNull ConsentModel consentModel) {
    try {
      long currentKey = key ^ 0x24228fa98e0fL;
      long compareKey = key ^ 0xf832a7223f8L;

      // Null checks pass codes 3 and 4, distinct from every other method's codes.
      if (activationInfo == null) {
        invoke(ReflectionHelper.findMethod(1855715521937360538L, key), null, ReflectionHelper.args(3));
      }
      if (consentModel == null) {
        invoke(ReflectionHelper.findMethod(1855715521937360538L, key), null, ReflectionHelper.args(4));
      }
      // Instance method on consentModel, called with currentKey, supplies the current activation
      // info.
      ActivationInfo current = (ActivationInfo) invoke(ReflectionHelper.findMethod(2005918785381316811L, key),
                                                       consentModel, ReflectionHelper.args(currentKey));
      // equals is called on the argument, so a null current does not fail here; it simply falls
      // through to the second comparison.
      if (activationInfo.equals(current)) {
        return false;
      }
      // Runs only when equals found the two different; its result is negated, so a true from it
      // makes this method return false.
      boolean equal = (Boolean) invoke(ReflectionHelper.findMethod(1740241993442803545L, key), consentModel,
                                       ReflectionHelper.args(activationInfo, compareKey));
      return !equal;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Looks up a Client for the activation info through the consent model and returns that client's
   * reflective Boolean check; no client means false.
   */
  public static boolean isRemoteAllowed(@NotNull ActivationInfo activationInfo, @NotNull ConsentModel consentModel, long key) {
    try {
      long clientKey = key ^ 0x1b156daa4cd4L;
      long checkKey = key ^ 0x628b7dee7687L;

      if (activationInfo == null) {
        invoke(ReflectionHelper.findMethod(3679042471295478868L, key), null, ReflectionHelper.args(5));
      }
      if (consentModel == null) {
        invoke(ReflectionHelper.findMethod(3679042471295478868L, key), null, ReflectionHelper.args(6));
      }
      // Receiver is consentModel; arguments are clientKey and the activation info, in that order.
      Client c = (Client) invoke(ReflectionHelper.findMethod(3534078793304970396L, key), consentModel,
                                 ReflectionHelper.args(clientKey, activationInfo));
      // A null client is treated as not allowed rather than as an error.
      if (c == null) {
        return false;
      }
      // The check runs on the client itself with checkKey; a null Boolean result would fail on
      // unboxing.
      return (Boolean) invoke(ReflectionHelper.findMethod(3588058024430629941L, key), c, ReflectionHelper.args(checkKey));
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Picks one Listener held in static fields by walking a fixed cascade: activation info from the
   * consent model, then a Client for it, then a CompletionHandler from that client, then five
   * handler checks in order. Any missing link returns one shared fallback field, a true client
   * check returns its own field, the first true handler check wins, and when none is true a last
   * field is returned. Each returned value is null-checked, and each site passes its own code, 8
   * through 17.
   */
  static @NotNull Listener getProvider(@NotNull long key, @NotNull ConsentModel consentModel) {
    try {
      // Nine derived keys, one per reflective call, each the caller's key XORed with its own
      // constant; all are computed up front even when an early return needs few of them.
      long infoKey = key ^ 0x18cd0892b8ebL;
      long clientKey = key ^ 0x61371cf450feL;
      long clientCheckKey = key ^ 0x5f8e7a1d122cL;
      long handlerKey = key ^ 0x7b9b97bc82L;
      long firstCheckKey = key ^ 0x51abc965ef5eL;
      long secondCheckKey = key ^ 0x246e18e8e050L;
      long thirdCheckKey = key ^ 0x1e0d6429c7f9L;
      long fourthCheckKey = key ^ 0x4289ed85c162L;
      long fifthCheckKey = key ^ 0x452cc10e96bcL;

      if (consentModel == null) {
        invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(7));
      }
      ActivationInfo i = (ActivationInfo) invoke(ReflectionHelper.findMethod(3256745119668538927L, key), consentModel,
                                                 ReflectionHelper.args(infoKey));
      // No activation info returns the shared fallback field, the same one used when the client or
      // handler is missing.
      if (i == null) {
        Listener result = (Listener) ReflectionHelper.findField(3397225475123996092L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(8));
        }
        return result;
      }
      Client c = (Client) invoke(ReflectionHelper.findMethod(3252139694631225526L, key), consentModel,
                                 ReflectionHelper.args(clientKey, i));
      if (c == null) {
        Listener result = (Listener) ReflectionHelper.findField(3397225475123996092L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(9));
        }
        return result;
      }
      // A true client check ends the cascade before any handler is requested.
      if ((Boolean) invoke(ReflectionHelper.findMethod(3286447232475430673L, key), c, ReflectionHelper.args(clientCheckKey))) {
        Listener result = (Listener) ReflectionHelper.findField(3397323884353313836L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(10));
        }
        return result;
      }
      // The handler comes from the client, not from the consent model.
      CompletionHandler handler = (CompletionHandler) invoke(ReflectionHelper.findMethod(3305439128738453109L, key), c,
                                                             ReflectionHelper.args(handlerKey));
      if (handler == null) {
        Listener result = (Listener) ReflectionHelper.findField(3397225475123996092L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(11));
        }
        return result;
      }
      // The five handler checks are ordered: when several would be true only the first one's field
      // is returned, so reordering these blocks changes which listener callers get.
      if ((Boolean) invoke(ReflectionHelper.findMethod(3343793284773983685L, key), handler, ReflectionHelper.args(firstCheckKey))) {
        Listener result = (Listener) ReflectionHelper.findField(3397377454485293280L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(12));
        }
        return result;
      }
      if ((Boolean) invoke(ReflectionHelper.findMethod(3343655692076838760L, key), handler, ReflectionHelper.args(secondCheckKey))) {
        Listener result = (Listener) ReflectionHelper.findField(3396461128075024757L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(13));
        }
        return result;
      }
      if ((Boolean) invoke(ReflectionHelper.findMethod(3343757463848214512L, key), handler, ReflectionHelper.args(thirdCheckKey))) {
        Listener result = (Listener) ReflectionHelper.findField(3396409352949502891L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(14));
        }
        return result;
      }
      if ((Boolean) invoke(ReflectionHelper.findMethod(3344325817231837894L, key), handler, ReflectionHelper.args(fourthCheckKey))) {
        Listener result = (Listener) ReflectionHelper.findField(3396501266867130971L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(15));
        }
        return result;
      }
      if ((Boolean) invoke(ReflectionHelper.findMethod(3343879368506322973L, key), handler, ReflectionHelper.args(fifthCheckKey))) {
        Listener result = (Listener) ReflectionHelper.findField(3396602033656106820L, key).get(null);
        if (result == null) {
          invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(16));
        }
        return result;
      }
      // Reached only when all five handler checks are false.
      Listener result = (Listener) ReflectionHelper.findField(3396286648722203668L, key).get(null);
      if (result == null) {
        invoke(ReflectionHelper.findMethod(3397103355980050558L, key), null, ReflectionHelper.args(17));
      }
      return result;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Builds a display label: a fixed formatted label when the consent model says so, otherwise a
   * name mapped from the consent model's info with the application version name as fallback,
   * shortened if long and formatted into a decoded pattern. A blank name yields a separate fixed
   * label.
   */
  static @Nls @NotNull String getVersionLabel(@NotNull long key, @NotNull ConsentModel consentModel) {
    try {
      long formatKey = key ^ 0x3408cdad2eb8L;
      long nameKey = key ^ 0x257436a9c7aaL;

      if (consentModel == null) {
        invoke(ReflectionHelper.findMethod(5793267641430904639L, key), null, ReflectionHelper.args(18));
      }
      // Called with no arguments; unboxing fails with NullPointerException if it returns null.
      boolean useFixedLabel = (Boolean) invoke(ReflectionHelper.findMethod(5859304325394122172L, key), consentModel,
                                               ReflectionHelper.noArgs());
      if (useFixedLabel) {
        String label = decode(-1450944900 - 9389, 1450944900 - 538, (int) key);
        // The same static formatter serves every label here: the decoded pattern, formatKey and an
        // Object array of format arguments, empty in this case.
        label = (String) invoke(ReflectionHelper.findMethod(5928430405363153349L, key), null,
                                ReflectionHelper.args(label, formatKey, new Object[0]));
        if (label == null) {
          invoke(ReflectionHelper.findMethod(5793267641430904639L, key), null, ReflectionHelper.args(19));
        }
        return label;
      }

      // The next three reflective calls form a pipeline: the info is wrapped by a static call, the
      // wrapper is mapped with the Function below, and the mapped result is resolved with the
      // Supplier fallback.
      Object info = invoke(ReflectionHelper.findMethod(5941221901118468462L, key), consentModel, ReflectionHelper.args(nameKey));
      Object wrapped = invoke(ReflectionHelper.findMethod(5949497993496356721L, key), null, ReflectionHelper.args(info));
      // Runs only if the wrapper invokes it; it resolves its method with a fixed key of its own
      // rather than the enclosing key, so its lookup does not depend on what the caller passed.
      final Object[] mapArgs = ReflectionHelper.args((Function<ActivationInfo, String>) activationInfo -> {
        try {
          long lambdaKey = 81932333503727L;
          return (String) invoke(ReflectionHelper.findMethod(6248828513532423919L, lambdaKey), consentModel,
                                 ReflectionHelper.args(activationInfo));
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Object mapped = invoke(ReflectionHelper.findMethod(5948975887629586095L, key), wrapped, mapArgs);
      final Object[] fallbackArgs = ReflectionHelper.args(
        (Supplier<String>) () -> ApplicationInfoImpl.getShadowInstance().getVersionName());
      String s = (String) invoke(ReflectionHelper.findMethod(5792796117753316084L, key), mapped, fallbackArgs);

      // Null, empty and whitespace-only results all select the fixed alternative label.
      if (StringUtil.isEmptyOrSpaces(s)) {
        String label = decode(-1450944900 - 9390, -1450944900 - 17946, (int) key);
        label = (String) invoke(ReflectionHelper.findMethod(5928430405363153349L, key), null,
                                ReflectionHelper.args(label, formatKey, new Object[0]));
        if (label == null) {
          invoke(ReflectionHelper.findMethod(5793267641430904639L, key), null, ReflectionHelper.args(20));
        }
        return label;
      }
      // Strings longer than 25 characters keep their first 24 and gain a decoded suffix; a
      // 30-character name becomes 24 characters plus the suffix, while one of exactly 25 is left
      // whole.
      if (s.length() > 25) {
        s = s.substring(0, 24) + decode(-1450944900 - 9391, -1450944900 - 16377, (int) key);
      }
      String label = decode(-1450944900 - 9392, -1450944900 - 1790, (int) key);
      // The possibly shortened name is the single format argument.
      label = (String) invoke(ReflectionHelper.findMethod(5928430405363153349L, key), null,
                              ReflectionHelper.args(label, formatKey, new Object[] { s }));
      if (label == null) {
        invoke(ReflectionHelper.findMethod(5793267641430904639L, key), null, ReflectionHelper.args(21));
      }
      return label;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Disabled plugins that carry a product code or match the plugin id held by the reflective field.
  public static @NotNull @Unmodifiable List getCommercialPlugins(long key) {
    try {
      // ContainerUtil.filter applies the predicate below to each plugin from
      // PluginManager.getPlugins(); the raw List return type leaves the element type to callers.
      List plugins = ContainerUtil.filter(PluginManager.getPlugins(), ReflectiveBridge::isDisabledPaidPlugin);
      // A null result passes code 22 to the reflective call before being returned.
      if (plugins == null) {
        invoke(ReflectionHelper.findMethod(-3293291104341291759L, key), null, ReflectionHelper.args(22));
      }
      return plugins;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Order matters: enabled plugins are rejected first, so a product code counts only on a disabled
   * plugin; a disabled plugin without one matches only when its PluginId equals a static field
   * read through reflection.
   */
  private static boolean isDisabledPaidPlugin(IdeaPluginDescriptor descriptor) {
    try {
      // Fixed key for this predicate's own field lookup, since ContainerUtil.filter supplies only
      // the descriptor.
      long key = 121332383403260L;
      if (descriptor.isEnabled()) {
        return false;
      }
      if (descriptor.getProductCode() != null) {
        return true;
      }
      // equals is called on the field's PluginId, so a null descriptor id does not fail here.
      return ((PluginId) ReflectionHelper.findField(-3541183063135776130L, key).get(null))
        .equals(descriptor.getPluginId());
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Builds and throws an exception for a numeric code: codes 8 to 17 and 19 to 22 produce an
   * IllegalStateException from a two-argument pattern, every other code an
   * IllegalArgumentException from a three-argument pattern. Each switch picks one decoded string
   * per slot, so pattern, array size and exception type must stay consistent for every code.
   */
  private static void reportBadArgument(int index) {
    // Fixed key, narrowed by (int) for each decode call below.
    long key = 63635841188741L;

    String format;
    switch (index) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
        format = decode(1605738570 + 16656, 1605738570 + 6859, (int) key);
        break;
      default:
        format = decode(1605738570 + 16657, -1605738570 - 10360, (int) key);
        break;
    }

    // Array length must match the pattern chosen above: two slots for the state group, three
    // otherwise.
    Object[] args;
    switch (index) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
        args = new Object[2];
        break;
      default:
        args = new Object[3];
        break;
    }

    // Slot 0 splits into three groups: codes 2, 4, 6, 7 and 18; the state group; and all remaining
    // codes.
    switch (index) {
      case 2:
      case 4:
      case 6:
      case 7:
      case 18:
        args[0] = decode(1605738570 + 16658, 1605738570 + 20574, (int) key);
        break;
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
        args[0] = decode(1605738570 + 16661, 1605738570 + 22000, (int) key);
        break;
      default:
        args[0] = decode(1605738570 + 16659, 1605738570 + 8014, (int) key);
        break;
    }

    // Slot 1 tells apart 8 to 17, 19 to 21 and 22 within the state group; all other codes share
    // one string.
    switch (index) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        args[1] = decode(1605738570 + 16631, -1605738570 - 8599, (int) key);
        break;
      case 19:
      case 20:
      case 21:
        args[1] = decode(1605738570 + 16630, 1605738570 + 12512, (int) key);
        break;
      case 22:
        args[1] = decode(1605738570 + 16633, 1605738570 - 2955, (int) key);
        break;
      default:
        args[1] = decode(1605738570 + 16660, -1605738570 - -1725, (int) key);
        break;
    }

    // Slot 2 is filled only for the three-slot group: codes 1 and 2 share one string, 3 and 4
    // another, 5 and 6 another, 7 and 18 each have their own, and any other code, such as 0, takes
    // the default.
    switch (index) {
      case 1:
      case 2:
        args[2] = decode(1605738570 + 16635, 1605738570 + 764, (int) key);
        break;
      case 3:
      case 4:
        args[2] = decode(1605738570 + 16634, -1605738570 - 17650, (int) key);
        break;
      case 5:
      case 6:
        args[2] = decode(1605738570 + 16637, -1605738570 - 21208, (int) key);
        break;
      case 7:
        args[2] = decode(1605738570 + 16636, -1605738570 - 21851, (int) key);
        break;
      // These codes have a two-element array, so this empty case must stay: falling into default
      // would write args[2] and throw ArrayIndexOutOfBoundsException.
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
        break;
      case 18:
        args[2] = decode(1605738570 + 16639, -1605738570 - 23105, (int) key);
        break;
      default:
        args[2] = decode(1605738570 + 16632, 1605738570 - 6319, (int) key);
        break;
    }

    // String.format ignores surplus arguments but throws when the pattern needs more than
    // supplied, so pattern choice and array size must agree.
    String message = String.format(format, args);
    RuntimeException e;
    // Exception type follows the same grouping as the array size.
    switch (index) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
        e = new IllegalStateException(message);
        break;
      default:
        e = new IllegalArgumentException(message);
        break;
    }
    throw e;
  }

  /**
   * Returns the string at one table index, decoding it on first request and serving the cached
   * copy afterwards. The index is d1 ^ d2 ^ 0x62d4 masked to 16 bits and must fall within the 25
   * entries, or the array access throws. Decoding seeds two 8-bit running keys from key ^ d2, each
   * adjusted by a byte chosen from the entry's first character, and XORs alternate characters with
   * them.
   */
  private static String decode(int d1, int key, int d2) {
    // Masking keeps only the low 16 bits; for instance a combined value of 0x10003 gives index 3.
    final int index = (d1 ^ d2 ^ 0x62d4) & 0xffff;
    // A null slot triggers decoding, otherwise the cached string is returned directly; no lock
    // guards the cache, so concurrent first calls may each decode the entry and store equal
    // strings.
    if (decodedStrings[index] == null) {
      // toCharArray copies, so the in-place XOR below never alters encodedStrings; an empty entry
      // would fail at value[0].
      final char[] value = encodedStrings[index].toCharArray();
      final int check;
      // Only the low byte of the first character selects the adjustment; the explicit cases plus
      // default cover every byte value.
      switch (value[0] & 0xFF) {
        case 0:
          check = 159;
          break;
        case 1:
          check = 58;
          break;
        case 2:
          check = 67;
          break;
        case 3:
          check = 217;
          break;
        case 4:
          check = 178;
          break;
        case 5:
          check = 197;
          break;
        case 6:
          check = 26;
          break;
        case 7:
          check = 164;
          break;
        case 8:
          check = 53;
          break;
        case 9:
          check = 154;
          break;
        case 10:
          check = 113;
          break;
        case 11:
          check = 79;
          break;
        case 12:
          check = 152;
          break;
        case 13:
          check = 124;
          break;
        case 14:
          check = 255;
          break;
        case 15:
          check = 87;
          break;
        case 16:
          check = 99;
          break;
        case 17:
          check = 45;
          break;
        case 18:
          check = 163;
          break;
        case 19:
          check = 24;
          break;
        case 20:
          check = 193;
          break;
        case 21:
          check = 165;
          break;
        case 22:
          check = 94;
          break;
        case 23:
          check = 250;
          break;
        case 24:
          check = 22;
          break;
        case 25:
          check = 62;
          break;
        case 26:
          check = 90;
          break;
        case 27:
          check = 61;
          break;
        case 28:
          check = 230;
          break;
        case 29:
          check = 104;
          break;
        case 30:
          check = 137;
          break;
        case 31:
          check = 235;
          break;
        case 32:
          check = 169;
          break;
        case 33:
          check = 192;
          break;
        case 34:
          check = 166;
          break;
        case 35:
          check = 59;
          break;
        case 36:
          check = 195;
          break;
        case 37:
          check = 167;
          break;
        case 38:
          check = 40;
          break;
        case 39:
          check = 172;
          break;
        case 40:
          check = 168;
          break;
        case 41:
          check = 145;
          break;
        case 42:
          check = 92;
          break;
        case 43:
          check = 44;
          break;
        case 44:
          check = 91;
          break;
        case 45:
          check = 16;
          break;
        case 46:
          check = 37;
          break;
        case 47:
          check = 190;
          break;
        case 48:
          check = 135;
          break;
        case 49:
          check = 196;
          break;
        case 50:
          check = 201;
          break;
        case 51:
          check = 138;
          break;
        case 52:
          check = 41;
          break;
        case 53:
          check = 11;
          break;
        case 54:
          check = 240;
          break;
        case 55:
          check = 6;
          break;
        case 56:
          check = 136;
          break;
        case 57:
          check = 42;
          break;
        case 58:
          check = 237;
          break;
        case 59:
          check = 219;
          break;
        case 60:
          check = 198;
          break;
        case 61:
          check = 253;
          break;
        case 62:
          check = 109;
          break;
        case 63:
          check = 236;
          break;
        case 64:
          check = 116;
          break;
        case 65:
          check = 21;
          break;
        case 66:
          check = 148;
          break;
        case 67:
          check = 151;
          break;
        case 68:
          check = 106;
          break;
        case 69:
          check = 140;
          break;
        case 70:
          check = 194;
          break;
        case 71:
          check = 204;
          break;
        case 72:
          check = 63;
          break;
        case 73:
          check = 126;
          break;
        case 74:
          check = 19;
          break;
        case 75:
          check = 147;
          break;
        case 76:
          check = 249;
          break;
        case 77:
          check = 38;
          break;
        case 78:
          check = 202;
          break;
        case 79:
          check = 215;
          break;
        case 80:
          check = 156;
          break;
        case 81:
          check = 246;
          break;
        case 82:
          check = 39;
          break;
        case 83:
          check = 231;
          break;
        case 84:
          check = 70;
          break;
        case 85:
          check = 97;
          break;
        case 86:
          check = 243;
          break;
        case 87:
          check = 120;
          break;
        case 88:
          check = 161;
          break;
        case 89:
          check = 31;
          break;
        case 90:
          check = 73;
          break;
        case 91:
          check = 132;
          break;
        case 92:
          check = 252;
          break;
        case 93:
          check = 155;
          break;
        case 94:
          check = 245;
          break;
        case 95:
          check = 153;
          break;
        case 96:
          check = 232;
          break;
        case 97:
          check = 0;
          break;
        case 98:
          check = 149;
          break;
        case 99:
          check = 146;
          break;
        case 100:
          check = 103;
          break;
        case 101:
          check = 254;
          break;
        case 102:
          check = 68;
          break;
        case 103:
          check = 75;
          break;
        case 104:
          check = 43;
          break;
        case 105:
          check = 191;
          break;
        case 106:
          check = 227;
          break;
        case 107:
          check = 89;
          break;
        case 108:
          check = 20;
          break;
        case 109:
          check = 127;
          break;
        case 110:
          check = 221;
          break;
        case 111:
          check = 139;
          break;
        case 112:
          check = 187;
          break;
        case 113:
          check = 27;
          break;
        case 114:
          check = 208;
          break;
        case 115:
          check = 52;
          break;
        case 116:
          check = 80;
          break;
        case 117:
          check = 144;
          break;
        case 118:
          check = 4;
          break;
        case 119:
          check = 206;
          break;
        case 120:
          check = 160;
          break;
        case 121:
          check = 162;
          break;
        case 122:
          check = 36;
          break;
        case 123:
          check = 213;
          break;
        case 124:
          check = 181;
          break;
        case 125:
          check = 32;
          break;
        case 126:
          check = 186;
          break;
        case 127:
          check = 199;
          break;
        case 128:
          check = 86;
          break;
        case 129:
          check = 47;
          break;
        case 130:
          check = 150;
          break;
        case 131:
          check = 93;
          break;
        case 132:
          check = 214;
          break;
        case 133:
          check = 121;
          break;
        case 134:
          check = 54;
          break;
        case 135:
          check = 112;
          break;
        case 136:
          check = 211;
          break;
        case 137:
          check = 224;
          break;
        case 138:
          check = 239;
          break;
        case 139:
          check = 12;
          break;
        case 140:
          check = 142;
          break;
        case 141:
          check = 8;
          break;
        case 142:
          check = 23;
          break;
        case 143:
          check = 247;
          break;
        case 144:
          check = 234;
          break;
        case 145:
          check = 60;
          break;
        case 146:
          check = 96;
          break;
        case 147:
          check = 141;
          break;
        case 148:
          check = 179;
          break;
        case 149:
          check = 125;
          break;
        case 150:
          check = 65;
          break;
        case 151:
          check = 119;
          break;
        case 152:
          check = 100;
          break;
        case 153:
          check = 108;
          break;
        case 154:
          check = 177;
          break;
        case 155:
          check = 50;
          break;
        case 156:
          check = 55;
          break;
        case 157:
          check = 71;
          break;
        case 158:
          check = 182;
          break;
        case 159:
          check = 77;
          break;
        case 160:
          check = 225;
          break;
        case 161:
          check = 174;
          break;
        case 162:
          check = 49;
          break;
        case 163:
          check = 10;
          break;
        case 164:
          check = 157;
          break;
        case 165:
          check = 171;
          break;
        case 166:
          check = 229;
          break;
        case 167:
          check = 15;
          break;
        case 168:
          check = 218;
          break;
        case 169:
          check = 189;
          break;
        case 170:
          check = 200;
          break;
        case 171:
          check = 85;
          break;
        case 172:
          check = 74;
          break;
        case 173:
          check = 241;
          break;
        case 174:
          check = 242;
          break;
        case 175:
          check = 233;
          break;
        case 176:
          check = 210;
          break;
        case 177:
          check = 223;
          break;
        case 178:
          check = 98;
          break;
        case 179:
          check = 133;
          break;
        case 180:
          check = 29;
          break;
        case 181:
          check = 238;
          break;
        case 182:
          check = 110;
          break;
        case 183:
          check = 34;
          break;
        case 184:
          check = 2;
          break;
        case 185:
          check = 205;
          break;
        case 186:
          check = 176;
          break;
        case 187:
          check = 7;
          break;
        case 188:
          check = 28;
          break;
        case 189:
          check = 25;
          break;
        case 190:
          check = 131;
          break;
        case 191:
          check = 66;
          break;
        case 192:
          check = 134;
          break;
        case 193:
          check = 143;
          break;
        case 194:
          check = 212;
          break;
        case 195:
          check = 175;
          break;
        case 196:
          check = 78;
          break;
        case 197:
          check = 72;
          break;
        case 198:
          check = 185;
          break;
        case 199:
          check = 51;
          break;
        case 200:
          check = 81;
          break;
        case 201:
          check = 117;
          break;
        case 202:
          check = 170;
          break;
        case 203:
          check = 30;
          break;
        case 204:
          check = 183;
          break;
        case 205:
          check = 123;
          break;
        case 206:
          check = 114;
          break;
        case 207:
          check = 251;
          break;
        case 208:
          check = 102;
          break;
        case 209:
          check = 9;
          break;
        case 210:
          check = 83;
          break;
        case 211:
          check = 57;
          break;
        case 212:
          check = 1;
          break;
        case 213:
          check = 209;
          break;
        case 214:
          check = 173;
          break;
        case 215:
          check = 17;
          break;
        case 216:
          check = 64;
          break;
        case 217:
          check = 244;
          break;
        case 218:
          check = 248;
          break;
        case 219:
          check = 33;
          break;
        case 220:
          check = 76;
          break;
        case 221:
          check = 13;
          break;
        case 222:
          check = 107;
          break;
        case 223:
          check = 14;
          break;
        case 224:
          check = 35;
          break;
        case 225:
          check = 130;
          break;
        case 226:
          check = 101;
          break;
        case 227:
          check = 207;
          break;
        case 228:
          check = 56;
          break;
        case 229:
          check = 105;
          break;
        case 230:
          check = 228;
          break;
        case 231:
          check = 88;
          break;
        case 232:
          check = 203;
          break;
        case 233:
          check = 69;
          break;
        case 234:
          check = 3;
          break;
        case 235:
          check = 180;
          break;
        case 236:
          check = 188;
          break;
        case 237:
          check = 115;
          break;
        case 238:
          check = 158;
          break;
        case 239:
          check = 128;
          break;
        case 240:
          check = 95;
          break;
        case 241:
          check = 222;
          break;
        case 242:
          check = 118;
          break;
        case 243:
          check = 184;
          break;
        case 244:
          check = 18;
          break;
        case 245:
          check = 5;
          break;
        case 246:
          check = 129;
          break;
        case 247:
          check = 111;
          break;
        case 248:
          check = 82;
          break;
        case 249:
          check = 226;
          break;
        case 250:
          check = 48;
          break;
        case 251:
          check = 220;
          break;
        case 252:
          check = 216;
          break;
        case 253:
          check = 122;
          break;
        case 254:
          check = 46;
          break;
        default:
          check = 84;
          break;
      }
      final int mixed;
      // len is the low byte of key ^ d2 minus check, wrapped into 0 to 255; a low byte of 10 with
      // check 30 gives -20, corrected to 236.
      int len = ((mixed = (key ^ d2)) & 0xFF) - check;
      if (len < 0) {
        len += 256;
      }
      // loc takes the second-lowest byte of the same mixed value the same way; mixed & 0xFFFF =
      // 0x1234 gives 0x12 = 18 before check is subtracted.
      int loc = ((mixed & 0xFFFF) >>> 8) - check;
      if (loc < 0) {
        loc += 256;
      }
      // Even positions use len and odd positions loc, and each key then advances from its rotated
      // self and the just-decoded character, so a change at one position alters the key for every
      // later position of the same parity.
      for (int i = 0; i < value.length; i++) {
        switch (i % 2) {
          case 0:
            value[i] ^= len;
            // (len >>> 3 | len << 5) & 0xFF rotates the byte right by three; len = 1 gives 32,
            // which is then XORed with the decoded character and masked back to a byte.
            len = ((len >>> 3 | len << 5) ^ value[i]) & 0xFF;
            break;
          default:
            value[i] ^= loc;
            loc = ((loc >>> 3 | loc << 5) ^ value[i]) & 0xFF;
            break;
        }
      }
      // Interned before caching, like the strings unpacked in the static initializer.
      decodedStrings[index] = new String(value).intern();
    }
    return decodedStrings[index];
  }

  // Invokes the method and unwraps the exception thrown by its target.
  private static Object invoke(Method method, Object target, Object[] arguments) throws Throwable {
    try {
      // Other reflection failures, such as IllegalAccessException or IllegalArgumentException,
      // propagate as they are.
      return method.invoke(target, arguments);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  /**
   * Throws x unchanged, including checked exceptions, because the cast to the type variable T is
   * erased and not checked at run time; the RuntimeException return type is never produced but
   * lets callers write throw rethrow(t), which satisfies the compiler's definite-return and
   * reachability rules.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
    throw (T) x;
  }
}
