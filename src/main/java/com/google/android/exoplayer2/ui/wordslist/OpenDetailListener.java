package com.google.android.exoplayer2.ui.wordslist;

import android.content.Intent;
import android.view.View;

import com.learn.languages.x.jcplayer.ListenWordDetailActivity;

/**
 * Opens the detail screen for the last result passed to onWordChanged; if none came yet, fanyiDbId is
 * still 0.
 */
final class OpenDetailListener implements View.OnClickListener {
    final WordsListFragment fragment;
    OpenDetailListener(WordsListFragment wordsListFragment){
      fragment = wordsListFragment;
    }
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(fragment.getActivity(), ListenWordDetailActivity.class);
      // SINGLE_TOP reuses the detail screen if it is already on top instead of stacking another.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("fanyi_result", fragment.fanyiDbId);
      fragment.startActivity(intent);
    }
  }
