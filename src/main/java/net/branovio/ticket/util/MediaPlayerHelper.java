/*
 * Plays one recording at a time through a single static MediaPlayer and mirrors its progress on
 * one ProgressButton. play releases any earlier player, prepares the new one asynchronously and
 * starts polling progress on the main thread once it is prepared. pause toggles playback, stop
 * pauses it, and release frees everything.
 */
package net.branovio.ticket.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import net.branovio.ticket.view.custom.ProgressButton;

/**
 * 录音播放，进度显示在 ProgressButton 上
 */
public class MediaPlayerHelper {

    private static MediaPlayer player;
    private static ProgressButton progressButton;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                // Long arithmetic prevents int overflow, and the duration is kept at least 1. For
                // example, 30000 ms into a 120000 ms clip with a max of 100 gives 25. The task
                // re-posts itself every 200 ms and ends once playback stops.
                progressButton.setProgressValue((int) ((long) player.getCurrentPosition() * progressButton.getProgressMax() / Math.max(player.getDuration(), 1)));
                handler.postDelayed(this, 200);
            }
        }
    };

    public static void play(String url, ProgressButton button, final MediaPlayer.OnCompletionListener listener) {
        release();
        progressButton = button;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            handler.post(progressTask);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            listener.onCompletion(mp);
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            Logger.e("录音播放失败: " + e);
            // A bad source is reported through the same completion listener, so the caller sees it
            // as a finished playback.
            listener.onCompletion(player);
        }
    }

    // 暂停中则继续播放
    public static void pause() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
        } else {
            player.start();
            handler.post(progressTask);
        }
    }

    public static void stop() {
        if (player != null && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    public static void release() {
        // Polling stops first so that it cannot read a released player.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        progressButton = null;
    }
}
