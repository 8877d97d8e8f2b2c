package standin.popup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the popup-menu library the app was built with (no served library matches): a list on RecyclerView in a PopupWindow. */
public abstract class PopupMenuAdapter extends RecyclerView.Adapter<PopupMenuHolder> {
    /** Fills a row. */
    public abstract void onBindRow(PopupMenuHolder holder, int position);

    /** A row was tapped. */
    public abstract void onRowClick(View row);

    @Override
    public PopupMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopupMenuHolder(LayoutInflater.from(parent.getContext()).inflate(com.learn.languages.x.R.layout.popup_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PopupMenuHolder holder, int position) {
        onBindRow(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(v);
            }
        });
    }
}
