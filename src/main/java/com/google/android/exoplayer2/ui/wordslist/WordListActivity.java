/*
 * Shows the saved word lookups for one host file, or for a whole host type, in a list that can be
 * narrowed by typing. LoadTask reads the words off the main thread into fanyiResults, which
 * mainAdapter shows. Each text change starts a FilterTask that prefix-matches words, ignoring
 * case, into filteredResults. That task then points the list at filterAdapter while there is
 * search text and back at mainAdapter when the text is empty. Searches and the automatic view-all
 * on start open TranslateDetailActivity with request code 1. A return with result 1 sets
 * resultChanged, clears the search and reloads, and both back paths then pass result 1 to the
 * caller.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.google.android.exoplayer2.ui.TranslateDetailActivity;
import com.learn.languages.x.R;

import java.util.ArrayList;
import java.util.List;

public class WordListActivity extends BaseActivity implements TextWatcher, OnClickListener {
	
	private FanyiResultStore fanyiDB;
	
	/** listview */
	private WordListView listView;
	
	/** 全员列表Adapter */
	WordsListAdapter mainAdapter;
	
	/**
	 * Wraps filteredResults with sections turned off; it is shown only while the search box holds
	 * text.
	 */
	private WordsListAdapter filterAdapter;
	
	/** 全部释义OR隐藏释义 */
	Button showHideButton;
	
	/** 宿主文件名称 */
	private String hostFileName;
	/**
	 * LoadTask turns a type of 0 or below into 1 before loading, so later intents and adapters see
	 * 1.
	 */
	private int hostFileType;
	/**
	 * Above 0, only this host's words load and the detail screen opens at start; otherwise all
	 * words of the type load.
	 */
	private int hostFileId;
	
	/**
	 * The "query" extra, passed to the automatic detail screen and used as the first highlight of
	 * mainAdapter.
	 */
	private String searchQuery;
	
	/**
	 * Created lazily in onResume, the only place it is used.
	 */
	private MediaFileDao playedFileDB;
	
	/** 全部记录 */
	private List<FanyiResult> fanyiResults = new ArrayList<FanyiResult>();
	
	/** 过滤后的记录 */
	private List<FanyiResult> filteredResults = new ArrayList<FanyiResult>();
	
	/**
	 * Trimmed, uppercased search text, handed to FilterTask as its prefix.
	 */
	private String upperQuery;
	
	/** 关键字搜索 */
	EditText searchInput;
	private String searchText = "";
	private View deleteButton;
	private View searchButton;

	/**
	 * Held while FilterTask copies its matches and swaps the list's adapter.
	 */
	private Object lock = new Object();
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView adds content, or the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.words_list);
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 1 tells the caller to refresh, and is sent only if a detail screen
				// reported a change.
				if (resultChanged)
					setResult(1);
				finish();
			}
		});
		
		long timepoint = System.currentTimeMillis();
		
		hostFileName = getIntent().getStringExtra("host_file_name");
		hostFileType = getIntent().getIntExtra("host_file_type", 0);
		hostFileId = getIntent().getIntExtra("host_file_id", 0);
		// Built up front over the still-empty filteredResults so FilterTask can refill that list
		// in place and only notify.
		filterAdapter = new WordsListAdapter(this, filteredResults, hostFileType, hostFileId);
		filterAdapter.setSectionsDisabled(true);
		searchQuery = getIntent().getStringExtra("query");
		
		// With a host, the detail screen opens at once; its result comes back through
		// onActivityResult under request code 1.
		if (hostFileId > 0) {
			((TextView) findViewById(R.id.title_btn)).setText(hostFileName);
			/** 自动进入“查看全部” */
			Intent viewAllIntent = new Intent(getApplicationContext(), TranslateDetailActivity.class)
					.putExtra("view_all", true)
					.putExtra("host_file_type", 1)
					.putExtra("host_file_id", hostFileId)
					.putExtra("from", "en")
					.putExtra("to", "zh")
					.putExtra("query", searchQuery);
			startActivityForResult(viewAllIntent, 1);
		}
		
		fanyiDB = new FanyiResultStore(getApplicationContext());
		
		showHideButton = (Button) findViewById(R.id.show_hide_shiyi);
		
		listView = (WordListView) findViewById(R.id.listview);
		
		long timepoint2 = System.currentTimeMillis();
		
		Logger.debug("cost time1=" + (timepoint2 - timepoint));
		
		// Loading runs in the background; mainAdapter stays null until its onPostExecute, so code
		// that needs the adapter checks for null.
		new LoadTask().execute();
		
		Logger.debug("cost time2=" +(System.currentTimeMillis()- timepoint2 ));
		
		
		/** 关键字过滤 */
		searchInput = (EditText) findViewById(R.id.input_search_query);
		// Every edit, including setText("") from the delete button or onActivityResult, reaches
		// afterTextChanged and starts a new filter.
		searchInput.addTextChangedListener(this);
		
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					// The search key opens a lookup only for non-empty text; returning false
					// leaves the editor's own handling in place.
					if (!TextUtils.isEmpty(searchInput.getText().toString())) {
						startSearch();
					}
					break;
				case EditorInfo.IME_ACTION_DONE:
					break;
				default:
					break;
				}
				
				return false;
			}
		});
		
		deleteButton = findViewById(R.id.btn_delete);
		// The tags let the shared onClick tell the two buttons apart.
		deleteButton.setTag(SUB_TAG_DELETE_TEXT);
		deleteButton.setOnClickListener(this);
		searchButton = findViewById(R.id.btn_search);
		searchButton.setTag(SUB_TAG_SEARCH_TEXT);
		searchButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		Logger.debug("keyCode=" + keyCode);
		
		// The hardware back key sends the same result 1 as the on-screen back button, then lets
		// super finish the activity.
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
		if (hostFileId > 0 && mainAdapter != null && listView != null) {
			if (playedFileDB == null)
				playedFileDB = new MediaFileDao(getApplicationContext());
			
			// findById is assumed to return a record here; a null result would throw on lastDanci.
			SubtitleSegment mediaFile = playedFileDB.findById(hostFileId);
			mainAdapter.setHighlightQuery(mediaFile.lastDanci);
			mainAdapter.findQueryPosition();
			mainAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Set once a detail screen returns result 1 and never cleared, so every later back press
	 * reports the change.
	 */
	boolean resultChanged = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Clearing the search text starts an empty filter, which switches the list back to
		// mainAdapter before the reload fills it.
		if (requestCode == 1 && resultCode == 1) {
			resultChanged = true;
			/** 更新 */
			if (inSearchMode) {
				/** 清空搜索文本框 */
				searchInput.setText("");
			}
			
			new LoadTask().execute();
		}
	}
	
	private static final String SUB_TAG_SEARCH_TEXT = "btn_search";
	private static final String SUB_TAG_DELETE_TEXT = "btn_delete";

	@Override
	public void onClick(View v) {
		// Views with a tag matching neither constant fall through both branches.
		String tag = String.valueOf(v.getTag());
		if (TextUtils.isEmpty(tag))
			return;
		
		Logger.debug("tag=" + tag);
		if (SUB_TAG_DELETE_TEXT.equals(tag)) {
			searchInput.setText("");
		} else if (SUB_TAG_SEARCH_TEXT.equals(tag)) {
			startSearch();
		}
	}
	
	/**
	 * Trims the text, shows a toast when AppUtils.isAlphanumeric rejects it, and otherwise opens
	 * the detail screen lowercased; for example " Hello " is sent as "hello".
	 */
	final void startSearch() {
		if (searchInput == null)
			return;
		
		String sentence = searchInput.getText().toString().trim();
		if (!TextUtils.isEmpty(sentence)) {
			
			if (!AppUtils.isAlphanumeric(sentence)) {
				Toast.makeText(getApplicationContext(), R.string.only_eng_word, Toast.LENGTH_SHORT).show();
				
			} else {
				Intent intent = new Intent(getApplicationContext(), TranslateDetailActivity.class)
						.putExtra("host_file_type", hostFileType)
						.putExtra("host_file_id", hostFileId)
						.putExtra("from", "en")
						.putExtra("to", "zh")
						.putExtra("query", sentence.toLowerCase());
				startActivityForResult(intent, 1);
			}
		}
	}
	

	final class LoadTask extends AsyncTask<Void, Void, List<FanyiResult>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<FanyiResult> doInBackground(Void... params) {
			// Writes the activity field, so the default of 1 outlives this task.
			if (hostFileType <=0)
				hostFileType = 1;
			
			// Loaded into a new list, which the main thread copies into the one mainAdapter shows.
			List<FanyiResult> loaded = new ArrayList<FanyiResult>();
			if (hostFileId > 0)
				fanyiDB.loadWordsByHost("en", "zh", hostFileType, hostFileId, loaded);
			else
				fanyiDB.loadWordsByType("en", "zh", hostFileType, loaded);
			
			return loaded;
		}

		@Override
		protected void onPostExecute(List<FanyiResult> loaded) {
			super.onPostExecute(loaded);
			// Refills the list mainAdapter already wraps, so a reload only needs
			// notifyDataSetChanged.
			fanyiResults.clear();
			fanyiResults.addAll(loaded);
			
			findViewById(R.id.progress).setVisibility(View.GONE);
			
			// No words: the list and the show/hide toggle are hidden, while the progress view was
			// already hidden above.
			if (fanyiResults == null || fanyiResults.size() == 0) {
				listView.setVisibility(View.GONE);
				showHideButton.setVisibility(View.GONE);
				return;
			}
			
			Logger.debug("fanyiResults=" + fanyiResults);
			
			showHideButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);

			/** init and show the list */
			if (mainAdapter == null) {
				// Only the first load builds the adapter, with sections and the list's fast-scroll
				// bar, and highlights the intent's query.
				mainAdapter = new WordsListAdapter(WordListActivity.this, fanyiResults, hostFileType, hostFileId);
				mainAdapter.setSectionsDisabled(false);
				listView.setFastScrollEnabled(true);
				listView.setAdapter(mainAdapter);
				
				mainAdapter.setHighlightQuery(searchQuery);
				mainAdapter.findQueryPosition();
				
			} else {
				mainAdapter.notifyDataSetChanged();
				Logger.debug("mainAdapter.getCount()=" + mainAdapter.getCount());
			}
			
			final long timecore = System.currentTimeMillis();
			
			// The tag is null only until the first non-empty load, so the click listener is bound
			// once; afterwards it holds a Boolean where true means translations are shown.
			if (showHideButton.getTag() == null) {
				Logger.debug("showHideShiyi.getTag() == null");
				showHideButton.setTag(true);
				/** 显示释义 隐藏释义 */
				showHideButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// true hides the translations and relabels the button as "show"; false
						// shows them and relabels it as "hide".
						boolean hide = (Boolean) v.getTag();
						if (hide) {
							showHideButton.setTag(false);
							mainAdapter.setSubtitleVisible(false);
							showHideButton.setText(R.string.show_shiyi);
						} else {
							showHideButton.setTag(true);
							mainAdapter.setSubtitleVisible(true);
							showHideButton.setText(R.string.hide_shiyi);
						}
						mainAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/** 根据查询字串过滤 */
	boolean inSearchMode = false;
	
	/**
	 * The last filter started; the next text change cancels it. A cancelled AsyncTask gets
	 * onCancelled instead of onPostExecute, so an older filter cannot overwrite newer matches.
	 */
	private FilterTask filterTask = null;
	

	@Override
	public void afterTextChanged(Editable s) {
		upperQuery = searchInput.getText().toString().trim().toUpperCase();
		if (upperQuery == null)
			deleteButton.setVisibility(View.GONE);
		else {
			if (filterTask != null && filterTask.getStatus() != Status.FINISHED) {
				try {
					filterTask.cancel(true);
				} catch (Exception e) {
					Logger.debug(e.getMessage(), e);
				}
			}
			
			// The delete button is visible only while there is text to clear.
			if (upperQuery.length() == 0) {
				deleteButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}
			
			// An empty query still runs a filter, because its onPostExecute is what restores
			// mainAdapter.
			filterTask = new FilterTask();
			filterTask.execute(upperQuery);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	
	
	private final class FilterTask extends AsyncTask<String, Void, List<FanyiResult>> {

		@Override
		protected List<FanyiResult> doInBackground(String... params) {
			
			// Matches are collected in a new list, which the main thread copies into the one
			// filterAdapter shows.
			List<FanyiResult> filteredResults = new ArrayList<FanyiResult>();
			String queryUpper = params[0] == null ? "" : params[0];
			
			// Set on the background thread and read later in onPostExecute and onActivityResult to
			// choose the adapter and decide whether to clear the text.
			inSearchMode = queryUpper.length() > 0;
			
			if (inSearchMode) {
				
				// Both sides are uppercased; for example "AP" matches "apple" and "Apply" but not
				// "map".
				for (FanyiResult result : fanyiResults) {
					if (result.query.toUpperCase().startsWith(queryUpper))
						filteredResults.add(result);
				}
			}
			
			return filteredResults;
		}

		@Override
		protected void onPostExecute(List<FanyiResult> found) {
			// Copies the matches into the list filterAdapter wraps, then switches adapters only
			// when the target differs from the one shown.
			synchronized (lock) {
				filteredResults.clear();
				filteredResults.addAll(found);
				ListAdapter currentAdapter = listView.getAdapter();
				
				Logger.debug("inSearchMode=" + inSearchMode);
				
				// Search mode hides the section overlay for the flat filtered list. Otherwise
				// mainAdapter returns with the overlay, unless no load has created it yet.
				if (inSearchMode) {
					filterAdapter.notifyDataSetChanged();
					
					if (currentAdapter != filterAdapter) {
						listView.setSuppressOverlay(true);
						listView.setAdapter(filterAdapter);
						Logger.debug("listview.setAdapter = filterAdapter");
					}
				} else if (mainAdapter != null) {
					mainAdapter.notifyDataSetChanged();
					
					if (currentAdapter != mainAdapter) {
						listView.setSuppressOverlay(false);
						listView.setAdapter(mainAdapter);
						Logger.debug("listview.setAdapter = mainAdapter");
					}
				}
			}
			
		}
	}
	

}
