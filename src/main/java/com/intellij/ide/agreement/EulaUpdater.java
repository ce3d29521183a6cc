/*
 * Asks a licensing service for newer content of an end-user agreement the user has already
 * accepted, and stores that content when it arrives. The constructor captures the product and
 * agreement codes plus the running build's release date and EAP flag. checkForUpdate then walks a
 * chain of reflectively resolved calls to gather an asset code and an agreement type, and hands
 * them to fetchAgreement, which sends the request and writes returned content through
 * EndUserAgreement.updateContent. Log texts and the date pattern come from decryptString, which
 * rebuilds text from a table filled by the static initializer and keeps each result in a parallel
 * cache. Throwables raised after the accepted-version check are swallowed, so a failed check
 * leaves the stored agreement as it was.
 */
package com.intellij.ide.agreement;

import com.intellij.account.Account.CompletionHandler;
import com.intellij.ide.gdpr.EndUserAgreement;
import com.intellij.ide.gdpr.Version;
import com.intellij.ide.license.Client;
import com.intellij.ide.license.EventGroup;
import com.intellij.ide.license.LicensedAsset;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.crypto.ArrayPool;
import com.jetbrains.ls.responses.ObtainAgreementResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks if a new version of agreement is available, and downloads it if so.
 */
public class EulaUpdater {
  /**
   * Created at the end of the static initializer, with a category name taken from decryptString,
   * so it is set before any instance method can log.
   */
  private static final Logger logger;
  /**
   * Assigned once in the static initializer through decryptString, which can only run after
   * stringTable and stringCache are set.
   */
  private static final String EXTRA_TEXT;
  /**
   * Passed unchanged as the first argument of the agreement request.
   */
  @NotNull
  private final String productCode;
  /**
   * Chooses whose accepted version is read and whose content is replaced, and is inserted into
   * every log line.
   */
  @NotNull
  private final String agreementCode;
  /**
   * The major release build date, rendered with a pattern from the table and parsed as a number,
   * so the request receives a long rather than a Date.
   */
  private final long buildDate;
  /**
   * Read once from the application info and sent with every request.
   */
  private final boolean eap;

  /**
   * Both application values are read once here, so an updater reflects the build that was running
   * when it was created.
   */
  public EulaUpdater(@NotNull String productCode, @NotNull String agreementCode) {
    long seed = 77425043075611L;
    this.productCode = productCode;
    this.agreementCode = agreementCode;
    final ApplicationInfoEx appInfo = ApplicationInfoImpl.getShadowInstance();
    // The formatted date goes straight into Long.parseLong, so the pattern must produce digits
    // only; any other character makes the constructor throw NumberFormatException. Locale.US keeps
    // the output digits ASCII.
    buildDate = Long.parseLong(new SimpleDateFormat(decryptString(332393520 - 23464, 332393520 - 8572, (int) seed), Locale.US).format(
      appInfo.getMajorReleaseBuildDate().getTime()));
    eap = appInfo.isEAP();
  }

  @NotNull
  private Version getAcceptedVersion() {
    // Annotated as never null; an unknown result makes checkForUpdate stop before any lookup or
    // request.
    return EndUserAgreement.getAcceptedVersion(agreementCode);
  }

  /**
   * Runs the lookup chain and the request in one pass; nothing thrown inside the try block reaches
   * the caller.
   */
  public void checkForUpdate() {
    long seed = 58523266671318L;
    // Each key is the method seed XOR a fixed constant and feeds ReflectionHelper.arguments for
    // one step of the chain; the same seed also goes into every resolveMethod call below, so keys
    // and method ids stay paired.
    long clientKey = seed ^ 0x7744f3768373L;
    long groupKey = seed ^ 0x21fe733ae1bbL;
    long handlerKey = seed ^ 0x34e50eadf20aL;
    long sourceKey = seed ^ 0x764981ee17a6L;
    long sourceValueKey = seed ^ 0x3d498ea56598L;
    long eulaTypeKey = seed ^ 0x54c7a8655fd4L;
    long assetCodeKey = seed ^ 0x3d96d3c2ec92L;
    final Version version = getAcceptedVersion();
    // Only an already accepted version is refreshed; with no accepted version the method returns
    // before logging or contacting anything.
    if (!version.isUnknown()) {
      logger.info(decryptString(-42335610 - -32190, -42335610 - -(char) -20349, (int) seed) + agreementCode
                  + decryptString(-42335610 - -32193, 42335610 - (char) -5239, (int) seed));
    } else {
      return;
    }

    try {
      String assetCode = null;
      // The licensing lookups are resolved and invoked reflectively
      Object[] clientArgs = ReflectionHelper.arguments(clientKey);
      // Each step's result is the receiver of the next invoke (client, then group, then handler),
      // so these calls cannot be reordered.
      Method clientMethod = ReflectionHelper.resolveMethod(7186749588886057942L, seed);
      Client client;
      try {
        // A null receiver makes this a static call, which yields the client at the head of the
        // chain.
        client = (Client)clientMethod.invoke(null, clientArgs);
      } catch (InvocationTargetException e) {
        // Unwrapping rethrows the callee's own throwable instead of the reflection wrapper, and
        // the outer catch then discards it; the same pattern follows every invoke below.
        throw e.getTargetException();
      }
      Object[] groupArgs = ReflectionHelper.arguments(groupKey);
      Method groupMethod = ReflectionHelper.resolveMethod(7163755441719180633L, seed);
      EventGroup group;
      try {
        // The group is obtained from the client returned above.
        group = (EventGroup)groupMethod.invoke(client, groupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] handlerArgs = ReflectionHelper.arguments(handlerKey);
      Method handlerMethod = ReflectionHelper.resolveMethod(7158317407408986365L, seed);
      CompletionHandler handler;
      try {
        // The handler is obtained from the group; its runtime type later decides whether an asset
        // code can be read.
        handler = (CompletionHandler)handlerMethod.invoke(group, handlerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] sourceArgs = ReflectionHelper.arguments(sourceKey);
      Method sourceMethod = ReflectionHelper.resolveMethod(6977954054809627503L, seed);
      Object source;
      try {
        // A second static root, independent of the client chain, from which the agreement type is
        // read.
        source = sourceMethod.invoke(null, sourceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] sourceValueArgs = ReflectionHelper.arguments(sourceValueKey);
      Method sourceValueMethod = ReflectionHelper.resolveMethod(7177071613903555751L, seed);
      Object sourceValue;
      try {
        sourceValue = sourceValueMethod.invoke(source, sourceValueArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] eulaTypeArgs = ReflectionHelper.noArguments();
      Method eulaTypeMethod = ReflectionHelper.resolveMethod(7177257768142034698L, seed);
      String clientEulaType;
      try {
        // May come back null, in which case the LicensedAsset branch below tries to supply a
        // value.
        clientEulaType = (String)eulaTypeMethod.invoke(sourceValue, eulaTypeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Only a handler that is a LicensedAsset supplies an asset code and a fallback type; for any
      // other handler assetCode stays null and clientEulaType keeps whatever the source gave,
      // possibly null, and both are sent as they are.
      if (handler instanceof LicensedAsset) {
        LicensedAsset asset = (LicensedAsset)handler;
        // The fallback runs only when the source gave no type, so a non-null type from the source
        // always wins over the asset's.
        if (clientEulaType == null) {
          Object[] fallbackArgs = ReflectionHelper.arguments(eulaTypeKey);
          Method fallbackMethod = ReflectionHelper.resolveMethod(7145351672243515841L, seed);
          try {
            clientEulaType = (String)fallbackMethod.invoke(asset, fallbackArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] assetCodeArgs = ReflectionHelper.arguments(assetCodeKey);
        Method assetCodeMethod = ReflectionHelper.resolveMethod(7159244557961189827L, seed);
        try {
          assetCode = (String)assetCodeMethod.invoke(asset, assetCodeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // Both this catch and the outer one discard every throwable, so a failed request, a failed
      // lookup or a bad cast all end the check quietly and the stored agreement is left unchanged.
      try {
        fetchAgreement(version, assetCode, clientEulaType);
      } catch (Throwable e) {
        // ignore
      }
    } catch (Throwable e) {
      // ignore
    }
  }

  /**
   * Sends one agreement request and acts on its response code: OK with content replaces the stored
   * text, OK without content only logs, and any other code logs the response's message. Checked
   * throwables beyond the declared ones still escape through sneakyThrow.
   */
  private void fetchAgreement(@NotNull Version version, @Nullable String assetCode, @Nullable String clientEulaType)
    throws IOException, ArrayPool {
    try {
      long seed = 91373818148144L;
      long requestKey = seed ^ 0x3a05d8b7bb9fL;
      // Holds a failure message from either a non-OK response or a caught IOException or
      // ArrayPool; the catch below logs it when the failure is thrown, and the check after the try
      // logs it when the response merely reported an error, so each failure is logged once.
      String exception = null;
      try {
        try {
          // Argument order is productCode, agreementCode, version text, assetCode, clientEulaType,
          // an explicit null, buildDate, eap and the derived key; the request method is resolved
          // with the same seed and receives the array as built.
          Object[] requestArgs = ReflectionHelper.arguments(productCode, agreementCode, version.toString(), assetCode,
                                                            clientEulaType, null, buildDate, eap, requestKey);
          Method requestMethod = ReflectionHelper.resolveMethod(-803266303787529698L, seed);
          final ObtainAgreementResponse response;
          try {
            response = (ObtainAgreementResponse)requestMethod.invoke(null, requestArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] codeArgs = ReflectionHelper.noArguments();
          Method codeMethod = ReflectionHelper.resolveMethod(-666294570109130797L, seed);
          final ResponseCode code;
          try {
            code = (ResponseCode)codeMethod.invoke(response, codeArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Only an OK response is asked for content; every other code goes to the message branch.
          if (code == ResponseCode.OK) {
            Object[] contentArgs = ReflectionHelper.noArguments();
            Method contentMethod = ReflectionHelper.resolveMethod(-666151642186485778L, seed);
            final String content;
            try {
              content = (String)contentMethod.invoke(response, contentArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // Null and empty content are handled alike: nothing is stored and a different info
            // line is logged, so a blank response cannot overwrite the agreement text.
            if (content != null && !content.isEmpty()) {
              logger.info(decryptString(1611112440 - (char) -30632, 1611112440 - (char) -29925, (int) seed) + agreementCode
                          + decryptString(1611112440 - (char) -30639, -1611112440 - -14115, (int) seed));
              // The only place the stored agreement content changes.
              EndUserAgreement.updateContent(agreementCode, content);
            }
            else {
              logger.info(decryptString(1611112440 - (char) -30638, 1611112440 - 29359, (int) seed) + agreementCode
                          + decryptString(1611112440 - (char) -30637, 1611112440 - 32234, (int) seed));
            }
          }
          else {
            // For a non-OK code the message is kept without throwing, so the try completes
            // normally and the check after it reports the failure.
            Object[] messageArgs = ReflectionHelper.noArguments();
            Method messageMethod = ReflectionHelper.resolveMethod(-666374671291378641L, seed);
            try {
              exception = (String)messageMethod.invoke(response, messageArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }
        catch (IOException | ArrayPool e) {
          exception = e.getMessage();
          throw e;
        }
      }
      catch (Throwable e) {
        // Non-null here only when one of the two types above was caught, because the message
        // branch never throws after assigning.
        if (exception != null) {
          logger.info(decryptString(1611112440 - (char) -30642, 1611112440 - 20627, (int) seed) + agreementCode
                      + decryptString(1611112440 - (char) -30641, 1611112440 - 31799, (int) seed) + exception);
        }
        // Rethrowing keeps the failure visible to checkForUpdate, which then discards it.
        throw e;
      }
      // Reached only when nothing was thrown, so a non-null value means the service answered with
      // a non-OK code.
      if (exception != null) {
        logger.info(decryptString(1611112440 - (char) -30636, 1611112440 - 26609, (int) seed) + agreementCode
                    + decryptString(1611112440 - (char) -30643, 1611112440 - (char) -31604, (int) seed) + exception);
      }
    }
    catch (Throwable undeclared) {
      // sneakyThrow rethrows the original throwable unchanged, so its real type, checked or not,
      // reaches the caller.
      throw sneakyThrow(undeclared);
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original object is thrown as is; T is inferred as
    // RuntimeException at the call site, so the compiler requires no declaration. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...) to satisfy flow
    // analysis; the method never returns.
    throw (T)thrown;
  }

  /**
   * Turns the first argument into a table slot and the second into two 8-bit rolling keys, each
   * mixed with the caller's seed cut to int; the resulting text is cached per slot and interned.
   */
  private static String decryptString(int indexPart, int keyPart, int seed) {
    // Calculate the lookup index
    int index = (indexPart ^ seed ^ 0xffffe293) & 65535;
    // A slot is decoded only on its first request; later calls with the same slot return the
    // stored string without repeating the work.
    if (stringCache[index] == null) {
      // The String in the table at this index is the encoded String
      char[] chars = stringTable[index].toCharArray();
      // The low byte of the first char selects the key offset
      final char c = chars[0];
      int offset;
      // The switch value is masked to 0 to 255 and the cases cover 0 to 254, so only 255 reaches
      // the default, which gives 47; for example a first char whose low byte is 5 gives offset 34.
      switch (c & 255) {
        case 0:
          offset = 254;
          break;
        case 1:
          offset = 108;
          break;
        case 2:
          offset = 55;
          break;
        case 3:
          offset = 160;
          break;
        case 4:
          offset = 221;
          break;
        case 5:
          offset = 34;
          break;
        case 6:
          offset = 171;
          break;
        case 7:
          offset = 86;
          break;
        case 8:
          offset = 255;
          break;
        case 9:
          offset = 64;
          break;
        case 10:
          offset = 13;
          break;
        case 11:
          offset = 81;
          break;
        case 12:
          offset = 223;
          break;
        case 13:
          offset = 85;
          break;
        case 14:
          offset = 199;
          break;
        case 15:
          offset = 194;
          break;
        case 16:
          offset = 115;
          break;
        case 17:
          offset = 134;
          break;
        case 18:
          offset = 103;
          break;
        case 19:
          offset = 178;
          break;
        case 20:
          offset = 2;
          break;
        case 21:
          offset = 123;
          break;
        case 22:
          offset = 157;
          break;
        case 23:
          offset = 154;
          break;
        case 24:
          offset = 14;
          break;
        case 25:
          offset = 183;
          break;
        case 26:
          offset = 113;
          break;
        case 27:
          offset = 32;
          break;
        case 28:
          offset = 204;
          break;
        case 29:
          offset = 68;
          break;
        case 30:
          offset = 250;
          break;
        case 31:
          offset = 109;
          break;
        case 32:
          offset = 16;
          break;
        case 33:
          offset = 215;
          break;
        case 34:
          offset = 146;
          break;
        case 35:
          offset = 177;
          break;
        case 36:
          offset = 173;
          break;
        case 37:
          offset = 220;
          break;
        case 38:
          offset = 189;
          break;
        case 39:
          offset = 94;
          break;
        case 40:
          offset = 125;
          break;
        case 41:
          offset = 88;
          break;
        case 42:
          offset = 246;
          break;
        case 43:
          offset = 241;
          break;
        case 44:
          offset = 130;
          break;
        case 45:
          offset = 92;
          break;
        case 46:
          offset = 181;
          break;
        case 47:
          offset = 226;
          break;
        case 48:
          offset = 35;
          break;
        case 49:
          offset = 143;
          break;
        case 50:
          offset = 57;
          break;
        case 51:
          offset = 222;
          break;
        case 52:
          offset = 21;
          break;
        case 53:
          offset = 29;
          break;
        case 54:
          offset = 176;
          break;
        case 55:
          offset = 148;
          break;
        case 56:
          offset = 106;
          break;
        case 57:
          offset = 62;
          break;
        case 58:
          offset = 209;
          break;
        case 59:
          offset = 33;
          break;
        case 60:
          offset = 217;
          break;
        case 61:
          offset = 77;
          break;
        case 62:
          offset = 111;
          break;
        case 63:
          offset = 96;
          break;
        case 64:
          offset = 242;
          break;
        case 65:
          offset = 48;
          break;
        case 66:
          offset = 102;
          break;
        case 67:
          offset = 100;
          break;
        case 68:
          offset = 229;
          break;
        case 69:
          offset = 65;
          break;
        case 70:
          offset = 45;
          break;
        case 71:
          offset = 158;
          break;
        case 72:
          offset = 72;
          break;
        case 73:
          offset = 8;
          break;
        case 74:
          offset = 203;
          break;
        case 75:
          offset = 182;
          break;
        case 76:
          offset = 153;
          break;
        case 77:
          offset = 11;
          break;
        case 78:
          offset = 168;
          break;
        case 79:
          offset = 193;
          break;
        case 80:
          offset = 17;
          break;
        case 81:
          offset = 63;
          break;
        case 82:
          offset = 91;
          break;
        case 83:
          offset = 227;
          break;
        case 84:
          offset = 136;
          break;
        case 85:
          offset = 50;
          break;
        case 86:
          offset = 90;
          break;
        case 87:
          offset = 235;
          break;
        case 88:
          offset = 99;
          break;
        case 89:
          offset = 145;
          break;
        case 90:
          offset = 95;
          break;
        case 91:
          offset = 44;
          break;
        case 92:
          offset = 19;
          break;
        case 93:
          offset = 1;
          break;
        case 94:
          offset = 192;
          break;
        case 95:
          offset = 10;
          break;
        case 96:
          offset = 166;
          break;
        case 97:
          offset = 218;
          break;
        case 98:
          offset = 75;
          break;
        case 99:
          offset = 212;
          break;
        case 100:
          offset = 232;
          break;
        case 101:
          offset = 43;
          break;
        case 102:
          offset = 138;
          break;
        case 103:
          offset = 120;
          break;
        case 104:
          offset = 180;
          break;
        case 105:
          offset = 155;
          break;
        case 106:
          offset = 233;
          break;
        case 107:
          offset = 195;
          break;
        case 108:
          offset = 201;
          break;
        case 109:
          offset = 131;
          break;
        case 110:
          offset = 152;
          break;
        case 111:
          offset = 42;
          break;
        case 112:
          offset = 185;
          break;
        case 113:
          offset = 129;
          break;
        case 114:
          offset = 169;
          break;
        case 115:
          offset = 230;
          break;
        case 116:
          offset = 118;
          break;
        case 117:
          offset = 22;
          break;
        case 118:
          offset = 198;
          break;
        case 119:
          offset = 116;
          break;
        case 120:
          offset = 71;
          break;
        case 121:
          offset = 52;
          break;
        case 122:
          offset = 205;
          break;
        case 123:
          offset = 141;
          break;
        case 124:
          offset = 60;
          break;
        case 125:
          offset = 51;
          break;
        case 126:
          offset = 252;
          break;
        case 127:
          offset = 104;
          break;
        case 128:
          offset = 26;
          break;
        case 129:
          offset = 67;
          break;
        case 130:
          offset = 151;
          break;
        case 131:
          offset = 93;
          break;
        case 132:
          offset = 98;
          break;
        case 133:
          offset = 156;
          break;
        case 134:
          offset = 23;
          break;
        case 135:
          offset = 76;
          break;
        case 136:
          offset = 18;
          break;
        case 137:
          offset = 237;
          break;
        case 138:
          offset = 38;
          break;
        case 139:
          offset = 36;
          break;
        case 140:
          offset = 37;
          break;
        case 141:
          offset = 7;
          break;
        case 142:
          offset = 6;
          break;
        case 143:
          offset = 208;
          break;
        case 144:
          offset = 206;
          break;
        case 145:
          offset = 161;
          break;
        case 146:
          offset = 162;
          break;
        case 147:
          offset = 150;
          break;
        case 148:
          offset = 211;
          break;
        case 149:
          offset = 214;
          break;
        case 150:
          offset = 234;
          break;
        case 151:
          offset = 31;
          break;
        case 152:
          offset = 164;
          break;
        case 153:
          offset = 231;
          break;
        case 154:
          offset = 83;
          break;
        case 155:
          offset = 59;
          break;
        case 156:
          offset = 137;
          break;
        case 157:
          offset = 140;
          break;
        case 158:
          offset = 249;
          break;
        case 159:
          offset = 170;
          break;
        case 160:
          offset = 41;
          break;
        case 161:
          offset = 54;
          break;
        case 162:
          offset = 40;
          break;
        case 163:
          offset = 190;
          break;
        case 164:
          offset = 15;
          break;
        case 165:
          offset = 133;
          break;
        case 166:
          offset = 5;
          break;
        case 167:
          offset = 117;
          break;
        case 168:
          offset = 159;
          break;
        case 169:
          offset = 124;
          break;
        case 170:
          offset = 110;
          break;
        case 171:
          offset = 127;
          break;
        case 172:
          offset = 165;
          break;
        case 173:
          offset = 84;
          break;
        case 174:
          offset = 236;
          break;
        case 175:
          offset = 121;
          break;
        case 176:
          offset = 79;
          break;
        case 177:
          offset = 163;
          break;
        case 178:
          offset = 82;
          break;
        case 179:
          offset = 119;
          break;
        case 180:
          offset = 4;
          break;
        case 181:
          offset = 89;
          break;
        case 182:
          offset = 224;
          break;
        case 183:
          offset = 28;
          break;
        case 184:
          offset = 25;
          break;
        case 185:
          offset = 0;
          break;
        case 186:
          offset = 9;
          break;
        case 187:
          offset = 27;
          break;
        case 188:
          offset = 175;
          break;
        case 189:
          offset = 149;
          break;
        case 190:
          offset = 114;
          break;
        case 191:
          offset = 78;
          break;
        case 192:
          offset = 58;
          break;
        case 193:
          offset = 46;
          break;
        case 194:
          offset = 3;
          break;
        case 195:
          offset = 253;
          break;
        case 196:
          offset = 122;
          break;
        case 197:
          offset = 219;
          break;
        case 198:
          offset = 240;
          break;
        case 199:
          offset = 101;
          break;
        case 200:
          offset = 191;
          break;
        case 201:
          offset = 142;
          break;
        case 202:
          offset = 186;
          break;
        case 203:
          offset = 80;
          break;
        case 204:
          offset = 167;
          break;
        case 205:
          offset = 238;
          break;
        case 206:
          offset = 197;
          break;
        case 207:
          offset = 69;
          break;
        case 208:
          offset = 207;
          break;
        case 209:
          offset = 66;
          break;
        case 210:
          offset = 239;
          break;
        case 211:
          offset = 24;
          break;
        case 212:
          offset = 39;
          break;
        case 213:
          offset = 56;
          break;
        case 214:
          offset = 20;
          break;
        case 215:
          offset = 126;
          break;
        case 216:
          offset = 245;
          break;
        case 217:
          offset = 228;
          break;
        case 218:
          offset = 172;
          break;
        case 219:
          offset = 97;
          break;
        case 220:
          offset = 73;
          break;
        case 221:
          offset = 107;
          break;
        case 222:
          offset = 30;
          break;
        case 223:
          offset = 179;
          break;
        case 224:
          offset = 144;
          break;
        case 225:
          offset = 188;
          break;
        case 226:
          offset = 147;
          break;
        case 227:
          offset = 248;
          break;
        case 228:
          offset = 70;
          break;
        case 229:
          offset = 202;
          break;
        case 230:
          offset = 49;
          break;
        case 231:
          offset = 216;
          break;
        case 232:
          offset = 174;
          break;
        case 233:
          offset = 213;
          break;
        case 234:
          offset = 139;
          break;
        case 235:
          offset = 61;
          break;
        case 236:
          offset = 87;
          break;
        case 237:
          offset = 105;
          break;
        case 238:
          offset = 184;
          break;
        case 239:
          offset = 210;
          break;
        case 240:
          offset = 128;
          break;
        case 241:
          offset = 12;
          break;
        case 242:
          offset = 187;
          break;
        case 243:
          offset = 112;
          break;
        case 244:
          offset = 132;
          break;
        case 245:
          offset = 200;
          break;
        case 246:
          offset = 74;
          break;
        case 247:
          offset = 225;
          break;
        case 248:
          offset = 53;
          break;
        case 249:
          offset = 196;
          break;
        case 250:
          offset = 244;
          break;
        case 251:
          offset = 243;
          break;
        case 252:
          offset = 135;
          break;
        case 253:
          offset = 251;
          break;
        case 254:
          offset = 247;
          break;
        default:
          offset = 47;
          break;
      }
      int base = offset;
      // Derive the two rolling keys from the second and third arguments
      int parity = (seed ^ keyPart) & 255;
      // Subtraction modulo 256 done by hand: with a low byte of 10 and base 34, 10 minus 34 is
      // -24, and adding 256 gives 232, so sub always ends within 0 to 255.
      int sub = parity - base;
      if (sub < 0)  {
        sub += 256;
      }
      // Bits 8 to 15 of the same XOR give the second key, reduced against the same base in the
      // same way.
      parity = ((seed ^ keyPart) & 65535) >>> 8;
      int sub2 = parity - base;
      if (sub2 < 0)  {
        sub2 += 256;
      }
      for(int j = 0;j < chars.length;j++){
        // Even positions use the first key and odd positions the second, so the two key streams
        // evolve independently.
        if(j%2==0){
          chars[j]=(char)(chars[j]^sub);
          // An 8-bit rotate right by three held in an int: from 232 (11101000) the int becomes 29
          // OR 7424, which is 7453, whose low byte 29 (00011101) is the rotated value. The next
          // line mixes in the char just decoded and masks back to 8 bits, so each key depends on
          // every earlier char of its stream.
          sub = (sub>>>3 | sub<<5);
          sub = (sub ^ chars[j])& 255;
        }else{
          chars[j]=(char)(chars[j]^sub2);
          sub2 = (sub2>>>3 | sub2<<5);
          sub2 = (sub2 ^ chars[j])& 255;
        }
      }
      // Cache the decoded String
      stringCache[index] = (new String(chars)).intern();
    }
    // Return the respective decoded String from the cache
    return stringCache[index];
  }
  /**
   * Filled once by the static initializer with 23 encoded strings; decryptString reads from it and
   * never writes to it.
   */
  private static final String[]stringTable;
  /**
   * Same length as stringTable; a null slot means that slot has not been decoded yet.
   */
  private static final String[]stringCache;

  static {
    // Seed used only by the two decryptString calls at the end of the initializer.
    long seed = 29476327834105L;
    // Holds 23 entries, matching stringCache, filled in the order the chunks are read.
    String[] strings = new String[23];
    int lastIndex = 0;
    String bitString = "";
    int length = "".length();
    int chunkLength = 8;
    // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk; on
    // later passes it steps past the length character read after the previous chunk.
    int position = -1;
    int key = 9;
    boolean secondPart = false;
    // Reads two parts in turn, each a run of length-prefixed chunks, using a different key and
    // first chunk length for each part.
    while (true) {
      position++;
      char[] chars = bitString.substring(position, position + chunkLength).toCharArray();
      int k = 0;
      // Each chunk is XOR-ed with the part key and a position-dependent mask
      do {
        int mask;
        // k % 7 has seven outcomes but six listed cases, so 6 takes the default; positions 0, 6,
        // 7, 13 and so on therefore all use mask 62.
        switch (k % 7) {
          case 0:
            mask = 62;
            break;
          case 1:
            mask = 126;
            break;
          case 2:
            mask = 19;
            break;
          case 3:
            mask = 2;
            break;
          case 4:
            mask = 38;
            break;
          case 5:
            mask = 42;
            break;
          default:
            mask = 62;
            break;
        }
        // The effective XOR for a char is key XOR mask; with key 9 and mask 62 that is 001001 XOR
        // 111110, which is 110111, or 55.
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      // lastIndex advances once per chunk, so chunk order fixes each string's slot number used by
      // decryptString.
      strings[lastIndex++] = new String(chars).intern();
      position += chunkLength;
      // While characters remain, the one right after the chunk gives the next chunk's length.
      if (position < length) {
        chunkLength = bitString.charAt(position);
        continue;
      }
      // Exhausting the first part switches to the second; exhausting the second ends the loop.
      if (secondPart) {
        break;
      }
      bitString = "";
      length = "".length();
      // The second part starts with chunk length 15 and key 53, and all positions reset so reading
      // starts again at its first character.
      chunkLength = 15;
      position = -1;
      key = 53;
      secondPart = true;
    }
    // Both arrays must be assigned before the decryptString calls below, because it reads
    // stringTable and writes stringCache.
    stringTable = strings;
    stringCache = new String[23];
    EXTRA_TEXT = decryptString(32711548, 32731196, (int) seed);
    // Assigned last, after the tables it depends on exist; until then no instance of the class can
    // be used.
    logger = Logger.getInstance(decryptString(32767500 - (char) -9557, 32767500 - (char) -17076, (int) seed));
  }
}
