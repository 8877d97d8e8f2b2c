/*
 * Lists each video that has recordings, together with its number of recordings, and opens
 * PeiyinListActivity for one video or for all of them. refreshList reads pairs of video id and
 * count from ClipRecordStore. It then shows either the empty tip or the list with the show-all
 * button. Each row looks up its video in MediaFileDao while it is being bound. Both openings use
 * request code 1, and a result code of 1 reloads the list.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.prefs.ClipRecordStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.ui.BaseFragment;
import com.learn.languages.x.R;

import java.util.List;

public final class PeiyinListFragment extends BaseFragment{
	
	private ClipRecordStore audioRecordDB;
	
	private MediaFileDao playedFileDB;
	
	PeiyinListAdapter adapter;

	private ListView listView;
	private TextView emptyTipsView;
	
	private Button showAllButton;
	
	private View rootView;
	
	private LayoutInflater inflater;
	
	/**
	 * Each pair holds a video id (first) and its number of recordings (second); refreshList
	 * replaces the list, and the adapter reads the field on each call.
	 */
	private List<Pair<Integer, Integer>> fileGroups;
	
    /**
     * The stores are created here, and onResume creates them again if they are null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioRecordDB = new ClipRecordStore(getContext());
        playedFileDB = new MediaFileDao(getContext());

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(audioRecordDB == null){
    		audioRecordDB = new ClipRecordStore(getContext());
    	}
    	if(playedFileDB == null){
    		playedFileDB = new MediaFileDao(getContext());
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        // The root view is inflated once; returning it again skips refreshList, so later updates
        // come only from onActivityResult.
        if ((null != rootView)) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.words_list_frag, null);

        View view = rootView;
        
        emptyTipsView = (TextView) view.findViewById(R.id.emptyTips);
        listView = (ListView) view.findViewById(R.id.listview);
        showAllButton = (Button) view.findViewById(R.id.show_all_danci);
        
        refreshList();
        
        return rootView;
    }
    
	/**
	 * Rebuilds the list from the record store; it returns early until onCreateView has found the
	 * list view.
	 */
	public void refreshList(){
		Logger.debug("refreashData");

		if(audioRecordDB == null ||  playedFileDB == null || listView == null){
			return;
		}
		
		fileGroups = audioRecordDB.getVideoCounts();
		Logger.debug("fileIDAndAudioResultsMap.size = "+fileGroups.size());
		// An empty result hides the show-all button as well, so PeiyinListActivity can then be
		// opened only from a row.
		if (fileGroups == null || fileGroups.size() == 0) {	

			emptyTipsView.setVisibility(View.VISIBLE);
			emptyTipsView.setText(R.string.no_peiyin);
			listView.setVisibility(View.GONE);
			showAllButton.setVisibility(View.GONE);
			
		} else {
			
			emptyTipsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setCacheColorHint(0);
			listView.setDividerHeight(0);
			
			
			// The adapter is created on the first non-empty refresh only; later refreshes notify
			// it, and it reads the new fileGroups through the field.
			if (adapter == null) {
				Logger.debug("222");
				adapter = new PeiyinListAdapter();
				listView.setAdapter(adapter);
			} else {
				Logger.debug("333");
				adapter.notifyDataSetChanged();
			}
			
			showAllButton.setVisibility(View.VISIBLE);
			showAllButton.setText(R.string.all_peiyin);
			
			// The click listener is set again on every refresh; the intent carries no video id, so
			// the activity is opened for all recordings.
			showAllButton.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					
					startActivityForResult(new Intent(getContext(), PeiyinListActivity.class), 1);
				}
			});
			
			Logger.debug("555- "+listView.getAdapter().getCount());

		}
	
	}
	
	@Override
	protected String getFragmentTag() {		
		return "PeiyinListFragment";
	}
	
	final class PeiyinListAdapter extends BaseAdapter {
		
		/**
		 * One row per pair of video id and recording count.
		 */
		@Override
		public int getCount() {
			Logger.debug("fileIDAndAudioResultsMap.size()="+fileGroups.size());
			return fileGroups.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Recycled rows are reused without a holder, so findViewById runs on every bind.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			
			if (convertView == null) { 
				convertView = inflater.inflate(R.layout.item_text_list, null);
			} 
			
			// The id is captured by the row's click listener below, so a click opens this row's
			// video even after the row view is recycled.
			final int videoId = fileGroups.get(position).first;
			final SubtitleSegment subtitle = playedFileDB.findById(videoId);

			TextView textView = (TextView)convertView.findViewById(R.id.top_left);
			textView.setText(subtitle.name);
			
			textView = (TextView)convertView.findViewById(R.id.top_right);
			textView.setText(getString(R.string.peiyin_count) + fileGroups.get(position).second + getString(R.string.ge));

			textView = (TextView)convertView.findViewById(R.id.bottom_left);
			StringBuilder builder = new StringBuilder(getString(R.string.from));
			// fileType 1, 2 and 3 name the source; any other value leaves only the "from" prefix.
			switch (subtitle.fileType) {
			case 1:
				builder.append(getString(R.string.local_videos));
				break;
			case 2:
				builder.append(getString(R.string.zaixian_meiju));
				break;
			case 3:
				builder.append(getString(R.string.pc_meiju));
				break;
			default:
				break;
			}
			textView.setText(builder.toString());
			
			convertView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getContext(), PeiyinListActivity.class).putExtra("video_id", videoId).putExtra("video_name", subtitle.name), 1);										
				}
			});
			
			
			return convertView;
		}


	}
	
	/**
	 * Only request code 1 is handled, and only result code 1 reloads the list; any other result
	 * leaves the list as it is.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode=" + requestCode);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                	refreshList();
                }
                break;
        }
    }
}
