/*
 * Runs a typing quiz over the words stored for one host file: each question shows a word's parts
 * of speech or translated text, and the user types the source word back. onCreate checks the
 * intent, loads the words into results and picks the start index from the last saved word.
 * showCurrentQuestion draws the word at currentIndex, which onClick and showNextQuestion move
 * forward. Answers are recorded through FanyiResultStore, and a wrong answer also opens
 * TranslateDetailActivity. Pressing back saves the word to resume from; after the last word a
 * dialog shows the totals and offers a retry, a review of mistakes or exit.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.google.android.exoplayer2.ui.ListDialog;
import com.google.android.exoplayer2.ui.TranslateDetailActivity;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

import java.util.ArrayList;
import java.util.List;

public class ExamQuanpinActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key under which both the resume word (MediaFileDao) and the right/wrong marks
	 * (FanyiResultStore) are stored for this quiz type.
	 */
	private String reviewColumn;

	private TextView titleText;
	private TextView questionText;
	private EditText answerInput;
	private View hintButton;
	private View checkButton;
	private ImageView resultImage;
	private View nextButton;

	private int hostFileId;
	private String fromLanguage = "en";
	private String toLanguage = "zh";

	private int hostFileType;

    private String initialQuery;

	private MediaFileDao playedFileDB;
	private FanyiResultStore fanyiDB;

	private FanyiResultFromEnToZh currentResult;
	private List<FanyiResult> results = new ArrayList<>();
	/**
	 * Stays -1 until onCreate picks a start; showCurrentQuestion does nothing for an index outside
	 * results.
	 */
	private int currentIndex = -1;

	/**
	 * Created with no Looper argument, so it posts to the thread that builds the activity; it is
	 * used only to delay UI updates.
	 */
	private Handler handler = new Handler() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_quanpin);
		reviewColumn = "exam_quanpin";
		fromLanguage = getIntent().getStringExtra("from");
		toLanguage = getIntent().getStringExtra("to");
		hostFileType = getIntent().getIntExtra("host_file_type", 1);
		hostFileId = getIntent().getIntExtra("host_file_id", 0);
		playedFileDB = new MediaFileDao(getApplicationContext());
		fanyiDB = new FanyiResultStore(getApplicationContext());

        // Each early exit returns right after finish(), so no views are looked up and no words are
        // loaded for a bad intent.
        if (hostFileId<=0){
            finish();
            return;
        }
        if (TextUtils.isEmpty(fromLanguage)||TextUtils.isEmpty(toLanguage)){
            finish();
            Logger.debug("finish 108");
            return;
        }

        titleText = (TextView) findViewById(R.id.title_text);
		questionText = (TextView) findViewById(R.id.question_chin_word);
		answerInput = (EditText) findViewById(R.id.edit_answer);
		answerInput.requestFocus();
		hintButton = findViewById(R.id.hint);
		hintButton.setOnClickListener(this);
		checkButton = findViewById(R.id.dati);
		checkButton.setOnClickListener(this);
		resultImage = (ImageView) findViewById(R.id.exam_result_img);
		nextButton = findViewById(R.id.next_exam);
		nextButton.setOnClickListener(this);

		// The list order is the question order; currentIndex is a position in this list.
		fanyiDB.loadWordsByHostAll(results, "en", "zh", hostFileType,hostFileId);
		// With no words there is nothing to ask.
		if (results.isEmpty()) {
			finish();
			return;
		}
		// The quiz goes on from the word it was left at, else from the first word.
		initialQuery = playedFileDB.getExamLastWord(hostFileId, reviewColumn);
		Logger.debug("query="+initialQuery);
		if (TextUtils.isEmpty(initialQuery)){
			initialQuery = results.get(0).query;
		}
		// Lookup relies on FanyiResultFromEnToZh equality with the intent languages; a word that is
		// gone starts the quiz at the first word.
		currentIndex = Math.max(0, results.indexOf(new FanyiResultFromEnToZh(initialQuery, fromLanguage, toLanguage)));
		showCurrentQuestion();
	}

	private void showCurrentQuestion() {
		Logger.debug("currentIndex="+currentIndex);
		if (currentIndex < 0 || currentIndex >= results.size()) {
			return;
		}
		currentResult = (FanyiResultFromEnToZh) results.get(currentIndex);
		// A missing entry or an empty showText ends the whole quiz rather than skipping to the
		// next word.
		if (currentResult==null||TextUtils.isEmpty(currentResult.showText)){
			finish();
            Logger.debug("finish 143");
			return;
		}

		// Hides the right/wrong mark left over from the previous answer.
		resultImage.setVisibility(View.GONE);
        StringBuilder sbTitle=new StringBuilder(getString(R.string.quanpin_exam));
        // Appends the progress: for example, index 2 of 10 words passes 3 and 10 to the format
        // string.
        sbTitle.append(getString(R.string.kuohao_bifenbi, currentIndex + 1, results.size()));
		titleText.setText(sbTitle.toString());

        // Each part-of-speech pair becomes one line, "first second"; showText is used only when
        // there are no pairs.
        if (currentResult.cixingPairs!=null&&currentResult.cixingPairs.size()>0){
            StringBuilder sb=new StringBuilder();
            for (Pair<String,String> pairCixingSymbol : currentResult.cixingPairs) {
                sb.append(pairCixingSymbol.first);
                sb.append(" ");
                sb.append(pairCixingSymbol.second);
                sb.append("\n");
            }
            questionText.setText(sb.toString());
        }else {
            Logger.debug(currentResult.showText);
            questionText.setText(currentResult.showText);
        }
	}

	@Override
	public void onClick(View v) {
		if (hintButton == v) {
			// The hint opens the detail page for the current word, with languages fixed to en/zh
			// and the current time in milliseconds passed as text.
			startActivity(new Intent(getApplicationContext(),
					TranslateDetailActivity.class).putExtra("host_file_type", hostFileType).putExtra(
					"host_file_id", hostFileId).putExtra("from",
					"en").putExtra("to", "zh").putExtra(
					"now_time", "" + System.currentTimeMillis()).putExtra("query", currentResult.query));
		} else if (nextButton == v) {
			showNextQuestion();
		} else if (checkButton == v) {
			String input = answerInput.getText().toString();
			if (TextUtils.isEmpty(input)) {
				Toast.makeText(this, R.string.input_not_null,
							   Toast.LENGTH_SHORT).show();
				return;
			}
			String text=currentResult.query;
			// Only the input is trimmed, and both sides are lower-cased: " Apple " matches the
			// query "apple".
			boolean isRight = input.trim().toLowerCase().equals(text.toLowerCase());
			
			resultImage.setVisibility(View.VISIBLE);
			
			if (isRight) {
				resultImage.setImageResource(R.drawable.exam_right);
				if (fanyiDB.markExamRight(text,reviewColumn,false)==0){// ask whether to keep the word among the mistakes
					AppUtils.showTwoButtonDialog(ExamQuanpinActivity.this,R.string.hint, R.string.keep_cuoti, R.string.keep, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showNextQuestion();
							dialog.dismiss();
						}
					}, R.string.not_keep, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Calls markExamRight again on the same word, this time with the flag
							// set to true.
							fanyiDB.markExamRight(currentResult.query,reviewColumn,true);
							showNextQuestion();
							dialog.dismiss();
						}
					});
				}else {
					showNextQuestion();
				}
			} else {
				resultImage.setImageResource(R.drawable.exam_wrong);
				fanyiDB.markExamWrong(text,reviewColumn);
				startActivity(new Intent(getApplicationContext(),
						TranslateDetailActivity.class).putExtra("host_file_type", hostFileType).putExtra(
						"host_file_id", hostFileId).putExtra("from",
						"en").putExtra("to", "zh").putExtra(
						"now_time", "" + System.currentTimeMillis()).putExtra("query", currentResult.query));
				// The mark is hidden 100 ms after the detail page is started.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						resultImage.setVisibility(View.GONE);
					}
				}, 100);
			}
			// Clears the field after every checked answer; an empty input has already returned
			// above.
			answerInput.setText("");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.debug("currentIndex="+currentIndex);
			try {
				// On the last word the first word is saved, so the next launch starts over.
				// Otherwise the current word is saved so the quiz resumes there.
				if (currentIndex == results.size()-1){
					playedFileDB.updateExamLastWord(hostFileId, reviewColumn,results.get(0).query);
				}else if (currentIndex >= 0){
					playedFileDB.updateExamLastWord(hostFileId, reviewColumn,results.get(currentIndex).query);
				}
			} catch (Throwable e) {
				// Save errors are only logged, and super.onKeyDown still runs, so back still
				// behaves normally.
				Logger.error(e.getMessage(), e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows the next question, or the result dialog after the last one.
	 */
	private void showNextQuestion() {
		if (currentIndex < results.size() - 1) {
			// The index moves at once, but the new question is only drawn 500 ms later.
			++currentIndex;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showCurrentQuestion();
				}
			}, 500);
		} else {
			// Entries 4 and 8 of the stats array are the totals shown in the finish dialog.
			int[] sumCorrect = fanyiDB.getExamStats(fromLanguage,
					toLanguage, hostFileType,hostFileId);
			int correctSum = sumCorrect[4];
			int wrongSum = sumCorrect[8];
			// The "view mistakes" option is added only when there is at least one wrong answer, so
			// the dialog has three items or two.
			String[]msgs=new String[wrongSum>0?3:2];
			if (msgs.length==3){
				msgs[0]=getString(R.string.view_cuoti);
				msgs[1]=getString(R.string.re_exam);
				msgs[2]=getString(R.string.tuichu);
			}else {
				msgs[0]=getString(R.string.re_exam);
				msgs[1]=getString(R.string.tuichu);
			}
			final int optionTotal=msgs.length;
			ListDialog.showListDialog
					(ExamQuanpinActivity.this, getString(R.string.exam_finish,correctSum,wrongSum), msgs,
							new AdapterView.OnItemClickListener(){

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Positions count from the end: with three items, 2 exits, 1
									// restarts and 0 reviews mistakes; with two items, 1 exits and
									// 0 restarts.
									if (position==optionTotal-1){
										finish();
									}else if (position==optionTotal-2){
										// A restart reuses the loaded results and begins again at
										// the first word.
										currentIndex=0;
										showCurrentQuestion();
									}
									if (optionTotal==3&&position==0){
										finish();
										// The quiz closes before the review page opens. The review
										// page shows all words, filtered to mistakes, for this
										// host file and language pair.
										startActivity(new Intent(getApplicationContext(), TranslateDetailActivity.class)
												.putExtra("view_all", true)
												.putExtra("review_cuoti", true)
												.putExtra("host_file_type", hostFileType).putExtra(
														"host_file_id", hostFileId).putExtra("from", fromLanguage)
												.putExtra("to", toLanguage));
									}
								}
							});
		}
	}


}
