/*
 * Lists recorded dub clips from ClipRecordStore: the valid clips of one video when a positive
 * video_id extra is given, otherwise every clip. Tapping a row tries to replay the clip over its
 * source video in PlayerActivity, choosing the route by the segment's fileType: a readable local
 * file, an online album restored from stored album history, or a file found on the configured FTP
 * server. If no route launches, it falls back to PlayAudioActivity with the recording alone. A
 * result of 1 from that screen reloads the list and sets needsRefresh, which makes both exits
 * return result 1 to the caller.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.bean.HttpVideo;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.bean.PlayRecord;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.demo.parcel.AlbumParcelConverter;
import com.google.android.exoplayer2.prefs.AlbumHistoryStore;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.prefs.ClipRecordStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.FtpClient;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

import java.io.File;

import org.apache.commons.net.ftp.FTPFile;
import java.util.ArrayList;
import java.util.List;

public class PeiyinListActivity extends BaseActivity{
	
	private LayoutInflater inflater;
	/**
	 * audioDao yields the PlayRecords, videoDao maps each record's videoId to its SubtitleSegment,
	 * and albumDao holds the serialized online albums.
	 */
	private ClipRecordStore audioDao;
	private MediaFileDao videoDao;
	private AlbumHistoryStore albumDao;
	private List<PlayRecord> audios;
	private ListView listView;
	
	/**
	 * A value of 0, which is also the default for a missing extra, means every clip is listed.
	 */
	private int videoId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peiyin_list);
		inflater = LayoutInflater.from(getApplicationContext());
		audioDao = new ClipRecordStore(getApplicationContext());
		videoDao = new MediaFileDao(getApplicationContext());
		albumDao = new AlbumHistoryStore(getApplicationContext());
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button mirrors onKeyDown: result 1 is set only after the audio screen
				// reported a change.
				if(needsRefresh){
					Logger.debug("parentRereashData");
					setResult(1, null);
				}
				finish();
			}
		});
		videoId = getIntent().getIntExtra("video_id", 0);
		String videoName = getIntent().getStringExtra("video_name");
		TextView titleBtn = (TextView) findViewById(R.id.title_btn);
		if(videoId > 0){
			titleBtn.setText(videoName);
		}else{
			titleBtn.setText(getString(R.string.peiyin_list));
		}
		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		loadAudios();
	}


	/**
	 * Re-queries into a new list assigned to the audios field. The adapter reads that field on
	 * every call, so notifyDataSetChanged is enough to show it. The adapter is created on the
	 * first call only.
	 */
	private void loadAudios() {
		if(videoId > 0) {
			audios = audioDao.getValidClips(videoId);
		}else{
			audios = audioDao.getAllClips();
		}
		Logger.debug("audios.size = " + audios.size());
		if(adapter == null){
			adapter = new AudioAdapter();
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
			Logger.debug("getCount=" + listView.getAdapter().getCount());
		}
	}


	AudioAdapter adapter;
	
	/**
	 * getItem and getItemId return fixed placeholders; rows are read by position straight from
	 * audios.
	 */
	final class AudioAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			Logger.debug("audios.size()=" + audios.size());
			return audios.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every text, image and click listener below is set
			// again, so no data from an earlier row remains.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_text_list, null);
			}
			final PlayRecord record = audios.get(position);
			int fileId = record.videoId;
			final SubtitleSegment segment = videoDao.findById(fileId);
			TextView textLeftTop = (TextView) convertView.findViewById(R.id.top_left);
			textLeftTop.setText(segment.name);
			TextView bottomLeft = (TextView) convertView.findViewById(R.id.bottom_left);
			StringBuilder ss = new StringBuilder(getString(R.string.shichang));
			String formatDuration = "";
			// The duration is shown only when end is after start. Otherwise the label keeps just
			// its prefix and an empty duration is passed on.
			if(record.endTime > record.startTime){
				formatDuration = AppUtils.formatDuration(record.endTime - record.startTime);
				ss.append(formatDuration);
			}
			bottomLeft.setText(ss.toString());
			TextView bottomRight = (TextView) convertView.findViewById(R.id.bottom_right);
			bottomRight.setText(AppUtils.formatRelativeTime(getApplicationContext(), record.recordTime));
			ImageView play = (ImageView) convertView.findViewById(R.id.img);
			play.setVisibility(View.VISIBLE);
			play.setImageResource(R.drawable.float_video_play_normal);
			
			final String duration = formatDuration;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Becomes true once PlayerActivity has been started; while false, the
					// audio-only fallback runs at the end.
					boolean await = false;
					int index = segment.fileType;
					// The fileType picks the route: 1 is a local file path, 2 an online album
					// video, and 3 an FTP URI. These match the video_type extras sent to
					// PlayerActivity.
					if(index == 1){//影片原始路徑
						String path = segment.uri;
						File file = new File(path);
						// Only a file that exists, is readable and is non-empty is played;
						// anything else falls through to the fallback.
						if(file.exists() && file.canRead() && file.length() > 0){
							Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
							intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
							intent.putExtra("video_id", segment.fileId);
							intent.putExtra("video_type", 1);
							intent.putExtra("video_name", segment.name);
							intent.putExtra("review_peiyin_path", record.path);
							intent.putExtra("review_peiyin_start", record.startTime);
							intent.putExtra("review_peiyin_end", record.endTime);
							intent.setData(Uri.parse(path));
							startActivity(intent);
							await = true;
						}
					}else if(index == 2){
						boolean networkAvailable = AppUtils.isNetworkAvailable(getApplicationContext());
						int order = -1;
						String videoID = segment.fileId;
						// The fileId has the form album-order. For example, "12-3" loads album 12
						// from history, rebuilds it from its stored blob, and maps order 3 to a
						// list position through indexOfVideo. Any failure along the way, such as
						// no album, a non-number or a missing dash, ends in the catch with order
						// -1.
						String [] vidAndOrder = videoID.split("-");
						int vid = -1;
						List<HttpVideo> data = null;
						try {
							vid = Integer.parseInt(vidAndOrder[0]);
							HttpAlbumProgress album = albumDao.getAlbumByAid(vid);
							String blob = album.data;
							HttpVideoAlbum videoAlbum = HttpVideoAlbum.CREATOR.createFromParcel(AlbumParcelConverter.toParcel(blob));
							data = videoAlbum.videos;
							order = Integer.parseInt(vidAndOrder[1]);
							order = AppUtils.indexOfVideo(data, order);
						} catch (Throwable e) {
							e.printStackTrace();
							order = -1;
						}
						
						Logger.debug("order=" + order + ", videoID=" + videoID + ", videos=" + data);
						// Launching needs the network, a non-empty video list and a found
						// position; otherwise the fallback runs.
						if(networkAvailable && data != null && data.size() > 0 && order >= 0){
							Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
							intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
							intent.putExtra("album_id", data.get(0).albumID);
							intent.putExtra("video_id", segment.fileId);
							intent.putExtra("video_order", order);
							intent.putExtra("video_type", 2);
							intent.putExtra("video_name", segment.name);
							intent.putParcelableArrayListExtra("httpvideos", (ArrayList<HttpVideo>) data);
							intent.putExtra("review_peiyin_path", record.path);
							intent.putExtra("review_peiyin_start", record.startTime);
							intent.putExtra("review_peiyin_end", record.endTime);
							startActivity(intent);
							await = true;
						}
					}else if(index == 3){
						AppPreferences preferences = new AppPreferences(getApplicationContext());
						String address = preferences.getFtpServerAddress();
						// The port stays 0 if the stored text is not a number, and a port of 0
						// skips the FTP route.
						int port = 0;
						try {
							port = Integer.parseInt(preferences.getFtpPort());
						} catch (Throwable e) {
							e.printStackTrace();
						}
						if(!TextUtils.isEmpty(address) && port > 0){
							boolean anonymous = preferences.isFtpAnonymous();
							// In anonymous mode the stored user name and password are not used.
							FtpClient client = FtpClient.create(getApplicationContext(), address, port, anonymous ? "anonymous" : preferences.getFtpUsername(), anonymous ? "a@a.com" : preferences.getFtpPassword());
							if(client != null){
								try {
									// Connects only when no view client exists yet; the second
									// check confirms that a connection is actually there.
									if(client.getViewClient() == null)
										client.connect(false, null);
									if(client.getViewClient() != null){
										String videoID = segment.fileId;
										Uri uri = Uri.parse(videoID);
										String path = uri.getPath();
										// For an FTP fileId with path /a/b/c.mp4, this lists /a/b
										// and looks for an entry named c.mp4. The listed size
										// becomes ftp_file_length, and the first match ends the
										// loop.
										String dirPath = path.substring(0, path.lastIndexOf("/"));
										Logger.debug("path=" + path + ", dir=" + dirPath);
										for(FTPFile file : client.listFiles(dirPath)){
											String name = file.getName();
											if(name.equals(uri.getLastPathSegment())){
												Intent intent = new Intent(getApplicationContext(), PlayerActivity.class).setData(uri)
														.putExtra("video_type", 3)
														.putExtra("video_id", videoID)
														.putExtra("video_name", uri.getLastPathSegment())
														.putExtra("ftp_file_length", file.getSize());
												intent.putExtra("review_peiyin_path", record.path);
												intent.putExtra("review_peiyin_start", record.startTime);
												intent.putExtra("review_peiyin_end", record.endTime);
												startActivity(intent);
												await = true;
												break;
											}
										}
									}
								} catch (Throwable e) {
									Logger.error(e.getMessage(), e);
								}
							}
						}
					}
					// Request code 1 here is the one onActivityResult checks for.
					if(!await){
						Intent intent = new Intent(getApplicationContext(), PlayAudioActivity.class)
						.putExtra("video_name", segment.name)
						.putExtra("video_path", record.path)
						.putExtra("video_duration", duration);
						startActivityForResult(intent, 1);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Once set, it stays true for the rest of this activity's life.
	 */
	boolean needsRefresh = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1 from the audio screen means its clips changed; the list is reloaded and
		// the change is remembered for the caller.
		if(requestCode == 1 && resultCode == 1){
			loadAudios();
			needsRefresh = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("keyCode=" + keyCode);
		// The result is set before super handles Back and finishes, so the caller receives it.
		if(keyCode == KeyEvent.KEYCODE_BACK && needsRefresh){
			Logger.debug("parentRereashData");
			setResult(1, null);
		}
		return super.onKeyDown(keyCode, event);
	}
}
