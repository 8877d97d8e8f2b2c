/*
 * Callback contract through which the player service reports word, play-state and nickname changes
 * to observers.
 */
package com.learn.languages.x.jcplayer;

import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;

public interface PlaybackListener {
    void onWordChanged(FanyiResultFromEnToZh mediaFile);

    void onStateChanged(JcPlayerService.PlayStatus status);

    void onNickNameChanged(String nickName);
}
