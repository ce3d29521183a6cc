/*
 * Builds a settings card with a server URL field, several action buttons, two sections, a
 * separator and a loading overlay, laid out with GroupLayout inside a LoadingDecorator. Most
 * fields and helpers are reached through ReflectionHelper, which returns a Field or Method for a
 * numeric id and the long key passed down through each call. The private call helper invokes the
 * method and unwraps InvocationTargetException. The constructor wires listeners and registers two
 * consumers on the holder, and those consumers and the private methods set boolean state fields
 * and then trigger refresh calls. User-facing strings come from decodeString, which fills a lazy
 * cache from the table unpacked in the static initializer.
 */
package com.intellij.ide.license.ui;

import com.intellij.ide.license.EventGroup;
import com.intellij.ide.dialogs.ActionTitle;
import com.intellij.ide.dialogs.ConnectionState;
import com.intellij.ide.remote.ActionItem;
import com.intellij.ide.remote.Holder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.LoadingDecorator;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StatusText;

import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ServerSettingsPanel extends CardBase<Holder> {
  /**
   * Kept as panel state; the other fields below are set once in the constructor.
   */
  @NotNull private final ConnectionState connectionState = new ConnectionState();
  @NotNull private final JButton connectButton;
  @Nullable private final JButton cancelButton;
  @NotNull private final JButton stopButton;
  @NotNull private final JButton restartButton;
  @NotNull private final JBTextField urlField;
  @NotNull private final JButton helpButton;
  @NotNull private final LoadingDecorator loadingDecorator;
  /**
   * Boolean state flags; the methods below read and set boolean fields through ReflectionHelper
   * field handles rather than by name.
   */
  private boolean connecting;
  private boolean loading;
  private boolean updating;
  private boolean ready;
  private boolean dirty;
  private boolean active;
  private boolean disposed;
  /**
   * Holds the string table unpacked by the static initializer, indexed by slot.
   */
  private static final String[] encodedStrings;
  /**
   * Cache of the same size as encodedStrings; a slot stays null until decodeString first fills it.
   */
  private static final String[] decodedStrings;

  // Byte substitution table used by decodeString, indexed by the first encoded char
  private static final int[] SUBSTITUTION = {
    77, 137, 241, 53, 191, 91, 103, 89, 90, 42,
    59, 235, 195, 101, 98, 132, 174, 18, 213, 226,
    234, 250, 252, 145, 187, 7, 22, 102, 39, 190,
    239, 199, 205, 109, 14, 170, 208, 221, 27, 9,
    106, 160, 156, 159, 171, 99, 15, 175, 87, 113,
    29, 227, 86, 253, 231, 114, 192, 157, 179, 37,
    214, 209, 38, 212, 65, 243, 248, 64, 196, 104,
    189, 183, 202, 200, 8, 147, 150, 23, 123, 229,
    246, 217, 78, 198, 105, 88, 228, 12, 94, 186,
    45, 121, 25, 224, 141, 117, 72, 43, 127, 165,
    100, 33, 122, 184, 17, 201, 152, 247, 70, 21,
    130, 255, 177, 211, 112, 28, 249, 96, 242, 161,
    240, 52, 97, 149, 232, 236, 6, 181, 56, 118,
    107, 164, 68, 11, 125, 20, 148, 44, 233, 85,
    49, 135, 57, 144, 178, 19, 203, 215, 81, 193,
    16, 76, 51, 111, 168, 93, 206, 223, 207, 185,
    55, 116, 2, 84, 74, 62, 58, 46, 163, 230,
    180, 5, 83, 10, 155, 251, 139, 151, 75, 95,
    13, 197, 222, 30, 0, 244, 216, 50, 4, 140,
    115, 35, 162, 172, 3, 92, 166, 124, 204, 73,
    245, 61, 131, 218, 69, 40, 63, 134, 60, 219,
    67, 210, 48, 126, 188, 220, 154, 80, 34, 41,
    153, 254, 167, 36, 26, 31, 138, 158, 54, 1,
    110, 66, 119, 173, 176, 24, 169, 71, 47, 128,
    238, 133, 142, 194, 129, 120, 237, 79, 108, 225,
    143, 136, 146, 32, 182, 82
  };

  // Unpacks the string table: length-prefixed chunks, each block XOR-masked with its own value
  static {
    // Capacity is 16 entries, so a table with more chunks would overflow with
    // ArrayIndexOutOfBoundsException.
    String[] strings = new String[16];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk is 24 chars long (char 0x18); each later chunk length is read from the data
    // itself.
    char chunkLength = '\u0018';
    // Starts at -1 because the loop pre-increments, which also steps over each length char that
    // precedes its payload.
    int position = -1;
    int mask = 120;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int salt;
        // The salt cycles through seven values by index modulo 7, and each char is XORed with mask
        // ^ salt. For example, index 8 gives 8 % 7 = 1, so salt 61, and with mask 120 the char is
        // XORed with 120 ^ 61 = 69.
        switch (index % 7) {
          case 0:
            salt = 114;
            break;
          case 1:
            salt = 61;
            break;
          case 2:
            salt = 52;
            break;
          case 3:
            salt = 42;
            break;
          case 4:
            salt = 45;
            break;
          case 5:
            salt = 21;
            break;
          default:
            salt = 31;
            break;
        }
        chars[index] = (char) (chars[index] ^ (mask ^ salt));
        index++;
      }
      while (index < chars.length);
      // Interning lets equal entries share one instance.
      strings[count++] = new String(chars).intern();
      // Moves past the payload; if data remains, the char there gives the next chunk length and
      // the loop's increment skips it.
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // The second block has been processed, so unpacking ends.
      if (lastBlock) {
        break;
      }
      // Switches to the second block, which uses mask 2 and is marked as the last block.
      data = "";
      dataLength = data.length();
      chunkLength = '\u0018';
      position = -1;
      mask = 2;
      lastBlock = true;
    }
    encodedStrings = strings;
    // Left empty; decodeString fills it one slot at a time.
    decodedStrings = new String[16];
  }

  // key selects the reflectively resolved members and must be passed through unchanged
  ServerSettingsPanel(long key, @NotNull ActionTitle title, @NotNull Holder holder, @NotNull Disposable parent) {
    // The superclass gets its own derived key. Each local key below is the caller's key XORed with
    // a distinct constant and is handed to one reflective call.
    super(key ^ 0x4f29498d542dL, holder);
    long layoutKey = key ^ 0x1e88fe404fa3L;
    long messageKey = key ^ 0x6b52280ca17fL;
    long styleKey = key ^ 0x112142c6a746L;
    long connectKey = key ^ 0x5ff127c6d292L;
    long cancelKey = key ^ 0x17666588f696L;
    long buttonKey = key ^ 0x3475c7f2a2c6L;
    long helpKey = key ^ 0xc040b41cb32L;
    long sectionKey = key ^ 0x79521679dfbaL;
    long navigationKey = key ^ 0x351fac06fa7bL;
    long stateKey = key ^ 0xc5f11c4ceb2L;
    long pairKey = key ^ 0x643ab69beb0aL;
    // Only checked for null here; when it is non-null, the EventGroup counter is bumped at the end
    // of construction.
    int[] flags = CardBase.flags();
    try {
      Object[] panelArgs = ReflectionHelper.args(new GridBagLayout(), layoutKey);
      // Creates the inner panel through a reflective static factory that is given a GridBagLayout.
      // The layout is replaced by GroupLayout a few steps later.
      JBPanel innerPanel = (JBPanel) call(ReflectionHelper.method(-2404500054143776945L, key), null, panelArgs);
      // A 1x1 grid makes the single decorator component fill the whole card.
      setLayout(new GridLayout(1, 1));
      // 300 is LoadingDecorator's start delay in milliseconds, and the decorator is tied to the
      // parent Disposable.
      loadingDecorator = new LoadingDecorator(innerPanel, parent, 300);
      // Reads the decorator back through a field handle instead of the local field.
      LoadingDecorator decorator = (LoadingDecorator) ReflectionHelper.field(-2349646096168204640L, key).get(this);
      // The index, seed and int-truncated key together pick and unmask one table entry. The five
      // lookups use consecutive index offsets, so XORing them with the same key gives distinct
      // slots.
      Object[] loadingTextArgs = ReflectionHelper.args(decodeString(-1277539290 - 17103, 1277539290 - 8624, (int) key),
        messageKey, new Object[0]);
      // The decoded string and messageKey go to a reflective static lookup, and its result becomes
      // the loading text.
      decorator.setLoadingText((String) call(ReflectionHelper.method(-2485605112544086526L, key), null, loadingTextArgs));
      // Adds the decorator's wrapper component rather than innerPanel, so the loading overlay can
      // cover the panel.
      add(((LoadingDecorator) ReflectionHelper.field(-2349646096168204640L, key).get(this)).getComponent());
      GroupLayout groupLayout = new GroupLayout(innerPanel);
      innerPanel.setLayout(groupLayout);
      GroupLayout.SequentialGroup horizontalGroup = groupLayout.createSequentialGroup();
      GroupLayout.SequentialGroup verticalGroup = groupLayout.createSequentialGroup();
      // The groups are attached before they are filled; GroupLayout keeps references to them, so
      // components added later still take effect.
      groupLayout.setHorizontalGroup(horizontalGroup);
      groupLayout.setVerticalGroup(verticalGroup);
      Object[] labelArgs = ReflectionHelper.args(decodeString(-1277539290 - 17104, 1277539290 - 571, (int) key),
        messageKey, new Object[0]);
      JLabel urlLabel = new JLabel((String) call(ReflectionHelper.method(-2485605112544086526L, key), null, labelArgs));
      // 30 is the column count, which sets the field's preferred width.
      urlField = new JBTextField(30);
      Object[] styleArgs = ReflectionHelper.args(styleKey, ReflectionHelper.field(-2349712310599256689L, key).get(this));
      // Applies a reflective helper to the URL field, read from its field handle.
      call(ReflectionHelper.method(-2403793601242808329L, key), null, styleArgs);
      StatusText emptyText = ((JBTextField) ReflectionHelper.field(-2349712310599256689L, key).get(this)).getEmptyText();
      Object[] emptyTextArgs = ReflectionHelper.args(decodeString(-1277539290 - 17105, 1277539290 + 14804, (int) key),
        messageKey, new Object[0]);
      // Sets the placeholder text that is shown while the field is empty.
      emptyText.setText((String) call(ReflectionHelper.method(-2485605112544086526L, key), null, emptyTextArgs));
      // Associates the label with the field, so a mnemonic on the label focuses it.
      urlLabel.setLabelFor((JBTextField) ReflectionHelper.field(-2349712310599256689L, key).get(this));
      Object[] connectTextArgs = ReflectionHelper.args(decodeString(-1277539290 - 17106, -1277539290 - 11683, (int) key),
        messageKey, new Object[0]);
      Object connectText = call(ReflectionHelper.method(-2485605112544086526L, key), null, connectTextArgs);
      Object[] holderArgs = ReflectionHelper.args(holder);
      // Passes the holder to a reflective static helper before any buttons are created.
      call(ReflectionHelper.method(-2402447414102208676L, key), null, holderArgs);
      Object[] connectArgs = ReflectionHelper.args(connectText, (Runnable) () -> holder.perform(), connectKey);
      // The button's action runs holder.perform().
      connectButton = (JButton) call(ReflectionHelper.method(-2446196650282059639L, key), this, connectArgs);
      ((JButton) ReflectionHelper.field(-2349504004817103142L, key).get(this)).setEnabled(false);
      Object[] cancelArgs = ReflectionHelper.args(cancelKey);
      // May return null, which is why cancelButton is @Nullable.
      cancelButton = (JButton) call(ReflectionHelper.method(-2447314368601100618L, key), this, cancelArgs);
      Object[] stopTextArgs = ReflectionHelper.args(decodeString(-1277539290 - 17107, 1277539290 - 6275, (int) key),
        messageKey, new Object[0]);
      Object stopText = call(ReflectionHelper.method(-2485605112544086526L, key), null, stopTextArgs);
      Object[] stopArgs = ReflectionHelper.args(buttonKey, stopText);
      // The stop and restart buttons come from the same factory with the same buttonKey and differ
      // only in their text.
      stopButton = (JButton) call(ReflectionHelper.method(-2446406781737986708L, key), this, stopArgs);
      Object[] restartTextArgs = ReflectionHelper.args(decodeString(-1277539290 - 17108, -1277539290 - -8717, (int) key),
        messageKey, new Object[0]);
      Object restartText = call(ReflectionHelper.method(-2485605112544086526L, key), null, restartTextArgs);
      Object[] restartArgs = ReflectionHelper.args(buttonKey, restartText);
      restartButton = (JButton) call(ReflectionHelper.method(-2446406781737986708L, key), this, restartArgs);
      ((JButton) ReflectionHelper.field(-2349556753266231770L, key).get(this)).setEnabled(false);
      Object[] helpArgs = ReflectionHelper.args(helpKey);
      helpButton = (JButton) call(ReflectionHelper.method(-2349344748495363582L, key), null, helpArgs);
      Object[] bottomArgs = ReflectionHelper.args(sectionKey, new JComponent[]{});
      // Top and bottom sections are built by the same factory from an empty component array.
      JComponent bottomPanel = (JComponent) call(ReflectionHelper.method(-2447191413833488816L, key), null, bottomArgs);
      // 0 is SwingConstants.HORIZONTAL; the color comes from the license-server theme.
      JSeparator separator = new JSeparator(0);
      separator.setForeground(JBUI.CurrentTheme.LicenseDialog.LicenseServer.getSeparatorColor());
      Object[] topArgs = ReflectionHelper.args(sectionKey, new JComponent[]{});
      JComponent topPanel = (JComponent) call(ReflectionHelper.method(-2447191413833488816L, key), null, topArgs);
      // Horizontally: the label, a 4 px scaled gap, then one leading-aligned column holding the
      // field, both sections and the separator.
      horizontalGroup.addComponent(urlLabel).addGap(JBUI.scale(4)).addGroup(
        groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent((JBTextField) ReflectionHelper.field(-2349712310599256689L, key).get(this))
          .addComponent(bottomPanel).addComponent(separator).addComponent(topPanel));
      // Vertically: label and field share a baseline row, then the sections and separator follow
      // with 8 px scaled gaps. The size triple -1, -1, -2 means DEFAULT_SIZE, DEFAULT_SIZE,
      // PREFERRED_SIZE, so each row stays at its preferred height.
      verticalGroup.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(urlLabel, -1, -1, -2)
          .addComponent((JBTextField) ReflectionHelper.field(-2349712310599256689L, key).get(this), -1, -1, -2))
        .addGap(JBUI.scale(8)).addComponent(bottomPanel, -1, -1, -2).addGap(JBUI.scale(8))
        .addComponent(separator, -1, -1, -2).addGap(JBUI.scale(8)).addComponent(topPanel, -1, -1, -2);
      // Axis 0 is horizontal, so both sections and the separator get the same width.
      groupLayout.linkSize(0, new Component[]{bottomPanel, separator, topPanel});
      Object[] navigationArgs =
        ReflectionHelper.args(ReflectionHelper.field(-2349712310599256689L, key).get(this), navigationKey);
      // Passes the URL field and navigationKey to a reflective instance method on this panel.
      call(ReflectionHelper.method(-2446553447504415701L, key), this, navigationArgs);
      ((JBTextField) ReflectionHelper.field(-2349712310599256689L, key).get(this)).getDocument()
        .addDocumentListener(new UrlDocumentListener(this));
      ((JButton) ReflectionHelper.field(-2349254317595104988L, key).get(this)).addActionListener(event -> {
        // The handler uses a fixed key of its own, not the constructor's key. It calls a
        // reflective method on the holder and rethrows any failure unchecked from inside the
        // lambda.
        try {
          long actionKey = 53569368011188L;
          Object[] actionArgs = ReflectionHelper.args(actionKey ^ 0x3bc14814e13cL);
          call(ReflectionHelper.method(-5587567833510584032L, actionKey), holder, actionArgs);
        }
        catch (Throwable t) {
          throw rethrow(t);
        }
      });
      ((JButton) ReflectionHelper.field(-2349556753266231770L, key).get(this)).addActionListener(event -> {
        // Same pattern as the handler above, but the reflective method runs on this panel.
        try {
          long actionKey = 35633642047655L;
          Object[] actionArgs = ReflectionHelper.args(actionKey ^ 0x1972a1868f29L);
          call(ReflectionHelper.method(-8402280202159900039L, actionKey), this, actionArgs);
        }
        catch (Throwable t) {
          throw rethrow(t);
        }
      });
      // Registers a Consumer<ActionItem> on the holder, keyed by a value read from a static field.
      Object[] stateArgs = ReflectionHelper.args(ReflectionHelper.field(-2398038242312024845L, key).get(null), stateKey,
        (Consumer<ActionItem>) state -> {
          try {
            long lambdaKey = 30329069533722L;
            long urlKey = lambdaKey ^ 0x4edfd1745301L;
            long compareKey = lambdaKey ^ 0x63ac0354142dL;
            long refreshKey = lambdaKey ^ 0x7c1af17dda51L;
            long textKey = lambdaKey ^ 0x8e5941dae0bL;
            int[] stateFlags = CardBase.flags();
            // Stays empty when the item is null or its lookup returns null, so the comparison and
            // the field text below then use "".
            String url = "";
            // A non-null flags array ends the callback before any state changes.
            if (stateFlags != null) {
              return;
            }
            if (state != null) {
              Object[] urlArgs = ReflectionHelper.args(urlKey);
              String value = (String) call(ReflectionHelper.method(8665274837577953212L, lambdaKey), state, urlArgs);
              if (stateFlags != null) {
                return;
              }
              if (value != null) {
                url = value;
              }
            }
            Object target = ReflectionHelper.field(8765497194007491932L, lambdaKey).get(this);
            Object[] compareArgs = ReflectionHelper.args(url, compareKey);
            // The comparison result is stored in a boolean field before the refresh call, so the
            // refresh sees the new value.
            boolean same = (Boolean) call(ReflectionHelper.method(8765599959285013868L, lambdaKey), target, compareArgs);
            ReflectionHelper.field(8765472136868299880L, lambdaKey).setBoolean(this, same);
            Object[] refreshArgs = ReflectionHelper.args(refreshKey);
            call(ReflectionHelper.method(8765404977688474673L, lambdaKey), this, refreshArgs);
            Object[] textArgs = ReflectionHelper.args(url, textKey);
            // Passes the URL to a reflective method on this panel after the refresh.
            call(ReflectionHelper.method(8765625665792045673L, lambdaKey), this, textArgs);
          }
          catch (Throwable t) {
            throw rethrow(t);
          }
        });
      call(ReflectionHelper.method(-2410990433329654085L, key), holder, stateArgs);
      // Registers a Consumer<Pair> that receives two ActionItem values, keyed by two values read
      // from static fields.
      Object[] pairArgs = ReflectionHelper.args(pairKey,
        ReflectionHelper.field(-2413167336461764860L, key).get(null),
        ReflectionHelper.field(-2398038242312024845L, key).get(null), (Consumer<Pair>) pair -> {
          try {
            long lambdaKey = 95685933143428L;
            long activeKey = lambdaKey ^ 0x444524914cb5L;
            long updateKey = lambdaKey ^ 0x7c481e96273cL;
            ActionItem first = (ActionItem) pair.first;
            int[] pairFlags = CardBase.flags();
            ActionItem second = (ActionItem) pair.second;
            boolean firstActive = false;
            // The active check is made only when the item is present or flags is non-null; a
            // missing item leaves its flag false.
            if (pairFlags != null || first != null) {
              Object[] firstArgs = ReflectionHelper.args(activeKey);
              firstActive = (Boolean) call(ReflectionHelper.method(1718169343846483490L, lambdaKey), first, firstArgs);
            }
            // Each boolean is stored before the update call, so the update sees both new values.
            ReflectionHelper.field(1604466818889052749L, lambdaKey).setBoolean(this, firstActive);
            boolean secondActive = false;
            if (pairFlags != null || second != null) {
              Object[] secondArgs = ReflectionHelper.args(activeKey);
              secondActive = (Boolean) call(ReflectionHelper.method(1718169343846483490L, lambdaKey), second, secondArgs);
            }
            ReflectionHelper.field(1604668125457753946L, lambdaKey).setBoolean(this, secondActive);
            Object[] updateArgs = ReflectionHelper.args(updateKey);
            // Triggers one refresh after both booleans are set.
            call(ReflectionHelper.method(1604513281890748416L, lambdaKey), this, updateArgs);
          }
          catch (Throwable t) {
            throw rethrow(t);
          }
        });
      call(ReflectionHelper.method(-2404083699261793044L, key), holder, pairArgs);
      if (flags != null) {
        // Increments the shared EventGroup counter by one.
        int count = EventGroup.getCount();
        count++;
        EventGroup.setCount(count);
      }
    }
    catch (Throwable t) {
      // Any failure during construction, including reflective errors, propagates unchecked.
      throw rethrow(t);
    }
  }

  /**
   * Marks a request as in flight and refreshes before calling the holder. The completion clears
   * the flag and refreshes again.
   */
  private void startConnection(long key) {
    try {
      long updateKey = key ^ 0x1254bb8d3536L;
      long requestKey = key ^ 0x68e6c70cb7d7L;
      // The flag is set before the holder call, so the refresh already sees the busy state.
      ReflectionHelper.field(310584045861516363L, key).setBoolean(this, true);
      Object[] updateArgs = ReflectionHelper.args(updateKey);
      call(ReflectionHelper.method(310201129040714250L, key), this, updateArgs);
      Holder holder = (Holder) ReflectionHelper.field(429931150343219397L, key).get(this);
      Object[] requestArgs = ReflectionHelper.args(requestKey);
      // Gets a request object from the holder; the completion callback is attached to it below.
      Object request = call(ReflectionHelper.method(310511438991240592L, key), holder, requestArgs);
      // The completion ignores both its result and its error, so the flag is cleared whether the
      // request succeeds or fails.
      Object[] completionArgs = ReflectionHelper.args((BiConsumer<Void, Throwable>) (result, error) -> {
        try {
          long lambdaKey = 74775860101977L;
          long refreshKey = lambdaKey ^ 0x6f4c9c0c71e1L;
          ReflectionHelper.field(4654496136793157788L, lambdaKey).setBoolean(this, false);
          Object[] refreshArgs = ReflectionHelper.args(refreshKey);
          call(ReflectionHelper.method(4654878480232931037L, lambdaKey), this, refreshArgs);
        }
        catch (Throwable t) {
          throw rethrow(t);
        }
      });
      // Hands the completion to a reflective method on the request object.
      call(ReflectionHelper.method(359795870188173352L, key), request, completionArgs);
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Decides whether the panel is busy and shows or hides the overlay. With a non-negative key and
   * null flags, it returns early when the stored state already matches.
   */
  private void updateLoadingState(long key) {
    try {
      long updateKey = key ^ 0x4cc1f88f92f3L;
      int[] flags = CardBase.flags();
      // The panel counts as busy if the first flag is set or, when flags is null, if either of the
      // other two is set.
      boolean busy = ReflectionHelper.field(3564680856400188785L, key).getBoolean(this);
      if (flags == null && !busy) {
        busy = ReflectionHelper.field(3564758949231788134L, key).getBoolean(this)
               || ReflectionHelper.field(3565013483340136829L, key).getBoolean(this);
      }
      boolean shown = ReflectionHelper.field(3565125839362581378L, key).getBoolean(this);
      if (key >= 0L && flags == null) {
        // With nothing changed, skipping avoids a redundant refresh call. Example: stored true and
        // busy true returns at once. Stored false and busy true stores true, refreshes, then
        // starts the overlay.
        if (shown == busy) {
          return;
        }
        ReflectionHelper.field(3565125839362581378L, key).setBoolean(this, busy);
        Object[] updateArgs = ReflectionHelper.args(updateKey);
        call(ReflectionHelper.method(3532732757857647763L, key), this, updateArgs);
        shown = busy;
      }
      if (shown) {
        ((LoadingDecorator) ReflectionHelper.field(3531993478026176704L, key).get(this)).startLoading(false);
        if (flags == null) {
          return;
        }
      }
      ((LoadingDecorator) ReflectionHelper.field(3531993478026176704L, key).get(this)).stopLoading();
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Enables or disables controls from two boolean fields. With null flags and a positive key, the
   * first and third buttons are enabled only when field A is set and field B is not; the second
   * and last buttons, the text field and the optional button are enabled when field B is not set.
   */
  private void updateButtons(long key) {
    try {
      int[] flags = CardBase.flags();
      JButton firstButton = (JButton) ReflectionHelper.field(-6631578735831766455L, key).get(this);
      boolean firstEnabled = ReflectionHelper.field(-6632594517052400071L, key).getBoolean(this);
      if (flags == null) {
        // Example with a positive key: A true and B false enables the button; B true disables it
        // regardless of A.
        firstEnabled = key <= 0L
                       ? !firstEnabled
                       : firstEnabled && !ReflectionHelper.field(-6662350185327595151L, key).getBoolean(this);
      }
      firstButton.setEnabled(firstEnabled);
      JButton secondButton = (JButton) ReflectionHelper.field(-6631900727016778313L, key).get(this);
      boolean secondEnabled = ReflectionHelper.field(-6662350185327595151L, key).getBoolean(this);
      if (flags == null) {
        secondEnabled = !secondEnabled;
      }
      secondButton.setEnabled(secondEnabled);
      Object textTarget = this;
      if (key >= 0L) {
        // The null check covers the optional button, which may not exist.
        if (flags == null && (JButton) ReflectionHelper.field(-6632069153926843993L, key).get(this) != null) {
          JButton optionalButton = (JButton) ReflectionHelper.field(-6632069153926843993L, key).get(this);
          boolean optionalEnabled = !ReflectionHelper.field(-6662350185327595151L, key).getBoolean(this);
          optionalButton.setEnabled(optionalEnabled);
        }
        textTarget = ReflectionHelper.field(-6631794738734560996L, key).get(this);
      }
      JBTextField textField = (JBTextField) textTarget;
      // The text field follows the inverse of the same flag as the second button.
      boolean textEnabled = ReflectionHelper.field(-6662350185327595151L, key).getBoolean(this);
      if (flags == null) {
        textEnabled = !textEnabled;
      }
      textField.setEnabled(textEnabled);
      JButton thirdButton = (JButton) ReflectionHelper.field(-6631631416239043915L, key).get(this);
      boolean thirdEnabled = ReflectionHelper.field(-6632594517052400071L, key).getBoolean(this);
      if (flags == null) {
        thirdEnabled = key <= 0L
                       ? !thirdEnabled
                       : thirdEnabled && !ReflectionHelper.field(-6662350185327595151L, key).getBoolean(this);
      }
      thirdButton.setEnabled(thirdEnabled);
      JButton lastButton = (JButton) ReflectionHelper.field(-6631957652608480388L, key).get(this);
      boolean lastEnabled = ReflectionHelper.field(-6662350185327595151L, key).getBoolean(this);
      if (flags == null) {
        lastEnabled = !lastEnabled;
      }
      lastButton.setEnabled(lastEnabled);
      ((JButton) ReflectionHelper.field(-6631957652608480388L, key).get(this)).setVisible(true);
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Passes a URL to the holder as a connect request, unless a guard flag, a non-positive key or a
   * second blocking flag stops it.
   */
  private void connect(@NotNull String url, long key) {
    try {
      long connectKey = key ^ 0x76e0ddce6a8L;
      int[] flags = CardBase.flags();
      boolean blocked = ReflectionHelper.field(2809132576980274441L, key).getBoolean(this);
      if (flags == null) {
        if (blocked || key <= 0L) {
          return;
        }
        // With null flags, a second blocking flag can also veto the request.
        blocked = ReflectionHelper.field(2809359892069858313L, key).getBoolean(this);
      }
      if (blocked) {
        return;
      }
      // Guard flag keeps the request from re-entering while it runs
      ReflectionHelper.field(2809132576980274441L, key).setBoolean(this, true);
      try {
        Holder holder = (Holder) ReflectionHelper.field(2826895243954162185L, key).get(this);
        Object target = ReflectionHelper.field(2819926906612512105L, key).get(null);
        Object[] addressArgs = ReflectionHelper.args(url);
        // A reflective static helper turns the URL string into an address object.
        Object address = call(ReflectionHelper.method(2818783397452982726L, key), null, addressArgs);
        Object[] connectArgs = ReflectionHelper.args(target, address, connectKey);
        // The holder receives a value read from a static field, the address and connectKey.
        call(ReflectionHelper.method(2815302114068772859L, key), holder, connectArgs);
      }
      finally {
        // Cleared in finally so that a failing connect does not leave the guard set and block
        // every later call.
        ReflectionHelper.field(2809132576980274441L, key).setBoolean(this, false);
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Replaces the URL field text under the same guard pattern as connect.
   */
  private void setUrlText(@NotNull String url, long key) {
    try {
      int[] flags = CardBase.flags();
      boolean blocked = ReflectionHelper.field(-2904899135429980838L, key).getBoolean(this);
      if (flags == null) {
        if (blocked || key <= 0L) {
          return;
        }
        blocked = ReflectionHelper.field(-2904985048393057190L, key).getBoolean(this);
      }
      if (blocked) {
        return;
      }
      // Guard flag keeps the document listener from reacting to this change
      ReflectionHelper.field(-2904899135429980838L, key).setBoolean(this, true);
      try {
        ((JBTextField) ReflectionHelper.field(-2905572532771062458L, key).get(this)).setText(url);
      }
      finally {
        // Cleared in finally so that an exception from setText cannot leave the guard set.
        ReflectionHelper.field(-2904899135429980838L, key).setBoolean(this, false);
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Does nothing; state changes reach this card through the consumers registered on the holder in
   * the constructor.
   */
  @Override
  void onModelChanged(long key) {
  }

  /**
   * Derives a request key and calls one reflective method on the holder, which is read from its
   * field handle.
   */
  void disconnect(long key) {
    try {
      long requestKey = key ^ 0x167b00b9d8f7L;
      Holder holder = (Holder) ReflectionHelper.field(-5906923737798376652L, key).get(this);
      Object[] requestArgs = ReflectionHelper.args(requestKey);
      call(ReflectionHelper.method(-5782988528304292229L, key), holder, requestArgs);
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Unwraps InvocationTargetException so callers see the exception the target actually threw;
   * other reflective failures, such as IllegalAccessException, propagate unchanged.
   */
  private static Object call(Method method, Object target, Object[] arguments) throws Throwable {
    try {
      return method.invoke(target, arguments);
    }
    catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  /**
   * The slot must fall in 0..15, the size of both tables, or the array access throws. Two 8-bit
   * masks are derived from seed ^ key minus a table offset, and each is wrapped back into 0..255.
   * For example, a low byte of 16 minus an offset of 20 gives -4, which becomes 252.
   */
  private static String decodeString(int index, int seed, int key) {
    int slot = (index ^ key ^ 0xffffd58f) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int offset = SUBSTITUTION[chars[0] & 0xff];
      int mixed = seed ^ key;
      int evenMask = (mixed & 0xff) - offset;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((mixed & 0xffff) >>> 8) - offset;
      if (oddMask < 0) {
        oddMask += 256;
      }
      // Even and odd positions each use their own running mask. After each char is unmasked, its
      // mask is rotated right by 3 within 8 bits and XORed with the char, so each char depends on
      // the ones before it. For example, a mask of 1 rotates to 32.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char) (chars[i] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
        }
      }
      // Cached after the first call, so later calls for the same slot return the same interned
      // instance without recomputing.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  /**
   * Rethrows any Throwable, checked or not, without declaring it, because the cast to T has no
   * effect at runtime. The RuntimeException return type lets callers write throw rethrow(t) so the
   * compiler treats the path as ending, but the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
