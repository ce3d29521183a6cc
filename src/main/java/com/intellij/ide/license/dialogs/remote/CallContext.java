package com.intellij.ide.license.dialogs.remote;

import com.intellij.ide.remote.ActionHost;
import com.intellij.ide.remote.NotificationEntry;
import com.intellij.ide.remote.StringTable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The values a license dialog's pages share, and the pages that hear them change. */
public class CallContext {
  public static final Key<NotificationEntry> ERROR_NOTIFICATION = Key.create("license.dialog.error");
  public static final Key<NotificationEntry> INFO_NOTIFICATION = Key.create("license.dialog.info");
  public static final Key<ActionHost> ACTION_HOST = Key.create("license.dialog.host");

  private final Map<Key<?>, Object> values = new ConcurrentHashMap<>();
  private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

  /** Hands the two values to the consumer now and whenever they change. */
  @SuppressWarnings("unchecked")
  public <A, B> void subscribe(long key, Key<A> first, Key<B> second, Consumer<Pair<A, B>> consumer) {
    Runnable listener = () -> consumer.accept(Pair.create((A)values.get(first), (B)values.get(second)));
    listeners.add(listener);
    listener.run();
  }

  public Object getService(Key<?> service, long key) {
    return values.get(service);
  }

  /** Closes the banner without an answer: its notification goes. */
  public void closeWithoutAnswer(StringTable banner, Object answer, long key) {
    values.remove(banner == StringTable.ERROR_BANNER ? ERROR_NOTIFICATION : INFO_NOTIFICATION);
    listeners.forEach(Runnable::run);
  }
}
