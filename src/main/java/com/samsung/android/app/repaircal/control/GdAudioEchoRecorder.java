/*
 * Plays a raw resource through an AudioTrack while an AudioRecord writes what it captures into a
 * file. A caller first builds one record (MIC, VOICE_COMMUNICATION or CAMCORDER source) and one
 * track (speaker or receiver) from the format given to the constructor. It then sets the source
 * resource and the output path and calls record, which does one record read and one playback write
 * per loop pass. cancelRecording sets a volatile flag that record polls, and a cancelled run
 * deletes its file. record frees the track, the record and the source stream when it ends, so each
 * run needs them set up again.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GdAudioEchoRecorder{
    
    private static final String TAG = "GdAudioEchoRecorder";
    private int mSampleRateInHz;
    private int mChannelConfig;
    private int mAudioFormat;
    private int mBufferSizeInBytes;
    private AudioRecord mAudioRecord;
    private AudioTrack mAudioTrack;
    private String mOutputFileNamePath;
    private InputStream mSourceInputStream;
    /**
     * Written by cancelRecording from another thread and read on each loop pass in record;
     * volatile so the loop sees the change. release resets it to false.
     */
    private volatile boolean mCancelRecording;

    
    /**
     * All four values are reused by every create method, so the track and the record share one
     * sample rate, channel config, encoding and buffer size.
     */
    public GdAudioEchoRecorder(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes){
        mSampleRateInHz = sampleRateInHz;
        mChannelConfig = channelConfig;
        mAudioFormat = audioFormat;
        mBufferSizeInBytes = bufferSizeInBytes;
    }
    
    /**
     * Any earlier record is stopped and released first, so only one AudioRecord is held at a time;
     * the other create methods do the same.
     */
    public void createMainMicRecord(){
        releaseRecord();
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
                                       mSampleRateInHz,
                                       mChannelConfig, 
                                       mAudioFormat, 
                                       mBufferSizeInBytes);
    }
    
    /**
     * Same as createMainMicRecord, but with the VOICE_COMMUNICATION source.
     */
    public void createSubMicRecord(){
        releaseRecord();
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                                       mSampleRateInHz,
                                       mChannelConfig, 
                                       mAudioFormat, 
                                       mBufferSizeInBytes);
    }
    
    public void createCamcorderRecord(){
        releaseRecord();
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                                      mSampleRateInHz,
                                      mChannelConfig, 
                                      mAudioFormat, 
                                      mBufferSizeInBytes);
    }
    
    /**
     * Uses the legacy STREAM_MUSIC stream in streaming mode, so the track plays only what record
     * feeds it through write.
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
     * Same format as the speaker track, but described with voice-communication speech attributes
     * and STREAM_VOICE_CALL as the legacy stream type, and with a newly generated session id.
     */
    public void createReceiverTrack(){
        releaseTrack();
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
    }

    
    /**
     * Stops, frees and nulls the record, so a later record call refuses to run until a create
     * method is called again.
     */
    private void releaseRecord(){
        if(mAudioRecord != null){
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
    
    private void releaseTrack(){
        if(mAudioTrack!= null){
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
    
    /**
     * Clears the cancel flag as well as freeing the track and the record, so the next record call
     * is not cut short at once. The source stream is left open here.
     */
    public void release(){
        mCancelRecording = false;
        releaseTrack();
        releaseRecord();
    }
    
    public void cancelRecording(){
        Log.i(TAG,"cancel recording requested.");
        mCancelRecording = true;
    }
    
    /**
     * The new stream is opened before the previous one is closed; an error while closing the
     * previous stream is ignored.
     */
    public void setAudioSourceFromResource(Context context, int res){
        InputStream previous = mSourceInputStream;
        mSourceInputStream = new BufferedInputStream(context.getResources().openRawResource(res));
        try {
            if(previous != null){
                previous.close();
            }
        } catch (Exception e) {
        }
    }
        
    public void setOutputFileName(String name){
        mOutputFileNamePath = name;
    }
    
    private void tryDeleteFile(String path){
        if(path == null){
            return;
        }
        File file;
        try {
            file = new File(path);
            if(file.exists()){
                file.delete();
            }
        } catch (Exception e) {
        }
    }
  
    private void tryCreateDir(String path){
        if(path == null){
            return;
        }
        File file;
        try {
            file = new File(path);
            if(!file.exists()){
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Deletes any file already at the path and opens a new one. It returns null if the path is
     * unset or the file cannot be opened, and record then stops.
     */
    private FileOutputStream makeRecordFileOutputStream(){

        FileOutputStream os = null;

        if(mOutputFileNamePath == null){
           Log.i(TAG,"Ignored. OutputFileName is not set.");
           return null;
        }

        tryDeleteFile(mOutputFileNamePath);
        try {
            os = new FileOutputStream(mOutputFileNamePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }          
        return os;
    }
    

    /**
     * Runs on the calling thread until the timer reports that seconds have passed or a cancel is
     * seen. Stopping it early therefore needs cancelRecording from another thread.
     */
    public void record(int seconds){
        
        // The buffer size must be positive, and the source stream, output path, track and record
        // must all be set; otherwise nothing is started and no file is opened.
        if(mBufferSizeInBytes < 1 
           || mSourceInputStream == null 
           || mOutputFileNamePath == null  
           || mAudioTrack == null
           || mAudioRecord == null){
            Log.i(TAG,"Ignored to record. Please check the parameters.");
            return;
        }
        
        Log.i(TAG,"recording...");
        // Both buffers hold one chunk of mBufferSizeInBytes. For example, with 4096, each pass
        // records up to 4096 bytes and plays up to 4096 bytes of the source.
        byte[] audioData = new byte[mBufferSizeInBytes];
        FileOutputStream os = makeRecordFileOutputStream();
        if(os == null){
            Log.i(TAG,"Ignored to record. Output file could not be opened.");
            return;
        }
        GdElapsedTimer timer = new GdElapsedTimer();
        byte[] inputSourceData = new byte[mBufferSizeInBytes];
        
        // If either start throws, the file just opened is closed before the exception is rethrown;
        // the track and the record stay as they were.
        try {
            mAudioRecord.startRecording();
            mAudioTrack.play();
        } catch (RuntimeException e) {
            try {
                os.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
        while(!timer.isTimeOver(seconds) && !mCancelRecording){
            // This blocking read paces the loop. A failed file write is printed and the loop goes
            // on.
            int read = mAudioRecord.read(audioData, 0, mBufferSizeInBytes);

            if (read > 0){
                try {
                    os.write(audioData, 0, read);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            try {
                // At the end of the source, read returns -1 and nothing more is written to the
                // track. Recording still continues until time runs out or a cancel arrives, and
                // read errors are ignored.
                read = mSourceInputStream.read(inputSourceData, 0, mBufferSizeInBytes);
                if(read > 0){
                    mAudioTrack.write(inputSourceData, 0, read);
                }
            } catch (Exception e) {
            }
            
        }
        
        // release() clears the cancel flag, so remember it first
        boolean cancelled = mCancelRecording;
        // release stops and frees the track and the record and clears the flag; then the source
        // and the file are closed. An exception at any step skips the steps after it.
        try {
            release();
            mSourceInputStream.close();
            mSourceInputStream = null;
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cancelled run leaves no file behind; a run that reached its time limit keeps the
        // recording.
        if(cancelled){
            Log.i(TAG,"Recording audio was cancelled.");
            deleteFile(mOutputFileNamePath);
        }
        
        Log.i(TAG,"recording... finished");
        return;
    }
    private void deleteFile(String path){
        if(path == null){
            return;
        }
        
        File file;
        try {
            file = new File(path);
            file.delete();
        } catch (Exception e) {
        }
    }
}
