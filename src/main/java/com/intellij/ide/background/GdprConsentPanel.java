package com.intellij.ide.background;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.dialogs.ActionPanel;
import com.intellij.ide.gdpr.Consent;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.SeparatorWithText;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.crypto.entries.CryptoEntry;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.accessibility.AccessibleContext;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GdprConsentPanel extends JPanel implements Disposable {
  private static final Logger LOG;

  private final ConfigSource context;
  private BackgroundTask settings;
  private ConsentLoader state;
  private final String title;
  private final Runnable onClose;
  @Nullable
  private final ConsentRecord consentRecord;

  // Encrypted string table and the cache of its decrypted entries
  private static final String[] ENCRYPTED;
  private static final String[] DECRYPTED;

  static {
    String[] decoded = new String[39];
    int count = 0;
    String data = "";
    int dataLength = ""
      .length();
    int chunkLength = '\r';
    int offset = -1;
    int key = 109;
    boolean secondPart = false;
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int position = 0;
      do {
        int mask;
        switch (position % 7) {
          case 0:
            mask = 84;
            break;
          case 1:
            mask = 127;
            break;
          case 2:
            mask = 2;
            break;
          case 3:
            mask = 112;
            break;
          case 4:
            mask = 45;
            break;
          case 5:
            mask = 84;
            break;
          default:
            mask = 113;
            break;
        }
        chars[position] = (char) (chars[position] ^ (key ^ mask));
        position++;
      } while (position < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = ""
        .length();
      chunkLength = '\u0006';
      offset = -1;
      key = 81;
      secondPart = true;
    }
    ENCRYPTED = decoded;
    DECRYPTED = new String[39];
    LOG = Logger.getInstance(GdprConsentPanel.class);
  }

  public GdprConsentPanel(@NotNull ConfigSource context, @NotNull Runnable onClose, ConsentChoice choice, @NotNull @NlsSafe String title, long n) {
    try {
      long consentKey = n ^ 0x43fcc5b59b4eL;
      long recordKey = n ^ 0xf944d21c867L;
      long listenerKey = n ^ 0x5479301bfa3aL;
      long layoutKey = n ^ 0x6c4aebebf05cL;
      this.title = title;
      this.context = context;
      this.onClose = onClose;
      Consent consent;
      if (choice == (ConsentChoice) ReflectionHelper.field(7318426145502049712L, n).get(null)) {
        consent = null;
      } else {
        consent = (Consent) invoke(ReflectionHelper.method(7307440704238187820L, n), null, ReflectionHelper.args(consentKey));
      }
      this.consentRecord = consent != null ? new ConsentRecord(recordKey, consent) : null;

      invoke(ReflectionHelper.method(7359305487559164189L, n), ReflectionHelper.field(7344016842918958285L, n).get(this),
             ReflectionHelper.args(listenerKey, new StateListener(this)));

      buildLayout(choice, layoutKey);

      setBackground(JBColor.background());

      invoke(ReflectionHelper.method(7359305487559164189L, n), context, ReflectionHelper.args(listenerKey, new ContextListener(this)));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void dispose() {
    try {
      long n = 88372108040324L;
      long checkKey = n ^ 0x459afeac79f3L;
      long cancelKey = n ^ 0x16293cabc39dL;
      long taskCancelKey = n ^ 0x16293cabc39dL;
      if ((Boolean) invoke(ReflectionHelper.method(-7333672856674958444L, n), null,
                           ReflectionHelper.args(checkKey, ReflectionHelper.field(-7333104689938663616L, n).get(this)))) {
        invoke(ReflectionHelper.method(-7330663793602403296L, n), ReflectionHelper.field(-7333104689938663616L, n).get(this),
               ReflectionHelper.args(cancelKey));
      }

      BackgroundTask task = (BackgroundTask) ReflectionHelper.field(-7333421227329084088L, n).get(this);
      if (!((Boolean) invoke(ReflectionHelper.method(-7333672856674958444L, n), null, ReflectionHelper.args(checkKey, task)))) {
        return;
      }
      task = (BackgroundTask) ReflectionHelper.field(-7333421227329084088L, n).get(this);
      invoke(ReflectionHelper.method(-7331372222610008195L, n), task, ReflectionHelper.args(taskCancelKey));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void buildLayout(ConsentChoice choice, long n) {
    try {
      long topKey = n ^ 0x87f4f8f5398L;
      long titleKey = n ^ 0x2e4f340a2ee6L;
      long listenerKey = n ^ 0x40517b00b487L;
      long firstCardKey = n ^ 0x264a304c151bL;
      long secondCardKey = n ^ 0x4f102d353f1dL;
      long thirdCardKey = n ^ 0x56096e2b52b3L;
      long cardNameKey = n ^ 0xbb266080254L;
      long helperKey = n ^ 0x3833dbf00a66L;
      setLayout(new GridBagLayout());

      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      gc.fill = GridBagConstraints.NONE;
      gc.anchor = GridBagConstraints.CENTER;
      gc.weightx = 1.0;
      gc.insets = JBInsets.emptyInsets();
      gc.fill = GridBagConstraints.HORIZONTAL;
      JComponent topComponent = (JComponent) invoke(ReflectionHelper.method(-7653452920660416783L, n), this, ReflectionHelper.args(topKey));
      add(topComponent, gc);

      gc.fill = GridBagConstraints.NONE;
      Icon icon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
      Icon successIcon = AllIcons.General.SuccessLogin;
      JLabel iconLabel = new JLabel();
      if (icon != null) {
        gc.gridy++;
        gc.insets = JBUI.insetsBottom(24);
        iconLabel.setIcon(icon);
        add(iconLabel, gc);
      }
      gc.gridy++;
      gc.insets = JBInsets.emptyInsets();

      String titleText = (String) invoke(ReflectionHelper.method(-7653699539979738272L, n), choice,
                                         ReflectionHelper.args(ReflectionHelper.field(-7653525311713448677L, n).get(this), titleKey));
      JLabel titleLabel = new JLabel(titleText);
      titleLabel.setFont(JBFont.h1());
      add(titleLabel, gc);

      // Swap icon and title text whenever the state changes
      invoke(ReflectionHelper.method(-7610202307357404266L, n), ReflectionHelper.field(-7658551338589985647L, n).get(this),
             ReflectionHelper.args(listenerKey, (StateChangeHandler) newState -> {
               try {
                 long key = 48237574944244L;
                 iconLabel.setIcon(newState == (ConsentState) ReflectionHelper.field(-812517706371579693L, key).get(null) ? successIcon : icon);
                 titleLabel.setText(newState == (ConsentState) ReflectionHelper.field(-812517706371579693L, key).get(null)
                                    ? IdeBundle.message(decrypt(797167740 + (char) -1175, -797167740 + -(char) -6809, (int) key),
                                                        new Object[]{(String) ReflectionHelper.field(-633526092273709081L, key).get(this)})
                                    : titleText);
               }
               catch (Throwable t) {
                 throw sneakyThrow(t);
               }
             }));

      JComponent firstCard = (JComponent) invoke(ReflectionHelper.method(-7653319440377037906L, n), this, ReflectionHelper.args(firstCardKey));
      JComponent secondCard = (JComponent) invoke(ReflectionHelper.method(-7653427134354194848L, n), this, ReflectionHelper.args(secondCardKey));
      JComponent thirdCard = (JComponent) invoke(ReflectionHelper.method(-7653233793407898119L, n), this, ReflectionHelper.args(thirdCardKey));
      CardLayout switcher = new CardLayout();
      JPanel cards = new JPanel(switcher);
      cards.setOpaque(false);
      cards.add(((ConsentState) ReflectionHelper.field(-7618597688668189201L, n).get(null)).name(), firstCard);
      cards.add(((ConsentState) ReflectionHelper.field(-7618631156068539857L, n).get(null)).name(), secondCard);
      cards.add(decrypt(1984661940 - (char) -8013, -1984661940 - -(char) -29637, (int) n), thirdCard);
      String cardName = (String) invoke(ReflectionHelper.method(-7653257272074154632L, n), choice,
                                        ReflectionHelper.args(ReflectionHelper.field(-7658551338589985647L, n).get(this), cardNameKey));
      switcher.show(cards, cardName);

      if (choice == (ConsentChoice) ReflectionHelper.field(-7695280285966905879L, n).get(null)) {
        invoke(ReflectionHelper.method(-7602659928319725247L, n), ReflectionHelper.field(-7658551338589985647L, n).get(this),
               ReflectionHelper.args(helperKey, new ConsentDialogHelper(this)));
      }
      else {
        LayoutSwitcher layoutSwitcher = new LayoutSwitcher(this, switcher, cards);
        invoke(ReflectionHelper.method(-7602659928319725247L, n), ReflectionHelper.field(-7658551338589985647L, n).get(this),
               ReflectionHelper.args(helperKey, layoutSwitcher));
        invoke(ReflectionHelper.method(-7610202307357404266L, n), ReflectionHelper.field(-7658551338589985647L, n).get(this),
               ReflectionHelper.args(listenerKey, layoutSwitcher));
      }

      gc.gridy++;
      gc.fill = GridBagConstraints.BOTH;
      gc.weighty = 1.0;
      add(cards, gc);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private JComponent createLinkBox(long n) {
    try {
      long updaterKey = n ^ 0x304c947f59feL;
      JBBox linkBox = JBBox.createHorizontalBox();
      linkBox.setMinimumSize(new Dimension(0, 75));
      linkBox.setPreferredSize(new Dimension(0, 75));
      linkBox.setOpaque(false);

      ActionLink link = new ActionLink(IdeBundle.message(decrypt(969262650 + 13406, -969262650 - -9137, (int) n), new Object[0]), event -> {
        try {
          long key = 136518091074274L;
          long checkKey = key ^ 0x69ecdae50b95L;
          long actionKey = key ^ 0x3a5f18e2b1fbL;
          BackgroundTask task = (BackgroundTask) ReflectionHelper.field(-1703389487138810066L, key).get(this);
          if (!((Boolean) invoke(ReflectionHelper.method(-1702462835164024334L, key), null, ReflectionHelper.args(checkKey, task)))) {
            return;
          }
          task = (BackgroundTask) ReflectionHelper.field(-1703389487138810066L, key).get(this);
          invoke(ReflectionHelper.method(-1718237913346251493L, key), task, ReflectionHelper.args(actionKey));
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });

      link.setVisible(false);
      link.setBorder(JBUI.Borders.empty(12));
      link.setAlignmentX(Component.LEFT_ALIGNMENT);
      link.setAlignmentY(Component.TOP_ALIGNMENT);

      invoke(ReflectionHelper.method(-4186688025882221863L, n), ReflectionHelper.field(-4166018371100395767L, n).get(this),
             ReflectionHelper.args(updaterKey, new LinkVisibilityUpdater(this, link)));

      linkBox.add(link);
      return linkBox;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private JComponent createButtonPanel(long n) {
    try {
      long buttonKey = n ^ 0x60edf36203d3L;
      long actionPanelKey = n ^ 0x41a15600134dL;
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);

      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.weightx = 1.0;
      c.insets = JBUI.insetsTop(22);

      if ((ConsentRecord) ReflectionHelper.field(-6136207681168472122L, n).get(this) != null) {
        panel.add((ConsentRecord) ReflectionHelper.field(-6136207681168472122L, n).get(this), c);
      }
      else {
        panel.add(Box.createVerticalStrut(40), c);
      }

      c.gridy++;
      c.insets = JBUI.insetsTop(26);
      JButton button = (JButton) invoke(ReflectionHelper.method(-6136289667278866982L, n), null,
                                        ReflectionHelper.args(IdeBundle.message(decrypt(1535091840 - 3682, -1535091840 - 21248, (int) n), new Object[0]),
                                                              buttonKey, (ActionListener) event -> {
                                            try {
                                              long key = 123147489637073L;
                                              invoke(ReflectionHelper.method(-1145815564422197766L, key), this,
                                                     ReflectionHelper.args(key ^ 0x3662ad61a128L));
                                            }
                                            catch (Throwable t) {
                                              throw sneakyThrow(t);
                                            }
                                          }));
      button.setPreferredSize(new JBDimension(121, 38));
      button.setMinimumSize(new JBDimension(121, 38));
      panel.add(button, c);

      // Glue pushes the action panel to the bottom
      c.gridy++;
      c.weighty = 1.0;
      c.insets = JBInsets.emptyInsets();
      panel.add(Box.createGlue(), c);
      c.gridy++;
      c.weighty = 0.0;
      c.anchor = GridBagConstraints.WEST;
      c.insets = JBUI.insets(0, 20, 20, 0);
      ActionPanel actionPanel = new ActionPanel(actionPanelKey, (ConfigSource) ReflectionHelper.field(-6149081234468938868L, n).get(this));
      actionPanel.setOpaque(false);
      panel.add(actionPanel, c);
      return panel;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  void fireClosed(long n) {
    try {
      long closeKey = n ^ 0x5ae08c8a7c85L;
      if ((ConsentRecord) ReflectionHelper.field(5853440458515020842L, n).get(this) != null) {
        invoke(ReflectionHelper.method(5853175602886050532L, n), ReflectionHelper.field(5853440458515020842L, n).get(this),
               ReflectionHelper.args(closeKey));
      }
      ((Runnable) ReflectionHelper.field(5853969921225554876L, n).get(this)).run();
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private JComponent createInputPanel(long n) {
    try {
      long buttonKey = n ^ 0x79f4b07c6e7dL;
      long listenerKey = n ^ 0x6e3ab5db58d5L;
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);

      GridBag gridBag = new GridBag()
        .setDefaultAnchor(GridBagConstraints.CENTER)
        .setDefaultFill(GridBagConstraints.BOTH)
        .setDefaultWeightX(1.0)
        .setDefaultInsets(JBInsets.emptyInsets());

      JEditorPane textPane = new JEditorPane();
      textPane.setEditable(false);
      textPane.setContentType(decrypt(409069470 + 5139, -409069470 - -16324, (int) n));
      textPane.setOpaque(false);
      textPane.addHyperlinkListener(new HyperlinkHandler(this, textPane));
      textPane.setAlignmentX(Component.CENTER_ALIGNMENT);

      JBTextField field = new JBTextField();
      invoke(ReflectionHelper.method(-4073440012095287947L, n), null, ReflectionHelper.args(field));
      field.setAlignmentX(Component.CENTER_ALIGNMENT);
      field.getEmptyText().setText(IdeBundle.message(decrypt(409069470 + 5144, 409069470 - 23948, (int) n), new Object[0]));
      field.setOpaque(false);
      field.addKeyListener(new EnterKeyListener(this, field));
      field.getDocument().addDocumentListener(new FieldDocumentListener(this, field));

      JButton button = (JButton) invoke(ReflectionHelper.method(-4073052768100738956L, n), null,
                                        ReflectionHelper.args(IdeBundle.message(decrypt(409069470 + 5145, 409069470 - 26190, (int) n), new Object[0]),
                                                              buttonKey, (ActionListener) event -> {
                                            long key = 84556038490960L;
                                            submitText(key ^ 0x5caf17c6fe4fL, field);
                                          }));
      button.setPreferredSize(new JBDimension(121, 38));
      button.setMinimumSize(new JBDimension(121, 38));

      invoke(ReflectionHelper.method(-4265266076624051214L, n), ReflectionHelper.field(-4106145780196493790L, n).get(this),
             ReflectionHelper.args(listenerKey, new ButtonStateUpdater(this, textPane, field, button)));
      invoke(ReflectionHelper.method(-4265266076624051214L, n), ReflectionHelper.field(-4106145780196493790L, n).get(this),
             ReflectionHelper.args(listenerKey, new FieldListener(this, field)));

      panel.add(textPane, gridBag.nextLine().next().insets(20, 120, 0, 120));
      panel.add(field, gridBag.nextLine().next().insets(22, 150, 0, 150));
      panel.add(button, gridBag.nextLine().next().insetTop(25).fillCellNone().weightx(0.0));
      panel.add(Box.createVerticalGlue(), gridBag.nextLine().next().weighty(1.0));
      return panel;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void submitText(long n, JTextComponent field) {
    try {
      long checkKey = n ^ 0x58d69d25468L;
      long messageKey = n ^ 0x26d7db033b56L;
      long submitKey = n ^ 0x799e3270bc35L;
      long serviceKey = n ^ 0xfe49b64c56bL;
      long followUpKey = n ^ 0x476977d068fdL;
      BackgroundTask task = (BackgroundTask) ReflectionHelper.field(-5214829543293744941L, n).get(this);
      if (!((Boolean) invoke(ReflectionHelper.method(-5214377321526907377L, n), null, ReflectionHelper.args(checkKey, task)))) {
        invoke(ReflectionHelper.method(-5214776300430225722L, n), null,
               ReflectionHelper.args(messageKey, field, IdeBundle.message(decrypt(728093850 - 18826, 728093850 - 19732, (int) n), new Object[0])));
        return;
      }
      task = (BackgroundTask) ReflectionHelper.field(-5214829543293744941L, n).get(this);
      invoke(ReflectionHelper.method(-5214745091045867063L, n), task, ReflectionHelper.args(submitKey, field.getText().trim()));
      Object service = invoke(ReflectionHelper.method(-5434080279042173506L, n), null, ReflectionHelper.args(serviceKey));
      invoke(ReflectionHelper.method(-5214629164739057972L, n), service, ReflectionHelper.args(followUpKey));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static void putAccessibilityProperties(long n, @Nls @Nullable JComponent component, @Nls @Nullable String message) {
    component.putClientProperty(decrypt(-261746790 - -(char) -24403, 261746790 - (char) -19192, (int) n),
                                message != null ? decrypt(-261746790 - -(char) -24402, -261746790 - -(char) -27733, (int) n) : null);
    component.putClientProperty(decrypt(-261746790 - -(char) -24401, -261746790 - -(char) -8517, (int) n), message);
  }

  private JComponent createFooterPanel(long n) {
    try {
      long topKey = n ^ 0x1ae2a98300e6L;
      long boxKey = n ^ 0x1e79ebbc1f7dL;
      JPanel footer = new JPanel(new GridBagLayout());
      footer.setOpaque(false);
      GridBag gridBag = new GridBag()
        .setDefaultAnchor(GridBagConstraints.CENTER)
        .setDefaultFill(GridBagConstraints.NONE)
        .setDefaultWeightX(0, 1.0)
        .setDefaultWeightX(1, 0.0)
        .setDefaultWeightX(2, 1.0)
        .setDefaultWeightY(0.0);

      JComponent topComponent = (JComponent) invoke(ReflectionHelper.method(-9163712488574437845L, n), this, ReflectionHelper.args(topKey));

      JLabel infoLabel = new JLabel(IdeBundle.message(decrypt(1174911480 - (char) -536, 1174780410 + (char) -2014, (int) n), new Object[0]));
      infoLabel.setForeground((Color) ReflectionHelper.field(-9163938877491303553L, n).get(null));

      // The link target is resolved on a pooled thread before the browser opens
      ActionLink infoLink = new ActionLink(IdeBundle.message(decrypt(1174911480 - (char) -537, -1174780410 + -(char) -11116, (int) n), new Object[0]), event -> {
        try {
          long executorKey = 76117878683738L;
          ExecutorService appExecutorService = AppExecutorUtil.getAppExecutorService();
          invoke(ReflectionHelper.method(-5111529259074217096L, executorKey), appExecutorService, ReflectionHelper.args((Runnable) () -> {
            try {
              long browseKey = 95252763227662L;
              long urlKey = browseKey ^ 0x77ac0e30d993L;
              try {
                String url = (String) invoke(ReflectionHelper.method(-5223636198256685846L, browseKey), null, ReflectionHelper.args(urlKey));
                BrowserUtil.browse(url);
              }
              catch (IOException exception) {
                ((Logger) ReflectionHelper.field(-5419667545725965570L, browseKey).get(null))
                  .error(decrypt(-1021428510 + -(char) -19246, 1021428510 + (char) -24021, (int) browseKey), exception);
              }
            }
            catch (Throwable t) {
              throw sneakyThrow(t);
            }
          }));
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });

      ActionLink bottomLink = new ActionLink(IdeBundle.message(decrypt(1174911480 - (char) -542, -1174911480 - -(char) -17202, (int) n), new Object[0]),
                                             event -> BrowserUtil.browse(decrypt(-787599630 - -(char) -6778, -787468560 + -(char) -46, (int) 130561923295847L)));

      JLabel progressLabel = new JLabel(IdeBundle.message(decrypt(1174911480 - (char) -543, 1174780410 + (char) -2247, (int) n), new Object[0]),
                                        AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);

      ActionLink progressLink = new ActionLink(IdeBundle.message(decrypt(1174911480 - (char) -540, -1174911480 - -(char) -9108, (int) n), new Object[0]), event -> {
        try {
          long key = 41261962138808L;
          long checkKey = key ^ 0x30424e2f75cfL;
          long cancelKey = key ^ 0x63f18c28cfa1L;
          long serviceKey = key ^ 0x3a2bbc99e4ccL;
          long serviceCallKey = key ^ 0x6ca68b411683L;
          long reloadKey = key ^ 0x4a10ecf5688eL;
          if ((Boolean) invoke(ReflectionHelper.method(-7636421904043864152L, key), null,
                               ReflectionHelper.args(checkKey, ReflectionHelper.field(-7635886171809678468L, key).get(this)))) {
            invoke(ReflectionHelper.method(-7604268845389191140L, key), ReflectionHelper.field(-7635886171809678468L, key).get(this),
                   ReflectionHelper.args(cancelKey));
          }
          Object service = invoke(ReflectionHelper.method(-7696246001220094951L, key), null, ReflectionHelper.args(serviceKey));
          invoke(ReflectionHelper.method(-7695581273236066162L, key), service, ReflectionHelper.args(serviceCallKey));
          invoke(ReflectionHelper.method(-7600713554846478940L, key), ReflectionHelper.field(-7636092461846993119L, key).get(this),
                 ReflectionHelper.args(true, reloadKey, null));
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });

      JBBox progressBox = JBBox.createHorizontalBox();
      progressBox.add(progressLabel);
      progressBox.add(Box.createHorizontalStrut(5));
      progressBox.add(progressLink);
      progressBox.setVisible(false);

      invoke(ReflectionHelper.method(-8978265222524705702L, n), ReflectionHelper.field(-9174823752405585526L, n).get(this),
             ReflectionHelper.args(boxKey, new BoxUpdater(this, progressBox)));

      JBBox infoBox = JBBox.createHorizontalBox();
      infoBox.add(infoLabel);
      infoBox.add(Box.createHorizontalStrut(5));
      infoBox.add(infoLink);
      infoBox.setBorder(JBUI.Borders.empty());

      footer.add(Box.createHorizontalGlue(), gridBag.nextLine().next());
      footer.add(topComponent, gridBag.next().insets(JBUI.insetsTop(32)));
      footer.add(Box.createHorizontalGlue(), gridBag.next());
      footer.add(infoBox, gridBag.nextLine().next().coverLine(3).insetTop(22));
      footer.add(progressBox, gridBag.nextLine().next().coverLine(3).insetTop(25));
      footer.add(Box.createVerticalGlue(), gridBag.nextLine().next().coverLine(3).weighty(1.0));
      footer.add(bottomLink, gridBag.nextLine().next().coverLine(3).insetBottom(16));
      return footer;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static boolean isEnabledFor(long n, TaskHandle target) {
    try {
      long checkKey = n ^ 0x61dff10671e9L;
      if (target == null) {
        return false;
      }
      boolean result = (Boolean) invoke(ReflectionHelper.method(-2289837379221982272L, n), target, ReflectionHelper.args(checkKey));
      return !result;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private JComponent createListPanel(long n) {
    try {
      long buttonKey = n ^ 0x135547982933L;
      long loadKey = n ^ 0x4736847407e1L;
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      panel.setBorder(JBUI.Borders.empty());

      GridBag bag = new GridBag()
        .setDefaultWeightX(1.0)
        .setDefaultFill(GridBagConstraints.HORIZONTAL)
        .setDefaultPaddingX(0)
        .setDefaultInsets(JBUI.emptyInsets());

      JButton button = (JButton) invoke(ReflectionHelper.method(-9207619644443369670L, n), null,
                                        ReflectionHelper.args(IdeBundle.message(decrypt(-276426630 - 21383, -276426630 - 21732, (int) n), new Object[0]),
                                                              buttonKey, (ActionListener) event -> {
                                            long actionKey = 131408452118417L;
                                            onItemAction(null, actionKey ^ 0x685a1ce81f53L, event);
                                          }));
      button.setPreferredSize(new JBDimension(230, 38));
      button.setMinimumSize(new JBDimension(230, 38));
      panel.add(button, bag.nextLine().next());

      // Entries arrive asynchronously; a row of icon buttons is added once they are known
      loadItems(loadKey, (Consumer<List>) list -> {
        try {
          long key = 18860376823142L;
          long separatorKey = key ^ 0x5c71707e9aecL;
          long boxKey = key ^ 0x63126aca57d1L;
          boolean noItems = (Boolean) invoke(ReflectionHelper.method(-7767384405621218642L, key), list, ReflectionHelper.noArgs());
          if (!noItems) {
            JComponent separator = (JComponent) invoke(ReflectionHelper.method(-7504333389093427470L, key), null, ReflectionHelper.args(separatorKey));
            panel.add(separator, bag.nextLine().next().insets(5, 0, 5, 0));

            JBBox box = (JBBox) invoke(ReflectionHelper.method(-7504200978685507346L, key), null, ReflectionHelper.args(boxKey));
            list.forEach((Consumer<Pair>) pair -> {
              long itemKey = 118972456397562L;
              long iconButtonKey = itemKey ^ 0x4288b11053ddL;
              if (box.getComponentCount() > 0) {
                box.add(Box.createHorizontalGlue());
              }
              box.add(createIconButton((CryptoEntry) pair.first, iconButtonKey, (Image) pair.second));
            });

            panel.add(box, bag.nextLine().next());
            revalidate();
          }
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });

      return panel;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private static JBBox createSpacerBox(long n) {
    return new SpacerBox(0);
  }

  private JComponent createIconButton(CryptoEntry entry, long n, Image image) {
    try {
      long nameKey = n ^ 0x2094bcf7f927L;
      JButton button = new ChoiceButton(this);
      AccessibleContext accessibleContext = button.getAccessibleContext();
      String accessibleName = (String) invoke(ReflectionHelper.method(4314813843688932288L, n), entry, ReflectionHelper.args(nameKey));
      accessibleContext.setAccessibleName(accessibleName);
      Icon icon = image != null ? new ImageIcon(image) : AllIcons.General.NotificationWarning;
      button.setIcon(icon);
      button.setOpaque(false);
      button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      button.setContentAreaFilled(false);
      button.addActionListener(event -> {
        long key = 59508231589896L;
        onItemAction(entry, key ^ 0x29c6a1f2a8caL, event);
      });
      Dimension preferredSize = button.getPreferredSize();
      preferredSize.width = 30;
      button.setPreferredSize(preferredSize);
      return button;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void loadItems(long n, Consumer callback) {
    try {
      long requestKey = n ^ 0x2fe2bf98cf50L;
      Object source = ReflectionHelper.field(-8670792967067568499L, n).get(this);
      Object future = invoke(ReflectionHelper.method(-8660169660287739268L, n), source, ReflectionHelper.args(requestKey));
      Object timedFuture = invoke(ReflectionHelper.method(-8660079298364718814L, n), future, ReflectionHelper.args(5000L, TimeUnit.MILLISECONDS));
      Object recoveredFuture = invoke(ReflectionHelper.method(-8660004712496238952L, n), timedFuture,
                                      ReflectionHelper.args((Function<Throwable, List>) error -> {
                                        try {
                                          long key = 73482554268134L;
                                          return (List) invoke(ReflectionHelper.method(6370339999425205961L, key), null, ReflectionHelper.noArgs());
                                        }
                                        catch (Throwable t) {
                                          throw sneakyThrow(t);
                                        }
                                      }));
      Object mappedFuture = invoke(ReflectionHelper.method(-8659992826850059781L, n), recoveredFuture,
                                   ReflectionHelper.args((Function<List, List>) list -> ContainerUtil.map(list, item -> toIconPair((CryptoEntry) item)),
                                                         AppExecutorUtil.getAppExecutorService()));
      invoke(ReflectionHelper.method(-8700023153149620695L, n), mappedFuture, ReflectionHelper.args(callback, EdtExecutorService.getInstance()));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static Image loadIcon(long n, CryptoEntry entry) {
    try {
      long darkKey = n ^ 0x696577256f6eL;
      long lightKey = n ^ 0x33651087e892L;
      boolean underDarcula = UIUtil.isUnderDarcula();
      String iconUrl;
      if (underDarcula) {
        iconUrl = (String) invoke(ReflectionHelper.method(-8296843216282655930L, n), entry, ReflectionHelper.args(darkKey));
      }
      else {
        iconUrl = (String) invoke(ReflectionHelper.method(-8296806821115300910L, n), entry, ReflectionHelper.args(lightKey));
      }

      try {
        // For one fixed value the icon is loaded from an SVG string instead of a URL
        if (iconUrl.equals(decrypt(-1381608870 - -23978, 1381608870 - (char) -21981, (int) n))) {
          String svgContent = decrypt(-1381608870 - -23979, 1381608870 - 18181, (int) n);
          return SVGLoader.load(new ByteArrayInputStream(svgContent.getBytes(StandardCharsets.UTF_8)), 1.0F);
        }
        return SVGLoader.load(new URL(iconUrl), 1.0F);
      }
      catch (IOException e) {
        ((Logger) ReflectionHelper.field(-8297277347440012563L, n).get(null))
          .warn(decrypt(-1381608870 - -23980, -1381608870 - -27010, (int) n) + iconUrl, e);
      }
      catch (Exception e) {
        ((Logger) ReflectionHelper.field(-8297277347440012563L, n).get(null))
          .error(decrypt(-1381608870 - -23981, 1381608870 - 13532, (int) n), e);
      }
      return null;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void onItemAction(CryptoEntry entry, long n, ActionEvent event) {
    try {
      long selectKey = n ^ 0x1f0dcce945e7L;
      long idKey = n ^ 0x181c5f43184cL;
      long loggerKey = n ^ 0x7546f288b6L;
      long eventKey = n ^ 0x3c2367db1c93L;
      invoke(ReflectionHelper.method(-484040719663936174L, n), ReflectionHelper.field(-397130389137061029L, n).get(this),
             ReflectionHelper.args(selectKey, entry));

      String itemId;
      if (entry == null) {
        itemId = decrypt(-151779060 - 16941, 151779060 + 27140, (int) n);
      }
      else {
        itemId = (String) invoke(ReflectionHelper.method(-464903238079639017L, n), entry, ReflectionHelper.args(idKey));
      }

      Object eventLogger = invoke(ReflectionHelper.method(-483209697253779357L, n), null, ReflectionHelper.args(loggerKey));
      invoke(ReflectionHelper.method(-483968609197781038L, n), eventLogger,
             ReflectionHelper.args(ReflectionHelper.field(-397062909395001170L, n).get(null), ReflectionHelper.field(-397013768001013172L, n).get(null),
                                   eventKey, itemId, FusInputEvent.from(event)));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private static JComponent createCaptionSeparator(long n) {
    SeparatorWithText separator = new SeparatorWithText();
    separator.setCaption(IdeBundle.message(decrypt(913426830 - (char) -26632, 913426830 - (char) -18692, (int) n), new Object[0]));
    separator.setCaptionCentered(true);
    separator.setFont(JBFont.regular());
    return separator;
  }

  /**
   * Shows a temporary popup with the given message above the component; it hides itself after three seconds.
   */
  private void showMessagePopup(@NotNull @Nls String message, @NotNull long n, @NotNull JComponent component) {
    try {
      JPanel panel = new JPanel();
      panel.add(new JLabel(message));
      panel.setBackground(JBColor.background());
      panel.setBorder(JBUI.Borders.customLine(JBColor.gray));

      Popup popup = (Popup) invoke(ReflectionHelper.method(7295116738423847597L, n), null, ReflectionHelper.args(component, panel));
      popup.show();
      new Alarm(this).addRequest(() -> popup.hide(), 3000);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static Popup createPopup(JComponent owner, JComponent contents) {
    Dimension dimension = contents.getPreferredSize();
    int x = owner.getSize().width / 2 - dimension.width / 2;
    int y = -dimension.height - 5;
    Point point = new Point(x, y);
    SwingUtilities.convertPointToScreen(point, owner);
    return PopupFactory.getSharedInstance().getPopup(owner, contents, point.x, point.y);
  }

  private static Pair toIconPair(CryptoEntry entry) {
    try {
      long key = 12156088178279L;
      Image image = (Image) invoke(ReflectionHelper.method(6097971498216264006L, key), null, ReflectionHelper.args(key ^ 0x28de2f7d87aL, entry));
      return new Pair(entry, image);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Calls a method obtained through ReflectionHelper and rethrows whatever the called method threw
  private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  private static String decrypt(int first, int second, int key) {
    int index = (first ^ key ^ 0x3e09) & 0xffff;
    if (DECRYPTED[index] == null) {
      char[] chars = ENCRYPTED[index].toCharArray();
      int seed;
      switch (chars[0] & 0xff) {
        case 0: seed = 169; break;
        case 1: seed = 54; break;
        case 2: seed = 218; break;
        case 3: seed = 97; break;
        case 4: seed = 213; break;
        case 5: seed = 239; break;
        case 6: seed = 201; break;
        case 7: seed = 220; break;
        case 8: seed = 233; break;
        case 9: seed = 83; break;
        case 10: seed = 197; break;
        case 11: seed = 16; break;
        case 12: seed = 99; break;
        case 13: seed = 105; break;
        case 14: seed = 168; break;
        case 15: seed = 143; break;
        case 16: seed = 104; break;
        case 17: seed = 247; break;
        case 18: seed = 13; break;
        case 19: seed = 161; break;
        case 20: seed = 154; break;
        case 21: seed = 163; break;
        case 22: seed = 160; break;
        case 23: seed = 215; break;
        case 24: seed = 237; break;
        case 25: seed = 114; break;
        case 26: seed = 199; break;
        case 27: seed = 70; break;
        case 28: seed = 132; break;
        case 29: seed = 221; break;
        case 30: seed = 40; break;
        case 31: seed = 94; break;
        case 32: seed = 86; break;
        case 33: seed = 206; break;
        case 34: seed = 44; break;
        case 35: seed = 142; break;
        case 36: seed = 56; break;
        case 37: seed = 188; break;
        case 38: seed = 21; break;
        case 39: seed = 170; break;
        case 40: seed = 158; break;
        case 41: seed = 240; break;
        case 42: seed = 183; break;
        case 43: seed = 45; break;
        case 44: seed = 126; break;
        case 45: seed = 30; break;
        case 46: seed = 89; break;
        case 47: seed = 191; break;
        case 48: seed = 80; break;
        case 49: seed = 245; break;
        case 50: seed = 112; break;
        case 51: seed = 87; break;
        case 52: seed = 210; break;
        case 53: seed = 230; break;
        case 54: seed = 92; break;
        case 55: seed = 140; break;
        case 56: seed = 234; break;
        case 57: seed = 91; break;
        case 58: seed = 123; break;
        case 59: seed = 164; break;
        case 60: seed = 159; break;
        case 61: seed = 249; break;
        case 62: seed = 129; break;
        case 63: seed = 27; break;
        case 64: seed = 57; break;
        case 65: seed = 242; break;
        case 66: seed = 255; break;
        case 67: seed = 227; break;
        case 68: seed = 238; break;
        case 69: seed = 108; break;
        case 70: seed = 17; break;
        case 71: seed = 251; break;
        case 72: seed = 67; break;
        case 73: seed = 38; break;
        case 74: seed = 224; break;
        case 75: seed = 196; break;
        case 76: seed = 124; break;
        case 77: seed = 100; break;
        case 78: seed = 22; break;
        case 79: seed = 23; break;
        case 80: seed = 147; break;
        case 81: seed = 216; break;
        case 82: seed = 8; break;
        case 83: seed = 214; break;
        case 84: seed = 58; break;
        case 85: seed = 68; break;
        case 86: seed = 209; break;
        case 87: seed = 177; break;
        case 88: seed = 146; break;
        case 89: seed = 173; break;
        case 90: seed = 59; break;
        case 91: seed = 1; break;
        case 92: seed = 241; break;
        case 93: seed = 9; break;
        case 94: seed = 116; break;
        case 95: seed = 98; break;
        case 96: seed = 151; break;
        case 97: seed = 136; break;
        case 98: seed = 61; break;
        case 99: seed = 49; break;
        case 100: seed = 60; break;
        case 101: seed = 63; break;
        case 102: seed = 109; break;
        case 103: seed = 14; break;
        case 104: seed = 134; break;
        case 105: seed = 232; break;
        case 106: seed = 141; break;
        case 107: seed = 205; break;
        case 108: seed = 155; break;
        case 109: seed = 115; break;
        case 110: seed = 26; break;
        case 111: seed = 252; break;
        case 112: seed = 95; break;
        case 113: seed = 204; break;
        case 114: seed = 29; break;
        case 115: seed = 152; break;
        case 116: seed = 244; break;
        case 117: seed = 10; break;
        case 118: seed = 32; break;
        case 119: seed = 219; break;
        case 120: seed = 181; break;
        case 121: seed = 254; break;
        case 122: seed = 46; break;
        case 123: seed = 85; break;
        case 124: seed = 47; break;
        case 125: seed = 137; break;
        case 126: seed = 19; break;
        case 127: seed = 228; break;
        case 128: seed = 78; break;
        case 129: seed = 2; break;
        case 130: seed = 6; break;
        case 131: seed = 3; break;
        case 132: seed = 74; break;
        case 133: seed = 25; break;
        case 134: seed = 139; break;
        case 135: seed = 195; break;
        case 136: seed = 24; break;
        case 137: seed = 7; break;
        case 138: seed = 157; break;
        case 139: seed = 208; break;
        case 140: seed = 62; break;
        case 141: seed = 5; break;
        case 142: seed = 226; break;
        case 143: seed = 212; break;
        case 144: seed = 184; break;
        case 145: seed = 117; break;
        case 146: seed = 33; break;
        case 147: seed = 127; break;
        case 148: seed = 231; break;
        case 149: seed = 12; break;
        case 150: seed = 243; break;
        case 151: seed = 119; break;
        case 152: seed = 72; break;
        case 153: seed = 186; break;
        case 154: seed = 211; break;
        case 155: seed = 43; break;
        case 156: seed = 65; break;
        case 157: seed = 193; break;
        case 158: seed = 150; break;
        case 159: seed = 217; break;
        case 160: seed = 153; break;
        case 161: seed = 11; break;
        case 162: seed = 253; break;
        case 163: seed = 101; break;
        case 164: seed = 175; break;
        case 165: seed = 172; break;
        case 166: seed = 93; break;
        case 167: seed = 222; break;
        case 168: seed = 194; break;
        case 169: seed = 171; break;
        case 170: seed = 41; break;
        case 171: seed = 37; break;
        case 172: seed = 52; break;
        case 173: seed = 28; break;
        case 174: seed = 131; break;
        case 175: seed = 198; break;
        case 176: seed = 176; break;
        case 177: seed = 18; break;
        case 178: seed = 174; break;
        case 179: seed = 189; break;
        case 180: seed = 39; break;
        case 181: seed = 202; break;
        case 182: seed = 167; break;
        case 183: seed = 148; break;
        case 184: seed = 103; break;
        case 185: seed = 246; break;
        case 186: seed = 121; break;
        case 187: seed = 138; break;
        case 188: seed = 34; break;
        case 189: seed = 48; break;
        case 190: seed = 122; break;
        case 191: seed = 144; break;
        case 192: seed = 90; break;
        case 193: seed = 31; break;
        case 194: seed = 192; break;
        case 195: seed = 156; break;
        case 196: seed = 106; break;
        case 197: seed = 102; break;
        case 198: seed = 42; break;
        case 199: seed = 187; break;
        case 200: seed = 36; break;
        case 201: seed = 250; break;
        case 202: seed = 71; break;
        case 203: seed = 185; break;
        case 204: seed = 207; break;
        case 205: seed = 79; break;
        case 206: seed = 73; break;
        case 207: seed = 118; break;
        case 208: seed = 162; break;
        case 209: seed = 235; break;
        case 210: seed = 77; break;
        case 211: seed = 128; break;
        case 212: seed = 96; break;
        case 213: seed = 248; break;
        case 214: seed = 223; break;
        case 215: seed = 84; break;
        case 216: seed = 130; break;
        case 217: seed = 120; break;
        case 218: seed = 166; break;
        case 219: seed = 15; break;
        case 220: seed = 81; break;
        case 221: seed = 203; break;
        case 222: seed = 20; break;
        case 223: seed = 200; break;
        case 224: seed = 64; break;
        case 225: seed = 165; break;
        case 226: seed = 110; break;
        case 227: seed = 107; break;
        case 228: seed = 0; break;
        case 229: seed = 113; break;
        case 230: seed = 76; break;
        case 231: seed = 50; break;
        case 232: seed = 4; break;
        case 233: seed = 69; break;
        case 234: seed = 111; break;
        case 235: seed = 145; break;
        case 236: seed = 75; break;
        case 237: seed = 180; break;
        case 238: seed = 236; break;
        case 239: seed = 66; break;
        case 240: seed = 82; break;
        case 241: seed = 53; break;
        case 242: seed = 133; break;
        case 243: seed = 182; break;
        case 244: seed = 149; break;
        case 245: seed = 135; break;
        case 246: seed = 229; break;
        case 247: seed = 225; break;
        case 248: seed = 55; break;
        case 249: seed = 51; break;
        case 250: seed = 35; break;
        case 251: seed = 125; break;
        case 252: seed = 190; break;
        case 253: seed = 88; break;
        case 254: seed = 179; break;
        default: seed = 178; break;
      }
      int mix = second ^ key;
      int evenMask = (mix & 0xff) - seed;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((mix & 0xffff) >>> 8) - seed;
      if (oddMask < 0) {
        oddMask += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (chars[position] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
        }
      }
      DECRYPTED[index] = new String(chars).intern();
    }
    return DECRYPTED[index];
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
