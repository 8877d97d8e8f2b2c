package standin.popup;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

/** Stand-in for the popup-menu library the app was built with (no served library matches): a list on RecyclerView in a PopupWindow. */
public final class PopupMenu {
    private final PopupMenuBuilder builder;
    private PopupWindow window;

    PopupMenu(PopupMenuBuilder builder) {
        this.builder = builder;
    }

    /** Builds the popup's list. */
    public void create() {
        if (window == null) {
            RecyclerView list = new RecyclerView(builder.context);
            list.setLayoutManager(builder.layoutManager);
            list.setAdapter(builder.adapter);
            window = new PopupWindow(list, builder.width, builder.height, true);
            window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            window.setOutsideTouchable(true);
        }
    }

    /** Shows the popup below the anchor, moved down by yOffset pixels. */
    public void showAsDropDown(View anchor, int yOffset) {
        create();
        window.showAsDropDown(anchor, 0, yOffset);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}
