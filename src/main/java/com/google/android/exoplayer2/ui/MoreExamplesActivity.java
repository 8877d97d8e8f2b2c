/*
 * Shows example sentences for a query, grouped by tag chips that the user can switch between.
 * onCreate reads the query, the language pair, the starting tag and a JSON string from the intent,
 * and closes the screen if any of them is empty. It parses the tag list, and it caches the
 * examples from the intent JSON under the key "all". populateTagViews lays out an "all" chip plus
 * chips for the tags across two rows, then starts a loader for the current tag. A click on a chip
 * moves the highlight and runs the loader for that tag, which uses the cache or calls
 * TranslateApi.fetchExtendTranslation off the UI thread, then fills the examples layout.
 */
package com.google.android.exoplayer2.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.a.TranslateApi;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreExamplesActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag chosen when the screen opens. Its chip starts highlighted and its examples load first.
	 */
	private String currentTag;
	private String query;
	private String fromLang="en";
	private String toLang="zh";
	private String examplesJson;
	private List<String> exampleTags;
	/**
	 * Parsed example pairs keyed by tag. "all" comes from the intent JSON, and other keys are
	 * added by ExamplesLoaderTask only when their list is non-empty.
	 */
	private Map<String,List<Pair<String,String>>> tagExamples;
	private LinearLayout examplesLayout;
	/**
	 * Chips actually added to a row, including the "all" chip. onClick walks this list to move the
	 * highlight.
	 */
	private List<TextView> tagViews;
	
	public MoreExamplesActivity(){
		exampleTags=new ArrayList<String>();
		tagExamples=new HashMap<String, List<Pair<String,String>>>();
		tagViews=new ArrayList<TextView>();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which is why it comes ahead of the layout call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_examples);
        currentTag=getIntent().getStringExtra("tag");
        query=getIntent().getStringExtra("query");
        fromLang=getIntent().getStringExtra("from");
        toLang=getIntent().getStringExtra("to");
        examplesJson=getIntent().getStringExtra("str");
        Logger.debug(currentTag);
        // All five extras are required. If any is empty, the activity finishes before any view is
        // wired up.
        if(TextUtils.isEmpty(examplesJson) || TextUtils.isEmpty(currentTag)
        		|| TextUtils.isEmpty(query) || TextUtils.isEmpty(fromLang) || TextUtils.isEmpty(toLang)){
        	finish();
        	return;
        }
        
        View backBtn=findViewById(R.id.back_btn);
        backBtn.setTag("back_btn");
        backBtn.setOnClickListener(this);
        
        try {
        	JSONObject json = new JSONObject(examplesJson);
			// Tags come from the "st_tag" array. If that array is absent, the list stays empty and
			// only the "all" chip appears.
			JSONArray tagJson=json.optJSONArray("st_tag");
			if(tagJson!=null){
				for(int i=0;i<tagJson.length();i++){
					exampleTags.add(tagJson.optString(i));
				}
			}
			Logger.debug("exampleTags="+exampleTags);
			List<Pair<String, String>> examples =new ArrayList<Pair<String,String>>();
			parseExamples(json,examples);
			// If parsing throws before this put, "all" is not cached, and the loader will request
			// it like any other tag.
			tagExamples.put("all", examples);
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);
		}
		
		// Runs even after a parse failure, so the "all" chip is still shown.
		populateTagViews();
    }
    
    private void populateTagViews(){
    	LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    	findViewById(R.id.example_layout);
    	LinearLayout row1=(LinearLayout) findViewById(R.id.example_row_1);
    	LinearLayout row2=(LinearLayout) findViewById(R.id.example_row_2);
    	
    	View tagLayout = inflater.inflate(R.layout.tag_textview, null);
        TextView textView = (TextView)tagLayout.findViewById(R.id.text);
        textView.setText(getString(R.string.all));
        textView.setTag("tag_all");
        textView.setOnClickListener(this);
        if("all".equals(currentTag)){
        	setTagSelected(textView,true);
        }else{
        	setTagSelected(textView,false);
        }
        row1.addView(tagLayout);
        tagViews.add(textView);
        
        // The "all" chip's natural width seeds the running total for row one.
        Pair<Integer, Integer> oneSize = measureView (textView);
        int oneWidth=oneSize.first;
        int nowWidth=oneWidth;
        Logger.debug("tag nowWidth="+nowWidth);
        
        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        int width2=dm2.widthPixels;
        int height2=dm2.heightPixels;
        Logger.debug("width2="+width2+", height2="+height2);
        // The row limit is the shorter screen side minus one thirteenth of it, so it does not
        // change with orientation. Example: 1080x1920 gives 1080 - 83 = 997 pixels.
        if(width2>=height2){
        	width2=height2;
        }
        int margin=width2/13;
        width2=width2-margin;
        
        
        int i=0;
        // Row one takes chips while the running width fits. The first chip that overflows ends the
        // loop without being added, and i keeps its index so row two starts with it.
        for(i=0;i<exampleTags.size();i++){
        	String tag=exampleTags.get(i);
        	tagLayout=inflater.inflate(R.layout.tag_textview, null);
            textView = (TextView)tagLayout.findViewById(R.id.text);
            textView.setText(tag);
            textView.setTag("tag_"+tag);
            textView.setOnClickListener(this);
            if(tag.equals(currentTag)){
            	setTagSelected(textView,true);
            }else{
            	setTagSelected(textView,false);
            }
            oneSize = measureView (tagLayout);
            nowWidth+=oneSize.first;
            Logger.debug("nowWidth="+nowWidth+", screenWidth="+width2);
            if(nowWidth>width2){
            	break;
            }
            row1.addView(tagLayout);
            tagViews.add(textView);
        }
        
        // Row two restarts its total at zero and stops at the same limit. Tags that overflow row
        // two get no chip.
        if(i<exampleTags.size()){
        	row2.setVisibility(View.VISIBLE);
        	
        	nowWidth=0;
        	for(;i<exampleTags.size();i++){
		        String tag=exampleTags.get(i);
		    	tagLayout=inflater.inflate(R.layout.tag_textview, null);
		        textView = (TextView)tagLayout.findViewById(R.id.text);
		        textView.setText(tag);
		        textView.setTag("tag_"+tag);
		        textView.setOnClickListener(this);
	            if(tag.equals(currentTag)){
	            	setTagSelected(textView,true);
	            }else{
	            	setTagSelected(textView,false);
	            }
		        oneSize = measureView (tagLayout);
		        nowWidth+=oneSize.first;
		        Logger.debug("row2 nowWidth="+nowWidth);
		        if(nowWidth>width2){
		        	break;
		        }
		        row2.addView(tagLayout);
		        tagViews.add(textView);
        	}
        }

        examplesLayout=(LinearLayout) findViewById(R.id.examples);
        Logger.debug("tag="+currentTag+", tagExamplesMap="+tagExamples);
        // Loads the starting tag's examples. For "all" this is normally a cache hit, with no
        // request.
        new ExamplesLoaderTask().execute(currentTag);
    }
    
    /**
     * Measures with UNSPECIFIED in both directions, which gives the size the view wants with no
     * parent limit. Returns (width, height).
     */
    private static Pair<Integer, Integer> measureView (View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        return new Pair<Integer, Integer>(v.getMeasuredWidth(), v.getMeasuredHeight());
    }

	@Override
	public void onClick(View v) {
		// String.valueOf turns a null tag into "null", which matches neither branch and is
		// ignored.
		String tag=String.valueOf(v.getTag());
		if(TextUtils.isEmpty(tag)){
			return;
		}
		if("back_btn".equals(tag)){
			finish();
		}else if(tag.startsWith("tag_")){
			Iterator<TextView> viewItor = tagViews.iterator();
			
			while(viewItor.hasNext()){
				TextView view = viewItor.next();
				if(v==view){
					setTagSelected(view,true);
				}else{
					setTagSelected(view,false);
				}
			}
			// Strips the four-character "tag_" prefix. For example, "tag_all" yields "all", which
			// matches the cache key set in onCreate.
			String tagVal=tag.substring(4);
			new ExamplesLoaderTask().execute(tagVal);
		}
	}
	
	/**
	 * Returns true when tagExamples holds a list for the tag after the run. The tag is kept in a
	 * field so that onPostExecute reads the same key.
	 */
	final class ExamplesLoaderTask extends AsyncTask<String, Void, Boolean>{
		private String tag;

		@Override
		protected Boolean doInBackground(String... params) {
			tag=params[0];
			Logger.debug("tagVal="+tag);
			// A cached list skips the request entirely.
			List<Pair<String, String>> examples=tagExamples.get(tag);
			if(examples==null){
				Logger.debug(query+", "+fromLang+", "+toLang);
				String ret = TranslateApi.fetchExtendTranslation(query,tag, fromLang,toLang);
	            Logger.debug("ret="+ret);
	            // An empty response returns false, so the examples already on screen stay
	            // unchanged.
	            if(TextUtils.isEmpty(ret)){
	            	return false;
	            }
	            try {
					JSONObject json = new JSONObject(ret);
					// The response nests the same "st" structure under "data", so parseExamples is
					// reused for it.
					JSONObject exampleJson=json.optJSONObject("data");
					List<Pair<String, String>> examplesList =new ArrayList<Pair<String,String>>();
					parseExamples(exampleJson,examplesList);
					// Nothing found is not kept, so a later click asks again.
					if (examplesList.isEmpty()) {
						return false;
					}
					tagExamples.put(tag, examplesList);
				} catch (Throwable e) {
					Logger.debug(e.getMessage(),e);
					return false;
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				List<Pair<String, String>> examplesList=tagExamples.get(tag);
				if(examplesLayout!=null){
					// An empty cached list, possible for "all", leaves the previous rows in place.
					if(examplesList.size()==0){
						return;
					}
					examplesLayout.removeAllViews();
					ExampleAdapter adapter=new ExampleAdapter(getApplicationContext(),examplesList,false);
					for(int i=0;i<examplesList.size();i++){
						View view = adapter.getView(i, null, null);
						examplesLayout.addView(view);
					}
				}
			}
		}
	}
	
	/**
	 * Each entry of "st" is an array whose element 0 holds the source word arrays and whose
	 * element 1 holds the translation word arrays. A word's text is the first string of its array.
	 * An error is logged and ends parsing, while pairs already added are kept.
	 */
	private static void parseExamples(JSONObject exampleJson,List<Pair<String, String>> examplesList){
		try {
			JSONArray oneJson=exampleJson.optJSONArray("st");
			if(oneJson==null){
				// "st" may also arrive as a string containing JSON, which is parsed here. A parse
				// error thrown here is caught below, and nothing is added.
				oneJson=new JSONArray(exampleJson.optString("st"));
			}
			
			if(oneJson!=null){
				for(int i=0;i<oneJson.length();i++){
					String val="";
					String tr="";
		    		JSONArray oneExample=oneJson.optJSONArray(i);
		    		// Entries that do not have both parts are skipped.
		    		if(oneExample.length()<2){
		    			Logger.debug("oneExample.length()<2 contine");
		    			continue;
		    		}
		    		
		    		JSONArray exampleVal = oneExample.optJSONArray(0);
		    		StringBuilder valBuilder=new StringBuilder();
		    		for(int j=0;j<exampleVal.length();j++){
		    			JSONArray singleWord = exampleVal.optJSONArray(j);
		    			// On the source side, a word array needs at least two elements to count,
		    			// while the translation side below needs only one.
		    			if(singleWord.length()>1){
		    				String singleWordStr=singleWord.optString(0);
		    				// A space goes before a word whose last character is in
		    				// AppUtils.alphabet, unless it is the first word. Other words are
		    				// joined directly. Example: if "world" ends in such a character and
		    				// "Hello" is already present, the result is "Hello world".
		    				if(!TextUtils.isEmpty(singleWordStr)  && AppUtils.alphabet.contains(String.valueOf(singleWordStr.charAt(singleWordStr.length()-1))) && valBuilder.length()>0){
		    					valBuilder.append(" ");
		    				}
		    				valBuilder.append(singleWordStr);
		    			}
		    		}
		    		val=valBuilder.toString();
		    		
		    		JSONArray exampleTr = oneExample.optJSONArray(1);
		    		StringBuilder trBuilder=new StringBuilder();
		    		for(int j=0;j<exampleTr.length();j++){
		    			JSONArray singleWord = exampleTr.optJSONArray(j);
		    			if(singleWord.length()>0){
		    				String singleWordStr=singleWord.optString(0);
		    				// Translation words are concatenated with no separator.
		    				trBuilder.append(singleWordStr);
		    			}
		    		}
		    		tr=trBuilder.toString();
		    		
		    		Pair<String, String> example = new Pair<String, String>(val, tr);
		    		examplesList.add(example);
				}
			}
			Logger.debug("examples="+examplesList);
		} catch (Throwable e) {
			Logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * A selected chip gets the pressed corner background and one text colour, and an unselected
	 * chip gets the plain background and another colour.
	 */
	private static void setTagSelected(TextView tv,boolean selected){
		if(selected){
			tv.setBackgroundResource(R.drawable.corners_bg_pressed);
			tv.setTextColor(Color.parseColor("#FF367DFF"));
		}else{
			tv.setBackgroundResource(R.drawable.corners_bg);
			tv.setTextColor(Color.parseColor("#FF535353"));
		}
	}
}
