package com.intellij.ide.license.ui;

import com.intellij.account.Account;
import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.license.Connection;
import com.intellij.ide.dialogs.DialogCallbacks;
import com.intellij.ide.remote.ActionItem;
import com.intellij.ide.license.dialogs.ui.ConsentView;
import com.intellij.ide.license.ui.model.RemoteCard;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfirmationPanel extends ConsentView<RemoteCard> {
  @NotNull
  private final DialogCallbacks host;
  @NotNull
  private final Connection presenter;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;
  // Per-string shift, selected by the low byte of the first encoded char
  private static final int[] DECODE_SHIFTS = {
    148, 196, 238, 80, 12, 68, 204, 251, 228, 154,
    160, 81, 105, 186, 136, 194, 222, 110, 233, 83,
    15, 255, 11, 139, 131, 101, 149, 206, 120, 111,
    223, 168, 121, 229, 9, 41, 99, 125, 87, 62,
    164, 63, 145, 24, 199, 8, 21, 231, 73, 59,
    162, 221, 26, 132, 43, 2, 178, 52, 158, 14,
    35, 138, 217, 171, 143, 17, 100, 78, 106, 58,
    118, 210, 29, 37, 79, 173, 122, 96, 167, 166,
    202, 243, 252, 190, 197, 94, 254, 112, 142, 39,
    6, 247, 95, 84, 211, 115, 214, 70, 130, 76,
    72, 240, 244, 49, 126, 182, 40, 133, 77, 90,
    18, 253, 124, 212, 123, 241, 230, 213, 75, 227,
    242, 140, 248, 207, 36, 176, 51, 209, 218, 104,
    31, 195, 150, 92, 151, 220, 32, 42, 69, 129,
    172, 1, 86, 156, 25, 65, 153, 237, 30, 137,
    117, 102, 193, 250, 34, 88, 45, 192, 157, 66,
    109, 191, 216, 152, 85, 181, 141, 200, 0, 146,
    19, 22, 82, 10, 225, 144, 215, 67, 4, 219,
    5, 175, 91, 38, 48, 163, 27, 232, 13, 103,
    246, 119, 188, 147, 187, 16, 198, 128, 245, 189,
    116, 64, 185, 177, 249, 159, 7, 165, 208, 179,
    234, 114, 226, 3, 23, 224, 113, 184, 161, 55,
    134, 174, 57, 108, 71, 89, 107, 61, 170, 155,
    53, 46, 236, 205, 127, 56, 93, 203, 74, 201,
    28, 44, 50, 135, 239, 183, 169, 47, 97, 235,
    20, 54, 33, 98, 60, 180
  };

  static {
    // Unpacks the encoded string table from two blocks of length-prefixed chunks
    final String[] strings = new String[12];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\r';
    int position = -1;
    int seed = 79;
    boolean lastBlock = false;
    while (true) {
      position++;
      final char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        final int mask;
        switch (index % 7) {
          case 0:
            mask = 10;
            break;
          case 1:
            mask = 108;
            break;
          case 2:
            mask = 46;
            break;
          case 3:
            mask = 96;
            break;
          case 4:
            mask = 70;
            break;
          case 5:
            mask = 2;
            break;
          default:
            mask = 79;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u0007';
      position = -1;
      seed = 71;
      lastBlock = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[12];
  }

  ConfirmationPanel(@NotNull final RemoteCard remoteCard, @NotNull final long role,
                    @NotNull final DialogCallbacks dialogCallbacks) {
    super(role ^ 0x672b8c9a7a93L, remoteCard);
    try {
      this.host = dialogCallbacks;
      final Object[] sourceArgs = ReflectionHelper.args(role ^ 0x326361f8341bL);
      final Object source = invoke(ReflectionHelper.method(-3110804770014477122L, role), null, sourceArgs);
      final Object[] connectionArgs = ReflectionHelper.args(role ^ 0x30025dd4b6fbL);
      this.presenter = (Connection) invoke(ReflectionHelper.method(-3110625273377638290L, role), source, connectionArgs);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  @NotNull
  protected JPanel createContentPanel(final long role) {
    try {
      final long listenerKey = role ^ 0x497b7bb53a34L;
      final Object[] panelArgs = ReflectionHelper.args(role ^ 0x3e9f6e349bcL);
      final JBPanel result = (JBPanel) invoke(ReflectionHelper.method(3036234009895084159L, role), null, panelArgs);

      // Each listener rebuilds the panel when the card state changes
      final RemoteCard actionCard = (RemoteCard) ReflectionHelper.field(3037523344524314389L, role).get(this);
      final Object[] actionListenerArgs = ReflectionHelper.args(ReflectionHelper.field(3027808954100941698L, role).get(null), listenerKey,
          (Consumer<ActionItem>) (remoteActionItem -> {
            try {
              final long key = 6508390910458L;
              final Object[] rebuildArgs = ReflectionHelper.args(key ^ 0x1b75a11de161L, result);
              invoke(ReflectionHelper.method(739105883262493916L, key), this, rebuildArgs);
            } catch (Throwable thrown) {
              throw rethrow(thrown);
            }
          }));
      invoke(ReflectionHelper.method(3029855876827882045L, role), actionCard, actionListenerArgs);

      final RemoteCard infoCard = (RemoteCard) ReflectionHelper.field(3037523344524314389L, role).get(this);
      final Object[] infoListenerArgs = ReflectionHelper.args(ReflectionHelper.field(3043805932433011204L, role).get(null), listenerKey,
          (Consumer<ActivationInfo>) (activationInfo -> {
            try {
              final long key = 76290147309647L;
              final Object[] rebuildArgs = ReflectionHelper.args(key ^ 0x5bfc5468b0d4L, result);
              invoke(ReflectionHelper.method(6626084140967425385L, key), this, rebuildArgs);
            } catch (Throwable thrown) {
              throw rethrow(thrown);
            }
          }));
      invoke(ReflectionHelper.method(3029855876827882045L, role), infoCard, infoListenerArgs);

      final RemoteCard flagCard = (RemoteCard) ReflectionHelper.field(3037523344524314389L, role).get(this);
      final Object[] flagListenerArgs = ReflectionHelper.args(ReflectionHelper.field(3166425332292670594L, role).get(null), listenerKey,
          (Consumer<Boolean>) (aBoolean -> {
            try {
              final long key = 6726820970033L;
              final Object[] rebuildArgs = ReflectionHelper.args(key ^ 0x1880ce8fd6aaL, result);
              invoke(ReflectionHelper.method(4434593280789910295L, key), this, rebuildArgs);
            } catch (Throwable thrown) {
              throw rethrow(thrown);
            }
          }));
      invoke(ReflectionHelper.method(3029855876827882045L, role), flagCard, flagListenerArgs);

      return result;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void buildPanel(@NotNull final long role, @NotNull final JPanel jPanel) {
    try {
      final long stateKey = role ^ 0x2abb7afac7b8L;
      final int[] indices = ArrayHelper.getIndices();

      final Object itemSource;
      if (indices != null) {
        itemSource = jPanel;
      } else {
        final RemoteCard remoteActionItem = (RemoteCard) ReflectionHelper.field(-1521570579062601776L, role).get(this);
        final Object[] itemArgs = ReflectionHelper.args(ReflectionHelper.field(-1530721609194486969L, role).get(null), stateKey);
        itemSource = invoke(ReflectionHelper.method(-1525357088258827700L, role), remoteActionItem, itemArgs);
      }
      final ActionItem actionItem = (ActionItem) itemSource;

      final RemoteCard infoCard = (RemoteCard) ReflectionHelper.field(-1521570579062601776L, role).get(this);
      final Object[] infoArgs = ReflectionHelper.args(ReflectionHelper.field(-1515182394951814463L, role).get(null), stateKey);
      final ActivationInfo activationInfo = (ActivationInfo) invoke(ReflectionHelper.method(-1525357088258827700L, role), infoCard, infoArgs);

      final RemoteCard flagCard = (RemoteCard) ReflectionHelper.field(-1521570579062601776L, role).get(this);
      final Object[] flagArgs = ReflectionHelper.args(ReflectionHelper.field(-1498467300502170553L, role).get(null), stateKey);
      final Boolean boolean1 = (Boolean) invoke(ReflectionHelper.method(-1525357088258827700L, role), flagCard, flagArgs);

      final Object[] handlerArgs = ReflectionHelper.args(role ^ 0x4bd4a357c180L);
      final Account.CompletionHandler action = (Account.CompletionHandler) invoke(ReflectionHelper.method(-1531161722229523139L, role), actionItem, handlerArgs);

      if (indices == null) {
        if (action == null) {
          return;
        }
        jPanel.removeAll();
      }

      final GroupLayout layout = new GroupLayout(jPanel);
      jPanel.setLayout(layout);
      final GroupLayout.ParallelGroup parallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
      final GroupLayout.SequentialGroup sequentialGroup = layout.createSequentialGroup();
      layout.setHorizontalGroup(parallelGroup);
      layout.setVerticalGroup(sequentialGroup);
      final LicenseItemPanel panel = new LicenseItemPanel((DialogCallbacks) ReflectionHelper.field(-1503830870667739953L, role).get(this), role ^ 0x11cee731430dL);

      final Object[] itemPanelArgs = ReflectionHelper.args(activationInfo, role ^ 0x60f211fa8f5aL);
      final Object itemBuilder = invoke(ReflectionHelper.method(-1563336976124177099L, role), panel, itemPanelArgs);
      final Object[] fontArgs = ReflectionHelper.args(JBFont.regular().biggerOn(7.0F), role ^ 0x51b36958a044L);
      final Object styledBuilder = invoke(ReflectionHelper.method(-1503719294701874980L, role), itemBuilder, fontArgs);
      final Object[] firstStepArgs = ReflectionHelper.args(role ^ 0x493c86e02acdL);
      final Object firstStep = invoke(ReflectionHelper.method(-1503674393438969573L, role), styledBuilder, firstStepArgs);
      final Object[] secondStepArgs = ReflectionHelper.args(role ^ 0x36c01474a7e8L);
      final Object secondStep = invoke(ReflectionHelper.method(-1504183724521217151L, role), firstStep, secondStepArgs);
      final Object[] componentArgs = ReflectionHelper.args(role ^ 0x26944e19fa37L, action);
      final JComponent component = (JComponent) invoke(ReflectionHelper.method(-1563385275088553146L, role), secondStep, componentArgs);

      parallelGroup.addComponent(component);
      sequentialGroup.addComponent(component).addGap(JBUI.scale(18));
      if (indices != null) {
        return;
      }

      if (boolean1) {
        final Object activateSource = ReflectionHelper.field(-1503373152940364367L, role).get(this);
        final Object[] activateArgs = ReflectionHelper.args(activationInfo, role ^ 0x2ba2e34c60c6L);
        final Object callToActivate = invoke(ReflectionHelper.method(-1546267599251572128L, role), activateSource, activateArgs);
        final Object[] rightButtonArgs = ReflectionHelper.args(role ^ 0x49ac709e9685L, callToActivate);
        final JButton rightButton = (JButton) invoke(ReflectionHelper.method(-1562784083656138449L, role), this, rightButtonArgs);
        rightButton.addActionListener(actionEvent -> {
          try {
            final long key = 91483884625281L;
            final long activateKey = key ^ 0x3d5f04ab39ceL;
            final RemoteCard remoteCard = (RemoteCard) ReflectionHelper.field(2303598030033662666L, key).get(this);
            final Object[] activateCallArgs = ReflectionHelper.args(activateKey);
            invoke(ReflectionHelper.method(2178099607963838075L, key), remoteCard, activateCallArgs);
          } catch (Throwable thrown) {
            throw rethrow(thrown);
          }
        });

        final Object ignoreSource = ReflectionHelper.field(-1503373152940364367L, role).get(this);
        final Object[] ignoreArgs = ReflectionHelper.args(activationInfo, role ^ 0x3a1526994364L);
        final Object callToIgnore = invoke(ReflectionHelper.method(-1546669823059137337L, role), ignoreSource, ignoreArgs);
        final Object[] ignoreButtonArgs = ReflectionHelper.args(role ^ 0x49ac709e9685L, callToIgnore);
        final JButton ignoreButton = (JButton) invoke(ReflectionHelper.method(-1562784083656138449L, role), this, ignoreButtonArgs);
        ignoreButton.addActionListener(actionEvent -> {
          try {
            final long key = 120702264792439L;
            final Object[] confirmCallArgs = ReflectionHelper.args(key ^ 0x245263aa2dfaL,
                ReflectionHelper.field(-2968678561470152413L, key).get(this), activationInfo);
            invoke(ReflectionHelper.method(-2968766960022656833L, key), this, confirmCallArgs);
          } catch (Throwable thrown) {
            throw rethrow(thrown);
          }
        });

        parallelGroup.addGroup(layout.createSequentialGroup().addComponent(rightButton).addGap(JBUI.scale(16)).addComponent(ignoreButton));
        sequentialGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rightButton).addComponent(ignoreButton));
      }

      jPanel.revalidate();
      jPanel.repaint();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void confirmAction(@NotNull final long role, @NotNull @Nullable final DialogCallbacks callbacks,
                             @Nullable final ActivationInfo info) {
    try {
      final int[] indices = ArrayHelper.getIndices();

      final Object actionSource;
      if (indices != null) {
        actionSource = callbacks;
      } else {
        final RemoteCard card = (RemoteCard) ReflectionHelper.field(-363634243614025786L, role).get(this);
        final Object[] actionArgs = ReflectionHelper.args(ReflectionHelper.field(-362810495709188233L, role).get(null), role ^ 0x7db0cd84d7aeL);
        actionSource = invoke(ReflectionHelper.method(-377597835655558566L, role), card, actionArgs);
      }
      final String yesAction = (String) actionSource;

      if (role < 0L) {
        return;
      }

      if (indices == null) {
        final Object titleSource = ReflectionHelper.field(-345469720694129241L, role).get(this);
        final Object[] titleArgs = ReflectionHelper.args(role ^ 0x15353aa1be7aL, info);
        final String alertTitle = (String) invoke(ReflectionHelper.method(-387562842458268549L, role), titleSource, titleArgs);
        final Object messageSource = ReflectionHelper.field(-345469720694129241L, role).get(this);
        final Object[] messageArgs = ReflectionHelper.args(info, yesAction, role ^ 0x5832d386cd0aL);
        final String alertMessage = (String) invoke(ReflectionHelper.method(-387326944108338045L, role), messageSource, messageArgs);
        final MessageDialogBuilder.YesNo dialog = MessageDialogBuilder.yesNo(alertTitle, alertMessage);

        final Object[] providerArgs = ReflectionHelper.args(role ^ 0xbebbdc41928L);
        final Object provider = invoke(ReflectionHelper.method(-439371427396818547L, role), null, providerArgs);
        final Object[] textSourceArgs = ReflectionHelper.args(role ^ 0x98a81e89bc8L);
        final Object textSource = invoke(ReflectionHelper.method(-439119364604226211L, role), provider, textSourceArgs);
        final Object[] yesLabelArgs = ReflectionHelper.args(info, role ^ 0x6d1e91e75372L);
        final String yesLabel = (String) invoke(ReflectionHelper.method(-387510820914823983L, role), textSource, yesLabelArgs);
        final MessageDialogBuilder.YesNo yesText = (MessageDialogBuilder.YesNo) dialog.yesText(yesLabel);

        final Object[] noLabelArgs = ReflectionHelper.args(decode(-1278718920 - 1252, -1278718920 - -7214, (int) role),
            role ^ 0x4180281e852aL, new Object[0]);
        final String noLabel = (String) invoke(ReflectionHelper.method(-444605652410035625L, role), null, noLabelArgs);
        final boolean ok = ((MessageDialogBuilder.YesNo) yesText.noText(noLabel)).ask(this);

        if (!(ok)) {
          return;
        }
      }

      final RemoteCard remoteCard = (RemoteCard) ReflectionHelper.field(-363634243614025786L, role).get(this);
      final Object[] confirmArgs = ReflectionHelper.args(role ^ 0x45b5b6ba470eL);
      invoke(ReflectionHelper.method(-344724177360175620L, role), remoteCard, confirmArgs);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static String decode(final int id, final int seed, final int key) {
    final int index = (id ^ key ^ 0xffffbfd9) & 0xffff;
    if (decodedStrings[index] == null) {
      final char[] chars = encodedStrings[index].toCharArray();
      final int shift = DECODE_SHIFTS[chars[0] & 0xff];
      final int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  // Unwraps the target exception of a reflective call
  private static Object invoke(final Method method, final Object target, final Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
