/*
 * Runs the app's main tabbed screen. onCreate builds a pager whose tabs depend on
 * MyApplication.playerType, picks a starting tab, and binds JcPlayerService so the word-list tab
 * can receive playback state as one of the service's listeners. Other screens raise the public
 * static flags; onResume clears each raised flag, refreshes the matching fragment and jumps to its
 * tab. The overflow button opens a popup menu for feedback, sharing and refreshing local videos.
 * Back either counts an exit toward a rating prompt or leaves through gotoLauncher. Screen size is
 * published in public static fields.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.demo.MyApplication;
import com.google.android.exoplayer2.demo.MyApplication.PlayerType;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.ui.BaseFragmentActivity;
import com.google.android.exoplayer2.ui.ListDialog;
import com.google.android.exoplayer2.ui.indicator.tabs.pager.TabList;
import com.google.android.exoplayer2.ui.indicator.tabs.pager.TabPagerAdapter;
import com.google.android.exoplayer2.ui.indicator.springindicator.SpringIndicator;
import com.google.android.exoplayer2.ui.indicator.springindicator.viewpager.ScrollerViewPager;
import com.google.android.exoplayer2.ui.wordslist.WordsListFragment;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;
import com.learn.languages.x.jcplayer.JcPlayerService;
import com.learn.languages.x.jcplayer.JcPlayerService.LocalBinder;
import com.learn.languages.x.jcplayer.JcPlayerService.PlayStatus;

import standin.popup.PopupMenuAdapter;
import standin.popup.PopupMenuHolder;
import standin.popup.PopupMenuBuilder;
import standin.popup.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity{
	private LocalVideosFragment localVideosFragment;

	/**
	 * Flags set from outside this activity. onResume resets each one to false before handling it,
	 * so one raise causes one refresh.
	 */
	public static boolean newFanyiResultAdded;
	public static boolean newLocalFileAdded;
	public static boolean newPeiyinFileAdded;
	public static boolean newFanyiExamResultRefreash;
	/**
	 * Filled from the display metrics on every onCreate and zero before the first one.
	 */
	public static int screenHeight;
	public static int screenWidth;
    private View moreView;
    private PopupMenu menuDlg;
	private ScrollerViewPager viewPager;
	private WordsListFragment wordListFragment;
	private PeiyinListFragment peiyinListFragment;
    private HttpVideosFragment httpVideosFragment;
    private FtpServerFragment ftpVideosFragment;
    
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or onDestroy.
     */
    private JcPlayerService musicService;
    private AppPreferences preferences;
    
    /**
     * Keeps the word list registered as a listener on whichever service instance is currently
     * bound.
     */
    private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.debug("onServiceDisconnected");
			// On an unexpected disconnect the word list is told playback stopped, detached from
			// the old service and the binding is requested again, so the tab keeps a live service.
			// LOCAL_AND_PC has no word list.
			if(wordListFragment != null){
				wordListFragment.onStateChanged(PlayStatus.Stop);
			}
			musicService.removeListener(wordListFragment);
			musicService = null;
			Logger.debug("retry bindService");
			bindService(new Intent(getApplicationContext(), JcPlayerService.class), conn, Context.BIND_AUTO_CREATE);
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.debug("onServiceConnected");
			// getService on the binder hands back the service object itself, so later calls go
			// straight to it.
			LocalBinder binder = (LocalBinder) service;
			musicService = binder.getService();
			if(wordListFragment != null){
				musicService.addListener(wordListFragment);
			}
		}
	};
    
    /**
     * Registered through the indicator in onCreate. Only page selection is used: the word list
     * reloads each time its tab becomes current.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			// Index 2 is the word list in FULL mode (local, online, words); in
			// LOCAL_AND_WORDS the word list sits at index 1.
			if(index == (MyApplication.playerType == PlayerType.LOCAL_AND_WORDS ? 1 : 2) && wordListFragment != null){
				wordListFragment.refreshList();
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroyView");
		// onCreate always binds, so the binding is released even before it connected; the
		// listener goes first so the fragment gets no callbacks after teardown.
		if(musicService != null){
			musicService.removeListener(wordListFragment);
			musicService = null;
		}
		unbindService(conn);
	}
	
    /**
     * Rebuilds the item list on every open. Feedback is always shown, the two share items appear
     * only in FULL mode, and refresh appears only while tab 0 (local videos) is current. For
     * example, FULL on tab 0 gives four rows, while LOCAL_AND_PC on tab 1 gives only feedback.
     */
    private void showMenuPopupWindow(){
    	final List<String> items = new ArrayList<String>();
    	items.add(getResources().getString(R.string.feedback));
    	if(MyApplication.playerType == PlayerType.FULL){
    		items.add(getResources().getString(R.string.share_to_weixin_circle));
    		items.add(getResources().getString(R.string.share_to_weixin_fr));
    	}
    	if(viewPager.getCurrentItem() == 0){
    		items.add(getString(R.string.refreash));
    	}
    	menuDlg = new PopupMenuBuilder(this).setWidth(getResources().getDimensionPixelSize(R.dimen.menu_dialog_width)).setHeight((int)(screenHeight * 0.5)).setHeight(-1).d().a().f().e().c().b().setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false)).setAdapter( new PopupMenuAdapter() {
			
			@Override
			public void onBindRow(PopupMenuHolder holder, int position) {
				((TextView)holder.getView(R.id.item_add)).setText(items.get(position));
				// Rows are recycled, so the divider is set explicitly both ways; only the last row
				// hides it.
				if(position == items.size()-1){
					holder.setDividerVisibility(View.GONE);
				}else{
					holder.setDividerVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onRowClick(View view) {
				menuDlg.dismiss();
                String text = ((TextView)view.findViewById(R.id.item_add)).getText().toString();
                if(getString(R.string.feedback).equals(text)){
                	StatService.onEvent(getApplicationContext(), "feedback_menu", "feedback_menu");
                	// Logs a statistics event first, then opens the feedback screen.
                	FeedbackAPI.openFeedbackActivity();
                }else if(getString(R.string.share_to_weixin_circle).equals(text)){
                	Logger.debug("onclick shareToWeixin 2");
                	AppUtils.shareToWeixin(getApplicationContext(), 2);
                }else if(getString(R.string.share_to_weixin_fr).equals(text)){
                	Logger.debug("onclick shareToWeixin 1");
                	AppUtils.shareToWeixin(getApplicationContext(), 1);
                }else if(getString(R.string.refreash).equals(text)){
                	StatService.onEvent(getApplicationContext(), "refresh_l_v", "refresh_l_v");
                	// Logs a statistics event, then reloads the local-videos tab.
                	refreshLocalVideo();
                }
			}
			
			@Override
			public int getItemCount() {
				return items.size();
			}
		}).build();
    	// The menu is created and then anchored to the overflow button with the negated
    	// menu_dialog_y_delta offset.
    	menuDlg.create();
    	menuDlg.showAsDropDown(moreView, -1 * getResources().getDimensionPixelSize(R.dimen.menu_dialog_y_delta));
    }
    
    
    /**
     * Used only from the Back handling in FULL mode. Rows 0 and 1 share and row 2 opens the store
     * page; all three leave the activity open. Row 3 or cancelling the dialog leaves through
     * gotoLauncher.
     */
    private void showUserRateDlgWhenExit(){
    	ListDialog.showListDialog(MainActivity.this, getString(R.string.rate_title), getResources().getStringArray(R.array.rate_when_exit), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Logger.debug("pos=" + pos);
				switch(pos){
				case 0:
					AppUtils.shareToWeixin(getApplicationContext(), 2);
					break;
				case 1:
					AppUtils.shareToWeixin(getApplicationContext(), 1);
					break;
				case 2://给个五星评价
					AppUtils.openMarketDetail(MainActivity.this, getPackageName());
					StatService.onEvent(getApplicationContext(), "rate_main", "rate_main");
					break;
				case 3://以后再说
					gotoLauncher();
					break;
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				gotoLauncher();
			}
		});
    }
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		Logger.debug("screenHeight=" + screenHeight + ", screenWidth=" + screenWidth);
		StatService.start(getApplicationContext());
		preferences = new AppPreferences(getApplicationContext());
		// Both fragments are created in every mode, although the FTP one is added as a tab only
		// outside LOCAL_AND_WORDS.
		localVideosFragment = new LocalVideosFragment();
		ftpVideosFragment = new FtpServerFragment();
		SpringIndicator indicator = (SpringIndicator) findViewById(R.id.indicator);
		viewPager = (ScrollerViewPager) findViewById(R.id.view_pager);
		
		// Tab order is local, online (FULL only), words (not LOCAL_AND_PC), PC (not
		// LOCAL_AND_WORDS), then dubs; every fixed index used later depends on this order.
		TabList tabList = new TabList(); 
		tabList.addTab(localVideosFragment, getString(R.string.local_videos));
		if(MyApplication.playerType == PlayerType.FULL){
			httpVideosFragment = new HttpVideosFragment();
			tabList.addTab(httpVideosFragment, getString(R.string.zaixian_meiju));
		}
		
		if(MyApplication.playerType != PlayerType.LOCAL_AND_PC){
			wordListFragment = new WordsListFragment();
			Bundle args = new Bundle();
			args.putInt("host_file_type", 1);
			wordListFragment.setArguments(args);
			tabList.addTab(wordListFragment, getString(R.string.listen_words));
		}
		
		if(MyApplication.playerType != PlayerType.LOCAL_AND_WORDS){
			tabList.addTab(ftpVideosFragment, getString(R.string.pc_meiju));
		}
		
		peiyinListFragment = new PeiyinListFragment();
		tabList.addTab(peiyinListFragment, getString(R.string.peiyin_list));

		// The adapter gets the finished list, so the tabs are fixed for this activity's lifetime.
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.replaceScroller();
		// FULL opens on words (2) if any words are starred; otherwise it opens on online (1) when
		// the network is up, and on local (0) if not. LOCAL_AND_PC opens on PC (1).
		// LOCAL_AND_WORDS stays on local (0).
		if(MyApplication.playerType == PlayerType.FULL){
			if(new FanyiResultStore(getApplicationContext()).hasStarredWords()){
				viewPager.setCurrentItem(2);
			}else if(AppUtils.isNetworkAvailable(getApplicationContext())) {
				viewPager.setCurrentItem(1);
			}
		}else if(MyApplication.playerType == PlayerType.LOCAL_AND_PC){
			viewPager.setCurrentItem(1);
		}
		// The indicator is attached after the adapter and starting page are set. The page listener
		// is handed to the indicator, not to the pager.
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(onPageChangeListener);
		moreView = findViewById(R.id.more);
		moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenuPopupWindow();
			}
		});
		
		// musicService is always null on a fresh create. LOCAL_AND_PC has no word list.
		if(musicService == null){
			if(wordListFragment != null){
				wordListFragment.onStateChanged(PlayStatus.Stop);
			}
			bindService(new Intent(getApplicationContext(), JcPlayerService.class), conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * May return null before the binding connects and after a disconnect or destroy.
	 */
	public JcPlayerService getMusicService(){
		return musicService;
	}
	
	
	/**
	 * Called from the popup menu's refresh row; it does nothing if the local fragment was never
	 * created.
	 */
	public void refreshLocalVideo(){
		if(localVideosFragment != null){
			localVideosFragment.refreshVideos();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("keyCode=" + keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(MyApplication.playerType == PlayerType.FULL){
				// Each Back in FULL mode counts one exit. When the next exit would reach the check
				// count, the rating dialog is shown instead of leaving and the counter restarts at
				// 0. For example, with a check count of 3 and 2 stored exits, 2+1>=3 shows the
				// dialog; with 1 stored exit the count becomes 2 and the activity leaves.
				int userCheckTimes = preferences.getAppExitCheckTimes();
				int appExitTimes = preferences.getAppExitTimes();
				if(appExitTimes + 1 >= userCheckTimes){
					showUserRateDlgWhenExit();
					if(userCheckTimes == 5){//检查次数为5时，将次数重置一下。
						preferences.resetAppExitCheckTimes();
					}
					//有效的退出次数用完了，将退出次数重置
					preferences.setAppExitTimes(0);
					// Consuming Back here keeps the activity open under the dialog; the dialog's
					// own choices decide whether to leave.
					return true;
				}
				//记录一次退出
				preferences.setAppExitTimes(appExitTimes + 1);
			}
			// Leaving is up to gotoLauncher, which keeps the activity while words are read aloud.
			gotoLauncher();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When nothing is playing, the activity finishes. While JcPlayerService.isPlaying is true, it
	 * starts the home screen instead, sending this task to the background with the activity and
	 * its service binding still in place.
	 */
	private void gotoLauncher() {
		if(!JcPlayerService.isPlaying){
			finish();
		}else{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
		}
	}
	
	/**
	 * Delegates thumbnail loading for a local video path to the local-videos fragment.
	 */
	public void setLocalVideoShoot(ImageView view, String path) {
		if(localVideosFragment != null){
			localVideosFragment.loadThumbnail(view, path);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("onStart");
	}


	/**
	 * The flags are handled in a fixed order, so when several are set the last tab jump wins. A
	 * new local file (tab 0) beats a new dub (last tab), which beats a new word (tab 1 or 2).
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("newFanyiResultAdded=" + newFanyiResultAdded + ", newPeiyinFileAdded=" + newPeiyinFileAdded 
				+ ", newLocalFileAdded=" + newLocalFileAdded + ", newFanyiExamResultRefreash=" + newFanyiExamResultRefreash);
		if(newFanyiResultAdded){
			newFanyiResultAdded = false;
			// In LOCAL_AND_PC there is no word list, so new words neither refresh anything nor
			// move the pager.
			if(wordListFragment != null){
				wordListFragment.refreshData();
				if(MyApplication.playerType == PlayerType.LOCAL_AND_WORDS){
					viewPager.setCurrentItem(1, false);
				}else if(MyApplication.playerType == PlayerType.FULL){
					viewPager.setCurrentItem(2, false);
				}
			}
		}
		
		if(newFanyiExamResultRefreash){
			newFanyiExamResultRefreash = false;
			if(wordListFragment != null){
				wordListFragment.reloadExamStatus();
			}
		}
		
		if(newPeiyinFileAdded){
			newPeiyinFileAdded = false;
			if(peiyinListFragment != null){
				peiyinListFragment.refreshList();
				// The dub tab is the last one.
				viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1, false);
			}
		}
		
		if(newLocalFileAdded){
			newLocalFileAdded = false;
			if(localVideosFragment != null){
				localVideosFragment.reloadFromDatabase();
				viewPager.setCurrentItem(0, false);
			}
		}
		
		Logger.debug("getCurrentItem=" + viewPager.getCurrentItem() + ", " + viewPager.getChildCount());
		
	}
	
	
}
