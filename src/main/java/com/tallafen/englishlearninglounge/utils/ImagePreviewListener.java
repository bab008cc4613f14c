package com.tallafen.englishlearninglounge.utils;

/**
 * Told by AudioPlayer when a clip ends: isSuccess is false when the clip could not be played,
 * and questionNumber is the position passed to AudioPlayer.play.
 */
public interface ImagePreviewListener {
    void onAudioResult(boolean isSuccess, int questionNumber);
}
