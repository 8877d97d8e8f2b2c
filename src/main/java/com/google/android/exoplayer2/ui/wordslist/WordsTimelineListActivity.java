/*
 * Shows every saved word of one host file, bolding and scrolling near the word stored as the host
 * record's lastDanci. onCreate reads that record, opens TranslateDetailActivity in view-all mode
 * with request code 1 and starts TimelineLoadTask, or finishes at once when there is no host id.
 * An empty load also finishes the screen. Tapping a row makes its word current and opens the
 * detail screen for it. A return with result 1 sets resultChanged and reloads, after which both
 * back paths report result 1; onResume rereads lastDanci and scrolls again.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.util.VoicePlayer;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.google.android.exoplayer2.ui.TranslateDetailActivity;
import com.learn.languages.x.R;

import java.util.ArrayList;
import java.util.List;

public class WordsTimelineListActivity extends BaseActivity {

	private FanyiResultStore fanyiDB;
	/** listview */
	private ListView listView;
	/** 全员列表Adapter */
	private TimelineAdapter timelineAdapter;
	/** 宿主文件名称 */
	private String hostFileName;
	private int hostFileType;
	private int hostFileId;
	
	private MediaFileDao playedFileDB;
	/** 全部记录 */
	private List<FanyiResult> results = new ArrayList<>();
	
	/**
	 * The current word: rows whose query equals it are bolded, and findQueryPosition scrolls to
	 * it; set from lastDanci or by tapping a row.
	 */
	private String currentQuery;
	private Object lock = new Object();

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.words_timeline_list);
		
		// Created before the record lookup below and reused by onResume.
		playedFileDB = new MediaFileDao(getApplicationContext());
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultChanged)
					setResult(1);
				finish();
			}
		});

		hostFileName = getIntent().getStringExtra("host_file_name");
		hostFileType = getIntent().getIntExtra("host_file_type", 0);
		hostFileId = getIntent().getIntExtra("host_file_id", 0);
		
		// The record is read before the hostFileId check, so an id of 0 still reaches findById; a
		// missing record gives no current word.
		SubtitleSegment subtitleSegment = playedFileDB.findById(hostFileId);
		// lastDanci is used as the query of the current word, to bold its row and to scroll to it.
		currentQuery = subtitleSegment == null ? null : subtitleSegment.lastDanci;
		
		// Without a host id there is nothing to list, so the screen closes, and fanyiDB and
		// listView are never assigned.
		if (hostFileId > 0) {
			((TextView) findViewById(R.id.title_btn)).setText(hostFileName);
			/** 自动进入“查看全部” */
			Intent viewAllIntent = new Intent(getApplicationContext(), TranslateDetailActivity.class)
					.putExtra("view_all", true)
					.putExtra("host_file_type", 1)
					.putExtra("host_file_id", hostFileId)
					.putExtra("from", "en")
					.putExtra("to", "zh")
					.putExtra("query", currentQuery);
			startActivityForResult(viewAllIntent, 1);
			
			fanyiDB = new FanyiResultStore(getApplicationContext());
			/** listview */
			listView = (ListView) findViewById(R.id.listview);
			/** 拉取译文列表 */
			new TimelineLoadTask().execute();
		} else
			finish();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (resultChanged) {
				Logger.debug("refreashParentData");
				setResult(1);
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/** 更新 */
		if (hostFileId > 0 && timelineAdapter != null && listView != null) {
			// Only runs once the first load has built the adapter, and picks up a current word the
			// detail screen may have changed.
			currentQuery = playedFileDB.findById(hostFileId).lastDanci;
			Logger.debug("query=" + currentQuery);
			
			int pos = findQueryPosition();
			
			timelineAdapter.notifyDataSetChanged();
			if (pos >= 0) {
				Logger.debug("listview.setSelection(pos)");
				listView.setSelection(pos);
			}
		}
	}

	/**
	 * Finds the first row whose query exactly equals currentQuery, with case counted, then backs
	 * off three rows to leave context above. For example, a match at 10 gives 7 and one at 2 gives
	 * 2; an empty query or no match gives 0.
	 */
	private int findQueryPosition() {
		Logger.debug("query=" + currentQuery + ", fanyiResults=" + results);
		int pos = 0;
		if (!TextUtils.isEmpty(currentQuery)) {
			for (int i=0; i<results.size(); i++) {
				if (currentQuery.equals(results.get(i).query)) {
					pos = i;
					break;
				}
			}
		}
		
		if (pos >= 3)
			pos -= 3;
		
		Logger.debug("pos=" + pos);
		return pos;
	}
	
	/**
	 * Set once a detail screen returns result 1 and kept for the activity's life, so both back
	 * paths report the change.
	 */
	boolean resultChanged = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			resultChanged = true;
			/** 拉取译文列表 */
			new TimelineLoadTask().execute();
		}
	}

	final class TimelineLoadTask extends AsyncTask<Void, Void, List<FanyiResult>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<FanyiResult> doInBackground(Void... params) {
			if (hostFileType <= 0)
				hostFileType = 1;

			// Results are loaded into a new list here and copied on the main thread into the list
			// the adapter holds, so a reload needs only notifyDataSetChanged.
			List<FanyiResult> loaded = new ArrayList<FanyiResult>();
			// Unlike the store's other loaders, this one takes the target list as its first
			// argument.
			fanyiDB.loadWordsByHostAll(loaded, "en", "zh", hostFileType, hostFileId);

			return loaded;
		}

		@Override
		protected void onPostExecute(List<FanyiResult> loaded) {
			super.onPostExecute(loaded);
			// Refills the list the adapter wraps, so a reload only needs notifyDataSetChanged.
			results.clear();
			results.addAll(loaded);

			findViewById(R.id.progress).setVisibility(View.GONE);

			// No words for this host means the screen closes, progress view hidden first.
			if (results == null || results.size() == 0) {
				// 没有译文结果
				finish();
				return;
			}

			listView.setVisibility(View.VISIBLE);

			// The first load builds the adapter and turns on the plain ListView's fast scroll;
			// later loads only notify.
			if (timelineAdapter == null) {
				timelineAdapter = new TimelineAdapter(WordsTimelineListActivity.this, results);
				listView.setFastScrollEnabled(true);
				listView.setAdapter(timelineAdapter);

			} else {
				timelineAdapter.notifyDataSetChanged();
				Logger.debug("mainAdapter.getCount()=" + timelineAdapter.getCount());
			}

			// Scrolls near the current word after every load, not only the first.
			int pos = findQueryPosition();
			if (pos >= 0) {
				listView.setSelection(pos);
				Logger.debug("listview.setSelection(pos)");
			}
		}
	}

	/**
	 * Rows are read by position from the activity's results, the same list handed to super.
	 */
	final class TimelineAdapter extends ArrayAdapter<FanyiResult> {
		
		private int layoutId = R.layout.item_words_timeline_list;

		public TimelineAdapter(@NonNull Context context, @NonNull List<FanyiResult> objects) {
			super(context, R.layout.item_words_timeline_list, objects);
		}

		@NonNull
		@Override
		public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
			LinearLayout rowView;
			final FanyiResultFromEnToZh result;

			// New rows are LinearLayout wrappers with the item layout inflated inside, so a
			// recycled convertView can be cast back.
			if (convertView == null) {
                rowView = new LinearLayout(getContext());
                final LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                factory.inflate(layoutId, rowView, true);
            } else {
                rowView = (LinearLayout) convertView;
            }

			// Reading each row as FanyiResultFromEnToZh gives access to the phonetic fields; any
			// other FanyiResult subtype here would throw ClassCastException.
			result = (FanyiResultFromEnToZh) results.get(position);

			View voiceStatusContainer = rowView.findViewById(R.id.infoRowContainer);
			final ImageView soundButton = (ImageView) voiceStatusContainer.findViewById(R.id.sound_btn);
			TextView tvQuery = (TextView) voiceStatusContainer.findViewById(R.id.query_text);
			TextView tvShowText = (TextView) voiceStatusContainer.findViewById(R.id.show_text);

			// Bold is set and cleared explicitly, because recycled rows keep the paint of their
			// last word.
			if (!TextUtils.isEmpty(currentQuery) && currentQuery.equals(result.query)) {
				tvQuery.getPaint().setFakeBoldText(true);
				tvShowText.getPaint().setFakeBoldText(true);
			} else {
				tvQuery.getPaint().setFakeBoldText(false);
				tvShowText.getPaint().setFakeBoldText(false);
			}
			
			// Rebound on every getView so the listener captures this row's result.
			voiceStatusContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped word becomes current at once, and the redraw moves the bold
					// before the detail screen opens under request code 1.
					currentQuery = result.query;
					TimelineAdapter.this.notifyDataSetChanged();
					startActivityForResult(new Intent(getApplicationContext(), TranslateDetailActivity.class)
							.putExtra("view_all", true)
							.putExtra("host_file_type", 1)
							.putExtra("host_file_id", hostFileId)
							.putExtra("from", "en")
							.putExtra("to", "zh")
							.putExtra("query", currentQuery), 1);
				}
			});
			
			// The US phonetic is used with voice "dict_en"; when it is empty the UK one is used
			// with "dict_uk"; when both are empty the sound button is hidden.
			String ipa = result.usYinbiao;
			String voiceId = "dict_en";
			if (TextUtils.isEmpty(ipa)) {
				ipa = result.ukYinbiao;
				voiceId = "dict_uk";
			}
			if (TextUtils.isEmpty(ipa))
				soundButton.setVisibility(View.GONE);
			else {
				soundButton.setVisibility(View.VISIBLE);
				final String voiceIdFinal = voiceId;
				soundButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Logger.debug("soundView click");
						// The speaker icon plays its animation until onComplete stops it and
						// restores the normal selector.
						soundButton.setImageResource(R.drawable.anim_sentence_result_speaker);
						final AnimationDrawable drawable = (AnimationDrawable) soundButton.getDrawable();
						drawable.start();
						
						new VoicePlayer(getContext(), new VoicePlayer.PlaybackListener() {

							@Override
							public void onComplete() {
								if (drawable != null)
									drawable.stop();
								soundButton.setImageResource(R.drawable.sound_selector);
							}
						}, result.query, voiceIdFinal).start();
						
					}
				});
			}

			// With a phonetic the label reads query, a space, then the phonetic between the left
			// and right bracket strings; without one it is the bare query.
			String queryAndSound = result.query;
			if (!TextUtils.isEmpty(ipa)) {
				StringBuilder sb = new StringBuilder(result.query);
				sb.append(" ").append(getContext().getString(R.string.alphabetic_left)).append(ipa)
						.append(getContext().getString(R.string.alphabetic_right));
				queryAndSound = sb.toString();
			}
			tvQuery.setText(queryAndSound);
			tvShowText.setText(result.showText);
			return rowView;
		}
	}

}
