/*
 * Runs a four-choice vocabulary quiz over the words saved for one host file. onCreate loads the
 * word list into results and resumes at the word last stored for this exam column.
 * showCurrentQuestion then builds the question and its choices for one of three modes. showOptions
 * places the correct answer in a random slot and records that slot in rightIndex. onClick grades a
 * tapped choice against rightIndex, records the outcome in the word store and moves on through
 * advanceOrShowResult, which ends in a summary dialog. The back key saves the resume word so a
 * later run can pick up where this one stopped.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.util.VoicePlayer;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.google.android.exoplayer2.ui.ListDialog;
import com.google.android.exoplayer2.ui.TranslateDetailActivity;
import com.learn.languages.x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The exam mode comes from the "exam_column" extra. Only "exam_e_c", "exam_c_e" and "exam_v_c"
 * produce a question; for any other value showCurrentQuestion only hides the answer marks.
 */
public class ExamWordsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * This is the 1-based slot (1 to 4) that holds the correct answer for the question on screen.
	 * It stays 0 until showOptions runs for the first time.
	 */
	private int rightIndex = 0;
	private TextView titleText;
	private TextView firstView;
	private TextView secondView;
	private TextView thirdView;
	private TextView forthView;
	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;
	private ImageView forthImage;
	private View hintView;
	private View nextExamView;
	private int hostFileType;
	private int hostFileId;
	private String fromLang = "en";
	private String toLang = "zh";
	/**
	 * This is the position in results of the question on screen. It is -1 until onCreate finds the
	 * resume position, and showCurrentQuestion does nothing while it is out of range.
	 */
	private int currentIndex = -1;
	private String examColumn;

	ImageView soundButton;
	AnimationDrawable speakerAnimation;

	/**
	 * This holds the words for the whole session, filled once in onCreate. The code casts each
	 * element to FanyiResultFromEnToZh.
	 */
	private List<FanyiResult> results = new ArrayList<FanyiResult>();
	private String queryWord;
	private FanyiResultStore fanyiDB;
	FanyiResultFromEnToZh currentResult;

	private MediaFileDao playedFileDB;
	/**
	 * The handler is created on the thread that builds the activity. It is used only to delay the
	 * next question and the automatic pronunciation by 500 ms.
	 */
	private Handler handler = new Handler() {
	};

	/**
	 * Three kinds of view share this listener. The hint view opens the word's detail screen
	 * without grading, the next view skips ahead, and each of the four option views grades the
	 * answer.
	 */
	@Override
	public void onClick(View v) {
		if (hintView == v) {
			startActivity(new Intent(getApplicationContext(), TranslateDetailActivity.class)
					.putExtra("host_file_type", hostFileType)
					.putExtra("host_file_id", hostFileId).putExtra("from", "en")
					.putExtra("to", "zh")
					.putExtra("now_time", "" + System.currentTimeMillis())
					.putExtra("query", currentResult.query));
		} else if (nextExamView == v) {
			// Skipping ahead records no result for the current word.
			advanceOrShowResult();
		} else {
			// Only the tapped option shows its mark, and the other three marks are hidden. The
			// mark is the right or wrong drawable, depending on whether the tapped slot matches
			// rightIndex.
			boolean rightAnswer = false;
			if (firstView == v) {
				firstImage.setVisibility(View.VISIBLE);
				secondImage.setVisibility(View.GONE);
				thirdImage.setVisibility(View.GONE);
				forthImage.setVisibility(View.GONE);
				if (rightIndex == 1) {
					firstImage.setImageResource(R.drawable.exam_right);
					rightAnswer = true;
				} else {
					firstImage.setImageResource(R.drawable.exam_wrong);
				}
			} else if (secondView == v) {
				firstImage.setVisibility(View.GONE);
				secondImage.setVisibility(View.VISIBLE);
				thirdImage.setVisibility(View.GONE);
				forthImage.setVisibility(View.GONE);
				if (rightIndex == 2) {
					secondImage.setImageResource(R.drawable.exam_right);
					rightAnswer = true;
				} else {
					secondImage.setImageResource(R.drawable.exam_wrong);
				}
			} else if (thirdView == v) {
				firstImage.setVisibility(View.GONE);
				secondImage.setVisibility(View.GONE);
				thirdImage.setVisibility(View.VISIBLE);
				forthImage.setVisibility(View.GONE);
				if (rightIndex == 3) {
					thirdImage.setImageResource(R.drawable.exam_right);
					rightAnswer = true;
				} else {
					thirdImage.setImageResource(R.drawable.exam_wrong);
				}
			} else if (forthView == v) {
				firstImage.setVisibility(View.GONE);
				secondImage.setVisibility(View.GONE);
				thirdImage.setVisibility(View.GONE);
				forthImage.setVisibility(View.VISIBLE);
				if (rightIndex == 4) {
					forthImage.setImageResource(R.drawable.exam_right);
					rightAnswer = true;
				} else {
					forthImage.setImageResource(R.drawable.exam_wrong);
				}
			}
            // For a correct answer, the next question appears only after the store has been
            // updated and, in some cases, after the user answers a dialog.
            if (rightAnswer) {
                // The word is recorded as right for this exam column. A return value of 0 is the
                // only case that asks the user whether to keep the word.
                int correctnessLevel = fanyiDB.markExamRight(currentResult.query, examColumn ,false);
                // The "keep" button advances without touching the store again. The other button
                // repeats markExamRight with the flag set to true, and then advances.
                if (correctnessLevel == 0){
                    AppUtils.showTwoButtonDialog(this, R.string.hint, R.string.keep_cuoti, R.string.keep,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            advanceOrShowResult();
                            arg0.dismiss();
                        }
                    }, R.string.not_keep,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            fanyiDB.markExamRight(currentResult.query, examColumn, true);
                            advanceOrShowResult();
                            arg0.dismiss();
                        }
                    });
                } else {
                    advanceOrShowResult();
                }
            } else {
                // For a wrong answer, the word is recorded as wrong and its detail screen opens.
                // currentIndex does not change, so the same question is still shown on return.
                fanyiDB.markExamWrong(currentResult.query, examColumn);
                startActivity(new Intent(getApplicationContext(), TranslateDetailActivity.class)
                        .putExtra("host_file_type", hostFileType)
                        .putExtra("host_file_id", hostFileId)
                        .putExtra("from", "en")
                        .putExtra("to", "zh")
                        .putExtra("now_time", "" + System.currentTimeMillis())
                        .putExtra("query", currentResult.query));} }}

    /**
     * This is the number of wrong answers each question needs. Together with the correct answer it
     * fills the four slots. showOptions reads optionList indices 0 to 2, so the choice builders
     * refuse to show fewer.
     */
    private final int length = 3;
    /**
     * This either moves to the next word after a 500 ms delay or, after the last word, shows a
     * summary dialog. The counts in that dialog come from the store, not from this session.
     */
    private void advanceOrShowResult(){
        if (currentIndex < results.size() - 1) {
            currentIndex ++;
            // currentIndex is raised at once, but the question is redrawn only later. The tapped
            // answer mark therefore stays visible for half a second.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCurrentQuestion();
                }
            }, 500);
        } else {
            // Each column reads its own pair from the stats array: e_c uses [2]/[6], c_e uses
            // [1]/[5] and v_c uses [3]/[7]. Any other column leaves both counts at 0.
            int[] stats = fanyiDB.getExamStats(fromLang, toLang, hostFileType, hostFileId);
            int right = 0;
            int wrong = 0;
            if (examColumn.equals("exam_e_c")){
                right = stats[2];
                wrong = stats[6];
            } else if (examColumn.equals("exam_c_e")){
                right = stats[1];
                wrong = stats[5];
            } else if (examColumn.equals("exam_v_c")){
                right = stats[3];
                wrong = stats[7];
            }
            // This local variable hides the length field inside this method. It counts dialog
            // rows: two rows, plus a third row for reviewing wrong words when any exist.
            int length = 2;
            if (wrong > 0){
                length ++;
            }
            String[] items = new String[length];
            final int finalLength = length;
            // With 3 rows the order is review, re-exam, exit. With 2 rows it is re-exam, exit. The
            // click handler below relies on exit always being last and re-exam second to last.
            if (finalLength == 3){
                items[0] = getString(R.string.view_cuoti);
                items[1] = getString(R.string.re_exam);
                items[2] = getString(R.string.tuichu);
            } else {
                items[0] = getString(R.string.re_exam);
                items[1] = getString(R.string.tuichu);
            }
            // Example: 3 rows and position 1 gives finalLength-2 = 1, so the exam restarts at
            // index 0. With 2 rows, position 0 equals finalLength-2 and also restarts.
            ListDialog.showListDialog(this, getString(R.string.exam_finish, right, wrong), items,
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Position 0 with 3 rows matches neither of the first two tests, so
                            // the separate check below handles it.
                            if (position == finalLength - 1){
                                finish();
                            } else if (position == finalLength - 2){
                                currentIndex = 0;
                                showCurrentQuestion();
                            }
                            // The review row closes this exam and opens the detail screen in
                            // review mode. It passes the session's fromLang and toLang, whereas
                            // the per-word detail launches pass a fixed "en" and "zh".
                            if (finalLength == 3 && position == 0){
                                finish();
                                startActivity(new Intent(ExamWordsActivity.this.getApplicationContext(), TranslateDetailActivity.class)
                                        .putExtra("view_all", true)
                                        .putExtra("review_cuoti", true)
                                        .putExtra("host_file_type", ExamWordsActivity.this.hostFileType)
                                        .putExtra("host_file_id", ExamWordsActivity.this.hostFileId)
                                        .putExtra("from", fromLang)
                                        .putExtra("to", toLang));

                            }
                        }
            });
        }
    }
    /**
     * On back, this saves the resume word for this exam column before the normal back handling
     * runs. Any failure is logged and does not block leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.debug("currentIndex=" + currentIndex);
            try {
                // At the last word, the first word is stored instead, so the next run starts from
                // the beginning. At index -1 nothing is stored.
                if (currentIndex == results.size() - 1) {
                    // 复习完毕
                    playedFileDB.updateExamLastWord(hostFileId, examColumn, results.get(0).query);
                } else if (currentIndex >= 0) {
                    playedFileDB.updateExamLastWord(hostFileId, examColumn, results.get(currentIndex).query);
                }
            } catch (Throwable e) {
                Logger.error(e.getMessage(), e);
            }}

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The order of setup matters. The intent is checked first, then the word list is loaded, then
     * the resume index is found, and only then is the first question drawn, because
     * showCurrentQuestion needs both results and all views.
     */
    @Override
	protected void onCreate(Bundle saveInstance) {
        // The no-title feature has to be requested before any content is set. This is why it comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveInstance);
		setContentView(R.layout.exam_chi_eng);
		// When the extra is missing or empty, English to Chinese is the default mode.
		examColumn = getIntent().getStringExtra("exam_column");
		if (TextUtils.isEmpty(examColumn)){
			examColumn = "exam_e_c";
		}
		fromLang = getIntent().getStringExtra("from"); // 查询结果的源语言
		toLang = getIntent().getStringExtra("to"); // 查询结果的目标语言
		hostFileType = getIntent().getIntExtra("host_file_type", 1);
		hostFileId = getIntent().getIntExtra("host_file_id", 0);
		playedFileDB = new MediaFileDao(getApplicationContext());
		fanyiDB = new FanyiResultStore(getApplicationContext());
		// The activity closes at once if there is no positive host file id or if either language
		// extra is missing. No views are bound in that case.
		if (hostFileId <= 0) {
			finish();
            return;
		} else if (TextUtils.isEmpty(fromLang) || TextUtils.isEmpty(toLang)) {
			finish();
            Logger.debug("finish 108");
            return;
		}
		hintView = findViewById(R.id.hint);
		hintView.setOnClickListener(this);
		nextExamView = findViewById(R.id.next_exam);
		nextExamView.setOnClickListener(this);

		// Words are always loaded for the fixed "en"/"zh" pair, whatever the language extras are.
		// fromLang and toLang are used only to build the lookup key and the review intent.
		fanyiDB.loadWordsByHostAll(results, "en", "zh", hostFileType, hostFileId);
		// With no words there is nothing to ask.
		if (results.isEmpty()) {
			finish();
			return;
		}
		// The exam goes on from the word it was left at, else from the first word.
		queryWord = playedFileDB.getExamLastWord(hostFileId, examColumn);
		Logger.debug("query=" + queryWord);
		if (TextUtils.isEmpty(queryWord)) {
			queryWord = results.get(0).query;
		}
		// The start position is found by equality with a new result built from the word and
		// languages; a word that is gone starts the exam at the first word.
		currentIndex = Math.max(0, results.indexOf(new FanyiResultFromEnToZh(queryWord, fromLang, toLang)));
		titleText = (TextView) findViewById(R.id.title_text);
		firstView = (TextView) findViewById(R.id.first);
		secondView = (TextView) findViewById(R.id.second);
		thirdView = (TextView) findViewById(R.id.third);
		forthView= (TextView) findViewById(R.id.forth);
		// 中译英的选项居中显示
		if (examColumn.equals("exam_c_e")){
			// In the Chinese-to-English mode the English options are centered. The other modes
			// keep each view's layout gravity.
			firstView.setGravity(Gravity.CENTER_HORIZONTAL);
            secondView.setGravity(Gravity.CENTER_HORIZONTAL);
            thirdView.setGravity(Gravity.CENTER_HORIZONTAL);
            forthView.setGravity(Gravity.CENTER_HORIZONTAL);
            Logger.debug("setGravity(Gravity.CENTER_HORIZONTAL)");
		}
		firstImage = (ImageView) findViewById(R.id.first_img);
		secondImage = (ImageView) findViewById(R.id.second_img);
		thirdImage = (ImageView) findViewById(R.id.third_img);
		forthImage = (ImageView) findViewById(R.id.forth_img);
		firstView.setOnClickListener(this);
		secondView.setOnClickListener(this);
		thirdView.setOnClickListener(this);
		forthView.setOnClickListener(this);

		// The first question is drawn directly, with no delay. Only later questions go through the
		// handler.
		showCurrentQuestion();
	}
    /**
     * This draws the question at currentIndex for the current mode. It resets the shared question
     * views that the previous mode may have changed, and then fills the four options.
     */
    private void showCurrentQuestion(){
        Logger.debug("currentIndex="+currentIndex);
        // Out-of-range indexes are ignored. This covers the -1 start value and an index past the
        // end.
        if (currentIndex < 0 || currentIndex >= results.size()){
            return;
        }
        currentResult = (FanyiResultFromEnToZh) results.get(currentIndex);
        // A word with no display text closes the whole exam rather than being skipped.
        if (currentResult == null || TextUtils.isEmpty(currentResult.showText)){
            finish();
            Logger.debug("finish 143");
            return;
        }
        // The marks from the previous answer are cleared before the new question shows.
        firstImage.setVisibility(View.GONE);
        secondImage.setVisibility(View.GONE);
        thirdImage.setVisibility(View.GONE);
        forthImage.setVisibility(View.GONE);
        // English to Chinese: the English word is shown with a sound button and an optional video
        // frame, the options are Chinese meanings, and the word is spoken once after 500 ms.
        if (examColumn.equals("exam_e_c")){
            showTitle(getString(R.string.eng_to_chin));
            // view reset ----------------------------------
            View voiceSoundBtn = findViewById(R.id.voice_sound_btn);
            voiceSoundBtn.setVisibility(View.GONE);
            View questionChinText = findViewById(R.id.question_chin_word);
            questionChinText.setVisibility(View.GONE);
            View questionLayoutEng = findViewById(R.id.question_layout_eng);
            questionLayoutEng.setVisibility(View.VISIBLE);
            TextView questionEng = (TextView) findViewById(R.id.question_eng_word);
            questionEng.setText(currentResult.query);
            // soundButton is reassigned for each question. Its click listener is replaced, so it
            // always speaks the word in currentResult.
            soundButton = (ImageView) findViewById(R.id.sound_btn);
            soundButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    soundButton.setImageResource(R.drawable.anim_sentence_result_speaker);
                    speakerAnimation = (AnimationDrawable) soundButton.getDrawable();
                    speakerAnimation.start();
                    new VoicePlayer(getApplicationContext(), soundListener,
                            currentResult.query, "dict_en").start();
                }
            });

            // The video frame is scaled to the screen width in pixels. It is hidden when the word
            // has no capture path.
            ImageView imageCapture = (ImageView) findViewById(R.id.capture_img);
            String videoCapturePath = currentResult.videoCapturePath;
            if (!TextUtils.isEmpty(videoCapturePath)){
                imageCapture.setVisibility(View.VISIBLE);
                Logger.debug("videoCapturePath=" + videoCapturePath);
                // The bitmap is decoded on the UI thread every time the question is drawn.
                imageCapture.setImageBitmap(AppUtils.decodeBitmapToWidth(videoCapturePath,
                        getResources().getDisplayMetrics().widthPixels));
            } else {
                imageCapture.setVisibility(View.GONE);
            }
            showChineseChoices();
            // 500ms后自动播放一次
            handler.postDelayed(new Runnable() {
                // The automatic playback repeats the button's own steps. It swaps in the animated
                // speaker drawable, starts it, and starts a VoicePlayer that calls soundListener
                // when done.
                @Override
                public void run() {
                    soundButton.setImageResource(R.drawable.anim_sentence_result_speaker);
                    speakerAnimation = (AnimationDrawable) soundButton.getDrawable();
                    speakerAnimation.start();
                    new VoicePlayer(getApplicationContext(), soundListener,
                            currentResult.query, "dict_en").start();
                }
            }, 500);

        } else if (examColumn.equals("exam_c_e")){
            showTitle(getString(R.string.chin_to_eng));
            showEnglishChoices();
        } else if (examColumn.equals("exam_v_c")){
            showTitle(getString(R.string.voice_to_chin));
            // view reset ----------------------------------
            View questionChinText = findViewById(R.id.question_chin_word);
            questionChinText.setVisibility(View.GONE);
            View questionLayoutEng = findViewById(R.id.question_layout_eng);
            questionLayoutEng.setVisibility(View.GONE);
            // Voice to Chinese: both the Chinese and English question views are hidden, so the
            // word can only be heard through the standalone voice button.
            soundButton = (ImageView) findViewById(R.id.voice_sound_btn);
            soundButton.setVisibility(View.VISIBLE);
            soundButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    soundButton.setImageResource(R.drawable.anim_sentence_result_speaker);
                    speakerAnimation = (AnimationDrawable) soundButton.getDrawable();
                    speakerAnimation.start();
                    new VoicePlayer(getApplicationContext(), soundListener,
                            currentResult.query, "dict_en").start();
                }
            });
            showChineseChoices();
            // 500ms后自动播放一次
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    soundButton.setImageResource(R.drawable.anim_sentence_result_speaker);
                    speakerAnimation = (AnimationDrawable) soundButton.getDrawable();
                    speakerAnimation.start();
                    new VoicePlayer(getApplicationContext(), soundListener,
                            currentResult.query, "dict_en").start();
                }
            }, 500);
        }

    }

    /**
     * The title is the mode label followed by a formatted resource filled with the 1-based
     * position and the total. For example, index 0 of 10 words passes 1 and 10.
     */
    private void showTitle(String examTitle){
        StringBuilder strBuilder = new StringBuilder(examTitle);
		strBuilder.append(" ").append(getString(R.string.kuohao_bifenbi, currentIndex + 1, results.size()));
		titleText.setText(strBuilder.toString());
	}
    /**
     * This returns one meaning for a word. It is a randomly chosen part-of-speech pair joined by a
     * space, or the word's display text when there are no pairs.
     */
    private static String pickMeaning(FanyiResult fanyiResult){
        FanyiResultFromEnToZh result = (FanyiResultFromEnToZh) fanyiResult;
        String meaning;
        if (result.cixingPairs != null && result.cixingPairs.size() > 0){
            // The index comes from size * (1 - random). For example, 3 pairs and random 0.5 give
            // 1.5, which truncates to index 1. The correct answer and the distractors are each
            // drawn separately, so the same word can show a different pair on each visit.
            Pair<String, String> pair = result.cixingPairs.get((int) (result.cixingPairs.size() * (1 - Math.random())));
            meaning = pair.first + " " + pair.second;
        } else {
            meaning = result.showText;
        }
        return meaning;
    }
    /**
     * Chinese to English: all of the word's meanings are shown as the question, and the choices
     * are English words.
     */
    private void showEnglishChoices(){
        // view reset ----------------------------------
        View voiceSoundBtn = findViewById(R.id.voice_sound_btn);
        voiceSoundBtn.setVisibility(View.GONE);
        View questionLayoutEng = findViewById(R.id.question_layout_eng);
        questionLayoutEng.setVisibility(View.GONE);
        TextView questionChinText = (TextView) findViewById(R.id.question_chin_word);
        questionChinText.setVisibility(View.VISIBLE);
        // dict chinese translate dump
        if (currentResult.cixingPairs != null && currentResult.cixingPairs.size() > 0){
            // Each pair is written as "first second" on its own line.
            StringBuilder strBuilder = new StringBuilder();
            for(Pair<String, String> pair: currentResult.cixingPairs){
                strBuilder.append(pair.first); strBuilder.append(" ");
                strBuilder.append(pair.second); strBuilder.append("\n");
            }
            questionChinText.setText(strBuilder.toString());
        } else {
            Logger.debug(currentResult.showText);
            questionChinText.setText(currentResult.showText);
        }
        // 查询干扰选项
        List<String> optionList = new ArrayList<String>();
        // Small lists use the other words in order. Larger lists use random distinct positions.
        int total = results.size();
        int currentPosition = this.currentIndex;
        // With 5 or fewer words, the list is walked from the end, skipping the current index,
        // until 3 are taken. For example, with 3 words and the current index at 1, indexes 2 and 0
        // are taken, and one more comes from the default array.
        if (total <= 5) {
            for (int i = total - 1; i >= 0; i--) {
                if (i == currentPosition) continue;
                optionList.add(results.get(i).query);
                if (optionList.size() == length) {
                    break;
                }
            }
            // Default words fill any remaining slots. A default equal to the current word is
            // skipped so the answer does not appear twice.
            if (optionList.size() < length) {
                // 用一个默认词库来替补
                String[] defaultWords = getResources().getStringArray(
                        R.array.default_exam_eng);
                String currentQuery = results.get(currentPosition).query;
                for (String dftWord : defaultWords) {
                    if (!TextUtils.isEmpty(currentQuery) && currentQuery.equals(dftWord)) continue;
                    optionList.add(dftWord);
                    if (optionList.size() == length) {
                        break;
                    }
                }
            }
        } else {
            // 是否已随机过了的测试题
            List<Integer> randomedPositions = new ArrayList<Integer>();
            randomedPositions.add(currentPosition);
            Logger.debug("begin obtain random english");
            // With more than 5 words there are always at least 5 other positions. Positions
            // already used and the current position are rejected, so this loop ends once 3 are
            // found.
            while (optionList.size() < length){
                int position = (int) (total * (1 - Math.random()));
                if (!randomedPositions.contains(position)){
                    optionList.add(results.get(position).query);
                    randomedPositions.add(position);
                }
            }
            Logger.debug("end obtain random english");
        }
        Logger.debug("random english="
                + optionList.toString());
        // The options can still fall short only when the default array runs out. In that case the
        // exam closes instead of showing fewer than four choices.
        if (optionList.size() < length) {
            finish();
            Logger.debug("finish 165");
        } else {
            showOptions(optionList, currentResult.query);
        }
    }

	/**
	 * This mirrors showEnglishChoices, except that each distractor is a meaning chosen by
	 * pickMeaning and the fallback array is default_exam_chin. That array is not checked against
	 * the correct meaning.
	 */
	private void showChineseChoices() {
		List<String> optionList = new ArrayList<String>();

		int total = results.size();
		int currentPosition = this.currentIndex;
		// The same rules as the English builder apply: a downward walk for 5 or fewer words, and
		// random distinct positions otherwise.
		if (total <= 5) {
			for (int i = total - 1; i >= 0; i--) {
				if (i == currentPosition)
					continue;
				optionList.add(pickMeaning(results.get(i)));
				if (optionList.size() == length) {
					break;
				}
			}
			// Default meanings are appended in array order until 3 options exist.
			if (optionList.size() < length) {
				// 用一个默认词库来替补
				String[] defaultWords = getResources().getStringArray(
						R.array.default_exam_chin);
				for (String dftWord : defaultWords) {
					optionList.add(dftWord);
					if (optionList.size() == length) {
						break;
					}
				}
			}
		} else {
			// 是否已随机过了的测试题
			List<Integer> randomedPositions = new ArrayList<Integer>();
			randomedPositions.add(currentPosition);
			Logger.debug("begin obtain random chinese");
			// The current position is already in randomedPositions, so the word being tested never
			// supplies its own distractor.
			while (optionList.size() < length) {
				int position = (int) (total * (1 - Math.random()));
				if (!randomedPositions.contains(position)) {
					optionList.add(pickMeaning(results.get(position)));
					randomedPositions.add(position);
				}
			}
			Logger.debug("end obtain random chinese");
		}
		Logger.debug("random chinese="
				+ optionList.toString());
		if (optionList.size() < length) {
            finish();
            Logger.debug("finish 165");
		} else {
			// The correct text is a fresh pickMeaning call, independent of any meaning drawn
			// earlier for the same word.
			showOptions(optionList, pickMeaning(currentResult));
		}
	}
	/**
	 * When playback ends, the speaker animation stops and the static sound drawable returns. Both
	 * fields are null-checked because they are set only when the word is first played.
	 */
	VoicePlayer.PlaybackListener soundListener = new VoicePlayer.PlaybackListener() {

		@Override
		public void onComplete() {
			// speakerAnimation holds the drawable from the most recent playback start.
			if (speakerAnimation != null){
				speakerAnimation.stop();
			}
			if (soundButton != null){
				soundButton.setImageResource(R.drawable.sound_selector);
			}
		}
	};


	/**
	 * This puts optionString into one of four slots chosen by a uniform random number split into
	 * quarters. The three distractors fill the other slots in list order, and rightIndex records
	 * the correct slot.
	 */
	private void showOptions(List<String> optionList, String optionString) {
		double rand = Math.random();
		Logger.debug("Math.random()=" + rand);
		// Example: rand 0.6 falls in [0.5, 0.75), so rightIndex is 3. The slots read option 0,
		// option 1, the correct answer, then option 2.
		if (rand >= 0 && rand < 0.25){
			rightIndex = 1;
			firstView.setText(optionString);
			secondView.setText(optionList.get(0));
			thirdView.setText(optionList.get(1));
			forthView.setText(optionList.get(2));
		} else if (rand >= 0.25 && rand < 0.5){
			rightIndex = 2;
			firstView.setText(optionList.get(0));
			secondView.setText(optionString);
			thirdView.setText(optionList.get(1));
			forthView.setText(optionList.get(2));
		} else if (rand >= 0.5 && rand < 0.75){
			rightIndex = 3;
			firstView.setText(optionList.get(0));
			secondView.setText(optionList.get(1));
			thirdView.setText(optionString);
			forthView.setText(optionList.get(2));
		} else {
			rightIndex = 4;
			firstView.setText(optionList.get(0));
			secondView.setText(optionList.get(1));
			thirdView.setText(optionList.get(2));
			forthView.setText(optionString);
		}
		Logger.debug("rightIndex=" + rightIndex);
	}

}
