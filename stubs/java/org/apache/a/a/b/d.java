package org.apache.a.a.b;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/** Stand-in for the popup-menu library the app was built with (no served library matches): a list on RecyclerView in a PopupWindow. */
public final class d {
    final Context context;
    int width = -2;
    int height = -2;
    RecyclerView.LayoutManager layoutManager;
    a_2 adapter;

    public d(Context context) {
        this.context = context;
    }

    public d a(int width) {
        this.width = width;
        return this;
    }

    public d b(int height) {
        this.height = height;
        return this;
    }

    /** Style switches of the library; this stand-in draws one plain style. */
    public d a() {
        return this;
    }

    public d b() {
        return this;
    }

    public d c() {
        return this;
    }

    public d d() {
        return this;
    }

    public d e() {
        return this;
    }

    public d f() {
        return this;
    }

    public d a(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public d a(a_2 adapter) {
        this.adapter = adapter;
        return this;
    }

    public e g() {
        return new e(this);
    }
}
