/*
 * Plays one audio clip at a time through a single static MediaPlayer shared by all callers.
 * playSound resets and reuses the player, prepares asynchronously and starts it when ready; pause
 * and resume toggle it through the isPause flag, and release frees it so the next playSound
 * creates a new one.
 */
package com.quavalor.jy.qiche.view.chatmenu;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * 语音消息播放：同一时间只放一段，新的一段打断旧的
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;

    public static void playSound(Context context, Uri uri, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // Resetting stops any clip still playing and returns the player to the idle state
            // required before setDataSource.
            mMediaPlayer.reset();
        }
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                // false: the completion listener still runs, so the caller's animation stops
                return false;
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // A new clip clears any earlier pause, so resume has no effect until this clip is paused.
        isPause = false;
        try {
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(context, uri);
            // The clip comes from the server, so it is prepared off the main thread.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be set is reported as completion so the caller can reset its
            // playing state.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
    }
}
