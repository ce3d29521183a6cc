package com.intellij.ide.dialogs;

import com.intellij.ide.remote.ActionHost;
import com.intellij.ide.ui.LafManager;
import com.intellij.ide.ui.laf.UIThemeLookAndFeelInfo;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.OnboardingBackgroundImageProvider;
import com.intellij.ui.components.JBPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.PanelUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Fields and most calls are resolved by key through com.jetbrains.codeWithMe.model.c,
// so the member names looked up that way are kept as they are.
public class R extends DialogWrapper {
  private final com.intellij.ide.remote.ProjectModel j;
  private final DialogCallbacks n;
  private final ActionScope b;

  protected R(com.intellij.ide.remote.ProjectModel model, ActionScope state, long key) {
    this(model, key ^ 0x55b0b110e85L, state, new ReflectiveProxy(state, key ^ 0x5d9245b9c6abL));
  }

  protected R(com.intellij.ide.remote.ProjectModel model, long key, ActionScope state, DialogCallbacks controller) {
    super(true);
    try {
      this.j = model;
      this.b = state;
      this.n = controller;
      Object[] args = com.jetbrains.codeWithMe.model.c.d();
      Method method = com.jetbrains.codeWithMe.model.c.d(-3815913611574756709L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  protected void init() {
    try {
      long key = 128725304021428L;
      long listenerKey = key ^ 0x1a0b6fe403deL;
      super.init();

      Object host = com.jetbrains.codeWithMe.model.c.c(1584767274929211062L, key).get(this);
      Object[] titleArgs = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(1424781031461982691L, key).get(null), listenerKey,
        (Consumer<com.intellij.ide.n.b.n.q>)this::updateTitle);
      Method subscribe = com.jetbrains.codeWithMe.model.c.d(1433946428583287767L, key);
      try {
        subscribe.invoke(host, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object changeHost = com.jetbrains.codeWithMe.model.c.c(1584767274929211062L, key).get(this);
      Object[] changeArgs = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(1436264842301160040L, key).get(null), listenerKey,
        (Consumer<com.intellij.ide.n.b.n.v>)this::handleChange);
      Method subscribeChange = com.jetbrains.codeWithMe.model.c.d(1433946428583287767L, key);
      try {
        subscribeChange.invoke(changeHost, changeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    try {
      long key = 87203993376216L;
      Object[] args = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(5877763952675947226L, key).get(this),
        com.jetbrains.codeWithMe.model.c.c(5878089487482200385L, key).get(this),
        key ^ 0x7098bcd7daedL);
      Method createPanel = com.jetbrains.codeWithMe.model.c.d(5878272550491596167L, key);
      try {
        return (JPanel)createPanel.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void show() {
    try {
      long key = 63945717831357L;
      long styleKey = key ^ 0x36a3ab847ba9L;
      long collectorKey = key ^ 0x258435caa6c9L;
      long pageKey = key ^ 0xe0d0478f99eL;
      long kindKey = key ^ 0x6f62ddd5ffa6L;
      long openedKey = key ^ 0x154e025cfc96L;
      String[] flag = J.n();

      Object[] styleArgs = com.jetbrains.codeWithMe.model.c.a(getContentPane(), styleKey);
      Method style = com.jetbrains.codeWithMe.model.c.d(-3245701623758839100L, key);
      try {
        style.invoke(null, styleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      OnboardingBackgroundImageProvider backgroundImageProvider = OnboardingBackgroundImageProvider.getInstance();
      UIThemeLookAndFeelInfo lookAndFeel = LafManager.getInstance().getCurrentUIThemeLookAndFeel();
      boolean isDark;
      if (flag != null) {
        isDark = lookAndFeel == null || lookAndFeel.isDark();
      }
      else {
        isDark = lookAndFeel.isDark();
      }
      backgroundImageProvider.setBackgroundImageToDialog(this, backgroundImageProvider.getImage(isDark));

      Object[] collectorArgs = com.jetbrains.codeWithMe.model.c.a(collectorKey);
      Method getCollector = com.jetbrains.codeWithMe.model.c.d(-2939602996044876260L, key);
      com.intellij.ide.n.B.B collector;
      try {
        collector = (com.intellij.ide.n.B.B)getCollector.invoke(null, collectorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object host = com.jetbrains.codeWithMe.model.c.c(-3244994941497179713L, key).get(this);
      Object[] pageArgs = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(-3110539690404226935L, key).get(null), pageKey);
      Method getPage = com.jetbrains.codeWithMe.model.c.d(-3102149491613539222L, key);
      Object pageValue;
      try {
        pageValue = getPage.invoke(host, pageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      com.intellij.ide.n.b.n.v page = (com.intellij.ide.n.b.n.v)pageValue;

      Object[] kindArgs = com.jetbrains.codeWithMe.model.c.a(kindKey);
      Method getKind = com.jetbrains.codeWithMe.model.c.d(-3105763897012436197L, key);
      Object kind;
      try {
        kind = getKind.invoke(page, kindArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean isFirstKind = kind == (com.intellij.ide.background.I)com.jetbrains.codeWithMe.model.c.c(-2886725426719300710L, key)
        .get(null);

      Object[] openedArgs = com.jetbrains.codeWithMe.model.c.a(isFirstKind, openedKey);
      Method opened = com.jetbrains.codeWithMe.model.c.d(-3093666573116291024L, key);
      try {
        opened.invoke(collector, openedArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      super.show();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Applies the panel UI to the component and, recursively, to nested plain panels.
  private static void n(@NotNull Component comp, long key) {
    try {
      long childKey = key ^ 0L;
      String[] flag = J.n();

      if (flag != null && comp == null) {
        Object[] args = com.jetbrains.codeWithMe.model.c.a(0);
        Method reportNull = com.jetbrains.codeWithMe.model.c.d(-6242548593868988839L, key);
        try {
          reportNull.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      try {
        Method setUi = comp.getClass()
          .getMethod(decodeString(776982960 - 2079, 776982960 - 3787, (int)key), PanelUI.class);
        Object[] accessibleArgs = com.jetbrains.codeWithMe.model.c.a(true);
        Method setAccessible = com.jetbrains.codeWithMe.model.c.d(-6261318637556245692L, key);
        try {
          setAccessible.invoke(setUi, accessibleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] invokeArgs = com.jetbrains.codeWithMe.model.c.a(comp, new Object[]{});
        Method invoke = com.jetbrains.codeWithMe.model.c.d(-5827632340514231635L, key);
        try {
          invoke.invoke(setUi, invokeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        throw new RuntimeException(e);
      }

      if (flag != null && !(comp instanceof Container)) return;

      Component[] children = ((Container)comp).getComponents();
      int index = 0;
      while (index < children.length) {
        Component child = children[index];
        if (key > 0L && flag != null) {
          if (child instanceof JPanel && !(child instanceof JBPanel)) {
            Object[] args = com.jetbrains.codeWithMe.model.c.a(child, childKey);
            Method styleChild = com.jetbrains.codeWithMe.model.c.d(-6242616687788140179L, key);
            try {
              styleChild.invoke(null, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          index++;
        }
        if (flag == null) {
          break;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  protected JComponent createSouthPanel() {
    try {
      long key = 43361731141285L;
      long pageKey = key ^ 0x134a7127f186L;
      long actionsKey = key ^ 0x498e575f8bc2L;
      long actionSetKey = key ^ 0x5d56bfc75e18L;
      long actionBarKey = key ^ 0x136aba2317f5L;
      long registerKey = key ^ 0xfeb1c6abe6dL;
      long settingsKey = key ^ 0x7195f21cef1bL;
      long selectionKey = key ^ 0x4877ad75cccfL;

      JPanel panel = new JPanel(new BorderLayout());
      Object host = com.jetbrains.codeWithMe.model.c.c(-2670798352924276313L, key).get(this);
      Object[] pageArgs = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(-2524831824182504794L, key).get(null), pageKey);
      Method getPage = com.jetbrains.codeWithMe.model.c.d(-2527946289192604558L, key);
      Object selectedValue;
      try {
        selectedValue = getPage.invoke(host, pageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ActionHost selected = (ActionHost)selectedValue;

      Object[] actionArgs = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(-2525349333782940934L, key).get(null), actionsKey,
        (Supplier<Runnable>)this::createActionRunnable);
      Method setAction = com.jetbrains.codeWithMe.model.c.d(-2525313420573425886L, key);
      try {
        setAction.invoke(selected, actionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] actionSetArgs = com.jetbrains.codeWithMe.model.c.a(selected, actionSetKey);
      Method createActionSet = com.jetbrains.codeWithMe.model.c.d(-2525208132076630269L, key);
      com.intellij.ide.license.ui.ActionSet actionSet;
      try {
        actionSet = (com.intellij.ide.license.ui.ActionSet)createActionSet.invoke(null, actionSetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] actionBarArgs = com.jetbrains.codeWithMe.model.c.a(actionBarKey,
        com.jetbrains.codeWithMe.model.c.c(-2670798352924276313L, key).get(this), actionSet);
      Method createActionBar = com.jetbrains.codeWithMe.model.c.d(-2670640529626882850L, key);
      JBPanel actionBar;
      try {
        actionBar = (JBPanel)createActionBar.invoke(null, actionBarArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      panel.add(actionBar, decodeString(-258732180 - -(char)-21835, -258732180 - -(char)-27913, (int)key));

      Object[] registerArgs = com.jetbrains.codeWithMe.model.c.a(registerKey, (Runnable)this::registerListeners);
      Method register = com.jetbrains.codeWithMe.model.c.d(-2525151494811550659L, key);
      try {
        register.invoke(actionSet, registerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      ActionPanel settingsPanel = new ActionPanel(settingsKey,
        (com.intellij.ide.remote.ProjectModel)com.jetbrains.codeWithMe.model.c.c(-2670798352924276313L, key).get(this));
      panel.add(settingsPanel, decodeString(-258732180 - -(char)-21834, 258732180 - (char)-17119, (int)key));

      Object selectionHost = com.jetbrains.codeWithMe.model.c.c(-2670798352924276313L, key).get(this);
      Object[] selectionArgs = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(-2536307352166149999L, key).get(null), selectionKey,
        (Consumer<com.intellij.ide.n.b.n.v>)item -> updateVisibility(settingsPanel, item));
      Method addSelectionListener = com.jetbrains.codeWithMe.model.c.d(-2524490993123437370L, key);
      try {
        addSelectionListener.invoke(selectionHost, selectionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      panel.setBorder(createDefaultBorder());

      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void doCancelAction() {
    try {
      long key = 60925625181020L;
      Object[] args = com.jetbrains.codeWithMe.model.c.a(1, key ^ 0x737592748816L);
      Method closeWithResult = com.jetbrains.codeWithMe.model.c.d(2816991408171100611L, key);
      try {
        closeWithResult.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void n(int exitCode, long key) {
    try {
      long confirmKey = key ^ 0x2cb9551a0ce8L;
      long stateKey = key ^ 0x3fdb92428adaL;
      long checkKey = key ^ 0x744414e93c88L;
      long reporterKey = key ^ 0x5bb0784adb3eL;
      long stateArgKey = key ^ 0x45b85ff48714L;
      long modelArgKey = key ^ 0x236be9e3368cL;
      long reportKey = key ^ 0x65cf14b1f702L;
      long applyKey = key ^ 0x57def8c98b6fL;
      long saveKey = key ^ 0x71a66df9820cL;
      String[] flag = J.n();

      boolean confirmed;
      Object[] confirmArgs = com.jetbrains.codeWithMe.model.c.a(confirmKey,
        com.jetbrains.codeWithMe.model.c.c(-5836433348746774990L, key).get(this), getRootPane());
      Method confirm = com.jetbrains.codeWithMe.model.c.d(-6261611389670212424L, key);
      try {
        confirmed = (Boolean)confirm.invoke(null, confirmArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (flag != null) {
        if (!confirmed) {
          return;
        }
        Object stateHolder = com.jetbrains.codeWithMe.model.c.c(-5836433348746774990L, key).get(this);
        Object[] stateArgs = com.jetbrains.codeWithMe.model.c.a(stateKey);
        Method getState = com.jetbrains.codeWithMe.model.c.d(-6265663578567447136L, key);
        Object stateValue;
        try {
          stateValue = getState.invoke(stateHolder, stateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] checkArgs = com.jetbrains.codeWithMe.model.c.a(checkKey);
        Method check = com.jetbrains.codeWithMe.model.c.d(-6160136283079869624L, key);
        try {
          confirmed = (Boolean)check.invoke(stateValue, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      boolean accepted = confirmed;

      Object[] reporterArgs = com.jetbrains.codeWithMe.model.c.a(reporterKey);
      Method getReporter = com.jetbrains.codeWithMe.model.c.d(-6142047247190045717L, key);
      Object reporter;
      try {
        reporter = getReporter.invoke(null, reporterArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] stateDataArgs = com.jetbrains.codeWithMe.model.c.a(stateArgKey,
        com.jetbrains.codeWithMe.model.c.c(-5836433348746774990L, key).get(this));
      Method getStateData = com.jetbrains.codeWithMe.model.c.d(-6219939336566588238L, key);
      Object stateData;
      try {
        stateData = getStateData.invoke(null, stateDataArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] modelDataArgs = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(-5836655774115333048L, key).get(this), modelArgKey);
      Method getModelData = com.jetbrains.codeWithMe.model.c.d(-6267749344150017813L, key);
      Object modelData;
      try {
        modelData = getModelData.invoke(null, modelDataArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] reportArgs = com.jetbrains.codeWithMe.model.c.a(accepted, reportKey, stateData, modelData);
      Method report = com.jetbrains.codeWithMe.model.c.d(-6276296820625644532L, key);
      try {
        report.invoke(reporter, reportArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      ActionScope state = (ActionScope)com.jetbrains.codeWithMe.model.c.c(-5836433348746774990L, key).get(this);
      Object target = flag;
      if (key >= 0L) {
        if (target != null) {
          Object[] modifiedArgs = com.jetbrains.codeWithMe.model.c.d();
          Method isModified = com.jetbrains.codeWithMe.model.c.d(-6267578859130372631L, key);
          boolean modified;
          try {
            modified = (Boolean)isModified.invoke(state, modifiedArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (modified) {
            Object[] applyArgs = com.jetbrains.codeWithMe.model.c.a(applyKey,
              com.jetbrains.codeWithMe.model.c.c(-5836433348746774990L, key).get(this),
              com.jetbrains.codeWithMe.model.c.c(-6201528822053976809L, key).get(null),
              null);
            Method apply = com.jetbrains.codeWithMe.model.c.d(-6267724842039271088L, key);
            try {
              apply.invoke(null, applyArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (flag != null) {
              close(exitCode);
              return;
            }
          }
          state = (ActionScope)com.jetbrains.codeWithMe.model.c.c(-5836433348746774990L, key).get(this);
        }
        target = com.jetbrains.codeWithMe.model.c.c(-6201528822053976809L, key).get(null);
      }
      Object[] saveArgs = com.jetbrains.codeWithMe.model.c.a(state, target, saveKey);
      Method save = com.jetbrains.codeWithMe.model.c.d(-6267484662026365898L, key);
      try {
        save.invoke(null, saveArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      close(exitCode);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void updateVisibility(ActionPanel settingsPanel, com.intellij.ide.n.b.n.v item) {
    try {
      long key = 125647682549156L;
      long kindKey = key ^ 0x270cf9621cbfL;
      String[] flag = J.n();

      boolean isVisible = false;
      Object kind = item;
      if (flag == null || kind != null) {
        if (flag != null) {
          Object[] args = com.jetbrains.codeWithMe.model.c.a(kindKey);
          Method getKind = com.jetbrains.codeWithMe.model.c.d(4035036557992828930L, key);
          try {
            kind = getKind.invoke(item, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        isVisible = kind == (com.intellij.ide.background.I)com.jetbrains.codeWithMe.model.c.c(3812581767835615363L, key)
          .get(null);
      }
      settingsPanel.setVisible(isVisible);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void registerListeners() {
    try {
      long key = 100603455352137L;
      long collectorKey = key ^ 0x44d321395d3dL;
      long dataKey = key ^ 0x3c08b090b08fL;
      long registerKey = key ^ 0x15689f1890a0L;

      Object[] collectorArgs = com.jetbrains.codeWithMe.model.c.a(collectorKey);
      Method getCollector = com.jetbrains.codeWithMe.model.c.d(3224594862248676840L, key);
      Object collector;
      try {
        collector = getCollector.invoke(null, collectorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object topic = com.jetbrains.codeWithMe.model.c.c(3453312069486756628L, key).get(null);
      Object[] dataArgs = com.jetbrains.codeWithMe.model.c.a(
        com.jetbrains.codeWithMe.model.c.c(2955231189695003211L, key).get(this), dataKey);
      Method getData = com.jetbrains.codeWithMe.model.c.d(3388787533636939496L, key);
      Object data;
      try {
        data = getData.invoke(null, dataArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] registerArgs = com.jetbrains.codeWithMe.model.c.a(topic, registerKey, data);
      Method register = com.jetbrains.codeWithMe.model.c.d(3388731680046974857L, key);
      try {
        register.invoke(collector, registerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private Runnable createActionRunnable() {
    return this::closeWithOkCode;
  }

  private void closeWithOkCode() {
    try {
      long key = 109530336938448L;
      Object[] args = com.jetbrains.codeWithMe.model.c.a(0, key ^ 0x2782cc98e29aL);
      Method closeWithResult = com.jetbrains.codeWithMe.model.c.d(5592241714681201487L, key);
      try {
        closeWithResult.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void handleChange(com.intellij.ide.n.b.n.v item) {
    try {
      long key = 87501805489715L;
      long pageKey = key ^ 0x1adf4216a728L;
      long contentKey = key ^ 0x7bb09bbba110L;
      long layoutKey = key ^ 0x5c572a8aae16L;
      String[] flag = J.n();

      if (flag != null) {
        Object[] pageArgs = com.jetbrains.codeWithMe.model.c.a(pageKey);
        Method getPage = com.jetbrains.codeWithMe.model.c.d(-8329291455208875115L, key);
        Object page;
        try {
          page = getPage.invoke(item, pageArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (page == null) {
          return;
        }

        Object owner = com.jetbrains.codeWithMe.model.c.c(-8468498742122163381L, key).get(this);
        Object constant = com.jetbrains.codeWithMe.model.c.c(-8316259630579490706L, key).get(null);
        Object stateHolder = com.jetbrains.codeWithMe.model.c.c(-8468733267017967311L, key).get(this);
        Object[] contentArgs = com.jetbrains.codeWithMe.model.c.a(
          com.jetbrains.codeWithMe.model.c.c(-8330807848969342930L, key).get(null), contentKey);
        Method getContent = com.jetbrains.codeWithMe.model.c.d(-8323629831829570332L, key);
        Object content;
        try {
          content = getContent.invoke(stateHolder, contentArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] layoutArgs = com.jetbrains.codeWithMe.model.c.a(layoutKey, owner, constant, (com.intellij.ide.fusEvents.LayoutSpec)content);
        Method applyLayout = com.jetbrains.codeWithMe.model.c.d(-8323326115865656279L, key);
        try {
          applyLayout.invoke(null, layoutArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      close(0);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void updateTitle(com.intellij.ide.n.b.n.q src) {
    try {
      long key = 130337422379221L;
      long titleKey = key ^ 0x42af0a7027f6L;
      String[] flag = J.n();

      String newTitle;
      if (flag != null && src instanceof com.intellij.ide.n.b.n.k) {
        newTitle = null;
      }
      else {
        Object title = src;
        if (flag != null) {
          Object holder = com.jetbrains.codeWithMe.model.c.c(909510422423920599L, key).get(this);
          Object[] args = com.jetbrains.codeWithMe.model.c.a(
            com.jetbrains.codeWithMe.model.c.c(769894367032549167L, key).get(null), titleKey);
          Method getTitle = com.jetbrains.codeWithMe.model.c.d(764134034753174018L, key);
          try {
            title = getTitle.invoke(holder, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        newTitle = (String)title;
      }

      setTitle(newTitle);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void b(int index) {
    long key = 121354525442270L;
    String message = String.format(decodeString(224522910 - 3654, 224522910 - 25641, (int)key),
      decodeString(224522910 - 3647, -224522910 - 183, (int)key), decodeString(224522910 - 3648, 224522910 - 14133, (int)key),
      decodeString(224522910 - 3649, -224522910 - -20081, (int)key));
    throw new IllegalArgumentException(message);
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T)thrown;
  }

  private static final String[] encodedStrings;

  private static final String[] decodedStrings;

  static {
    String[] table = new String[7];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0005';
    int offset = -1;
    outer:
    while (true) {
      int key = 64;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] chars = chunk.toCharArray();
        int end = chars.length;
        int pos = 0;
        int chunkKey = key;
        boolean decoded = end > 1;
        while (true) {
          if (decoded) {
            if (end <= pos) {
              String value = new String(chars).intern();
              switch (currentMode) {
                case 0:
                  table[count++] = value;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    break;
                  }
                  encodedStrings = table;
                  decodedStrings = new String[7];
                  break outer;
                default:
                  table[count++] = value;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue outer;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u0016';
                  offset = -1;
                  break;
              }
              key = 97;
              offset++;
              chunk = data.substring(offset, offset + chunkLength);
              mode = 0;
              break;
            }
            decoded = false;
            continue;
          }

          char c = chars[pos];
          int mask;
          switch (pos % 7) {
            case 0:
              mask = 78;
              break;
            case 1:
              mask = 84;
              break;
            case 2:
              mask = 33;
              break;
            case 3:
              mask = 54;
              break;
            case 4:
              mask = 20;
              break;
            case 5:
              mask = 81;
              break;
            default:
              mask = 122;
              break;
          }
          chars[pos] = (char)(c ^ (chunkKey ^ mask));
          pos++;
          decoded = true;
        }
      }
    }
  }

  private static String decodeString(int codeIndex, int seed, int callsiteMask) {
    int table = (codeIndex ^ callsiteMask ^ 0x6485) & 0xffff;
    if (decodedStrings[table] == null) {
      char[] chars = encodedStrings[table].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 221; break;
        case 1: shift = 174; break;
        case 2: shift = 7; break;
        case 3: shift = 129; break;
        case 4: shift = 140; break;
        case 5: shift = 0; break;
        case 6: shift = 17; break;
        case 7: shift = 246; break;
        case 8: shift = 152; break;
        case 9: shift = 55; break;
        case 10: shift = 43; break;
        case 11: shift = 196; break;
        case 12: shift = 95; break;
        case 13: shift = 58; break;
        case 14: shift = 180; break;
        case 15: shift = 132; break;
        case 16: shift = 29; break;
        case 17: shift = 207; break;
        case 18: shift = 127; break;
        case 19: shift = 73; break;
        case 20: shift = 211; break;
        case 21: shift = 6; break;
        case 22: shift = 30; break;
        case 23: shift = 233; break;
        case 24: shift = 209; break;
        case 25: shift = 103; break;
        case 26: shift = 220; break;
        case 27: shift = 153; break;
        case 28: shift = 45; break;
        case 29: shift = 149; break;
        case 30: shift = 99; break;
        case 31: shift = 94; break;
        case 32: shift = 50; break;
        case 33: shift = 150; break;
        case 34: shift = 81; break;
        case 35: shift = 104; break;
        case 36: shift = 167; break;
        case 37: shift = 137; break;
        case 38: shift = 9; break;
        case 39: shift = 115; break;
        case 40: shift = 31; break;
        case 41: shift = 139; break;
        case 42: shift = 178; break;
        case 43: shift = 87; break;
        case 44: shift = 79; break;
        case 45: shift = 40; break;
        case 46: shift = 168; break;
        case 47: shift = 188; break;
        case 48: shift = 69; break;
        case 49: shift = 14; break;
        case 50: shift = 190; break;
        case 51: shift = 80; break;
        case 52: shift = 108; break;
        case 53: shift = 51; break;
        case 54: shift = 21; break;
        case 55: shift = 90; break;
        case 56: shift = 13; break;
        case 57: shift = 119; break;
        case 58: shift = 19; break;
        case 59: shift = 49; break;
        case 60: shift = 82; break;
        case 61: shift = 121; break;
        case 62: shift = 120; break;
        case 63: shift = 245; break;
        case 64: shift = 62; break;
        case 65: shift = 102; break;
        case 66: shift = 195; break;
        case 67: shift = 71; break;
        case 68: shift = 57; break;
        case 69: shift = 105; break;
        case 70: shift = 85; break;
        case 71: shift = 160; break;
        case 72: shift = 183; break;
        case 73: shift = 154; break;
        case 74: shift = 176; break;
        case 75: shift = 32; break;
        case 76: shift = 67; break;
        case 77: shift = 34; break;
        case 78: shift = 194; break;
        case 79: shift = 41; break;
        case 80: shift = 208; break;
        case 81: shift = 224; break;
        case 82: shift = 86; break;
        case 83: shift = 185; break;
        case 84: shift = 184; break;
        case 85: shift = 173; break;
        case 86: shift = 249; break;
        case 87: shift = 47; break;
        case 88: shift = 1; break;
        case 89: shift = 37; break;
        case 90: shift = 11; break;
        case 91: shift = 237; break;
        case 92: shift = 232; break;
        case 93: shift = 138; break;
        case 94: shift = 210; break;
        case 95: shift = 88; break;
        case 96: shift = 16; break;
        case 97: shift = 20; break;
        case 98: shift = 35; break;
        case 99: shift = 200; break;
        case 100: shift = 92; break;
        case 101: shift = 112; break;
        case 102: shift = 203; break;
        case 103: shift = 130; break;
        case 104: shift = 219; break;
        case 105: shift = 46; break;
        case 106: shift = 145; break;
        case 107: shift = 91; break;
        case 108: shift = 83; break;
        case 109: shift = 223; break;
        case 110: shift = 22; break;
        case 111: shift = 89; break;
        case 112: shift = 24; break;
        case 113: shift = 255; break;
        case 114: shift = 28; break;
        case 115: shift = 63; break;
        case 116: shift = 161; break;
        case 117: shift = 65; break;
        case 118: shift = 238; break;
        case 119: shift = 66; break;
        case 120: shift = 151; break;
        case 121: shift = 23; break;
        case 122: shift = 193; break;
        case 123: shift = 155; break;
        case 124: shift = 171; break;
        case 125: shift = 234; break;
        case 126: shift = 60; break;
        case 127: shift = 202; break;
        case 128: shift = 27; break;
        case 129: shift = 74; break;
        case 130: shift = 97; break;
        case 131: shift = 36; break;
        case 132: shift = 96; break;
        case 133: shift = 4; break;
        case 134: shift = 163; break;
        case 135: shift = 142; break;
        case 136: shift = 113; break;
        case 137: shift = 3; break;
        case 138: shift = 197; break;
        case 139: shift = 215; break;
        case 140: shift = 59; break;
        case 141: shift = 239; break;
        case 142: shift = 101; break;
        case 143: shift = 109; break;
        case 144: shift = 2; break;
        case 145: shift = 226; break;
        case 146: shift = 8; break;
        case 147: shift = 230; break;
        case 148: shift = 243; break;
        case 149: shift = 61; break;
        case 150: shift = 159; break;
        case 151: shift = 143; break;
        case 152: shift = 106; break;
        case 153: shift = 136; break;
        case 154: shift = 141; break;
        case 155: shift = 162; break;
        case 156: shift = 156; break;
        case 157: shift = 124; break;
        case 158: shift = 64; break;
        case 159: shift = 135; break;
        case 160: shift = 147; break;
        case 161: shift = 39; break;
        case 162: shift = 231; break;
        case 163: shift = 122; break;
        case 164: shift = 212; break;
        case 165: shift = 128; break;
        case 166: shift = 117; break;
        case 167: shift = 242; break;
        case 168: shift = 214; break;
        case 169: shift = 157; break;
        case 170: shift = 123; break;
        case 171: shift = 38; break;
        case 172: shift = 146; break;
        case 173: shift = 172; break;
        case 174: shift = 110; break;
        case 175: shift = 235; break;
        case 176: shift = 68; break;
        case 177: shift = 165; break;
        case 178: shift = 93; break;
        case 179: shift = 52; break;
        case 180: shift = 169; break;
        case 181: shift = 10; break;
        case 182: shift = 199; break;
        case 183: shift = 206; break;
        case 184: shift = 12; break;
        case 185: shift = 191; break;
        case 186: shift = 216; break;
        case 187: shift = 164; break;
        case 188: shift = 75; break;
        case 189: shift = 175; break;
        case 190: shift = 228; break;
        case 191: shift = 44; break;
        case 192: shift = 189; break;
        case 193: shift = 125; break;
        case 194: shift = 114; break;
        case 195: shift = 98; break;
        case 196: shift = 158; break;
        case 197: shift = 48; break;
        case 198: shift = 213; break;
        case 199: shift = 107; break;
        case 200: shift = 54; break;
        case 201: shift = 70; break;
        case 202: shift = 26; break;
        case 203: shift = 240; break;
        case 204: shift = 134; break;
        case 205: shift = 78; break;
        case 206: shift = 217; break;
        case 207: shift = 15; break;
        case 208: shift = 148; break;
        case 209: shift = 56; break;
        case 210: shift = 186; break;
        case 211: shift = 25; break;
        case 212: shift = 225; break;
        case 213: shift = 182; break;
        case 214: shift = 84; break;
        case 215: shift = 201; break;
        case 216: shift = 250; break;
        case 217: shift = 18; break;
        case 218: shift = 187; break;
        case 219: shift = 192; break;
        case 220: shift = 244; break;
        case 221: shift = 253; break;
        case 222: shift = 248; break;
        case 223: shift = 76; break;
        case 224: shift = 100; break;
        case 225: shift = 77; break;
        case 226: shift = 251; break;
        case 227: shift = 254; break;
        case 228: shift = 205; break;
        case 229: shift = 241; break;
        case 230: shift = 204; break;
        case 231: shift = 181; break;
        case 232: shift = 166; break;
        case 233: shift = 247; break;
        case 234: shift = 33; break;
        case 235: shift = 144; break;
        case 236: shift = 131; break;
        case 237: shift = 229; break;
        case 238: shift = 170; break;
        case 239: shift = 5; break;
        case 240: shift = 177; break;
        case 241: shift = 227; break;
        case 242: shift = 42; break;
        case 243: shift = 116; break;
        case 244: shift = 222; break;
        case 245: shift = 118; break;
        case 246: shift = 126; break;
        case 247: shift = 53; break;
        case 248: shift = 179; break;
        case 249: shift = 72; break;
        case 250: shift = 133; break;
        case 251: shift = 198; break;
        case 252: shift = 218; break;
        case 253: shift = 111; break;
        case 254: shift = 236; break;
        default: shift = 252; break;
      }
      int combined = seed ^ callsiteMask;
      int lowKey = (combined & 0xff) - shift;
      if (lowKey < 0) lowKey += 256;
      int highKey = ((combined & 0xffff) >>> 8) - shift;
      if (highKey < 0) highKey += 256;
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char)(chars[i] ^ lowKey);
          lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char)(chars[i] ^ highKey);
          highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[table] = new String(chars).intern();
    }
    return decodedStrings[table];
  }
}
