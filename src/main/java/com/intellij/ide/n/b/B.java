/*
 * Builds a Swing panel that offers a tips checkbox, a subscription checkbox and a collapsible HTML
 * description, then reports which of the two the user ticked. The constructor checks the consent
 * model and the application info to decide whether to show anything; on an early return the panel
 * stays empty and `initialized` stays false. Callers register `Runnable`s through `addListener`;
 * they run from the arrow icon's callback after the description's visibility flips.
 * `getSelectedTips` reads the result, and every piece of text comes from `decodeString`, which
 * draws on strings the static initializer unpacks once.
 */
package com.intellij.ide.n.b;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBBox;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.UIUtil;

import com.intellij.ide.dialogs.ConsentModel;
import com.intellij.ide.license.ActivationInfo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class B extends JPanel {
  /**
   * Created in the constructor before the eligibility checks, so it is never null. It is only
   * added to the panel when tips are enabled.
   */
  private final JCheckBox tipsCheckBox;
  /**
   * Always constructed, but added to the layout only after the constructor passes both
   * early-return checks.
   */
  private final JCheckBox subscriptionCheckBox;
  /**
   * Becomes true only once the subscription checkbox has been added, so `isSubscriptionSelected`
   * ignores a checkbox the user never saw.
   */
  private boolean subscribed;
  /**
   * True only when the constructor reaches the layout code; `getSelectedTips` returns null while
   * it is false.
   */
  private boolean initialized;
  /**
   * Set only when the tips checkbox is added, which gates `isTipsEnabled` the same way
   * `subscribed` gates the subscription result.
   */
  private boolean tipsVisible;
  /**
   * Run in registration order each time the description is toggled; a listener added twice runs
   * twice.
   */
  private final List<Runnable> listeners = new ArrayList<>();
  /**
   * Filled once by the static initializer with 11 encoded entries, indexed by the slot
   * `decodeString` computes.
   */
  private static final String[] encodedStrings;
  /**
   * Decode cache of the same length as `encodedStrings`; a slot stays null until its string is
   * first requested.
   */
  private static final String[] decodedStrings;

  B(ConsentModel consentModel,
    long serialVersionUID,
    ActivationInfo activationInfo) {
    super(new GridBagLayout());

    // every called method gets its own key derived from this one
    long subscriptionMessageKey = serialVersionUID ^ 0x42f2bab2eecaL;
    long messageKey = serialVersionUID ^ 0xeef1542cf2L;
    long activationInfoKey = serialVersionUID ^ 0x11920a50c5e0L;
    long applicationInfoKey = serialVersionUID ^ 0x791d2eba1ddaL;
    long consentKey = serialVersionUID ^ 0x3a33af8b6817L;
    long paneKey = serialVersionUID ^ 0x588719b3765bL;
    long iconKey = serialVersionUID ^ 0x258895ef3c49L;

    // The subscription text is fetched first because it becomes the argument array of the
    // subscription checkbox's message call.
    String subscriptionText = consentModel.subscriptionMessage(activationInfo, subscriptionMessageKey);

    // Both checkboxes get their labels before any check can return, which keeps the final fields
    // assigned on every path.
    subscriptionCheckBox = new JCheckBox(J.message(decodeString(-1787008380 - -(char) -14403, -1787008380 - -(char) -16852, (int) serialVersionUID),
                                                   messageKey, new Object[]{subscriptionText}));
    tipsCheckBox = new JCheckBox(J.message(decodeString(-1787008380 - -(char) -14402, 1787008380 - (char) -1005, (int) serialVersionUID),
                                           messageKey, new Object[0]));
    subscribed = false;
    boolean tipsEnable = true;
    // There are two gates. If the caller's activation info equals the model's own, the application
    // info must have a subscription form id, and that info then decides whether tips show.
    // Otherwise the consent model's value must be true, and tips stay enabled.
    if (activationInfo.equals(consentModel.getActivationInfo(activationInfoKey))) {
      ApplicationInfoEx applicationInfoEx = getApplicationInfo(applicationInfoKey);
      // Returning here leaves the panel with no children and `initialized` false, so
      // `getSelectedTips` yields null.
      if (applicationInfoEx.getSubscriptionFormId() == null) return;
      tipsEnable = applicationInfoEx.areSubscriptionTipsAvailable();
    }
    else if (!consentModel.value(activationInfo, consentKey)) {
      return;
    }
    initialized = true;
    // Each `nextLine()` row anchors top-left and stretches horizontally with weight 1, so
    // checkboxes and panes fill the panel's width.
    GridBag gridBag = new GridBag().setDefaultAnchor(GridBagConstraints.NORTHWEST).setDefaultWeightX(1).setDefaultFill(GridBagConstraints.HORIZONTAL);
    if (tipsEnable) {
      // The 15-pixel bottom inset separates the tips row from the subscription row below it.
      add(tipsCheckBox, gridBag.nextLine().insetBottom(15));
      tipsVisible = true;
    }
    add(subscriptionCheckBox, gridBag.nextLine());
    // At this point the subscription checkbox is always in the layout, whichever gate was passed.
    subscribed = true;
    String descriptionText = J.message(decodeString(-1787008380 - -(char) -14401, 1787008380 - (char) -12431, (int) serialVersionUID),
                                       messageKey, new Object[0]);
    // Both HTML panes share `paneKey`, so they get the same small-font CSS header.
    JEditorPane descriptionPane = createHtmlPane(paneKey, descriptionText);
    descriptionPane.addHyperlinkListener(new BrowserHyperlinkListener());
    // Hidden at first and shown only through the icon toggle below.
    descriptionPane.setVisible(false);

    // Starts false to match the description's hidden state; after every toggle the flag's value
    // equals the pane's visibility.
    AtomicBoolean showMoreCollapsed = new AtomicBoolean(false);
    JEditorPane labelText = createHtmlPane(paneKey, J.message(decodeString(-1787008380 - -(char) -14400, 1787008380 - (char) -1503, (int) serialVersionUID),
                                                              messageKey, new Object[0]));
    // The hyperlink listener receives the panel, the shared flag and the description pane, so it
    // works on the same state as the icon callback.
    labelText.addHyperlinkListener(new a(this, showMoreCollapsed, descriptionPane));
    labelText.setFont(JBUI.Fonts.smallFont());
    // The callback flips the flag, shows or hides the description to match, and only then runs
    // every listener. Listeners therefore observe the new visibility, for example visible after
    // the first click.
    Y labelIcon = Y.create(null, iconKey, AllIcons.General.ArrowDown, () -> {
      showMoreCollapsed.set(!showMoreCollapsed.get());
      boolean collapsed = showMoreCollapsed.get();
      descriptionPane.setVisible(collapsed);
      listeners.forEach(Runnable::run);
    });
    // The icon and the link text sit side by side in one row, 15 pixels below the subscription
    // checkbox. The description takes its own row 10 pixels lower.
    Box horizontalBox = JBBox.createHorizontalBox();
    horizontalBox.add(labelIcon);
    horizontalBox.add(labelText);
    add(horizontalBox, gridBag.nextLine().insetTop(15));
    add(descriptionPane, gridBag.nextLine().insetTop(10));
  }

  boolean isTipsEnabled(long serialVersionUID) {
    // When the tips row was never added, this is false even if the hidden checkbox is selected.
    return tipsVisible && tipsCheckBox.isSelected();
  }

  boolean isSubscriptionSelected(long serialVersionUID) {
    // Mirrors `isTipsEnabled`: the checkbox counts only if it was actually placed in the panel.
    return subscribed && subscriptionCheckBox.isSelected();
  }

  void addListener(Runnable listener, long serialVersionUID) {
    // No duplicate check is made, and listeners are only ever added, never removed.
    listeners.add(listener);
  }

  @Nullable
  List getSelectedTips(long serialVersionUID) {
    // Separate keys are derived for the two checks, following the same per-call key pattern as the
    // constructor.
    long tipsKey = serialVersionUID ^ 0xc6e8a593470L;
    long subscriptionKey = serialVersionUID ^ 0x7f254376d5c8L;
    // Null means the panel showed nothing, which differs from an empty list meaning it was shown
    // but nothing was ticked.
    if (!initialized) return null;
    List<String> list = new ArrayList<>();
    // Entries are appended tips first, then subscription. For example, with the tips row hidden
    // and only the subscription box checked, the list has one element.
    if (isTipsEnabled(tipsKey)) {
      list.add(decodeString(-43646310 - 19249, 43646310 + 22318, (int) serialVersionUID));
    }
    if (isSubscriptionSelected(subscriptionKey)) {
      list.add(decodeString(-43646310 - 19248, -43646310 - 7365, (int) serialVersionUID));
    }
    return list;
  }

  private static JEditorPane createHtmlPane(long serialVersionUID, @NlsContexts.DetailedDescription String text) {
    long colorKey = serialVersionUID ^ 0x2cd3c6591ffbL;
    // The viewer pane receives one HTML document: a header element carrying a CSS font rule,
    // followed by a body holding the text.
    JEditorPane subscriptionText = new SwingHelper.HtmlViewerBuilder().create();
    HtmlBuilder hb = new HtmlBuilder();
    // The CSS uses the small UI font, the disabled-label foreground as the text color and the
    // named color from `getNamedColor` as the link color.
    hb.append(HtmlChunk.tag(decodeString(-1932627150 - 12054, 1932627150 + 18050, (int) serialVersionUID))
                .addRaw(UIUtil.getCssFontDeclaration(JBUI.Fonts.smallFont(), UIUtil.getLabelDisabledForeground(), getNamedColor(colorKey), null)));
    // `HtmlChunk.raw` does not escape its input, so any markup inside the message text is rendered
    // as HTML.
    hb.append(HtmlChunk.raw(text).wrapWith(HtmlChunk.body()));
    subscriptionText.setText(hb.wrapWith(HtmlChunk.html()).toString());
    return subscriptionText;
  }

  private static ApplicationInfoEx getApplicationInfo(long serialVersionUID) {
    ApplicationInfo instance = null;
    // Without a running application the live instance is not requested, and the shadow instance is
    // used instead.
    if (ApplicationManager.getApplication() != null) {
      instance = ApplicationInfo.getInstance();
    }
    if (instance == null) {
      instance = ApplicationInfoImpl.getShadowInstance();
    }
    // The cast throws `ClassCastException` if the instance found is not an `ApplicationInfoEx`.
    return (ApplicationInfoEx) instance;
  }

  @NotNull
  private static JBColor getNamedColor(long serialVersionUID) {
    // Looks the color up by a decoded name. If none is registered, it falls back to RGB 0x2470B3
    // in light themes and Darcula blue in dark ones.
    JBColor decoded = JBColor.namedColor(decodeString(1251456360 - 22920, 1251456360 - 14681, (int) serialVersionUID),
                                         new JBColor(new Color(0x2470B3), DarculaColors.BLUE));
    return decoded;
  }

  // Decodes the packed string with the given index and caches the result.
  private static String decodeString(int id, int seed, int key) {
    // The caller's id and key must combine to a slot from 0 to 10; any other value falls outside
    // both arrays.
    int index = (id ^ key ^ 0x6315) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int shift;
      // The low byte of the first encoded char picks a shift from a fixed table covering all 256
      // byte values, with 255 taken by the default branch.
      switch (chars[0] & 0xff) {
        case 0: shift = 7; break;
        case 1: shift = 33; break;
        case 2: shift = 53; break;
        case 3: shift = 189; break;
        case 4: shift = 41; break;
        case 5: shift = 122; break;
        case 6: shift = 230; break;
        case 7: shift = 101; break;
        case 8: shift = 140; break;
        case 9: shift = 59; break;
        case 10: shift = 92; break;
        case 11: shift = 199; break;
        case 12: shift = 173; break;
        case 13: shift = 27; break;
        case 14: shift = 112; break;
        case 15: shift = 49; break;
        case 16: shift = 42; break;
        case 17: shift = 202; break;
        case 18: shift = 160; break;
        case 19: shift = 229; break;
        case 20: shift = 142; break;
        case 21: shift = 121; break;
        case 22: shift = 141; break;
        case 23: shift = 20; break;
        case 24: shift = 125; break;
        case 25: shift = 64; break;
        case 26: shift = 50; break;
        case 27: shift = 94; break;
        case 28: shift = 5; break;
        case 29: shift = 127; break;
        case 30: shift = 35; break;
        case 31: shift = 103; break;
        case 32: shift = 107; break;
        case 33: shift = 34; break;
        case 34: shift = 119; break;
        case 35: shift = 205; break;
        case 36: shift = 24; break;
        case 37: shift = 252; break;
        case 38: shift = 44; break;
        case 39: shift = 235; break;
        case 40: shift = 204; break;
        case 41: shift = 243; break;
        case 42: shift = 89; break;
        case 43: shift = 184; break;
        case 44: shift = 220; break;
        case 45: shift = 36; break;
        case 46: shift = 211; break;
        case 47: shift = 74; break;
        case 48: shift = 181; break;
        case 49: shift = 32; break;
        case 50: shift = 245; break;
        case 51: shift = 218; break;
        case 52: shift = 188; break;
        case 53: shift = 108; break;
        case 54: shift = 38; break;
        case 55: shift = 154; break;
        case 56: shift = 227; break;
        case 57: shift = 83; break;
        case 58: shift = 22; break;
        case 59: shift = 248; break;
        case 60: shift = 91; break;
        case 61: shift = 68; break;
        case 62: shift = 244; break;
        case 63: shift = 80; break;
        case 64: shift = 213; break;
        case 65: shift = 12; break;
        case 66: shift = 172; break;
        case 67: shift = 87; break;
        case 68: shift = 46; break;
        case 69: shift = 228; break;
        case 70: shift = 143; break;
        case 71: shift = 110; break;
        case 72: shift = 62; break;
        case 73: shift = 201; break;
        case 74: shift = 73; break;
        case 75: shift = 4; break;
        case 76: shift = 185; break;
        case 77: shift = 16; break;
        case 78: shift = 78; break;
        case 79: shift = 135; break;
        case 80: shift = 251; break;
        case 81: shift = 88; break;
        case 82: shift = 69; break;
        case 83: shift = 156; break;
        case 84: shift = 63; break;
        case 85: shift = 215; break;
        case 86: shift = 192; break;
        case 87: shift = 178; break;
        case 88: shift = 152; break;
        case 89: shift = 93; break;
        case 90: shift = 174; break;
        case 91: shift = 237; break;
        case 92: shift = 159; break;
        case 93: shift = 170; break;
        case 94: shift = 175; break;
        case 95: shift = 28; break;
        case 96: shift = 236; break;
        case 97: shift = 95; break;
        case 98: shift = 133; break;
        case 99: shift = 158; break;
        case 100: shift = 124; break;
        case 101: shift = 183; break;
        case 102: shift = 97; break;
        case 103: shift = 40; break;
        case 104: shift = 11; break;
        case 105: shift = 120; break;
        case 106: shift = 2; break;
        case 107: shift = 114; break;
        case 108: shift = 253; break;
        case 109: shift = 52; break;
        case 110: shift = 10; break;
        case 111: shift = 162; break;
        case 112: shift = 240; break;
        case 113: shift = 186; break;
        case 114: shift = 19; break;
        case 115: shift = 231; break;
        case 116: shift = 139; break;
        case 117: shift = 149; break;
        case 118: shift = 6; break;
        case 119: shift = 3; break;
        case 120: shift = 15; break;
        case 121: shift = 246; break;
        case 122: shift = 67; break;
        case 123: shift = 96; break;
        case 124: shift = 161; break;
        case 125: shift = 70; break;
        case 126: shift = 72; break;
        case 127: shift = 216; break;
        case 128: shift = 225; break;
        case 129: shift = 79; break;
        case 130: shift = 249; break;
        case 131: shift = 76; break;
        case 132: shift = 128; break;
        case 133: shift = 200; break;
        case 134: shift = 130; break;
        case 135: shift = 250; break;
        case 136: shift = 168; break;
        case 137: shift = 155; break;
        case 138: shift = 131; break;
        case 139: shift = 29; break;
        case 140: shift = 153; break;
        case 141: shift = 123; break;
        case 142: shift = 190; break;
        case 143: shift = 18; break;
        case 144: shift = 9; break;
        case 145: shift = 165; break;
        case 146: shift = 39; break;
        case 147: shift = 77; break;
        case 148: shift = 99; break;
        case 149: shift = 255; break;
        case 150: shift = 14; break;
        case 151: shift = 221; break;
        case 152: shift = 65; break;
        case 153: shift = 150; break;
        case 154: shift = 147; break;
        case 155: shift = 169; break;
        case 156: shift = 98; break;
        case 157: shift = 118; break;
        case 158: shift = 203; break;
        case 159: shift = 13; break;
        case 160: shift = 30; break;
        case 161: shift = 193; break;
        case 162: shift = 84; break;
        case 163: shift = 163; break;
        case 164: shift = 151; break;
        case 165: shift = 90; break;
        case 166: shift = 209; break;
        case 167: shift = 164; break;
        case 168: shift = 81; break;
        case 169: shift = 254; break;
        case 170: shift = 177; break;
        case 171: shift = 31; break;
        case 172: shift = 66; break;
        case 173: shift = 206; break;
        case 174: shift = 51; break;
        case 175: shift = 166; break;
        case 176: shift = 43; break;
        case 177: shift = 58; break;
        case 178: shift = 105; break;
        case 179: shift = 222; break;
        case 180: shift = 117; break;
        case 181: shift = 17; break;
        case 182: shift = 134; break;
        case 183: shift = 126; break;
        case 184: shift = 208; break;
        case 185: shift = 116; break;
        case 186: shift = 217; break;
        case 187: shift = 234; break;
        case 188: shift = 45; break;
        case 189: shift = 0; break;
        case 190: shift = 85; break;
        case 191: shift = 55; break;
        case 192: shift = 113; break;
        case 193: shift = 212; break;
        case 194: shift = 1; break;
        case 195: shift = 223; break;
        case 196: shift = 104; break;
        case 197: shift = 176; break;
        case 198: shift = 171; break;
        case 199: shift = 26; break;
        case 200: shift = 102; break;
        case 201: shift = 198; break;
        case 202: shift = 191; break;
        case 203: shift = 233; break;
        case 204: shift = 82; break;
        case 205: shift = 180; break;
        case 206: shift = 167; break;
        case 207: shift = 238; break;
        case 208: shift = 194; break;
        case 209: shift = 21; break;
        case 210: shift = 47; break;
        case 211: shift = 71; break;
        case 212: shift = 8; break;
        case 213: shift = 129; break;
        case 214: shift = 138; break;
        case 215: shift = 60; break;
        case 216: shift = 25; break;
        case 217: shift = 23; break;
        case 218: shift = 157; break;
        case 219: shift = 148; break;
        case 220: shift = 54; break;
        case 221: shift = 57; break;
        case 222: shift = 210; break;
        case 223: shift = 115; break;
        case 224: shift = 187; break;
        case 225: shift = 136; break;
        case 226: shift = 100; break;
        case 227: shift = 75; break;
        case 228: shift = 242; break;
        case 229: shift = 111; break;
        case 230: shift = 224; break;
        case 231: shift = 144; break;
        case 232: shift = 145; break;
        case 233: shift = 132; break;
        case 234: shift = 86; break;
        case 235: shift = 37; break;
        case 236: shift = 239; break;
        case 237: shift = 146; break;
        case 238: shift = 61; break;
        case 239: shift = 195; break;
        case 240: shift = 109; break;
        case 241: shift = 197; break;
        case 242: shift = 247; break;
        case 243: shift = 219; break;
        case 244: shift = 179; break;
        case 245: shift = 48; break;
        case 246: shift = 182; break;
        case 247: shift = 56; break;
        case 248: shift = 241; break;
        case 249: shift = 226; break;
        case 250: shift = 137; break;
        case 251: shift = 207; break;
        case 252: shift = 232; break;
        case 253: shift = 196; break;
        case 254: shift = 106; break;
        default: shift = 214; break;
      }

      // The low byte of `seed ^ key`, minus the shift, seeds the even positions, and the next byte
      // seeds the odd positions. Each result is wrapped into 0..255; for example, a low byte of 16
      // with shift 41 gives -25, which becomes 231.
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }

      // Even and odd positions keep separate running keys. After each char is XORed, its key is
      // rotated right by 3 within 8 bits (1 becomes 32) and XORed with the decoded char. Each key
      // therefore depends on every earlier char in its chain, so decoding must run from the start.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char)(chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char)(chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }

      // Interning and caching mean later calls with the same slot return the identical `String`
      // without decoding again.
      decodedStrings[index] = new String(chars).intern();
    }

    return decodedStrings[index];
  }

  // Unpacks the length-prefixed chunks of both literals into encodedStrings.
  static {
    // The unpacked strings fill a fixed array of 11 slots, and all chunks of both literals
    // together must fit in it.
    String[] strings = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = ""
      .length();
    // The first literal's first chunk length is given here. Each following chunk length is read
    // from the char just after the previous chunk.
    int chunkLength = '\u0015';
    int position = -1;
    int xorKey = 61;
    boolean secondPart = false;

    while (true) {
      position++;
      // `position` is incremented before slicing. It starts at index 0 for the first chunk, and
      // afterwards it skips the length char that the previous step pointed at.
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        // The mask cycles through seven values by index within the chunk and restarts at every
        // chunk. For the first literal, index 0 uses 61 XOR 78, which is 115.
        switch (i % 7) {
          case 0: mask = 78; break;
          case 1: mask = 32; break;
          case 2: mask = 25; break;
          case 3: mask = 95; break;
          case 4: mask = 110; break;
          case 5: mask = 117; break;
          default: mask = 85; break;
        }
        chars[i] = (char)(chars[i] ^ (xorKey ^ mask));
        i++;
      }
      while (i < chars.length);

      // Chunks are stored in the order they are read, across both literals, so a chunk's position
      // in that order becomes its slot in `encodedStrings`.
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      // If more of the current literal remains, its next char gives the following chunk's length.
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // The loop stops only after the second literal is used up; the first literal's end switches
      // over instead.
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = ""
        .length();
      // The second literal has its own first chunk length and XOR key, and its positions restart
      // from the beginning.
      chunkLength = '\u0016';
      position = -1;
      xorKey = 79;
      secondPart = true;
    }

    encodedStrings = strings;
    // The cache starts with every slot null, so each string is decoded lazily on its first
    // request.
    decodedStrings = new String[11];
  }
}
