/*
 * Adapts a list of translation results to word rows for a ListView. The constructor sorts the
 * caller's list in place by query and builds a WordsIndexer over it. getView uses that indexer to
 * decide where section headers go, and SectionIndexBar reaches the same indexer through
 * getSectionIndexer. Each bound row shows the query with its phonetic, an optional subtitle and a
 * sound button, and bolds the highlighted query. Tapping a row makes it the highlight and opens
 * TranslateDetailActivity.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.ui.TranslateDetailActivity;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.util.VoicePlayer;
import com.learn.languages.x.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class WordsListAdapter extends ArrayAdapter<FanyiResult> {
	/** TRUE if section headers are hidden */
	private boolean sectionsDisabled = false;
	/**
	 * Built only in the constructor, over the list as sorted there.
	 */
	private WordsIndexer sectionIndexer = null;
	private boolean showSubtitle = true;
	private int layoutRes = R.layout.item_words_list;
	private List<FanyiResult> items;
	private int highlightPosition;
	/**
	 * Query whose row is drawn bold; set through setHighlightQuery or by tapping a row.
	 */
	String highlightQuery;
	WordListActivity activity;
	int hostFileType;
	int hostFileId;

	public WordsListAdapter(WordListActivity activity, List<FanyiResult> items, int hostFileType, int hostFileId) {
		super(activity, R.layout.item_words_list, items);
		this.activity = activity;
		this.hostFileType = hostFileType;
		this.hostFileId = hostFileId;
		// Sorting in place also reorders what getItem returns, since the same list object was
		// passed to ArrayAdapter.
		Collections.sort(items, new QueryComparator());
		this.items = items;
		this.sectionIndexer = new WordsIndexer(items);
	}

	public void setSubtitleVisible(boolean showSubtitle) {
		this.showSubtitle = showSubtitle;
	}

	public void setHighlightQuery(String query) {
		this.highlightQuery = query;
	}

	/**
	 * Stores the position of the highlighted query; always returns 0
	 */
	public int findQueryPosition() {
		// Scans in list order and stops at the first case-sensitive equals match. With no match or
		// an empty query, highlightPosition keeps its previous value.
		if (!TextUtils.isEmpty(highlightQuery)) {
			Iterator<FanyiResult> iterator = items.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				FanyiResult fanyiResult = iterator.next();
				if (highlightQuery.equals(fanyiResult.query)) {
					highlightPosition = index;
					return 0;
				}
				index++;
			}
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FanyiResult item = getItem(position);
		LinearLayout view;
		// A new row wraps the inflated layout in a LinearLayout; a recycled row is cast back, so
		// convertView must be one this adapter made.
		if (convertView == null) {
			view = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(layoutRes, view, true);
		} else {
			view = (LinearLayout) convertView;
		}

		// Bind the section header
		TextView sectionView = (TextView) view.findViewById(R.id.sectionTextView);
		// The header shows only on rows the indexer marks as section starts. The else branch
		// matters because a recycled row may still show an old header.
		if (!sectionsDisabled && sectionIndexer.isSectionStart(position)) {
			String letter = WordsIndexer.getSectionLetter(item.query);
			sectionView.setText(letter);
			sectionView.setVisibility(View.VISIBLE);
		} else {
			sectionView.setVisibility(View.GONE);
		}

		// Every item is cast to FanyiResultFromEnToZh, so a list holding any other FanyiResult
		// type throws ClassCastException here.
		final FanyiResultFromEnToZh zh = (FanyiResultFromEnToZh) item;

		View infoRowContainer = view.findViewById(R.id.infoRowContainer);

		final ImageView soundButton = (ImageView) infoRowContainer.findViewById(R.id.sound_btn);
		final TextView queryText = (TextView) infoRowContainer.findViewById(R.id.query_text);
		final TextView showText = (TextView) infoRowContainer.findViewById(R.id.show_text);
		// Bold is set or cleared on every bind because the TextView, and so its paint, may be
		// recycled.
		if (!TextUtils.isEmpty(highlightQuery) && highlightQuery.equals(item.query)) {
			queryText.getPaint().setFakeBoldText(true);
			showText.getPaint().setFakeBoldText(true);
		} else {
			queryText.getPaint().setFakeBoldText(false);
			showText.getPaint().setFakeBoldText(false);
		}
		infoRowContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Redraws the list so the tapped row turns bold before the detail screen starts
				// with request code 1.
				highlightQuery = item.query;
				notifyDataSetChanged();
				activity.startActivityForResult(new Intent(getContext(), TranslateDetailActivity.class)
						.putExtra("host_file_type", hostFileType).putExtra("host_file_id", hostFileId)
						.putExtra("from", zh.from).putExtra("to", zh.toLang).putExtra("query", zh.query), 1);
			}
		});
		String yinbiao;
		final String dictType;
		// Prefers usYinbiao with dict_en. For example, an empty usYinbiao and a non-empty
		// ukYinbiao give ukYinbiao with dict_uk; both empty hides the button.
		if (TextUtils.isEmpty(zh.usYinbiao)) {
			yinbiao = zh.ukYinbiao;
			dictType = "dict_uk";
		} else {
			yinbiao = zh.usYinbiao;
			dictType = "dict_en";
		}
		if (TextUtils.isEmpty(yinbiao)) {
			soundButton.setVisibility(View.GONE);
		} else {
			soundButton.setVisibility(View.VISIBLE);
			soundButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.debug("soundView click");
					// Starts the animated speaker; the playback callback stops it and restores
					// sound_selector.
					soundButton.setImageResource(R.drawable.anim_sentence_result_speaker);
					final AnimationDrawable drawable = (AnimationDrawable) soundButton.getDrawable();
					drawable.start();
					new VoicePlayer(getContext(), new VoicePlayer.PlaybackListener() {
						@Override
						public void onComplete() {
							// 播放完毕时回调
							if (drawable != null) {
								drawable.stop();
							}
							soundButton.setImageResource(R.drawable.sound_selector);
						}
					}, zh.query, dictType).start();
				}
			});
		}
		// item.query must be non-null, since StringBuilder(String) throws on null. The phonetic is
		// appended after a space, wrapped in the alphabetic_left and alphabetic_right strings.
		StringBuilder str = new StringBuilder(item.query);
		if (!TextUtils.isEmpty(yinbiao)) {
			str.append(" ").append(getContext().getString(R.string.alphabetic_left)).append(yinbiao)
					.append(getContext().getString(R.string.alphabetic_right));
		}
		queryText.setText(str.toString());
		if (showSubtitle) {
			showText.setVisibility(View.VISIBLE);
			showText.setText(item.showText);
		} else
			showText.setVisibility(View.GONE);
		return view;
	}

	public WordsIndexer getSectionIndexer() {
		return sectionIndexer;
	}

	/**
	 * Enables/disables section headers
	 * 
	 * @param disabled
	 *            TRUE to disable, FALSE otherwise
	 */
	public void setSectionsDisabled(boolean disabled) {
		// Read only in getView, so rows already on screen change only when they are bound again.
		sectionsDisabled = disabled;
	}

}
