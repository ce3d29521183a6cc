/*
 * Renders each ActivationInfo entry of a Swing list as a selectable row with a product icon, a
 * bold caption and a one-line license status, adding group headers between runs of rows. The
 * constructor fills a product-code-to-icon cache from plugin descriptors, possibly later on the
 * event dispatch thread, and getIcon reads from that cache, so rows drawn before it is filled get
 * a null icon. The public Swing entry point derives a long value that each private helper XORs
 * with its own constant before passing it on. The low 32 bits of that value also feed decrypt,
 * which turns a slot of a static string table into the layout constraints, bundle keys and color
 * names used here, caching each result.
 */
package com.intellij.ide.dialogs;

import com.intellij.icons.AllIcons;
import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.license.LicenseBundle;
import com.intellij.ide.license.ProductState;
import com.intellij.ide.license.trial.TrialLicense;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.newui.PluginLogoApi;
import com.intellij.licensing.model.License;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.GroupHeaderSeparator;
import com.intellij.ui.JBColor;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.popup.list.SelectablePanel;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.accessibility.AccessibleContextUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class PluginListCellRenderer implements ListCellRenderer {

  // Per-character keys used when unpacking the encrypted string table
  private static final int[] CHUNK_KEYS = {22, 18, 76, 37, 81, 44, 56};

  // Substitution table selected by the first character of an encrypted string
  private static final int[] SHIFT_TABLE = {
    182, 45, 33, 164, 205, 227, 254, 170, 99, 199,
    109, 214, 193, 79, 38, 127, 196, 64, 1, 229,
    89, 19, 35, 80, 100, 155, 97, 213, 210, 230,
    53, 145, 39, 123, 120, 165, 52, 43, 172, 84,
    10, 192, 152, 134, 77, 190, 224, 74, 96, 191,
    29, 87, 161, 105, 237, 17, 223, 14, 131, 92,
    195, 101, 62, 118, 148, 7, 125, 188, 18, 58,
    60, 247, 243, 241, 47, 178, 194, 252, 197, 2,
    69, 174, 102, 132, 103, 142, 218, 175, 93, 139,
    171, 122, 85, 245, 70, 246, 25, 242, 206, 138,
    126, 48, 203, 51, 71, 75, 144, 82, 63, 13,
    255, 11, 200, 244, 57, 183, 20, 141, 253, 3,
    76, 130, 184, 250, 129, 116, 186, 67, 59, 226,
    112, 30, 168, 106, 204, 46, 189, 169, 107, 158,
    156, 180, 44, 135, 248, 220, 150, 83, 221, 136,
    88, 146, 15, 212, 208, 209, 160, 104, 121, 157,
    56, 176, 90, 177, 34, 201, 216, 21, 133, 32,
    249, 140, 72, 55, 117, 217, 31, 41, 251, 66,
    5, 6, 232, 147, 162, 24, 234, 149, 153, 159,
    81, 23, 22, 68, 215, 9, 95, 235, 108, 163,
    231, 202, 151, 37, 166, 240, 233, 86, 179, 211,
    26, 78, 225, 40, 54, 239, 137, 65, 111, 236,
    124, 119, 28, 49, 0, 12, 228, 143, 73, 222,
    187, 36, 94, 238, 181, 98, 42, 8, 128, 113,
    198, 207, 167, 61, 50, 4, 91, 185, 173, 110,
    27, 114, 154, 16, 115, 219
  };

  /**
   * Filled once by the static initializer with up to 18 entries; decrypt reaches a slot only
   * through a 16-bit mask, so the computed slot has to fall below 18.
   */
  private static final String[] ENCRYPTED_STRINGS;
  /**
   * Lazily filled cache parallel to ENCRYPTED_STRINGS, where a null slot means the entry has not
   * been decoded yet.
   */
  private static final String[] DECRYPTED_STRINGS;

  static {
    String[] strings = new String[18];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 4;
    int position = -1;
    int salt = 76;
    boolean secondPart = false;
    // Each chunk is preceded by its length; the first chunk length of each part is fixed
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        // Each character is XORed with the part's salt combined with a key chosen by its position
        // in the chunk.
        chars[k] = (char)(chars[k] ^ (salt ^ CHUNK_KEYS[k % 7]));
      }
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        // The character right after a chunk holds the next chunk's length as its numeric char
        // value.
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      // When the first part runs out, the loop restarts once on a second part with its own
      // starting chunk length and salt; running out of that part ends the loop.
      secondPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = 17;
      position = -1;
      salt = 40;
    }
    ENCRYPTED_STRINGS = strings;
    DECRYPTED_STRINGS = new String[18];
  }

  /**
   * Consulted on every row for the product state, display name and current product.
   */
  private final ConsentModel model;
  /**
   * When false, the row and any header panel are made non-opaque, and the header box does not
   * paint its background.
   */
  private boolean           enabled = true;

  /**
   * Product code to 40x40 logo; descriptors without a product code are skipped, and a later
   * descriptor with the same code replaces the earlier icon.
   */
  private final Map<String, Icon> iconCache = new HashMap<>();

  public PluginListCellRenderer(ConsentModel model, long n) {
    this.model = model;

    long pluginsKey = n ^ 0x4d4af8160ec3L;
    // When plugins are not yet initialized, the cache is filled after the constructor returns.
    withPlugins(list -> {
      for (IdeaPluginDescriptor descriptor : list) {
        if (descriptor.getProductCode() == null) {
          continue;
        }
        Icon icon = PluginLogoApi.getIcon(descriptor, 40, 40, null);
        iconCache.put(descriptor.getProductCode(), icon);
      }
    }, pluginsKey);
  }

  private static void withPlugins(Consumer<List<? extends IdeaPluginDescriptor>> consumer, long n) {
    // Runs the consumer right away on the loaded plugin list; otherwise it chains onto the raw
    // enabled list and hands the consumer to SwingUtilities.invokeLater, so in that case iconCache
    // is written on the event dispatch thread.
    if (PluginManagerCore.arePluginsInitialized()) {
      consumer.accept(List.of(PluginManagerCore.getPlugins()));
    }
    else {
      PluginManagerCore.INSTANCE.getEnabledPluginRawList()
        .thenAcceptAsync(consumer, runnable -> SwingUtilities.invokeLater(runnable));
    }
  }

  public void setEnabled(long n, boolean enabled) {
    // Read during each render call, so it affects only rows rendered afterwards.
    this.enabled = enabled;
  }

  /**
   * Builds a new component tree on every call; no component is reused between rows.
   */
  public Component getListCellRendererComponent(JList list,
                                                long n,
                                                ActivationInfo info,
                                                int index,
                                                boolean selected,
                                                boolean focused) {
    // Keys handed on to the callees; the same value also selects the encrypted strings
    long stateKey      = n ^ 0x3b35f02e1513L;
    long licenseKey    = n ^ 0x5a79774df96fL;
    long freeKey       = n ^ 0x794e161f1794L;
    long expiredKey    = n ^ 0x66a76239c035L;
    long iconKey       = n ^ 0x98938042763L;
    long captionKey    = n ^ 0x7f5842bad6f6L;
    long detailsKey    = n ^ 0x2cf52bdc114L;
    long errorColorKey = n ^ 0x5b60e27092f5L;
    long currentKey    = n ^ 0x6f3c010d7440L;
    long bundleKey     = n ^ 0x53b31f4c1414L;
    long headerKey     = n ^ 0x579f001dcbcdL;

    JPanel       itemPanel = new JPanel(new BorderLayout());

    itemPanel.setOpaque(false);
    Color captionColor = UIUtil.getListForeground(selected, true);

    // A missing product state and a state without a license both leave license null.
    ProductState productState = model.getProductState(stateKey, info);
    License      license      = productState != null ? productState.getLicense(licenseKey) : null;
    // A non-free product is shown as disabled when it has no license or its license has expired,
    // which adds an overlay to its icon.
    boolean disabled = !ActivationInfo.isFree(freeKey, info) && (license == null || license.isExpired(expiredKey));
    Icon icon            = getIcon(info, iconKey, disabled);

    JLabel iconLabel = new JLabel(icon);
    iconLabel.setBorder(JBUI.Borders.empty(6, 10));
    // BorderLayout constraints here and below come from the string table through decrypt, keyed by
    // the low 32 bits of n.
    itemPanel.add(iconLabel, decrypt(2070250650 - 21131, 2070250650 - 8471, (int)n));

    Box box = new JBBox(BoxLayout.Y_AXIS);
    // Glue above the caption and below the status keeps both labels vertically centred in the box.
    box.add(Box.createVerticalGlue());
    box.setBorder(JBUI.Borders.emptyRight(10));

    JLabel captionLabel = new JLabel(getCaption(captionKey, info));
    captionLabel.setFont(captionLabel.getFont()
                           .deriveFont(13.0F)
                           .deriveFont(Font.BOLD));
    captionLabel.setForeground(captionColor);
    box.add(captionLabel);
    box.add(Box.createVerticalStrut(JBUI.scale(3)));


    JLabel productCategoryLabel = new JLabel(getUpdateDateText(detailsKey, info));
    // Only an expired license recolours the status: pink on a selected row and the themed error
    // color otherwise; an unlicensed row keeps the caption color.
    Color  productCategoryColor = license != null && license.isExpired(expiredKey)
                                  ? selected ? getSelectedErrorColor() : getErrorColor(errorColorKey)
                                  : captionColor;
    productCategoryLabel.setForeground(productCategoryColor);

    // Outside Windows the status font is one point smaller than the label's default font.
    if (!SystemInfo.isWindows) {
      Font font = productCategoryLabel.getFont();
      productCategoryLabel.setFont(font.deriveFont(font.getSize() - 1f));
    }

    box.add(productCategoryLabel);
    box.add(Box.createVerticalGlue());
    itemPanel.add(box, decrypt(2070250650 - 21132, 2070250650 - 18518, (int)n));

    // SelectablePanel draws the highlight with the popup selection arc and insets, and the same
    // insets become an empty border so the content lines up with the highlight.
    SelectablePanel panel = SelectablePanel.wrap(itemPanel);
    if (!enabled) {
      panel.setOpaque(false);
    }

    // The selection color is set only for selected rows, while the background is the list
    // background in every case.
    if (selected) {
      panel.setSelectionColor(UIUtil.getListBackground(selected, true));
    }
    panel.setBackground(UIUtil.getListBackground());
    panel.setSelectionArc(JBUI.CurrentTheme.Popup.Selection.ARC.get());

    JBInsets insets = JBUI.insets(0, JBUI.CurrentTheme.Popup.Selection.LEFT_RIGHT_INSET.get());
    panel.setSelectionInsets(insets);
    panel.setBorder(JBUI.Borders.empty(insets));


    JPanel result = panel;
    // A header opens the run of other products when the row is not current and either starts the
    // list or follows the current product; the index check short-circuits, so element index - 1 is
    // never read for the first row.
    if (isNotCurrentItem(currentKey, info) &&
        (index == 0 || !isNotCurrentItem(currentKey, (ActivationInfo)list.getModel().getElementAt(index - 1)))) {
      String text = LicenseBundle.message(decrypt(2070250650 - 21133, -2070250650 - -29419, (int)n), bundleKey);
      result = createGroupHeader(list, headerKey, panel, text, false);
    }
    else if (!isNotCurrentItem(currentKey, info) && index == 0) {
      String text = LicenseBundle.message(decrypt(2070250650 - 21134, -2070250650 - -8001, (int)n), bundleKey);
      result = createGroupHeader(list, headerKey, panel, text, true);
    }

    // The accessible name joins caption and status with a separator from the string table and is
    // set on the outermost panel that is returned.
    result.getAccessibleContext().setAccessibleName(AccessibleContextUtil
                                                      .combineAccessibleStrings(captionLabel.getText(),
                                                                                decrypt(2070250650 - 21135, 2070250650 - 18814, (int)n),
                                                                                productCategoryLabel.getText()));
    if (!enabled) {
      result.setOpaque(false);
    }
    return result;
  }

  @Nls
  private String getCaption(long n, ActivationInfo info) {
    long bundleKey = n ^ 0x2ceb5df6c2e2L;
    // The plugins entry uses a bundle message, and every other entry shows the model's product
    // name.
    if (info == ActivationInfo.PLUGINS) {
      return LicenseBundle.message(decrypt(970966560 + 7900, 970966560 - 9585, (int)n), bundleKey);
    }
    return model.getName(info);
  }

  @NotNull
  private JPanel createGroupHeader(JList list,
                                   long n,
                                   @Nls SelectablePanel panel,
                                   @Nls String text,
                                   boolean hideLine) {
    Box header = new JBBox(BoxLayout.X_AXIS);
    // The header box paints the list background only while the renderer is enabled.
    header.setOpaque(enabled);
    header.setBackground(list.getBackground());
    // JBInsets take top, left, bottom, right, so the caption is indented 20 and gets 8 below it.
    GroupHeaderSeparator separator = new GroupHeaderSeparator(new JBInsets(0, 20, 8, 0));
    separator.setCaption(text);
    separator.setHideLine(hideLine);
    separator.setCaptionCentered(false);
    header.add(separator);

    // The row panel and the header box are stacked in a GroupPanel that also receives this
    // renderer.
    JPanel headerPanel = new GroupPanel(this, new BorderLayout());
    headerPanel.add(panel, decrypt(2071561350 - (char)-30014, -2071561350 - -(char)-12828, (int)n));
    headerPanel.add(header, decrypt(2071561350 - (char)-30015, 2071561350 - (char)-25997, (int)n));
    return headerPanel;
  }

  private boolean isNotCurrentItem(long n, ActivationInfo info) {
    long currentKey = n ^ 0x2df3e5458946L;
    // Compares with equals, so a row is current only when it equals the model's current product.
    return !info.equals(model.getCurrentProduct(currentKey));
  }

  @NlsContexts.Label
  private String getUpdateDateText(long n, ActivationInfo info) {
    long freeKey    = n ^ 0x7b8144a2d680L;
    long stateKey   = n ^ 0x39faa293d407L;
    long licenseKey = n ^ 0x58b625f0387bL;
    long currentKey = n ^ 0x6df353b0b554L;
    long bundleKey  = n ^ 0x517c4df1d500L;
    long expiredKey = n ^ 0x646830840121L;
    long dateKey    = n ^ 0x941b214d611L;
    if (info == ActivationInfo.PLUGINS) {
      // A single space instead of an empty string keeps the label at the height of one line of
      // text.
      return " ";
    }
    if (ActivationInfo.isFree(freeKey, info)) {
      return " ";
    }

    ProductState productState = model.getProductState(stateKey, info);
    License      license      = productState != null ? productState.getLicense(licenseKey) : null;
    // Cases are checked in order: no license, with separate messages for current and other
    // products, then expired, then trial or no expiry date, then a dated license; the first match
    // returns.
    if (license == null) {
      if (isNotCurrentItem(currentKey, info)) {
        return LicenseBundle.message(decrypt(702141990 - (char)-7405, -702010920 + -(char)-10716, (int)n), bundleKey);
      }
      return LicenseBundle.message(decrypt(702141990 - (char)-7404, 702010920 + (char)-11615, (int)n), bundleKey);
    }
    if (license.isExpired(expiredKey)) {
      return LicenseBundle.message(decrypt(702141990 - (char)-7403, -702141990 - -(char)-6406, (int)n), bundleKey);
    }

    Date expirationDate = license.getExpirationDate(dateKey);
    // A license without an expiry date gets the same message as a trial license.
    if (expirationDate == null || license instanceof TrialLicense) {
      return LicenseBundle.message(decrypt(702141990 - (char)-7402, 702010920 + (char)-8569, (int)n), bundleKey);
    }
    return LicenseBundle.message(decrypt(702141990 - (char)-7409, 702141990 - (char)-1743, (int)n), bundleKey);
  }

  private Icon getIcon(ActivationInfo act, long n, boolean disabled) {
    long currentKey = n ^ 0x66b539095323L;
    long codeKey    = n ^ 0x469443c17c1eL;
    Icon icon;
    // Other products take their logo from iconCache by product code, and the current product uses
    // the application icon at 40 px.
    if (isNotCurrentItem(currentKey, act)) {
      icon = iconCache.get(act.getProductCode(codeKey));
    }
    else {
      icon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 40);
    }
    // The plugins entry overrides either choice with the plugin logo.
    if (act == ActivationInfo.PLUGINS) {
      icon = AllIcons.Plugins.PluginLogo;
    }
    // A logo missing from the cache yields null, leaving the label without an icon and skipping
    // the disabled overlay.
    if (icon == null) {
      return null;
    }
    if (disabled) {
      // Layer 0 holds the product icon and layer 1 the disabled marker, placed by the third
      // argument of setIcon.
      LayeredIcon owner = new LayeredIcon(2);
      owner.setIcon(icon, 0, 0);
      owner.setIcon(AllIcons.Plugins.Disabled, 1, 6);
      icon = owner;
    }
    return icon;
  }

  @NotNull
  private static JBColor getErrorColor(long n) {
    // The color is looked up by a theme key from the string table, falling back to a fixed
    // light-theme color and Darcula red in dark themes.
    return JBColor.namedColor(decrypt(-1726585110 + -(char)-14861, 1726585110 + (char)-16463, (int)n),
                              new JBColor(new Color(13050413), DarculaColors.RED));
  }

  private static JBColor getSelectedErrorColor() {
    // Fixed for every theme; used only for expired licenses on selected rows.
    return JBColor.PINK;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
    // Swing calls this overload, which passes a fixed derived value and casts each element to
    // ActivationInfo, so the list model must hold only ActivationInfo values.
    long n = 95835742515396L;
    return getListCellRendererComponent(list, n ^ 0xc8f0406d977L, (ActivationInfo)value, index, selected, focused);
  }

  // Decrypts an entry of the string table once and caches it
  private static String decrypt(int index, int key, int salt) {
    // Only the low 16 bits of the combined value choose the slot.
    int slot = (index ^ salt ^ 0x5bbc) & 0xffff;
    if (DECRYPTED_STRINGS[slot] == null) {
      char[] chars = ENCRYPTED_STRINGS[slot].toCharArray();
      // The low byte of the first character selects a shift from SHIFT_TABLE that offsets both
      // running keys.
      int shift = SHIFT_TABLE[chars[0] & 0xff];
      int mixed = key ^ salt;
      int evenKey = (mixed & 0xff) - shift;
      // Wraps the key into 0..255: for example, a low byte of 10 with shift 30 gives -20,
      // corrected to 236.
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate keys, so each output character depends on the earlier
      // characters of the same parity.
      for (int k = 0; k < chars.length; k++) {
        if (k % 2 == 0) {
          chars[k] = (char)(chars[k] ^ evenKey);
          // The key is rotated right by three bits within a byte, then XORed with the character
          // just produced.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
        }
        else {
          chars[k] = (char)(chars[k] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
        }
      }
      // Interning and caching the result means later calls for the same slot skip the loop.
      DECRYPTED_STRINGS[slot] = new String(chars).intern();
    }
    return DECRYPTED_STRINGS[slot];
  }
}
