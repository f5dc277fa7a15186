/*
 * Records from one AudioRecord into a file for a set number of seconds and reports whole elapsed
 * seconds to a listener. A caller builds the record with createMainMicRecord or createSubMicRecord
 * from the format given to the constructor. It then sets the output path and calls record, which
 * blocks. cancelRecording, called from another thread, ends the loop, and the file is then
 * deleted. record releases the AudioRecord when it ends, so each run needs a new create call.
 */
package com.samsung.android.app.repaircal.control;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class GdAudioRecorder{
    
    private static final String TAG = "GdAudioRecorder";
    private int mSampleRateInHz;
    private int mChannelConfig;
    private int mAudioFormat;
    private int mBufferSizeInBytes;
    private AudioRecord mAudioRecord;
    private String mOutputFileNamePath;
    /**
     * Written by cancelRecording and polled on each pass of record's loop; volatile so the change
     * is seen across threads. release resets it.
     */
    private volatile boolean mCancelRecording;

    /**
     * Called on the recording thread with the elapsed whole seconds, once for each new value.
     */
    public interface GdRecordingStateListener{
        public void onRecordProgress(int progress);
    }
    
    public GdAudioRecorder(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes){
        mSampleRateInHz = sampleRateInHz;
        mChannelConfig = channelConfig;
        mAudioFormat = audioFormat;
        mBufferSizeInBytes = bufferSizeInBytes;
    }
    
    public void createMainMicRecord(){
        releaseRecord();
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
                                       mSampleRateInHz,
                                       mChannelConfig, 
                                       mAudioFormat, 
                                       mBufferSizeInBytes);
    }
    
    public void createSubMicRecord(){
        releaseRecord();
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 
                                       mSampleRateInHz,
                                       mChannelConfig, 
                                       mAudioFormat, 
                                       mBufferSizeInBytes); 
    }
    
    /**
     * Stops, frees and nulls the current record, so record refuses to run until a create method is
     * called again.
     */
    private void releaseRecord(){
        if(mAudioRecord != null){
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
    
    public void release(){
        mCancelRecording = false;
        releaseRecord();
    }
    
    public void cancelRecording(){
        Log.i(TAG,"cancel recording requested.");
        mCancelRecording = true;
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
     * Any existing file at the path is deleted before a new stream is opened. It returns null when
     * the path is unset or the file cannot be opened.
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
     * Blocks the caller until the timer reports that seconds have passed or a cancel is seen.
     */
    public void record(int seconds, GdRecordingStateListener listener){
        // The buffer size must be positive and both the output path and the record must be set;
        // otherwise it returns before starting anything.
        if(mBufferSizeInBytes < 1 
           || mOutputFileNamePath == null  
           || mAudioRecord == null){
            Log.i(TAG,"Ignored to record. Please check the parameters.");
            return;
        }
        Log.i(TAG,"recording...");
        byte[] audioData = new byte[mBufferSizeInBytes];
        GdElapsedTimer timer = new GdElapsedTimer();
        
        mAudioRecord.startRecording();
        FileOutputStream os = makeRecordFileOutputStream();
        // Holds the last second reported, so the listener fires only when getElapsedSeconds moves
        // past it. For example, if elapsed seconds across passes are 0, 0, 1, 1, 2, the listener
        // gets 1 and then 2.
        int lastTickSeconds = 0;
        while(!timer.isTimeOver(seconds) && !mCancelRecording){
            int read = mAudioRecord.read(audioData, 0, mBufferSizeInBytes);

            if (read > 0){
                try {
                    os.write(audioData, 0, read);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(lastTickSeconds < timer.getElapsedSeconds()){
                lastTickSeconds = timer.getElapsedSeconds();
                try {
                    // An exception from the listener is printed and does not stop recording.
                    listener.onRecordProgress(lastTickSeconds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // release() clears the cancel flag, so remember it first
        boolean cancelled = mCancelRecording;
        // The record is released, which also resets the cancel flag; then the file is closed.
        try {
            release();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a cancelled run deletes the file; a run that reached its time limit keeps the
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
