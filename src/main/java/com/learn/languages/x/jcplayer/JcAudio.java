/*
 * Holds one word's translation result with two growable lists, delays and path pairs, and an index
 * counter starting at zero; toString reports the word's query and the two list sizes, so it needs
 * a non-null result.
 */
package com.learn.languages.x.jcplayer;

import android.util.Pair;

import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;

import java.util.ArrayList;
import java.util.List;

public final class JcAudio {
    public List<String> delays = new ArrayList<>();
    public List<Pair<String, String>> paths = new ArrayList<>();
    public FanyiResultFromEnToZh fanyiResult;
    public int index = 0;

    public JcAudio(FanyiResultFromEnToZh fanyiResult) {
        this.fanyiResult = fanyiResult;
    }

    @Override
    public final String toString() {
        return "JcAudio{" +
                "title=" + fanyiResult.query +
                ", delays=" + delays.size() +
                ", paths=" + paths.size() +
                '}';
    }
}
