/*
 * Runs word-dictation audio playback as an Android service: loadLesson turns a book's words into
 * per-word clip sequences (word pronunciation, spelled letters, meaning, optional example
 * sentence) and starts them. play(JcAudio) plays one clip at a time with MediaPlayer, and
 * onCompletion waits that clip's delay, then plays the next clip or moves to the next word,
 * wrapping at the list's end. Missing clip files are fetched by DownloadTask on one background
 * thread, which posts the finished path to the handler so that playback waiting on it resumes.
 * Calls, audio focus, notification actions and bound clients drive play, pause and word changes,
 * and state and word changes go out to the static listener list.
 */
package com.learn.languages.x.jcplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.demo.MyApplication;
import com.google.android.exoplayer2.util.AppUtils;
import com.baidu.a.TranslateApi;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JcPlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
	
	/**
	 * Static, so it is shared by every instance of the service and by clients that register before
	 * the service is created.
	 */
	private static List<PlaybackListener> listeners = new ArrayList<>();
    /**
     * Set true once a clip starts or resumes and false only by stop(); pause() leaves it
     * unchanged.
     */
    public static boolean isPlaying = false;
	
	private LocalBinder binder;
	private MediaPlayer mediaPlayer;
	
	private Context context;
	private AppPreferences preferences;
	private MediaFileDao playedFileDB;
	
	/**
	 * Id of the loaded book; 0 before any load and after onDestroy, so a later loadLesson with a
	 * real id always reloads.
	 */
	private int bookId;
	/**
	 * A pool of one thread, so downloads run one after another in queue order, and retries join
	 * the end of the queue.
	 */
	private ExecutorService executor;

    private JcAudio lastAudio;
	
	private TelephonyManager telephonyManager;
    
    private MediaNotificationManager notificationManager;
    private PlaybackNotifier playbackNotifier;
	
	/**
	 * Created during service construction with no looper argument, so it runs on the main thread;
	 * DownloadTask sends what 1 with the finished file's absolute path as obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1 : {
					String filePath = String.valueOf(msg.obj);
					Logger.debug("handler toPlayAudioPath="+toPlayAudioPath+", filePath="+filePath);
					if(!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(toPlayAudioPath) && filePath.equals(toPlayAudioPath) && MyApplication.isDebug
							&& currentJcAudio != null && currentJcAudio.paths.size() > 0){
                        Logger.debug("toPlayAudioPath currentJcAudio.paths[0]="+currentJcAudio.paths.get(0));
                    }
					// A finished download resumes playback only when it is the clip of the current
					// word that play() is waiting for. Downloads of other clips, or of words the
					// user has moved past, are ignored.
					if(!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(toPlayAudioPath) && filePath.equals(toPlayAudioPath)
							&& currentJcAudio != null && currentJcAudio.index < currentJcAudio.paths.size() && currentJcAudio.paths.get(currentJcAudio.index).first.equals(toPlayAudioPath)){
						//等待的文件已下载完成，继续播放
						play(currentJcAudio);
					}

					break;
				}
				default : {
					break;
				}
			}
		}
	};
	/**
	 * Pause, Play and Stop are set in this code; Buffering is only the starting value and what
	 * listeners are told while a clip file is missing.
	 */
	private PlayStatus playStatus = PlayStatus.Buffering;

    /**
     * Path of the clip play() found missing and is waiting for; cleared when that path is later
     * played.
     */
    private String toPlayAudioPath;

    /**
     * While true, play(JcAudio) does nothing, so delayed next-clip runs, download completions and
     * auto-advance cannot restart playback after a pause; only user-facing actions clear it.
     */
    private boolean paused = false;

    private boolean pausedByCall = false;
	private PhoneStateListener phoneStateListener = new PhoneStateListener(){
		@Override
		public final void onCallStateChanged(int state, String incomingNumber){
            Logger.debug("onCallStateChanged state="+state+", incomingNumber="+incomingNumber);
			if (state == TelephonyManager.CALL_STATE_RINGING){
                // ORed with the previous value so a second call event (ringing then off-hook) does
                // not clear the flag after the first pause already changed playStatus to Pause.
                pausedByCall =  playStatus == PlayStatus.Play || pausedByCall;
                pause();
			}else if (state == TelephonyManager.CALL_STATE_OFFHOOK){
                pausedByCall =  playStatus == PlayStatus.Play || pausedByCall;
                pause();
            }else if(state == TelephonyManager.CALL_STATE_IDLE){
                if(pausedByCall){
                    pausedByCall = false;
                    // play() clears paused, so playback resumes from the current word after the
                    // call ends.
                    play();
                }
			}
		}
	};

    AudioManager audioManager;
    private boolean pausedByFocus = false;
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener(){
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.debug("focusChange="+focusChange);
            if(focusChange == AudioManager.AUDIOFOCUS_LOSS){//完全失去焦点
                // Same sticky OR as for calls: a repeated loss keeps the record that playback had
                // been running.
                pausedByFocus = (playStatus == PlayStatus.Play) || pausedByFocus;
                pause();

            }else if(focusChange == AudioManager.AUDIOFOCUS_GAIN){//获得焦点
                if(pausedByFocus){
                    pausedByFocus = false;
                    play();
                }
            }
        }
    };

    /**
     * One JcAudio per word of the loaded book, in store order; the current word is matched against
     * it by query text.
     */
    List<JcAudio> playlist = new ArrayList<JcAudio>();

    /**
     * Ignores a listener that is already registered, so each gets one callback per event.
     */
    public static void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PlaybackListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    /**
     * Requests music focus, then starts at the word last listened to in this book, or at the first
     * word when none is saved or it is no longer in the list. Example: saved word "cat" at
     * position 4 starts at playlist.get(4). It reads playlist.get(index), so the playlist needs at
     * least one entry.
     */
    private void startPlaylist(){

        if(audioManager == null){
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }

        //取得焦点
        Logger.debug("Request audio focus");
        int r = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger.debug("Request audio focus result="+r);

        //恢复上次播放的单词

        JcAudio firstJcAudio = null;
        int index = 0;
        String lastWord = playedFileDB.getListenLastWord(bookId);

        if(!TextUtils.isEmpty(lastWord)){
            for(int i = 0; i < playlist.size(); i++){
                if(playlist.get(i).fanyiResult.query.equals(lastWord)){
                    index = i;
                    break;
                }
            }
        }

        firstJcAudio = playlist.get(index);
        play(firstJcAudio);

        for(PlaybackListener listener:listeners){
            listener.onWordChanged(firstJcAudio.fanyiResult);
        }
    }

	@Override
	public void onCreate() {
        super.onCreate();
		Logger.debug("onCreate");
		// Application context is kept for the media player and downloads so they are not tied to
		// this service object.
		context = getApplicationContext();
		preferences = new AppPreferences(context);
        playedFileDB = new MediaFileDao(context);
		binder = new LocalBinder();
		executor = Executors.newFixedThreadPool(1);

		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

        try {
            notificationManager= new MediaNotificationManager(this);
            // Added directly, bypassing addListener's duplicate check; onDestroy removes it again.
            listeners.add(notificationManager);
        } catch (RemoteException e) {
            Logger.error("Could not create a MediaNotificationManager", e);
        }


        playbackNotifier = new PlaybackNotifier(this);
        listeners.add(playbackNotifier);


	}
    @Override public void onDestroy() {
    	// Resetting the id means loadLesson will reload the book if the service is recreated or
    	// reused.
    	bookId = 0;
        preferences.setJsKillTime(System.currentTimeMillis());
        Logger.debug("onDestroy");
        super.onDestroy();
        if(telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // stop() releases the player, empties the playlist and gives up audio focus before the
        // listeners are detached.
        stop();
        playbackNotifier.release();
        // The listener list outlives this instance, so its own listeners leave with it.
        listeners.remove(notificationManager);
        listeners.remove(playbackNotifier);
        executor.shutdown();
    }
    @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.debug("onBufferingUpdate");
    }
    /**
     * Runs after each clip. index was already advanced when the clip started, so delays.get(index
     * - 1) is the pause after the clip that just ended. Example: after the first clip of a word,
     * index is 1 and delays.get(0) is "500", so the next clip starts 500 ms later.
     */
    @Override public void onCompletion(MediaPlayer mp) {
        releasePlayer();

        int delayTime = 0;
        if(currentJcAudio != null && currentJcAudio.index > 0){
            String delayStr = currentJcAudio.delays.get(currentJcAudio.index-1);
            delayTime = Integer.parseInt(delayStr);
        }
        Logger.debug("onCompletion getNowDelayTime="+delayTime);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mediaPlayer still null means nothing else started playback during the wait,
                    // such as the user picking another word; otherwise this run does nothing.
                    if(playlist != null && playlist.size() > 0 && mediaPlayer == null) {
                        Logger.debug("next Audio playlist.size() ="+playlist.size()+", currentJcAudio="+currentJcAudio);
                        if(currentJcAudio != null){
                            // More clips remain for this word; play() creates a new player for the
                            // clip at index.
                            if(currentJcAudio.index < currentJcAudio.paths.size()){
                                releasePlayer();
                                play(currentJcAudio);
                            }else{
                                // Auto-advance passes true so a user's pause is kept.
                                nextWord(true);
                            }
                        }
                    }
                }
            }, delayTime);

        }
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.debug("onError");
		// Returning false makes MediaPlayer call onCompletion next, so a failing clip is skipped
		// after its delay.
		playStatus = PlayStatus.Stop;
		return false;
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

    /**
     * Handles the notification's action intents. START_STICKY lets the system restart the service
     * with a null intent, which the null check ignores.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if(intent != null){

            String action = intent.getAction();

            if(!TextUtils.isEmpty(action)) {
                Logger.debug("onStartCommand action=" + action);
                if ("action_play".equals(action)) {
                    play();
                }else if("action_pause".equals(action)) {
                    pause();
                }else if("action_next".equals(action)) {
                    nextWord(false);
                }else if("action_stop_casting".equals(action)) {
                    stop();
                }else if("action_previous".equals(action)) {
                    previousWord();
                }
            }
        }

        return START_STICKY;
    }

    /**
     * Does nothing with an empty playlist; Finish restarts from the first word, every other
     * non-playing state resumes the current word.
     */
    public final void toggleAudioOperation() {

        if(playlist.size() == 0) return;

        Logger.debug("toggleAudioOperation playStatus="+playStatus);

        switch (playStatus) {
            case Buffering:
            case Stop:
            case Pause:
                play();
                break;
            case Play:
                pause();
                break;
            case Finish:
                play(playlist.get(0));
                break;
        }
    }

    /**
     * When the removed word is the one playing, playback moves on first, wrapping to the first
     * word if it was the last; the entry is then removed by its first query match, and an emptied
     * list stops the service's playback.
     */
    public final void removeWord(String query){

        if(TextUtils.isEmpty(query)) return;

        if(query.equals(currentJcAudio.fanyiResult.query)){
            nextWord(false);
        }

        int index = -1;
        for(int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).fanyiResult.query.equals(query)) {
                index = i;
                break;
            }
        }
        if(index >= 0){
            playlist.remove(index);
        }

        if(playlist.size() == 0) stop();

    }

    /**
     * Starts the matching word from its first clip and saves it as the book's last word; an
     * unknown query changes nothing.
     */
    public final void playWord(String query){

        paused = false;

        JcAudio jcAudioCurrent = null;
        for(int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).fanyiResult.query.equals(query)) {
                jcAudioCurrent = playlist.get(i);
                break;
            }
        }
        if(jcAudioCurrent != null){
            releasePlayer();
            // Resetting index makes play() begin with the first clip instead of where this word
            // was left.
            jcAudioCurrent.index = 0;
            play(jcAudioCurrent);

            for(PlaybackListener listener:listeners){
                listener.onWordChanged(jcAudioCurrent.fanyiResult);
            }
            playedFileDB.updateListenLastWord(bookId, query);
        }
    }

    private JcAudio currentJcAudio;

    /**
     * Moves to the word after the current one, or to the first word when the current one is last
     * or not found (findCurrentIndex returns -1, so -1 + 1 picks index 0). isInnerCall is true for
     * automatic advance and keeps a pending pause; user calls clear it.
     */
    public final void nextWord(boolean isInnerCall) {

        if(playlist.size() == 0) return;

        Logger.debug("nextWord isInnerCall="+isInnerCall);

        if(!isInnerCall) {
            paused = false;
            Logger.debug("paused = false;");
        }

        JcAudio jcAudioCurrent = null;
        int currentIndex = findCurrentIndex();
        if(currentIndex + 1 < playlist.size()) {
            jcAudioCurrent = playlist.get(currentIndex+ 1);
        }else{
            jcAudioCurrent = playlist.get(0);
        }
        releasePlayer();
        jcAudioCurrent.index = 0;
        play(jcAudioCurrent);

        for(PlaybackListener listener:listeners){
            listener.onWordChanged(jcAudioCurrent.fanyiResult);
        }
        playedFileDB.updateListenLastWord(bookId, jcAudioCurrent.fanyiResult.query);
    }

    /**
     * Goes one word back and saves it as the last word; at the first word, or when no current word
     * is found, it returns without changing anything, so there is no wrap.
     */
    public final void previousWord() {

        if(playlist.size() == 0) return;

        paused = false;
        Logger.debug("paused = false;");

        Logger.debug("previousWord");
        JcAudio jcAudioCurrent = null;
        int currentIndex = findCurrentIndex();
        if(currentIndex > 0) {
            jcAudioCurrent = playlist.get(currentIndex - 1);
        }else{
            return;
        }
        releasePlayer();
        jcAudioCurrent.index = 0;
        play(jcAudioCurrent);

        for(PlaybackListener listener:listeners){
            listener.onWordChanged(jcAudioCurrent.fanyiResult);
        }
        playedFileDB.updateListenLastWord(bookId, jcAudioCurrent.fanyiResult.query);
    }
    /**
     * Resume entry point for user and system events: clears the pause and replays the current
     * word, defaulting to the first word.
     */
    public final void play() {
        paused = false;
        Logger.debug("paused = false;");

        Logger.debug("continueAudio playlist.size="+playlist.size());

        if(playlist != null && playlist.size() > 0){
            if(currentJcAudio == null) currentJcAudio = playlist.get(0);
            play(currentJcAudio);
        }
    }

    /**
     * Matches by query text, so duplicate words resolve to their first position; returns -1
     * without a current word.
     */
    public final int findCurrentIndex(){
        if(currentJcAudio == null || playlist == null) return -1;
        int currentIndex = -1;
        for(int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).fanyiResult.query.equals(currentJcAudio.fanyiResult.query)) {
                currentIndex = i;
                break;
            }
        }
        return currentIndex;
    }

    /**
     * Sets paused before touching the player so a prepare still running inside play(JcAudio) sees
     * it and does not start.
     */
    public final void pause() {
        paused = true;
        playStatus = PlayStatus.Pause;
        Logger.debug("pause");
        try {
            if (mediaPlayer != null) mediaPlayer.pause();
            
            for(PlaybackListener listener:listeners){
            	listener.onStateChanged(PlayStatus.Pause);
            }
            notificationManager.showNotification();

        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
    }
    /**
     * Clearing the playlist also means loadLesson for the same book will rebuild it. audioManager
     * is set to null so the next startPlaylist fetches it again and requests focus anew.
     */
    public final void stop() {
        releasePlayer();
        playStatus = PlayStatus.Stop;
        playlist.clear();
        for(PlaybackListener listener:listeners){
            listener.onStateChanged(PlayStatus.Stop);
        }
        if(notificationManager != null) notificationManager.hideNotification();
        isPlaying = false;
        if(audioManager != null) {
            Logger.debug("Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * mediaPlayer becomes null only after stop and release succeed; that null value is what
     * play(JcAudio) and the delayed completion run test for an idle player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                
                mediaPlayer = null;
                
            } catch (Throwable e) {
                Logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * The word that was current before the latest play(JcAudio) call, used to tell a new word from
     * a resume.
     */
    private JcAudio previousJcAudio;

    /**
     * Plays the clip at jcAudio.index, or resumes it. With no player, it moves to the next word
     * when all clips are done, waits for a missing file, or prepares synchronously and starts.
     * With a player, it replaces it when already playing or when the word changed, and otherwise
     * resumes the paused player.
     */
    private void play(final JcAudio jcAudio) {
        if(playlist.isEmpty()) return;
        Logger.debug("play jcAudio="+jcAudio);
        if(!paused && jcAudio != null){

            // previousJcAudio is taken before currentJcAudio changes, so the resume branch below
            // compares against the word that held the player.
            previousJcAudio = currentJcAudio;
            currentJcAudio = jcAudio;

            String contentText = null;

            try {

                if (mediaPlayer == null) {

                    if (jcAudio.index >= jcAudio.paths.size()) {
                        nextWord(true);
                        return;
                    }
                    String path = jcAudio.paths.get(jcAudio.index).first;
                    contentText = jcAudio.paths.get(jcAudio.index).second;
                    File file = new File(path);
                    // An empty file counts as missing, since downloads create it and it may not be
                    // filled yet.
                    if (!file.exists() || file.length() == 0) {
                        //文件还没下载好，下载完成后再播放
                        releasePlayer();
                        // index is not advanced here, so when the handler gets this path,
                        // paths.get(index) still matches and the same clip is retried.
                        toPlayAudioPath = path;
                        Logger.debug("play no file toPlayAudioPath=" + toPlayAudioPath);
                        for(PlaybackListener listener:listeners){
                            listener.onStateChanged(PlayStatus.Buffering);
                        }
                        return;
                    } else {
                        Logger.debug("toPlayAudioPath.equals(path)");
                        //清空
                        if (!TextUtils.isEmpty(toPlayAudioPath) && toPlayAudioPath.equals(path)) {
                            toPlayAudioPath = "";
                        }
                    }

                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(context, Uri.parse(path));
                    mediaPlayer.prepare();
                    // A pause that arrived during prepare wins: the player stays prepared but is
                    // not started, and the paused branch later resumes it.
                    if(paused) return;
                    mediaPlayer.start();
                    playStatus = PlayStatus.Play;
                    mediaPlayer.setOnBufferingUpdateListener(JcPlayerService.this);
                    mediaPlayer.setOnCompletionListener(JcPlayerService.this);
                    mediaPlayer.setOnErrorListener(JcPlayerService.this);
                    // Advanced only after a successful start, so index always points at the next
                    // clip to play.
                    jcAudio.index += 1;

                }else{

                    if(playStatus == PlayStatus.Play){
                        releasePlayer();
                        // Replaying with the same JcAudio and no player plays the clip at the
                        // current index, which is the clip after the one that was playing.
                        play(jcAudio);
                    }else if(previousJcAudio != jcAudio){ //新单词
                        releasePlayer();
                        play(jcAudio);
                    }else{
                        mediaPlayer.start();
                        playStatus = PlayStatus.Play;
                    }

                }

                for(PlaybackListener listener:listeners){
                    listener.onStateChanged(PlayStatus.Play);
                    // contentText is the clip's display text; it is null for the word and letter
                    // clips and in the resume branch.
                    listener.onNickNameChanged(contentText);
                }
                isPlaying = true;
                notificationManager.showNotification();

                // Compares object identity, so the analytics event fires once per word change, not
                // once per clip.
                if(lastAudio != currentJcAudio) {
                    lastAudio = currentJcAudio;
                    //当前听的单数不同，就是听了一个新单词
                    StatService.onEvent(context, "listen_a_word_n", "listen_a_word_n");

                }

            } catch (Throwable e) {
                Logger.error(e.getMessage(), e);
            }

        }
    }
	


	/**
	 * Builds the playlist for a book and starts it. For "cat", each entry gets clips word, word,
	 * c, a, t, word, meaning, and with an example sentence also English sentence and Chinese
	 * sentence, with delays 500, 500, 200, 200, 200, 500, 500, 500, 2000 ms; paths and delays stay
	 * the same length.
	 */
	public final void loadLesson(int bookId){

		// Reloading the book already loaded is a no-op while its playlist is there (stop() empties
		// it). Use playWord() or nextWord() to change position within it.
		if(bookId == this.bookId && !playlist.isEmpty()) return;

        preferences.setJsFileId(bookId);
        paused = false;

        this.bookId = bookId;
        Logger.debug("paused = false;");

        for(PlaybackListener listener:listeners){
        }
		//
		File folderAbc = new File(getApplicationContext().getFilesDir(), "m");
		// Letter clips are copied from assets into internal storage once; the else branch only
		// fills in letters whose files are missing.
		if(!folderAbc.exists()){
			folderAbc.mkdirs();
			for(int i = 0; i < 26; i++) {
				String c  = String.valueOf("abcdefghijklmnopqrstuvwxyz".charAt(i));
				if("abcdefghijklmnopqrstuvwxyz".contains(c)){
					AppUtils.copyAssetFile(getApplicationContext(), c+".mp3", new File(folderAbc, c+".m"));
				}
			}
		}else{
			for(int i = 0; i < 26; i++) {
				String c  = String.valueOf("abcdefghijklmnopqrstuvwxyz".charAt(i));
				File f = new File(folderAbc, c+".m");
				if(!f.exists()){
					AppUtils.copyAssetFile(getApplicationContext(), c+".mp3", f);
				}
			}
		}
		//
		File folder = getApplicationContext().getExternalFilesDir("voice");

		if(!folder.exists()) folder.mkdirs();

		List<FanyiResult> fanyiResults = new ArrayList<FanyiResult>();

		FanyiResultStore fanyiResultStore = new FanyiResultStore(getApplicationContext());
		fanyiResultStore.loadWordsByHostAll(fanyiResults, "en", "zh", 1, bookId);

        // The old playlist is kept when the book has no words.
        if(fanyiResults.size() > 0){
            currentJcAudio = null;
            playlist.clear();
            Logger.debug("playlist.clear()");
            releasePlayer();
        }

		for(FanyiResult result : fanyiResults){
            FanyiResultFromEnToZh fanyiResult = (FanyiResultFromEnToZh) result;
            JcAudio jcAudio = new JcAudio(fanyiResult);

            playlist.add(jcAudio);

            //英文单词+"_dict_"+语言代码
            File dictAudioFile = new File(folder, com.baidu.a.Md5.hex(fanyiResult.query)+"_dict_en");
            Logger.debug(fanyiResult.query+", path="+dictAudioFile.getAbsolutePath());
            if(!dictAudioFile.exists() || dictAudioFile.length() == 0){
                executor.execute(new DownloadTask(true, fanyiResult.query, dictAudioFile));
            }
            // Both the word clips and the repeat below use this same file, so one download fills
            // all three.
            jcAudio.paths.add(new Pair(dictAudioFile.getAbsolutePath(), null));
            jcAudio.paths.add(new Pair(dictAudioFile.getAbsolutePath(), null));

            jcAudio.delays.add("500");
            jcAudio.delays.add("500");

            //单词中的字母
            for(int i = 0; i < fanyiResult.query.length(); i++) {
                // Lowercased and limited to a to z, so capitals map to the same letter clip and
                // digits, spaces and punctuation get no clip.
                String c  = String.valueOf(fanyiResult.query.charAt(i)).toLowerCase();
                if("abcdefghijklmnopqrstuvwxyz".contains(c)){
                    jcAudio.paths.add(new Pair(new File(getApplicationContext().getFilesDir() + "/m", c+".m").getAbsolutePath(), null));
                    jcAudio.delays.add("200");
                }
            }

            //单词
            File dictAudioFileAgain = new File(folder, com.baidu.a.Md5.hex(fanyiResult.query)+"_dict_en");
            Logger.debug(fanyiResult.query+", path="+dictAudioFileAgain.getAbsolutePath());
            jcAudio.paths.add(new Pair(dictAudioFileAgain.getAbsolutePath(), null));

            jcAudio.delays.add("500");

            //词性释义
            StringBuilder cixingTexts = new StringBuilder();
            if(fanyiResult.cixingPairs != null && fanyiResult.cixingPairs.size() > 0){
                for(Pair<String, String> pair : fanyiResult.cixingPairs){
                    String cixing = translateCixing(pair.first);
                    if(!TextUtils.isEmpty(cixing)){
                        cixingTexts.append(cixing);
                        cixingTexts.append(pair.second);
                        cixingTexts.append(".");
                    }else{
                        if(Logger.debugEnabled){
                            Toast.makeText(getApplicationContext(), "Unknown Cixing: "+pair.first, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }else if(!TextUtils.isEmpty(fanyiResult.showText)){
                cixingTexts.append(fanyiResult.showText);
            }

            if(!TextUtils.isEmpty(cixingTexts.toString())){
                File cixingLocalAudio = new File(folder, com.baidu.a.Md5.hex(cixingTexts.toString())+".m");
                if(!cixingLocalAudio.exists() || cixingLocalAudio.length() == 0){
                    executor.execute(new DownloadTask(false, cixingTexts.toString(), cixingLocalAudio));
                }
                jcAudio.paths.add(new Pair(cixingLocalAudio.getAbsolutePath(), null));
                int delay = 2000;
                // The meaning gets a 2000 ms pause when it is the word's last clip, and 500 ms
                // when the example sentence follows.
                if(fanyiResult.belongSentencesID > 0) delay = 500;
                jcAudio.delays.add(String.valueOf(delay));
            }

            //双语例句
            if(fanyiResult.belongSentencesID > 0){

                //英文例句翻译
                FanyiResult enTranslatedSentence = fanyiResultStore.findById(fanyiResult.belongSentencesID);
                File localAudioFile = new File(folder, com.baidu.a.Md5.hex(enTranslatedSentence.query)+"_trans_en");
                if(!localAudioFile.exists() || localAudioFile.length() == 0){
                    executor.execute(new DownloadTask(enTranslatedSentence.query, localAudioFile));
                }
                // Sentence clips carry their text as the pair's second value, which listeners get
                // through onNickNameChanged.
                jcAudio.paths.add(new Pair(localAudioFile.getAbsolutePath(), enTranslatedSentence.query));
                jcAudio.delays.add("500");

                //中文例句
                File localAudioFile2 = new File(folder, com.baidu.a.Md5.hex(enTranslatedSentence.showText)+".m");
                if(!localAudioFile2.exists() || localAudioFile2.length() == 0){
                    executor.execute(new DownloadTask(false, enTranslatedSentence.showText, localAudioFile2));
                }
                jcAudio.paths.add(new Pair(localAudioFile2.getAbsolutePath(), enTranslatedSentence.showText));
                jcAudio.delays.add("2000");

            }
        }

        // Called even when the book had no words, so the existing playlist starts again from the
        // saved word.
        startPlaylist();
	}

    Map<String, String> cixingNames;
    /**
     * Maps a part-of-speech abbreviation to its localized name, building the table on first use. A
     * compound like "n.&v." is split on "&" and the known parts are joined, unknown parts dropped;
     * unknown keys and an empty key give "".
     */
    private String translateCixing(String key){
        if(TextUtils.isEmpty(key)) return "";
        if(cixingNames == null){
            cixingNames = new HashMap<String, String>();
            cixingNames.put("prep.", getString(R.string.cixing_prep));
            cixingNames.put("pron.", getString(R.string.cixing_pron));
            cixingNames.put("n.", getString(R.string.cixing_n));
            cixingNames.put("v.", getString(R.string.cixing_v));
            cixingNames.put("conj.", getString(R.string.cixing_conj));
            cixingNames.put("s.", getString(R.string.cixing_s));
            cixingNames.put("sc.", getString(R.string.cixing_sc));
            cixingNames.put("o.", getString(R.string.cixing_o));
            cixingNames.put("oc.", getString(R.string.cixing_oc));
            cixingNames.put("vi.", getString(R.string.cixing_vi));
            cixingNames.put("vt.", getString(R.string.cixing_vt));
            cixingNames.put("aux.", getString(R.string.cixing_aux));
            cixingNames.put("adj.", getString(R.string.cixing_adj));
            cixingNames.put("adv.", getString(R.string.cixing_adv));
            cixingNames.put("a.", getString(R.string.cixing_a));
            cixingNames.put("ad.", getString(R.string.cixing_ad));
            cixingNames.put("art.", getString(R.string.cixing_art));
            cixingNames.put("num.", getString(R.string.cixing_num));
            cixingNames.put("int.", getString(R.string.cixing_int));
            cixingNames.put("u.", getString(R.string.cixing_u));
            cixingNames.put("c.", getString(R.string.cixing_c));
            cixingNames.put("pl.", getString(R.string.cixing_pl));
            cixingNames.put("abbr.", getString(R.string.cixing_abbr));
            cixingNames.put("det.", getString(R.string.cixing_det));
        }
        String result = cixingNames.get(key);
        if(TextUtils.isEmpty(result)){
            if(key.contains("&")){
                String keys[] = key.split("&");
                if(keys.length > 1){
                    StringBuilder sb = new StringBuilder();
                    for(int i = 0; i < keys.length; i++){
                        String s = cixingNames.get(keys[i]);
                        if(!TextUtils.isEmpty(s)){
                            sb.append(s);
                        }
                    }
                    return sb.toString();
                }
            }
            result = "";
        }
        return result;
    }
    /**
     * Retry counts per target file path. Only DownloadTask uses it, and those tasks all run on the
     * executor's one thread.
     */
    private Map<String, Integer> toRetry = new HashMap<String, Integer>();
    /**
     * Downloads one clip file. The two-argument constructor is for an English sentence (type 1);
     * the other is a word pronunciation (type 2) when isFanyi is true and Chinese speech (type 3)
     * when false.
     */
    final class DownloadTask implements Runnable{
        public DownloadTask(boolean isFanyi, String query, File file){
            this.isFanyi = isFanyi;
            this.query = query;
            this.file = file;
        }
        public DownloadTask(String query, File file){
            this.isFanyi = true;
            this.isSentence = true;
            this.query = query;
            this.file = file;
        }
        String query;
        File file;
        boolean isSentence;
        boolean isFanyi;
        int type;
        @Override public final void run() {

            boolean downloadSuc;
            if(isFanyi){
                if(isSentence){
                    type = 1;
                    downloadSuc = TranslateApi.downloadVoice(getApplicationContext(), query, "trans_en", file);
                }else{
                    type = 2;
                    downloadSuc = TranslateApi.downloadVoice(getApplicationContext(), query, "dict_en", file);
                }
            }else{
                type = 3;
                downloadSuc = com.baidu.a.ChineseVoice.download(getApplicationContext(), query, file);
            }
            String getMessage = file.getAbsolutePath();
            Logger.debug("downloadSuc="+downloadSuc+", isSentence="+isSentence+", isFanyi="+isFanyi+", query="+query);
            // On success the main-thread handler gets the path and resumes playback if play() was
            // waiting for this file.
            if(downloadSuc){
                handler.sendMessage(handler.obtainMessage(1, getMessage));
            }else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", String.valueOf(type));
                StatService.onEvent(context, "listen_au_down_fail", "listen_au_down_fail", 1, map);

                // Failure re-queues the same task. Counts go 1, 2, 3, and a failure at count 3 is
                // not retried, so a file gets at most four attempts while the service lives.
                if(toRetry.keySet().contains(getMessage)){
                    int retryTime = toRetry.get(getMessage);
                    if(retryTime < 3){
                        toRetry.put(getMessage, retryTime + 1);
                        executor.execute(isSentence ? new DownloadTask(query, file) : new DownloadTask(isFanyi, query, file));
                        Logger.debug("retry time="+(retryTime+1)+", file="+getMessage);
                    }
                }else{
                    toRetry.put(getMessage, 1);
                    executor.execute(isSentence ? new DownloadTask(query, file) : new DownloadTask(isFanyi, query, file));
                    Logger.debug("retry time="+1+", file="+getMessage);
                }
            }
        }
    }

	public enum PlayStatus {
		Stop, Play, Pause, Buffering, Finish;
	}

	/**
	 * Lets in-process clients that bind get this service object directly.
	 */
	public final class LocalBinder extends Binder{
		public final JcPlayerService getService(){
			return JcPlayerService.this;
		}
	}

	public final PlayStatus getPlayStatus() {
		return playStatus;
	}

    /**
     * Query texts in playlist order; a new list each call, so callers may change it freely.
     */
    public final List<String> getPlaylistWords() {
        List<String> result = new ArrayList<>();
        for(JcAudio jcAudio:playlist){
            result.add(jcAudio.fanyiResult.query);
        }
        return result;
    }
    public final int getBookId() {
        return bookId;
    }


}
