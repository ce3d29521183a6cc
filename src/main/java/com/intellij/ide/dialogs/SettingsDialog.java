/*
 * A DialogWrapper subclass that does most of its work through methods and fields resolved at run
 * time by the helpers on c and called through invoke, with every caught Throwable rethrown
 * unchanged by sneakyThrow. The constructor sets the title from a decoded table entry, stores the
 * model, scope and callbacks, disables cancel and then calls a resolved method on the dialog. init
 * registers updateOkButtonText as a listener and hides the cancel button, and the OK and cancel
 * handlers each pass a fixed code, 0 or 1, to a resolved call. closeWithResult chooses among
 * apply, reset and notify steps before closing. The static block fills a twelve-slot table that
 * decryptString decodes lazily into a cache of the same size.
 */
package com.intellij.ide.dialogs;

import com.intellij.ide.license.ui.ActionSet;
import com.intellij.ide.remote.ActionHost;
import com.intellij.ide.remote.ProjectModel;
import com.intellij.ide.fusEvents.LayoutSpec;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBBox;
import com.jetbrains.codeWithMe.model.c;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SettingsDialog extends DialogWrapper {

  /**
   * Encoded entries filled by the static block; decryptString picks a slot with a 16-bit index, so
   * any index of 12 or more throws ArrayIndexOutOfBoundsException.
   */
  private static final String[] stringTable;

  /**
   * Decoded form of each stringTable slot; a null slot means it has not been decoded yet.
   */
  private static final String[] stringCache;

  private final ProjectModel model;
  private final ActionScope panelState;
  /**
   * Either supplied by the caller or, through the convenience constructor, a ReflectiveProxy
   * wrapped around panelState.
   */
  private final DialogCallbacks callbacks;

  /**
   * Derives both keys from b by XOR with fixed constants, so one b always yields the same pair of
   * derived values for the main constructor and the proxy.
   */
  SettingsDialog(long b, final ProjectModel model, final ActionScope panelState) {
    this(model, b ^ 0x6892302a4f5aL, panelState, new ReflectiveProxy(panelState, b ^ 0x370788a20fL));
  }

  SettingsDialog(final ProjectModel model, long b,
                 final ActionScope panelState, final DialogCallbacks callbacks) {
    super(true);
    // Key passed to c.a with the title arguments; each method XORs its incoming long with its own
    // constants in the same way.
    final long b1 = b ^ 0xbdf9fcb979cL;
    try {
      // The table slot is (first argument ^ (int) b ^ 0x2e2) & 0xffff, so the title text depends
      // on the key b as well as on the literal arithmetic.
      final Object[] titleArgs = c.a(decryptString(-69073890 - -(char) -6981, -69073890 - -(char) -25067, (int) b), b1, new Object[0]);
      // The title is whatever String the resolved static call returns; a null target marks a
      // static method for Method.invoke.
      setTitle((String) invoke(c.d(-1485559109101223711L, b), null, titleArgs));
      this.model = model;
      this.panelState = panelState;
      this.callbacks = callbacks;
      // Cancel is disabled here and its button is hidden in init, so the dialog shows no working
      // cancel control.
      getCancelAction().setEnabled(false);
      final Object[] initArgs = c.d();
      // Runs after all three fields are assigned, so anything this call reaches through the dialog
      // already sees them.
      invoke(c.d(-1696030432993162464L, b), this, initArgs);
    } catch (Throwable t) {
      // The throw keyword is only there for the compiler; sneakyThrow itself throws, so nothing is
      // returned.
      throw sneakyThrow(t);
    }
  }

  @Override
  protected void init() {
    try {
      final long b = 85800053710551L;
      final long b1 = b ^ 0x2110bc580cbdL;
      // The superclass builds the panels here, which is why the cancel button can only be looked
      // up and hidden after this call; before it getButton has no button to return.
      super.init();
      final Object target = c.c(2061488208768316682L, b).get(this);
      // The Consumer hands each Boolean to updateOkButtonText, which swaps the OK label between
      // two texts.
      final Object[] args = c.a(c.c(2060637956206901595L, b).get(null), b1, (Consumer<Boolean>) (this::updateOkButtonText));
      // The resolved method runs on an object read from a field of the dialog, not on the dialog
      // itself.
      invoke(c.d(2055151842255017140L, b), target, args);
      getButton(getCancelAction()).setVisible(false);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void show() {
    try {
      final long b = 46993461153617L;
      final Object[] args = c.a(c.c(944885815250520897L, b).get(this), b ^ 0x75fb08eaa9a5L);
      // Runs before super.show(); for a modal dialog that call does not return until the dialog
      // closes, so this step must come first.
      invoke(c.d(937223395581910923L, b), null, args);
      super.show();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Nullable
  @Override
  protected Border createContentPaneBorder() {
    // Returning null leaves the content pane without a border; the south panel gets its own in
    // createSouthPanel.
    return null;
  }

  @Override
  public void doCancelAction() {
    try {
      final long b = 103972799270884L;
      // Passes the code 1; the superclass handler is not called, so whether the dialog closes
      // depends on the resolved method.
      final Object[] args = c.a(1, b ^ 0x7dce53a40edcL);
      invoke(c.d(5599827222492369830L, b), this, args);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  protected void doOKAction() {
    try {
      final long b = 83228628152122L;
      // Same shape as the cancel handler but with code 0, and again without calling the superclass
      // handler.
      final Object[] args = c.a(0, b ^ 0x68ec72b0ae02L);
      invoke(c.d(-1339680071372442760L, b), this, args);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  @Override
  protected JPanel createSouthPanel(@NotNull final List<? extends JButton> list,
                                    @NotNull final List<? extends JButton> list1,
                                    final boolean b) {
    try {
      final long b1 = 57918793557904L;
      final long b2 = b1 ^ 0x4465369cecL;
      final long b3 = b1 ^ 0x62574795962eL;
      // A null result from getStrings works as a switch that keeps the superclass panel; it is
      // read once, before the loop.
      final String[] strings = NotificationHelper.getStrings();
      final JPanel panel = super.createSouthPanel(list, list1, b);
      final JBBox box = JBBox.createHorizontalBox();
      final Object[] componentArgs = c.a(b2);
      // The component returned for this dialog goes first in the box, followed by a 20-pixel gap
      // and then the buttons of list1.
      final JComponent component = (JComponent) invoke(c.d(-6495005147783912139L, b1), this, componentArgs);
      box.add(component);
      box.add(Box.createHorizontalStrut(20));
      final Object[] iteratorArgs = c.d();
      // The iterator and its hasNext and next calls are resolved methods, so the loop walks list1
      // in its own order.
      final Iterator<? extends JButton> iterator = (Iterator<? extends JButton>) invoke(c.d(-6428986776971279516L, b1), list1, iteratorArgs);
      while (true) {
        final Object[] hasNextArgs = c.d();
        if (!(Boolean) invoke(c.d(-6430530683056700203L, b1), iterator, hasNextArgs)) {
          break;
        }
        final Object[] nextArgs = c.d();
        final JButton button = (JButton) invoke(c.d(-6430463921580247349L, b1), iterator, nextArgs);
        // In Swing, adding a component to a new container takes it out of the one it was in
        // before.
        box.add(button);
        // With strings null the loop returns on its first pass; if list1 is empty the loop never
        // runs and the rebuild below happens even when strings is null.
        if (strings == null) {
          // the panel is handed back as built by the superclass
          return panel;
        }
      }
      // The superclass content is dropped and replaced by an ActionPanel built from a model read
      // by field and by the button box, each placed with a decoded layout constraint.
      panel.removeAll();
      panel.add(new ActionPanel(b3, (ProjectModel) c.c(-6495146966447682483L, b1).get(this)), decryptString(1159576290 - 5487, 1159576290 + 15224, (int) b1));
      panel.add(box, decryptString(1159576290 - 5490, -1159576290 - -2384, (int) b1));
      // The panel gets the default border again after its children are replaced.
      panel.setBorder(createDefaultBorder());
      return panel;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    try {
      final long b = 91985919416421L;
      final Object[] args = c.a(c.c(1885316350184698808L, b).get(this), c.c(1884916629890014325L, b).get(this), c.c(1889004425897467575L, b).get(this), b ^ 0x530e64e7a933L);
      // The resolved call gets three fields of the dialog and a derived key; a result that is not
      // a JPanel throws ClassCastException here.
      return (JPanel) invoke(c.d(1889216666798727541L, b), null, args);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Builds a chain: an ActionHost from a field value, a refresh supplier registered on it, an
   * ActionSet created from that host, and saveSettings registered on the set, which is returned.
   * All four keys are n XOR a constant.
   */
  private JComponent createDialogPanel(final long n) {
    try {
      final long b = n ^ 0xcca198145fL;
      final long b2 = n ^ 0x5a0887e06e1bL;
      final long b3 = n ^ 0x4ed06f78bbc1L;
      final long b4 = n ^ 0x1c6dccd55bb4L;
      final Object source = c.c(4120963513354588321L, n).get(this);
      final Object[] hostArgs = c.a(c.c(4119928702337283967L, n).get(null), b);
      final ActionHost actionHost = (ActionHost) invoke(c.d(4121917053069658539L, n), source, hostArgs);
      // The Supplier hands out a fresh Runnable from getRefreshAction on each call.
      final Object[] refreshArgs = c.a(c.c(4120014861124425507L, n).get(null), b2, (Supplier<Runnable>) this::getRefreshAction);
      invoke(c.d(4120049650659908347L, n), actionHost, refreshArgs);
      final Object[] setArgs = c.a(actionHost, b3);
      final ActionSet set = (ActionSet) invoke(c.d(4120154928404163290L, n), null, setArgs);
      // saveSettings is passed as a Runnable, so it runs only when the set calls it.
      final Object[] saveArgs = c.a(b4, (Runnable) this::saveSettings);
      invoke(c.d(4120177515703179748L, n), set, saveArgs);
      return set;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * n is the exit code given to close; n2 is both the key for the derived values and, by its sign,
   * a branch selector.
   */
  private void closeWithResult(final int n, final long n2) {
    try {
      final long b = n2 ^ 0x177bdfd36e1bL;
      final long b2 = n2 ^ 0x4bfbc331e69aL;
      final long b3 = n2 ^ 0x309c6ee2611dL;
      final long b4 = n2 ^ 0x16e4fbd2687eL;
      final long n4 = n2 ^ 0x4120a04135aL;
      final String[] strings = NotificationHelper.getStrings();
      // The labels are exit points: break applying runs the apply step at the scope read after
      // that block, then notify, then close; break notifying skips to notify and close; break
      // closing skips to close alone.
      closing:
      {
        notifying:
        {
          applying:
          {
            // With no strings from getStrings the dialog goes straight to apply, notify and close.
            if (strings == null) {
              break applying;
            }
            final Object state = c.c(4860665806084893413L, n2).get(this);
            final Object[] checkArgs = c.a(c.c(4861554550147868340L, n2).get(null), b);
            // A true check skips confirmation and resets and goes to the apply step.
            if ((Boolean) invoke(c.d(4861611677002298351L, n2), state, checkArgs)) {
              break applying;
            }
            final Object[] confirmArgs = c.a(b2, c.c(4861039069246735656L, n2).get(this), getRootPane());
            // If the resolved confirmation call, which gets the root pane, returns false, the
            // method returns and the dialog stays open.
            if (!(Boolean) invoke(c.d(4857183734555825866L, n2), null, confirmArgs)) {
              return;
            }
            ActionScope actionScope = (ActionScope) c.c(4861039069246735656L, n2).get(this);
            // For n2 of zero or less the reset uses strings. For example n2 = -5 resets and closes
            // without notifying, while n2 = 0 resets, notifies and closes.
            if (n2 <= 0L) {
              final Object[] resetArgs = c.a(actionScope, (Object) strings, b4);
              invoke(c.d(4861368249647791684L, n2), null, resetArgs);
              if (n2 < 0L) {
                break closing;
              }
              break notifying;
            }
            final Object[] changedArgs = c.d();
            // For positive n2 a true result from this call on the scope sends control to apply;
            // otherwise the scope is reset with the static defaults and then notified.
            if ((Boolean) invoke(c.d(4861479110995793819L, n2), actionScope, changedArgs)) {
              break applying;
            }
            actionScope = (ActionScope) c.c(4861039069246735656L, n2).get(this);
            final Object[] resetArgs = c.a(actionScope, c.c(4661702960926143928L, n2).get(null), b4);
            invoke(c.d(4861368249647791684L, n2), null, resetArgs);
            break notifying;
          }
          final Object scope = c.c(4861039069246735656L, n2).get(this);
          final Object defaults = c.c(4661702960926143928L, n2).get(null);
          final Object state = c.c(4860665806084893413L, n2).get(this);
          final Object[] layoutArgs = c.a(c.c(4857249489822269221L, n2).get(null), b);
          // The same resolved method as the check above, called with a different static argument,
          // here yields the LayoutSpec used by the apply call.
          final LayoutSpec layout = (LayoutSpec) invoke(c.d(4861611677002298351L, n2), state, layoutArgs);
          final Object[] applyArgs = c.a(b3, scope, defaults, layout);
          invoke(c.d(4861343552576178978L, n2), null, applyArgs);
        }
        final Object[] notifyArgs = c.a(n4, c.c(4861039069246735656L, n2).get(this));
        invoke(c.d(4861263321677446802L, n2), null, notifyArgs);
      }
      // Every path that does not return early ends here with the exit code n.
      this.close(n);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Looks up a target and a static key, computes a value from a field of the dialog, then passes
   * key, derived key and value to a resolved call on the target. It runs only through the Runnable
   * registered in createDialogPanel.
   */
  private void saveSettings() {
    try {
      final long b = 111413701555349L;
      final long b2 = b ^ 0x7af8361bc4e1L;
      final long b3 = b ^ 0x223a7b22953L;
      final long b4 = b ^ 0x2b43883a097cL;
      final Object[] targetArgs = c.a(b2);
      final Object target = invoke(c.d(-5396383439584537548L, b), null, targetArgs);
      final Object key = c.c(-5396169774250508267L, b).get(null);
      final Object[] valueArgs = c.a(c.c(-5270957833571459256L, b).get(this), b3);
      final Object value = invoke(c.d(-5270519545871648972L, b), null, valueArgs);
      final Object[] saveArgs = c.a(key, b4, value);
      invoke(c.d(-5270601719654212011L, b), target, saveArgs);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Each call returns a new method reference bound to this dialog.
   */
  private Runnable getRefreshAction() {
    return this::refresh;
  }

  private void refresh() {
    try {
      final long b = 119471897250388L;
      // Passes the code 0 to a resolved method on the dialog, in the same shape as the OK handler.
      final Object[] args = c.a(0, b ^ 0x4ff6e99f4b6cL);
      invoke(c.d(578333255670109718L, b), this, args);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void updateOkButtonText(final Boolean b) {
    try {
      final long b2 = 140148295165683L;
      final long n = b2 ^ 0x7763b5701b54L;
      final long n2 = b2 ^ 0x436b78dd35ecL;
      String s;
      // The Boolean is unboxed here, so a null value throws NullPointerException.
      if (b) {
        // true takes a decoded table entry through a resolved static call; false derives the text
        // from a field of the dialog.
        final Object[] args = c.a(decryptString(-782618970 + -(char) -13676, 782618970 + (char) -6598, (int) b2), n, new Object[0]);
        s = (String) invoke(c.d(7469861411126414377L, b2), null, args);
      } else {
        final Object[] args = c.a(n2, c.c(7259447937540186851L, b2).get(this));
        s = (String) invoke(c.d(7259476868196114828L, b2), null, args);
      }
      // Both branches end by setting the OK button label to the text they produced.
      this.setOKButtonText(s);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Builds the encrypted string table from two packed blobs of length-prefixed chunks.
  static {
    // Twelve slots, matching stringCache; more chunks than that would overflow the array.
    final String[] strings = new String[12];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u001c';
    int offset = -1;
    int key = 89;
    boolean secondPart = false;
    while (true) {
      offset++;
      // Each chunk starts just past its length char; offset++ at the top of the loop steps over
      // that char.
      final char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0: mask = 121; break;
          case 1: mask = 32; break;
          case 2: mask = 6; break;
          case 3: mask = 93; break;
          case 4: mask = 115; break;
          case 5: mask = 99; break;
          default: mask = 19; break;
        }
        // Each char is XORed with key ^ mask, the mask cycling by position modulo 7; for example
        // position 0 with key 89 uses 89 ^ 121 = 32.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      // Interning makes equal decoded entries share one String instance.
      strings[count++] = new String(chars).intern();
      // The char right after a chunk gives the next chunk's length, while offset stays inside the
      // current blob.
      if ((offset += chunkLength) < length) {
        chunkLength = encoded.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      // The second blob uses its own key 39 and first chunk length 16; the loop stops after that
      // blob ends.
      secondPart = true;
      encoded = "";
      length = "".length();
      chunkLength = '\u0010';
      offset = -1;
      key = 39;
    }
    stringTable = strings;
    // Starts all null, so every entry is decoded on first use.
    stringCache = new String[12];
  }

  // Decrypts and caches an entry of the string table.
  private static String decryptString(final int n, final int n2, final int n3) {
    // Only the low 16 bits are kept, so the index is never negative.
    final int index = (n ^ n3 ^ 0x2e2) & 0xffff;
    if (stringCache[index] == null) {
      final char[] chars = stringTable[index].toCharArray();
      final int shift;
      // The low byte of the first char selects a shift from a fixed 256-way table; the default
      // branch covers value 255.
      switch (chars[0] & 0xff) {
        case 0: shift = 157; break;
        case 1: shift = 184; break;
        case 2: shift = 114; break;
        case 3: shift = 60; break;
        case 4: shift = 135; break;
        case 5: shift = 243; break;
        case 6: shift = 179; break;
        case 7: shift = 162; break;
        case 8: shift = 201; break;
        case 9: shift = 17; break;
        case 10: shift = 168; break;
        case 11: shift = 57; break;
        case 12: shift = 251; break;
        case 13: shift = 175; break;
        case 14: shift = 96; break;
        case 15: shift = 235; break;
        case 16: shift = 22; break;
        case 17: shift = 67; break;
        case 18: shift = 196; break;
        case 19: shift = 3; break;
        case 20: shift = 4; break;
        case 21: shift = 211; break;
        case 22: shift = 129; break;
        case 23: shift = 123; break;
        case 24: shift = 102; break;
        case 25: shift = 110; break;
        case 26: shift = 27; break;
        case 27: shift = 43; break;
        case 28: shift = 127; break;
        case 29: shift = 54; break;
        case 30: shift = 107; break;
        case 31: shift = 25; break;
        case 32: shift = 50; break;
        case 33: shift = 183; break;
        case 34: shift = 205; break;
        case 35: shift = 245; break;
        case 36: shift = 121; break;
        case 37: shift = 171; break;
        case 38: shift = 149; break;
        case 39: shift = 203; break;
        case 40: shift = 173; break;
        case 41: shift = 170; break;
        case 42: shift = 254; break;
        case 43: shift = 249; break;
        case 44: shift = 148; break;
        case 45: shift = 239; break;
        case 46: shift = 79; break;
        case 47: shift = 35; break;
        case 48: shift = 55; break;
        case 49: shift = 28; break;
        case 50: shift = 88; break;
        case 51: shift = 227; break;
        case 52: shift = 161; break;
        case 53: shift = 198; break;
        case 54: shift = 139; break;
        case 55: shift = 174; break;
        case 56: shift = 117; break;
        case 57: shift = 237; break;
        case 58: shift = 138; break;
        case 59: shift = 93; break;
        case 60: shift = 141; break;
        case 61: shift = 116; break;
        case 62: shift = 190; break;
        case 63: shift = 178; break;
        case 64: shift = 153; break;
        case 65: shift = 137; break;
        case 66: shift = 21; break;
        case 67: shift = 145; break;
        case 68: shift = 115; break;
        case 69: shift = 58; break;
        case 70: shift = 83; break;
        case 71: shift = 252; break;
        case 72: shift = 146; break;
        case 73: shift = 97; break;
        case 74: shift = 225; break;
        case 75: shift = 10; break;
        case 76: shift = 78; break;
        case 77: shift = 76; break;
        case 78: shift = 215; break;
        case 79: shift = 240; break;
        case 80: shift = 195; break;
        case 81: shift = 30; break;
        case 82: shift = 72; break;
        case 83: shift = 90; break;
        case 84: shift = 172; break;
        case 85: shift = 242; break;
        case 86: shift = 122; break;
        case 87: shift = 200; break;
        case 88: shift = 26; break;
        case 89: shift = 182; break;
        case 90: shift = 95; break;
        case 91: shift = 8; break;
        case 92: shift = 0; break;
        case 93: shift = 48; break;
        case 94: shift = 63; break;
        case 95: shift = 11; break;
        case 96: shift = 231; break;
        case 97: shift = 202; break;
        case 98: shift = 234; break;
        case 99: shift = 222; break;
        case 100: shift = 38; break;
        case 101: shift = 224; break;
        case 102: shift = 226; break;
        case 103: shift = 131; break;
        case 104: shift = 140; break;
        case 105: shift = 156; break;
        case 106: shift = 89; break;
        case 107: shift = 66; break;
        case 108: shift = 132; break;
        case 109: shift = 94; break;
        case 110: shift = 246; break;
        case 111: shift = 77; break;
        case 112: shift = 34; break;
        case 113: shift = 69; break;
        case 114: shift = 128; break;
        case 115: shift = 188; break;
        case 116: shift = 120; break;
        case 117: shift = 109; break;
        case 118: shift = 86; break;
        case 119: shift = 216; break;
        case 120: shift = 218; break;
        case 121: shift = 213; break;
        case 122: shift = 134; break;
        case 123: shift = 228; break;
        case 124: shift = 113; break;
        case 125: shift = 150; break;
        case 126: shift = 147; break;
        case 127: shift = 212; break;
        case 128: shift = 82; break;
        case 129: shift = 144; break;
        case 130: shift = 81; break;
        case 131: shift = 32; break;
        case 132: shift = 220; break;
        case 133: shift = 193; break;
        case 134: shift = 41; break;
        case 135: shift = 244; break;
        case 136: shift = 189; break;
        case 137: shift = 209; break;
        case 138: shift = 75; break;
        case 139: shift = 6; break;
        case 140: shift = 2; break;
        case 141: shift = 151; break;
        case 142: shift = 84; break;
        case 143: shift = 40; break;
        case 144: shift = 71; break;
        case 145: shift = 19; break;
        case 146: shift = 7; break;
        case 147: shift = 165; break;
        case 148: shift = 185; break;
        case 149: shift = 42; break;
        case 150: shift = 61; break;
        case 151: shift = 24; break;
        case 152: shift = 56; break;
        case 153: shift = 152; break;
        case 154: shift = 47; break;
        case 155: shift = 70; break;
        case 156: shift = 126; break;
        case 157: shift = 136; break;
        case 158: shift = 13; break;
        case 159: shift = 199; break;
        case 160: shift = 12; break;
        case 161: shift = 99; break;
        case 162: shift = 142; break;
        case 163: shift = 36; break;
        case 164: shift = 192; break;
        case 165: shift = 164; break;
        case 166: shift = 187; break;
        case 167: shift = 112; break;
        case 168: shift = 214; break;
        case 169: shift = 233; break;
        case 170: shift = 232; break;
        case 171: shift = 104; break;
        case 172: shift = 64; break;
        case 173: shift = 9; break;
        case 174: shift = 155; break;
        case 175: shift = 250; break;
        case 176: shift = 176; break;
        case 177: shift = 236; break;
        case 178: shift = 108; break;
        case 179: shift = 186; break;
        case 180: shift = 87; break;
        case 181: shift = 33; break;
        case 182: shift = 52; break;
        case 183: shift = 74; break;
        case 184: shift = 255; break;
        case 185: shift = 210; break;
        case 186: shift = 15; break;
        case 187: shift = 124; break;
        case 188: shift = 223; break;
        case 189: shift = 130; break;
        case 190: shift = 16; break;
        case 191: shift = 5; break;
        case 192: shift = 229; break;
        case 193: shift = 80; break;
        case 194: shift = 62; break;
        case 195: shift = 51; break;
        case 196: shift = 169; break;
        case 197: shift = 14; break;
        case 198: shift = 177; break;
        case 199: shift = 204; break;
        case 200: shift = 238; break;
        case 201: shift = 143; break;
        case 202: shift = 167; break;
        case 203: shift = 247; break;
        case 204: shift = 111; break;
        case 205: shift = 92; break;
        case 206: shift = 119; break;
        case 207: shift = 230; break;
        case 208: shift = 23; break;
        case 209: shift = 106; break;
        case 210: shift = 166; break;
        case 211: shift = 45; break;
        case 212: shift = 159; break;
        case 213: shift = 100; break;
        case 214: shift = 125; break;
        case 215: shift = 29; break;
        case 216: shift = 160; break;
        case 217: shift = 207; break;
        case 218: shift = 181; break;
        case 219: shift = 39; break;
        case 220: shift = 118; break;
        case 221: shift = 53; break;
        case 222: shift = 248; break;
        case 223: shift = 68; break;
        case 224: shift = 158; break;
        case 225: shift = 85; break;
        case 226: shift = 194; break;
        case 227: shift = 241; break;
        case 228: shift = 49; break;
        case 229: shift = 46; break;
        case 230: shift = 20; break;
        case 231: shift = 133; break;
        case 232: shift = 154; break;
        case 233: shift = 105; break;
        case 234: shift = 217; break;
        case 235: shift = 73; break;
        case 236: shift = 98; break;
        case 237: shift = 206; break;
        case 238: shift = 103; break;
        case 239: shift = 253; break;
        case 240: shift = 191; break;
        case 241: shift = 91; break;
        case 242: shift = 37; break;
        case 243: shift = 65; break;
        case 244: shift = 44; break;
        case 245: shift = 197; break;
        case 246: shift = 18; break;
        case 247: shift = 101; break;
        case 248: shift = 180; break;
        case 249: shift = 163; break;
        case 250: shift = 1; break;
        case 251: shift = 31; break;
        case 252: shift = 208; break;
        case 253: shift = 221; break;
        case 254: shift = 219; break;
        default: shift = 59; break;
      }
      // The seed depends on both n2 and n3, while the cache slot above depends only on n and n3.
      final int seed = n2 ^ n3;
      // The subtraction wraps into 0..255; for example a low seed byte of 10 with shift 17 gives
      // -7 + 256 = 249.
      int even = (seed & 0xff) - shift;
      if (even < 0) {
        even += 256;
      }
      int odd = ((seed & 0xffff) >>> 8) - shift;
      if (odd < 0) {
        odd += 256;
      }
      // Even and odd positions use separate running keys, each rotated right by 3 within 8 bits
      // and mixed with the char just decoded, so every output char depends on all earlier ones of
      // the same parity.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ even);
          even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ odd);
          odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
        }
      }
      // Later calls that hit this slot get the cached result whatever n2 they pass.
      stringCache[index] = new String(chars).intern();
    }
    return stringCache[index];
  }

  // Calls a reflectively resolved method and rethrows whatever the target itself threw.
  private static Object invoke(final Method method, final Object target, final Object[] args) throws Throwable {
    try {
      // IllegalAccessException and IllegalArgumentException from reflection reach the caller
      // unchanged; only InvocationTargetException is unwrapped.
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
    // The cast to T is erased, so a checked throwable passes through without a throws clause; the
    // RuntimeException return type lets callers write throw before the call.
    throw (T) t;
  }
}
