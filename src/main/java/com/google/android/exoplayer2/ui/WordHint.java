package com.google.android.exoplayer2.ui;

/**
 * Holds the player's open word hint, which must not outlive the player.
 */
public final class WordHint {
    /**
     * Static, so the stored value stays reachable until it is set back to null.
     */
    public static Object popup;
}
