/*
 * Supplies a list view with example rows, putting each pair's first text in the English view and
 * its second in the translation view.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.learn.languages.x.R;

import java.util.List;

/**
 * Rows of example sentences: the English sentence over its translation.
 */
public final class ExampleAdapter extends BaseAdapter {
    private final Context context;
    private final List<Pair<String, String>> examples;

    public ExampleAdapter(Context context, List<Pair<String, String>> examples, boolean highlight) {
        this.context = context;
        // The list is kept by reference, so changes to it show once the adapter is told the data
        // changed.
        this.examples = examples;
    }

    @Override
    public int getCount() {
        return examples.size();
    }

    @Override
    public Object getItem(int position) {
        return examples.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again in place; only a missing one is inflated.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_example, parent, false);
        Pair<String, String> example = examples.get(position);
        ((TextView) view.findViewById(R.id.sentence_eng_text)).setText(example.first);
        ((TextView) view.findViewById(R.id.sentence_zh_text)).setText(example.second);
        return view;
    }
}
