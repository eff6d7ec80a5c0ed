/*
 * Turns the bar into a live volume preview whose progress, bounded by the stream's maximum, is the
 * chosen index. User moves, adjustVolume and toggleMute all go through playSample, which writes
 * that index to the stream and starts the sample when nothing is playing. savedStreamVolume holds
 * the stream's volume from before the first preview until stopSample puts it back and stops the
 * player.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Picks a volume index of one audio stream. The progress is the index, from 0 to the stream's
 * maximum. Moving the bar plays the sample on that stream at the chosen volume.
 */
public class VolumeSeekBarView extends SeekBar {

    private final AudioManager audioManager;
    private final RingtonePlayer player = new RingtonePlayer();
    private int streamType = AudioManager.STREAM_MUSIC;
    private Uri sampleUri;
    /**
     * The volume toggleMute goes back to.
     */
    private int unmutedVolume;
    /**
     * The stream's own volume before the first preview changed it, or -1.
     */
    private int savedStreamVolume = -1;

    public VolumeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are previewed here; adjustVolume and toggleMute call playSample
                // themselves, and the programmatic change in setStreamVolume plays nothing.
                if (fromUser) {
                    playSample();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * One of the AudioManager.STREAM_* constants; sets the bar's maximum to the stream's.
     */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
        setMax(audioManager.getStreamMaxVolume(streamType));
    }

    public void setStreamVolume(int volume) {
        setProgress(volume);
        unmutedVolume = volume;
    }

    /**
     * Null (silent) plays nothing.
     */
    public void setSampleUri(Uri sampleUri) {
        this.sampleUri = sampleUri;
    }

    /**
     * Stops the preview and gives the stream its own volume back.
     */
    public void stopSample() {
        player.stop();
        if (savedStreamVolume >= 0) {
            audioManager.setStreamVolume(streamType, savedStreamVolume, 0);
            savedStreamVolume = -1;
        }
    }

    /**
     * One step up (1) or down (-1), heard at once.
     */
    public void adjustVolume(int delta) {
        // SeekBar clamps progress to 0 through the maximum, so a step past either end leaves the
        // index unchanged but still replays the sample.
        setProgress(getProgress() + delta);
        playSample();
    }

    public void toggleMute() {
        // Example: at 5, muting stores 5 and sets 0, and toggling again restores 5. If the
        // remembered volume is 0, unmuting stays at 0.
        if (getProgress() > 0) {
            unmutedVolume = getProgress();
            setProgress(0);
        } else {
            setProgress(unmutedVolume);
        }
        playSample();
    }

    /**
     * Sets the stream to the bar's volume and starts the sample unless it is already playing.
     */
    private void playSample() {
        if (sampleUri != null) {
            // The volume is saved only while none is held, so repeated previews keep the stream's
            // value from before the first one.
            if (savedStreamVolume < 0) {
                savedStreamVolume = audioManager.getStreamVolume(streamType);
            }
            // Flags of 0 change the volume without showing the system volume UI or playing a
            // feedback sound.
            audioManager.setStreamVolume(streamType, getProgress(), 0);
            if (!player.isPlaying()) {
                player.play(getContext(), streamType, sampleUri);
                player.start();
            }
        }
    }
}
