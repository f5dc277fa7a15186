/*
 * Selects factory-test audio routes by sending key=value strings to AudioManager.setParameters.
 * The public methods pass fixed values for the output route (rcv, spk, off) or for the microphone
 * check (main, sub, mic3, off) to two private helpers. Each helper falls back to a default when
 * the value is null or longer than 200 characters. It sends nothing when no AudioManager was
 * given.
 */
package com.samsung.android.app.repaircal.control;

import android.media.AudioManager;
import android.util.Log;

public class GdAudioPath{

    private final static String TAG = "GdAudioPath";
    private AudioManager mAudioManager;
    
    public GdAudioPath(AudioManager audioManager){
        mAudioManager = audioManager;
    }
    
    private void setSpeakerType(String speakerType){
        String kDefaultType = "spk";
        String param = null;
        // Each call sends a single parameter; for example, setFactoryTestRouteRcv sends
        // factory_test_route=rcv.
        if(speakerType == null || speakerType == "" || speakerType.length() > 200){
            Log.i(TAG,"invalid speaker type. Speaker type set " + kDefaultType + " by default");
            param = kDefaultType;
        } else {
            param = speakerType;
        }
        if(mAudioManager != null){
            mAudioManager.setParameters("factory_test_route=" + param);
            Log.i(TAG,"factory_test_route=" + param);
        }
    }
    
    public void setFactoryTestRouteRcv(){
        setSpeakerType("rcv");
    }
    
    public void setFactoryTestRouteSpk(){
        setSpeakerType("spk");
    }
    
    public void setFactoryTestRouteOff(){
        setSpeakerType("off");
    }
    
    public void setFactoryTestMicCheckMain(){
        setMicType("main");
    }
    
    public void setFactoryTestMicCheckSub(){
        setMicType("sub");
    }
    
    public void setFactoryTestMicCheckThird(){
        setMicType("mic3");    
    }
    
    public void setFactoryTestMicCheckOff(){
        setMicType("off");    
    }
      
    private void setMicType(String micType){
        String kDefaultMicType = "main";
        String param = null;
        // For an out-of-range value, main is used, the same value setFactoryTestMicCheckMain
        // passes.
        if(micType == null || micType == "" || micType.length() > 200){
            Log.i(TAG,"invalid mic type. Mic type set " + kDefaultMicType + " by default");
            param = kDefaultMicType;
        } else {
            param = micType;
        }
        if(mAudioManager != null){
            // The mic check is switched on first and then set to the chosen value. Even
            // setFactoryTestMicCheckOff therefore sends factory_test_mic_check=on before
            // factory_test_mic_check=off.
            mAudioManager.setParameters("factory_test_mic_check=on");
            Log.i(TAG,"factory_test_mic_check=on");
            mAudioManager.setParameters("factory_test_mic_check=" + param);
            Log.i(TAG,"factory_test_mic_check=" + param);
        }   
    }

}
