/*
 * One shared instance owns at most one MediaPlayer, and every start releases the previous player
 * first. The startPending flag links the start request to the later prepared callback, so
 * cancelTask or a release before preparing finishes keeps the sound from starting.
 */
package com.syvaren.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time. startMediaPlayer prepares the source in the background and
 * plays it once ready; cancelTask drops a start that is still preparing.
 */
public class MediaPlayerManager {

    private static MediaPlayerManager instance;

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;
    private boolean startPending;

    /**
     * context is not used, and the single instance lives as long as the process.
     */
    public static synchronized MediaPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    /**
     * Stops what is playing and plays source (a URL or file path).
     */
    public void startMediaPlayer(String source) throws IOException {
        // Releasing first also clears startPending, so an older player that is still preparing can
        // never start.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(source);
        // The stored listener is applied to each new player, so one set before any playback still
        // takes effect.
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (startPending) {
                    startPending = false;
                    mp.start();
                }
            }
        });
        // Set before prepareAsync so that the prepared callback, which runs later, sees it.
        startPending = true;
        mediaPlayer.prepareAsync();
    }

    public void setPlayerCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void cancelTask() {
        startPending = false;
    }

    public void stopMediaPlayer() {
        // stop leaves the player allocated; only releaseMediaPlayer or the next start frees it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void releaseMediaPlayer() {
        startPending = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
