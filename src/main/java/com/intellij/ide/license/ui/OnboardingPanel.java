package com.intellij.ide.license.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.dialogs.ActionTitle;
import com.intellij.ide.dialogs.DialogCallbacks;
import com.intellij.ide.license.dialogs.ui.ConsentView;
import com.intellij.ide.remote.ActionHost;
import com.intellij.ide.remote.BindingSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A panel with a header area and a content area, both stacked vertically.
 * Each area is rebuilt through callbacks registered on the host.
 */
class OnboardingPanel extends AbstractHostPanel<ActionHost> implements ExternalLinkHandler {
  @NotNull
  private final DialogCallbacks presenter;

  @NotNull
  private final JComponent primaryComponent;

  @NotNull
  private final JComponent secondaryComponent;

  @NotNull
  private final Disposable disposable;

  /**
   * Constructs a new {@link OnboardingPanel}.
   *
   * @param guid the guid
   * @param host the host
   * @param presenter the presenter
   */
  OnboardingPanel(@NotNull final long guid, @NotNull final ActionHost host, @NotNull final DialogCallbacks presenter) throws IllegalAccessException {
    super((ActionTitle) ReflectionHelper.field(830572794075995363L, guid).get(null), guid ^ 0x65b7b61b3441L, host);
    if (host == null) {
      OnboardingPanel.throwFormattedError(0);
    }
    if (presenter == null) {
      OnboardingPanel.throwFormattedError(1);
    }
    try {
      Object[] primaryArguments = ReflectionHelper.args(guid ^ 0x661fdef9bd3eL);
      Method primaryFactory = ReflectionHelper.method(732662596535373371L, guid);
      this.primaryComponent = (JComponent) invokeUnwrapped(primaryFactory, null, primaryArguments);
      Object[] secondaryArguments = ReflectionHelper.args(guid ^ 0x6bc40d0019e8L);
      Method secondaryFactory = ReflectionHelper.method(732581254674377657L, guid);
      this.secondaryComponent = (JComponent) invokeUnwrapped(secondaryFactory, null, secondaryArguments);
      this.disposable = Disposer.newDisposable();
      this.presenter = presenter;
      ((JComponent) ReflectionHelper.field(732434781781543094L, guid).get(this)).setBorder(JBUI.Borders.empty(8, 40, 0, 40));
      ((JComponent) ReflectionHelper.field(732787331859457660L, guid).get(this)).setBorder(JBUI.Borders.empty(0, 4));
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      GroupLayout.SequentialGroup horiz = layout.createSequentialGroup();
      GroupLayout.SequentialGroup vert = layout.createSequentialGroup();
      layout.setHorizontalGroup(horiz);
      layout.setVerticalGroup(vert);
      Object[] headerArguments = ReflectionHelper.args(guid ^ 0x64dd7a005f6bL);
      Method headerBuilder = ReflectionHelper.method(732725425974425765L, guid);
      invokeUnwrapped(headerBuilder, this, headerArguments);
      Object[] contentArguments = ReflectionHelper.args(guid ^ 0x15a4fc3a73e4L);
      Method contentBuilder = ReflectionHelper.method(732914156665086137L, guid);
      invokeUnwrapped(contentBuilder, this, contentArguments);
      horiz.addGap(JBUI.scale(4)).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent((JComponent) ReflectionHelper.field(732434781781543094L, guid).get(this)).addComponent((JComponent) ReflectionHelper.field(732787331859457660L, guid).get(this))).addGap(JBUI.scale(4));
      vert.addComponent((JComponent) ReflectionHelper.field(732434781781543094L, guid).get(this), GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent((JComponent) ReflectionHelper.field(732787331859457660L, guid).get(this));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Does nothing.
   *
   * @param guid the guid
   */
  @Override
  void init(final long guid) {
  }

  /**
   * Disposes the panel's disposable and detaches the panel.
   */
  @Override
  public void removeNotify() {
    try {
      Disposer.dispose((Disposable) ReflectionHelper.field(8680471374597728091L, 101597625482163L).get(this));
      super.removeNotify();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Forwards the call to the host.
   *
   * @param guid the guid
   */
  @Override
  public void advance(final long guid) {
    try {
      long key = guid ^ 0x1ea08b6b9f64L;
      ActionHost host = (ActionHost) ReflectionHelper.field(3469814630434675989L, guid).get(this);
      Object[] arguments = ReflectionHelper.args(key);
      Method next = ReflectionHelper.method(3575274851216599456L, guid);
      invokeUnwrapped(next, host, arguments);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Create the toolbar.
   *
   * @param guid the guid
   * @return the JComponent
   */
  @NotNull
  private static JComponent createToolbar(final long guid) {
    try {
      long key = guid ^ 0xbf8dc34d534L;
      int[] flags = ArrayHelper.flags();
      Object[] arguments = ReflectionHelper.args(key);
      Method factory = ReflectionHelper.method(-5284175161831572233L, guid);
      JBPanel sticky = (JBPanel) invokeUnwrapped(factory, null, arguments);
      if (guid <= 0L) {
        return sticky;
      }
      int code = 0;
      if (flags == null) {
        sticky.setVisible(false);
        if (sticky != null) {
          return sticky;
        }
        code = 2;
      }
      // reports a null result
      Object[] errorArguments = ReflectionHelper.args(code);
      Method reporter = ReflectionHelper.method(-5255116219169789235L, guid);
      invokeUnwrapped(reporter, null, errorArguments);
      return sticky;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Registers a callback on the host that rebuilds the header,
   * adding a back button that runs the given handler.
   *
   * @param guid the guid
   */
  private void rebuildWithBackButton(final long guid) {
    try {
      long key = guid ^ 0x43a8f59b44e9L;
      ActionHost host = (ActionHost) ReflectionHelper.field(6123340444034824648L, guid).get(this);
      Object[] arguments = ReflectionHelper.args(ReflectionHelper.field(6122400837318948182L, guid).get(null), key, (Consumer<Runnable>) onBackClick -> {
        try {
          long lambdaGuid = 54569047908610L;
          long textKey = lambdaGuid ^ 0x39b43c9e1ca5L;
          long buttonKey = lambdaGuid ^ 0x6693d3601f1cL;
          ((JComponent) ReflectionHelper.field(7115784448112042076L, lambdaGuid).get(this)).removeAll();
          int[] flags = ArrayHelper.flags();
          GroupLayout layout = new GroupLayout((JComponent) ReflectionHelper.field(7115784448112042076L, lambdaGuid).get(this));
          ((JComponent) ReflectionHelper.field(7115784448112042076L, lambdaGuid).get(this)).setLayout(layout);
          GroupLayout.SequentialGroup horiz = layout.createSequentialGroup();
          GroupLayout.SequentialGroup vert = layout.createSequentialGroup();
          layout.setHorizontalGroup(horiz);
          layout.setVerticalGroup(vert);
          if (flags == null && onBackClick == null) {
            ((JComponent) ReflectionHelper.field(7115784448112042076L, lambdaGuid).get(this)).setVisible(false);
          } else {
            if (flags == null) {
              ((JComponent) ReflectionHelper.field(7115784448112042076L, lambdaGuid).get(this)).setVisible(true);
            }
            Object[] textArguments = ReflectionHelper.args(decodeString(1488430920 - (char) -24903, -1488430920 - -(char) -30506, (int) lambdaGuid), textKey, new Object[0]);
            Method textProvider = ReflectionHelper.method(6943153935636532184L, lambdaGuid);
            Object text = invokeUnwrapped(textProvider, null, textArguments);
            Object[] buttonArguments = ReflectionHelper.args(buttonKey, text);
            Method buttonFactory = ReflectionHelper.method(7194165158014625974L, lambdaGuid);
            JButton button = (JButton) invokeUnwrapped(buttonFactory, this, buttonArguments);
            button.putClientProperty(decodeString(1488430920 - (char) -24902, -1488430920 - -(char) -27930, (int) lambdaGuid), new JBColor(671088640, 872415231));
            button.setIcon(AllIcons.Actions.Back);
            button.addActionListener(event -> onBackClick.run());
            horiz.addComponent(button);
            vert.addComponent(button);
            if (flags != null) {
              ((JComponent) ReflectionHelper.field(7115784448112042076L, lambdaGuid).get(this)).setVisible(false);
            }
          }
          ((JComponent) ReflectionHelper.field(7115784448112042076L, lambdaGuid).get(this)).revalidate();
          ((JComponent) ReflectionHelper.field(7115784448112042076L, lambdaGuid).get(this)).repaint();
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method register = ReflectionHelper.method(6111735500641066208L, guid);
      invokeUnwrapped(register, host, arguments);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Create a panel.
   *
   * @param guid the guid
   * @return the JComponent
   */
  @NotNull
  private static JComponent createPanel(final long guid) {
    try {
      long key = guid ^ 0x6230fcd71e2L;
      Object[] arguments = ReflectionHelper.args(key);
      Method factory = ReflectionHelper.method(1332180881995962401L, guid);
      JBPanel panel = (JBPanel) invokeUnwrapped(factory, null, arguments);
      if (guid > 0L && panel == null) {
        // reports a null result
        Object[] errorArguments = ReflectionHelper.args(3);
        Method reporter = ReflectionHelper.method(1424296916807847451L, guid);
        invokeUnwrapped(reporter, null, errorArguments);
      }
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Registers a callback on the host that rebuilds the content area
   * from the given binding source.
   *
   * @param guid the guid
   */
  private void rebuildContent(final long guid) {
    try {
      long key = guid ^ 0x32d173a16866L;
      ActionHost host = (ActionHost) ReflectionHelper.field(8679853517873108295L, guid).get(this);
      Object[] arguments = ReflectionHelper.args(ReflectionHelper.field(8682375029285255771L, guid).get(null), key, (Consumer<BindingSource>) source -> {
        try {
          long lambdaGuid = 137119343422741L;
          long createKey = lambdaGuid ^ 0xcf7a9bbc28fL;
          long expandKey = lambdaGuid ^ 0x27072a32dfacL;
          ((JComponent) ReflectionHelper.field(-5848391501379796351L, lambdaGuid).get(this)).removeAll();
          int[] flags = ArrayHelper.flags();
          GroupLayout layout = new GroupLayout((JComponent) ReflectionHelper.field(-5848391501379796351L, lambdaGuid).get(this));
          ((JComponent) ReflectionHelper.field(-5848391501379796351L, lambdaGuid).get(this)).setLayout(layout);
          GroupLayout.SequentialGroup horiz = layout.createSequentialGroup();
          GroupLayout.SequentialGroup vert = layout.createSequentialGroup();
          layout.setHorizontalGroup(horiz);
          layout.setVerticalGroup(vert);
          if (flags != null) {
            return;
          }
          if (source != null) {
            Object[] createArguments = ReflectionHelper.args(createKey, source, ReflectionHelper.field(-5849662587939286009L, lambdaGuid).get(this), ReflectionHelper.field(-5849865390850969091L, lambdaGuid).get(this));
            Method viewFactory = ReflectionHelper.method(-5790487153573372494L, lambdaGuid);
            ArrayHelper drc = (ArrayHelper) invokeUnwrapped(viewFactory, null, createArguments);
            if (flags == null) {
              if (drc instanceof ConsentView) {
                ConsentView notifier = (ConsentView) drc;
                Object[] expandArguments = ReflectionHelper.args(true, expandKey);
                Method expander = ReflectionHelper.method(-5849708450999105338L, lambdaGuid);
                invokeUnwrapped(expander, notifier, expandArguments);
              }
              horiz.addComponent(drc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            }
            vert.addComponent(drc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
          }
          ((JComponent) ReflectionHelper.field(-5848391501379796351L, lambdaGuid).get(this)).revalidate();
          ((JComponent) ReflectionHelper.field(-5848391501379796351L, lambdaGuid).get(this)).repaint();
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method register = ReflectionHelper.method(8673456209445056623L, guid);
      invokeUnwrapped(register, host, arguments);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void throwFormattedError(final int code) {
    long key = 69431379427927L;
    int[] flags = ArrayHelper.flags();
    String template;
    switch (code) {
    case 2:;
    case 3:;
      template = OnboardingPanel.decodeString(-1061798070 + -(char) -11407, 1061798070 + (char) -9426, (int) key);
      break;
    default:;
      template = OnboardingPanel.decodeString(-1061798070 + -(char) -11406, 1061929140 - (char) -7580, (int) key);
      break;
    }
    int elemcount;
    if (flags != null) {
      elemcount = code;
    } else {
      switch (code) {
      case 2:;
      case 3:;
        elemcount = 2;
        break;
      default:;
        elemcount = 3;
        break;
      }
    }
    Object[] parameters = new Object[elemcount];
    if (flags == null) {
      switch (code) {
      case 1:;
        parameters[0] = OnboardingPanel.decodeString(-1061798070 + -(char) -11413, 1061798070 + (char) -12460, (int) key);
        break;
      case 2:;
      case 3:;
        parameters[0] = OnboardingPanel.decodeString(-1061798070 + -(char) -11410, -1061929140 - -(char) -298, (int) key);
        break;
      default:;
        parameters[0] = OnboardingPanel.decodeString(-1061798070 + -(char) -11412, 1061798070 + (char) -3763, (int) key);
        break;
      }
    }
    switch (code) {
    case 2:;
      parameters[1] = OnboardingPanel.decodeString(-1061798070 + -(char) -11400, -1061798070 + -(char) -13928, (int) key);
      if (flags != null) {
        parameters[1] = OnboardingPanel.decodeString(-1061798070 + -(char) -11401, -1061798070 + -(char) -9585, (int) key);
      }
      break;
    case 3:;
      parameters[1] = OnboardingPanel.decodeString(-1061798070 + -(char) -11401, -1061798070 + -(char) -9585, (int) key);
      break;
    default:;
      parameters[1] = OnboardingPanel.decodeString(-1061798070 + -(char) -11411, 1061798070 + (char) -7962, (int) key);
      if (flags != null) {
        parameters[1] = OnboardingPanel.decodeString(-1061798070 + -(char) -11400, -1061798070 + -(char) -13928, (int) key);
        parameters[1] = OnboardingPanel.decodeString(-1061798070 + -(char) -11401, -1061798070 + -(char) -9585, (int) key);
      }
      break;
    }
    switch (code) {
    case 2:;
    case 3:;
      break;
    default:;
      parameters[2] = OnboardingPanel.decodeString(-1061798070 + -(char) -11398, 1061798070 + (char) -6569, (int) key);
      break;
    }
    String message;
    message = String.format(template, parameters);
    switch (code) {
    case 2:;
    case 3:;
      throw new IllegalStateException(message);
    default:;
      throw new IllegalArgumentException(message);
    }
  }

  private static String decodeString(final int indexKey, final int seed, final int mask) {
    int assemble = (indexKey ^ mask ^ 0x698d) & 0xFFFF;
    if (OnboardingPanel.decodedStrings[assemble] == null) {
      char[] decoded = OnboardingPanel.encodedStrings[assemble].toCharArray();
      int key;
      switch (decoded[0] & 255) {
      case 0:;
        key = 238;
        break;
      case 1:;
        key = 119;
        break;
      case 2:;
        key = 124;
        break;
      case 3:;
        key = 158;
        break;
      case 4:;
        key = 153;
        break;
      case 5:;
        key = 89;
        break;
      case 6:;
        key = 142;
        break;
      case 7:;
        key = 110;
        break;
      case 8:;
        key = 221;
        break;
      case 9:;
        key = 162;
        break;
      case 10:;
        key = 125;
        break;
      case 11:;
        key = 179;
        break;
      case 12:;
        key = 29;
        break;
      case 13:;
        key = 205;
        break;
      case 14:;
        key = 150;
        break;
      case 15:;
        key = 57;
        break;
      case 16:;
        key = 52;
        break;
      case 17:;
        key = 39;
        break;
      case 18:;
        key = 185;
        break;
      case 19:;
        key = 156;
        break;
      case 20:;
        key = 2;
        break;
      case 21:;
        key = 143;
        break;
      case 22:;
        key = 213;
        break;
      case 23:;
        key = 181;
        break;
      case 24:;
        key = 11;
        break;
      case 25:;
        key = 167;
        break;
      case 26:;
        key = 16;
        break;
      case 27:;
        key = 183;
        break;
      case 28:;
        key = 0;
        break;
      case 29:;
        key = 90;
        break;
      case 30:;
        key = 45;
        break;
      case 31:;
        key = 108;
        break;
      case 32:;
        key = 136;
        break;
      case 33:;
        key = 134;
        break;
      case 34:;
        key = 94;
        break;
      case 35:;
        key = 187;
        break;
      case 36:;
        key = 157;
        break;
      case 37:;
        key = 166;
        break;
      case 38:;
        key = 140;
        break;
      case 39:;
        key = 106;
        break;
      case 40:;
        key = 235;
        break;
      case 41:;
        key = 60;
        break;
      case 42:;
        key = 74;
        break;
      case 43:;
        key = 97;
        break;
      case 44:;
        key = 88;
        break;
      case 45:;
        key = 38;
        break;
      case 46:;
        key = 101;
        break;
      case 47:;
        key = 51;
        break;
      case 48:;
        key = 214;
        break;
      case 49:;
        key = 81;
        break;
      case 50:;
        key = 66;
        break;
      case 51:;
        key = 145;
        break;
      case 52:;
        key = 174;
        break;
      case 53:;
        key = 180;
        break;
      case 54:;
        key = 149;
        break;
      case 55:;
        key = 197;
        break;
      case 56:;
        key = 203;
        break;
      case 57:;
        key = 82;
        break;
      case 58:;
        key = 113;
        break;
      case 59:;
        key = 4;
        break;
      case 60:;
        key = 177;
        break;
      case 61:;
        key = 23;
        break;
      case 62:;
        key = 75;
        break;
      case 63:;
        key = 111;
        break;
      case 64:;
        key = 68;
        break;
      case 65:;
        key = 234;
        break;
      case 66:;
        key = 209;
        break;
      case 67:;
        key = 242;
        break;
      case 68:;
        key = 127;
        break;
      case 69:;
        key = 210;
        break;
      case 70:;
        key = 33;
        break;
      case 71:;
        key = 178;
        break;
      case 72:;
        key = 231;
        break;
      case 73:;
        key = 173;
        break;
      case 74:;
        key = 40;
        break;
      case 75:;
        key = 155;
        break;
      case 76:;
        key = 254;
        break;
      case 77:;
        key = 133;
        break;
      case 78:;
        key = 72;
        break;
      case 79:;
        key = 79;
        break;
      case 80:;
        key = 126;
        break;
      case 81:;
        key = 147;
        break;
      case 82:;
        key = 122;
        break;
      case 83:;
        key = 128;
        break;
      case 84:;
        key = 49;
        break;
      case 85:;
        key = 175;
        break;
      case 86:;
        key = 59;
        break;
      case 87:;
        key = 229;
        break;
      case 88:;
        key = 144;
        break;
      case 89:;
        key = 98;
        break;
      case 90:;
        key = 193;
        break;
      case 91:;
        key = 189;
        break;
      case 92:;
        key = 104;
        break;
      case 93:;
        key = 6;
        break;
      case 94:;
        key = 250;
        break;
      case 95:;
        key = 195;
        break;
      case 96:;
        key = 132;
        break;
      case 97:;
        key = 27;
        break;
      case 98:;
        key = 232;
        break;
      case 99:;
        key = 103;
        break;
      case 100:;
        key = 15;
        break;
      case 101:;
        key = 3;
        break;
      case 102:;
        key = 61;
        break;
      case 103:;
        key = 71;
        break;
      case 104:;
        key = 146;
        break;
      case 105:;
        key = 9;
        break;
      case 106:;
        key = 141;
        break;
      case 107:;
        key = 70;
        break;
      case 108:;
        key = 227;
        break;
      case 109:;
        key = 105;
        break;
      case 110:;
        key = 159;
        break;
      case 111:;
        key = 206;
        break;
      case 112:;
        key = 19;
        break;
      case 113:;
        key = 58;
        break;
      case 114:;
        key = 215;
        break;
      case 115:;
        key = 76;
        break;
      case 116:;
        key = 204;
        break;
      case 117:;
        key = 18;
        break;
      case 118:;
        key = 139;
        break;
      case 119:;
        key = 50;
        break;
      case 120:;
        key = 13;
        break;
      case 121:;
        key = 165;
        break;
      case 122:;
        key = 216;
        break;
      case 123:;
        key = 198;
        break;
      case 124:;
        key = 86;
        break;
      case 125:;
        key = 120;
        break;
      case 126:;
        key = 237;
        break;
      case 127:;
        key = 41;
        break;
      case 128:;
        key = 223;
        break;
      case 129:;
        key = 21;
        break;
      case 130:;
        key = 28;
        break;
      case 131:;
        key = 138;
        break;
      case 132:;
        key = 20;
        break;
      case 133:;
        key = 164;
        break;
      case 134:;
        key = 63;
        break;
      case 135:;
        key = 199;
        break;
      case 136:;
        key = 208;
        break;
      case 137:;
        key = 36;
        break;
      case 138:;
        key = 44;
        break;
      case 139:;
        key = 247;
        break;
      case 140:;
        key = 168;
        break;
      case 141:;
        key = 226;
        break;
      case 142:;
        key = 114;
        break;
      case 143:;
        key = 255;
        break;
      case 144:;
        key = 239;
        break;
      case 145:;
        key = 117;
        break;
      case 146:;
        key = 53;
        break;
      case 147:;
        key = 80;
        break;
      case 148:;
        key = 212;
        break;
      case 149:;
        key = 131;
        break;
      case 150:;
        key = 218;
        break;
      case 151:;
        key = 220;
        break;
      case 152:;
        key = 46;
        break;
      case 153:;
        key = 7;
        break;
      case 154:;
        key = 163;
        break;
      case 155:;
        key = 219;
        break;
      case 156:;
        key = 17;
        break;
      case 157:;
        key = 154;
        break;
      case 158:;
        key = 192;
        break;
      case 159:;
        key = 191;
        break;
      case 160:;
        key = 161;
        break;
      case 161:;
        key = 246;
        break;
      case 162:;
        key = 34;
        break;
      case 163:;
        key = 43;
        break;
      case 164:;
        key = 176;
        break;
      case 165:;
        key = 130;
        break;
      case 166:;
        key = 102;
        break;
      case 167:;
        key = 228;
        break;
      case 168:;
        key = 225;
        break;
      case 169:;
        key = 30;
        break;
      case 170:;
        key = 207;
        break;
      case 171:;
        key = 69;
        break;
      case 172:;
        key = 240;
        break;
      case 173:;
        key = 241;
        break;
      case 174:;
        key = 137;
        break;
      case 175:;
        key = 62;
        break;
      case 176:;
        key = 64;
        break;
      case 177:;
        key = 47;
        break;
      case 178:;
        key = 10;
        break;
      case 179:;
        key = 169;
        break;
      case 180:;
        key = 211;
        break;
      case 181:;
        key = 243;
        break;
      case 182:;
        key = 5;
        break;
      case 183:;
        key = 116;
        break;
      case 184:;
        key = 85;
        break;
      case 185:;
        key = 123;
        break;
      case 186:;
        key = 54;
        break;
      case 187:;
        key = 184;
        break;
      case 188:;
        key = 107;
        break;
      case 189:;
        key = 78;
        break;
      case 190:;
        key = 56;
        break;
      case 191:;
        key = 248;
        break;
      case 192:;
        key = 1;
        break;
      case 193:;
        key = 8;
        break;
      case 194:;
        key = 91;
        break;
      case 195:;
        key = 12;
        break;
      case 196:;
        key = 35;
        break;
      case 197:;
        key = 67;
        break;
      case 198:;
        key = 84;
        break;
      case 199:;
        key = 170;
        break;
      case 200:;
        key = 22;
        break;
      case 201:;
        key = 95;
        break;
      case 202:;
        key = 200;
        break;
      case 203:;
        key = 99;
        break;
      case 204:;
        key = 202;
        break;
      case 205:;
        key = 92;
        break;
      case 206:;
        key = 148;
        break;
      case 207:;
        key = 121;
        break;
      case 208:;
        key = 233;
        break;
      case 209:;
        key = 87;
        break;
      case 210:;
        key = 73;
        break;
      case 211:;
        key = 55;
        break;
      case 212:;
        key = 93;
        break;
      case 213:;
        key = 249;
        break;
      case 214:;
        key = 135;
        break;
      case 215:;
        key = 129;
        break;
      case 216:;
        key = 83;
        break;
      case 217:;
        key = 160;
        break;
      case 218:;
        key = 96;
        break;
      case 219:;
        key = 217;
        break;
      case 220:;
        key = 188;
        break;
      case 221:;
        key = 196;
        break;
      case 222:;
        key = 224;
        break;
      case 223:;
        key = 118;
        break;
      case 224:;
        key = 190;
        break;
      case 225:;
        key = 172;
        break;
      case 226:;
        key = 32;
        break;
      case 227:;
        key = 37;
        break;
      case 228:;
        key = 31;
        break;
      case 229:;
        key = 152;
        break;
      case 230:;
        key = 222;
        break;
      case 231:;
        key = 24;
        break;
      case 232:;
        key = 48;
        break;
      case 233:;
        key = 77;
        break;
      case 234:;
        key = 112;
        break;
      case 235:;
        key = 194;
        break;
      case 236:;
        key = 186;
        break;
      case 237:;
        key = 14;
        break;
      case 238:;
        key = 253;
        break;
      case 239:;
        key = 100;
        break;
      case 240:;
        key = 230;
        break;
      case 241:;
        key = 65;
        break;
      case 242:;
        key = 26;
        break;
      case 243:;
        key = 251;
        break;
      case 244:;
        key = 115;
        break;
      case 245:;
        key = 201;
        break;
      case 246:;
        key = 236;
        break;
      case 247:;
        key = 182;
        break;
      case 248:;
        key = 244;
        break;
      case 249:;
        key = 109;
        break;
      case 250:;
        key = 171;
        break;
      case 251:;
        key = 42;
        break;
      case 252:;
        key = 252;
        break;
      case 253:;
        key = 245;
        break;
      case 254:;
        key = 151;
        break;
      default:;
        key = 25;
        break;
      }
      int b1 = seed ^ mask;
      int tmp1 = (b1 & 255) - key;
      if (tmp1 < 0) {
        tmp1 += 256;
      }
      int tmp2 = ((b1 & 0xFFFF) >>> 8) - key;
      if (tmp2 < 0) {
        tmp2 += 256;
      }
      for (int i = 0; i < decoded.length; ++i) {
        switch (i % 2) {
        case 0:;
          decoded[i] ^= tmp1;
          tmp1 = ((tmp1 >>> 3 | tmp1 << 5) ^ decoded[i]) & 255;
          break;
        default:;
          decoded[i] ^= tmp2;
          tmp2 = ((tmp2 >>> 3 | tmp2 << 5) ^ decoded[i]) & 255;
          break;
        }
      }
      OnboardingPanel.decodedStrings[assemble] = new String(decoded).intern();
    }
    return OnboardingPanel.decodedStrings[assemble];
  }

  /**
   * Unmasks one chunk of the packed string table.
   */
  private static String unmaskChunk(final String chunk, final int key) {
    char[] chars = chunk.toCharArray();
    int index = 0;
    do {
      int salt;
      switch (index % 7) {
      case 0:;
        salt = 43;
        break;
      case 1:;
        salt = 19;
        break;
      case 2:;
        salt = 67;
        break;
      case 3:;
        salt = 3;
        break;
      case 4:;
        salt = 45;
        break;
      case 5:;
        salt = 28;
        break;
      default:;
        salt = 115;
        break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ salt));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  /**
   * Invokes the method and rethrows the exception thrown by the invoked method itself.
   */
  private static Object invokeUnwrapped(final Method method, final Object target, final Object[] arguments) throws Throwable {
    try {
      return method.invoke(target, arguments);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws E {
    throw (E) thrown;
  }

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    String[] strings = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000b';
    int position = -1;
    while (true) {
      position++;
      strings[count++] = unmaskChunk(packed.substring(position, position + chunkLength), 56);
      if ((position += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(position);
    }
    packed = "";
    packedLength = "".length();
    chunkLength = '\u0012';
    position = -1;
    while (true) {
      position++;
      strings[count++] = unmaskChunk(packed.substring(position, position + chunkLength), 97);
      if ((position += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(position);
    }
    encodedStrings = strings;
    decodedStrings = new String[11];
  }
}
