/*
 * Streams audio bytes from a file or a raw resource into an AudioTrack until the source ends or a
 * cancel is seen. A caller builds a speaker or receiver track from the format given to the
 * constructor, sets an input source, then calls play. play blocks and, once it gets past its
 * checks, releases the track and the source in a finally block. cancelPlaying sets a volatile flag
 * that play checks before each chunk. Unlike the track and the stream, the flag is never reset.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GdAudioTrackPlayer{

    private static final String TAG = "GdAudioTrackPlayer";
    private AudioTrack mAudioTrack;
    private InputStream mSourceInputStream;
    private int mSampleRateInHz;
    private int mChannelConfig;
    private int mAudioFormat;
    private int mBufferSizeInBytes;
    /**
     * Set by cancelPlaying and read by play and isPlayingCancel. No method clears it, so after one
     * cancel every later play call ends before writing anything.
     */
    private volatile boolean mCancelPlaying;

    public GdAudioTrackPlayer(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes){
        mSampleRateInHz = sampleRateInHz;
        mChannelConfig = channelConfig;
        mAudioFormat = audioFormat;
        mBufferSizeInBytes = bufferSizeInBytes;
    }
    private void releaseTrack(){
        if(mAudioTrack!= null){
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
    
    /**
     * Uses the legacy STREAM_MUSIC stream in streaming mode, so the track plays only what play
     * writes into it.
     */
    public void createSpeakerTrack(){
        releaseTrack();
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                     mSampleRateInHz, 
                                     mChannelConfig, 
                                     mAudioFormat, 
                                     mBufferSizeInBytes, 
                                     AudioTrack.MODE_STREAM);  
    }
    
    /**
     * From Lollipop on, the track is described with voice-communication speech attributes,
     * STREAM_VOICE_CALL as the legacy type and a new session id. Older levels use the legacy
     * STREAM_VOICE_CALL constructor instead.
     */
    public void createReceiverTrack(){
        releaseTrack();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes audioAttibutes = new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                            .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build();
            AudioFormat audioFormat = new AudioFormat.Builder()
                                    .setChannelMask(mChannelConfig)
                                    .setSampleRate(mSampleRateInHz)
                                    .setEncoding(mAudioFormat).build();
            mAudioTrack = new AudioTrack(audioAttibutes, 
                                         audioFormat, 
                                         mBufferSizeInBytes, 
                                         AudioTrack.MODE_STREAM, 
                                         AudioManager.AUDIO_SESSION_ID_GENERATE);
        } else {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 
                                         mSampleRateInHz, 
                                         mChannelConfig, 
                                         mAudioFormat, 
                                         mBufferSizeInBytes, 
                                         AudioTrack.MODE_STREAM);
        }
    }
    
    /**
     * The new FileInputStream is opened before the previous stream is closed. If opening fails,
     * the exception is swallowed and the previous source stays set.
     */
    public void setInputSource(File file){
        if(file == null){
            Log.i(TAG, "failed to set input source. source is null.");
            return;
        }
        
        try {
            InputStream previous = mSourceInputStream;
            mSourceInputStream= new FileInputStream(file);
            if(previous != null){
                previous.close();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Same replace-then-close order as setInputSource, with the resource wrapped in a
     * BufferedInputStream; a null context leaves the source unchanged.
     */
    public void setInputSourceFromResource(Context context, int res){
        if(context == null){
            return;
        }
        try {
            InputStream previous = mSourceInputStream;
            mSourceInputStream = new BufferedInputStream(context.getResources().openRawResource(res));
            if(previous != null){
                previous.close();
            }
        } catch (Exception e) {
        }
    }
    
    public void cancelPlaying(){
        Log.i(TAG,"cancel requested");
        mCancelPlaying = true;
    }
        
    public boolean isPlayingCancel(){
        return mCancelPlaying;
    }

    public void play(){
        if(mAudioTrack == null || mSourceInputStream == null){
            Log.i(TAG,"Ignored to play, source or track is not set");
            return;
        }
        Log.i(TAG,"Playing...");
        // Reads up to 512 * 1024 = 524288 bytes per pass. The streaming-mode write blocks until
        // the track has taken the chunk, which paces the loop.
        final int BYTECOUNT_AT_ONE_TIME = 512 * 1024;
        byte[] inputSourceData = new byte[BYTECOUNT_AT_ONE_TIME];
    
        try {
            mAudioTrack.play();
            while(!mCancelPlaying){
                // The cancel flag is checked only between chunks, so a cancel takes effect after
                // the current write returns.
                int read = mSourceInputStream.read(inputSourceData, 0, BYTECOUNT_AT_ONE_TIME);
                if(read > 0){
                    mAudioTrack.write(inputSourceData, 0, read);
                } else {
                    break;
                }
            }
            if(mCancelPlaying){
                Log.i(TAG,"Playing Audio cancelled.");
            }            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stops and frees the track and closes the source, so the next play needs a new create
            // call and a new input source.
            release();
        }

        Log.i(TAG,"Playing finished.");
    }

    /**
     * Frees the track and the stream but leaves the cancel flag as it is.
     */
    public void release(){
        releaseTrack();
        try {
            if(mSourceInputStream != null){
                mSourceInputStream.close();
                mSourceInputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
