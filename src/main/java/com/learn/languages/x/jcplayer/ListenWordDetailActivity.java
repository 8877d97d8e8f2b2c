/*
 * Shows the detail page for one translated word and lets the user control the shared
 * JcPlayerService. The word is loaded from the store by the id in the "fanyi_result" extra.
 * onCreate fills the views and binds to the service. onServiceConnected registers playerListener,
 * syncs the controls with the current play status, and shows the share button only when a media
 * file exists for the service's book id. From then on the service drives the screen: a word change
 * replaces fanyiResult and redraws, a state change switches the play icon, and a Stop state closes
 * the activity.
 */
package com.learn.languages.x.jcplayer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.ui.PlaylistDialog;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.learn.languages.x.R;
import com.learn.languages.x.jcplayer.JcPlayerService.LocalBinder;
import com.learn.languages.x.jcplayer.JcPlayerService.PlayStatus;

import java.util.ArrayList;
import java.util.List;

public class ListenWordDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both for the initial word lookup and for the parent sentence lookup in updateViews.
     */
    private FanyiResultStore fanyiRepository;
    /**
     * Starts as the word from the intent and is replaced on each onWordChanged; updateViews
     * dereferences it, and onDestroy uses it to tell whether bindService ran.
     */
    private FanyiResultFromEnToZh fanyiResult;
    /**
     * Non-null only while bound, from onServiceConnected until onServiceDisconnected or onDestroy;
     * the control handlers check it before calling.
     */
    private JcPlayerService playerService;

    /**
     * Hidden in onCreate and first shown by updatePlayState, so the buttons appear only once the
     * service has reported a state.
     */
    private View controllersView;
    private ImageView playPauseButton;
    /**
     * Kept so a word change can refresh the list while the dialog is open.
     */
    PlaylistDialog playlistDialog;

    /**
     * Registered with the service on connect and removed on disconnect or destroy; nickname
     * changes are not shown on this screen.
     */
    PlaybackListener playerListener = new PlaybackListener() {
        @Override
        public final void onNickNameChanged(String nickName) {

        }

        @Override
        public final void onWordChanged(FanyiResultFromEnToZh result) {
            Logger.debug("onAudioWordChanged");
            // The open playlist is refreshed before the redraw so it follows the service's new
            // current word.
            if (playlistDialog != null && playlistDialog.isShowing()) {
                playlistDialog.refresh();
            }
            fanyiResult = result;
            updateViews();
        }

        @Override
        public final void onStateChanged(PlayStatus newState) {
            updatePlayState(newState);
        }
    };
    /**
     * Book id read from the service on connect; only a positive value is looked up in
     * MediaFileDao, and the same value is passed to the share calls.
     */
    private int fanyiResultId;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug("onServiceConnected");
            // The binder from JcPlayerService is cast to its LocalBinder to reach the service
            // object directly.
            LocalBinder binder = (LocalBinder) service;
            playerService = binder.getService();
            playerService.addListener(playerListener);
            // The listener reports only later changes, so the current status is applied at once;
            // this also reveals the controls, or finishes the screen if the service is already
            // stopped.
            updatePlayState(playerService.getPlayStatus());
            // The share button stays visible only if the id is positive and a media record exists
            // for it. For example, id 0 skips the lookup, hasAudio stays false, and the button is
            // set to GONE.
            boolean hasAudio = false;
            View shareView = findViewById(R.id.share);
            fanyiResultId = playerService.getBookId();
            if (fanyiResultId > 0) {
                if (new MediaFileDao(getApplicationContext()).findById(fanyiResultId) != null) {
                    hasAudio = true;
                    shareView.setVisibility(View.VISIBLE);
                    shareView.setOnClickListener(ListenWordDetailActivity.this);
                }
            }
            if (!hasAudio) {
                shareView.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Logger.debug("onServiceDisconnected");
            // Reporting Stop closes this screen through updatePlayState before the service
            // reference is dropped.
            playerListener.onStateChanged(PlayStatus.Stop);
            playerService.removeListener(playerListener);
            playerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_word_detail);

        // The default of 0 is returned when the extra is absent, so a missing id is treated like a
        // non-positive one.
        int fanyiResultID = getIntent().getIntExtra("fanyi_result", 0);
        Logger.debug("fanyiResultID=" + fanyiResultID);
        // finish only schedules closing; onCreate keeps running into the store lookup below.
        if (fanyiResultID <= 0) {
            finish();
        }

        fanyiRepository = new FanyiResultStore(getApplicationContext());
        // The stored record is cast to FanyiResultFromEnToZh, so a record of another FanyiResult
        // type would throw here.
        fanyiResult = (FanyiResultFromEnToZh) fanyiRepository.findById(fanyiResultID);
        Logger.debug("fanyiResult=" + fanyiResult);
        // On a missing word no service is bound, which is why onDestroy checks fanyiResult before
        // unbinding.
        if (fanyiResult == null) {
            finish();
        } else {

            findViewById(R.id.left_text).setOnClickListener(this);

            controllersView = findViewById(R.id.controllers);
            controllersView.setVisibility(View.GONE);

            playPauseButton = (ImageView) findViewById(R.id.play_pause);
            playPauseButton.setOnClickListener(this);
            findViewById(R.id.play_list).setOnClickListener(this);
            findViewById(R.id.prev).setOnClickListener(this);
            findViewById(R.id.next).setOnClickListener(this);

            updateViews();

            // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives
            // later, so the controls stay hidden until then.
            bindService(new Intent(getApplicationContext(), JcPlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Shows the controls and maps a state to the play/pause icon. Play shows the pause image;
     * Buffering, Pause and Finish show the play image; Stop closes the screen.
     */
    final void updatePlayState(PlayStatus state) {
        controllersView.setVisibility(View.VISIBLE);
        switch (state) {
            case Buffering:
            case Pause:
            case Finish: {
                playPauseButton.setImageResource(R.drawable.player_btn_play);
                break;
            }
            // Also reached from onServiceDisconnected, so losing the service closes the page.
            case Stop: {
                Logger.debug("finish Stop");
                finish();
                break;
            }
            case Play: {
                playPauseButton.setImageResource(R.drawable.player_btn_pause);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding exists whenever onCreate loaded the word, even if it never connected or the
        // service disconnected since.
        if (playerService != null) {
            playerService.removeListener(playerListener);
            playerService = null;
        }
        if (fanyiResult != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Redraws the title, part-of-speech rows, parent sentence and capture image from fanyiResult;
     * it runs in onCreate and on every word change.
     */
    private void updateViews() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        StringBuilder title = new StringBuilder(fanyiResult.query);

        // For example, query "run" with usYinbiao "rʌn" gives "run " plus the alphabetic_left
        // string, "rʌn" and the alphabetic_right string; with no phonetic the title is just "run".
        if (!TextUtils.isEmpty(fanyiResult.usYinbiao)) {
            title.append(" ");
            title.append(getString(R.string.alphabetic_left));
            title.append(fanyiResult.usYinbiao);
            title.append(getString(R.string.alphabetic_right));
        }
        titleText.setText(title.toString());

        updateCixingViews();

        final int belongSentencesID = fanyiResult.belongSentencesID;
        Logger.debug("belongSentencesID=" + belongSentencesID);
        // A positive id names the sentence this word belongs to; that sentence's query and
        // showText fill the two sentence lines.
        if (belongSentencesID > 0) {
            findViewById(R.id.belong_sentenct_layout).setVisibility(View.VISIBLE);
            FanyiResult sentencesFanyi = fanyiRepository.findById(belongSentencesID);
            ((TextView) findViewById(R.id.sentence_eng_text)).setText(sentencesFanyi.query);
            ((TextView) findViewById(R.id.sentence_zh_text)).setText(sentencesFanyi.showText);
        } else {
            findViewById(R.id.belong_sentenct_layout).setVisibility(View.GONE);
        }
        Logger.debug("fanyiResult=" + fanyiResult);
        String captureFile = fanyiResult.videoCapturePath;
        // A non-empty path is decoded scaled to the screen width; a null or empty path hides the
        // whole capture block.
        if (!TextUtils.isEmpty(captureFile)) {
            findViewById(R.id.video_capture_layout).setVisibility(View.VISIBLE);
            ImageView captureImg = (ImageView) findViewById(R.id.capture_img);
            Logger.debug("videoCapturePath=" + captureFile);

            Bitmap bitmap = AppUtils.decodeBitmapToWidth(captureFile, getResources().getDisplayMetrics().widthPixels);
            captureImg.setImageBitmap(bitmap);
        } else {
            findViewById(R.id.video_capture_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Tracks only the rows this activity added, so the next redraw removes exactly those and
     * leaves the layout's own children in place.
     */
    List<View> cixingViews = new ArrayList<View>();

    /**
     * Rebuilds the part-of-speech rows for the current word. With two pairs, the plain show_text
     * is hidden, the hint is shown, and two rows are added, each labelled pair.first with value
     * pair.second. With no pairs, the plain showText is shown instead.
     */
    private void updateCixingViews() {
        LinearLayout cixingLayout = (LinearLayout) findViewById(R.id.cixing_layout);
        for (View cixingView : cixingViews) {
            cixingLayout.removeView(cixingView);
        }
        cixingViews.clear();
        TextView showText = (TextView) findViewById(R.id.show_text);
        if (fanyiResult.cixingPairs.size() > 0) {
            showText.setVisibility(View.GONE);
            findViewById(R.id.cixing_hint).setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            for (Pair<String, String> pair : fanyiResult.cixingPairs) {
                // Inflated without a parent and attached to cixingLayout just below.
                View inflate = inflater.inflate(R.layout.detail_cixing, null);
                TextView cixingText = (TextView) inflate.findViewById(R.id.cixing);
                TextView valText = (TextView) inflate.findViewById(R.id.val);
                cixingText.setText(pair.first);
                valText.setText(pair.second);
                cixingViews.add(inflate);
                cixingLayout.addView(inflate);
            }
        } else {
            findViewById(R.id.cixing_hint).setVisibility(View.GONE);
            showText.setVisibility(View.VISIBLE);
            showText.setText(fanyiResult.showText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_text:
                Logger.debug("finish leftText");
                finish();
                break;
            case R.id.play_pause:
                // Player controls are ignored until the service is bound.
                if (playerService != null) {
                    playerService.toggleAudioOperation();
                }
                break;
            case R.id.prev:
                if (playerService != null) {
                    playerService.previousWord();
                }
                break;
            case R.id.next:
                if (playerService != null) {
                    playerService.nextWord(false);
                }
                break;
            case R.id.play_list:
                // A new dialog is created on each tap; the field keeps the latest one so
                // onWordChanged can refresh it.
                playlistDialog = new PlaylistDialog(this, playerService);
                playlistDialog.show();
                break;
            // Clicks arrive here only after onServiceConnected has attached this listener to the
            // share button.
            case R.id.share:
                showShareDialog();
                break;
        }
    }

    /**
     * Latest share dialog, dismissed after a share choice is handled.
     */
    AlertDialog shareDialog;

    /**
     * Builds a new dialog on each call, with both share options wired to shareClickListener.
     */
    private void showShareDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View cuePlaylist = inflater.inflate(R.layout.dialog_share, null);

        View weixinCircle = cuePlaylist.findViewById(R.id.layout_weixin_circle);
        weixinCircle.setOnClickListener(shareClickListener);
        View weixinFriend = cuePlaylist.findViewById(R.id.layout_weixin_fr);
        weixinFriend.setOnClickListener(shareClickListener);
        dialogBuilder.setView(cuePlaylist);
        shareDialog = dialogBuilder.create();
        shareDialog.show();
    }

    /**
     * Acts only while bound: the circle option passes 2 and the friend option passes 1, each with
     * fanyiResultId. When the service is not bound, the tap is ignored and the dialog stays open.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerService != null) {
                switch (v.getId()) {
                    case R.id.layout_weixin_circle:
                        AppUtils.shareToWeixin(getApplicationContext(), 2, fanyiResultId);
                        break;
                    case R.id.layout_weixin_fr:
                        AppUtils.shareToWeixin(getApplicationContext(), 1, fanyiResultId);
                        break;
                }
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        }
    };
}
