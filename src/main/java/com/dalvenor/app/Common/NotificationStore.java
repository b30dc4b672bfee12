/*
 * Tells whether a notification id is in the stored set of handled notification ids, comparing the
 * id as a decimal string.
 */
package com.dalvenor.app.Common;

import android.content.Context;

/** The general notifications already shown, by id. */
public class NotificationStore {
    private final AppGlobals globals;

    public NotificationStore(Context context) {
        globals = new AppGlobals(context);
    }

    public boolean contains(int nid) {
        return globals.contains(AppGlobals.NOTIFICATION_IDS, String.valueOf(nid));
    }
}
