/*
 * Runs a background job tied to an AuthSession. submit checks a Future stored on the job, starts a
 * request through a session object read from the job, hands the resulting Operation to a
 * scheduling method and stores the returned value back by the same id. runInBackground,
 * tokenChanged, fireChanged and notifyListeners drive the listener and observer callbacks. Each
 * instance method takes a long key, which most of them XOR with per-call constants to build the
 * extra key argument passed with each reflective call; many branches also depend on whether
 * FlowState.current() is null and on the sign of the key. Exceptions from invoked methods are
 * unwrapped from InvocationTargetException and rethrown unchecked through rethrow, and user-facing
 * text comes from IdeBundle using keys that decodeString produces from the table the static
 * initializer fills.
 */
package com.intellij.ide.core.background;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.license.AuthSession;
import com.intellij.ide.license.AuthToken;
import com.intellij.ide.core.license.Operation;
import com.intellij.ide.core.license.ReflectiveFailure;
import com.intellij.ide.dialogs.Account;
import com.jetbrains.codeWithMe.model.c;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Fields and methods are reached through reflective lookups keyed by numeric ids.
public class EntryWatcherJob extends Target {
  /**
   * Required at construction: a null value makes the constructor call formatError(0), which throws
   * before this field is assigned.
   */
  @NotNull private final AuthSession<Account> listeners;
  private final boolean cancellable;
  /**
   * May be null; the constructor stores it without any check, unlike the listeners argument.
   */
  @Nullable private final String title;

  private boolean initialized;
  private Future<?> future;
  /**
   * Filled by the static initializer before any instance exists; decodeString reads one entry per
   * slot and keys its decoding on that entry's first character.
   */
  private static final String[] encodedStrings;
  /**
   * Lazily filled cache parallel to encodedStrings: a slot stays null until decodeString first
   * decodes that index, then holds the interned result for every later call.
   */
  private static final String[] decodedStrings;

  /**
   * Passes storage to the Target constructor first, as Java requires, then checks listeners before
   * any field of this class is set.
   */
  public EntryWatcherJob(RemoteSessionImpl storage, @NotNull AuthSession listeners, boolean cancellable, @Nullable long key, @Nullable String title) {
    super(storage);
    // formatError never returns normally, because every path in it ends in a throw, so on a null
    // argument the assignments below are never reached.
    if (listeners == null) formatError(0);
    this.listeners = listeners;
    this.cancellable = cancellable;
    this.title = title;
  }

  /**
   * Reads a target object from this job, invokes a looked-up method on it with an argument derived
   * from key ^ 0xe7a1326fb06L, and returns the result cast to String; the annotation allows that
   * result to be null.
   */
  @Nullable
  public String describe(long key) {
    try {
      long subKey = key ^ 0xe7a1326fb06L;
      // The target object and the method are resolved separately, each from its own fixed id
      // together with the raw key rather than the derived sub key.
      Object target = c.c(-5824987588621252499L, key).get(this);
      Object[] arguments = c.a(subKey);
      Method method = c.d(-6277153619225733457L, key);
      try {
        return (String) method.invoke(target, arguments);
      } catch (InvocationTargetException e) {
        // Unwrapping InvocationTargetException makes the invoked method's own exception reach the
        // caller instead of the reflection wrapper; the outer catch then hands it to rethrow, so
        // checked exceptions need no throws clause.
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      // rethrow always throws; the throw in front only tells the compiler that this path ends
      // here.
      throw rethrow(thrown);
    }
  }

  /**
   * Target callback for a new token: a null token first triggers a static call with the code 1,
   * then the token is forwarded with subKey and false to a method on this job whose argument list
   * matches fireChanged.
   */
  @Override
  protected void tokenChanged(@NotNull long key, @NotNull AuthToken token) {
    try {
      // subKey is the only key-derived argument passed on; the method lookups themselves use the
      // raw key.
      long subKey = key ^ 0x6ab2deb46adbL;
      try {
        // @NotNull is only an annotation, so the null case still has to be checked at run time
        // here.
        if (token == null) {
          Object[] arguments = c.a(1);
          Method method = c.d(6460466381111467313L, key);
          try {
            method.invoke(null, arguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        // passThrough returns its argument unchanged, so this rethrows the same
        // IllegalArgumentException, which the outer catch then hands to rethrow.
        throw passThrough(e);
      }
      Object[] arguments = c.a(subKey, token, false);
      Method method = c.d(6460750444779417129L, key);
      try {
        method.invoke(this, arguments);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Notifies observers and listeners of a token change, traced for a non-null FlowState and a
   * positive key. A boolean state is queried on the token; if it is false, each observer receives
   * a value read through a holder on this job. Each listener then receives the token, and the
   * state is queried again. If it is still true the call ends; otherwise a boolean field on this
   * job is set to true and each listener is called with after.
   */
  private void fireChanged(@NotNull long key, @NotNull AuthToken token, boolean after) {
    try {
      long subKey = key ^ 0x4769a88025d1L;
      // FlowState.current() is read once. A null result skips the null-token check, the observer
      // pass and the token pass, and jumps straight to the final state check.
      String flow = FlowState.current();
      AuthToken current;
      // Labeled blocks act as jumps: break label resumes right after that block's closing brace,
      // so each branch here and in the methods below is traced by matching labels rather than by
      // indentation.
      tokenResolved: {
        tokenChecked: {
          IllegalArgumentException failure;
          try {
            current = token;
            if (flow == null) {
              break tokenResolved;
            }
            if (current != null) {
              break tokenChecked;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            // Reached only for a null token with a non-null FlowState: a static method is invoked
            // with the code 2, and the labeled break then resumes at the assignment of current.
            Object[] arguments = c.a(2);
            Method method = c.d(3707383072576305130L, key);
            try {
              method.invoke(null, arguments);
              break tokenChecked;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        current = token;
      }
      Object listenersOrFlow;
      listenersResolved: {
        readListeners: {
          boolean loading;
          stateKnown: {
            progressNotified: {
              IllegalArgumentException failure;
              try {
                // The state query runs on the token itself, and its unboxed Boolean decides
                // whether observers are told before listeners.
                Object[] arguments = c.a(subKey);
                Method method = c.d(3846351938811407847L, key);
                AuthToken receiver = current;
                try {
                  loading = (Boolean) method.invoke(receiver, arguments);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (flow == null) {
                  break stateKnown;
                }
                if (loading) {
                  break progressNotified;
                }
              } catch (IllegalArgumentException e) {
                try {
                  throw passThrough(e);
                } catch (IllegalArgumentException rethrown) {
                  failure = rethrown;
                  throw passThrough(failure);
                }
              }
              // Runs only when the first state query returned false and FlowState is non-null;
              // each observer is invoked with a value read through a holder object stored on this
              // job.
              try {
                ((Collection) c.c(3897086035187293775L, key).get(this))
                    .forEach((Consumer<JobObserver>) observer -> {
                  try {
                    // Each lambda carries its own fixed key instead of the enclosing key, so the
                    // lookups inside do not vary with the caller's key; the sub key is derived
                    // from it by the same XOR scheme.
                    long lambdaKey = 121336510157708L;
                    long lambdaSubKey = lambdaKey ^ 0x7ad662f45545L;
                    // The holder is read and its getter invoked once per observer, not once per
                    // pass, so each observer sees the value current at its own turn.
                    Object holder = c.c(1704001956922222034L, lambdaKey).get(this);
                    Object[] holderArguments = c.a(lambdaSubKey);
                    Method getter = c.d(1301432367834016929L, lambdaKey);
                    Object value;
                    try {
                      value = getter.invoke(holder, holderArguments);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] observerArguments = c.a(value);
                    Method notifier = c.d(1359158095161000559L, lambdaKey);
                    try {
                      notifier.invoke(observer, observerArguments);
                      return;
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                  } catch (Throwable thrown) {
                    throw rethrow(thrown);
                  }
                });
                break progressNotified;
              } catch (IllegalArgumentException e) {
                failure = e;
              }
              throw passThrough(failure);
            }
            // Every path with a non-null FlowState reaches this pass, whether or not the observers
            // ran.
            try {
              ((Collection) c.c(3897565269366013447L, key).get(this))
                  .forEach((Consumer<JobListener>) listener -> {
                try {
                  long lambdaKey = 93243197571822L;
                  // Each listener receives the token first, followed by a key derived from the
                  // lambda's own constant.
                  Object[] listenerArguments = c.a(token, lambdaKey ^ 0x60b5cbfe82ecL);
                  Method notifier = c.d(5099498213163891107L, lambdaKey);
                  try {
                    notifier.invoke(listener, listenerArguments);
                    return;
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (Throwable thrown) {
                  throw rethrow(thrown);
                }
              });
              listenersOrFlow = flow;
              if (key <= 0L) {
                break listenersResolved;
              }
              if (listenersOrFlow == null) {
                break readListeners;
              }
              // The state is queried again on the same token after the listener pass, and only
              // this second value decides the early return below.
              Object[] arguments = c.a(subKey);
              Method method = c.d(3846351938811407847L, key);
              try {
                loading = (Boolean) method.invoke(token, arguments);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (IllegalArgumentException e) {
              throw passThrough(e);
            }
          }
          try {
            // A true state ends the call here, so neither the field update nor the final
            // notification happens; with false, the boolean field is set to true before the final
            // pass begins.
            if (loading) {
              return;
            }
            c.c(3707087521811268939L, key).setBoolean(this, true);
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
        }
        // The listener collection is read again by the same id used for the token pass, so both
        // passes reach the same collection unless it was replaced in between.
        listenersOrFlow = c.c(3897565269366013447L, key).get(this);
      }
      ((Collection) listenersOrFlow).forEach((Consumer<JobListener>) listener -> {
        try {
          long lambdaKey = 95906652174427L;
          Object[] listenerArguments = c.a(after, lambdaKey ^ 0x2cc03a9ccd84L);
          Method notifier = c.d(4355112836234827600L, lambdaKey);
          try {
            notifier.invoke(listener, listenerArguments);
            return;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Builds the localized title text. A name comes from a method on this job; when it is present, a
   * boolean state query on this job picks one of two IdeBundle messages, each formatted with the
   * name. When it is absent, the caption is a String field of the job used as is, or, if that
   * field is null too, an IdeBundle entry under a decoded default key; the caption then fills the
   * first of three message parameters.
   */
  @NotNull
  @Nls
  public String buildTitle(long key) {
    try {
      // Two independent sub keys: one for the name lookup and one for the state query on the
      // branch where the name is known.
      long nameKey = key ^ 0x10eadeecc711L;
      long stateKey = key ^ 0x2dcf136979deL;
      String flow = FlowState.current();
      Object[] arguments = c.a(nameKey);
      Method method = c.d(7510236730606709051L, key);
      String name;
      String flowCheck;
      try {
        name = (String) method.invoke(this, arguments);
        flowCheck = flow;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String result;
      IllegalArgumentException failure;
      resolved: {
        String message;
        messageBuilt: {
          IllegalArgumentException messageFailure;
          nameKnown: {
            IllegalArgumentException checkFailure;
            IllegalArgumentException keyFailure;
            failed: {
              String titleKey;
              String pendingFlow;
              flowChecked: {
                keyChecked: {
                  IllegalArgumentException caught;
                  try {
                    titleKey = name;
                    pendingFlow = flowCheck;
                    // Traced for a positive key and non-null FlowState: a non-null name jumps to
                    // the state query under notLoading, and a null name falls through to read the
                    // caption field.
                    if (key <= 0L) {
                      break flowChecked;
                    }
                    if (pendingFlow == null) {
                      break keyChecked;
                    }
                    if (titleKey != null) {
                      break nameKnown;
                    }
                  } catch (IllegalArgumentException e) {
                    try {
                      throw passThrough(e);
                    } catch (IllegalArgumentException rethrown) {
                      caught = rethrown;
                      throw passThrough(caught);
                    }
                  }
                  try {
                    // On the positive-key path this field is read into titleKey and, if non-null,
                    // read again below as the caption itself, so its text is used as given rather
                    // than looked up in IdeBundle.
                    titleKey = (String) c.c(7510439397094873532L, key).get(this);
                    break keyChecked;
                  } catch (IllegalArgumentException e) {
                    caught = e;
                  }
                  throw passThrough(caught);
                }
                try {
                  pendingFlow = flowCheck;
                } catch (IllegalArgumentException e) {
                  checkFailure = e;
                  break failed;
                }
              }
              String caption;
              captionResolved: {
                defaultKey: {
                  titleMissing: {
                    try {
                      if (pendingFlow == null) {
                        break defaultKey;
                      }
                      if (titleKey == null) {
                        break titleMissing;
                      }
                    } catch (IllegalArgumentException e) {
                      checkFailure = e;
                      break failed;
                    }
                    try {
                      caption = (String) c.c(7510439397094873532L, key).get(this);
                      break captionResolved;
                    } catch (IllegalArgumentException e) {
                      keyFailure = e;
                      throw passThrough(keyFailure);
                    }
                  }
                  // The default message key is decoded only when no caption text exists;
                  // IdeBundle.message then resolves it with no parameters.
                  titleKey = decodeString(495706740 + (char) -11890, -495706740 + -(char) -10692, (int) key);
                }
                caption = IdeBundle.message(titleKey, new Object[0]);
              }
              String captionText = caption;
              // The caption fills the first parameter, and two more decoded strings fill the
              // second and third.
              message = IdeBundle.message(decodeString(495706740 + (char) -11889, 495706740 + (char) -3689, (int) key),
                  new Object[]{captionText, decodeString(495706740 + (char) -11892, -495706740 + -(char) -19496, (int) key),
                  decodeString(495706740 + (char) -11891, -495706740 + -(char) -18721, (int) key)});
              try {
                result = flowCheck;
                // With a positive key and a non-null FlowState this reaches messageBuilt, where
                // result takes the message built above.
                if (key > 0L) {
                  if (result == null) {
                    break nameKnown;
                  }
                  break messageBuilt;
                }
                break resolved;
              } catch (IllegalArgumentException e) {
                messageFailure = e;
                throw passThrough(messageFailure);
              }
            }
            try {
              throw passThrough(checkFailure);
            } catch (IllegalArgumentException e) {
              keyFailure = e;
            }
            throw passThrough(keyFailure);
          }
          notLoading: {
            try {
              // Reached when the name is known: the state query chooses between two message keys,
              // each formatted with the name as its only parameter.
              Object[] stateArguments = c.a(stateKey);
              Method stateMethod = c.d(7510336548477967149L, key);
              boolean loading;
              try {
                loading = (Boolean) stateMethod.invoke(this, stateArguments);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!loading) {
                break notLoading;
              }
            } catch (IllegalArgumentException e) {
              messageFailure = e;
              throw passThrough(messageFailure);
            }
            message = IdeBundle.message(decodeString(495706740 + (char) -11886, -495706740 + -(char) -3458, (int) key),
                new Object[]{name});
            // result holds the FlowState value only as a branch test; for a positive key and a
            // non-null FlowState it is replaced by the message once control leaves messageBuilt.
            result = flowCheck;
            if (key < 0L) {
              break resolved;
            }
            if (result != null) {
              break messageBuilt;
            }
          }
          message = IdeBundle.message(decodeString(495706740 + (char) -11885, -495706740 + -(char) -5409, (int) key),
              new Object[]{name});
        }
        try {
          result = message;
        } catch (IllegalArgumentException e) {
          failure = e;
          throw passThrough(failure);
        }
      }
      try {
        // For a non-negative key, a null result triggers a static call with the code 3 before
        // returning, since the @NotNull annotation alone would not stop a null from being
        // returned.
        if (key >= 0L && result == null) {
          Object[] errorArguments = c.a(3);
          Method errorMethod = c.d(7509763130180807841L, key);
          try {
            errorMethod.invoke(null, errorArguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return result;
      } catch (IllegalArgumentException e) {
        failure = e;
      }
      throw passThrough(failure);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Reads an object from this job and returns the Boolean from a method invoked on it with an
   * argument derived from key ^ 0x40f8bb5ef5dbL; exceptions are unwrapped and rethrown as in
   * describe.
   */
  public boolean isReady(long key) {
    try {
      long subKey = key ^ 0x40f8bb5ef5dbL;
      Object target = c.c(-737942279493348730L, key).get(this);
      Object[] arguments = c.a(subKey);
      Method method = c.d(-961097290376418876L, key);
      try {
        return (Boolean) method.invoke(target, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Starts a request and keeps its scheduled Future, traced for a positive key and non-null
   * FlowState. A stored Future is first checked with a no-argument boolean query; when that
   * returns false, a method is invoked on it with true. The request then goes with a derived key
   * to a method on a session object read from this job. That result, cast to Operation, goes to a
   * scheduling method on this job, and the returned value replaces the stored Future. A
   * ReflectiveFailure on the way becomes a report handed to another method on this job.
   */
  public void submit(@NotNull long key, @NotNull String request) {
    try {
      // Four sub keys, one for each reflective call that takes one: starting the request,
      // scheduling it, building the failure report and delivering it.
      long requestKey = key ^ 0x7984a4d52eaL;
      long scheduleKey = key ^ 0x5e5229b0d0cdL;
      long failureKey = key ^ 0x5ffc5a487b0eL;
      long reportKey = key ^ 0x1540632654aaL;
      String flow = FlowState.current();
      try {
        // A null request triggers a static call with the code 4, since the annotations do not
        // enforce non-null at run time.
        if (request == null) {
          Object[] arguments = c.a(4);
          Method method = c.d(937376207327381915L, key);
          try {
            method.invoke(null, arguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (ReflectiveFailure e) {
        throw passThrough(e);
      }
      ReflectiveFailure failure;
      failed: {
        InvocationTargetException invocationFailure;
        invocationFailed: {
          Object current;
          scheduled: {
            startRequest: {
              ReflectiveFailure scheduleFailure;
              scheduleFailed: {
                ReflectiveFailure cancelFailure;
                cancelFailed: {
                  ReflectiveFailure checkFailure;
                  checkFailed: {
                    try {
                      current = this;
                      // With a null FlowState the stored Future is never examined, and the request
                      // is started straight away with current still set to this job.
                      if (key > 0L) {
                        if (flow == null) {
                          break startRequest;
                        }
                        try {
                          if (false) {
                            throw (ReflectiveFailure) null;
                          }
                          current = c.c(937526406971151810L, key).get(current);
                        } catch (ReflectiveFailure e) {
                          checkFailure = e;
                          break checkFailed;
                        }
                      }
                      try {
                        // A null Future and one whose query returned true lead to the same place:
                        // current is reset to this job after the try and the request is started.
                        if ((Future) current != null) {
                          try {
                            current = this;
                            if (key <= 0L) {
                              break scheduled;
                            }
                            if (flow == null) {
                              break startRequest;
                            }
                            try {
                              Object running = c.c(937526406971151810L, key).get(current);
                              Object[] arguments = c.d();
                              Method method = c.d(613473141768793077L, key);
                              boolean done;
                              try {
                                done = (Boolean) method.invoke(running, arguments);
                              } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                              }
                              // The method is invoked with true only when the query returns false;
                              // otherwise the stored Future is left as it is.
                              if (!done) {
                                Object pending = c.c(937526406971151810L, key).get(this);
                                Object[] cancelArguments = c.a(true);
                                Method cancelMethod = c.d(625293760305719034L, key);
                                try {
                                  cancelMethod.invoke(pending, cancelArguments);
                                } catch (InvocationTargetException e) {
                                  throw e.getTargetException();
                                }
                              }
                            } catch (ReflectiveFailure e) {
                              scheduleFailure = e;
                              break scheduleFailed;
                            }
                          } catch (ReflectiveFailure e) {
                            cancelFailure = e;
                            break cancelFailed;
                          }
                        }
                      } catch (ReflectiveFailure e) {
                        checkFailure = e;
                        break checkFailed;
                      }
                    } catch (ReflectiveFailure e) {
                      try {
                        throw passThrough(e);
                      } catch (ReflectiveFailure rethrown) {
                        checkFailure = rethrown;
                        break checkFailed;
                      }
                    }
                    try {
                      if (false) {
                        throw (ReflectiveFailure) null;
                      }
                      current = this;
                      break startRequest;
                    } catch (ReflectiveFailure e) {
                      failure = e;
                      break failed;
                    }
                  }
                  try {
                    throw passThrough(checkFailure);
                  } catch (ReflectiveFailure e) {
                    cancelFailure = e;
                  }
                }
                try {
                  throw passThrough(cancelFailure);
                } catch (ReflectiveFailure e) {
                  scheduleFailure = e;
                }
              }
              throw passThrough(scheduleFailure);
            }
            try {
              if (false) {
                throw (ReflectiveFailure) null;
              }
              // The session object is read from current, which is this job on every path that
              // reaches here.
              Object session = c.c(937416376545536582L, key).get(current);
              Object[] arguments = c.a(requestKey, request);
              Method method = c.d(765898247778304420L, key);
              try {
                current = method.invoke(session, arguments);
              } catch (InvocationTargetException e) {
                // An exception thrown by the start call is unwrapped at the invocationFailed exit:
                // a ReflectiveFailure goes to the report path, and any other exception propagates
                // through rethrow.
                invocationFailure = e;
                break invocationFailed;
              }
            } catch (ReflectiveFailure e) {
              failure = e;
              break failed;
            }
          }
          try {
            Operation operation;
            try {
              if (false) {
                throw (InvocationTargetException) null;
              }
              // The start call's result is treated as an Operation; a value of any other type
              // fails this cast with ClassCastException.
              operation = (Operation) current;
            } catch (InvocationTargetException e) {
              invocationFailure = e;
              break invocationFailed;
            }
            Object[] arguments = c.a(operation, scheduleKey);
            Method method = c.d(940565205021308808L, key);
            Object scheduledFuture;
            try {
              scheduledFuture = method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // The new value is stored by the same id that was checked at the top, so the next
            // submit examines it.
            c.c(937526406971151810L, key).set(this, scheduledFuture);
            return;
          } catch (ReflectiveFailure e) {
            failure = e;
            break failed;
          }
        }
        try {
          throw invocationFailure.getTargetException();
        } catch (ReflectiveFailure e) {
          failure = e;
        }
      }
      // Failure path: a static method turns the ReflectiveFailure and failureKey into a report
      // object, which is then passed with reportKey to a method on this job; the stored Future is
      // not replaced on this path.
      Object[] arguments = c.a(failure, failureKey);
      Method method = c.d(750576026866926334L, key);
      Object report;
      try {
        report = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] reportArguments = c.a(reportKey, report);
      Method reportMethod = c.d(937512328315234865L, key);
      try {
        reportMethod.invoke(this, reportArguments);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Reads a boolean field of this job by id and returns it directly; any exception from reflection
   * propagates unchecked through rethrow.
   */
  public boolean isInitialized(long key) {
    try {
      return c.c(1289377437959513451L, key).getBoolean(this);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Same pattern as isInitialized with a different id; the key is used only for the lookup and no
   * sub key is derived.
   */
  @Override
  public boolean isCancellable(long key) {
    try {
      return c.c(-7730610953432161650L, key).getBoolean(this);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Traced for a positive key and non-null FlowState: a stored Future is checked with a
   * no-argument boolean query and, if that returns false, a method is invoked on it with true. A
   * handler is then obtained from a static no-argument method and passed with subKey and true to a
   * method on this job.
   */
  @Override
  public void runInBackground(long key) {
    try {
      long subKey = key ^ 0x505224376c42L;
      String flow = FlowState.current();
      EntryWatcherJob job;
      Object handler;
      resolved: {
        fallback: {
          checked: {
            IllegalArgumentException failure;
            IllegalArgumentException cancelFailure;
            failed: {
              IllegalArgumentException checkFailure;
              checkFailed: {
                try {
                  job = this;
                  // A null FlowState skips the Future check entirely and goes straight to
                  // obtaining the handler.
                  if (flow == null) {
                    break fallback;
                  }
                  if ((Future) c.c(6859524207407335409L, key).get(job)
                      == null) {
                    break checked;
                  }
                } catch (IllegalArgumentException e) {
                  try {
                    throw passThrough(e);
                  } catch (IllegalArgumentException rethrown) {
                    checkFailure = rethrown;
                    break checkFailed;
                  }
                }
                try {
                  try {
                    job = this;
                    handler = flow;
                    // For a non-positive key the FlowState value itself becomes the handler
                    // argument and the static handler lookup is skipped.
                    if (key <= 0L) {
                      break resolved;
                    }
                    if (handler == null) {
                      break fallback;
                    }
                  } catch (IllegalArgumentException e) {
                    checkFailure = e;
                    break checkFailed;
                  }
                  Object running = c.c(6859524207407335409L, key).get(job);
                  Object[] arguments = c.d();
                  Method method = c.d(6534812338530974150L, key);
                  boolean done;
                  try {
                    done = (Boolean) method.invoke(running, arguments);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // A true result leaves the Future untouched; only a false result leads to the
                  // call with true below.
                  if (done) {
                    break checked;
                  }
                } catch (IllegalArgumentException e) {
                  failure = e;
                  break failed;
                }
                try {
                  Object running = c.c(6859524207407335409L, key).get(this);
                  Object[] arguments = c.a(true);
                  Method method = c.d(6529747752940680393L, key);
                  try {
                    method.invoke(running, arguments);
                    break checked;
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (IllegalArgumentException e) {
                  cancelFailure = e;
                  throw passThrough(cancelFailure);
                }
              }
              try {
                throw passThrough(checkFailure);
              } catch (IllegalArgumentException e) {
                failure = e;
              }
            }
            try {
              throw passThrough(failure);
            } catch (IllegalArgumentException e) {
              cancelFailure = e;
            }
            throw passThrough(cancelFailure);
          }
          job = this;
        }
        Object[] arguments = c.d();
        Method method = c.d(6350630861563136482L, key);
        try {
          handler = method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The receiver is this job on every path; only the handler argument differs.
      Object[] arguments = c.a(subKey, handler, true);
      Method method = c.d(6858991769208826032L, key);
      EntryWatcherJob receiver = job;
      try {
        method.invoke(receiver, arguments);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Invokes a method on each element of a collection read from this job, passing this job and a
   * key derived inside the lambda from its own fixed constant, so only the collection lookup
   * depends on the caller's key.
   */
  @Override
  void notifyListeners(long key) {
    try {
      ((Collection) c.c(-1781805244005535916L, key).get(this))
          .forEach((Consumer<JobListener>) listener -> {
        try {
          long lambdaKey = 113418038339332L;
          Object[] arguments = c.a(this, lambdaKey ^ 0x4b80668f9d4eL);
          Method method = c.d(-2076547292577349409L, lambdaKey);
          try {
            method.invoke(listener, arguments);
            return;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Builds and throws the exception for a failed argument or result check.
  private static void formatError(int error) {
    try {
      // A fixed key is used here instead of a caller's key, so each error code always resolves the
      // same table entries.
      long key = 50814719904007L;
      String flow = FlowState.current();
      String format;
      formatChosen: {
        try {
          // Code 3 selects its own format string; every other code shares one.
          switch (error) {
            case 3:
              break;
            default:
              format = decodeString(-961791660 + -(char) -22463, 961791660 + 17429, (int) key);
              break formatChosen;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        format = decodeString(-961791660 + -(char) -22462, 961791660 + 18742, (int) key);
      }
      int size;
      sizeChosen: {
        IllegalArgumentException failure;
        try {
          // With a non-null FlowState, code 3 gets two format arguments and every other code gets
          // three; with a null FlowState the array length equals the code itself.
          size = error;
          if (flow == null) {
            break sizeChosen;
          }
          switch (size) {
            case 3:
              size = 2;
              break sizeChosen;
            default:
              break;
          }
        } catch (IllegalArgumentException e) {
          try {
            throw passThrough(e);
          } catch (IllegalArgumentException rethrown) {
            failure = rethrown;
            throw passThrough(failure);
          }
        }
        try {
          size = 3;
          break sizeChosen;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      Object[] arguments;
      firstArgument: {
        IllegalArgumentException failure;
        requestCase: {
          IllegalArgumentException requestFailure;
          requestFailed: {
            resultCase: {
              IllegalArgumentException resultFailure;
              resultFailed: {
                tokenCase: {
                  IllegalArgumentException tokenFailure;
                  defaultFailed: {
                    try {
                      arguments = new Object[size];
                      if (flow == null) {
                        break firstArgument;
                      }
                      // First argument, with a non-null FlowState: codes 1 and 2 share an entry,
                      // codes 3 and 4 each have their own, and any other code, such as the
                      // constructor's 0, takes a default entry.
                      switch (error) {
                        case 1:
                        case 2:
                          break tokenCase;
                        case 3:
                          break resultCase;
                        case 4:
                          break requestCase;
                        default:
                          break;
                      }
                    } catch (IllegalArgumentException e) {
                      try {
                        throw passThrough(e);
                      } catch (IllegalArgumentException rethrown) {
                        tokenFailure = rethrown;
                        break defaultFailed;
                      }
                    }
                    try {
                      try {
                        arguments[0] = decodeString(-961791660 + -(char) -22473, 961791660 + 28008, (int) key);
                        if (flow == null) {
                          break tokenCase;
                        }
                        break firstArgument;
                      } catch (IllegalArgumentException e) {
                        tokenFailure = e;
                      }
                    } catch (IllegalArgumentException e) {
                      resultFailure = e;
                      break resultFailed;
                    }
                  }
                  try {
                    throw passThrough(tokenFailure);
                  } catch (IllegalArgumentException e) {
                    resultFailure = e;
                    break resultFailed;
                  }
                }
                try {
                  try {
                    arguments[0] = decodeString(-961791660 + -(char) -22472, 961791660 + 20305, (int) key);
                    if (flow == null) {
                      break resultCase;
                    }
                    break firstArgument;
                  } catch (IllegalArgumentException e) {
                    resultFailure = e;
                  }
                } catch (IllegalArgumentException e) {
                  requestFailure = e;
                  break requestFailed;
                }
              }
              try {
                throw passThrough(resultFailure);
              } catch (IllegalArgumentException e) {
                requestFailure = e;
                break requestFailed;
              }
            }
            try {
              try {
                arguments[0] = decodeString(-961791660 + -(char) -22475, 961791660 + (char) -29671, (int) key);
                if (flow == null) {
                  break requestCase;
                }
                break firstArgument;
              } catch (IllegalArgumentException e) {
                requestFailure = e;
              }
            } catch (IllegalArgumentException e) {
              failure = e;
              throw passThrough(failure);
            }
          }
          try {
            throw passThrough(requestFailure);
          } catch (IllegalArgumentException e) {
            failure = e;
            throw passThrough(failure);
          }
        }
        try {
          arguments[0] = decodeString(-961791660 + -(char) -22474, -961791660 - 29914, (int) key);
          break firstArgument;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      secondArgument: {
        IllegalArgumentException failure;
        try {
          // Second argument: code 3 takes one entry, and every other code takes another.
          switch (error) {
            case 3:
              break;
            default:
              arguments[1] = decodeString(-961791660 + -(char) -22469, -961791660 - 24075, (int) key);
              if (flow == null) {
                break;
              }
              break secondArgument;
          }
        } catch (IllegalArgumentException e) {
          try {
            throw passThrough(e);
          } catch (IllegalArgumentException rethrown) {
            failure = rethrown;
            throw passThrough(failure);
          }
        }
        try {
          arguments[1] = decodeString(-961791660 + -(char) -22468, -961791660 - 21667, (int) key);
          break secondArgument;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      thirdArgument: {
        IllegalArgumentException failure;
        requestValue: {
          IllegalArgumentException requestFailure;
          requestValueFailed: {
            resultValue: {
              IllegalArgumentException resultFailure;
              resultValueFailed: {
                tokenValue: {
                  IllegalArgumentException tokenFailure;
                  defaultValueFailed: {
                    try {
                      // Third argument: codes 1, 2 and 4 and the default case each take a
                      // different entry, while code 3 writes nothing, since its array has only two
                      // slots. For example, code 2 leaves the switch through tokenValue and is
                      // assigned under the resultValue label.
                      switch (error) {
                        case 1:
                          break;
                        case 2:
                          break tokenValue;
                        case 3:
                          break resultValue;
                        case 4:
                          break requestValue;
                        default:
                          arguments[2] = decodeString(-961791660 + -(char) -22471, -961791660 + -(char) -24577,
                              (int) key);
                          if (flow == null) {
                            break;
                          }
                          break thirdArgument;
                      }
                    } catch (IllegalArgumentException e) {
                      try {
                        throw passThrough(e);
                      } catch (IllegalArgumentException rethrown) {
                        tokenFailure = rethrown;
                        break defaultValueFailed;
                      }
                    }
                    try {
                      try {
                        arguments[2] = decodeString(-961791660 + -(char) -22470, -961791660 - 21956, (int) key);
                        if (flow == null) {
                          break tokenValue;
                        }
                        break thirdArgument;
                      } catch (IllegalArgumentException e) {
                        tokenFailure = e;
                      }
                    } catch (IllegalArgumentException e) {
                      resultFailure = e;
                      break resultValueFailed;
                    }
                  }
                  try {
                    throw passThrough(tokenFailure);
                  } catch (IllegalArgumentException e) {
                    resultFailure = e;
                    break resultValueFailed;
                  }
                }
                try {
                  try {
                    arguments[2] = decodeString(-961791660 + -(char) -22449, 961791660 + 25468, (int) key);
                    if (flow == null) {
                      break resultValue;
                    }
                    break thirdArgument;
                  } catch (IllegalArgumentException e) {
                    resultFailure = e;
                  }
                } catch (IllegalArgumentException e) {
                  requestFailure = e;
                  break requestValueFailed;
                }
              }
              try {
                throw passThrough(resultFailure);
              } catch (IllegalArgumentException e) {
                requestFailure = e;
                break requestValueFailed;
              }
            }
            try {
              try {
                if (flow == null) {
                  break requestValue;
                }
                break thirdArgument;
              } catch (IllegalArgumentException e) {
                requestFailure = e;
              }
            } catch (IllegalArgumentException e) {
              failure = e;
              throw passThrough(failure);
            }
          }
          try {
            throw passThrough(requestFailure);
          } catch (IllegalArgumentException e) {
            failure = e;
            throw passThrough(failure);
          }
        }
        try {
          arguments[2] = decodeString(-961791660 + -(char) -22448, 961791660 + 25077, (int) key);
          break thirdArgument;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      RuntimeException exception;
      exceptionChosen: {
        String message;
        try {
          // String.format fills the chosen format with the arguments. Code 3 then yields an
          // IllegalStateException and every other code an IllegalArgumentException; for example,
          // the constructor's code 0 with a non-null FlowState gives a three-argument message
          // inside an IllegalArgumentException.
          message = String.format(format, arguments);
          switch (error) {
            case 3:
              break;
            default:
              exception = new IllegalArgumentException(message);
              break exceptionChosen;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        exception = new IllegalStateException(message);
      }
      // Thrown directly; the surrounding catch passes it on unchanged through rethrow.
      throw exception;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Returns the given exception untouched, so callers that write throw passThrough(e) rethrow the
   * same object; because its static type is Exception, each such throw sits inside a catch of
   * Throwable that routes it to rethrow.
   */
  private static Exception passThrough(Exception exception) {
    return exception;
  }

  // Decodes an entry of the string table once and caches the result.
  private static String decodeString(int id, int seed, int key) {
    // The id and key are folded into a 16-bit slot index; only indexes below 18 exist in the
    // tables, so any other combination throws ArrayIndexOutOfBoundsException.
    int index = (id ^ key ^ 0xffffd812) & 0xffff;
    // Each slot is decoded on first use only; later calls that map to the same slot return the
    // cached string whatever seed they pass.
    if (decodedStrings[index] == null) {
      // toCharArray returns a new array, so decoding it in place leaves encodedStrings unchanged.
      char[] chars = encodedStrings[index].toCharArray();
      int shift;
      // The low byte of the still-encoded first character selects a shift from a fixed 256-way
      // table; any value not listed falls to the default case.
      switch (chars[0] & 0xff) {
        case 0: {
          shift = 26;
          break;
        }
        case 1: {
          shift = 228;
          break;
        }
        case 2: {
          shift = 91;
          break;
        }
        case 3: {
          shift = 220;
          break;
        }
        case 4: {
          shift = 232;
          break;
        }
        case 5: {
          shift = 144;
          break;
        }
        case 6: {
          shift = 178;
          break;
        }
        case 7: {
          shift = 20;
          break;
        }
        case 8: {
          shift = 98;
          break;
        }
        case 9: {
          shift = 204;
          break;
        }
        case 10: {
          shift = 154;
          break;
        }
        case 11: {
          shift = 148;
          break;
        }
        case 12: {
          shift = 1;
          break;
        }
        case 13: {
          shift = 95;
          break;
        }
        case 14: {
          shift = 201;
          break;
        }
        case 15: {
          shift = 86;
          break;
        }
        case 16: {
          shift = 215;
          break;
        }
        case 17: {
          shift = 36;
          break;
        }
        case 18: {
          shift = 181;
          break;
        }
        case 19: {
          shift = 54;
          break;
        }
        case 20: {
          shift = 74;
          break;
        }
        case 21: {
          shift = 173;
          break;
        }
        case 22: {
          shift = 236;
          break;
        }
        case 23: {
          shift = 223;
          break;
        }
        case 24: {
          shift = 241;
          break;
        }
        case 25: {
          shift = 172;
          break;
        }
        case 26: {
          shift = 248;
          break;
        }
        case 27: {
          shift = 179;
          break;
        }
        case 28: {
          shift = 13;
          break;
        }
        case 29: {
          shift = 150;
          break;
        }
        case 30: {
          shift = 42;
          break;
        }
        case 31: {
          shift = 214;
          break;
        }
        case 32: {
          shift = 235;
          break;
        }
        case 33: {
          shift = 7;
          break;
        }
        case 34: {
          shift = 6;
          break;
        }
        case 35: {
          shift = 159;
          break;
        }
        case 36: {
          shift = 111;
          break;
        }
        case 37: {
          shift = 76;
          break;
        }
        case 38: {
          shift = 125;
          break;
        }
        case 39: {
          shift = 58;
          break;
        }
        case 40: {
          shift = 45;
          break;
        }
        case 41: {
          shift = 87;
          break;
        }
        case 42: {
          shift = 250;
          break;
        }
        case 43: {
          shift = 4;
          break;
        }
        case 44: {
          shift = 103;
          break;
        }
        case 45: {
          shift = 82;
          break;
        }
        case 46: {
          shift = 31;
          break;
        }
        case 47: {
          shift = 40;
          break;
        }
        case 48: {
          shift = 166;
          break;
        }
        case 49: {
          shift = 108;
          break;
        }
        case 50: {
          shift = 66;
          break;
        }
        case 51: {
          shift = 205;
          break;
        }
        case 52: {
          shift = 61;
          break;
        }
        case 53: {
          shift = 53;
          break;
        }
        case 54: {
          shift = 32;
          break;
        }
        case 55: {
          shift = 110;
          break;
        }
        case 56: {
          shift = 37;
          break;
        }
        case 57: {
          shift = 48;
          break;
        }
        case 58: {
          shift = 119;
          break;
        }
        case 59: {
          shift = 165;
          break;
        }
        case 60: {
          shift = 213;
          break;
        }
        case 61: {
          shift = 39;
          break;
        }
        case 62: {
          shift = 21;
          break;
        }
        case 63: {
          shift = 99;
          break;
        }
        case 64: {
          shift = 168;
          break;
        }
        case 65: {
          shift = 38;
          break;
        }
        case 66: {
          shift = 210;
          break;
        }
        case 67: {
          shift = 167;
          break;
        }
        case 68: {
          shift = 12;
          break;
        }
        case 69: {
          shift = 174;
          break;
        }
        case 70: {
          shift = 28;
          break;
        }
        case 71: {
          shift = 64;
          break;
        }
        case 72: {
          shift = 244;
          break;
        }
        case 73: {
          shift = 242;
          break;
        }
        case 74: {
          shift = 151;
          break;
        }
        case 75: {
          shift = 146;
          break;
        }
        case 76: {
          shift = 11;
          break;
        }
        case 77: {
          shift = 124;
          break;
        }
        case 78: {
          shift = 80;
          break;
        }
        case 79: {
          shift = 47;
          break;
        }
        case 80: {
          shift = 211;
          break;
        }
        case 81: {
          shift = 171;
          break;
        }
        case 82: {
          shift = 8;
          break;
        }
        case 83: {
          shift = 90;
          break;
        }
        case 84: {
          shift = 126;
          break;
        }
        case 85: {
          shift = 112;
          break;
        }
        case 86: {
          shift = 225;
          break;
        }
        case 87: {
          shift = 186;
          break;
        }
        case 88: {
          shift = 234;
          break;
        }
        case 89: {
          shift = 206;
          break;
        }
        case 90: {
          shift = 153;
          break;
        }
        case 91: {
          shift = 137;
          break;
        }
        case 92: {
          shift = 240;
          break;
        }
        case 93: {
          shift = 60;
          break;
        }
        case 94: {
          shift = 85;
          break;
        }
        case 95: {
          shift = 156;
          break;
        }
        case 96: {
          shift = 238;
          break;
        }
        case 97: {
          shift = 233;
          break;
        }
        case 98: {
          shift = 104;
          break;
        }
        case 99: {
          shift = 23;
          break;
        }
        case 100: {
          shift = 89;
          break;
        }
        case 101: {
          shift = 190;
          break;
        }
        case 102: {
          shift = 70;
          break;
        }
        case 103: {
          shift = 170;
          break;
        }
        case 104: {
          shift = 25;
          break;
        }
        case 105: {
          shift = 127;
          break;
        }
        case 106: {
          shift = 189;
          break;
        }
        case 107: {
          shift = 135;
          break;
        }
        case 108: {
          shift = 44;
          break;
        }
        case 109: {
          shift = 84;
          break;
        }
        case 110: {
          shift = 81;
          break;
        }
        case 111: {
          shift = 63;
          break;
        }
        case 112: {
          shift = 157;
          break;
        }
        case 113: {
          shift = 107;
          break;
        }
        case 114: {
          shift = 185;
          break;
        }
        case 115: {
          shift = 17;
          break;
        }
        case 116: {
          shift = 132;
          break;
        }
        case 117: {
          shift = 145;
          break;
        }
        case 118: {
          shift = 198;
          break;
        }
        case 119: {
          shift = 72;
          break;
        }
        case 120: {
          shift = 253;
          break;
        }
        case 121: {
          shift = 2;
          break;
        }
        case 122: {
          shift = 183;
          break;
        }
        case 123: {
          shift = 115;
          break;
        }
        case 124: {
          shift = 88;
          break;
        }
        case 125: {
          shift = 69;
          break;
        }
        case 126: {
          shift = 230;
          break;
        }
        case 127: {
          shift = 169;
          break;
        }
        case 128: {
          shift = 155;
          break;
        }
        case 129: {
          shift = 138;
          break;
        }
        case 130: {
          shift = 41;
          break;
        }
        case 131: {
          shift = 27;
          break;
        }
        case 132: {
          shift = 56;
          break;
        }
        case 133: {
          shift = 24;
          break;
        }
        case 134: {
          shift = 208;
          break;
        }
        case 135: {
          shift = 78;
          break;
        }
        case 136: {
          shift = 251;
          break;
        }
        case 137: {
          shift = 175;
          break;
        }
        case 138: {
          shift = 224;
          break;
        }
        case 139: {
          shift = 14;
          break;
        }
        case 140: {
          shift = 243;
          break;
        }
        case 141: {
          shift = 219;
          break;
        }
        case 142: {
          shift = 160;
          break;
        }
        case 143: {
          shift = 5;
          break;
        }
        case 144: {
          shift = 222;
          break;
        }
        case 145: {
          shift = 147;
          break;
        }
        case 146: {
          shift = 207;
          break;
        }
        case 147: {
          shift = 149;
          break;
        }
        case 148: {
          shift = 114;
          break;
        }
        case 149: {
          shift = 106;
          break;
        }
        case 150: {
          shift = 163;
          break;
        }
        case 151: {
          shift = 34;
          break;
        }
        case 152: {
          shift = 68;
          break;
        }
        case 153: {
          shift = 192;
          break;
        }
        case 154: {
          shift = 129;
          break;
        }
        case 155: {
          shift = 113;
          break;
        }
        case 156: {
          shift = 246;
          break;
        }
        case 157: {
          shift = 101;
          break;
        }
        case 158: {
          shift = 237;
          break;
        }
        case 159: {
          shift = 52;
          break;
        }
        case 160: {
          shift = 196;
          break;
        }
        case 161: {
          shift = 35;
          break;
        }
        case 162: {
          shift = 194;
          break;
        }
        case 163: {
          shift = 152;
          break;
        }
        case 164: {
          shift = 162;
          break;
        }
        case 165: {
          shift = 123;
          break;
        }
        case 166: {
          shift = 49;
          break;
        }
        case 167: {
          shift = 105;
          break;
        }
        case 168: {
          shift = 77;
          break;
        }
        case 169: {
          shift = 75;
          break;
        }
        case 170: {
          shift = 203;
          break;
        }
        case 171: {
          shift = 33;
          break;
        }
        case 172: {
          shift = 100;
          break;
        }
        case 173: {
          shift = 116;
          break;
        }
        case 174: {
          shift = 96;
          break;
        }
        case 175: {
          shift = 92;
          break;
        }
        case 176: {
          shift = 218;
          break;
        }
        case 177: {
          shift = 229;
          break;
        }
        case 178: {
          shift = 180;
          break;
        }
        case 179: {
          shift = 212;
          break;
        }
        case 180: {
          shift = 191;
          break;
        }
        case 181: {
          shift = 50;
          break;
        }
        case 182: {
          shift = 121;
          break;
        }
        case 183: {
          shift = 177;
          break;
        }
        case 184: {
          shift = 197;
          break;
        }
        case 185: {
          shift = 227;
          break;
        }
        case 186: {
          shift = 117;
          break;
        }
        case 187: {
          shift = 231;
          break;
        }
        case 188: {
          shift = 109;
          break;
        }
        case 189: {
          shift = 200;
          break;
        }
        case 190: {
          shift = 67;
          break;
        }
        case 191: {
          shift = 164;
          break;
        }
        case 192: {
          shift = 3;
          break;
        }
        case 193: {
          shift = 252;
          break;
        }
        case 194: {
          shift = 130;
          break;
        }
        case 195: {
          shift = 18;
          break;
        }
        case 196: {
          shift = 59;
          break;
        }
        case 197: {
          shift = 216;
          break;
        }
        case 198: {
          shift = 134;
          break;
        }
        case 199: {
          shift = 30;
          break;
        }
        case 200: {
          shift = 247;
          break;
        }
        case 201: {
          shift = 184;
          break;
        }
        case 202: {
          shift = 120;
          break;
        }
        case 203: {
          shift = 140;
          break;
        }
        case 204: {
          shift = 22;
          break;
        }
        case 205: {
          shift = 79;
          break;
        }
        case 206: {
          shift = 133;
          break;
        }
        case 207: {
          shift = 161;
          break;
        }
        case 208: {
          shift = 15;
          break;
        }
        case 209: {
          shift = 158;
          break;
        }
        case 210: {
          shift = 46;
          break;
        }
        case 211: {
          shift = 209;
          break;
        }
        case 212: {
          shift = 94;
          break;
        }
        case 213: {
          shift = 141;
          break;
        }
        case 214: {
          shift = 239;
          break;
        }
        case 215: {
          shift = 16;
          break;
        }
        case 216: {
          shift = 51;
          break;
        }
        case 217: {
          shift = 188;
          break;
        }
        case 218: {
          shift = 199;
          break;
        }
        case 219: {
          shift = 102;
          break;
        }
        case 220: {
          shift = 57;
          break;
        }
        case 221: {
          shift = 122;
          break;
        }
        case 222: {
          shift = 221;
          break;
        }
        case 223: {
          shift = 136;
          break;
        }
        case 224: {
          shift = 217;
          break;
        }
        case 225: {
          shift = 245;
          break;
        }
        case 226: {
          shift = 254;
          break;
        }
        case 227: {
          shift = 97;
          break;
        }
        case 228: {
          shift = 176;
          break;
        }
        case 229: {
          shift = 118;
          break;
        }
        case 230: {
          shift = 65;
          break;
        }
        case 231: {
          shift = 202;
          break;
        }
        case 232: {
          shift = 131;
          break;
        }
        case 233: {
          shift = 139;
          break;
        }
        case 234: {
          shift = 0;
          break;
        }
        case 235: {
          shift = 19;
          break;
        }
        case 236: {
          shift = 182;
          break;
        }
        case 237: {
          shift = 226;
          break;
        }
        case 238: {
          shift = 128;
          break;
        }
        case 239: {
          shift = 143;
          break;
        }
        case 240: {
          shift = 142;
          break;
        }
        case 241: {
          shift = 83;
          break;
        }
        case 242: {
          shift = 10;
          break;
        }
        case 243: {
          shift = 249;
          break;
        }
        case 244: {
          shift = 62;
          break;
        }
        case 245: {
          shift = 73;
          break;
        }
        case 246: {
          shift = 255;
          break;
        }
        case 247: {
          shift = 187;
          break;
        }
        case 248: {
          shift = 55;
          break;
        }
        case 249: {
          shift = 195;
          break;
        }
        case 250: {
          shift = 193;
          break;
        }
        case 251: {
          shift = 29;
          break;
        }
        case 252: {
          shift = 9;
          break;
        }
        case 253: {
          shift = 71;
          break;
        }
        case 254: {
          shift = 43;
          break;
        }
        default: {
          shift = 93;
          break;
        }
      }
      int mixed;
      // Both masks start from seed ^ key: the even mask from its low byte and the odd mask from
      // its second byte, each minus the shift and wrapped back into 0 to 255. For example, a low
      // byte of 10 with a shift of 30 gives -20, which wraps to 236.
      int evenMask = ((mixed = seed ^ key) & 0xff) - shift;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((mixed & 0xffff) >>> 8) - shift;
      if (oddMask < 0) {
        oddMask += 256;
      }
      // Even and odd positions use separate running masks. After each character its mask is
      // rotated right by three bits within a byte and XORed with the decoded character, so each
      // output depends on every earlier character of the same parity; for example, a mask of 1
      // rotates to 32 before the XOR.
      for (int position = 0; position < chars.length; position++) {
        char value = chars[position];
        if (position % 2 == 0) {
          chars[position] = (char) (value ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (value ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
        }
      }
      // Interning lets equal decoded strings share one instance.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  /**
   * Throws its argument without wrapping it. T is inferred as RuntimeException at each call site,
   * and because the cast is unchecked after erasure, checked exceptions also pass through with no
   * throws clause; the declared return type only lets callers write throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Unpacks the string table: each data block holds length-prefixed chunks masked with a block key.
  static {
    // Eighteen slots, matching decodedStrings; count advances once for each decoded chunk.
    String[] strings = new String[18];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    // The first chunk's length is given here; every later chunk in a block is preceded by its
    // length stored as a single character.
    int chunkLength = '$';
    int mask = 33;
    boolean lastPart = false;
    int position = -1;
    while (true) {
      // position starts at -1 so that the increment lands on 0 for the first chunk and later steps
      // past each length character. For example, a first chunk of 36 characters spans 0 to 35, the
      // next length sits at 36, and the next chunk starts at 37.
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int salt;
        // Each character is XORed with the block mask combined with a salt chosen by index % 7, so
        // the salt pattern repeats every seven characters; index 8 uses the same salt as index 1.
        switch (index % 7) {
          case 0:
            salt = 21;
            break;
          case 1:
            salt = 59;
            break;
          case 2:
            salt = 90;
            break;
          case 3:
            salt = 103;
            break;
          case 4:
            salt = 18;
            break;
          case 5:
            salt = 59;
            break;
          default:
            salt = 15;
            break;
        }
        chars[index] = (char) (chars[index] ^ (mask ^ salt));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // Two blocks are processed: when the first runs out, the loop switches to the second with
      // its own starting chunk length and mask, and it stops when the second runs out.
      if (lastPart) {
        break;
      }
      lastPart = true;
      data = "";
      dataLength = ""
          .length();
      // The second block starts with a chunk length of 17 and uses mask 24 instead of 33; position
      // is reset to -1 so the same increment step applies.
      chunkLength = '\u0011';
      mask = 24;
      position = -1;
    }
    // The static tables are assigned only after both blocks are unpacked, and decodeString needs
    // both to be set.
    encodedStrings = strings;
    decodedStrings = new String[18];
  }
}
