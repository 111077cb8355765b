package com.renleren.common.utils;

import android.media.MediaPlayer;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * Plays one audio file at a time. Every change is posted on the default EventBus as an
 * {@link AudioPlayerNotification}.
 */
public final class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    @Nullable private static MediaPlayer player;
    @Nullable private static File currentFile;

    private AudioPlayer() {
    }

    /** The file playing or paused, or null. */
    @Nullable
    public static synchronized File getCurrentFile() {
        return currentFile;
    }

    public static synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Pauses the file if it is playing, resumes it if it is paused, and otherwise stops whatever
     * plays and plays the file from the start.
     */
    public static synchronized void playOrPauseOrResumeFile(File file) {
        if (player != null && file.equals(currentFile)) {
            if (player.isPlaying()) {
                player.pause();
                post(file, AudioPlayerNotification.Status.PAUSE);
            } else {
                player.start();
                post(file, AudioPlayerNotification.Status.PLAY);
            }
            return;
        }

        stop();

        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Can't play " + file, e);
            mediaPlayer.release();
            post(file, AudioPlayerNotification.Status.STOP);
            return;
        }
        mediaPlayer.setOnCompletionListener(mp -> {
            synchronized (AudioPlayer.class) {
                // A completion of a player already replaced by stop() is ignored.
                if (mp == player) stop();
            }
        });
        player = mediaPlayer;
        currentFile = file;
        mediaPlayer.start();
        post(file, AudioPlayerNotification.Status.PLAY);
    }

    /** Stops and releases the player; does nothing when there is none. */
    public static synchronized void stop() {
        if (player == null) return;
        final File file = currentFile;
        player.stop();
        player.release();
        player = null;
        currentFile = null;
        post(file, AudioPlayerNotification.Status.STOP);
    }

    private static void post(@Nullable File file, AudioPlayerNotification.Status status) {
        EventBus.getDefault().post(new AudioPlayerNotification(file, status));
    }

    /** What happened to which file. */
    public static class AudioPlayerNotification {

        public enum Status {PLAY, PAUSE, STOP}

        @Nullable public final File file;
        public final Status status;

        AudioPlayerNotification(@Nullable File file, Status status) {
            this.file = file;
            this.status = status;
        }
    }
}
