package org.apache.a.a.b;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Stand-in for the popup-menu library the app was built with (no served library matches): a list on RecyclerView in a PopupWindow. */
public final class c extends RecyclerView.ViewHolder {
    c(View row) {
        super(row);
    }

    /** A view of the row. */
    public View a(int id) {
        return itemView.findViewById(id);
    }

    /** Shows or hides the row's divider. */
    public void b(int visibility) {
        itemView.findViewById(com.learn.languages.x.R.id.popup_divider).setVisibility(visibility);
    }
}
