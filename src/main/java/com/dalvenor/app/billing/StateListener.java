package com.dalvenor.app.billing;

import java.util.List;

/** Hears what the app owns in the store: its purchases not yet consumed. */
public interface StateListener {
    void onStateLoaded(boolean success, List<Purchase> owned);
}
