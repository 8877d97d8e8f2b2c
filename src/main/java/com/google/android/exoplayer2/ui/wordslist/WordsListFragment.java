/*
 * A fragment that lists the host media files that have saved translations, one row per file with
 * its word count, under a mini player bar driven by JcPlayerService callbacks. onCreate builds the
 * stores, onCreateView inflates the tree once and wires the buttons, then refreshData loads
 * fileIdCounts and shows either the empty tips or the list through WordsAdapter. Each row resolves
 * its file id to a SubtitleSegment, shows a cover, and offers review, exam and share actions;
 * tapping a row loads its lesson into the player. playingFileId is shared between the row tap
 * handler, getView and onStateChanged to mark the playing row.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.prefs.AlbumHistoryStore;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.demo.activity.MainActivity;
import com.google.android.exoplayer2.demo.parcel.AlbumParcelConverter;
import com.google.android.exoplayer2.demo.imagehttp.CoverUrlRequest;
import com.google.android.exoplayer2.demo.imagehttp.SmartImageView;
import com.google.android.exoplayer2.ui.ListDialog;
import com.google.android.exoplayer2.ui.PlaylistDialog;
import com.google.android.exoplayer2.ui.TranslateDetailActivity;
import com.google.android.exoplayer2.util.AlbumArtCache;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.demo.thumbnail.ThumbnailLoader;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.ui.BaseFragment;
import com.learn.languages.x.R;
import com.learn.languages.x.jcplayer.JcPlayerService;
import com.learn.languages.x.jcplayer.PlaybackListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WordsListFragment extends BaseFragment
    implements PlaybackListener {
  /**
   * Built once and returned again by later onCreateView calls, so the views and listeners are set
   * up only once; callbacks return early while it is still null.
   */
  private View rootView;
  /**
   * Kept from onCreateView so that WordsAdapter.getView can inflate rows; it must be set before
   * the adapter draws.
   */
  private LayoutInflater inflater;
  /**
   * Package-visible so ShowExamDialogListener can read it; it is made in onCreate and made again
   * in onResume if it is null.
   */
  FanyiResultStore fanyiDB;
  private ListView listView;
  private View emptyTipsView;
  WordsAdapter adapter;
  private Button showAllButton;
  private MediaFileDao playedFileDB;
  private View controlLayout;
  private View examLayout;
  private TextView countText;
  /**
   * Exam stats per host file id, filled the first time a file's exam menu opens and emptied by
   * reloadExamStatus so the next menu reads the store again.
   */
  private Map<Integer, int[]> examScoreCache = new HashMap<Integer, int[]>();
  /**
   * Adapter data: at position i, first is the file id and second is the word count shown in the
   * row; getCount returns its size, so refreshData must set it before the list draws.
   */
  private List<Pair<Integer,Integer>> fileIdCounts; //总数大于0的fileID的词条数
  /**
   * Database id of the word last passed to onWordChanged; OpenDetailListener sends it to the
   * detail screen.
   */
  int fanyiDbId;
  /**
   * Scopes the store queries; it comes from the "host_file_type" argument, and a missing or
   * non-positive value becomes 1.
   */
  private int fileType;
  private List<Integer> cuotiIds;
  private AppPreferences preferences;
  private ImageView playPauseButton;
  private TextView firstLineText;
  private TextView secondLineText;
  /**
   * -1 means no row shows the playing marker; a row tap sets it to that row's file id, and the
   * Stop state resets it.
   */
  private int playingFileId = -1;
  private PlaylistDialog playListDialog;
  private SmartImageView albumArtHigh;
  private ImageView albumArtLow;

  /**
   * Assumes the host activity is a MainActivity; the service can be null, so every caller checks
   * before use.
   */
  private JcPlayerService getPlayerService() {
    return ((MainActivity)getActivity()).getMusicService();
  }
  /**
   * Rebuilds any store or preferences object that is null; objects made in onCreate are kept.
   */
  @Override public void onResume() {
    super.onResume();
    if ( null == fanyiDB) {
      fanyiDB = new FanyiResultStore(getContext());
    }
    if ( null == playedFileDB) {
      playedFileDB = new MediaFileDao(getContext());
    }
    if ( preferences == null) {
      preferences = new AppPreferences(getContext());
    }
  }

  /**
   * Only redraws rows from the current fileIdCounts; it does not query the store again, which only
   * refreshData does.
   */
  public void refreshList() {
    Logger.debug("notifyDataSetChanged");
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fanyiDB = new FanyiResultStore(getContext());
    playedFileDB = new MediaFileDao(getContext());
    preferences = new AppPreferences(getContext());
  }
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent,
      Bundle savedInstanceState) {
    this.inflater = inflater;
    // On a second call the cached tree comes back as is, skipping the lookups, the listeners and
    // refreshData.
    if (null != rootView) {
      return rootView;
    }
    rootView = inflater.inflate(R.layout.words_list_frag, null);
    // The fragment must be created with arguments; a missing key or a value of 0 or below gives
    // type 1, e.g. 0 becomes 1.
    fileType = getArguments().getInt("host_file_type",0);
    if ( fileType <= 0)
      fileType = 1;
    controlLayout = rootView.findViewById(R.id.layout_ctrl);
    emptyTipsView = rootView.findViewById(R.id.emptyTips);
    listView = (ListView) rootView.findViewById(R.id.listview);
    showAllButton = (Button) rootView.findViewById(R.id.show_all_danci);
    showAllButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Request code 1 pairs with onActivityResult, which reloads the list only when the result
        // code is also 1.
        startActivityForResult(new Intent(getContext(), WordListActivity.class)
            .putExtra("host_file_name", getString(R.string.all_danci)).putExtra("host_file_type", fileType), 1);
      }
    });
    examLayout = rootView.findViewById(R.id.layout_exam);
    countText = (TextView) rootView.findViewById(R.id.danci_count);
    rootView.findViewById(R.id.huizong).setOnClickListener(new ShowExamDialogListener(this));
    rootView.findViewById(R.id.play_list).setOnClickListener(controlClickListener);
    playPauseButton = (ImageView)rootView.findViewById(R.id.play_pause);
    playPauseButton.setEnabled(true);
    playPauseButton.setOnClickListener(controlClickListener);
    firstLineText = (TextView) rootView.findViewById(R.id.first_line);
    secondLineText = (TextView) rootView.findViewById(R.id.second_line);
    albumArtHigh = (SmartImageView) rootView.findViewById(R.id.album_art_h);
    albumArtLow = (ImageView) rootView.findViewById(R.id.album_art_l);
    // Clicks that reach the root view open the detail screen for the word last reported by
    // onWordChanged.
    rootView.setOnClickListener(new OpenDetailListener(this));

    // Runs last because it reads every view found above; before this point listView is null and
    // refreshData would do nothing.
    refreshData();
    return rootView;
  }

  /**
   * Handles both the play/pause and the playlist buttons, chosen by view id; it is built with the
   * instance, so it already exists when onCreateView attaches it.
   */
  private final View.OnClickListener controlClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.play_pause:
          if ( getPlayerService() != null) {
            getPlayerService().toggleAudioOperation();
          }
          break;
        case R.id.play_list:
          if ( getPlayerService() != null) {
            // Kept in a field so onWordChanged can refresh the dialog while it is showing.
            playListDialog = new PlaylistDialog(getContext(), getPlayerService(), WordsListFragment.this);
            playListDialog.show();
          }
          break;
      }
    }
  };



  /**
   * Clears the cached per-file scores so each file's next exam menu reads fresh stats, then
   * queries cuotiIds again and redraws the rows.
   */
  public void reloadExamStatus(){
    examScoreCache.clear();
    cuotiIds = fanyiDB.getUnexamHostFileIds("en", "zh", fileType);
    Logger.debug("examHasCuotiIDs=" + cuotiIds);
    if ( adapter != null){
      adapter.notifyDataSetChanged();
    }
  }
  /**
   * Needs both stores and listView; if called before onCreateView has found the list, it returns
   * without doing anything.
   */
  public void refreshData(){
    Logger.debug("refreashData");
    if ( fanyiDB == null || playedFileDB == null) return;
    if ( listView == null) return;
    fileIdCounts = fanyiDB.getHostFileCounts("en", "zh",fileType);
    cuotiIds = fanyiDB.getUnexamHostFileIds("en", "zh", fileType);
    Logger.debug("examHasCuotiIDs=" + cuotiIds);
    Logger.debug("fileIDAndFanyiResultsMap.size = " + fileIdCounts.size());

    // With no files, only the empty tips stay visible, the player bar is hidden as well, and the
    // method returns before any adapter work.
    if ( fileIdCounts == null || fileIdCounts.size() == 0 ){
      emptyTipsView.setVisibility(View.VISIBLE);
      controlLayout.setVisibility(View.GONE);
      examLayout.setVisibility(View.GONE);
      listView.setVisibility(View.GONE);
      showAllButton.setVisibility(View.GONE);
      return;
    } else {
      emptyTipsView.setVisibility(View.GONE);
      showAllButton.setVisibility(View.VISIBLE);
      examLayout.setVisibility(View.VISIBLE);
      // The total counts every en-to-zh word, not only those of fileType; the second argument is
      // today's count taken from preferences.
      countText.setText(getString(R.string.my_danci_count, fanyiDB.getWordsCount("en", "zh"), preferences.getTodayDanciCount()));
    }
    listView.setVisibility(View.VISIBLE);
    listView.setCacheColorHint(0);
    listView.setDividerHeight(0);
    // The adapter is created on the first load only; later loads just notify it. The first load
    // also posts a second redraw one second later.
    if (adapter == null){
      adapter = new WordsAdapter();
      listView.setAdapter(adapter);
      listView.postDelayed(new Runnable() {
        @Override public void run() {
          adapter.notifyDataSetChanged();
        }
      }, 1000);
    } else {
      Logger.debug("333");

      adapter.notifyDataSetChanged();
    }
    // The adapter is never null here, because both branches above leave one set on the list.
    Logger.debug("555- " + listView.getAdapter().getCount());
  }


  @Override protected String getFragmentTag() {
    return "WordListFragment";
  }

  /**
   * The cover changes only when a capture path exists and the cache returns images; entry 1 then
   * fills the low view and the high view is hidden. Otherwise the previous cover stays.
   */
  @Override public void onWordChanged(FanyiResultFromEnToZh fanyiResult) {
    if ( rootView == null) return;
    controlLayout.setVisibility(View.VISIBLE);
    if ( playListDialog != null && playListDialog.isShowing()) {
      playListDialog.refresh();
    }
    fanyiDbId = fanyiResult.dbID;
    firstLineText.setText(fanyiResult.query);
    secondLineText.setText(fanyiResult.showText);
    if ( fanyiResult.videoCapturePath != null) {
      Bitmap[] images = AlbumArtCache.getInstance().getOrFetch(fanyiResult.videoCapturePath);

      if ( images != null) {
        albumArtHigh.setVisibility(View.GONE);
        albumArtLow.setVisibility(View.VISIBLE);
        albumArtLow.setImageBitmap(images[1]);
      }
    }
  }

  /**
   * A null or empty subtitle leaves the current second line as it is.
   */
  @Override public void onNickNameChanged(String subtitle) {
    if (rootView != null && !TextUtils.isEmpty(subtitle)) {
      secondLineText.setText(subtitle);
    }

  }

  /**
   * Play shows the pause icon, and Pause and Buffering show the play icon. Stop hides the bar and
   * clears playingFileId, then redraws so no row keeps the playing marker.
   */
  @Override public void onStateChanged(JcPlayerService.PlayStatus playStatus) {
    if (rootView == null) return;
    switch (playStatus) {
      case Play:
        controlLayout.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.minibar_btn_pause);
        break;
      case Pause:
      case Buffering:
        controlLayout.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.minibar_btn_play);
        break;
      case Stop:
        controlLayout.setVisibility(View.GONE);
        playingFileId = -1;
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        break;
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.debug("requestCode="+requestCode);
    // Request code 1 is used for the all-words screen, the review screen and the mistake review;
    // all three reload the list here when they return result 1.
    if ( requestCode == 1 && resultCode == 1){ //从复习页面返回
      refreshData();
    }
  }

  /**
   * One row per entry of fileIdCounts; it reads the fragment's fields directly, so it always draws
   * the current list, marker and stores.
   */
  final class WordsAdapter extends BaseAdapter {
    WordsAdapter(){

    }
    @Override public int getCount() {
      Logger.debug("fileIDAndFanyiResultsMap.size()="+fileIdCounts.size());

      //注意，总的数量应该是文件数量。而一个文件下可能有多个Fanyi
      return fileIdCounts.size();
    }

    /**
     * Rows have no item objects or stable ids: every position gives null and 0.
     */
    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_word_frag, null);
      }
      // Captured by the click listeners below, so each listener acts on the file of the row as it
      // was when last drawn.
      int fileId = fileIdCounts.get(position).first;
      Logger.debug("pos="+position + ", playedFileDBID=" + fileId);
      // Used without a null check: every file id in fileIdCounts must exist in playedFileDB, or
      // this row throws.
      final SubtitleSegment segment = playedFileDB.findById(fileId);
      ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_cover);
      // A recycled row drops the cover of the file it showed before.
      imageView.setImageDrawable(null);
      int playedFileType = segment.fileType;
      String imgPath = segment.fileId;
      Logger.debug("videoType="+playedFileType);
      // Type 1 loads a thumbnail from segment.uri, and type 2 loads an album cover; any other type
      // leaves the image cleared above.
      switch (playedFileType ) {
        case 1: //本地媒体文件,meaning为path
          ThumbnailLoader tmp = ThumbnailLoader.getInstance(
              getContext(),getResources().getDimensionPixelSize(R.dimen.thumbail_img_width));
          tmp.loadThumbnail(segment.uri, imageView);

          break;

        case 2:
          //获取海报
          //text 的第一段为 albumID

          String tmp2[] = imgPath.split("-");
          // For example, "123-4" splits into ["123", "4"] and looks up album 123; a string that
          // does not split into exactly two parts gets no cover.
          Logger.debug("tmp="+tmp2.length);

          if ( tmp2 != null && tmp2.length == 2){

            // Any failure here, such as a bad number, a missing album or a failed image load, is
            // logged, and the row keeps an empty cover.
            try {
              AlbumHistoryStore albumHistoryStore = new AlbumHistoryStore(getContext());
              HttpAlbumProgress albumProgress = albumHistoryStore.getAlbumByAid(Integer.parseInt(tmp2[0]));
              HttpVideoAlbum album = HttpVideoAlbum.CREATOR.createFromParcel(AlbumParcelConverter.toParcel(albumProgress.data));
              Logger.debug("album.cover="+album.cover);
              Bitmap img = CoverUrlRequest.loadBitmap(getContext(), album.cover);
              Logger.debug("bitmap="+img);

              if ( img != null) {
                Bitmap scaleImg = AppUtils.cropToSquare(img);
                imageView.setImageBitmap(scaleImg);
              }
            } catch (Throwable e){
              Logger.debug(e.getMessage(), e);
            }
          }
          break;
      }

      View imgPlayingView = convertView.findViewById(R.id.playing);
      // Only the row whose file id equals playingFileId shows the marker; INVISIBLE keeps its
      // space, so the rows stay aligned.
      if ( playingFileId == fileId){
        imgPlayingView.setVisibility(View.VISIBLE);
      }  else {
        imgPlayingView.setVisibility(View.INVISIBLE);
      }
      TextView titleView = ((TextView) convertView.findViewById(R.id.title));
      titleView.setText(segment.name);
      TextView contentText = ((TextView) convertView.findViewById(R.id.content));
      // For example, a type 2 file with 12 words reads as the "from" label, the online label, four
      // spaces, then the count label and 12; a type outside 1 to 3 adds no type label.
      StringBuilder stringBuilder = new StringBuilder(getString(R.string.from));
      switch (segment.fileType) {
        case 1:
          stringBuilder.append(getString(R.string.local_videos));
          break;
        case 2:
          stringBuilder.append(getString(R.string.zaixian_meiju));
          break;
        case 3:
          stringBuilder.append(getString(R.string.pc_meiju));
          break;
      }
      stringBuilder.append("    ").append(getString(R.string.danci_count) + fileIdCounts.get(position).second);
      contentText.setText(stringBuilder.toString());
      //更多操作按钮监听器
      convertView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

          // The order of these options matches cases 0 to 3 of the switch below.
          String[] options = new String[]{getString(R.string.review), getString(R.string.danci_exam), getString(R.string.share_to)+getString(R.string.weixin_circle), getString(R.string.share_to)+getString(R.string.weixin_fr)};
          AppUtils.showOptionsDialog(getContext(), segment.name, options, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              switch( which){
                case 0: //复习
                  // Request code 1 makes onActivityResult reload the list when the review screen
                  // returns result 1.
                  startActivityForResult( new Intent(getContext(), WordsTimelineListActivity.class)
                      .putExtra("host_file_name", segment.name)
                      .putExtra("host_file_id", fileId), 1);
                  Logger.debug("playedFileDBID="+fileId+", query="+ segment.lastDanci);
                  break;
                case 1: //考试
                  StatService.onEvent(getContext(), "word_exam","word_exam");
                  // A cache hit skips the store; on a miss the store is queried, and a non-null
                  // result is cached below.
                  int scores[] = examScoreCache.get(fileId);
                  if ( scores == null) {
                    scores = fanyiDB.getExamStats("en", "zh", fileType, fileId);
                  }

                  // The array needs at least 10 entries, since index 9 is read as the mistake
                  // count. Each exam line formats index 0 together with one of indices 1 to 4;
                  // note that English-to-Chinese uses index 2 and Chinese-to-English uses index 1.
                  if ( scores != null) {
                    examScoreCache.put(fileId, scores);
                    String options[] = new String[5];
                    options[0] = getString(R.string.eng_to_chin) + " " + getString(R.string.wanchengdu, scores[2], scores[0]);
                    options[1] = getString(R.string.chin_to_eng) + " " + getString(R.string.wanchengdu,scores[1], scores[0]);
                    options[2] = getString(R.string.voice_to_chin) + " " + getString(R.string.wanchengdu,scores[3], scores[0]);
                    options[3] = getString(R.string.quanpin_exam) + " " + getString(R.string.wanchengdu, scores[4], scores[0]);
                    final int cuotiCount = scores[9];
                    options[4] = getString(R.string.cuoti, cuotiCount);
                    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                      @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                          long id) {
                        //下次考试，强制刷新状态
                        try {
                          Class mainActClazz = Class.forName("com.google.android.exoplayer2.demo.activity.MainActivity");
                          Field newFanyiExamResultRefreashField = mainActClazz.getDeclaredField("newFanyiExamResultRefreash");
                          newFanyiExamResultRefreashField.setAccessible(true);
                          newFanyiExamResultRefreashField.setBoolean(null, true);
                        } catch (Throwable e){
                          Logger.error(e.getMessage(),e);
                        }

                        // Positions 0 to 2 open ExamWordsActivity and differ only in exam_column;
                        // position 3 opens ExamQuanpinActivity. All of them send host_file_type 1.
                        switch (position) {
                          case 0:
                            StatService.onEvent(getContext(), "exam_eng_chi","exam_eng_chi");
                            startActivity(new Intent(getContext(), ExamWordsActivity.class).putExtra("from", "en")
                                .putExtra("to", "zh").putExtra("host_file_type", 1).
                                    putExtra("host_file_id", fileId).putExtra("exam_column", "exam_e_c"));
                            break;
                          case 1:
                            StatService.onEvent(getContext(), "exam_chi_eng","exam_chi_eng");
                            startActivity(new Intent(getContext(), ExamWordsActivity.class).putExtra("from", "en")
                                .putExtra("to", "zh").putExtra("host_file_type", 1).
                                    putExtra("host_file_id", fileId).putExtra("exam_column", "exam_c_e"));
                            break;
                          case 2:
                            StatService.onEvent(getContext(), "exam_voice_chi","exam_voice_chi");
                            startActivity(new Intent(getContext(), ExamWordsActivity.class).putExtra("from", "en")
                                .putExtra("to", "zh").putExtra("host_file_type", 1).
                                    putExtra("host_file_id", fileId).putExtra("exam_column", "exam_v_c"));
                            break;
                          case 3:
                            StatService.onEvent(getContext(), "exam_quanpin","exam_quanpin");
                            startActivity(new Intent(getContext(), ExamQuanpinActivity.class).putExtra("from", "en")
                                .putExtra("to", "zh").putExtra("host_file_type", 1).
                                    putExtra("host_file_id", fileId));
                            break;
                          case 4:
                            // With no mistakes the entry opens nothing, although the flag above
                            // has already been set.
                            if ( cuotiCount == 0) return;
                            StatService.onEvent(getContext(), "word_cuoti","word_cuoti");
                            startActivityForResult(new Intent(getContext(), TranslateDetailActivity.class)
                                .putExtra("view_all", true)
                                .putExtra("review_cuoti", true).putExtra("host_file_type", 1).putExtra("host_file_id", fileId)
                                .putExtra("from", "en").putExtra("to", "zh"), 1);

                            break;
                        }
                      }
                    };

                    ListDialog.showListDialog(getActivity(), null, options, listener);
                  } else {
                    // Returns before the dismiss at the end, so the options dialog stays open when
                    // no stats are found.
                    return;
                  }
                  break;
                case 2:
                  // The integer picks the share target that matches the label built in options[2]
                  // or options[3].
                  AppUtils.shareToWeixin(getContext(), 2, fileId);
                  break;
                case 3:
                  AppUtils.shareToWeixin(getContext(), 1, fileId);
                  break;
              }
              // Closes the options dialog after any choice except the null-stats exam path above.
              dialog.dismiss();
            }
          });
        }
      });

      //单击监听器
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the row that is already playing does nothing.
          if ( playingFileId == fileId){
            return;
          }
          // The network check comes first, so an offline tap leaves both the marker and the player
          // unchanged.
          if (!AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getActivity(), R.string.second_query_network_unavailable_hint, Toast.LENGTH_SHORT).show();
            return;
          }

          if ( getPlayerService() != null) {
            // The row is marked before the lesson id is checked, so a segment id of 0 or below
            // still moves the marker even though no lesson loads.
            playingFileId = fileId;
            WordsAdapter.this.notifyDataSetChanged();

            StatService.onEvent(getContext(), "listen_word_list_click", "listen_word_list_click");
            int lessonId = segment.id;
            Logger.debug("fileID=" + lessonId);
            if (lessonId > 0 && getPlayerService() != null) {
              getPlayerService().loadLesson(lessonId);
            }
          }
        }
      });
      return convertView;
    }
  }
}
