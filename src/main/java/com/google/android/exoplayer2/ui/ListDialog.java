/*
 * Builds and shows an alert dialog whose body is a list of the given strings, one line per row. A
 * tap on a row dismisses the dialog and then hands the same parent, view, position and id to the
 * caller's listener. The shown dialog is returned so the caller can also dismiss it.
 */
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog with a list of items; a tap on an item closes it and is passed to the listener.
 */
public final class ListDialog {

    public static Dialog showListDialog(Activity activity, String title, String[] items,
                                        final AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(listView).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs, so the list is gone even if the listener
                // throws or opens another dialog.
                dialog.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        dialog.show();
        return dialog;
    }
}
