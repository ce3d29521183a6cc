package com.intellij.ide.remote;

import com.intellij.account.handlers.CompletionHandler;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.remote.ActivationInfo;
import com.intellij.ide.remote.Connection;
import com.intellij.ide.background.ConfigSource;
import com.intellij.ide.dialogs.ActionHost;
import com.intellij.ide.dialogs.ActionScope;
import com.intellij.ide.dialogs.ActionTitle;
import com.intellij.ide.dialogs.Choice;
import com.intellij.ide.fusEvents.LayoutSpec;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class RemoteProjectPresenter extends PropertyBinder implements ConsentView {
  private static final Logger LOG;

  private final Map<ActivationInfo, CallContext> targetsByNode;
  private final ActionScope context;
  private final ConfigSource services;
  private final Executor executor = AppExecutorUtil.getAppExecutorService();
  private static final String[] stringPool;
  private static final String[] stringCache;

  // Decodes the packed string pool and sets up the logger.
  static {
    String[] decoded = new String[9];
    int decodedCount = 0;
    String source = "";
    int sourceLength = ""
      .length();
    char chunkLength = '+';
    int offset = -1;
    chunks:
    while (true) {
      int seed = 63;
      offset++;
      String chunk = source.substring(offset, offset + chunkLength);
      int pass = -1;
      while (true) {
        int passSelector = pass;
        int passCopy = pass;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int position = 0;
        int limit = charCount;
        char[] buffer = chars;
        int mask = seed;
        int decoding;
        if (charCount <= 1) {
          decoding = 0;
        } else {
          decoding = 1;
        }
        while (true) {
          if (decoding != 0) {
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int maskCopy = mask;
            limit = limitCopy;
            if (limitCopy <= position) {
              String value = new String(buffer).intern();
              int limitSnapshot = limit;
              switch (passSelector) {
                case 0:
                  decoded[decodedCount++] = value;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    break;
                  }
                  stringPool = decoded;
                  stringCache = new String[9];
                  LOG = Logger.getInstance(RemoteProjectPresenter.class);
                  break chunks;
                default:
                  decoded[decodedCount++] = value;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    continue chunks;
                  }
                  source = "";
                  sourceLength = "".length();
                  chunkLength = '\u0006';
                  offset = -1;
                  break;
              }
              seed = 18;
              offset++;
              chunk = source.substring(offset, offset + chunkLength);
              pass = 0;
              break;
            }
            decoding = 0;
            continue;
          }
          int maskValue = mask;
          char[] target = buffer;
          int targetIndex = position;
          while (true) {
            char[] output = target;
            int outputIndex = targetIndex;
            int outputMask = maskValue;
            char current = target[targetIndex];
            int shift;
            switch (position % 7) {
              case 0:
                shift = 17;
                break;
              case 1:
                shift = 12;
                break;
              case 2:
                shift = 108;
                break;
              case 3:
                shift = 71;
                break;
              case 4:
                shift = 7;
                break;
              case 5:
                shift = 12;
                break;
              default:
                shift = 38;
                break;
            }
            output[outputIndex] = (char) (current ^ (outputMask ^ shift));
            position++;
            if (mask != 0) {
              decoding = 1;
              break;
            }
            maskValue = mask;
            target = buffer;
            targetIndex = mask;
          }
        }
      }
    }
  }

  RemoteProjectPresenter(@NotNull ConfigSource services,
                         @NotNull ActionScope context,
                         @NotNull long key,
                         @NotNull Map targetsByNode) throws IllegalAccessException {
    super(key ^ 0x5d268351e365L,
          (ActionTitle) com.jetbrains.codeWithMe.model.c.c(6239208141511611451L, key).get(null));
    long initKey = key ^ 0x523da11e6026L;
    long setupKey = key ^ 0x7362781bbfL;
    try {
      this.targetsByNode = targetsByNode;
      this.context = context;
      this.services = services;
      Object[] initArgs = com.jetbrains.codeWithMe.model.c.a(initKey);
      Method initMethod = com.jetbrains.codeWithMe.model.c.d(6212609282672706929L, key);
      try {
        initMethod.invoke(this, initArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] setupArgs = com.jetbrains.codeWithMe.model.c.a(setupKey);
      Method setupMethod = com.jetbrains.codeWithMe.model.c.d(6210597616881943073L, key);
      try {
        setupMethod.invoke(this, setupArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public void dispatchUpdate(long key) {
    try {
      long updateKey = key ^ 0x7691c6ce494L;
      Object owner = com.jetbrains.codeWithMe.model.c.c(6591549471852614126L, key).get(this);
      Object[] args = com.jetbrains.codeWithMe.model.c.a(updateKey, null);
      Method method = com.jetbrains.codeWithMe.model.c.d(6357763137472490529L, key);
      try {
        method.invoke(owner, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public void reloadStatic(long key) {
    try {
      Object[] args = com.jetbrains.codeWithMe.model.c.a(key ^ 0x70c6883677b1L,
        com.jetbrains.codeWithMe.model.c.c(8401993795829726734L, key).get(this), true, null);
      Method method = com.jetbrains.codeWithMe.model.c.d(8637092068380043261L, key);
      try {
        method.invoke(null, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public void refreshView(long key) {
    try {
      long refreshKey = key ^ 0x64f70470e82eL;
      Object owner = com.jetbrains.codeWithMe.model.c.c(8695537515204276795L, key).get(this);
      Object[] args = com.jetbrains.codeWithMe.model.c.a(refreshKey);
      Method method = com.jetbrains.codeWithMe.model.c.d(8929764010699130626L, key);
      try {
        method.invoke(owner, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public void openInBrowser(long key) {
    try {
      Object owner = com.jetbrains.codeWithMe.model.c.c(-2954235474757240692L, key).get(this);
      Object[] args = com.jetbrains.codeWithMe.model.c.a((Runnable) () -> {
        try {
          long browseKey = 115745132664070L;
          long urlKey = browseKey ^ 0x4848cea93a9bL;
          try {
            Object[] urlArgs = com.jetbrains.codeWithMe.model.c.a(urlKey);
            Method urlMethod = com.jetbrains.codeWithMe.model.c.d(6091634620083744738L, browseKey);
            String url;
            try {
              url = (String) urlMethod.invoke(null, urlArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
            BrowserUtil.browse(url);
          } catch (Exception ex) {
            ((Logger) com.jetbrains.codeWithMe.model.c.c(6326729967657659231L, browseKey).get(null)).error(ex);
          }
        } catch (Throwable browseFailure) {
          throw sneakyThrow(browseFailure);
        }
      });
      Method method = com.jetbrains.codeWithMe.model.c.d(-2907941912098842941L, key);
      try {
        method.invoke(owner, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void resolveTarget(long key) {
    try {
      long targetKey = key ^ 0x255b210fa06fL;
      Object owner = com.jetbrains.codeWithMe.model.c.c(3896513639832074710L, key).get(this);
      Object[] args = com.jetbrains.codeWithMe.model.c.a(targetKey);
      Method method = com.jetbrains.codeWithMe.model.c.d(3870410638929532587L, key);
      ActivationInfo target;
      try {
        target = (ActivationInfo) method.invoke(owner, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      IllegalStateException failure;
      try {
        Object checked = target;
        InvocationTargetException invocationFailure;
        if (key > 0L) {
          if (checked == null) {
            return;
          }
          Object resolver = com.jetbrains.codeWithMe.model.c.c(3896590691456080747L, key).get(this);
          Object[] resolveArgs = com.jetbrains.codeWithMe.model.c.a(target);
          Method resolveMethod = com.jetbrains.codeWithMe.model.c.d(3826315708186355851L, key);
          try {
            checked = resolveMethod.invoke(resolver, resolveArgs);
          } catch (InvocationTargetException e) {
            invocationFailure = e;
            throw invocationFailure.getTargetException();
          }
        }
        boolean resolved;
        try {
          if (false) {
            throw (InvocationTargetException) null;
          }
          resolved = (Boolean) checked;
        } catch (InvocationTargetException e) {
          invocationFailure = e;
          throw invocationFailure.getTargetException();
        }
        if (resolved) {
          return;
        }
      } catch (IllegalStateException e) {
        try {
          throw passThrough(e);
        } catch (IllegalStateException rethrown) {
          failure = rethrown;
          throw passThrough(failure);
        }
      }
      try {
        throw new IllegalStateException(decryptString(-1105051170 - -14257, -1105051170 - 2811, (int) key));
      } catch (IllegalStateException e) {
        failure = e;
      }
      throw passThrough(failure);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private void syncState(long key) {
    try {
      long selectionKey = key ^ 0x7af0c426098aL;
      long propertyKey = key ^ 0x1a2d0cb98ca9L;
      long labelKey = key ^ 0xd71d333bc81L;
      long bindingKey = key ^ 0x8ce016a9dc6L;
      long currentTargetKey = key ^ 0x7715e269dbf6L;
      long loadKey = key ^ 0x690187fa7891L;
      long layoutKey = key ^ 0x16420a55d29L;
      long selectedTargetKey = key ^ 0x666321e22686L;
      long choiceKey = key ^ 0x5f731ee7e34aL;
      long lookupKey = key ^ 0x5a59fcf76060L;
      long delegatePropertyKey = key ^ 0x1a2d0cb98ca9L;
      long hostKey = key ^ 0x16420a55d29L;
      long renderKey = key ^ 0x474543ba857fL;
      Object enabledProperty = com.jetbrains.codeWithMe.model.c.c(5560662363515666807L, key).get(null);
      Object servicesSource = com.jetbrains.codeWithMe.model.c.c(5587712128493700892L, key).get(this);
      Object[] selectionArgs = com.jetbrains.codeWithMe.model.c.a(selectionKey);
      Method selectionMethod = com.jetbrains.codeWithMe.model.c.d(5674709190931869806L, key);
      Object selection;
      try {
        selection = selectionMethod.invoke(servicesSource, selectionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] convertArgs = com.jetbrains.codeWithMe.model.c.a(selection);
      Method convertMethod = com.jetbrains.codeWithMe.model.c.d(5557241638982599623L, key);
      Object enabledValue;
      try {
        enabledValue = convertMethod.invoke(null, convertArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] setEnabledArgs = com.jetbrains.codeWithMe.model.c.a(enabledProperty, enabledValue, propertyKey);
      Method setEnabledMethod = com.jetbrains.codeWithMe.model.c.d(5628825385306253283L, key);
      try {
        setEnabledMethod.invoke(this, setEnabledArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String[] flags = StringTable.entries();
      Object labelProperty = com.jetbrains.codeWithMe.model.c.c(5555222658299559219L, key).get(null);
      Object labelSource = com.jetbrains.codeWithMe.model.c.c(5587712128493700892L, key).get(this);
      Object[] labelArgs = com.jetbrains.codeWithMe.model.c.a(labelKey);
      Method labelMethod = com.jetbrains.codeWithMe.model.c.d(5628760164531081084L, key);
      Object label;
      try {
        label = labelMethod.invoke(labelSource, labelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] convertLabelArgs = com.jetbrains.codeWithMe.model.c.a(label);
      Method convertLabelMethod = com.jetbrains.codeWithMe.model.c.d(5557241638982599623L, key);
      Object labelValue;
      try {
        labelValue = convertLabelMethod.invoke(null, convertLabelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] setLabelArgs = com.jetbrains.codeWithMe.model.c.a(labelProperty, labelValue, propertyKey);
      Method setLabelMethod = com.jetbrains.codeWithMe.model.c.d(5628825385306253283L, key);
      try {
        setLabelMethod.invoke(this, setLabelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String[] flagsCopy = flags;
      Object[] bindArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5587548172453347423L,
        key).get(null), com.jetbrains.codeWithMe.model.c.c(5587456902307473096L, key).get(null), bindingKey,
        (Function<ActivationInfo, CallContext>) activationInfo -> {
          try {
            long bindKey = 64612196458640L;
            long reloadKey = bindKey ^ 0x7b0ada52301aL;
            String[] lambdaFlags = StringTable.entries();
            Object contexts = com.jetbrains.codeWithMe.model.c.c(-6748223582797312223L, bindKey).get(this);
            Object[] contextArgs = com.jetbrains.codeWithMe.model.c.a(activationInfo);
            Method contextMethod = com.jetbrains.codeWithMe.model.c.d(-6829765216890255369L, bindKey);
            Object contextValue;
            try {
              contextValue = contextMethod.invoke(contexts, contextArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
            CallContext mapped = (CallContext) contextValue;
            String[] lambdaFlagsCopy = lambdaFlags;
            CallContext result;
            reload:
            {
              try {
                result = mapped;
                if (lambdaFlagsCopy == null) {
                  return result;
                }
                if (!(result instanceof RemoteDelegate)) {
                  break reload;
                }
              } catch (IllegalStateException ex) {
                throw passThrough(ex);
              }
              RemoteDelegate reloadDelegate = (RemoteDelegate) mapped;
              Object[] reloadArgs = com.jetbrains.codeWithMe.model.c.a(reloadKey);
              Method reloadMethod = com.jetbrains.codeWithMe.model.c.d(-6747854232353644866L, bindKey);
              try {
                reloadMethod.invoke(reloadDelegate, reloadArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
            }
            result = mapped;
            return result;
          } catch (Throwable bindFailure) {
            throw sneakyThrow(bindFailure);
          }
        });
      Method bindMethod = com.jetbrains.codeWithMe.model.c.d(5562099440868020824L, key);
      try {
        bindMethod.invoke(this, bindArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object targetsSource = com.jetbrains.codeWithMe.model.c.c(5587384717126255183L, key).get(this);
      Object[] currentTargetArgs = com.jetbrains.codeWithMe.model.c.a(currentTargetKey);
      Method currentTargetMethod = com.jetbrains.codeWithMe.model.c.d(5633765323769376050L, key);
      ActivationInfo currentTarget;
      try {
        currentTarget = (ActivationInfo) currentTargetMethod.invoke(targetsSource, currentTargetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object resultValue;
      applied:
      {
        loaded:
        {
          IllegalStateException failure;
          fallback:
          {
            Object delegateValue;
            delegateResolved:
            {
              IllegalStateException lookupFailure;
              try {
                delegateValue = currentTarget;
                if (flagsCopy == null) {
                  break delegateResolved;
                }
                if (delegateValue == null) {
                  break fallback;
                }
              } catch (IllegalStateException ex) {
                try {
                  throw passThrough(ex);
                } catch (IllegalStateException rethrown) {
                  lookupFailure = rethrown;
                  throw passThrough(lookupFailure);
                }
              }
              try {
                Object delegates = com.jetbrains.codeWithMe.model.c.c(5587325396991549682L, key).get(this);
                Object[] delegateArgs = com.jetbrains.codeWithMe.model.c.a(currentTarget);
                Method delegateMethod = com.jetbrains.codeWithMe.model.c.d(5684835786649823268L, key);
                try {
                  delegateValue = (Object) delegateMethod.invoke(delegates, delegateArgs);
                  break delegateResolved;
                } catch (InvocationTargetException ex) {
                  throw ex.getTargetException();
                }
              } catch (IllegalStateException ex) {
                lookupFailure = ex;
              }
              throw passThrough(lookupFailure);
            }
            RemoteDelegate delegate = (RemoteDelegate) delegateValue;
            try {
              Object[] loadArgs = com.jetbrains.codeWithMe.model.c.a(loadKey,
                com.jetbrains.codeWithMe.model.c.c(5555674118751216799L, key).get(null),
                com.jetbrains.codeWithMe.model.c.c(5559531285729534769L, key).get(null),
                (Consumer<Pair>) pair -> {
                  try {
                    long pairKey = 121583483507691L;
                    long checkKey = pairKey ^ 0x7dd7e6c70adaL;
                    long fallbackKey = pairKey ^ 0x3bde04467af0L;
                    long applyKey = pairKey ^ 0x1ac52da59001L;
                    String[] pairFlags = StringTable.entries();
                    RemoteEntry entry = (RemoteEntry) pair.first;
                    String[] pairFlagsCopy = pairFlags;
                    CompletionHandler handler = (CompletionHandler) pair.second;
                    StringTable table;
                    boolean available;
                    decided:
                    {
                      IllegalStateException outerFailure;
                      present:
                      {
                        IllegalStateException innerFailure;
                        failed:
                        {
                          checkHandler:
                          {
                            Object candidate;
                            candidateResolved:
                            {
                              IllegalStateException checkFailure;
                              try {
                                table = (StringTable) com.jetbrains.codeWithMe.model.c.c(5883103888647091303L,
                                  pairKey).get(null);
                                candidate = entry;
                                if (pairFlagsCopy == null) {
                                  break candidateResolved;
                                }
                                Object[] checkArgs = com.jetbrains.codeWithMe.model.c.a(checkKey);
                                Method checkMethod = com.jetbrains.codeWithMe.model.c.d(5888193149582032973L,
                                  pairKey);
                                Object checkTarget = candidate;
                                boolean matched;
                                try {
                                  matched = (Boolean) checkMethod.invoke(checkTarget, checkArgs);
                                } catch (InvocationTargetException ex) {
                                  throw ex.getTargetException();
                                }
                                if (matched) {
                                  break checkHandler;
                                }
                              } catch (IllegalStateException ex) {
                                try {
                                  throw passThrough(ex);
                                } catch (IllegalStateException rethrown) {
                                  checkFailure = rethrown;
                                  throw passThrough(checkFailure);
                                }
                              }
                              try {
                                Object[] fallbackArgs = com.jetbrains.codeWithMe.model.c.a(fallbackKey);
                                Method fallbackMethod = com.jetbrains.codeWithMe.model.c.d(5886284479303304781L,
                                  pairKey);
                                try {
                                  candidate = (Object) fallbackMethod.invoke(entry, fallbackArgs);
                                  break candidateResolved;
                                } catch (InvocationTargetException ex) {
                                  throw ex.getTargetException();
                                }
                              } catch (IllegalStateException ex) {
                                checkFailure = ex;
                              }
                              throw passThrough(checkFailure);
                            }
                            try {
                              if (candidate != null) {
                                break present;
                              }
                            } catch (IllegalStateException ex) {
                              innerFailure = ex;
                              break failed;
                            }
                          }
                          try {
                            try {
                              if (handler != null) {
                                break present;
                              }
                              available = false;
                              break decided;
                            } catch (IllegalStateException ex) {
                              innerFailure = ex;
                            }
                          } catch (IllegalStateException ex) {
                            outerFailure = ex;
                            throw passThrough(outerFailure);
                          }
                        }
                        try {
                          throw passThrough(innerFailure);
                        } catch (IllegalStateException ex) {
                          outerFailure = ex;
                          throw passThrough(outerFailure);
                        }
                      }
                      try {
                        available = true;
                        break decided;
                      } catch (IllegalStateException ex) {
                        outerFailure = ex;
                      }
                      throw passThrough(outerFailure);
                    }
                    Object[] applyArgs = com.jetbrains.codeWithMe.model.c.a(table, Boolean.valueOf(available), applyKey);
                    Method applyMethod = com.jetbrains.codeWithMe.model.c.d(5959839235811670859L, pairKey);
                    try {
                      applyMethod.invoke(this, applyArgs);
                      return;
                    } catch (InvocationTargetException ex) {
                      throw ex.getTargetException();
                    }
                  } catch (Throwable pairFailure) {
                    throw sneakyThrow(pairFailure);
                  }
                });
              Method loadMethod = com.jetbrains.codeWithMe.model.c.d(5564751114820128631L, key);
              try {
                loadMethod.invoke(delegate, loadArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              Object[] layoutArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5553826261574988126L,
                key).get(null), layoutKey, (Consumer<LayoutSpec>) layoutSpec -> {
                try {
                  long specKey = 93326683981564L;
                  Object[] specArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-4275009982934206239L,
                    specKey).get(null), layoutSpec, specKey ^ 0x20b03e250516L);
                  Method specMethod = com.jetbrains.codeWithMe.model.c.d(-4061507715929870756L, specKey);
                  try {
                    specMethod.invoke(this, specArgs);
                    return;
                  } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                  }
                } catch (Throwable specFailure) {
                  throw sneakyThrow(specFailure);
                }
              });
              Method layoutMethod = com.jetbrains.codeWithMe.model.c.d(5553358090417784096L, key);
              try {
                layoutMethod.invoke(delegate, layoutArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              resultValue = flagsCopy;
              if (key < 0L) {
                break applied;
              }
              if (resultValue != null) {
                break loaded;
              }
            } catch (IllegalStateException ex) {
              failure = ex;
              throw passThrough(failure);
            }
          }
          try {
            Object[] visibleArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5552088663721732303L,
              key).get(null), Boolean.valueOf(true), propertyKey);
            Method visibleMethod = com.jetbrains.codeWithMe.model.c.d(5628825385306253283L, key);
            try {
              visibleMethod.invoke(this, visibleArgs);
              break loaded;
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
          } catch (IllegalStateException ex) {
            failure = ex;
          }
          throw passThrough(failure);
        }
        Object delegates = com.jetbrains.codeWithMe.model.c.c(5587325396991549682L, key).get(this);
        Object[] valuesArgs = com.jetbrains.codeWithMe.model.c.d();
        Method valuesMethod = com.jetbrains.codeWithMe.model.c.d(5667506066926065700L, key);
        try {
          resultValue = valuesMethod.invoke(delegates, valuesArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] listArgs = com.jetbrains.codeWithMe.model.c.a(resultValue);
      Method listMethod = com.jetbrains.codeWithMe.model.c.d(5587108683485816590L, key);
      List list;
      try {
        list = (List) listMethod.invoke(null, listArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      List targets = list;
      Object[] targetsArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5587014081552219595L,
        key).get(null), targets, propertyKey);
      Method targetsMethod = com.jetbrains.codeWithMe.model.c.d(5628825385306253283L, key);
      try {
        targetsMethod.invoke(this, targetsArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object selectionSource = com.jetbrains.codeWithMe.model.c.c(5587384717126255183L, key).get(this);
      Object[] selectedArgs = com.jetbrains.codeWithMe.model.c.a(selectedTargetKey);
      Method selectedMethod = com.jetbrains.codeWithMe.model.c.d(5548984985309520353L, key);
      ActivationInfo selected;
      try {
        selected = (ActivationInfo) selectedMethod.invoke(selectionSource, selectedArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ActivationInfo selectedCopy;
      try {
        selectedCopy = selected;
        if (key > 0L && flagsCopy != null) {
          if (selectedCopy == null) {
            selected = currentTarget;
          }
          selectedCopy = selected;
        }
      } catch (IllegalStateException e) {
        throw passThrough(e);
      }
      selectionSet:
      {
        selectionChosen:
        {
          Object firstTarget;
          firstTargetFound:
          {
            IllegalStateException failure;
            IllegalStateException rethrownFailure;
            emptyCheckFailed:
            {
              try {
                if (key <= 0L) {
                  break selectionSet;
                }
                if (selectedCopy != null) {
                  break selectionChosen;
                }
                firstTarget = targets;
                if (flagsCopy == null) {
                  break firstTargetFound;
                }
              } catch (IllegalStateException ex) {
                try {
                  throw passThrough(ex);
                } catch (IllegalStateException rethrown) {
                  failure = rethrown;
                  break emptyCheckFailed;
                }
              }
              try {
                try {
                  Object[] emptyArgs = com.jetbrains.codeWithMe.model.c.d();
                  Method emptyMethod = com.jetbrains.codeWithMe.model.c.d(5625499864948422795L, key);
                  Object emptyTarget = firstTarget;
                  boolean empty;
                  try {
                    empty = (Boolean) emptyMethod.invoke(emptyTarget, emptyArgs);
                  } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                  }
                  if (empty) {
                    break selectionChosen;
                  }
                } catch (IllegalStateException ex) {
                  failure = ex;
                  break emptyCheckFailed;
                }
                Object[] firstArgs = com.jetbrains.codeWithMe.model.c.a(0);
                Method firstMethod = com.jetbrains.codeWithMe.model.c.d(5629315153888021224L, key);
                try {
                  firstTarget = (Object) firstMethod.invoke(targets, firstArgs);
                  break firstTargetFound;
                } catch (InvocationTargetException ex) {
                  throw ex.getTargetException();
                }
              } catch (IllegalStateException ex) {
                rethrownFailure = ex;
                throw passThrough(rethrownFailure);
              }
            }
            try {
              throw passThrough(failure);
            } catch (IllegalStateException ex) {
              rethrownFailure = ex;
            }
            throw passThrough(rethrownFailure);
          }
          selected = (ActivationInfo) firstTarget;
        }
        Object[] selectArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5587456902307473096L,
          key).get(null), selected, propertyKey);
        Method selectMethod = com.jetbrains.codeWithMe.model.c.d(5628825385306253283L, key);
        try {
          selectMethod.invoke(this, selectArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object choiceSource = com.jetbrains.codeWithMe.model.c.c(5587384717126255183L, key).get(this);
      Object[] choiceArgs = com.jetbrains.codeWithMe.model.c.a(choiceKey);
      Method choiceMethod = com.jetbrains.codeWithMe.model.c.d(5587238815675400018L, key);
      Choice choice;
      try {
        choice = (Choice) choiceMethod.invoke(choiceSource, choiceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Choice choiceCopy = choice;
      Object[] lookupArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5587548172453347423L,
        key).get(null), lookupKey);
      Method lookupMethod = com.jetbrains.codeWithMe.model.c.d(5675002709512101223L, key);
      Object lookedUp;
      try {
        lookedUp = lookupMethod.invoke(this, lookupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      CallContext callContext = (CallContext) lookedUp;
      hostsBound:
      {
        delegateUpdated:
        {
          try {
            if (flagsCopy == null) {
              return;
            }
            if (key <= 0L) {
              break hostsBound;
            }
            if (!(callContext instanceof RemoteDelegate)) {
              break delegateUpdated;
            }
          } catch (IllegalStateException e) {
            throw passThrough(e);
          }
          RemoteDelegate remoteDelegate = (RemoteDelegate) callContext;
          Object[] choiceSetArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5563526510281622756L,
            key).get(null), choiceCopy, delegatePropertyKey);
          Method choiceSetMethod = com.jetbrains.codeWithMe.model.c.d(5553196830153301498L, key);
          try {
            choiceSetMethod.invoke(remoteDelegate, choiceSetArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] hostArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(5553984829995909952L,
          key).get(null), hostKey, (Consumer<ActionHost>) actionHost -> {
          try {
            long hostLambdaKey = 39227009657806L;
            Object[] titleArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-1604833827017370911L,
              hostLambdaKey).get(null), hostLambdaKey ^ 0x4d4c9832bea9L, (Supplier<ActionTitle>) () -> {
              try {
                return (ActionTitle) com.jetbrains.codeWithMe.model.c.c(8226726172573593734L, 74137730183233L)
                  .get(null);
              } catch (Throwable titleFailure) {
                throw sneakyThrow(titleFailure);
              }
            });
            Method titleMethod = com.jetbrains.codeWithMe.model.c.d(-1612486509647328695L, hostLambdaKey);
            try {
              titleMethod.invoke(actionHost, titleArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
            Object contextsSource = com.jetbrains.codeWithMe.model.c.c(-1655241048633473921L, hostLambdaKey).get(this);
            Object[] contextsArgs = com.jetbrains.codeWithMe.model.c.d();
            Method contextsMethod = com.jetbrains.codeWithMe.model.c.d(-1561248766417967143L, hostLambdaKey);
            Collection collection;
            try {
              collection = (Collection) contextsMethod.invoke(contextsSource, contextsArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
            collection.forEach((Consumer<CallContext>) registeredContext -> {
              try {
                long itemKey = 116302224202338L;
                Object[] itemArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-7479721984313108895L,
                  itemKey).get(null), actionHost, itemKey ^ 0x1d97c93f5988L);
                Method itemMethod = com.jetbrains.codeWithMe.model.c.d(-7479937323265029925L, itemKey);
                try {
                  itemMethod.invoke(registeredContext, itemArgs);
                  return;
                } catch (InvocationTargetException itemException) {
                  throw itemException.getTargetException();
                }
              } catch (Throwable itemFailure) {
                throw sneakyThrow(itemFailure);
              }
            });
          } catch (Throwable hostFailure) {
            throw sneakyThrow(hostFailure);
          }
        });
        Method hostMethod = com.jetbrains.codeWithMe.model.c.d(5637089270453000911L, key);
        try {
          hostMethod.invoke(this, hostArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] renderArgs = com.jetbrains.codeWithMe.model.c.a(this,
        com.jetbrains.codeWithMe.model.c.c(5587712128493700892L, key).get(this), renderKey);
      Method renderMethod = com.jetbrains.codeWithMe.model.c.d(5587809234501613147L, key);
      try {
        renderMethod.invoke(null, renderArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public void browseHelp(long key) {
    try {
      long providerKey = key ^ 0x3465f56d5af1L;
      long connectionKey = key ^ 0x3604c941d811L;
      long targetKey = key ^ 0x423e852d9477L;
      long matchKey = key ^ 0x2a6717d94dbbL;
      long urlKey = key ^ 0x126ee4baec34L;
      Object[] providerArgs = com.jetbrains.codeWithMe.model.c.a(providerKey);
      Method providerMethod = com.jetbrains.codeWithMe.model.c.d(-5026521252091188652L, key);
      Object provider;
      try {
        provider = providerMethod.invoke(null, providerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] connectionArgs = com.jetbrains.codeWithMe.model.c.a(connectionKey);
      Method connectionMethod = com.jetbrains.codeWithMe.model.c.d(-5026350551010617724L, key);
      Connection connection;
      try {
        connection = (Connection) connectionMethod.invoke(provider, connectionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Connection connectionCopy = connection;
      String[] flags = StringTable.entries();
      Object[] targetArgs = com.jetbrains.codeWithMe.model.c.a(com.jetbrains.codeWithMe.model.c.c(-5071693003676085537L,
        key).get(null), targetKey);
      Method targetMethod = com.jetbrains.codeWithMe.model.c.d(-4983601861253404304L, key);
      Object targetValue;
      try {
        targetValue = targetMethod.invoke(this, targetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ActivationInfo target = (ActivationInfo) targetValue;
      String[] flagsCopy = flags;
      boolean matchResult;
      try {
        Object[] matchArgs = com.jetbrains.codeWithMe.model.c.a(matchKey, target);
        Method matchMethod = com.jetbrains.codeWithMe.model.c.d(-5071249315181905502L, key);
        try {
          matchResult = (Boolean) matchMethod.invoke(this, matchArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (flagsCopy != null) {
          matchResult = !matchResult;
        }
      } catch (IllegalStateException e) {
        throw passThrough(e);
      }
      Object[] urlArgs = com.jetbrains.codeWithMe.model.c.a(urlKey, target, matchResult);
      Method urlMethod = com.jetbrains.codeWithMe.model.c.d(-5026427655564149073L, key);
      String url;
      try {
        url = (String) urlMethod.invoke(connectionCopy, urlArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      BrowserUtil.browse(url);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private boolean matchesCurrent(@NotNull long key, @NotNull ActivationInfo activationInfo) {
    try {
      long currentKey = key ^ 0x45158c6a625aL;
      ActivationInfo candidate = activationInfo;
      Object owner = com.jetbrains.codeWithMe.model.c.c(-853904041438970909L, key).get(this);
      Object[] args = com.jetbrains.codeWithMe.model.c.a(currentKey);
      Method method = com.jetbrains.codeWithMe.model.c.d(-611621249052027746L, key);
      ActivationInfo current;
      try {
        current = (ActivationInfo) method.invoke(owner, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return candidate.equals(current);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  private static IllegalStateException passThrough(IllegalStateException e) {
    return e;
  }

  // Decodes an entry of the string pool once and caches it.
  private static String decryptString(int index, int salt, int key) {
    int slot = (index ^ key ^ 0x4d55) & 0xffff;
    if (stringCache[slot] == null) {
      char[] chars = stringPool[slot].toCharArray();
      int offset;
      switch (chars[0] & 0xff) {
        case 0:
          offset = 223;
          break;
        case 1:
          offset = 65;
          break;
        case 2:
          offset = 72;
          break;
        case 3:
          offset = 244;
          break;
        case 4:
          offset = 217;
          break;
        case 5:
          offset = 89;
          break;
        case 6:
          offset = 239;
          break;
        case 7:
          offset = 34;
          break;
        case 8:
          offset = 30;
          break;
        case 9:
          offset = 135;
          break;
        case 10:
          offset = 233;
          break;
        case 11:
          offset = 227;
          break;
        case 12:
          offset = 204;
          break;
        case 13:
          offset = 22;
          break;
        case 14:
          offset = 219;
          break;
        case 15:
          offset = 151;
          break;
        case 16:
          offset = 150;
          break;
        case 17:
          offset = 75;
          break;
        case 18:
          offset = 246;
          break;
        case 19:
          offset = 78;
          break;
        case 20:
          offset = 199;
          break;
        case 21:
          offset = 42;
          break;
        case 22:
          offset = 1;
          break;
        case 23:
          offset = 112;
          break;
        case 24:
          offset = 247;
          break;
        case 25:
          offset = 125;
          break;
        case 26:
          offset = 146;
          break;
        case 27:
          offset = 245;
          break;
        case 28:
          offset = 24;
          break;
        case 29:
          offset = 216;
          break;
        case 30:
          offset = 35;
          break;
        case 31:
          offset = 218;
          break;
        case 32:
          offset = 197;
          break;
        case 33:
          offset = 10;
          break;
        case 34:
          offset = 80;
          break;
        case 35:
          offset = 12;
          break;
        case 36:
          offset = 53;
          break;
        case 37:
          offset = 169;
          break;
        case 38:
          offset = 173;
          break;
        case 39:
          offset = 139;
          break;
        case 40:
          offset = 214;
          break;
        case 41:
          offset = 122;
          break;
        case 42:
          offset = 183;
          break;
        case 43:
          offset = 26;
          break;
        case 44:
          offset = 102;
          break;
        case 45:
          offset = 62;
          break;
        case 46:
          offset = 25;
          break;
        case 47:
          offset = 201;
          break;
        case 48:
          offset = 166;
          break;
        case 49:
          offset = 170;
          break;
        case 50:
          offset = 85;
          break;
        case 51:
          offset = 128;
          break;
        case 52:
          offset = 145;
          break;
        case 53:
          offset = 237;
          break;
        case 54:
          offset = 225;
          break;
        case 55:
          offset = 3;
          break;
        case 56:
          offset = 95;
          break;
        case 57:
          offset = 164;
          break;
        case 58:
          offset = 186;
          break;
        case 59:
          offset = 43;
          break;
        case 60:
          offset = 107;
          break;
        case 61:
          offset = 136;
          break;
        case 62:
          offset = 133;
          break;
        case 63:
          offset = 44;
          break;
        case 64:
          offset = 137;
          break;
        case 65:
          offset = 130;
          break;
        case 66:
          offset = 94;
          break;
        case 67:
          offset = 121;
          break;
        case 68:
          offset = 5;
          break;
        case 69:
          offset = 106;
          break;
        case 70:
          offset = 49;
          break;
        case 71:
          offset = 208;
          break;
        case 72:
          offset = 82;
          break;
        case 73:
          offset = 187;
          break;
        case 74:
          offset = 176;
          break;
        case 75:
          offset = 253;
          break;
        case 76:
          offset = 29;
          break;
        case 77:
          offset = 0;
          break;
        case 78:
          offset = 98;
          break;
        case 79:
          offset = 194;
          break;
        case 80:
          offset = 228;
          break;
        case 81:
          offset = 59;
          break;
        case 82:
          offset = 180;
          break;
        case 83:
          offset = 126;
          break;
        case 84:
          offset = 51;
          break;
        case 85:
          offset = 104;
          break;
        case 86:
          offset = 21;
          break;
        case 87:
          offset = 114;
          break;
        case 88:
          offset = 39;
          break;
        case 89:
          offset = 48;
          break;
        case 90:
          offset = 131;
          break;
        case 91:
          offset = 132;
          break;
        case 92:
          offset = 211;
          break;
        case 93:
          offset = 66;
          break;
        case 94:
          offset = 181;
          break;
        case 95:
          offset = 243;
          break;
        case 96:
          offset = 193;
          break;
        case 97:
          offset = 74;
          break;
        case 98:
          offset = 172;
          break;
        case 99:
          offset = 163;
          break;
        case 100:
          offset = 120;
          break;
        case 101:
          offset = 156;
          break;
        case 102:
          offset = 52;
          break;
        case 103:
          offset = 195;
          break;
        case 104:
          offset = 242;
          break;
        case 105:
          offset = 144;
          break;
        case 106:
          offset = 108;
          break;
        case 107:
          offset = 6;
          break;
        case 108:
          offset = 64;
          break;
        case 109:
          offset = 101;
          break;
        case 110:
          offset = 234;
          break;
        case 111:
          offset = 138;
          break;
        case 112:
          offset = 20;
          break;
        case 113:
          offset = 87;
          break;
        case 114:
          offset = 160;
          break;
        case 115:
          offset = 57;
          break;
        case 116:
          offset = 56;
          break;
        case 117:
          offset = 92;
          break;
        case 118:
          offset = 196;
          break;
        case 119:
          offset = 230;
          break;
        case 120:
          offset = 68;
          break;
        case 121:
          offset = 96;
          break;
        case 122:
          offset = 155;
          break;
        case 123:
          offset = 33;
          break;
        case 124:
          offset = 210;
          break;
        case 125:
          offset = 31;
          break;
        case 126:
          offset = 97;
          break;
        case 127:
          offset = 71;
          break;
        case 128:
          offset = 240;
          break;
        case 129:
          offset = 40;
          break;
        case 130:
          offset = 110;
          break;
        case 131:
          offset = 140;
          break;
        case 132:
          offset = 86;
          break;
        case 133:
          offset = 32;
          break;
        case 134:
          offset = 67;
          break;
        case 135:
          offset = 14;
          break;
        case 136:
          offset = 147;
          break;
        case 137:
          offset = 36;
          break;
        case 138:
          offset = 250;
          break;
        case 139:
          offset = 8;
          break;
        case 140:
          offset = 212;
          break;
        case 141:
          offset = 81;
          break;
        case 142:
          offset = 157;
          break;
        case 143:
          offset = 115;
          break;
        case 144:
          offset = 50;
          break;
        case 145:
          offset = 90;
          break;
        case 146:
          offset = 93;
          break;
        case 147:
          offset = 18;
          break;
        case 148:
          offset = 127;
          break;
        case 149:
          offset = 153;
          break;
        case 150:
          offset = 159;
          break;
        case 151:
          offset = 235;
          break;
        case 152:
          offset = 77;
          break;
        case 153:
          offset = 129;
          break;
        case 154:
          offset = 148;
          break;
        case 155:
          offset = 252;
          break;
        case 156:
          offset = 134;
          break;
        case 157:
          offset = 63;
          break;
        case 158:
          offset = 9;
          break;
        case 159:
          offset = 203;
          break;
        case 160:
          offset = 83;
          break;
        case 161:
          offset = 190;
          break;
        case 162:
          offset = 143;
          break;
        case 163:
          offset = 220;
          break;
        case 164:
          offset = 174;
          break;
        case 165:
          offset = 158;
          break;
        case 166:
          offset = 142;
          break;
        case 167:
          offset = 154;
          break;
        case 168:
          offset = 16;
          break;
        case 169:
          offset = 19;
          break;
        case 170:
          offset = 17;
          break;
        case 171:
          offset = 188;
          break;
        case 172:
          offset = 38;
          break;
        case 173:
          offset = 15;
          break;
        case 174:
          offset = 192;
          break;
        case 175:
          offset = 167;
          break;
        case 176:
          offset = 37;
          break;
        case 177:
          offset = 61;
          break;
        case 178:
          offset = 175;
          break;
        case 179:
          offset = 111;
          break;
        case 180:
          offset = 100;
          break;
        case 181:
          offset = 123;
          break;
        case 182:
          offset = 184;
          break;
        case 183:
          offset = 105;
          break;
        case 184:
          offset = 209;
          break;
        case 185:
          offset = 236;
          break;
        case 186:
          offset = 254;
          break;
        case 187:
          offset = 206;
          break;
        case 188:
          offset = 60;
          break;
        case 189:
          offset = 47;
          break;
        case 190:
          offset = 11;
          break;
        case 191:
          offset = 179;
          break;
        case 192:
          offset = 55;
          break;
        case 193:
          offset = 149;
          break;
        case 194:
          offset = 165;
          break;
        case 195:
          offset = 116;
          break;
        case 196:
          offset = 41;
          break;
        case 197:
          offset = 79;
          break;
        case 198:
          offset = 109;
          break;
        case 199:
          offset = 58;
          break;
        case 200:
          offset = 168;
          break;
        case 201:
          offset = 117;
          break;
        case 202:
          offset = 99;
          break;
        case 203:
          offset = 2;
          break;
        case 204:
          offset = 191;
          break;
        case 205:
          offset = 23;
          break;
        case 206:
          offset = 221;
          break;
        case 207:
          offset = 69;
          break;
        case 208:
          offset = 171;
          break;
        case 209:
          offset = 248;
          break;
        case 210:
          offset = 113;
          break;
        case 211:
          offset = 54;
          break;
        case 212:
          offset = 73;
          break;
        case 213:
          offset = 70;
          break;
        case 214:
          offset = 198;
          break;
        case 215:
          offset = 124;
          break;
        case 216:
          offset = 103;
          break;
        case 217:
          offset = 45;
          break;
        case 218:
          offset = 185;
          break;
        case 219:
          offset = 207;
          break;
        case 220:
          offset = 189;
          break;
        case 221:
          offset = 7;
          break;
        case 222:
          offset = 118;
          break;
        case 223:
          offset = 28;
          break;
        case 224:
          offset = 162;
          break;
        case 225:
          offset = 161;
          break;
        case 226:
          offset = 249;
          break;
        case 227:
          offset = 88;
          break;
        case 228:
          offset = 229;
          break;
        case 229:
          offset = 178;
          break;
        case 230:
          offset = 226;
          break;
        case 231:
          offset = 200;
          break;
        case 232:
          offset = 213;
          break;
        case 233:
          offset = 119;
          break;
        case 234:
          offset = 205;
          break;
        case 235:
          offset = 255;
          break;
        case 236:
          offset = 177;
          break;
        case 237:
          offset = 76;
          break;
        case 238:
          offset = 231;
          break;
        case 239:
          offset = 232;
          break;
        case 240:
          offset = 182;
          break;
        case 241:
          offset = 238;
          break;
        case 242:
          offset = 222;
          break;
        case 243:
          offset = 251;
          break;
        case 244:
          offset = 27;
          break;
        case 245:
          offset = 91;
          break;
        case 246:
          offset = 241;
          break;
        case 247:
          offset = 13;
          break;
        case 248:
          offset = 4;
          break;
        case 249:
          offset = 141;
          break;
        case 250:
          offset = 152;
          break;
        case 251:
          offset = 215;
          break;
        case 252:
          offset = 84;
          break;
        case 253:
          offset = 202;
          break;
        case 254:
          offset = 224;
          break;
        default:
          offset = 46;
          break;
      }
      int base = offset;
      int mixed;
      int evenKey = ((mixed = salt ^ key) & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        int parity = position % 2;
        int current = position;
        char ch = chars[current];
        if (parity == 0) {
          chars[current] = (char) (ch ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[current] = (char) (ch ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      stringCache[slot] = new String(chars).intern();
    }
    return stringCache[slot];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
