package com.samsung.android.app.repaircal.diagunit.control;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.samsung.android.app.repaircal.control.GdAudioPath;
import com.samsung.android.app.repaircal.control.GdAudioTrackPlayer;

/**
 * Audio routing, volume and playback for the speaker units. Routing goes through the factory test
 * route of GdAudioPath, playback through GdAudioTrackPlayer on a worker thread.
 */
public class ModuleAudio {
    private static final String TAG = "ModuleAudio";
    public static final int AUDIO_PATH_SPK = 0;
    public static final int AUDIO_PATH_RCV = 1;
    public static final int AUDIO_PATH_OFF = 4;
    private static final int SAMPLE_RATE = 44100;

    private final Context mContext;
    private final AudioManager mAudioManager;
    private final GdAudioPath mAudioPath;
    private GdAudioTrackPlayer mPlayer;

    public ModuleAudio(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioPath = new GdAudioPath(mAudioManager);
    }

    /**
     * 0 routes to the speaker, 1 to the receiver, any other path turns the test route off.
     */
    public void setAudioPath(int path) {
        Log.i(TAG, "setAudioPath " + path);
        if (path == AUDIO_PATH_SPK) {
            mAudioPath.setFactoryTestRouteSpk();
        } else if (path == AUDIO_PATH_RCV) {
            mAudioPath.setFactoryTestRouteRcv();
        } else {
            mAudioPath.setFactoryTestRouteOff();
        }
    }

    public void setStreamMusicVolumeZero() {
        setStreamMusicVolumeIndex(0);
    }

    public void setStreamMusicVolumeIndex(int index) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /**
     * Plays the raw 16-bit stereo PCM resource on the speaker track; with loop it starts over at
     * the end until stopMedia. A previous playback is stopped first.
     */
    public void playMedia(int rawId, boolean loop) {
        stopMedia();
        final GdAudioTrackPlayer player = new GdAudioTrackPlayer(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT));
        mPlayer = player;
        new Thread(() -> {
            do {
                player.createSpeakerTrack();
                player.setInputSourceFromResource(mContext, rawId);
                player.play();
            } while (loop && !player.isPlayingCancel());
        }).start();
    }

    public void stopMedia() {
        if (mPlayer != null) {
            mPlayer.cancelPlaying();
            mPlayer = null;
        }
    }

    /**
     * The key under which the amp reports channel's calibration, with its "=": "impedance=" for
     * the first speaker, "impedance_<n>=" for the others.
     */
    public String getSpkCalPath(int channel) {
        return channel == 0 ? "impedance=" : "impedance_" + channel + "=";
    }
}
