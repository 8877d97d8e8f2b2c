/*
 * Shows one or more translation results as swipeable pages, with the neighbouring words as title
 * labels. onCreate reads the intent extras, wires the views and starts LoadResultsTask, which
 * fills results on a background thread from the local store (a host file's whole word list, or one
 * cached query) or from the network translator. onPostExecute then builds one
 * TranslatePageFragment per result and hands them to ResultPagerAdapter, whose finishUpdate keeps
 * currentTab and the labels in step with the pager. The search bar opens a new instance of this
 * activity, and result code 1 tells the caller that markResultChanged was called.
 */
package com.google.android.exoplayer2.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.a.TranslateApi;
import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.progress.MyProgressView;
import com.learn.languages.x.R;

import java.util.ArrayList;
import java.util.List;

public class TranslateDetailActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener {

	private FanyiResultStore fanyiDB;
	private String fromLang = "en", toLang = "zh";
	private String query;
	private String searchText;
	private boolean reviewMode;
	private boolean viewAll;
	private TextView titleText;
	private TextView leftText;
	private TextView rightText;
	private View deleteButton;
	private View searchButton;
	private EditText searchInput;
	private MyProgressView progressView;
	/**
	 * Page of the requested query in results; it stays 0 when a single cached hit returns early,
	 * and a -1 from indexOf makes onPostExecute close the screen.
	 */
	private int currentIndex;
	private List<FanyiResult> results = new ArrayList<FanyiResult>();
	private List<TranslatePageFragment> fragments = new ArrayList<TranslatePageFragment>();
	private ViewPager viewPager;

	/**
	 * Page the labels were last drawn for; it is -1 until finishUpdate first sees the pager, so
	 * code that indexes with it checks the range first.
	 */
	private int currentTab = -1;

	private MediaFileDao playedFileDB;
	private int hostFileType;
	private int hostFileId;
	/**
	 * Set through markResultChanged; on back it becomes result code 1 for the activity that
	 * started this one.
	 */
	private boolean resultChanged;

	public final void markResultChanged() {
		this.resultChanged = true;
	}

	/**
	 * Bounds-checked lookup, so an index outside results gives null instead of an exception.
	 */
	public final FanyiResult getResult(int index) {
		if(index >= 0 && index < results.size()){
			return results.get(index);
		}else{
			return null;
		}
	}

	@Override
	public void onClick(View view) {
		// String.valueOf turns a missing tag into the text null, which matches no branch, so
		// untagged views do nothing; only an empty tag returns early.
		String tag = String.valueOf(view.getTag());

		if(TextUtils.isEmpty(tag)){
			return;
		}
		if("back_btn".equals(tag)){
			if(resultChanged){
				setResult(1);
			}
			Logger.debug("finish 73");
			finish();
		}else if("left_text".equals(tag)){
			// The left and right labels move the pager one page from currentTab, and finishUpdate
			// then redraws the labels.
			viewPager.setCurrentItem(currentTab - 1);
		}else if("right_text".equals(tag)){
			viewPager.setCurrentItem(currentTab + 1);
		}else if("btn_delete".equals(tag)){
			searchInput.setText("");
		}else if("btn_search".equals(tag)){
			startSearch();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Kept trimmed and uppercased; the delete button shows only while this text is non-empty.
		searchText = searchInput.getText().toString().trim().toUpperCase();
		
		if(searchText == null){
			deleteButton.setVisibility(View.GONE);
		}else{
			if(searchText.length() == 0){
				deleteButton.setVisibility(View.GONE);
			}else{
				deleteButton.setVisibility(View.VISIBLE);
			}
		}
		 
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("keyCode=" + keyCode + ", isViewAll=" + viewAll);

		// Back in review mode skips both the saved position and the result code.
		if(keyCode == KeyEvent.KEYCODE_BACK && !reviewMode){
			if(viewAll){
				if(results != null && results.size() > 0 && currentTab >= 0 && currentTab < results.size()){
					Logger.debug("hostFileID=" + hostFileId + ", currentTab=" + currentTab + ", query=" + results.get(currentTab).query);
					// On the last page the first word is saved instead, so the next viewing of
					// this host file starts over; with 5 results and currentTab 4,
					// results[0].query is stored.
					if(currentTab == results.size() - 1){
						playedFileDB.updateLastDanci(hostFileId, results.get(0).query);
					}else if(currentTab >= 0){
						playedFileDB.updateLastDanci(hostFileId, results.get(currentTab).query);
					}
				}
			}

			if(resultChanged){
				setResult(1);
			}
		}

		// super still handles the key, so back closes the activity as usual.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translate_detail);
		viewAll = getIntent().getBooleanExtra("view_all", false);
		query = getIntent().getStringExtra("query");
		reviewMode = getIntent().getBooleanExtra("review_cuoti",
				false);
		// Missing from or to extras make these null, which the check below turns into an immediate
		// finish; the field defaults are overwritten either way.
		this.fromLang = getIntent().getStringExtra("from");
		this.toLang = getIntent().getStringExtra("to");
		this.hostFileType = getIntent().getIntExtra("host_file_type", 1);
		this.hostFileId = getIntent().getIntExtra("host_file_id", 0);
		
		Logger.debug("query=" + query);

		if (TextUtils.isEmpty(fromLang) || TextUtils.isEmpty(toLang)) {
			finish();
			Logger.debug("finish 108");
			return;
		}

		LoadResultsTask loadResultsTask = new LoadResultsTask();

		progressView = (MyProgressView) findViewById(R.id.progress);
		playedFileDB = new MediaFileDao(getApplicationContext());
		titleText = (TextView) findViewById(R.id.title_text);
		leftText = (TextView) findViewById(R.id.left_text);
		rightText = (TextView) findViewById(R.id.right_text);
		leftText.setOnClickListener(this);
		leftText.setTag("left_text");
		rightText.setOnClickListener(this);
		rightText.setTag("right_text");
		
		// The search bar is set up only when browsing a whole list outside review mode; elsewhere
		// searchInput stays null, which startSearch checks.
		if(viewAll && !reviewMode){
			findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
			searchInput = (EditText) findViewById(R.id.input_search_query);
			searchInput.addTextChangedListener(this);
			searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_SEARCH){
						if(!TextUtils.isEmpty(searchInput.getText().toString())){
							startSearch();
						}
					}
					// Returning false leaves the keyboard action to its default handling as well.
					return false;
				}
			});
			deleteButton = findViewById(R.id.btn_delete);
			deleteButton.setTag("btn_delete");
			deleteButton.setOnClickListener(this);
			
			searchButton = findViewById(R.id.btn_search);
			searchButton.setTag("btn_search");
			searchButton.setOnClickListener(this);
		}
		
		// The fanyiDB store must exist before the task runs, since doInBackground uses it on the
		// background thread.
		fanyiDB = new FanyiResultStore(getApplicationContext());
		loadResultsTask.execute();
	}

	private void startSearch() {
		if(searchInput != null){
			String word = searchInput.getText().toString().trim();
			
			if(!TextUtils.isEmpty(word)){
				// Words that fail isAlphanumeric only show a toast, and no new screen opens.
				if(!AppUtils.isAlphanumeric(word)){
					Toast.makeText(getApplicationContext(), R.string.only_eng_word, Toast.LENGTH_SHORT).show();
				}else{
					StatService.onEvent(getApplicationContext(), "fanyi_search", "fanyi_search");
					Intent intent = new Intent(getApplicationContext(), TranslateDetailActivity.class); 
					intent.putExtra("host_file_type", this.hostFileType);
					intent.putExtra("host_file_id", this.hostFileId);
					intent.putExtra("from", "en");
					intent.putExtra("to", "zh");
					// Passes the current page's time to the child activity once a page is shown. The
					// word is sent lowercased with a fixed en-to-zh direction, whatever this
					// screen's languages are.
					if (currentTab >= 0 && currentTab < results.size()) {
						intent.putExtra("now_time", results.get(currentTab).time);
					}
					intent.putExtra("query", word.toLowerCase());
					
					startActivityForResult(intent, 1);
				}
			}
		}
	}

	/**
	 * Loads results off the main thread, then builds the pages on it; doInBackground only fills
	 * results and currentIndex, which onPostExecute reads after it ends.
	 */
	final class LoadResultsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected final Void doInBackground(Void... params) {
			try {
				Logger.debug("isViewAll=" + viewAll + ", reviewCuoti=" + reviewMode);

				if (viewAll) {
					if(!reviewMode){
						// Both list loads use a fixed en-to-zh direction and ignore fromLang and
						// toLang.
						fanyiDB.loadWordsByHostAll(results, "en", "zh", hostFileType, hostFileId);
					}else{
						fanyiDB.loadWordsByHostFiltered(results, "en", "zh", hostFileType, hostFileId, true);
					}
					
					// Without a query the first loaded word becomes the starting page; an empty
					// list makes get(0) throw, the outer catch logs it, and onPostExecute closes
					// the screen.
					if(TextUtils.isEmpty(query)){
						query = results.get(0).query;
					}
					Logger.debug("results.size=" + results.size());
				}else{
					FanyiResult result = fanyiDB.findByQuery(query, fromLang,
							toLang);
					Logger.debug(query + ", " + fromLang + ", " + toLang + ", " + result);
					
					if (result != null
							&& !TextUtils.isEmpty(result.showText)) {

						Logger.debug("retAll=" + result.retAll);
						results.add(result);
						// Returns before the indexOf step, so currentIndex keeps its initial 0,
						// the position of this sole result.
						return null;
					} else {
						// net translate
						if (AppUtils.isNetworkAvailable(getApplicationContext())) {
							Pair<Integer, FanyiResult> apiResult = null;

							try{
								// The time sent is now_time plus one, so 1700 becomes 1701; a
								// missing or non-numeric extra makes parseLong throw, and the call
								// is repeated without a time.
								String nowTime = TranslateDetailActivity.this.getIntent().getStringExtra("now_time");
								apiResult = TranslateApi.translate(true, TranslateDetailActivity.this.getApplicationContext(), query, fromLang, toLang, hostFileType, hostFileId,  "" + (Long.parseLong(nowTime) + 1));
							}catch(Throwable e){
								Logger.error(e.getMessage(), e);
								apiResult = TranslateApi.translate(true, TranslateDetailActivity.this.getApplicationContext(), query, fromLang, toLang, hostFileType, hostFileId);
							}

							// Only a status of 1 adds the translation; any other status, or no
							// network above, leaves results empty so the screen closes.
							if (apiResult.first.intValue() == 1) {
								results.add(apiResult.second);
							}
						}
					}
				}

				// Finds the query's page by list equality against a fresh FanyiResultFromEnToZh
				// built from the same query and languages; no match gives -1.
				currentIndex = results
						.indexOf(new FanyiResultFromEnToZh(query, fromLang, toLang));

				Logger.debug("currentIndex=" + currentIndex);
			} catch (Throwable e) {
				Logger.error(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressView.setVisibility(View.GONE);

			// Closes the screen when nothing was loaded or the query has no page.
			if (results == null || results.size() == 0 || currentIndex < 0) {
				Logger.debug("finish 129");
				finish();
				return;
			}

			viewPager = (ViewPager) findViewById(R.id.view_pager);
			
			for(int i=0;i<results.size();i++){
				TranslatePageFragment fragment = new TranslatePageFragment();
				Bundle bundle = new Bundle();
				
				// Each page gets its position, the total and the list mode as arguments.
				bundle.putInt("index", i);
				bundle.putInt("count", results.size());
				bundle.putBoolean("view_all", viewAll);
				fragment.setArguments(bundle);
				
				fragments.add(fragment);
			}
			final ResultPagerAdapter adapter = new ResultPagerAdapter(
					getSupportFragmentManager());
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(currentIndex);
			
			//update title text
			int titleIndex = currentIndex;
			// The counter is built from currentTab plus one and the total, so the second of seven
			// words passes 2 and 7.
			if(viewAll){
				((TextView)findViewById(R.id.paixu)).setText(getString(R.string.kuohao, currentTab + 1, results.size()));
			}

			int resultSize = results.size();
			for(FanyiResult fr : results){
				Logger.debug(fr.query);
			}
			
			Logger.debug("titleIndex=" + titleIndex + ", resultSize=" + resultSize);
			if(resultSize > 0 && titleIndex < resultSize && titleIndex >= 0){
				titleText.setText(results.get(titleIndex).query);

				// The labels name the neighbours: with 3 results on index 0 the left label hides
				// and the right shows results[1].query; on index 2 the right one hides.
				if(titleIndex == 0){
					leftText.setVisibility(View.GONE);
				}else{
					leftText.setVisibility(View.VISIBLE);
					leftText.setText(results.get(titleIndex - 1).query);
				}

				if(titleIndex == resultSize - 1){
					rightText.setVisibility(View.GONE);
				}else{
					rightText.setVisibility(View.VISIBLE);
					rightText.setText(results.get(titleIndex + 1).query);
				}

			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Serves the fragments built in onPostExecute by position, and its count follows the fragments
	 * list.
	 */
	final class ResultPagerAdapter extends FragmentStatePagerAdapter {

		public ResultPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(final int position) {
			return fragments.get(position);
		}

		@Override
		public final int getCount() {
			Logger.debug("fragments.size()=" + fragments.size());
			return fragments.size();
		}

		@Override
		public final void finishUpdate(final ViewGroup container) {
			super.finishUpdate(container);
			final int current = viewPager.getCurrentItem();
			// Runs after every pager update but redraws only when the page changed, applying the
			// same counter and label rules as onPostExecute to the new currentTab.
			if (current != currentTab) {
				currentTab = current;
				//update title text
				int titleIndex = currentTab;
				if(viewAll){
					((TextView)findViewById(R.id.paixu)).setText(getString(R.string.kuohao, currentTab + 1, results.size()));
				}

				int resultSize = results.size();
				for(FanyiResult fr : results){
					Logger.debug(fr.query);
				}
				
				Logger.debug("titleIndex=" + titleIndex + ", resultSize=" + resultSize);
				if(resultSize > 0 && titleIndex < resultSize && titleIndex >= 0){
					titleText.setText(results.get(titleIndex).query);

					if(titleIndex == 0){
						leftText.setVisibility(View.GONE);
					}else{
						leftText.setVisibility(View.VISIBLE);
						leftText.setText(results.get(titleIndex - 1).query);
					}

					if(titleIndex == resultSize - 1){
						rightText.setVisibility(View.GONE);
					}else{
						rightText.setVisibility(View.VISIBLE);
						rightText.setText(results.get(titleIndex + 1).query);
					}

				}
			}
		}
	}
}
