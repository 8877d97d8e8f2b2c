/*
 * Lists the service's playlist words in a single-choice list and keeps the adapter's backing list
 * in step with the service. The constructor and each long press call refresh(), which refills the
 * list, tells the adapter, and checks and scrolls to the service's current index. A tap asks the
 * service to play that word; a long press removes it from the service and then reloads.
 */
package com.google.android.exoplayer2.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.learn.languages.x.R;
import com.learn.languages.x.jcplayer.JcPlayerService;
import com.learn.languages.x.jcplayer.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The words being read aloud, the current one checked: a tap plays a word, a long press removes it.
 */
public final class PlaylistDialog extends Dialog {
    private final JcPlayerService service;
    private final ListView listView;
    /**
     * The adapter's backing list; it is only cleared and refilled in place, never replaced, so the
     * adapter keeps seeing it.
     */
    private final List<String> words = new ArrayList<>();

    public PlaylistDialog(Context context, final JcPlayerService service) {
        super(context);
        this.service = service;
        setTitle(R.string.play_list);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, words));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                service.playWord(words.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes by word, not by position; the list is then rebuilt from the service so
                // the positions match again.
                service.removeWord(words.get(position));
                refresh();
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
        setContentView(listView);
        refresh();
    }

    /** Opened from the words tab, which follows the service itself. */
    public PlaylistDialog(Context context, JcPlayerService service, PlaybackListener host) {
        this(context, service);
    }

    /** Reads the playlist and the current word again. */
    public void refresh() {
        words.clear();
        // A null service leaves the list empty.
        if (service != null) {
            words.addAll(service.getPlaylistWords());
        }
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        int current = service == null ? -1 : service.findCurrentIndex();
        // A negative index, such as the -1 used when there is no service, leaves the checked row
        // as it was.
        if (current >= 0) {
            listView.setItemChecked(current, true);
            listView.setSelection(current);
        }
    }
}
