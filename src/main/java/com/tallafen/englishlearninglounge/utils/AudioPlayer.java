/*
 * Plays clips stored in the main expansion zip through one MediaPlayer. play copies the clip to
 * the cache directory, because the player is given a file path, then prepares and starts it. The
 * end of the clip, or any failure, is reported to listener with the position passed in. The owner
 * sets listener before playing and calls release when done.
 */
package com.tallafen.englishlearninglounge.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays the audio clips of the main expansion file and tells the listener when a clip ends.
 */
public class AudioPlayer {
    public MediaPlayer mediaPlayer;
    /**
     * Must be set before play is called, since every outcome, success or failure, calls it.
     */
    public ImagePreviewListener listener;
    private Context context;

    public AudioPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Copies the clip at path in the expansion file to the cache folder and plays it. The
     * listener gets onAudioResult(true, position) when it ends, and onAudioResult(false, position)
     * on the main looper when the expansion file, the clip or the player fails.
     */
    public void play(String path, final int position) {
        try {
            // A patch version of 0 opens only the main expansion file, and the call returns null
            // when that file is missing.
            ZipResourceFile zipFile = APKExpansionSupport.getAPKExpansionZipFile(context, AppConfig.mainExpansionVersion, 0);
            InputStream in = zipFile == null ? null : zipFile.getInputStream(path);
            if (in == null) {
                fail(position);
                return;
            }
            // The cache file is named after the last segment of path, so two clips with the same
            // file name overwrite each other.
            File file = new File(context.getCacheDir(), new File(path).getName());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            // reset returns the player to idle, which setDataSource needs after an earlier clip.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onAudioResult(true, position);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    listener.onAudioResult(false, position);
                    // Returning true marks the error handled, so the completion listener is not
                    // also called for it.
                    return true;
                }
            });
            mediaPlayer.setDataSource(file.getPath());
            // prepare blocks the calling thread until the clip is ready, and the copy above also
            // runs on that thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // Covers a failed copy as well as errors from setDataSource or prepare.
            fail(position);
        }
    }

    // Tells the failure once the tap that asked for the clip is handled, as MediaPlayer tells its
    // errors, so the play state the tap sets does not outlast the reset.
    private void fail(final int position) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAudioResult(false, position);
            }
        });
    }

    public void release() {
        // After release the player can't be used, so this AudioPlayer is finished.
        mediaPlayer.release();
    }
}
