/*
 * Manages at most one MediaPlayer. play releases any existing player, then creates a new one for
 * the uri and prepares it synchronously, but does not start it; start must be called afterwards.
 * If setting the source or preparing throws SecurityException or IOException, the player is
 * released and left null. In that state start only logs a warning and isPlaying returns false.
 * stop releases the player, so playing again needs a new play call.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

class RingtonePlayer {

    private static final String tag = RingtonePlayer.class.getSimpleName();

    private MediaPlayer player;

    /**
     * Resets before releasing and nulls the field so every later call sees that there is no
     * player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        } else {
            Log.w(tag, "Neither local nor remote playback available");
        }
    }

    public void play(Context context, int streamType, Uri uri) {
        releasePlayer();

        // A null uri leaves no player after the earlier release.
        if (uri != null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(context, uri);
                // The stream type is set before prepare because MediaPlayer reads it when
                // preparing.
                player.setAudioStreamType(streamType);
                player.prepare();
            } catch (SecurityException e) {
                releasePlayer();
                Log.w(tag, "Remote playback not allowed: " + e);
            } catch (IOException e) {
                releasePlayer();
                Log.w(tag, "Remote playback not allowed: " + e);
            }
            if (player != null) {
                Log.d(tag, "Successfully created local player");
            } else {
                Log.d(tag, "Problem opening; delegating to remote player");
            }
        }
    }

    public void stop() {

        if (player != null) {
            releasePlayer();
        }
    }

    public boolean isPlaying() {
        boolean result;
        if (player != null) {
            result = player.isPlaying();
        } else {
            result = false;
            Log.w(tag, "Neither local nor remote playback available");
        }

        return result;
    }
}
