/*
 * Builds one page of the translation screen from the FanyiResult that the host
 * TranslateDetailActivity returns for the "index" argument. An en→zh result shows its US and UK
 * phonetics, each tappable to play its voice, and builds the meanings from cixingPairs; other
 * results show their showText. The raw answer in retAll is parsed as JSON to decide whether the
 * more-examples and English-meanings links show, and, on a tap, what they pass on. All clicks go
 * to one onClick, which tells the star, the voice views and the links apart by identity or by tag.
 */
package com.google.android.exoplayer2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.util.VoicePlayer;
import com.learn.languages.x.R;

import org.json.JSONObject;

/**
 * One page of the translation screen: the word, its US and UK phonetics with their voices, its
 * meanings, a star to keep it in the word list, and the ways to more examples and English
 * meanings that the service's answer holds.
 */
public final class TranslatePageFragment extends Fragment implements View.OnClickListener {
    private FanyiResult result;
    private ImageView starView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.translate_page, container, false);
        // The page needs its host to be TranslateDetailActivity and needs an "index" argument; a
        // null result leaves the layout unfilled.
        result = ((TranslateDetailActivity) getActivity()).getResult(getArguments().getInt("index"));
        if (result == null) {
            return root;
        }
        ((TextView) root.findViewById(R.id.query_text)).setText(result.query);
        StringBuilder meanings = new StringBuilder();
        if (result instanceof FanyiResultFromEnToZh) {
            FanyiResultFromEnToZh enZh = (FanyiResultFromEnToZh) result;
            showPhonetic((TextView) root.findViewById(R.id.us_yinbiao), R.string.us_yinbiao, enZh.usYinbiao, "dict_en");
            showPhonetic((TextView) root.findViewById(R.id.uk_yinbiao), R.string.uk_yinbiao, enZh.ukYinbiao, "dict_uk");
            for (Pair<String, String> pair : enZh.cixingPairs) {
                meanings.append(pair.first).append(' ').append(pair.second).append('\n');
            }
        }
        ((TextView) root.findViewById(R.id.show_text)).setText(meanings.length() > 0 ? meanings.toString().trim() : result.showText);
        starView = (ImageView) root.findViewById(R.id.star);
        starView.setOnClickListener(this);
        starView.setImageResource(result.stared ? R.drawable.star_on : R.drawable.star_off);
        showLink(root.findViewById(R.id.more_examples), "liju_result");
        showLink(root.findViewById(R.id.more_yingying), "edict");
        return root;
    }

    private void showPhonetic(TextView view, int labelId, String phonetic, String voiceId) {
        // A missing or empty phonetic hides its view, which then gets no tag and no click handler.
        if (TextUtils.isEmpty(phonetic)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(getString(labelId, phonetic));
        // The tag names the voice; onClick tells the voice views apart by it and hands it to
        // VoicePlayer.
        view.setTag(voiceId);
        view.setOnClickListener(this);
    }

    private void showLink(View view, String part) {
        view.setTag(part);
        view.setOnClickListener(this);
        // The link shows only when retAll parses and holds an object under that key; onClick
        // repeats the same lookup to get the data it sends.
        view.setVisibility(answerPart(part) == null ? View.GONE : View.VISIBLE);
    }

    private JSONObject answerPart(String name) {
        try {
            // Parses retAll again on each call; any failure, including a null retAll, gives null.
            return new JSONObject(result.retAll).optJSONObject(name);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (view == starView) {
            // Flips the star in memory, saves it by dbID, updates the icon and tells the host that
            // the result changed.
            result.stared = !result.stared;
            new FanyiResultStore(getContext()).setStarred(result.dbID, result.stared);
            starView.setImageResource(result.stared ? R.drawable.star_on : R.drawable.star_off);
            ((TranslateDetailActivity) getActivity()).markResultChanged();
        } else if ("dict_en".equals(tag) || "dict_uk".equals(tag)) {
            new VoicePlayer(getContext(), null, result.query, (String) tag).start();
        } else {
            // Any other view is one of the two links: the "edict" tag opens MoreYingyingActivity,
            // and any other tag opens MoreExamplesActivity.
            Intent intent = new Intent(getContext(), "edict".equals(tag) ? MoreYingyingActivity.class : MoreExamplesActivity.class);
            // Sends the chosen JSON part as a string.
            intent.putExtra("str", answerPart((String) tag).toString());
            intent.putExtra("tag", "all");
            intent.putExtra("query", result.query);
            intent.putExtra("from", result.from);
            intent.putExtra("to", result.toLang);
            startActivity(intent);
        }
    }
}
