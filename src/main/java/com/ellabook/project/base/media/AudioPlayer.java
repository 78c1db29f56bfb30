package com.ellabook.project.base.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio source at a time; a new play releases the previous player.
 */
public class AudioPlayer {
    private static MediaPlayer player;

    public static void play(String url) throws IOException {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setDataSource(url);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.prepareAsync();
    }
}
