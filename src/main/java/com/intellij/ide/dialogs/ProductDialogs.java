/*
 * Drives a dialog flow for a DialogProvider: show builds a ConsentDialog and an EventGroup, tests
 * a condition on the group, and then takes one of three paths. It either shows the main dialog at
 * once, or runs a modal ConfirmDialog and applies the user's Choice to each client entry, or shows
 * a MessageDialog before the main dialog. Almost every step calls a Method returned by
 * ReflectionHelper.resolve for a numeric identifier and a long key. The arguments are packed by
 * ReflectionHelper.pack, and per-call keys are derived by XOR with the caller's key. UI strings
 * come from decode, which transforms and caches entries of a static table filled by the class
 * initializer. Exceptions from invoked methods are unwrapped from InvocationTargetException and
 * rethrown unchecked through sneakyThrow.
 */
package com.intellij.ide.dialogs;

import com.intellij.ide.license.Client;
import com.intellij.ide.product.ClientInfo;
import com.intellij.ide.license.EventGroup;
import com.intellij.ide.fusEvents.Listener;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.account.Account.CompletionHandler;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Deprecated for removal. show does not call the dialog, message, listener or action helpers below
 * by name. Its only direct calls are ControlFlags.current, ReflectionHelper, getExitCode, the
 * MessageDialog it constructs, and passThrough and sneakyThrow; every other collaborator is
 * reached through a resolved Method.
 */
@Deprecated(since = "2024.3", forRemoval = true)
public class ProductDialogs implements DialogProvider {

  /**
   * Runs the whole flow for one key and scope. The key is passed to every resolve call and seeds
   * each derived argument key. Its sign also selects branches further down: non-positive keys take
   * short-cuts in the confirmation branch. Any Throwable, checked or not, leaves through
   * sneakyThrow at the end.
   */
  @Override
  public void show(long key, ActionScope scope) {
    try {
      // Thirteen per-call keys, each the caller's key XORed with its own constant. Changing one
      // constant changes only the argument key passed to the one call that uses that variable.
      long groupKey = key ^ 0x39bcd36716d3L;
      long consentDialogKey = key ^ 0x1ce2bc396daaL;
      long groupCheckKey = key ^ 0xf8bbc7beaceL;
      long showKey = key ^ 0x638f5434b5f3L;
      long fallbackCheckKey = key ^ 0x201f833a0509L;
      long confirmDialogKey = key ^ 0x2d111e97a572L;
      long confirmShowKey = key ^ 0x6b8d4444ce1aL;
      long scopeCheckKey = key ^ 0x48386ee8e92cL;
      long choiceKey = key ^ 0xd7dc14d82deL;
      long clientInfoKey = key ^ 0x62abbdb963c3L;
      long clientInfoCheckKey = key ^ 0x7a0d459cf5d1L;
      long messageKey = key ^ 0x31cb0d5b48e9L;
      long messageDialogKey = key ^ 0xa008480afdaL;
      // ControlFlags.current() is read once here. The copy activeFlags is then tested for null at
      // each decision point, and a null value sends control down the alternative branch described
      // at each site.
      String[] flags = ControlFlags.current();
      Object[] groupArgs = ReflectionHelper.pack(groupKey);
      // Static call (null target) that yields the EventGroup whose instance check decides the
      // first branch.
      Method groupMethod = ReflectionHelper.resolve(-712632704663984522L, key);
      EventGroup result;
      try {
        // InvocationTargetException is unwrapped so the invoked method's own exception propagates,
        // and the outer catch rethrows it unchecked. Every reflective call in this class follows
        // the same pattern.
        result = (EventGroup) groupMethod.invoke(null, groupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      EventGroup group = result;
      Object[] dialogArgs = ReflectionHelper.pack(scope, consentDialogKey);
      // Static call with (scope, consentDialogKey), the parameter order buildMainDialog declares.
      // It returns the main dialog that most exits of show display.
      Method dialogMethod = ReflectionHelper.resolve(-805252645020908843L, key);
      ConsentDialog dialog;
      String[] activeFlags;
      try {
        dialog = (ConsentDialog) dialogMethod.invoke(null, dialogArgs);
        activeFlags = flags;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean condition;
      // First decision. resolved is reached with condition set. rejected replaces condition with a
      // static fallback check. failed rethrows a caught IllegalStateException. When the group
      // check is true and the flags are non-null, the main dialog is shown and show returns
      // immediately.
      resolved: {
        IllegalStateException error;
        rejected: {
          IllegalStateException failure;
          failed: {
            try {
              Object[] args = ReflectionHelper.pack(groupCheckKey);
              Method method = ReflectionHelper.resolve(-651245328503146058L, key);
              try {
                // Instance call on the EventGroup. Null flags carry this value straight to the
                // next stage, and a false value goes to the fallback check instead.
                condition = (Boolean) method.invoke(group, args);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (activeFlags == null) {
                break resolved;
              }
              if (!condition) {
                break rejected;
              }
            } catch (IllegalStateException e) {
              try {
                throw passThrough(e);
              } catch (IllegalStateException caught) {
                failure = caught;
                break failed;
              }
            }
            try {
              try {
                Object[] args = ReflectionHelper.pack(showKey);
                Method method = ReflectionHelper.resolve(-805069697642223143L, key);
                try {
                  // Shows the main dialog. With non-null flags show ends here. With null flags
                  // control moves on to the fallback check, which then sets condition.
                  method.invoke(dialog, args);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (activeFlags == null) {
                  break rejected;
                }
                return;
              } catch (IllegalStateException e) {
                failure = e;
              }
            } catch (IllegalStateException e) {
              error = e;
              throw passThrough(error);
            }
          }
          try {
            throw passThrough(failure);
          } catch (IllegalStateException e) {
            error = e;
            throw passThrough(error);
          }
        }
        // Fallback: a static boolean check keyed only by fallbackCheckKey becomes condition before
        // the lookup stage.
        try {
          Object[] args = ReflectionHelper.pack(fallbackCheckKey);
          Method method = ReflectionHelper.resolve(-725341705429470540L, key);
          try {
            condition = (Boolean) method.invoke(null, args);
            break resolved;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (IllegalStateException e) {
          error = e;
        }
        throw passThrough(error);
      }
      Object info;
      InvocationTargetException invocationError;
      // lookup runs the confirmation branch only when condition is true. Otherwise control goes
      // straight to fetching client info for the message path.
      lookup: {
        if (condition) {
          // Static call with (confirmDialogKey, scope), the parameter order createDialog declares.
          // It returns the ConfirmDialog shown next.
          Object[] confirmArgs = ReflectionHelper.pack(confirmDialogKey, scope);
          Method confirmMethod = ReflectionHelper.resolve(-805090517081785683L, key);
          ConfirmDialog confirmDialog;
          try {
            confirmDialog = (ConfirmDialog) confirmMethod.invoke(null, confirmArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          ConfirmDialog target;
          Object[] choiceArgs;
          // Picks the arguments for the choice call. prepared keeps the flags array as the
          // argument list, chooseDefault packs choiceKey instead, and finished returns without any
          // choice. coded holds an exit code that is inspected before deciding.
          prepared: {
            chooseDefault: {
              IllegalStateException failure;
              finished: {
                int code;
                coded: {
                  IllegalStateException firstError;
                  IllegalStateException secondError;
                  failed: {
                    try {
                      Object[] showArgs = ReflectionHelper.pack(confirmShowKey);
                      Method showMethod = ReflectionHelper.resolve(-806067782669826903L, key);
                      try {
                        // Shows the confirmation, then turns a static check on the scope into code
                        // 1 (true) or 0 (false). Code 1 with non-null flags ends show through
                        // finished, without applying any choice.
                        showMethod.invoke(confirmDialog, showArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      Object[] checkArgs = ReflectionHelper.pack(scopeCheckKey, scope);
                      Method checkMethod = ReflectionHelper.resolve(-806112372122690712L, key);
                      try {
                        code = ((Boolean) checkMethod.invoke(null, checkArgs)).booleanValue() ? 1
                          : 0;
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      if (activeFlags == null) {
                        break coded;
                      }
                      if (code != 0) {
                        break finished;
                      }
                    } catch (IllegalStateException e) {
                      try {
                        throw passThrough(e);
                      } catch (IllegalStateException caught) {
                        firstError = caught;
                        break failed;
                      }
                    }
                    try {
                      try {
                        target = confirmDialog;
                        choiceArgs = activeFlags;
                        // A key of zero or below sends the raw flags array as the argument list of
                        // the choice call. A null array uses the default choiceKey arguments.
                        // Otherwise the dialog's exit code decides.
                        if (key <= 0L) {
                          break prepared;
                        }
                        if (choiceArgs == null) {
                          break chooseDefault;
                        }
                      } catch (IllegalStateException e) {
                        firstError = e;
                        break failed;
                      }
                      // A direct, non-reflective read of the dialog's exit code. Code 3 ends show
                      // with no choice. Any other code, for example 0 or 1, goes on to
                      // chooseDefault and the packed choiceKey.
                      code = target.getExitCode();
                      break coded;
                    } catch (IllegalStateException e) {
                      secondError = e;
                      throw passThrough(secondError);
                    }
                  }
                  // Reached only through failed: the first IllegalStateException is thrown again,
                  // and the catch only renames it before the final throw.
                  try {
                    throw passThrough(firstError);
                  } catch (IllegalStateException e) {
                    secondError = e;
                  }
                  throw passThrough(secondError);
                }
                try {
                  if (code != 3) {
                    target = confirmDialog;
                    break chooseDefault;
                  }
                } catch (IllegalStateException e) {
                  failure = e;
                  throw passThrough(failure);
                }
              }
              try {
                return;
              } catch (IllegalStateException e) {
                failure = e;
              }
              throw passThrough(failure);
            }
            choiceArgs = ReflectionHelper.pack(choiceKey);
          }
          // The choice call runs on target, which by now always holds the confirmation dialog. Its
          // arguments are either the packed choiceKey or, for non-positive keys, the flags array.
          Method choiceMethod = ReflectionHelper.resolve(-805864273361738392L, key);
          ConfirmDialog choiceTarget = target;
          Object[] choiceArguments = choiceArgs;
          Choice choice;
          try {
            choice = (Choice) choiceMethod.invoke(choiceTarget, choiceArguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // After the choice, non-positive keys skip the rest of this block (done), and null flags
          // skip applying the choice and showing the dialog (shown). A null choice leads only to
          // the main dialog being shown (chained). Otherwise the choice is applied to every client
          // entry before the dialog is shown.
          done: {
            shown: {
              chained: {
                IllegalStateException failure;
                try {
                  info = activeFlags;
                  if (key <= 0L) {
                    break done;
                  }
                  if (info == null || key <= 0L) {
                    break shown;
                  }
                  if (choice == null) {
                    break chained;
                  }
                } catch (IllegalStateException e) {
                  try {
                    throw passThrough(e);
                  } catch (IllegalStateException caught) {
                    failure = caught;
                    throw passThrough(failure);
                  }
                }
                try {
                  // The scope's client-info lookup uses the same identifier as the later
                  // message-path lookup. Its result goes to a static call, and the object that
                  // call returns then receives a mapping function and, after that, a per-element
                  // consumer.
                  Object[] infoArgs = ReflectionHelper.pack(clientInfoKey);
                  Method infoMethod = ReflectionHelper.resolve(-713202577403063033L, key);
                  Object infoSource;
                  try {
                    infoSource = infoMethod.invoke(scope, infoArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] streamArgs = ReflectionHelper.pack(infoSource);
                  Method streamMethod = ReflectionHelper.resolve(-650318003318078696L, key);
                  Object stream;
                  try {
                    stream = streamMethod.invoke(null, streamArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // Turns each ClientInfo into a Confirmation by a call on the captured main
                  // dialog. The lambda uses its own fixed lambdaKey instead of show's key, both
                  // for its argument key and for resolve. It wraps failures with sneakyThrow
                  // because Function.apply declares no checked exceptions.
                  Object[] mapArgs = ReflectionHelper.pack((Function<ClientInfo, Confirmation>) item -> {
                    try {
                      long lambdaKey = 132350935021746L;
                      Object[] callArgs = ReflectionHelper.pack(lambdaKey ^ 0x451ebac49401L, item);
                      Method callMethod = ReflectionHelper.resolve(-4965955637872213031L,
                        lambdaKey);
                      try {
                        return (Confirmation) callMethod.invoke(dialog, callArgs);
                      } catch (InvocationTargetException invocation) {
                        throw invocation.getTargetException();
                      }
                    } catch (Throwable thrown) {
                      throw sneakyThrow(thrown);
                    }
                  });
                  Method mapMethod = ReflectionHelper.resolve(-655759921239414074L, key);
                  Object mapped;
                  try {
                    mapped = mapMethod.invoke(stream, mapArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // Applies the captured Choice to each Confirmation. Like the mapping lambda, it
                  // resolves with a fixed key. choice is effectively final, which is what allows
                  // the capture.
                  Object[] forEachArgs = ReflectionHelper.pack((Consumer<Confirmation>) confirmation -> {
                    try {
                      long lambdaKey = 77445070575563L;
                      Object[] callArgs = ReflectionHelper.pack(lambdaKey ^ 0x45646fe7fb24L, choice);
                      Method callMethod = ReflectionHelper.resolve(-3139650518702993653L,
                        lambdaKey);
                      try {
                        callMethod.invoke(confirmation, callArgs);
                        return;
                      } catch (InvocationTargetException invocation) {
                        throw invocation.getTargetException();
                      }
                    } catch (Throwable thrown) {
                      throw sneakyThrow(thrown);
                    }
                  });
                  Method forEachMethod = ReflectionHelper.resolve(-655816195041593395L, key);
                  try {
                    forEachMethod.invoke(mapped, forEachArgs);
                    break chained;
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (IllegalStateException e) {
                  failure = e;
                }
                throw passThrough(failure);
              }
              // The main dialog is shown here both after a choice was applied and when the choice
              // was null.
              Object[] showArgs = ReflectionHelper.pack(showKey);
              Method showMethod = ReflectionHelper.resolve(-805069697642223143L, key);
              try {
                showMethod.invoke(dialog, showArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            info = activeFlags;
          }
          // A negative key leaves lookup with info still holding the flags array. A non-null array
          // then ends show. Otherwise client info is fetched below.
          if (key < 0L) {
            break lookup;
          }
          if (info != null) {
            return;
          }
        }
        // Message path: the scope's client info is fetched with the same resolved identifier as in
        // the choice branch and then cast to ClientInfo.
        Object[] infoArgs = ReflectionHelper.pack(clientInfoKey);
        Method infoMethod = ReflectionHelper.resolve(-713202577403063033L, key);
        try {
          info = infoMethod.invoke(scope, infoArgs);
        } catch (InvocationTargetException e) {
          invocationError = e;
          throw invocationError.getTargetException();
        }
      }
      ClientInfo clientInfo = (ClientInfo) info;
      // Decides whether a message is shown before the main dialog. With non-null flags, a true
      // scope check skips the message; otherwise a static check on the ClientInfo decides. With
      // null flags the scope check result is used directly, so a true result shows the message
      // instead of skipping it.
      announced: {
        boolean activated;
        evaluated: {
          IllegalStateException failure;
          try {
            Object[] args = ReflectionHelper.pack(scopeCheckKey, scope);
            Method method = ReflectionHelper.resolve(-806112372122690712L, key);
            try {
              activated = (Boolean) method.invoke(null, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (activeFlags == null) {
              break evaluated;
            }
            if (activated) {
              break announced;
            }
          } catch (IllegalStateException e) {
            try {
              throw passThrough(e);
            } catch (IllegalStateException caught) {
              failure = caught;
              throw passThrough(failure);
            }
          }
          try {
            Object[] args = ReflectionHelper.pack(clientInfoCheckKey, clientInfo);
            Method method = ReflectionHelper.resolve(-725104759991455502L, key);
            Boolean checkResult;
            try {
              checkResult = (Boolean) method.invoke(null, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            activated = checkResult;
            break evaluated;
          } catch (IllegalStateException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        if (activated) {
          // The message text comes from the scope for this ClientInfo. It is displayed in a
          // MessageDialog that is constructed directly rather than through reflection.
          Object[] args = ReflectionHelper.pack(clientInfo, messageKey);
          Method method = ReflectionHelper.resolve(-714747268830745036L, key);
          String text;
          try {
            text = (String) method.invoke(scope, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          new MessageDialog(messageDialogKey, text).show();
        }
      }
      // Final display of the main dialog, reached after the message decision whether or not a
      // message appeared.
      Object[] showArgs = ReflectionHelper.pack(showKey);
      Method showMethod = ReflectionHelper.resolve(-805069697642223143L, key);
      try {
        showMethod.invoke(dialog, showArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Produces a boolean from the scope's client entries through a chain of reflected calls, each
   * applied to the previous result. Client entries become Client objects, Clients become
   * CompletionHandlers, and handlers become Booleans. A final call then receives Boolean false,
   * and its result is returned. The three mapping steps all resolve the same identifier with the
   * same key.
   */
  private static boolean hasPendingChanges(long key, ActionScope scope) {
    try {
      Object[] infoArgs = ReflectionHelper.pack(key ^ 0x2a93d3518aefL);
      Method infoMethod = ReflectionHelper.resolve(2249119413550169131L, key);
      Object infos;
      try {
        infos = infoMethod.invoke(scope, infoArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] streamArgs = ReflectionHelper.pack(infos);
      Method streamMethod = ReflectionHelper.resolve(2293971585855892020L, key);
      Object stream;
      try {
        stream = streamMethod.invoke(null, streamArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Maps each ClientInfo to a Client by a call on the captured scope, which carries the entry
      // as an argument.
      Object[] clientArgs = ReflectionHelper.pack((Function<ClientInfo, Client>) info -> {
        try {
          long lambdaKey = 120786273416380L;
          Object[] callArgs = ReflectionHelper.pack(lambdaKey ^ 0xd4935a0c81cL, info);
          Method callMethod = ReflectionHelper.resolve(-5349282757650050988L, lambdaKey);
          try {
            return (Client) callMethod.invoke(scope, callArgs);
          } catch (InvocationTargetException invocation) {
            throw invocation.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method clientMapMethod = ReflectionHelper.resolve(2290658663884309482L, key);
      Object clients;
      try {
        clients = clientMapMethod.invoke(stream, clientArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Maps each Client to a CompletionHandler through a call on the client whose only argument
      // is the derived key.
      Object[] handlerArgs = ReflectionHelper.pack((Function<Client, CompletionHandler>) client -> {
        try {
          long lambdaKey = 42839221745923L;
          Object[] callArgs = ReflectionHelper.pack(lambdaKey ^ 0x272944b0a9dfL);
          Method callMethod = ReflectionHelper.resolve(4071922622987158312L, lambdaKey);
          try {
            return (CompletionHandler) callMethod.invoke(client, callArgs);
          } catch (InvocationTargetException invocation) {
            throw invocation.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method handlerMapMethod = ReflectionHelper.resolve(2290658663884309482L, key);
      Object handlers;
      try {
        handlers = handlerMapMethod.invoke(clients, handlerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Reads a boolean from each handler. ControlFlags.current() is read again inside the lambda
      // for every element, and a non-null result inverts the handler's answer. For example, a
      // handler reporting true yields false while the flags are non-null.
      Object[] checkArgs = ReflectionHelper.pack((Function<CompletionHandler, Boolean>) handler -> {
        try {
          long lambdaKey = 41824372389125L;
          long checkKey = lambdaKey ^ 0x1b08e7875c83L;
          String[] flags = ControlFlags.current();
          boolean result;
          try {
            Object[] callArgs = ReflectionHelper.pack(checkKey);
            Method callMethod = ReflectionHelper.resolve(-830530996453533003L, lambdaKey);
            try {
              result = (Boolean) callMethod.invoke(handler, callArgs);
            } catch (InvocationTargetException invocation) {
              throw invocation.getTargetException();
            }
            if (flags != null) {
              result = !result;
            }
          } catch (IllegalStateException e) {
            throw passThrough(e);
          }
          return result;
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method checkMapMethod = ReflectionHelper.resolve(2290658663884309482L, key);
      Object checks;
      try {
        checks = checkMapMethod.invoke(handlers, checkArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The last call gets Boolean false as its only argument. Its result is cast to Boolean and
      // unboxed for the return, so a null result would raise NullPointerException.
      Object[] fallbackArgs = ReflectionHelper.pack(Boolean.valueOf(false));
      Method fallbackMethod = ReflectionHelper.resolve(2088071069135391234L, key);
      Object outcome;
      try {
        outcome = fallbackMethod.invoke(checks, fallbackArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) outcome;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Creates the modal, non-resizable confirmation dialog. pack runs first so getSize reports the
   * laid-out size. The width is then raised to at least 670 while the packed height is kept: 520 x
   * 300 becomes 670 x 300, and 800 x 300 stays. Unlike buildMainDialog, this width floor is not
   * passed through JBUI.scale.
   */
  private static ConfirmDialog createDialog(long key, ActionScope scope) {
    ConfirmDialog confirm = new ConfirmDialog(key ^ 0x655fad800b70L, scope);
    confirm.pack();
    Dimension preferredDialogSize = confirm.getSize();
    confirm.setSize(Math.max(preferredDialogSize.width, 670), preferredDialogSize.height);
    confirm.setModal(true);
    confirm.setResizable(false);

    return confirm;
  }

  /**
   * Builds the modal main dialog with a looked-up title and a size floor. For positive keys with
   * non-null flags, it is resized to the floored size and its window gets a minimum of
   * JBDimension(800, 540). Non-positive keys return the dialog after pack only. With null flags,
   * the floored width goes to a static reflected call and no setSize happens.
   */
  private static @NotNull ConsentDialog buildMainDialog(ActionScope scope, long key) {
    try {
      long dialogKey = key ^ 0x49c798793646L;
      long titleKey = key ^ 0x6f35fa84e77bL;
      String[] flags = ControlFlags.current();
      ConsentDialog dialog = new ConsentDialog(scope, dialogKey);
      String[] activeFlags = flags;
      dialog.setModal(true);
      // The title arguments are a decoded table entry, titleKey and an empty Object array. This is
      // the same shape as the four text lookups in confirm.
      Object[] titleArgs = ReflectionHelper.pack(decode(1632738990 + (char) -22943, 1632738990 + 32586, (int) key),
        titleKey, new Object[0]);
      Method titleMethod = ReflectionHelper.resolve(-7240276140053336058L, key);
      String title;
      try {
        title = (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      dialog.setTitle(title);
      // pack must run before getPreferredSize so that the floors below compare against the
      // laid-out size.
      dialog.pack();
      Dimension preferredDialogSize = dialog.getPreferredSize();
      ConsentDialog built;
      int width;
      sized: {
        IllegalStateException failure;
        try {
          // Floors are JBUI.scale(800) by JBUI.scale(540). At scale 1.0, a preferred 640 x 600
          // becomes 800 x 600; at scale 2.0 the floors are 1600 and 1080.
          preferredDialogSize.width = Math.max(JBUI.scale(800), preferredDialogSize.width);
          preferredDialogSize.height = Math.max(JBUI.scale(540), preferredDialogSize.height);
          built = dialog;
          if (key <= 0L) {
            return built;
          }
          width = preferredDialogSize.width;
          if (activeFlags == null) {
            break sized;
          }
          built.setSize(width, preferredDialogSize.height);
          dialog.getWindow().setMinimumSize(new JBDimension(800, 540));
          built = dialog;
          if (built != null) {
            return built;
          }
        } catch (IllegalStateException e) {
          try {
            throw passThrough(e);
          } catch (IllegalStateException caught) {
            failure = caught;
            throw passThrough(failure);
          }
        }
        try {
          width = 0;
          break sized;
        } catch (IllegalStateException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      Object[] reportArgs = ReflectionHelper.pack(width);
      Method reportMethod = ReflectionHelper.resolve(-7387763452193846574L, key);
      try {
        reportMethod.invoke(null, reportArgs);
        return built;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Fetches message text from a static call that receives the derived key and the scope. For
   * non-negative keys, a null message first triggers a static reflected call with the int argument
   * 1, and the message is then returned. For negative keys it is returned without that call.
   */
  static @Nls @NotNull String getMessage(ActionScope scope, long key) {
    try {
      long messageKey = key ^ 0x67845a563a4fL;
      try {
        Object[] args = ReflectionHelper.pack(messageKey, scope);
        Method method = ReflectionHelper.resolve(7718592865289743919L, key);
        String message;
        try {
          message = (String) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (key >= 0L && message == null) {
          Object[] reportArgs = ReflectionHelper.pack(1);
          Method reportMethod = ReflectionHelper.resolve(7707164130198731102L, key);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return message;
      } catch (IllegalStateException e) {
        throw passThrough(e);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Asks for confirmation in a two-button message dialog and returns true only when the chosen
   * button's text equals the OK text. The message, title, OK and cancel strings all come from one
   * resolved static method. Each call passes a different decoded table entry, the shared textKey
   * and an empty argument array.
   */
  private static boolean confirm(long key, Component component) {
    try {
      long textKey = key ^ 0x69b5df289297L;
      String fullProductName = ApplicationNamesInfo.getInstance().getFullProductName();
      Object[] messageArgs = ReflectionHelper.pack(decode(1157479170 + 30176, -1157479170 - 20714, (int) key), textKey,
        new Object[0]);
      Method messageMethod = ReflectionHelper.resolve(-1267383181073578518L, key);
      String messageText;
      try {
        messageText = (String) messageMethod.invoke(null, messageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String message = messageText;
      Object[] titleArgs = ReflectionHelper.pack(decode(1157479170 + 30175, -1157479170 + -(char) -27102,
        (int) key), textKey, new Object[]{});
      Method titleMethod = ReflectionHelper.resolve(-1267383181073578518L, key);
      String titleText;
      try {
        titleText = (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String title = titleText;
      Object[] okArgs = ReflectionHelper.pack(decode(1157479170 + 30174, 1157479170 + (char) -30605, (int) key),
        textKey, new Object[0]);
      Method okMethod = ReflectionHelper.resolve(-1267383181073578518L, key);
      String okValue;
      try {
        okValue = (String) okMethod.invoke(null, okArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String okText = okValue;
      Object[] cancelArgs = ReflectionHelper.pack(decode(1157479170 + 30181, -1157479170 - 28384, (int) key), textKey,
        new Object[0]);
      Method cancelMethod = ReflectionHelper.resolve(-1267383181073578518L, key);
      String cancelText;
      try {
        cancelText = (String) cancelMethod.invoke(null, cancelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Buttons are ordered cancel then OK. The result is compared with okText.equals, so any
      // other value, including null, gives false. If the cancel and OK texts were equal, either
      // button would count as OK.
      return okText.equals(new MessageDialogBuilder.Message(title, message).buttons(new String[]{cancelText, okText})
        .show(null, component));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the Listener produced by one static reflected call with (derived key, scope); nothing
   * is cached here.
   */
  static Listener getListener(ActionScope scope, long key) {
    try {
      Object[] args = ReflectionHelper.pack(key ^ 0xa7b75892d9fL, scope);
      Method method = ReflectionHelper.resolve(226615822976915001L, key);
      try {
        return (Listener) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Runs one static reflected action, packing the scope before the derived key.
   */
  static void invokeAction(ActionScope scope, long key) {
    try {
      Object[] args = ReflectionHelper.pack(scope, key ^ 0x44b0f1b1904fL);
      Method method = ReflectionHelper.resolve(3813316321270261345L, key);
      try {
        method.invoke(null, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same single-call pattern as invokeAction, but it packs the derived key before the scope and
   * uses its own XOR constant and identifier.
   */
  static void runAction(long key, ActionScope scope) {
    try {
      Object[] args = ReflectionHelper.pack(key ^ 0x23c4917430daL, scope);
      Method method = ReflectionHelper.resolve(6986924612546731282L, key);
      try {
        method.invoke(null, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Always ends by throwing IllegalStateException with a message built by String.format from
   * decoded table entries. A fixed key is used, so the texts do not depend on any caller's key.
   * The first format argument is fixed. The second is chosen by cause: 1 selects one entry and any
   * other value selects another. When ControlFlags.current() is null, the second argument is left
   * null.
   */
  private static void fail(int cause) {
    long key = 68528568971229L;
    String[] flags = ControlFlags.current();
    String format;
    Object[] formatArgs;
    formatted: {
      IllegalStateException error;
      second: {
        IllegalStateException failure;
        failed: {
          try {
            format = decode(1929219330 - 7415, -1929219330 - -10834, (int) key);
            formatArgs = new Object[2];
            formatArgs[0] = decode(1929219330 - 7418, -1929219330 - -(char) -30240, (int) key);
            if (flags == null) {
              break formatted;
            }
            switch (cause) {
              case 1:
                break second;
              default:
                break;
            }
          } catch (IllegalStateException e) {
            try {
              throw passThrough(e);
            } catch (IllegalStateException caught) {
              failure = caught;
              break failed;
            }
          }
          try {
            try {
              formatArgs[1] = decode(1929219330 - 7417, 1929219330 - 12373, (int) key);
              if (flags == null) {
                break second;
              }
              break formatted;
            } catch (IllegalStateException e) {
              failure = e;
            }
          } catch (IllegalStateException e) {
            error = e;
            throw passThrough(error);
          }
        }
        try {
          throw passThrough(failure);
        } catch (IllegalStateException e) {
          error = e;
          throw passThrough(error);
        }
      }
      try {
        formatArgs[1] = decode(1929219330 - 7420, 1929219330 - 16416, (int) key);
        break formatted;
      } catch (IllegalStateException e) {
        error = e;
      }
      throw passThrough(error);
    }
    String message = String.format(format, formatArgs);
    throw new IllegalStateException(message);
  }

  /**
   * Rethrows any Throwable without wrapping it. T is inferred as RuntimeException at the call
   * sites, so checked exceptions need no throws clause, and the generic cast has no run-time
   * effect. The RuntimeException return type only lets callers write throw sneakyThrow(x); the
   * method never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  /**
   * Returns the text of a table entry, transforming it on first use and caching the interned
   * result. The slot is the low 16 bits of index ^ key ^ 0xffffdfd3. It indexes both nine-entry
   * arrays directly, so a slot of 9 or more throws ArrayIndexOutOfBoundsException.
   */
  private static String decode(int index, int seed, int key) {
    int slot = (index ^ key ^ 0xffffdfd3) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] cArray = encodedStrings[slot].toCharArray();
      int shift;
      // The low byte of the stored first char selects a shift from a fixed table. Values 0 through
      // 254 are listed individually, and 255 falls to the default.
      switch (cArray[0] & 0xff) {
        case 0: {
          shift = 238;
          break;
        }
        case 1: {
          shift = 118;
          break;
        }
        case 2: {
          shift = 207;
          break;
        }
        case 3: {
          shift = 253;
          break;
        }
        case 4: {
          shift = 65;
          break;
        }
        case 5: {
          shift = 221;
          break;
        }
        case 6: {
          shift = 144;
          break;
        }
        case 7: {
          shift = 40;
          break;
        }
        case 8: {
          shift = 20;
          break;
        }
        case 9: {
          shift = 225;
          break;
        }
        case 10: {
          shift = 234;
          break;
        }
        case 11: {
          shift = 44;
          break;
        }
        case 12: {
          shift = 85;
          break;
        }
        case 13: {
          shift = 241;
          break;
        }
        case 14: {
          shift = 27;
          break;
        }
        case 15: {
          shift = 93;
          break;
        }
        case 16: {
          shift = 41;
          break;
        }
        case 17: {
          shift = 111;
          break;
        }
        case 18: {
          shift = 33;
          break;
        }
        case 19: {
          shift = 146;
          break;
        }
        case 20: {
          shift = 101;
          break;
        }
        case 21: {
          shift = 217;
          break;
        }
        case 22: {
          shift = 2;
          break;
        }
        case 23: {
          shift = 6;
          break;
        }
        case 24: {
          shift = 161;
          break;
        }
        case 25: {
          shift = 82;
          break;
        }
        case 26: {
          shift = 117;
          break;
        }
        case 27: {
          shift = 60;
          break;
        }
        case 28: {
          shift = 160;
          break;
        }
        case 29: {
          shift = 36;
          break;
        }
        case 30: {
          shift = 214;
          break;
        }
        case 31: {
          shift = 66;
          break;
        }
        case 32: {
          shift = 95;
          break;
        }
        case 33: {
          shift = 203;
          break;
        }
        case 34: {
          shift = 8;
          break;
        }
        case 35: {
          shift = 252;
          break;
        }
        case 36: {
          shift = 147;
          break;
        }
        case 37: {
          shift = 61;
          break;
        }
        case 38: {
          shift = 86;
          break;
        }
        case 39: {
          shift = 186;
          break;
        }
        case 40: {
          shift = 68;
          break;
        }
        case 41: {
          shift = 137;
          break;
        }
        case 42: {
          shift = 74;
          break;
        }
        case 43: {
          shift = 57;
          break;
        }
        case 44: {
          shift = 46;
          break;
        }
        case 45: {
          shift = 38;
          break;
        }
        case 46: {
          shift = 59;
          break;
        }
        case 47: {
          shift = 139;
          break;
        }
        case 48: {
          shift = 185;
          break;
        }
        case 49: {
          shift = 77;
          break;
        }
        case 50: {
          shift = 206;
          break;
        }
        case 51: {
          shift = 107;
          break;
        }
        case 52: {
          shift = 249;
          break;
        }
        case 53: {
          shift = 245;
          break;
        }
        case 54: {
          shift = 149;
          break;
        }
        case 55: {
          shift = 200;
          break;
        }
        case 56: {
          shift = 184;
          break;
        }
        case 57: {
          shift = 72;
          break;
        }
        case 58: {
          shift = 96;
          break;
        }
        case 59: {
          shift = 67;
          break;
        }
        case 60: {
          shift = 108;
          break;
        }
        case 61: {
          shift = 233;
          break;
        }
        case 62: {
          shift = 226;
          break;
        }
        case 63: {
          shift = 211;
          break;
        }
        case 64: {
          shift = 222;
          break;
        }
        case 65: {
          shift = 227;
          break;
        }
        case 66: {
          shift = 13;
          break;
        }
        case 67: {
          shift = 157;
          break;
        }
        case 68: {
          shift = 54;
          break;
        }
        case 69: {
          shift = 175;
          break;
        }
        case 70: {
          shift = 115;
          break;
        }
        case 71: {
          shift = 236;
          break;
        }
        case 72: {
          shift = 50;
          break;
        }
        case 73: {
          shift = 127;
          break;
        }
        case 74: {
          shift = 71;
          break;
        }
        case 75: {
          shift = 174;
          break;
        }
        case 76: {
          shift = 81;
          break;
        }
        case 77: {
          shift = 255;
          break;
        }
        case 78: {
          shift = 138;
          break;
        }
        case 79: {
          shift = 98;
          break;
        }
        case 80: {
          shift = 16;
          break;
        }
        case 81: {
          shift = 124;
          break;
        }
        case 82: {
          shift = 228;
          break;
        }
        case 83: {
          shift = 179;
          break;
        }
        case 84: {
          shift = 182;
          break;
        }
        case 85: {
          shift = 97;
          break;
        }
        case 86: {
          shift = 47;
          break;
        }
        case 87: {
          shift = 42;
          break;
        }
        case 88: {
          shift = 212;
          break;
        }
        case 89: {
          shift = 148;
          break;
        }
        case 90: {
          shift = 156;
          break;
        }
        case 91: {
          shift = 87;
          break;
        }
        case 92: {
          shift = 110;
          break;
        }
        case 93: {
          shift = 112;
          break;
        }
        case 94: {
          shift = 250;
          break;
        }
        case 95: {
          shift = 145;
          break;
        }
        case 96: {
          shift = 220;
          break;
        }
        case 97: {
          shift = 180;
          break;
        }
        case 98: {
          shift = 172;
          break;
        }
        case 99: {
          shift = 88;
          break;
        }
        case 100: {
          shift = 170;
          break;
        }
        case 101: {
          shift = 164;
          break;
        }
        case 102: {
          shift = 99;
          break;
        }
        case 103: {
          shift = 232;
          break;
        }
        case 104: {
          shift = 208;
          break;
        }
        case 105: {
          shift = 48;
          break;
        }
        case 106: {
          shift = 191;
          break;
        }
        case 107: {
          shift = 177;
          break;
        }
        case 108: {
          shift = 143;
          break;
        }
        case 109: {
          shift = 158;
          break;
        }
        case 110: {
          shift = 155;
          break;
        }
        case 111: {
          shift = 246;
          break;
        }
        case 112: {
          shift = 136;
          break;
        }
        case 113: {
          shift = 113;
          break;
        }
        case 114: {
          shift = 162;
          break;
        }
        case 115: {
          shift = 23;
          break;
        }
        case 116: {
          shift = 141;
          break;
        }
        case 117: {
          shift = 1;
          break;
        }
        case 118: {
          shift = 106;
          break;
        }
        case 119: {
          shift = 166;
          break;
        }
        case 120: {
          shift = 195;
          break;
        }
        case 121: {
          shift = 105;
          break;
        }
        case 122: {
          shift = 26;
          break;
        }
        case 123: {
          shift = 64;
          break;
        }
        case 124: {
          shift = 91;
          break;
        }
        case 125: {
          shift = 205;
          break;
        }
        case 126: {
          shift = 204;
          break;
        }
        case 127: {
          shift = 194;
          break;
        }
        case 128: {
          shift = 52;
          break;
        }
        case 129: {
          shift = 37;
          break;
        }
        case 130: {
          shift = 51;
          break;
        }
        case 131: {
          shift = 167;
          break;
        }
        case 132: {
          shift = 89;
          break;
        }
        case 133: {
          shift = 12;
          break;
        }
        case 134: {
          shift = 235;
          break;
        }
        case 135: {
          shift = 31;
          break;
        }
        case 136: {
          shift = 28;
          break;
        }
        case 137: {
          shift = 171;
          break;
        }
        case 138: {
          shift = 58;
          break;
        }
        case 139: {
          shift = 62;
          break;
        }
        case 140: {
          shift = 201;
          break;
        }
        case 141: {
          shift = 244;
          break;
        }
        case 142: {
          shift = 116;
          break;
        }
        case 143: {
          shift = 210;
          break;
        }
        case 144: {
          shift = 4;
          break;
        }
        case 145: {
          shift = 132;
          break;
        }
        case 146: {
          shift = 84;
          break;
        }
        case 147: {
          shift = 231;
          break;
        }
        case 148: {
          shift = 169;
          break;
        }
        case 149: {
          shift = 239;
          break;
        }
        case 150: {
          shift = 126;
          break;
        }
        case 151: {
          shift = 32;
          break;
        }
        case 152: {
          shift = 153;
          break;
        }
        case 153: {
          shift = 216;
          break;
        }
        case 154: {
          shift = 140;
          break;
        }
        case 155: {
          shift = 75;
          break;
        }
        case 156: {
          shift = 187;
          break;
        }
        case 157: {
          shift = 215;
          break;
        }
        case 158: {
          shift = 92;
          break;
        }
        case 159: {
          shift = 193;
          break;
        }
        case 160: {
          shift = 125;
          break;
        }
        case 161: {
          shift = 109;
          break;
        }
        case 162: {
          shift = 122;
          break;
        }
        case 163: {
          shift = 0;
          break;
        }
        case 164: {
          shift = 53;
          break;
        }
        case 165: {
          shift = 30;
          break;
        }
        case 166: {
          shift = 192;
          break;
        }
        case 167: {
          shift = 173;
          break;
        }
        case 168: {
          shift = 45;
          break;
        }
        case 169: {
          shift = 240;
          break;
        }
        case 170: {
          shift = 119;
          break;
        }
        case 171: {
          shift = 10;
          break;
        }
        case 172: {
          shift = 121;
          break;
        }
        case 173: {
          shift = 79;
          break;
        }
        case 174: {
          shift = 94;
          break;
        }
        case 175: {
          shift = 7;
          break;
        }
        case 176: {
          shift = 9;
          break;
        }
        case 177: {
          shift = 230;
          break;
        }
        case 178: {
          shift = 78;
          break;
        }
        case 179: {
          shift = 188;
          break;
        }
        case 180: {
          shift = 100;
          break;
        }
        case 181: {
          shift = 218;
          break;
        }
        case 182: {
          shift = 17;
          break;
        }
        case 183: {
          shift = 197;
          break;
        }
        case 184: {
          shift = 49;
          break;
        }
        case 185: {
          shift = 130;
          break;
        }
        case 186: {
          shift = 120;
          break;
        }
        case 187: {
          shift = 76;
          break;
        }
        case 188: {
          shift = 103;
          break;
        }
        case 189: {
          shift = 21;
          break;
        }
        case 190: {
          shift = 196;
          break;
        }
        case 191: {
          shift = 15;
          break;
        }
        case 192: {
          shift = 22;
          break;
        }
        case 193: {
          shift = 29;
          break;
        }
        case 194: {
          shift = 5;
          break;
        }
        case 195: {
          shift = 178;
          break;
        }
        case 196: {
          shift = 183;
          break;
        }
        case 197: {
          shift = 165;
          break;
        }
        case 198: {
          shift = 104;
          break;
        }
        case 199: {
          shift = 56;
          break;
        }
        case 200: {
          shift = 25;
          break;
        }
        case 201: {
          shift = 80;
          break;
        }
        case 202: {
          shift = 24;
          break;
        }
        case 203: {
          shift = 43;
          break;
        }
        case 204: {
          shift = 18;
          break;
        }
        case 205: {
          shift = 114;
          break;
        }
        case 206: {
          shift = 209;
          break;
        }
        case 207: {
          shift = 168;
          break;
        }
        case 208: {
          shift = 14;
          break;
        }
        case 209: {
          shift = 254;
          break;
        }
        case 210: {
          shift = 159;
          break;
        }
        case 211: {
          shift = 247;
          break;
        }
        case 212: {
          shift = 189;
          break;
        }
        case 213: {
          shift = 248;
          break;
        }
        case 214: {
          shift = 223;
          break;
        }
        case 215: {
          shift = 73;
          break;
        }
        case 216: {
          shift = 39;
          break;
        }
        case 217: {
          shift = 242;
          break;
        }
        case 218: {
          shift = 69;
          break;
        }
        case 219: {
          shift = 19;
          break;
        }
        case 220: {
          shift = 251;
          break;
        }
        case 221: {
          shift = 224;
          break;
        }
        case 222: {
          shift = 70;
          break;
        }
        case 223: {
          shift = 198;
          break;
        }
        case 224: {
          shift = 163;
          break;
        }
        case 225: {
          shift = 190;
          break;
        }
        case 226: {
          shift = 102;
          break;
        }
        case 227: {
          shift = 152;
          break;
        }
        case 228: {
          shift = 154;
          break;
        }
        case 229: {
          shift = 133;
          break;
        }
        case 230: {
          shift = 34;
          break;
        }
        case 231: {
          shift = 229;
          break;
        }
        case 232: {
          shift = 11;
          break;
        }
        case 233: {
          shift = 131;
          break;
        }
        case 234: {
          shift = 83;
          break;
        }
        case 235: {
          shift = 151;
          break;
        }
        case 236: {
          shift = 202;
          break;
        }
        case 237: {
          shift = 213;
          break;
        }
        case 238: {
          shift = 35;
          break;
        }
        case 239: {
          shift = 237;
          break;
        }
        case 240: {
          shift = 123;
          break;
        }
        case 241: {
          shift = 142;
          break;
        }
        case 242: {
          shift = 219;
          break;
        }
        case 243: {
          shift = 243;
          break;
        }
        case 244: {
          shift = 176;
          break;
        }
        case 245: {
          shift = 134;
          break;
        }
        case 246: {
          shift = 135;
          break;
        }
        case 247: {
          shift = 199;
          break;
        }
        case 248: {
          shift = 63;
          break;
        }
        case 249: {
          shift = 3;
          break;
        }
        case 250: {
          shift = 150;
          break;
        }
        case 251: {
          shift = 55;
          break;
        }
        case 252: {
          shift = 128;
          break;
        }
        case 253: {
          shift = 181;
          break;
        }
        case 254: {
          shift = 129;
          break;
        }
        default: {
          shift = 90;
          break;
        }
      }
      int offset = shift;
      int mixed;
      // Two 8-bit keys are taken from seed ^ key: evenKey from bits 0 to 7 and oddKey from bits 8
      // to 15. Each is reduced by the shift and wrapped into 0..255. For example, a low byte of 10
      // with shift 238 gives 10 - 238 = -228, which becomes 28.
      int evenKey = ((mixed = seed ^ key) & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even positions are XORed with evenKey and odd ones with oddKey, starting at index 0, so
      // the selector char is transformed too. After each char, its key is rotated right by 3
      // within 8 bits and XORed with the resulting char. For example, evenKey 0x96 after producing
      // 0x41 becomes ((0x12 | 0x12C0) ^ 0x41) & 0xff = 0x93.
      for (int i = 0; i < cArray.length; i++) {
        int parity = i % 2;
        int position = i;
        char current = cArray[position];
        if (parity == 0) {
          cArray[position] = (char) (current ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cArray[i]) & 0xff;
        } else {
          cArray[position] = (char) (current ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cArray[i]) & 0xff;
        }
      }
      // Stored before returning, so later calls for the same slot return this cached text even
      // when they pass a different seed.
      decodedStrings[slot] = new String(cArray).intern();
    }
    return decodedStrings[slot];
  }

  /**
   * Identity helper: it returns the exception unchanged, so throw passThrough(e) rethrows the same
   * object with its original stack trace.
   */
  private static IllegalStateException passThrough(IllegalStateException illegalStateException) {
    return illegalStateException;
  }

  /**
   * encodedStrings holds the table built by the static initializer. decodedStrings is the same
   * length, caches decode results per slot and starts with every entry null.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    // Fills the nine-entry table from length-prefixed chunks of two source pools. The first pool
    // is read with seed 87 and an initial chunk length of 21, the second with seed 45 and 19.
    // After each chunk, the char that follows gives the next chunk's length. Each chunk is XORed
    // in place with seed ^ step, and the interned result is appended at table[index++].
    String[] table = new String[9];
    int index = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u0015';
    int offset = -1;
    outer:
    while (true) {
      int seed = 87;
      // offset starts at -1 and is incremented before each substring. At the start this lands on
      // 0; later it skips the length char just read.
      offset++;
      String chunk = source.substring(offset, offset + chunkLength);
      // Stage -1 marks the first pool. Both cases of the switch below append to the table, but
      // only stage 0 publishes the arrays and leaves the initializer when its pool runs out.
      int stage = -1;
      while (true) {
        int currentStage = stage;
        int previousStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int position = 0;
        int limit = charCount;
        char[] buffer = chars;
        int mask = seed;
        int ready;
        // Longer chunks check for completion first, while chunks of one char go straight to the
        // transform. Either way, each pass transforms the char at position and then compares
        // position with limit again.
        if (charCount <= 1) {
          ready = 0;
        } else {
          ready = 1;
        }
        while (true) {
          if (ready != 0) {
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int maskCopy = mask;
            limit = limitCopy;
            if (limitCopy <= position) {
              String decoded = new String(buffer).intern();
              int lastLimit = limit;
              switch (currentStage) {
                case 0:
                  table[index++] = decoded;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    break;
                  }
                  // Second pool exhausted: the filled table is published and an empty cache of the
                  // same length is created.
                  encodedStrings = table;
                  decodedStrings = new String[9];
                  break outer;
                default:
                  table[index++] = decoded;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    continue outer;
                  }
                  // First pool exhausted: the second pool and its initial chunk length are loaded,
                  // and offset is reset to -1. The seed change, offset increment and first
                  // substring follow, with stage 0.
                  source = "";
                  sourceLength = "".length();
                  chunkLength = '\u0013';
                  offset = -1;
                  break;
              }
              seed = 45;
              offset++;
              chunk = source.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            ready = 0;
            continue;
          }
          int salt = mask;
          char[] target = buffer;
          int cursor = position;
          while (true) {
            char[] targetCopy = target;
            int cursorCopy = cursor;
            int saltCopy = salt;
            char current = target[cursor];
            int step;
            // The step depends on the position in a cycle of seven. With seed 87, position 0 XORs
            // the char with 87 ^ 46 = 121, and position 7 uses 121 again.
            switch (position % 7) {
              case 0:
                step = 46;
                break;
              case 1:
                step = 121;
                break;
              case 2:
                step = 81;
                break;
              case 3:
                step = 92;
                break;
              case 4:
                step = 32;
                break;
              case 5:
                step = 18;
                break;
              default:
                step = 51;
                break;
            }
            targetCopy[cursorCopy] = (char) (current ^ (saltCopy ^ step));
            position++;
            // Both seeds are nonzero, so each pass handles one char and then returns to the
            // completion check.
            if (mask != 0) {
              ready = 1;
              break;
            }
            salt = mask;
            target = buffer;
            cursor = mask;
          }
        }
      }
    }
  }
}
