/*
 * Single-method callback reporting the outcome of one audio clip, keyed by the caller's position.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * Told by AudioPlayer when a clip ends: isSuccess is false when the clip could not be played,
 * and position is the one passed to AudioPlayer.play.
 */
public interface ImagePreviewListener {
    void onAudioResult(boolean isSuccess, int position);
}
