/*
 * Shows a dialog with four exam scores for the en-to-zh pair, read from the fragment's store and
 * labelled by string resources; tapping any item closes it.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.learn.languages.x.R;

final class ShowExamDialogListener implements View.OnClickListener {
  final WordsListFragment fragment;
  ShowExamDialogListener(WordsListFragment wordsListFragment){
    fragment = wordsListFragment;
  }
  @Override public void onClick(View v) {
    // The returned array needs at least four entries: indices 0 to 3 pair in order with the four
    // labels below.
    int scores[] = fragment.fanyiDB.getTypeExamStats("en", "zh" );
    String items[] = new String[4];
    items[0] = fragment.getString(R.string.eng_to_chin)+"："+scores[0];
    items[1] = fragment.getString(R.string.chin_to_eng)+"："+scores[1];
    items[2] = fragment.getString(R.string.voice_to_chin)+"："+scores[2];
    items[3] = fragment.getString(R.string.quanpin_exam)+"："+scores[3];
    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
    AlertDialog listDialog = builder.setTitle(R.string.exam_pass_hint).setItems(items, new DismissDialogListener(fragment)).create();
    listDialog.show();
  }
}
