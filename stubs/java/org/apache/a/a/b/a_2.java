package org.apache.a.a.b;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the popup-menu library the app was built with (no served library matches): a list on RecyclerView in a PopupWindow. */
public abstract class a_2 extends RecyclerView.Adapter<c> {
    /** Fills a row. */
    public abstract void a(c holder, int position);

    /** A row was tapped. */
    public abstract void a(View row);

    @Override
    public c onCreateViewHolder(ViewGroup parent, int viewType) {
        return new c(LayoutInflater.from(parent.getContext()).inflate(com.learn.languages.x.R.layout.popup_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final c holder, int position) {
        a(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(v);
            }
        });
    }
}
