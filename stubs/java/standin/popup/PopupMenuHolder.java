package standin.popup;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Stand-in for the popup-menu library the app was built with (no served library matches): a list on RecyclerView in a PopupWindow. */
public final class PopupMenuHolder extends RecyclerView.ViewHolder {
    PopupMenuHolder(View row) {
        super(row);
    }

    /** A view of the row. */
    public View getView(int id) {
        return itemView.findViewById(id);
    }

    /** Shows or hides the row's divider. */
    public void setDividerVisibility(int visibility) {
        itemView.findViewById(com.learn.languages.x.R.id.popup_divider).setVisibility(visibility);
    }
}
