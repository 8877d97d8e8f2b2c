/*
 * Interprets an English-to-Chinese dictionary response held in retAll as JSON. parse checks the
 * status and spelling flag, builds showText from the first non-empty of three meaning sources,
 * then separately reads phonetics and per-part-of-speech meanings into ukYinbiao, usYinbiao and
 * cixingPairs. Equality and hashing stay those of the base type, so parsed detail does not affect
 * comparison.
 */
package com.google.android.exoplayer2.bean;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanyiResultFromEnToZh extends FanyiResult {
    /**
     * One entry per part of speech that has a non-empty "part" label, holding that label and its
     * meanings joined with ", "; parse appends here without clearing, so calling it twice on one
     * object repeats entries.
     */
    public List<Pair<String, String>> cixingPairs = new ArrayList<>();
    public String ukYinbiao;
    public String usYinbiao;

    /**
     * Presets the only language pair getInstance hands this type for; query and retAll are left
     * for the caller to fill.
     */
    public FanyiResultFromEnToZh(){
        from = "en";
        toLang = "zh";
    }

    public FanyiResultFromEnToZh(String query, String from, String toLang) {
        this.query = query;
        this.from = from;
        this.toLang = toLang;
    }

    @Override
    public boolean parse() {
        try {
            JSONObject json = new JSONObject(retAll);

            // optInt yields 0 when "status" is missing, so a response without that key is handled
            // as a success here; any other status falls through to return false.
            if (0 == json.optInt("status")) {
                String querySpell = json.optString("correct");
                // A "correct" value of the text "false" rejects the response before any meaning is
                // read.
                if (querySpell != null && "false".equals(querySpell)) return false;

                StringBuilder sb = new StringBuilder();
                JSONObject dictSimple = json.optJSONObject("dict_simple");
                if (dictSimple != null) {
                    JSONArray wordMeaning = dictSimple.optJSONArray("word_means");
                    if (wordMeaning != null) {
                        // Example: word_means ["to run", "to operate"] produces "to run, to
                        // operate"; the separator goes before every element but the first.
                        for (int i = 0; i < wordMeaning.length(); i++) {
                            String part = wordMeaning.optString(i);
                            if (i != 0) {
                                sb.append(", ");
                            }
                            sb.append(part);
                        }
                    }
                }

                if (sb.length() == 0) {
                    // Second source, used only when the first gave nothing: the meanings of the
                    // first part of the first entry in the top-level "symbols" array. A missing
                    // array or object anywhere in that chain throws, and the empty catch just
                    // leaves sb empty for the next fallback.
                    try {
                        JSONArray symbols = json.optJSONArray("symbols");
                        JSONObject symbols0 = symbols.optJSONObject(0);
                        JSONArray parts = symbols0.optJSONArray("parts");
                        JSONObject parts0 = parts.optJSONObject(0);
                        JSONArray means = parts0.optJSONArray("means");
                        if (means != null && means.length() > 0) {
                            for (int i = 0; i < means.length(); i++) {
                                String mean = means.optString(i);
                                if (i != 0) {
                                    sb.append(", ");
                                }
                                sb.append(mean);
                            }
                        }
                    } catch (Throwable th) {
                    }
                }


                if (sb.length() == 0) {
                    // Last fallback is the plain "fanyi" string; optString gives an empty string
                    // when the key is absent, leaving sb empty.
                    sb.append(json.optString("fanyi"));
                }

                if (sb.length() == 0) {
                    return false;
                }

                super.showText = sb.toString();
                Logger.debug("this.showText="+super.showText);

                // Phonetics and parts of speech come only from dict_simple, not the top-level
                // symbols, and any failure here is logged without discarding the showText already
                // set.
                try {
                    if (dictSimple != null) {
                        JSONArray symbols = dictSimple.optJSONArray("symbols");
                        if (symbols != null) {
                            if (symbols.length() > 0) {
                                JSONObject symbols0 = symbols.optJSONObject(0);
                                usYinbiao = symbols0.optString("ph_am");
                                ukYinbiao = symbols0.optString("ph_en");

                                // The text "null" is replaced with an empty string, so these
                                // fields hold either a real transcription or empty.
                                if (!TextUtils.isEmpty(usYinbiao) && "null".equals(usYinbiao)) {
                                    usYinbiao = "";
                                }

                                if (!TextUtils.isEmpty(ukYinbiao) && "null".equals(ukYinbiao)) {
                                    ukYinbiao = "";
                                }

                                JSONArray parts = symbols0.optJSONArray("parts");
                                if (parts != null) {
                                    if (parts.length() > 0) {
                                        for (int i = 0; i < parts.length(); i++) {
                                            JSONObject part = parts.optJSONObject(i);
                                            String cixing = part.optString("part");
                                            // Parts whose "part" label is empty or missing are
                                            // skipped and add nothing to cixingPairs.
                                            if (!TextUtils.isEmpty(cixing)) {
                                                JSONArray means = part.optJSONArray("means");
                                                StringBuilder sbCixing = new StringBuilder();
                                                // A part without a "means" array gets an empty meaning.
                                                for (int j = 0; means != null && j < means.length(); j++) {
                                                    String mean = means.optString(j);
                                                    if (j != 0) {
                                                        sbCixing.append(", ");
                                                    }
                                                    sbCixing.append(mean);
                                                }
                                                cixingPairs.add(new Pair(cixing, sbCixing.toString()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    Logger.error(th.getMessage(), th);
                }

                // showText was already assigned above, so even this false return leaves it set; a
                // translation identical to the query, such as a response echoing "hello" back for
                // "hello", counts as no translation.
                if (TextUtils.isEmpty(super.showText) || super.showText.equals(super.query)) return false;

                return true;
            }
        } catch (Throwable th) {
            // Unparsable or null retAll and other unexpected errors end here, are logged with the
            // object's state, and give false.
            Logger.error(th.getMessage(), th);

            Logger.debug(toString());
        }

        return false;
    }

    @Override
    public String toString() {
        String msg = "FanyiResultFromEnToZh{" +
                "belongSentencesID=" + belongSentencesID +

                ", query='" + query + '\'' +
                ", from='" + from + '\'' +
                ", toLang='" + toLang + '\'' +
                ", hostFileID=" + hostFileID +
                ", hostFileType=" + hostFileType +
                ", dbID=" + dbID +
                ", isWord=" + isWord +
                ", cixingPairs=" + cixingPairs +
                ", stared=" + stared +
                ", showText='" + showText + '\'' +
                ", ukYinbiao='" + ukYinbiao + '\'' +
                ", usYinbiao='" + usYinbiao + '\'' +
                '}';

        if (cixingPairs != null) {
            if (cixingPairs.size() > 0) {
                for (Pair<String, String> p : cixingPairs) {
                    // Each pair is appended after the main text as "cixing.first=<label>,
                    // cixing.second=<meanings> - "; an empty list adds "no cixing part" instead.
                    msg += "cixing.first=" + p.first + ", cixing.second=" + p.second + " - ";
                }
            } else {
                msg += "no cixing part";
            }
        }

        return msg;
    }

    @Override
    public boolean equals(Object obj) {
        Logger.debug("FromEnToZh equals");
        // Delegates unchanged, so the log line is the only difference; hashCode below does the
        // same, keeping the two consistent.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
