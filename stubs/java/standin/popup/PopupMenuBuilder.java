package standin.popup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/** Stand-in for the popup-menu library the app was built with (no served library matches): a list on RecyclerView in a PopupWindow. */
public final class PopupMenuBuilder {
    final Context context;
    int width = -2;
    int height = -2;
    RecyclerView.LayoutManager layoutManager;
    PopupMenuAdapter adapter;

    public PopupMenuBuilder(Context context) {
        this.context = context;
    }

    public PopupMenuBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public PopupMenuBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    /** Style switches of the library; this stand-in draws one plain style. */
    public PopupMenuBuilder a() {
        return this;
    }

    public PopupMenuBuilder b() {
        return this;
    }

    public PopupMenuBuilder c() {
        return this;
    }

    public PopupMenuBuilder d() {
        return this;
    }

    public PopupMenuBuilder e() {
        return this;
    }

    public PopupMenuBuilder f() {
        return this;
    }

    public PopupMenuBuilder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public PopupMenuBuilder setAdapter(PopupMenuAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public PopupMenu build() {
        return new PopupMenu(this);
    }
}
