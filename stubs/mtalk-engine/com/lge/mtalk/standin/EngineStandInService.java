/*
 * Stand-in for the LG TTS engine apps, for the tests and the start only (the engine apps cannot be
 * had here). A plain Service whose binders implement both engine interfaces: it keeps the settings
 * it is given and hands them back, tells a registered callback initTTS(0), records each text it is
 * asked to speak and then tells completeTTS(0). It makes no sound.
 */
package com.lge.mtalk.standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class EngineStandInService extends Service {

    public static final String NEW_ACTION = "com.lge.mtalk.sfbttts.IRemoteService";
    public static final String OLD_ACTION = "com.lge.mtalk.btreader.IRemoteService";
    private static final int PLAYSTATE_STOPPED = 1;
    private static final int PLAYSTATE_PLAYING = 3;

    /** Every call that changed something, in order, as "name value". */
    public final List<String> history = new ArrayList<String>();
    public final List<String> spoken = new ArrayList<String>();

    private float _speechRate = 1.0f;
    private int _voiceActor;
    private int _application;
    private int _samplingRate;
    private String _language = "";
    private int _playState = PLAYSTATE_STOPPED;

    private com.lge.mtalk.sfbttts.IRemoteServiceCallback _newCallback;
    private com.lge.mtalk.btreader.IRemoteServiceCallback _oldCallback;

    private int keep(String name, Object value) {
        history.add(name + " " + value);
        return 0;
    }

    /** Records the text as spoken; the caller then tells its callback that speaking is complete and stops. */
    private int speakText(String text) {
        keep("speak", text);
        spoken.add(text);
        _playState = PLAYSTATE_PLAYING;
        return 0;
    }

    private int setLanguageOf(String language, String country) {
        _language = language + "_" + country;
        return keep("setLanguage", _language);
    }

    public final com.lge.mtalk.sfbttts.IRemoteService.Stub newEngine = new com.lge.mtalk.sfbttts.IRemoteService.Stub() {
        public void registerCallback(com.lge.mtalk.sfbttts.IRemoteServiceCallback callback) throws RemoteException {
            _newCallback = callback;
            callback.initTTS(0);
        }
        public void unregisterCallback(com.lge.mtalk.sfbttts.IRemoteServiceCallback callback) {
            _newCallback = null;
        }
        public int setBluetoothState(int state) { return keep("setBluetoothState", state); }
        public int setStreamType(int streamType) { return keep("setStreamType", streamType); }
        public int setSpeechRate(float rate) { _speechRate = rate; return keep("setSpeechRate", rate); }
        public float getSpeechRate() { return _speechRate; }
        public int setPitch(float pitch) { return keep("setPitch", pitch); }
        public int setVoiceActor(int voiceActor) { _voiceActor = voiceActor; return keep("setVoiceActor", voiceActor); }
        public int getVoiceActor() { return _voiceActor; }
        public int setVoiceEmotion(int voiceEmotion) { return keep("setVoiceEmotion", voiceEmotion); }
        public int setApplication(int application) { _application = application; return keep("setApplication", application); }
        public int getApplication() { return _application; }
        public int setSamplingRate(int samplingRate) { _samplingRate = samplingRate; return keep("setSamplingRate", samplingRate); }
        public int getSamplingRate() { return _samplingRate; }
        public int setLanguage(String language, String country) { return setLanguageOf(language, country); }
        public String getLanguage() { return _language; }
        public int getNumberOfAvailableLanguage() { return _language.isEmpty() ? 0 : 1; }
        public String getLanguageFromIndex(int index) { return _language; }
        public int speak(String text) throws RemoteException {
            speakText(text);
            if (_newCallback != null) {
                _newCallback.completeTTS(0);
            }
            return stop();
        }
        public int stop() { _playState = PLAYSTATE_STOPPED; return 0; }
        public int getPlayState() { return _playState; }
    };

    public final com.lge.mtalk.btreader.IRemoteService.Stub oldEngine = new com.lge.mtalk.btreader.IRemoteService.Stub() {
        public void registerCallback(com.lge.mtalk.btreader.IRemoteServiceCallback callback) throws RemoteException {
            _oldCallback = callback;
            callback.initTTS(0);
        }
        public void unregisterCallback(com.lge.mtalk.btreader.IRemoteServiceCallback callback) {
            _oldCallback = null;
        }
        public int setSpeechProgress(boolean flag) { return keep("setSpeechProgress", flag); }
        public int setSpeechRate(float rate) { _speechRate = rate; return keep("setSpeechRate", rate); }
        public float getSpeechRate() { return _speechRate; }
        public int setVoiceActor(int voiceActor) { _voiceActor = voiceActor; return keep("setVoiceActor", voiceActor); }
        public int getVoiceActor() { return _voiceActor; }
        public int setLanguage(String language, String country) { return setLanguageOf(language, country); }
        public String getLanguage() { return _language; }
        public int getNumberOfAvailableLanguage() { return _language.isEmpty() ? 0 : 1; }
        public String getLanguageFromIndex(int index) { return _language; }
        public int speak(String text) throws RemoteException {
            speakText(text);
            if (_oldCallback != null) {
                _oldCallback.completeTTS(0);
            }
            return stop();
        }
        public int stop() { _playState = PLAYSTATE_STOPPED; return 0; }
        public int getPlayState() { return _playState; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return OLD_ACTION.equals(intent.getAction()) ? oldEngine : newEngine;
    }
}
