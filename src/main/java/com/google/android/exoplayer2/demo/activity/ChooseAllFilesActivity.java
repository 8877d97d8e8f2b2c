/*
 * Lets the user browse folders under external storage and pick a subtitle file, whose absolute
 * path becomes the action string of the result Intent. When storage is mounted, onCreate lists the
 * storage root; otherwise it hides the list and shows the empty tip. A folder tap sets currentDir,
 * reloads files through AppUtils.listVideoFiles and pushes the list's first visible position. The
 * parent row or the Back key walks up one level and pops that position to restore scrolling. The
 * adapter reads the shared currentDir and files fields on every call, so both must be updated
 * before notifyDataSetChanged runs.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.learn.languages.x.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ChooseAllFilesActivity extends BaseActivity {

    private ListView listView;
    /**
     * Folder shown now; the adapter and onKeyDown compare it with the storage root to decide
     * whether a parent row exists.
     */
    private String   currentDir;
    private List<File> files;
    private LayoutInflater inflater;
    private boolean sdCardMounted = false;
    private FileListAdapter adapter;

    /**
     * One entry per folder descended into: pushed when a folder row is tapped and popped when
     * going back up, so its depth follows the navigation depth.
     */
    private Stack<Integer> positionStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_subtitle_layout);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        listView = (ListView) findViewById(R.id.list);

        sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (sdCardMounted) {
            currentDir = AppUtils.getExternalStoragePath();
            files = AppUtils.listVideoFiles(currentDir);
        } else {
            files = new ArrayList<>();
        }
        // Reached when storage is not mounted or no root path came back; the empty string keeps
        // the later equals calls from failing on null.
        if (currentDir == null) {
            currentDir = "";
        }

        adapter = new FileListAdapter();

        if (sdCardMounted) {
            // The inflater is only created in this branch, which is enough because the adapter is
            // only attached to the list here.
            this.inflater = LayoutInflater.from(getApplicationContext());
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            findViewById(R.id.emptyTips).setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.emptyTips).setVisibility(View.VISIBLE);
        }

    }

    private void reloadFiles() {
        // The adapter reads this field directly, so replacing the list and then notifying is all a
        // refresh needs.
        files = AppUtils.listVideoFiles(currentDir);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void restoreScrollPosition() {
        if (!positionStack.isEmpty()) {
            // Pops even when the saved row is past the end of the new list, so later pops still
            // match their folders. For example, a saved row 12 in a folder now holding 5 entries
            // is simply dropped.
            int position = positionStack.pop();
            if (position < files.size()) {
                listView.setSelection(position);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Compares against AppUtils.getExternalStoragePath() on every press, so the root is whatever AppUtils.getExternalStoragePath() returns at that
            // moment, not the value captured in onCreate. Without mounted storage there is nothing to
            // walk up from, so Back closes the screen.
            if (sdCardMounted && !currentDir.equals(AppUtils.getExternalStoragePath())) {
                currentDir = new File(currentDir).getParent();
                reloadFiles();
                restoreScrollPosition();
                return true;
            } else {
                // No path is attached here, unlike the result set when a file is picked.
                setResult(RESULT_OK, new Intent());
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    final class FileListAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Below the root one extra row is added for the parent entry, so a folder with 3
            // entries gives 4 rows and row 0 is the parent.
            return currentDir.equals(AppUtils.getExternalStoragePath()) ? files.size() : files
                    .size() + 1;
        }

        @Override
        public final Object getItem(int p1) {
            // Rows carry their own click listeners set in getView, so nothing here looks items up
            // by position.
            return null;
        }

        @Override
        public final long getItemId(int p1) {
            return 0;
        }

        @Override
        public final View getView(int position, View cell, ViewGroup p3) {
            ItemViewHolder holder;
            if (cell == null) {
                cell = inflater.inflate(R.layout.item_list_choose_all_files, null, false);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) cell.findViewById(R.id.folder_file_icon);
                holder.nameText = (TextView) cell.findViewById(R.id.name);
                holder.timeSizeText = (TextView) cell.findViewById(R.id.time_size);
                cell.setTag(holder);
            } else {
                holder = (ItemViewHolder) cell.getTag();
            }

            // Below the storage root the first row is the parent-directory entry
            if (!currentDir.equals(AppUtils.getExternalStoragePath())) position--;

            // Reset because the parent row hides this text and its cell may be recycled for a file
            // row.
            holder.timeSizeText.setVisibility(View.VISIBLE);

            if (position == -1) {
                holder.icon.setImageResource(R.drawable.folder);
                holder.nameText.setText(R.string.parent_name);
                holder.timeSizeText.setVisibility(View.GONE);
                cell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentDir = new File(currentDir).getParent();
                        reloadFiles();
                        restoreScrollPosition();
                    }
                });
            } else {
                // After the shift, row 1 of a subfolder reads files.get(0).
                final File file = files.get(position);
                if (file.isDirectory()) {
                    holder.icon.setImageResource(R.drawable.folder);
                } else {
                    holder.icon.setImageResource(R.drawable.file);
                }
                holder.nameText.setText(file.getName());

                String descr = AppUtils.formatDateTime(getApplicationContext(), file
                        .lastModified());
                // Folders show only their modification time; files also show their size.
                if (file.isFile()) descr += "   " + AppUtils
                        .formatFileSize(getApplicationContext(), file.length());
                holder.timeSizeText.setText(descr);

                cell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (file.isDirectory()) {
                            currentDir = file.getAbsolutePath();
                            reloadFiles();
                            // Saves the scroll position of the folder being left so the parent row
                            // or Back can restore it.
                            positionStack.push(listView.getFirstVisiblePosition());
                            if (files.size() > 0) {
                                listView.setSelection(0);
                            }
                        } else {
                            // String.endsWith is case-sensitive, so a name such as movie.SRT is
                            // rejected with the toast.
                            if (file.getName().endsWith(".srt") || file.getName().endsWith(".ass")) {
                                // new Intent(String) stores the path as the Intent's action, which
                                // is where the caller receives the chosen file.
                                setResult(RESULT_OK, new Intent(file.getAbsolutePath()));
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.unsupport_sub, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
            return cell;
        }

    }

    final class ItemViewHolder {
        ImageView icon;
        TextView  nameText;
        TextView  timeSizeText;
    }


}
