/*
 * A ListPreference subclass whose two constructors only pass their arguments on to the base class;
 * it adds no behavior.
 */
package com.dalvenor.app.skeleton.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Persian List Preference
 */

public class PersianListPreference extends ListPreference {

    public PersianListPreference(Context context) {
        super(context);
    }

    public PersianListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
