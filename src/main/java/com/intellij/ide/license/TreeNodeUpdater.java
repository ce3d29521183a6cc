/*
 * Indexes tree items by activation key and answers ActionScope queries from that index. The
 * constructor walks an iterable taken from the catalog and stores each TreeItem under a key that
 * the item itself computes. Row, label, expansion, children and node-selection queries then look
 * an item up by ActivationInfo and ask it, or its handler, for the answer. refreshNode resets
 * every child handler and applies the first one whose completion check fails, while
 * scheduleRefresh hands applyRefresh to the application executor, which makes progress, filtering
 * and finishing calls on an owner field. Nearly every field access and call is made reflectively
 * from a numeric id plus the caller's token, and every throwable leaves through rethrow unchanged.
 */
package com.intellij.ide.license;

import com.intellij.account.handlers.CompletionHandler;
import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.license.Callback;
import com.intellij.ide.license.Client;
import com.intellij.ide.license.Handler;
import com.intellij.ide.dialogs.ActionScope;
import com.intellij.ide.dialogs.Choice;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Every ActionScope method here takes a long token. It forwards that token unchanged to each
 * ReflectionHelper.field and ReflectionHelper.method lookup, and XORs it with fixed constants to
 * form the tokens it passes to the methods it calls. Many methods also branch on the sign of the
 * token and on whether StringCatalog.getEntries() returns null, so the same key can take different
 * paths under different tokens.
 */
final class TreeNodeUpdater extends AbstractSession implements ActionScope {
   private final ActivationInfo key;
   /**
    * The constructor rejects a null argument through throwBadArgument(0) before any field is
    * assigned, so this field is non-null on every instance whose construction completed.
    */
   @NotNull
   private final Choice settings;
   /**
    * Stored exactly as given; the constructor does not check it, so it may be null.
    */
   private final Callback hint;
   /**
    * A HashMap, so keys are matched by ActivationInfo's equals and hashCode, a null key is
    * allowed, and storing an existing key replaces the earlier entry.
    */
   private final Map<ActivationInfo, TreeItem> nodeMap = new HashMap<>();
   /**
    * Same catalog object that is passed to the superclass constructor; it is also the object whose
    * field the constructor reads to find the items it indexes.
    */
   final StringCatalog catalog;
   /**
    * Eight raw entries built by the static initializer; decodeString reads an entry only the first
    * time its slot is requested.
    */
   private static final String[] encodedStrings;
   /**
    * Lazy cache parallel to encodedStrings, with the same length of eight; a null slot means that
    * entry has not been decoded yet.
    */
   private static final String[] decodedStrings;

   // Builds the encoded string table used by decodeString.
   static {
      // Room for exactly eight chunks; a source yielding more chunks would overflow this array
      // with ArrayIndexOutOfBoundsException.
      String[] strings = new String[8];
      int count = 0;
      String source = "";
      int sourceLength = ""
            .length();
      // The first chunk length comes from this char literal, whose code is 62; every later length
      // is read from the source itself, one char before each chunk.
      char chunkLength = '>';
      // Starts at -1 because the loop increments it before taking each chunk, and the same
      // increment steps past the length char that precedes every chunk after the first.
      int position = -1;
      int salt = 62;
      boolean lastPart = false;
      while (true) {
         position++;
         char[] chars = source.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            // Each char is XORed with salt ^ mask, where mask cycles through seven constants by
            // index modulo 7. For example, with salt 62 the first char uses 62 ^ 43 = 21, and the
            // eighth char reuses that same value.
            switch (index % 7) {
               case 0:
                  mask = 43;
                  break;
               case 1:
                  mask = 22;
                  break;
               case 2:
                  mask = 18;
                  break;
               case 3:
                  mask = 115;
                  break;
               case 4:
                  mask = 6;
                  break;
               case 5:
                  mask = 49;
                  break;
               default:
                  mask = 126;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (salt ^ mask));
            index++;
         } while (index < chars.length);
         // Interned, so equal decoded text shares one String instance.
         strings[count++] = new String(chars).intern();
         // More source remains, so the char at the new position gives the next chunk's length, and
         // the loop continues.
         if ((position += chunkLength) < sourceLength) {
            chunkLength = source.charAt(position);
            continue;
         }
         // Both sources have been consumed, so the loop stops after the second one.
         if (lastPart) {
            break;
         }
         // Switches to the second source with its own first chunk length (code 26) and salt 3, and
         // flags that no third source follows.
         source = "";
         sourceLength = ""
               .length();
         chunkLength = '\u001a';
         position = -1;
         salt = 3;
         lastPart = true;
      }
      // The decoded cache starts empty and is filled entry by entry on demand.
      encodedStrings = strings;
      decodedStrings = new String[8];
   }

   /**
    * Indexes the catalog's items at construction. A null settings argument throws before any field
    * is set, and any reflective failure aborts construction.
    */
   TreeNodeUpdater(StringCatalog catalog, @NotNull ActivationInfo key, Choice settings,
         @NlsContexts.DetailedDescription Callback hint, long token, String name) {
      super(catalog, name);
      // This token goes to each item's key method, derived from the constructor token by XOR with
      // a fixed constant; the raw token is used only for the reflective lookups themselves.
      long keyToken = token ^ 0x1ab6c890d27cL;
      // Only its nullness matters in this constructor. A non-null result keeps the do-while loop
      // below repeating until the iterator is exhausted; a null result ends the loop after one
      // pass, so at most one item is stored.
      String[] entries = StringCatalog.getEntries();
      // throwBadArgument(0) throws on every path, so construction stops here when settings is
      // null.
      if (settings == null) {
         throwBadArgument(0);
      }
      this.catalog = catalog;
      // Every reflective step below sits inside this try, so any failure, checked or unchecked,
      // leaves the constructor through rethrow as the original throwable.
      try {
         this.key = key;
         this.settings = settings;
         this.hint = hint;
         // Reads a field of the catalog and obtains an iterator from it through a method resolved
         // by id. The result is cast to Iterator, so whatever that method returns must be one, or
         // a ClassCastException is thrown.
         Object source = ReflectionHelper.field(-4217088074013861450L, token).get(catalog);
         Object[] iteratorArguments = ReflectionHelper.noArgs();
         Method iteratorMethod = ReflectionHelper.method(-4179394876789039012L, token);
         Iterator iterator;
         try {
            // InvocationTargetException only wraps what the invoked method itself threw.
            // Unwrapping it here lets the original exception reach the caller instead of the
            // reflection wrapper. Every reflective call in this class repeats the same pattern.
            iterator = (Iterator) iteratorMethod.invoke(source, iteratorArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         // The loop condition re-checks only the nullness of entries captured before the loop;
         // nothing in the body changes it.
         do {
            Object[] hasNextArguments = ReflectionHelper.noArgs();
            Method hasNextMethod = ReflectionHelper.method(-4180956201918355475L, token);
            boolean hasNext;
            try {
               hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            // An exhausted iterator ends construction normally. While entries is non-null, this is
            // the only normal exit from the loop.
            if (!hasNext) {
               return;
            }
            Object[] nextArguments = ReflectionHelper.noArgs();
            Method nextMethod = ReflectionHelper.method(-4181012586819938829L, token);
            Object next;
            try {
               next = nextMethod.invoke(iterator, nextArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            // Each element must be a TreeItem; anything else fails with ClassCastException, which
            // the outer catch rethrows.
            TreeItem item = (TreeItem) next;
            // The target is read from a field of this object on every pass. The key comes from the
            // item itself, called with keyToken, not from the catalog. The key and item are then
            // passed together to a two-argument method on that target.
            Object map = ReflectionHelper.field(-4131187889627332566L, token).get(this);
            Object[] keyArguments = ReflectionHelper.args(keyToken);
            Method keyMethod = ReflectionHelper.method(-4222149951541195653L, token);
            Object itemKey;
            try {
               itemKey = keyMethod.invoke(item, keyArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            Object[] putArguments = ReflectionHelper.args(itemKey, item);
            Method putMethod = ReflectionHelper.method(-4235792676844819541L, token);
            try {
               putMethod.invoke(map, putArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
         } while (entries != null);
      } catch (Throwable thrown) {
         // Checked exceptions, such as IllegalAccessException from Field.get or a cause unwrapped
         // from a reflective call, reach the caller as they are, even though the constructor
         // declares none.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns the stored key field when it is set, or whenever entries is null. Otherwise it falls
    * back to a method on this, called with loadToken, whose result is cast to ActivationInfo.
    */
   @Override
   public ActivationInfo getKey(long token) {
      try {
         long loadToken = token ^ 0x1176c38bfd70L;
         String[] entries = StringCatalog.getEntries();
         ActivationInfo current = (ActivationInfo) ReflectionHelper.field(7764273066826500235L, token).get(this);
         // With null entries the field value is returned even when it is null, so the fallback
         // call below never runs in that case.
         if (entries == null) {
            return current;
         }
         if (current != null) {
            return current;
         }
         Object[] arguments = ReflectionHelper.args(loadToken);
         Method method = ReflectionHelper.method(7764336012147132373L, token);
         try {
            return (ActivationInfo) method.invoke(this, arguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns the field read by id. For a positive token and a null value, it first calls a static
    * method with the argument 1; if that call returns normally, the null is still returned.
    */
   @Override
   @NotNull
   public Choice getSettings(long token) {
      try {
         try {
            Choice current = (Choice) ReflectionHelper.field(-5905198263867669698L, token).get(this);
            // A zero or negative token skips the null report entirely.
            if (token > 0L && current == null) {
               Object[] arguments = ReflectionHelper.args(1);
               Method method = ReflectionHelper.method(-5904928148980960561L, token);
               try {
                  method.invoke(null, arguments);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
            }
            return current;
         } catch (IllegalArgumentException e) {
            // wrapThrowable returns its argument unchanged, so an IllegalArgumentException is
            // rethrown as-is by the outer catch.
            throw wrapThrowable(e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Always returns null and ignores the token, so no key is ever reported here as having a
    * parent.
    */
   @Override
   public ActivationInfo findParent(long token) {
      return null;
   }

   /**
    * Takes a no-argument result from a field of this object and passes it to a static method,
    * whose result is returned as a Collection. No per-key lookup happens here.
    */
   @Override
   public Collection getChildren(long token) {
      try {
         Object nodes = ReflectionHelper.field(-1870395378642116470L, token).get(this);
         Object[] valuesArguments = ReflectionHelper.noArgs();
         Method valuesMethod = ReflectionHelper.method(-1879087728550841489L, token);
         Object values;
         try {
            values = valuesMethod.invoke(nodes, valuesArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         Object[] arguments = ReflectionHelper.args(values);
         Method method = ReflectionHelper.method(-1878874173335882092L, token);
         try {
            return (Collection) method.invoke(null, arguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Looks the key up, and for a found item builds a Client from the key, the item's handler and a
    * boolean read from the item's state object. The fourth constructor argument is fixed to true.
    */
   @Override
   public Client createRow(long token, ActivationInfo key) {
      try {
         long handlerToken = token ^ 0x77fd389c6debL;
         long stateToken = token ^ 0x23f4ccde9e69L;
         long flagToken = token ^ 0x53a0e026f49L;
         long rowToken = token ^ 0x71707be2cd1eL;
         Object nodes = ReflectionHelper.field(9125188570013743138L, token).get(this);
         Object[] lookupArguments = ReflectionHelper.args(key);
         Method lookupMethod = ReflectionHelper.method(9009335505770240967L, token);
         Object found;
         try {
            found = lookupMethod.invoke(nodes, lookupArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         TreeItem item = (TreeItem) found;
         // A lookup that finds nothing returns null instead of throwing, so callers receive a null
         // row for an unknown key.
         if (item != null) {
            Object[] handlerArguments = ReflectionHelper.args(handlerToken);
            Method handlerMethod = ReflectionHelper.method(9041966260388595295L, token);
            Handler handler;
            try {
               handler = (Handler) handlerMethod.invoke(item, handlerArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            Object[] stateArguments = ReflectionHelper.args(stateToken);
            Method stateMethod = ReflectionHelper.method(9026039188192788937L, token);
            Object state;
            try {
               state = stateMethod.invoke(item, stateArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            Object[] flagArguments = ReflectionHelper.args(flagToken);
            Method flagMethod = ReflectionHelper.method(9025888876737660853L, token);
            boolean flag;
            try {
               // The flag is read from the state object directly, so a null state from the item
               // fails here. Method.invoke on a null target for an instance method throws
               // NullPointerException, which then leaves through rethrow.
               flag = (Boolean) flagMethod.invoke(state, flagArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            return new Client(rowToken, key, handler, true, flag);
         }
         return null;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Looks the item up by key and asks it whether it is expanded, returning that boolean.
    */
   @Override
   public boolean isExpanded(ActivationInfo key, long token) {
      try {
         long expandedToken = token ^ 0x5a754ad5391fL;
         String[] entries = StringCatalog.getEntries();
         Object nodes = ReflectionHelper.field(4269831307151998400L, token).get(this);
         Object[] lookupArguments = ReflectionHelper.args(key);
         Method lookupMethod = ReflectionHelper.method(4099899308902620709L, token);
         Object found;
         try {
            found = lookupMethod.invoke(nodes, lookupArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         TreeItem item = (TreeItem) found;
         Object[] arguments = entries;
         // For a non-negative token, a missing item with non-null entries answers false; otherwise
         // the call below uses expandedToken. For a negative token the entries array itself
         // becomes the argument array. Its length must then match the resolved method's
         // parameters, or Method.invoke throws IllegalArgumentException. Example: token 5, entries
         // non-null, no item gives false.
         if (token >= 0L) {
            if (arguments != null && item == null) {
               return false;
            }
            arguments = ReflectionHelper.args(expandedToken);
         }
         Method expandedMethod = ReflectionHelper.method(4080523602322256988L, token);
         boolean expanded;
         try {
            expanded = (Boolean) expandedMethod.invoke(item, arguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         return expanded;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Looks the key up, casts the hit to SessionProxy and asks it for its children with
    * childrenToken. A missing proxy with a non-negative token and non-null entries instead gets
    * the result of a static no-argument method, cast to List.
    */
   @Override
   @NotNull
   public Collection getChildNodes(ActivationInfo key, long token) {
      try {
         long childrenToken = token ^ 0x25ff3dbb2011L;
         String[] entries = StringCatalog.getEntries();
         Object nodes = ReflectionHelper.field(-5083359290585481227L, token).get(this);
         Object[] lookupArguments = ReflectionHelper.args(key);
         Method lookupMethod = ReflectionHelper.method(-4985203411418342384L, token);
         Object found;
         try {
            found = lookupMethod.invoke(nodes, lookupArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         SessionProxy proxy = (SessionProxy) found;
         Collection children;
         Object[] arguments = entries;
         if (token >= 0L && arguments != null && proxy == null) {
            Object[] emptyArguments = ReflectionHelper.noArgs();
            Method emptyMethod = ReflectionHelper.method(-4974589463174548392L, token);
            try {
               children = (List) emptyMethod.invoke(null, emptyArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
         } else {
            if (token >= 0L) {
               arguments = ReflectionHelper.args(childrenToken);
            }
            Method childrenMethod = ReflectionHelper.method(-4991017383330602138L, token);
            try {
               children = (Collection) childrenMethod.invoke(proxy, arguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
         }
         // For a positive token, a null collection triggers a static call with argument 2; if that
         // call returns normally, the null is still returned.
         if (token > 0L && children == null) {
            Object[] reportArguments = ReflectionHelper.args(2);
            Method reportMethod = ReflectionHelper.method(-5083645066924792399L, token);
            try {
               reportMethod.invoke(null, reportArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
         }
         return children;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Asks the found item's handler for its text. When entries is non-null and that yields no text,
    * the key itself is asked for a name using nameToken.
    */
   @Override
   public String getLabel(ActivationInfo key, long token) {
      try {
         long handlerToken = token ^ 0x96e685a5d56L;
         long textToken = token ^ 0xda8f15144b0L;
         long nameToken = token ^ 0x77146ddfb6cL;
         String label = null;
         String[] entries = StringCatalog.getEntries();
         Object nodes = ReflectionHelper.field(-4783944088751998179L, token).get(this);
         Object[] lookupArguments = ReflectionHelper.args(key);
         Method lookupMethod = ReflectionHelper.method(-4739831409605404424L, token);
         Object found;
         try {
            found = lookupMethod.invoke(nodes, lookupArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         TreeItem item = (TreeItem) found;
         Object[] arguments = entries;
         // The handler branch is skipped only when the token is non-negative, entries is non-null
         // and the key is unknown. In that case label stays null and the key fallback below
         // supplies the text. Example: token 7, entries non-null, no item: the result comes from
         // the key.
         if (token < 0L || arguments == null || item != null) {
            if (token >= 0L) {
               arguments = ReflectionHelper.args(handlerToken);
            }
            Method handlerMethod = ReflectionHelper.method(-4720401006125890826L, token);
            Object itemHandler;
            try {
               itemHandler = handlerMethod.invoke(item, arguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            Object[] textArguments = ReflectionHelper.args(textToken);
            Method textMethod = ReflectionHelper.method(-4720710588319593280L, token);
            try {
               label = (String) textMethod.invoke(itemHandler, textArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
         }
         // With null entries the handler's text is returned as it is, possibly null, and the key
         // fallback is never used.
         if (entries == null) {
            return label;
         }
         if (label != null) {
            return label;
         }
         Object[] nameArguments = ReflectionHelper.args(nameToken);
         Method nameMethod = ReflectionHelper.method(-4691834769901810982L, token);
         try {
            return (String) nameMethod.invoke(key, nameArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Selects the item for the given handler. If the selection reports a change, it assigns the
    * handler to the item and runs notify and update calls on the same field. It then builds the
    * row through a method on this, called with (rowToken, key), the parameter order of createRow.
    */
   @Override
   public Client getNode(ActivationInfo key, Handler handler, long token) {
      try {
         long selectToken = token ^ 0x4cd8a9d83d9fL;
         long changedToken = token ^ 0x76ec58e057b7L;
         long assignToken = token ^ 0x5293d7926659L;
         long notifyToken = token ^ 0x59cc29f10da5L;
         long updateToken = token ^ 0x1ad466405e28L;
         long rowToken = token ^ 0x47617b4b5ccfL;
         String[] entries = StringCatalog.getEntries();
         Object nodes = ReflectionHelper.field(2480473807913280749L, token).get(this);
         Object[] lookupArguments = ReflectionHelper.args(key);
         Method lookupMethod = ReflectionHelper.method(2434425988305946376L, token);
         Object found;
         try {
            found = lookupMethod.invoke(nodes, lookupArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         TreeItem item = (TreeItem) found;
         Object[] arguments = entries;
         // A negative token with a found item skips the selection and passes the entries array as
         // the row method's arguments. Every other case reaches the check below and then rebuilds
         // the arguments as (rowToken, key).
         if (item == null || token >= 0L) {
            if (item != null && arguments != null) {
               // The same field is read again before each of the three calls on it rather than
               // kept in a local, so each call uses the field's value at that moment.
               Object selection = ReflectionHelper.field(2480528147127511031L, token).get(this);
               // The selection call receives the item, the handler, a literal null and
               // selectToken, in that order.
               Object[] selectArguments = ReflectionHelper.args(item, handler, null, selectToken);
               Method selectMethod = ReflectionHelper.method(2417385836581668419L, token);
               NodeHandle node;
               try {
                  node = (NodeHandle) selectMethod.invoke(selection, selectArguments);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               Object[] changedArguments = ReflectionHelper.args(changedToken);
               Method changedMethod = ReflectionHelper.method(2424913083193625572L, token);
               boolean changed;
               try {
                  changed = (Boolean) changedMethod.invoke(node, changedArguments);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               // Only a changed selection touches the item; otherwise the row method is called
               // directly, without the assign, notify and update calls.
               if (changed) {
                  // The handler is assigned to the item, with the flag true, before the notify
                  // call with true and the update call run.
                  Object[] assignArguments = ReflectionHelper.args(handler, assignToken, true);
                  Method assignMethod = ReflectionHelper.method(2421171219257946236L, token);
                  try {
                     assignMethod.invoke(item, assignArguments);
                  } catch (InvocationTargetException e) {
                     throw e.getTargetException();
                  }
                  Object notifyOwner = ReflectionHelper.field(2480528147127511031L, token).get(this);
                  Object[] notifyArguments = ReflectionHelper.args(true, notifyToken, null);
                  Method notifyMethod = ReflectionHelper.method(2431313208328669473L, token);
                  try {
                     notifyMethod.invoke(notifyOwner, notifyArguments);
                  } catch (InvocationTargetException e) {
                     throw e.getTargetException();
                  }
                  Object updateOwner = ReflectionHelper.field(2480528147127511031L, token).get(this);
                  Object[] updateArguments = ReflectionHelper.args(updateToken);
                  Method updateMethod = ReflectionHelper.method(2418370804188758753L, token);
                  try {
                     updateMethod.invoke(updateOwner, updateArguments);
                  } catch (InvocationTargetException e) {
                     throw e.getTargetException();
                  }
               }
            }
            arguments = ReflectionHelper.args(rowToken, key);
         }
         Method rowMethod = ReflectionHelper.method(2480239906821582041L, token);
         try {
            return (Client) rowMethod.invoke(this, arguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Gets the key's children through a method on this, called with (key, childrenToken) in the
    * argument order of getChildNodes, and iterates them as handlers. The finishing call on a field
    * of this runs after normal completion and after a failure alike, much like a finally block.
    */
   @Override
   public void refreshNode(long token, ActivationInfo key) {
      try {
         long childrenToken = token ^ 0xf3edb3fc626L;
         long resetToken = token ^ 0x66156b87cc1L;
         long positionToken = token ^ 0x715bf0f6ab1cL;
         // The derived position token is split into two ints for the position call. The high half
         // comes from an unsigned shift of 32; the low half from shifting left and then right by
         // 32. Example: 0x0000123456789ABCL gives high 0x1234 and low 0x56789ABC.
         int positionHigh = (int) (positionToken >>> 32);
         int positionLow = (int) (positionToken << 32 >>> 32);
         long checkToken = token ^ 0x3bac03cfd4d7L;
         long applyToken = token ^ 0x215fea935d3eL;
         long finishToken = token ^ 0x3b8b8cd30316L;
         String[] entries = StringCatalog.getEntries();
         Object[] childrenArguments = ReflectionHelper.args(key, childrenToken);
         Method childrenMethod = ReflectionHelper.method(9174613409984890653L, token);
         Collection children;
         try {
            children = (Collection) childrenMethod.invoke(this, childrenArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         try {
            Object[] iteratorArguments = ReflectionHelper.noArgs();
            Method iteratorMethod = ReflectionHelper.method(8936216041687819991L, token);
            Object iterator;
            try {
               iterator = (Iterator) iteratorMethod.invoke(children, iteratorArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            // The first pass resets every handler and ignores its failures; the second pass
            // applies the first handler whose completion check fails.
            scan:
            while (true) {
               Object[] hasNextArguments = ReflectionHelper.noArgs();
               Method hasNextMethod = ReflectionHelper.method(8936012930666274324L, token);
               boolean hasNext;
               try {
                  hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArguments);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               Object element = null;
               boolean finished;
               if (hasNext) {
                  Object[] firstArguments = ReflectionHelper.noArgs();
                  Method firstMethod = ReflectionHelper.method(8936079692208843786L, token);
                  try {
                     element = firstMethod.invoke(iterator, firstArguments);
                  } catch (InvocationTargetException e) {
                     throw e.getTargetException();
                  }
                  finished = false;
               } else {
                  finished = true;
               }
               while (true) {
                  Object state = null;
                  boolean checkNext;
                  prepare:
                  {
                     // While elements remain, each one is reset with resetToken. A failed reset
                     // jumps past the rest of this block. A successful reset falls through to the
                     // same point when the token is positive and entries is non-null, so both
                     // cases move on to the next element.
                     if (!finished) {
                        Handler resetHandler = (Handler) element;
                        reset:
                        {
                           try {
                              Object[] resetArguments = ReflectionHelper.args(resetToken);
                              Method resetMethod = ReflectionHelper.method(8984845828621355103L, token);
                              try {
                                 resetMethod.invoke(resetHandler, resetArguments);
                              } catch (InvocationTargetException e) {
                                 throw e.getTargetException();
                              }
                           } catch (Throwable ignored) {
                              // Swallowing the failure of a single reset means one failing handler
                              // does not stop the remaining handlers from being reset.
                              break reset;
                           }
                           state = entries;
                           if (token <= 0L) {
                              checkNext = true;
                              break prepare;
                           }
                           if (state == null) {
                              checkNext = false;
                              break prepare;
                           }
                        }
                        // With null entries, a failed reset ends the first pass; otherwise the
                        // scan continues with the next element.
                        if (entries == null) {
                           finished = true;
                           continue;
                        }
                        continue scan;
                     }
                     // Once every element has been reset, a fresh iterator over the same children
                     // starts the second pass, so the handlers are visited again from the first
                     // one.
                     Object[] restartArguments = ReflectionHelper.noArgs();
                     Method restartMethod = ReflectionHelper.method(8936216041687819991L, token);
                     try {
                        element = (Iterator) restartMethod.invoke(children, restartArguments);
                     } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                     }
                     if (token < 0L) {
                        finished = false;
                        continue;
                     }
                     iterator = element;
                     checkNext = false;
                  }
                  while (true) {
                     // checkNext false means hasNext must be asked again before the next element
                     // is taken; the answer is kept in state and tested on the following round.
                     if (!checkNext) {
                        Object[] moreArguments = ReflectionHelper.noArgs();
                        Method moreMethod = ReflectionHelper.method(8936012930666274324L, token);
                        try {
                           state = moreMethod.invoke(iterator, moreArguments);
                        } catch (InvocationTargetException e) {
                           throw e.getTargetException();
                        }
                        checkNext = true;
                        continue;
                     }
                     if (!(Boolean) state) {
                        break;
                     }
                     Object[] nextArguments = ReflectionHelper.noArgs();
                     Method nextMethod = ReflectionHelper.method(8936079692208843786L, token);
                     Object next;
                     try {
                        next = nextMethod.invoke(iterator, nextArguments);
                     } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                     }
                     Handler handler = (Handler) next;
                     // Every handler visited in this pass receives the split position before its
                     // completion object is fetched, including handlers whose check later reports
                     // them complete.
                     Object[] positionArguments = ReflectionHelper.args(positionHigh, positionLow);
                     Method positionMethod = ReflectionHelper.method(8978672783275050216L, token);
                     try {
                        positionMethod.invoke(handler, positionArguments);
                     } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                     }
                     Object[] completionArguments = ReflectionHelper.noArgs();
                     Method completionMethod = ReflectionHelper.method(8935727936835490296L, token);
                     CompletionHandler completion;
                     try {
                        completion = (CompletionHandler) completionMethod.invoke(handler, completionArguments);
                     } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                     }
                     // Null entries end the whole method here, after positioning only the first
                     // handler. This return inside the try also bypasses the finishing call placed
                     // after it.
                     if (entries == null) {
                        return;
                     }
                     Object[] checkArguments = entries;
                     if (token >= 0L) {
                        // With a non-negative token, a handler without a completion object is
                        // skipped. For a negative token the entries array is passed as the check
                        // arguments instead.
                        if (completion == null) {
                           checkNext = false;
                           continue;
                        }
                        checkArguments = ReflectionHelper.args(checkToken);
                     }
                     Method checkMethod = ReflectionHelper.method(8947945273375003361L, token);
                     boolean completed;
                     try {
                        completed = (Boolean) checkMethod.invoke(completion, checkArguments);
                     } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                     }
                     // The first handler whose check reports false is applied through a method on
                     // this, called with (key, handler, applyToken). Example: with handlers A
                     // complete, B incomplete and C incomplete, A and B are positioned and
                     // checked, B is applied, and C is never positioned. A non-negative token then
                     // ends both loops and the finishing call runs; a negative token returns at
                     // once.
                     if (!completed) {
                        Object[] applyArguments = ReflectionHelper.args(key, handler, applyToken);
                        Method applyMethod = ReflectionHelper.method(9175268705525994579L, token);
                        try {
                           applyMethod.invoke(this, applyArguments);
                        } catch (InvocationTargetException e) {
                           throw e.getTargetException();
                        }
                        if (token >= 0L) {
                           break;
                        }
                        return;
                     }
                     checkNext = false;
                  }
                  break scan;
               }
            }
         } catch (Throwable failure) {
            // On any failure the finishing call still runs, and then the original throwable is
            // rethrown; a failure inside the finishing call itself replaces the original.
            Object owner = ReflectionHelper.field(9174600359404370633L, token).get(this);
            Object[] finishArguments = ReflectionHelper.args(finishToken);
            Method finishMethod = ReflectionHelper.method(8985215829780701151L, token);
            try {
               finishMethod.invoke(owner, finishArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            throw failure;
         }
         Object owner = ReflectionHelper.field(9174600359404370633L, token).get(this);
         Object[] finishArguments = ReflectionHelper.args(finishToken);
         Method finishMethod = ReflectionHelper.method(8985215829780701151L, token);
         try {
            finishMethod.invoke(owner, finishArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The refresh work itself happens inside applyRefresh. This method only wraps it in a Runnable
    * and hands that to a method of the application-wide executor service resolved by id.
    */
   @Override
   public void scheduleRefresh(boolean refreshAll, long token) {
      try {
         ExecutorService appExecutorService = AppExecutorUtil.getAppExecutorService();
         // The lambda captures refreshAll, so the scheduled work sees the value given at
         // scheduling time.
         Object[] arguments = ReflectionHelper.args((Runnable) () -> applyRefresh(refreshAll));
         Method method = ReflectionHelper.method(3851801349184755484L, token);
         try {
            method.invoke(appExecutorService, arguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Runs from the scheduled Runnable, which passes only refreshAll, so it uses a fixed token of
    * its own for every lookup and derives its callee tokens from that.
    */
   private void applyRefresh(boolean refreshAll) {
      try {
         long token = 33440720195892L;
         long progressToken = token ^ 0x62978ca3ae0fL;
         long startToken = token ^ 0x3ef0a4cc892aL;
         long reloadToken = token ^ 0x6f47bff5a255L;
         long filterToken = token ^ 0x6054dfcebcfeL;
         long collectToken = token ^ 0x5bf62b902bb4L;
         long updateToken = token ^ 0x5521d29fed5aL;
         long finishToken = token ^ 0x17d9de8f94ebL;
         String[] entries = StringCatalog.getEntries();
         // Every owner call below goes through this same field id, and the field is read anew
         // before each call.
         Object owner = ReflectionHelper.field(-7838617758494681428L, token).get(this);
         Object[] progressArguments = ReflectionHelper.args(progressToken);
         Method progressMethod = ReflectionHelper.method(-8011621314263109673L, token);
         Object progress;
         try {
            progress = progressMethod.invoke(owner, progressArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         Object[] startArguments = ReflectionHelper.args(startToken);
         Method startMethod = ReflectionHelper.method(-8011513633449172313L, token);
         try {
            startMethod.invoke(progress, startArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         // done starts as refreshAll. With null entries no collected result is computed, so
         // refreshAll alone decides whether the update call is skipped. Example: entries null and
         // refreshAll false means the update runs; refreshAll true means it does not.
         boolean done = refreshAll;
         // With non-null entries a full refresh calls the reload method and returns at once,
         // before the try below, so neither the update call nor the finishing call runs on this
         // path.
         if (entries != null && refreshAll) {
            Object reloadOwner = ReflectionHelper.field(-7838617758494681428L, token).get(this);
            Object[] reloadArguments = ReflectionHelper.args(reloadToken);
            Method reloadMethod = ReflectionHelper.method(-8000979630561360749L, token);
            try {
               reloadMethod.invoke(reloadOwner, reloadArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            return;
         }
         try {
            if (entries != null) {
               StringCatalog collectOwner = (StringCatalog) ReflectionHelper.field(-7838617758494681428L, token).get(this);
               Object filterOwner = ReflectionHelper.field(-7838617758494681428L, token).get(this);
               // The filter call receives false, filterToken and isSpecialNode as a Predicate. Its
               // result is passed with collectToken to a method on the owner, and that method's
               // result, asked for a no-argument boolean, becomes done.
               Object[] filterArguments = ReflectionHelper.args(false, filterToken,
                     (Predicate<CompletionHandler>) TreeNodeUpdater::isSpecialNode);
               Method filterMethod = ReflectionHelper.method(-8005434331770455942L, token);
               Object filtered;
               try {
                  filtered = filterMethod.invoke(filterOwner, filterArguments);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               Object[] collectArguments = ReflectionHelper.args(filtered, collectToken);
               Method collectMethod = ReflectionHelper.method(-8003265988053463523L, token);
               Object collected;
               try {
                  collected = collectMethod.invoke(collectOwner, collectArguments);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               Object[] doneArguments = ReflectionHelper.noArgs();
               Method doneMethod = ReflectionHelper.method(-8001118227150935848L, token);
               try {
                  done = (Boolean) doneMethod.invoke(collected, doneArguments);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
            }
            // The update runs only when the collected result reports false, or when refreshAll was
            // false with null entries.
            if (!done) {
               Object updateOwner = ReflectionHelper.field(-7838617758494681428L, token).get(this);
               Object[] updateArguments = ReflectionHelper.args(updateToken);
               Method updateMethod = ReflectionHelper.method(-8011378371751739155L, token);
               try {
                  updateMethod.invoke(updateOwner, updateArguments);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
            }
         } catch (Throwable failure) {
            // As in refreshNode, the finishing call receives finishToken and another field's
            // value, runs on failure as well as on normal completion, and the original throwable
            // is rethrown afterwards.
            Object finishOwner = ReflectionHelper.field(-7838617758494681428L, token).get(this);
            Object[] finishArguments = ReflectionHelper.args(finishToken,
                  ReflectionHelper.field(-7840546054869574273L, token).get(this));
            Method finishMethod = ReflectionHelper.method(-8012564224074824575L, token);
            try {
               finishMethod.invoke(finishOwner, finishArguments);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            throw failure;
         }
         StringCatalog finishOwner = (StringCatalog) ReflectionHelper.field(-7838617758494681428L, token).get(this);
         Object[] finishArguments = ReflectionHelper.args(finishToken,
               ReflectionHelper.field(-7840546054869574273L, token).get(this));
         Method finishMethod = ReflectionHelper.method(-8012564224074824575L, token);
         try {
            finishMethod.invoke(finishOwner, finishArguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Used as the Predicate in applyRefresh's filter. With non-null entries, any handler that is
    * not an ErrorAwareEvent passes, including null, since instanceof is false for null. An
    * ErrorAwareEvent passes only if its reflectively resolved check returns true.
    */
   private static boolean isSpecialNode(CompletionHandler handler) {
      try {
         long token = 108462644474868L;
         long checkToken = token ^ 0x62d60d69a301L;
         String[] entries = StringCatalog.getEntries();
         // With null entries the answer is just this instanceof test, and the reflective check is
         // never made.
         boolean special = handler instanceof ErrorAwareEvent;
         if (entries == null) {
            return special;
         }
         if (!special) {
            return true;
         }
         ErrorAwareEvent event = (ErrorAwareEvent) handler;
         Object[] arguments = ReflectionHelper.args(checkToken);
         Method method = ReflectionHelper.method(3619589070558082984L, token);
         try {
            special = (Boolean) method.invoke(event, arguments);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         return special;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Reports a null argument (0) or a null result (1, 2).
   private static void throwBadArgument(int index) {
      // The message format and each argument come from decodeString with fixed ids, using the low
      // 32 bits of the fixed token as the seed. Index 1 and 2 share one format; any other index
      // uses another.
      try {
         long token = 136822858851200L;
         String[] entries = StringCatalog.getEntries();
         String format;
         switch (index) {
            case 1:
            case 2:
               format = decodeString(1914277350 + 25990, -1914277350 - 13267, (int) token);
               break;
            default:
               format = decodeString(1914277350 + 25991, 1914277350 + 1538, (int) token);
               break;
         }
         // With non-null entries the argument array holds two entries for index 1 or 2 and three
         // otherwise. With null entries its size is the index value itself.
         int size = index;
         if (entries != null) {
            switch (index) {
               case 1:
               case 2:
                  size = 2;
                  break;
               default:
                  size = 3;
                  break;
            }
         }
         Object[] arguments = new Object[size];
         if (entries != null) {
            switch (index) {
               case 1:
               case 2:
                  arguments[0] = decodeString(1914277350 + 25992, -1914277350 - 19750, (int) token);
                  break;
               default:
                  arguments[0] = decodeString(1914277350 + 25993, 1914277350 + 8819, (int) token);
                  break;
            }
         }
         // Slot 1 depends on the index. When entries is null a later assignment replaces an
         // earlier one, so only the last decoded value is kept.
         switch (index) {
            case 1:
               arguments[1] = decodeString(1914277350 + 25986, 1914277350 + 13733, (int) token);
               if (entries == null) {
                  arguments[1] = decodeString(1914277350 + 25989, 1914277350 + 1246, (int) token);
               }
               break;
            case 2:
               arguments[1] = decodeString(1914277350 + 25989, 1914277350 + 1246, (int) token);
               break;
            default:
               arguments[1] = decodeString(1914277350 + 25987, -1914277350 - 8343, (int) token);
               if (entries == null) {
                  arguments[1] = decodeString(1914277350 + 25986, 1914277350 + 13733, (int) token);
                  arguments[1] = decodeString(1914277350 + 25989, 1914277350 + 1246, (int) token);
               }
               break;
         }
         switch (index) {
            case 1:
            case 2:
               break;
            default:
               arguments[2] = decodeString(1914277350 + 25988, 1914277350 + 11983, (int) token);
               break;
         }
         // String.format fills the decoded format with the arguments. Index 1 and 2 then raise
         // IllegalStateException, and any other index raises IllegalArgumentException.
         String message = String.format(format, arguments);
         RuntimeException exception;
         switch (index) {
            case 1:
            case 2:
               exception = new IllegalStateException(message);
               break;
            default:
               exception = new IllegalArgumentException(message);
               break;
         }
         throw exception;
      } catch (Throwable thrown) {
         // The catch also receives the exception just thrown above and passes it through rethrow
         // unchanged, so callers see that same exception.
         throw rethrow(thrown);
      }
   }

   /**
    * Identity: returns the throwable it is given, so callers that throw its result throw the
    * original object.
    */
   private static Throwable wrapThrowable(Throwable throwable) {
      return throwable;
   }

   // Decodes the string with the given id once and caches it.
   private static String decodeString(int id, int salt, int seed) {
      // The slot comes from id XOR seed XOR a constant, cut to 16 bits. It must land in 0 to 7,
      // the length of both tables, or the array access throws ArrayIndexOutOfBoundsException.
      // Example: if id ^ seed ^ 0xffffd0ed has low 16 bits 0x0005, slot 5 is used.
      int index = (id ^ seed ^ 0xffffd0ed) & 0xffff;
      // Only the first request for a slot decodes it; later requests return the cached string,
      // whatever salt and seed they pass.
      if (decodedStrings[index] == null) {
         char[] chars = encodedStrings[index].toCharArray();
         int shift;
         // The low byte of the first encoded char selects a shift from a fixed table with one
         // entry for each of the 256 byte values. That first char is then decoded like all the
         // others.
         switch (chars[0] & 0xff) {
            case 0:
               shift = 219;
               break;
            case 1:
               shift = 197;
               break;
            case 2:
               shift = 135;
               break;
            case 3:
               shift = 82;
               break;
            case 4:
               shift = 53;
               break;
            case 5:
               shift = 73;
               break;
            case 6:
               shift = 5;
               break;
            case 7:
               shift = 181;
               break;
            case 8:
               shift = 3;
               break;
            case 9:
               shift = 52;
               break;
            case 10:
               shift = 211;
               break;
            case 11:
               shift = 159;
               break;
            case 12:
               shift = 217;
               break;
            case 13:
               shift = 216;
               break;
            case 14:
               shift = 194;
               break;
            case 15:
               shift = 149;
               break;
            case 16:
               shift = 166;
               break;
            case 17:
               shift = 96;
               break;
            case 18:
               shift = 120;
               break;
            case 19:
               shift = 233;
               break;
            case 20:
               shift = 88;
               break;
            case 21:
               shift = 243;
               break;
            case 22:
               shift = 155;
               break;
            case 23:
               shift = 28;
               break;
            case 24:
               shift = 76;
               break;
            case 25:
               shift = 12;
               break;
            case 26:
               shift = 212;
               break;
            case 27:
               shift = 101;
               break;
            case 28:
               shift = 165;
               break;
            case 29:
               shift = 238;
               break;
            case 30:
               shift = 186;
               break;
            case 31:
               shift = 172;
               break;
            case 32:
               shift = 21;
               break;
            case 33:
               shift = 250;
               break;
            case 34:
               shift = 45;
               break;
            case 35:
               shift = 170;
               break;
            case 36:
               shift = 183;
               break;
            case 37:
               shift = 49;
               break;
            case 38:
               shift = 247;
               break;
            case 39:
               shift = 225;
               break;
            case 40:
               shift = 161;
               break;
            case 41:
               shift = 178;
               break;
            case 42:
               shift = 223;
               break;
            case 43:
               shift = 177;
               break;
            case 44:
               shift = 206;
               break;
            case 45:
               shift = 152;
               break;
            case 46:
               shift = 42;
               break;
            case 47:
               shift = 36;
               break;
            case 48:
               shift = 4;
               break;
            case 49:
               shift = 218;
               break;
            case 50:
               shift = 143;
               break;
            case 51:
               shift = 9;
               break;
            case 52:
               shift = 104;
               break;
            case 53:
               shift = 100;
               break;
            case 54:
               shift = 246;
               break;
            case 55:
               shift = 196;
               break;
            case 56:
               shift = 158;
               break;
            case 57:
               shift = 125;
               break;
            case 58:
               shift = 201;
               break;
            case 59:
               shift = 136;
               break;
            case 60:
               shift = 75;
               break;
            case 61:
               shift = 62;
               break;
            case 62:
               shift = 163;
               break;
            case 63:
               shift = 154;
               break;
            case 64:
               shift = 146;
               break;
            case 65:
               shift = 6;
               break;
            case 66:
               shift = 19;
               break;
            case 67:
               shift = 140;
               break;
            case 68:
               shift = 171;
               break;
            case 69:
               shift = 18;
               break;
            case 70:
               shift = 190;
               break;
            case 71:
               shift = 162;
               break;
            case 72:
               shift = 39;
               break;
            case 73:
               shift = 205;
               break;
            case 74:
               shift = 210;
               break;
            case 75:
               shift = 180;
               break;
            case 76:
               shift = 35;
               break;
            case 77:
               shift = 22;
               break;
            case 78:
               shift = 63;
               break;
            case 79:
               shift = 78;
               break;
            case 80:
               shift = 111;
               break;
            case 81:
               shift = 164;
               break;
            case 82:
               shift = 199;
               break;
            case 83:
               shift = 148;
               break;
            case 84:
               shift = 86;
               break;
            case 85:
               shift = 33;
               break;
            case 86:
               shift = 228;
               break;
            case 87:
               shift = 85;
               break;
            case 88:
               shift = 23;
               break;
            case 89:
               shift = 200;
               break;
            case 90:
               shift = 137;
               break;
            case 91:
               shift = 60;
               break;
            case 92:
               shift = 127;
               break;
            case 93:
               shift = 207;
               break;
            case 94:
               shift = 220;
               break;
            case 95:
               shift = 232;
               break;
            case 96:
               shift = 69;
               break;
            case 97:
               shift = 66;
               break;
            case 98:
               shift = 204;
               break;
            case 99:
               shift = 187;
               break;
            case 100:
               shift = 103;
               break;
            case 101:
               shift = 231;
               break;
            case 102:
               shift = 94;
               break;
            case 103:
               shift = 252;
               break;
            case 104:
               shift = 119;
               break;
            case 105:
               shift = 128;
               break;
            case 106:
               shift = 129;
               break;
            case 107:
               shift = 72;
               break;
            case 108:
               shift = 34;
               break;
            case 109:
               shift = 160;
               break;
            case 110:
               shift = 193;
               break;
            case 111:
               shift = 226;
               break;
            case 112:
               shift = 29;
               break;
            case 113:
               shift = 114;
               break;
            case 114:
               shift = 214;
               break;
            case 115:
               shift = 17;
               break;
            case 116:
               shift = 2;
               break;
            case 117:
               shift = 14;
               break;
            case 118:
               shift = 24;
               break;
            case 119:
               shift = 61;
               break;
            case 120:
               shift = 55;
               break;
            case 121:
               shift = 11;
               break;
            case 122:
               shift = 99;
               break;
            case 123:
               shift = 188;
               break;
            case 124:
               shift = 64;
               break;
            case 125:
               shift = 122;
               break;
            case 126:
               shift = 41;
               break;
            case 127:
               shift = 150;
               break;
            case 128:
               shift = 95;
               break;
            case 129:
               shift = 68;
               break;
            case 130:
               shift = 239;
               break;
            case 131:
               shift = 242;
               break;
            case 132:
               shift = 131;
               break;
            case 133:
               shift = 113;
               break;
            case 134:
               shift = 70;
               break;
            case 135:
               shift = 10;
               break;
            case 136:
               shift = 77;
               break;
            case 137:
               shift = 229;
               break;
            case 138:
               shift = 130;
               break;
            case 139:
               shift = 185;
               break;
            case 140:
               shift = 144;
               break;
            case 141:
               shift = 81;
               break;
            case 142:
               shift = 20;
               break;
            case 143:
               shift = 40;
               break;
            case 144:
               shift = 195;
               break;
            case 145:
               shift = 215;
               break;
            case 146:
               shift = 134;
               break;
            case 147:
               shift = 126;
               break;
            case 148:
               shift = 209;
               break;
            case 149:
               shift = 93;
               break;
            case 150:
               shift = 0;
               break;
            case 151:
               shift = 236;
               break;
            case 152:
               shift = 57;
               break;
            case 153:
               shift = 98;
               break;
            case 154:
               shift = 8;
               break;
            case 155:
               shift = 67;
               break;
            case 156:
               shift = 26;
               break;
            case 157:
               shift = 175;
               break;
            case 158:
               shift = 184;
               break;
            case 159:
               shift = 46;
               break;
            case 160:
               shift = 224;
               break;
            case 161:
               shift = 142;
               break;
            case 162:
               shift = 222;
               break;
            case 163:
               shift = 97;
               break;
            case 164:
               shift = 108;
               break;
            case 165:
               shift = 102;
               break;
            case 166:
               shift = 141;
               break;
            case 167:
               shift = 106;
               break;
            case 168:
               shift = 254;
               break;
            case 169:
               shift = 203;
               break;
            case 170:
               shift = 251;
               break;
            case 171:
               shift = 156;
               break;
            case 172:
               shift = 7;
               break;
            case 173:
               shift = 244;
               break;
            case 174:
               shift = 132;
               break;
            case 175:
               shift = 31;
               break;
            case 176:
               shift = 173;
               break;
            case 177:
               shift = 147;
               break;
            case 178:
               shift = 121;
               break;
            case 179:
               shift = 51;
               break;
            case 180:
               shift = 208;
               break;
            case 181:
               shift = 90;
               break;
            case 182:
               shift = 58;
               break;
            case 183:
               shift = 245;
               break;
            case 184:
               shift = 227;
               break;
            case 185:
               shift = 182;
               break;
            case 186:
               shift = 109;
               break;
            case 187:
               shift = 16;
               break;
            case 188:
               shift = 80;
               break;
            case 189:
               shift = 56;
               break;
            case 190:
               shift = 89;
               break;
            case 191:
               shift = 153;
               break;
            case 192:
               shift = 1;
               break;
            case 193:
               shift = 43;
               break;
            case 194:
               shift = 240;
               break;
            case 195:
               shift = 157;
               break;
            case 196:
               shift = 117;
               break;
            case 197:
               shift = 13;
               break;
            case 198:
               shift = 47;
               break;
            case 199:
               shift = 25;
               break;
            case 200:
               shift = 107;
               break;
            case 201:
               shift = 44;
               break;
            case 202:
               shift = 174;
               break;
            case 203:
               shift = 167;
               break;
            case 204:
               shift = 248;
               break;
            case 205:
               shift = 230;
               break;
            case 206:
               shift = 65;
               break;
            case 207:
               shift = 255;
               break;
            case 208:
               shift = 116;
               break;
            case 209:
               shift = 32;
               break;
            case 210:
               shift = 15;
               break;
            case 211:
               shift = 118;
               break;
            case 212:
               shift = 91;
               break;
            case 213:
               shift = 37;
               break;
            case 214:
               shift = 79;
               break;
            case 215:
               shift = 59;
               break;
            case 216:
               shift = 54;
               break;
            case 217:
               shift = 234;
               break;
            case 218:
               shift = 168;
               break;
            case 219:
               shift = 253;
               break;
            case 220:
               shift = 110;
               break;
            case 221:
               shift = 145;
               break;
            case 222:
               shift = 74;
               break;
            case 223:
               shift = 92;
               break;
            case 224:
               shift = 221;
               break;
            case 225:
               shift = 48;
               break;
            case 226:
               shift = 38;
               break;
            case 227:
               shift = 115;
               break;
            case 228:
               shift = 202;
               break;
            case 229:
               shift = 50;
               break;
            case 230:
               shift = 235;
               break;
            case 231:
               shift = 123;
               break;
            case 232:
               shift = 133;
               break;
            case 233:
               shift = 87;
               break;
            case 234:
               shift = 179;
               break;
            case 235:
               shift = 30;
               break;
            case 236:
               shift = 241;
               break;
            case 237:
               shift = 83;
               break;
            case 238:
               shift = 84;
               break;
            case 239:
               shift = 192;
               break;
            case 240:
               shift = 176;
               break;
            case 241:
               shift = 169;
               break;
            case 242:
               shift = 139;
               break;
            case 243:
               shift = 138;
               break;
            case 244:
               shift = 191;
               break;
            case 245:
               shift = 112;
               break;
            case 246:
               shift = 27;
               break;
            case 247:
               shift = 198;
               break;
            case 248:
               shift = 237;
               break;
            case 249:
               shift = 124;
               break;
            case 250:
               shift = 71;
               break;
            case 251:
               shift = 249;
               break;
            case 252:
               shift = 213;
               break;
            case 253:
               shift = 151;
               break;
            case 254:
               shift = 189;
               break;
            default:
               shift = 105;
               break;
         }
         // Two running keys come from salt XOR seed: the even key from its low byte and the odd
         // key from the next byte. Each has the shift subtracted and is wrapped into 0 to 255.
         // Example: low byte 16 and shift 219 give 16 - 219 = -203, plus 256 = 53.
         int mixed = salt ^ seed;
         int evenKey = (mixed & 0xff) - shift;
         if (evenKey < 0) {
            evenKey += 256;
         }
         int oddKey = ((mixed & 0xffff) >>> 8) - shift;
         if (oddKey < 0) {
            oddKey += 256;
         }
         // Even and odd positions use separate keys. After each char is XORed, its key becomes an
         // 8-bit rotate right by 3 of the old key, XORed with the decoded char and masked to 0 to
         // 255. Example: key 53 rotates to 166 before that XOR.
         for (int position = 0; position < chars.length; position++) {
            if (position % 2 == 0) {
               chars[position] = (char) (chars[position] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
            } else {
               chars[position] = (char) (chars[position] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
            }
         }
         // Interned, so every caller of this slot gets the same String instance.
         decodedStrings[index] = new String(chars).intern();
      }
      return decodedStrings[index];
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable propagates unchanged,
      // checked or not. The declared RuntimeException return type lets callers write throw
      // rethrow(x), which tells the compiler that the path ends even though this method never
      // returns.
      throw (T) thrown;
   }
}
