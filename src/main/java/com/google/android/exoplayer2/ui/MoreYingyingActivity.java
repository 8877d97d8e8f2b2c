/*
 * Lists translations grouped by their "pos" value, taken from a JSON string passed as the intent
 * extra "str". onCreate turns each usable entry of the "item" array into a pair of its "pos" and
 * the strings of its first "tr_group"'s "tr" array. It then inflates a title row for each pair,
 * followed by a numbered row for each of its strings. Empty input, or parsing that yields no
 * pairs, closes the screen.
 */
package com.google.android.exoplayer2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreYingyingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_yingying);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		LinearLayout rootLayout=(LinearLayout) findViewById(R.id.yingying_list);
		String yingyingStr=getIntent().getStringExtra("str");
		Logger.debug("yingyingStr="+yingyingStr);
        if(TextUtils.isEmpty(yingyingStr) ){
        	finish();
        	return;
        }
		List<Pair<String, List<String>>> result=new ArrayList<Pair<String,List<String>>>();
		try {
			JSONObject trJson = new JSONObject(yingyingStr);
			JSONArray items = trJson.optJSONArray("item");
			if(items!=null){
				for(int i=0;i<items.length();i++){
					// Only the first group of each item is read. Items with no groups or no "tr"
					// array are skipped.
					JSONObject item = items.optJSONObject(i);
					String pos=item.optString("pos");
					JSONArray tr_groups = item.optJSONArray("tr_group");
					if(tr_groups==null || tr_groups.length()<=0){
						continue;
					}
					JSONObject tr_group= tr_groups.optJSONObject(0);
					JSONArray tr = tr_group.optJSONArray("tr");
					if(tr==null){
						continue;
					}
					List<String> single=new ArrayList<String>();
					for(int j=0;j<tr.length();j++){
						String yingyingh=tr.optString(j);
						Logger.debug("yingying="+pos+": "+yingyingh);
						single.add(yingyingh);
					}
					Pair<String, List<String>> onePair = new Pair<String, List<String>>(pos, single);
					result.add(onePair);
				}
			}
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);
		}
		
		// If parsing throws midway, the pairs added before the error are still shown.
		if(result.size()==0){
			finish();
			return;
		}
		
		Iterator<Pair<String, List<String>>> resultItor = result.iterator();
		while(resultItor.hasNext()){
			Pair<String, List<String>> onePair = resultItor.next();
			TextView titleTv = (TextView) inflater.inflate(R.layout.item_yingying_cixing, null);
			titleTv.setText(onePair.first);
			rootLayout.addView(titleTv);
			
			// Numbering starts at 1, so row i shows the string at index i-1. For example, three
			// strings are shown as 1., 2. and 3.
			for(int i=1;i<=onePair.second.size();i++){
				View itemView = inflater.inflate(R.layout.item_yingying_list, null);
				TextView index=(TextView) itemView.findViewById(R.id.index);
				TextView val=(TextView) itemView.findViewById(R.id.val);
				index.setText(i+".");
				val.setText(onePair.second.get(i-1));
				rootLayout.addView(itemView);
			}
		}
	}
}
