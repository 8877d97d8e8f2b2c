/*
 * Click handler for a dialog's item list that closes the dialog on any choice; the held fragment
 * is not read by onClick.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
  final WordsListFragment fragment;
  DismissDialogListener(WordsListFragment wordsListFragment){
    fragment = wordsListFragment;
  }
  @Override public void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
}
