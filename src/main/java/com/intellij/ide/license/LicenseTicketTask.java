/*
 * Handles the outcome of a license ticket request as an activation callback. The Application
 * overload reads the recorded TicketError and may ask the handler for a fresh ticket. It turns the
 * error kind into a user message, then posts or expires an error notification or opens the license
 * dialog, and finally hands the ticket's two parts back to the handler. Every member access goes
 * through ReflectionHelper, resolved by a long id and a key, and every reflective call unwraps
 * InvocationTargetException so the callee's own exception propagates. Whether
 * LicenseUi.controlFlags() returns null selects between two variants of most steps.
 */
package com.intellij.ide.license;

import com.intellij.ide.license.HistoryItem;
import com.intellij.ide.license.LicenseContext;
import com.intellij.ide.license.util.ActivationCallback;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.util.Ref;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.license.util.ValuePair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Predicate;

class LicenseTicketTask implements ActivationCallback {
  /**
   * Holder for the error this task reports on; the constructor stores the caller's Ref reference,
   * so the caller and this task share one holder rather than copies.
   */
  final Ref errorRef;
  final boolean allowOldTicketReuse;
  /**
   * Holder the caller passes in alongside errorRef; like it, the reference is kept as given, so
   * values set through it are visible to the caller.
   */
  final Ref newLicenseRef;
  final ServerHandler handler;
  final String serverUrl;
  /**
   * Entries unpacked by the static block; decodeString reads them by index, so any index it
   * computes must fall in 0..2.
   */
  private static final String[] lookupNames;
  /**
   * Per-index results of decodeString; an entry stays null until its first request and is then
   * reused unchanged.
   */
  private static final String[] lookupCache;

  // Unpacks the string table read by decodeString.
  static {
    // Exactly three slots; decoded[count++] would overflow with an ArrayIndexOutOfBoundsException
    // if the table held more chunks.
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk's length is the char 'P', that is 80; every later length is read from the
    // char just after the previous chunk.
    char chunkLength = 'P';
    // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk, and on
    // the char after the length char for each later one.
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        // The mask repeats every 7 positions within a chunk, restarting at 0 for each chunk; each
        // char is XORed with 68 ^ mask.
        int mask = switch (pos % 7) {
          case 0 -> 107;
          case 1 -> 75;
          case 2 -> 74;
          case 3 -> 34;
          case 4 -> 20;
          case 5 -> 13;
          default -> 1;
        };
        chars[pos] = (char)(chars[pos] ^ (68 ^ mask));
        pos++;
      }
      while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      // Example: the first chunk covers positions 0 to 79, offset becomes 80, the next length is
      // read at 80, and the loop's increment moves to 81 where that chunk begins.
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      break;
    }
    lookupNames = decoded;
    lookupCache = new String[3];
  }

  /**
   * Only stores the references; no request or reflection happens until a callback method runs.
   */
  LicenseTicketTask(ServerHandler handler, Ref errorRef, boolean allowOldTicketReuse, String serverUrl, Ref newLicenseRef) {
    this.handler = handler;
    this.errorRef = errorRef;
    this.allowOldTicketReuse = allowOldTicketReuse;
    this.serverUrl = serverUrl;
    this.newLicenseRef = newLicenseRef;
  }

  /**
   * Drives the whole reporting flow. It invokes a member of the handler's state with false, reads
   * the error, optionally requests a ticket, builds a message and shows it, then applies the
   * ticket. Without control flags, every step after the request runs in order and the dialog is
   * always opened. With them, the flow stops after notifying or showing the dialog unless the
   * handler reports inactive.
   */
  @Override
  public void activate(Application application) {
    try {
      // Each derived key selects one of the members resolved through ReflectionHelper below.
      long key = 111178337153787L;
      long requestKey = key ^ 0x5ab19fd0fa5bL;
      long describeKey = key ^ 0x9bebf48a3aaL;
      long messageKey = key ^ 0x6d08dd638f5cL;
      long deniedDetailKey = key ^ 0x4e030c245af5L;
      long deniedFormatKey = key ^ 0x7ecc6b37e129L;
      long activeKey = key ^ 0x5e2394334c74L;
      long storeKey = key ^ 0x417096d2ea0fL;
      long uiKey = key ^ 0x583b2f0a8cbcL;
      long applyKey = key ^ 0x15d9082887dfL;
      long notifyKey = key ^ 0x1a24d94df71L;
      long expireKey = key ^ 0x6ff277a26d61L;
      long historyKey = key ^ 0x1e2a7def494eL;
      long contextKey = key ^ 0x1d99cb033f71L;
      long dialogKey = key ^ 0x4c46e1bf3995L;
      long ticketFirstKey = key ^ 0x135d8cf9871bL;
      long ticketSecondKey = key ^ 0x480d63d79078L;
      long ticketApplyKey = key ^ 0x5e6fce738499L;
      // Null and non-null take different paths below. Each later "flowGuard != null" test reads
      // this one value, so both branches of the method must stay consistent with it.
      String[] flowGuard = LicenseUi.controlFlags();
      Object handlerObject = ReflectionHelper.field(-1055702612631513144L, key).get(this);
      // The state object is read from the handler object itself, not from this task, so the reset
      // call that follows acts on the handler.
      Object handlerState = ReflectionHelper.field(-1087943641377658732L, key).get(handlerObject);
      Object[] resetArgs = ReflectionHelper.args(false);
      Method resetMethod = ReflectionHelper.method(-899482657122695644L, key);
      try {
        resetMethod.invoke(handlerState, resetArgs);
      }
      catch (InvocationTargetException e) {
        // Rethrowing the target exception means callers see the reflected method's own exception,
        // not the reflection wrapper.
        throw e.getTargetException();
      }
      TicketError error = (TicketError)((Ref)ReflectionHelper.field(-1055753612676247209L, key).get(this)).get();
      String message = null;

      // A boolean field of this task decides whether a new ticket is requested. With control flags
      // present, it additionally needs the current error to be a failed or denied ticket;
      // otherwise no request is made.
      boolean requestTicket = ReflectionHelper.field(-1055554739153014596L, key).getBoolean(this);
      if (flowGuard != null) {
        requestTicket = requestTicket && (error instanceof TicketFailedException || error instanceof TicketDeniedException);
      }
      if (requestTicket) {
        ErrorAwareEvent ticket = null;
        String failure = null;
        try {
          Object requester = ReflectionHelper.field(-1055702612631513144L, key).get(this);
          // The request receives a value read from this task's fields, with requestKey placed
          // before it; a null result means no ticket was produced.
          Object[] requestArgs = ReflectionHelper.args(requestKey, ReflectionHelper.field(-1055652647237820622L, key).get(this));
          Method requestMethod = ReflectionHelper.method(-1088650821331023332L, key);
          try {
            ticket = (ErrorAwareEvent)requestMethod.invoke(requester, requestArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (ReflectiveFailure e) {
          Object[] failureArgs = ReflectionHelper.noArgs();
          Method failureMethod = ReflectionHelper.method(-1055954515294777138L, key);
          try {
            failure = (String)failureMethod.invoke(e, failureArgs);
          }
          catch (InvocationTargetException targetError) {
            throw targetError.getTargetException();
          }
        }
        catch (LicenseException e) {
          failure = e.getMessage();
        }

        ((Ref)ReflectionHelper.field(-1056076494499681961L, key).get(this)).set(ticket);
        // A message is built here only when no ticket came back. With control flags, only
        // TicketFailedException is described at this point, because the other kinds get their
        // message in the block further down.
        if (ticket == null && (flowGuard == null || error instanceof TicketFailedException)) {
          Object[] describeArgs = ReflectionHelper.args(error, failure, describeKey);
          Method describeMethod = ReflectionHelper.method(-1088724720307483614L, key);
          try {
            message = (String)describeMethod.invoke(null, describeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      Object stored;
      if (flowGuard == null) {
        stored = message;
      }
      else {
        // Build a message from the error kind when the request did not produce one.
        if (message == null) {
          if (error instanceof TicketFailedException) {
            // The failure text is null here because no request text exists on this path.
            Object[] describeArgs = ReflectionHelper.args(error, null, describeKey);
            Method describeMethod = ReflectionHelper.method(-1088724720307483614L, key);
            try {
              message = (String)describeMethod.invoke(null, describeArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          else if (error instanceof TicketRejectedError) {
            Object[] textArgs = ReflectionHelper.args(decodeString(-1186314570 - -19133, 1186314570 - 20568, (int)key), messageKey, new Object[0]);
            Method textMethod = ReflectionHelper.method(-891047473575552991L, key);
            Object text;
            try {
              text = textMethod.invoke(null, textArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] describeArgs = ReflectionHelper.args(error, text, describeKey);
            Method describeMethod = ReflectionHelper.method(-1088724720307483614L, key);
            try {
              message = (String)describeMethod.invoke(null, describeArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          else if (error instanceof TicketUnavailableError) {
            Object[] textArgs = ReflectionHelper.args(decodeString(-1186314570 - -19132, -1186314570 - -32430, (int)key), messageKey, new Object[0]);
            Method textMethod = ReflectionHelper.method(-891047473575552991L, key);
            Object text;
            try {
              text = textMethod.invoke(null, textArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] describeArgs = ReflectionHelper.args(error, text, describeKey);
            Method describeMethod = ReflectionHelper.method(-1088724720307483614L, key);
            try {
              message = (String)describeMethod.invoke(null, describeArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          else if (error instanceof TicketDeniedException) {
            TicketDeniedException denied = (TicketDeniedException)error;
            String deniedMessage = denied.getMessage();
            Object[] detailArgs = ReflectionHelper.args(deniedDetailKey);
            Method detailMethod = ReflectionHelper.method(-1088348978487234926L, key);
            Object detail;
            try {
              detail = detailMethod.invoke(denied, detailArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] formatArgs = ReflectionHelper.args(deniedMessage, deniedFormatKey, detail);
            Method formatMethod = ReflectionHelper.method(-1055817200221510020L, key);
            try {
              message = (String)formatMethod.invoke(null, formatArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }
        // With control flags, the ticket is re-read from the Ref. When no request ran above, this
        // is whatever the Ref already held.
        stored = ((Ref)ReflectionHelper.field(-1056076494499681961L, key).get(this)).get();
      }
      ErrorAwareEvent ticket = (ErrorAwareEvent)stored;

      ServerHandler currentHandler = (ServerHandler)ReflectionHelper.field(-1055702612631513144L, key).get(this);
      boolean active = true;
      // Only with control flags is the handler asked whether it is active; without them, active
      // stays true and the store below is skipped.
      if (flowGuard != null) {
        Object[] activeArgs = ReflectionHelper.args(activeKey);
        Method activeMethod = ReflectionHelper.method(-1055913965677775125L, key);
        try {
          active = (Boolean)activeMethod.invoke(currentHandler, activeArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (active) {
          Object storeTarget = ReflectionHelper.field(-1055702612631513144L, key).get(this);
          // The ticket, possibly null, goes to the handler before anything is shown. The handler
          // field is then read again, so later steps use whatever it holds after the store.
          Object[] storeArgs = ReflectionHelper.args(ticket, storeKey);
          Method storeMethod = ReflectionHelper.method(-902102881991584515L, key);
          try {
            storeMethod.invoke(storeTarget, storeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          currentHandler = (ServerHandler)ReflectionHelper.field(-1055702612631513144L, key).get(this);
        }
      }

      if (active) {
        // The UI object comes from the handler, and its method runs before the title is built or
        // any message is shown.
        Object ui = ReflectionHelper.field(-1088865550893018078L, key).get(currentHandler);
        Object[] uiArgs = ReflectionHelper.args(uiKey);
        Method uiMethod = ReflectionHelper.method(-929002106213232523L, key);
        try {
          uiMethod.invoke(ui, uiArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The title comes from a table entry through the same static text method; it is used both
        // as the notification title and as the dialog details title.
        Object[] titleArgs = ReflectionHelper.args(decodeString(-1186314570 - -19131, -1186314570 - -27791, (int)key), messageKey, new Object[0]);
        Method titleMethod = ReflectionHelper.method(-891047473575552991L, key);
        String title;
        try {
          title = (String)titleMethod.invoke(null, titleArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // A break out of this block skips the license dialog and goes straight to the check after
        // it.
        report:
        {
          // Trace without control flags: the condition is true, nothing is applied, and no
          // notification is posted. Earlier notifications are expired only if there is no error,
          // and the code then falls through to the dialog. With control flags, this branch runs
          // only when a ticket exists.
          if (flowGuard == null || ticket != null) {
            if (flowGuard != null) {
              Object applyTarget = ReflectionHelper.field(-1055702612631513144L, key).get(this);
              // With control flags and a ticket present, the ticket is applied to the handler
              // before notifying.
              Object[] applyArgs = ReflectionHelper.args(applyKey, ticket);
              Method applyMethod = ReflectionHelper.method(-1091634376684834801L, key);
              try {
                applyMethod.invoke(applyTarget, applyArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            NotificationType type = NotificationType.ERROR;
            // A denied error is never posted as a notification here, even when it has a message;
            // it goes to the else branch, which does nothing unless the error is null.
            if (flowGuard != null && message != null && !(error instanceof TicketDeniedException)) {
              Object[] notifyArgs = ReflectionHelper.args(title, message, type, notifyKey);
              Method notifyMethod = ReflectionHelper.method(-1145218419659565111L, key);
              try {
                notifyMethod.invoke(null, notifyArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            else if (error == null) {
              // No error left: expire earlier error notifications with the same title.
              Object[] expireArgs = ReflectionHelper.args((Predicate<Notification>)notification -> matchesNotification(type, title, notification), expireKey);
              Method expireMethod = ReflectionHelper.method(-1102675282940436116L, key);
              try {
                expireMethod.invoke(null, expireArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            // With control flags, a ticket means notification only; the dialog is skipped.
            if (flowGuard != null) {
              break report;
            }
          }

          // Reached when there are no control flags, or with control flags when no ticket exists.
          ServerHandler dialogOwner = (ServerHandler)ReflectionHelper.field(-1055702612631513144L, key).get(this);
          if (flowGuard != null) {
            // If the handler holds a HistoryItem and its reflected method returns true, the dialog
            // is skipped; any other value, or no HistoryItem, continues to the dialog.
            if (ReflectionHelper.field(-1088794678052117829L, key).get(dialogOwner) instanceof HistoryItem) {
              dialogOwner = (ServerHandler)ReflectionHelper.field(-1055702612631513144L, key).get(this);
              HistoryItem history = (HistoryItem)ReflectionHelper.field(-1088794678052117829L, key).get(dialogOwner);
              Object[] historyArgs = ReflectionHelper.args(historyKey);
              Method historyMethod = ReflectionHelper.method(-1054044782781402108L, key);
              boolean handled;
              try {
                handled = (Boolean)historyMethod.invoke(history, historyArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (handled) {
                break report;
              }
            }
            dialogOwner = (ServerHandler)ReflectionHelper.field(-1055702612631513144L, key).get(this);
          }
          LicenseUi licenseUi = (LicenseUi)ReflectionHelper.field(-1088865550893018078L, key).get(dialogOwner);
          Object contextOwner = ReflectionHelper.field(-1055702612631513144L, key).get(this);
          Object contextSource = ReflectionHelper.field(-1088794678052117829L, key).get(contextOwner);
          Object[] contextArgs = ReflectionHelper.args(contextKey);
          Method contextMethod = ReflectionHelper.method(-915170806488554501L, key);
          LicenseContext context;
          try {
            context = (LicenseContext)contextMethod.invoke(contextSource, contextArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Details are passed only when a message exists; with a null message the dialog gets
          // null details.
          ValuePair details = message != null ? new ValuePair<>(title, message) : null;
          Object[] dialogArgs = ReflectionHelper.args(dialogKey, application, context, details);
          Method dialogMethod = ReflectionHelper.method(-1082130467611704396L, key);
          try {
            dialogMethod.invoke(licenseUi, dialogArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // With control flags, an active handler ends the method here, so the ticket tail below
        // runs only without control flags or when the handler reported inactive.
        if (flowGuard != null) {
          return;
        }
      }

      // Without a ticket there is nothing to apply.
      if (ticket == null) {
        return;
      }
      Object target = ReflectionHelper.field(-1055702612631513144L, key).get(this);
      // Two values are read from the ticket and passed to the handler as (first, key, second), in
      // that order.
      Object[] firstArgs = ReflectionHelper.args(ticketFirstKey);
      Method firstMethod = ReflectionHelper.method(-1091178488351908344L, key);
      Object first;
      try {
        first = firstMethod.invoke(ticket, firstArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondArgs = ReflectionHelper.args(ticketSecondKey);
      Method secondMethod = ReflectionHelper.method(-1091253921222565801L, key);
      Object second;
      try {
        second = secondMethod.invoke(ticket, secondArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] applyTicketArgs = ReflectionHelper.args(first, ticketApplyKey, second);
      Method applyTicketMethod = ReflectionHelper.method(-1090410415277164664L, key);
      try {
        applyTicketMethod.invoke(target, applyTicketArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      // sneakyThrow rethrows every captured throwable unchanged, so checked exceptions from
      // reflection escape without being declared.
      throw sneakyThrow(t);
    }
  }

  /**
   * Applies a stored ticket without any user interface. It invokes the same false argument on the
   * handler's state first, then reads the ticket from a Ref field and sends its two values to a
   * target chosen by the sign of the key.
   */
  @Override
  public void activate(long key) {
    try {
      long firstKey = key ^ 0x3f7e74797964L;
      long secondKey = key ^ 0x642e9b576e07L;
      long applyKey = key ^ 0x724c36f37ae6L;
      Object handlerObject = ReflectionHelper.field(1091639342644160951L, key).get(this);
      Object handlerState = ReflectionHelper.field(1052141532608124651L, key).get(handlerObject);
      Object[] resetArgs = ReflectionHelper.args(false);
      Method resetMethod = ReflectionHelper.method(1007479661331167323L, key);
      try {
        resetMethod.invoke(handlerState, resetArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ErrorAwareEvent ticket = (ErrorAwareEvent)((Ref)ReflectionHelper.field(1091907568318813992L, key).get(this)).get();
      Object target = ticket;
      // A positive key requires a ticket (returning otherwise) and sends the values to the
      // handler. A zero or negative key leaves the ticket itself as the target.
      if (key > 0L) {
        if (target == null) {
          return;
        }
        target = ReflectionHelper.field(1091639342644160951L, key).get(this);
      }
      Object[] firstArgs = ReflectionHelper.args(firstKey);
      // The two values are taken from the ticket in a fixed order, first then second, and passed
      // on in that order with applyKey between them.
      Method firstMethod = ReflectionHelper.method(1055098856217010295L, key);
      Object first;
      try {
        first = firstMethod.invoke(ticket, firstArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondArgs = ReflectionHelper.args(secondKey);
      Method secondMethod = ReflectionHelper.method(1055032486247407144L, key);
      Object second;
      try {
        second = secondMethod.invoke(ticket, secondArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] applyArgs = ReflectionHelper.args(first, applyKey, second);
      Method applyMethod = ReflectionHelper.method(1054187159260776951L, key);
      try {
        applyMethod.invoke(target, applyArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns false as soon as the notification's type differs; otherwise the answer comes from a
   * static reflective method given the expected title and the notification's title, in that order.
   */
  private static boolean matchesNotification(NotificationType type, String title, Notification notification) {
    try {
      long key = 116769549629198L;
      if (type != notification.getType()) {
        return false;
      }
      Object[] arguments = ReflectionHelper.args(title, notification.getTitle());
      Method method = ReflectionHelper.method(-5292867933937453635L, key);
      try {
        return (Boolean)method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns table entry text, decoding each entry only once and returning the cached, interned
   * string on later calls.
   */
  private static String decodeString(int idPart, int keyPart, int seed) {
    // The index mixes the id part with the seed and a constant, then keeps 16 bits; a result
    // outside 0..2 indexes past both arrays and throws.
    int index = (idPart ^ seed ^ 0x6388) & 0xffff;

    if (lookupCache[index] == null) {
      char[] chars = lookupNames[index].toCharArray();

      // The low byte of the entry's first char selects a byte from this substitution table; it is
      // the same for both key streams below.
      int key = switch (chars[0] & 0xff) {
        case 0  -> 114;
        case 1  -> 140;
        case 2  -> 56 ;
        case 3  -> 166;
        case 4  -> 34 ;
        case 5  -> 85 ;
        case 6  -> 120;
        case 7  -> 115;
        case 8  -> 241;
        case 9  -> 50 ;
        case 10 -> 158;
        case 11 -> 19 ;
        case 12 -> 148;
        case 13 -> 226;
        case 14 -> 99 ;
        case 15 -> 151;
        case 16 -> 75 ;
        case 17 -> 196;
        case 18 -> 29 ;
        case 19 -> 139;
        case 20 -> 93 ;
        case 21 -> 46 ;
        case 22 -> 15 ;
        case 23 -> 128;
        case 24 -> 149;
        case 25 -> 109;
        case 26 -> 183;
        case 27 -> 118;
        case 28 -> 218;
        case 29 -> 181;
        case 30 -> 71 ;
        case 31 -> 38 ;
        case 32 -> 192;
        case 33 -> 182;
        case 34 -> 206;
        case 35 -> 31 ;
        case 36 -> 197;
        case 37 -> 246;
        case 38 -> 168;
        case 39 -> 83 ;
        case 40 -> 157;
        case 41 -> 89 ;
        case 42 -> 236;
        case 43 -> 224;
        case 44 -> 24 ;
        case 45 -> 141;
        case 46 -> 17 ;
        case 47 -> 108;
        case 48 -> 170;
        case 49 -> 237;
        case 50 -> 92 ;
        case 51 -> 247;
        case 52 -> 57 ;
        case 53 -> 174;
        case 54 -> 165;
        case 55 -> 137;
        case 56 -> 32 ;
        case 57 -> 189;
        case 58 -> 45 ;
        case 59 -> 97 ;
        case 60 -> 30 ;
        case 61 -> 107;
        case 62 -> 142;
        case 63 -> 73 ;
        case 64 -> 154;
        case 65 -> 88 ;
        case 66 -> 211;
        case 67 -> 231;
        case 68 -> 41 ;
        case 69 -> 117;
        case 70 -> 245;
        case 71 -> 27 ;
        case 72 -> 169;
        case 73 -> 111;
        case 74 -> 110;
        case 75 -> 64 ;
        case 76 -> 159;
        case 77 -> 43 ;
        case 78 -> 104;
        case 79 -> 227;
        case 80 -> 210;
        case 81 -> 213;
        case 82 -> 190;
        case 83 -> 217;
        case 84 -> 191;
        case 85 -> 44 ;
        case 86 -> 6  ;
        case 87 -> 221;
        case 88 -> 143;
        case 89 -> 201;
        case 90 -> 66 ;
        case 91 -> 243;
        case 92 -> 86 ;
        case 93 -> 90 ;
        case 94 -> 80 ;
        case 95 -> 121;
        case 96 -> 58 ;
        case 97 -> 254;
        case 98 -> 77 ;
        case 99 -> 184;
        case 100 -> 163;
        case 101 -> 67 ;
        case 102 -> 42 ;
        case 103 -> 61 ;
        case 104 -> 199;
        case 105 -> 123;
        case 106 -> 208;
        case 107 -> 176;
        case 108 -> 1  ;
        case 109 -> 60 ;
        case 110 -> 53 ;
        case 111 -> 84 ;
        case 112 -> 9  ;
        case 113 -> 87 ;
        case 114 -> 215;
        case 115 -> 18 ;
        case 116 -> 220;
        case 117 -> 25 ;
        case 118 -> 193;
        case 119 -> 187;
        case 120 -> 188;
        case 121 -> 250;
        case 122 -> 21 ;
        case 123 -> 138;
        case 124 -> 126;
        case 125 -> 124;
        case 126 -> 155;
        case 127 -> 40 ;
        case 128 -> 95 ;
        case 129 -> 116;
        case 130 -> 160;
        case 131 -> 3  ;
        case 132 -> 22 ;
        case 133 -> 195;
        case 134 -> 207;
        case 135 -> 16 ;
        case 136 -> 102;
        case 137 -> 242;
        case 138 -> 10 ;
        case 139 -> 244;
        case 140 -> 125;
        case 141 -> 33 ;
        case 142 -> 74 ;
        case 143 -> 113;
        case 144 -> 214;
        case 145 -> 8  ;
        case 146 -> 65 ;
        case 147 -> 171;
        case 148 -> 132;
        case 149 -> 205;
        case 150 -> 150;
        case 151 -> 161;
        case 152 -> 232;
        case 153 -> 12 ;
        case 154 -> 36 ;
        case 155 -> 63 ;
        case 156 -> 134;
        case 157 -> 204;
        case 158 -> 225;
        case 159 -> 173;
        case 160 -> 106;
        case 161 -> 98 ;
        case 162 -> 47 ;
        case 163 -> 156;
        case 164 -> 81 ;
        case 165 -> 59 ;
        case 166 -> 194;
        case 167 -> 14 ;
        case 168 -> 228;
        case 169 -> 122;
        case 170 -> 49 ;
        case 171 -> 249;
        case 172 -> 233;
        case 173 -> 164;
        case 174 -> 23 ;
        case 175 -> 4  ;
        case 176 -> 152;
        case 177 -> 26 ;
        case 178 -> 135;
        case 179 -> 235;
        case 180 -> 177;
        case 181 -> 238;
        case 182 -> 79 ;
        case 183 -> 55 ;
        case 184 -> 240;
        case 185 -> 147;
        case 186 -> 91 ;
        case 187 -> 119;
        case 188 -> 2  ;
        case 189 -> 167;
        case 190 -> 251;
        case 191 -> 180;
        case 192 -> 68 ;
        case 193 -> 216;
        case 194 -> 153;
        case 195 -> 136;
        case 196 -> 253;
        case 197 -> 52 ;
        case 198 -> 203;
        case 199 -> 37 ;
        case 200 -> 100;
        case 201 -> 219;
        case 202 -> 130;
        case 203 -> 96 ;
        case 204 -> 146;
        case 205 -> 0  ;
        case 206 -> 212;
        case 207 -> 11 ;
        case 208 -> 185;
        case 209 -> 78 ;
        case 210 -> 101;
        case 211 -> 186;
        case 212 -> 127;
        case 213 -> 76 ;
        case 214 -> 131;
        case 215 -> 202;
        case 216 -> 234;
        case 217 -> 129;
        case 218 -> 94 ;
        case 219 -> 35 ;
        case 220 -> 70 ;
        case 221 -> 172;
        case 222 -> 162;
        case 223 -> 209;
        case 224 -> 133;
        case 225 -> 20 ;
        case 226 -> 179;
        case 227 -> 51 ;
        case 228 -> 229;
        case 229 -> 28 ;
        case 230 -> 144;
        case 231 -> 252;
        case 232 -> 248;
        case 233 -> 255;
        case 234 -> 200;
        case 235 -> 230;
        case 236 -> 54 ;
        case 237 -> 62 ;
        case 238 -> 222;
        case 239 -> 48 ;
        case 240 -> 72 ;
        case 241 -> 145;
        case 242 -> 103;
        case 243 -> 105;
        case 244 -> 5  ;
        case 245 -> 82 ;
        case 246 -> 13 ;
        case 247 -> 39 ;
        case 248 -> 7  ;
        case 249 -> 178;
        case 250 -> 69 ;
        case 251 -> 223;
        case 252 -> 239;
        case 253 -> 112;
        case 254 -> 175;
        default -> 198;
      };
      // The low byte of keyPart ^ seed seeds the even-position stream and the next byte seeds the
      // odd one, each reduced by the table byte modulo 256.
      int mixed = keyPart ^ seed;
      // Example: a low byte of 16 with table byte 114 gives 16 - 114 = -98, which wraps to 158.
      int evenKey = (mixed & 0xff) - key;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - key;
      if (oddKey < 0) {
        oddKey += 256;
      }

      // Even and odd positions use separate keys. After each char, its key is rotated right by 3
      // within 8 bits and XORed with the decoded char, so each char depends on all earlier ones in
      // its stream. Example: 158 (10011110) rotates to 211 (11010011) before the XOR.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char)(chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char)(chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Interning makes repeated lookups of one index return the identical String instance.
      lookupCache[index] = new String(chars).intern();
    }
    return lookupCache[index];
  }

  // Rethrows any throwable unchanged; the callback methods declare no checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T)thrown;
  }
}
