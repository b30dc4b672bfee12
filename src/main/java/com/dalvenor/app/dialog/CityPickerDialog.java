/*
 * A FormDialog whose field is a single-choice list of city names, kept beside a parallel list of
 * their keys.
 */
package com.dalvenor.app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A form dialog with a list of cities (id -> name) to pick one from. */
public class CityPickerDialog extends FormDialog {
    private final ListView list;
    private ArrayList<String> ids = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();
    private String selected;

    public CityPickerDialog(Activity activity) {
        super(activity);
        list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        content.addView(list, 0);
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public void setMessage(String message) {
        setDescription(message);
    }

    public void setSelectedCity(String cityKey) {
        selected = cityKey;
        if (ids.contains(cityKey))
            list.setItemChecked(ids.indexOf(cityKey), true);
    }

    /**
     * keySet and values of a LinkedHashMap follow the same insertion order, so ids.get(i) is the
     * key of names.get(i); the remembered key is then checked again in the new list.
     */
    public void setCities(LinkedHashMap<String, String> cities) {
        ids = new ArrayList<String>(cities.keySet());
        names = new ArrayList<String>(cities.values());
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        setSelectedCity(selected);
    }

    /** The name of the picked city. */
    public String getSelectedCity() {
        int position = list.getCheckedItemPosition();
        // With nothing checked it falls back to the remembered key: for {t: "A", m: "B"} and key
        // "m" that gives "B", an unknown key gives indexOf -1 so Math.max picks "A", and an empty
        // list throws IndexOutOfBoundsException.
        return position == ListView.INVALID_POSITION ? names.get(Math.max(0, ids.indexOf(selected))) : names.get(position);
    }

    public void setOkListener(View.OnClickListener listener) {
        setOnConfirmClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        setOnCancelClickListener(listener);
    }
}
