package com.intellij.ide.license;

import com.intellij.openapi.util.NlsContexts;

import java.util.Collection;

/**
 * Supplies a notification's title, content, items and kind for a given key; priority is -1 unless
 * an implementation overrides it.
 */
public interface NotificationProvider {
    @NlsContexts.NotificationTitle
    String getTitle(final long key);
    
    @NlsContexts.NotificationContent
    String getContent(final long key);
    
    Collection getItems(final long key);
    
    default int getPriority(final long key) {
        return -1;
    }
    
    NotificationKind getAction(final long key);
}
