/*
 * Wraps a remote text-to-speech service reached through Android service binding, so callers can
 * speak text and change voice settings. The constructor starts an asynchronous bind, and mService
 * stays null until onServiceConnected runs. Settings made while disconnected are kept in fields
 * and sent in a fixed order when the connection comes up, followed by any queued text. Service
 * callbacks and disconnects become Handler messages, which call the OnSpeakListener on the
 * Handler's thread. shutdown stops playback, unregisters the callback and unbinds; the object is
 * not meant to be reused after that.
 */
package com.lge.mtalk.sfbttts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.lge.mtalk.sfbttts.engine.TTSLog;

import java.util.HashMap;
import java.util.Locale;

import kr.sylemex.btreader_common.R;

public class LGSFTextToSpeech {

    /**
     * Result codes returned by the int methods. ERROR is also the default result whenever mService
     * is null or a RemoteException is caught.
     */
    public static final int ERROR = -1;
    public static final int SUCCESS = 0;
    public static final int ERROR_DISCONNECTED = -101;
    public static final int ERROR_NATIVE_LIBRARY_LODING = -102;
    public static final int ERROR_OUT_OF_MEMORY = -103;
    public static final int ERROR_USE_MEMORY = -104;
    public static final int ERROR_AUDIO_TRACK = -105;
    public static final int ERROR_ANDROID_VERSION_IS_LOW = -106;

    /**
     * Voice ids forwarded unchanged to setVoiceActor. VOICE_NONE is only a local "nothing queued"
     * marker and is never sent.
     */
    public static final int VOICE_1_WOMAN_NORMAL = 0;
    public static final int VOICE_2_WOMAN_NORMAL = 1;
    public static final int VOICE_3_WOMAN_EMOTION = 2;
    public static final int VOICE_6_MAN_NORMAL = 5;

    /**
     * Passed straight to setVoiceEmotion, which has no disconnected queue, so an emotion set
     * before connecting is lost.
     */
    public static final int EMOTION_NEU = 0;
    public static final int EMOTION_LOVE = 1;
    public static final int EMOTION_HAPPY = 2;
    public static final int EMOTION_SAD = 3;
    public static final int EMOTION_ANGER = 4;
    public static final int EMOTION_RANDOM = 5;
    public static final int EMOTION_ESTIMATED = 6;

    /**
     * Application ids for setApplication. APPLICATION_NONE doubles as the "nothing queued" marker
     * in onServiceConnected.
     */
    public static final int APPLICATION_NONE = 0;
    public static final int MC_SMARTPHONE_PRELOAD_QVOICE_KORMODEL = 1;
    public static final int MC_SMARTPHONE_DOWNLOAD_QVOICE_GAME = 10;
    public static final int MC_SMARTPHONE_PRELOAD_QVOICE_GLOBALMODEL = 11;
    private static final int VOICE_NONE = -1;

    /**
     * Rates are forwarded as given; no range check happens on this side.
     */
    public static final float SPEECH_RATE_NORMAL = 1.0f;
    public static final float SPEECH_RATE_FAST1 = 1.25f;
    public static final float SPEECH_RATE_FAST2 = 1.5f;
    public static final float SPEECH_RATE_FAST3 = 1.75f;
    public static final float SPEECH_RATE_FAST4 = 2.0f;
    public static final float SPEECH_RATE_SLOW1 = 0.875f;
    public static final float SPEECH_RATE_SLOW2 = 0.75f;
    public static final float SPEECH_RATE_SLOW3 = 0.625f;
    public static final float SPEECH_RATE_SLOW4 = 0.5f;

    public static final float SPEECH_PITCH_LOW3 = 0.7f;
    public static final float SPEECH_PITCH_LOW2 = 0.8f;
    public static final float SPEECH_PITCH_LOW1 = 0.9f;
    public static final float SPEECH_PITCH_NORMAL = 1.0f;
    public static final float SPEECH_PITCH_HIGH1 = 1.1f;
    public static final float SPEECH_PITCH_HIGH2 = 1.2f;
    public static final float SPEECH_PITCH_HIGH3 = 1.3f;

    /**
     * Sampling rate indices for setSamplingRate. HYBRID doubles as the "nothing queued" marker.
     */
    public static final int SPEECH_SAMPLING_RATE_16K = 0;
    public static final int SPEECH_SAMPLING_RATE_22K = 3;
    public static final int SPEECH_SAMPLING_RATE_HYBRID = 4;

    public static final int BLUETOOTH_NONE = 0;
    public static final int BLUETOOTH_SCO_ON = 1;
    public static final int BLUETOOTH_SCO_OFF = 2;

    public static final int STREAMTYPE_DEFAULT = 3;

    /**
     * Values getPlayState returns when connected. They share RETURN_MAPPINGS with the result
     * codes; 1 and 3 do not collide with 0 or the negative codes.
     */
    public static final int PLAYSTATE_STOPPED = 1;
    public static final int PLAYSTATE_PLAYING = 3;

    /**
     * Handler message codes. msg.arg1 carries the status passed on to the listener.
     */
    private static final int INIT_MSG = 2;
    private static final int COMPLETE_MSG = 3;

    /**
     * Lookup table for getString. ERROR_ANDROID_VERSION_IS_LOW has no entry, so getString(-106)
     * returns null, as it does for any unmapped code.
     */
    private static final HashMap<Integer, String> RETURN_MAPPINGS = new HashMap<Integer, String>();
    static {
        RETURN_MAPPINGS.put(SUCCESS, "SUCCESS");
        RETURN_MAPPINGS.put(ERROR, "ERROR");
        RETURN_MAPPINGS.put(ERROR_DISCONNECTED, "ERROR_DISCONNECTED");
        RETURN_MAPPINGS.put(ERROR_NATIVE_LIBRARY_LODING, "ERROR_NATIVE_LIBRARY_LODING");
        RETURN_MAPPINGS.put(ERROR_OUT_OF_MEMORY, "ERROR_OUT_OF_MEMORY");
        RETURN_MAPPINGS.put(ERROR_USE_MEMORY, "ERROR_USE_MEMORY");
        RETURN_MAPPINGS.put(ERROR_AUDIO_TRACK, "ERROR_AUDIO_TRACK");

        RETURN_MAPPINGS.put(PLAYSTATE_STOPPED, "PLAYSTATE_STOPPED");
        RETURN_MAPPINGS.put(PLAYSTATE_PLAYING, "PLAYSTATE_PLAYING");
    }

    // Values queued while the service is not connected; applied in onServiceConnected
    private String mReadyText = null;
    /**
     * VOICE_NONE means nothing queued; onServiceConnected only forwards a voice actor that differs
     * from it and then resets it to VOICE_NONE.
     */
    private int mReadyVoiceActor = VOICE_NONE;
    /**
     * APPLICATION_NONE is the "nothing queued" marker checked in onServiceConnected, so that
     * application can never be queued.
     */
    private int mReadyApplication = APPLICATION_NONE;
    /**
     * SPEECH_SAMPLING_RATE_HYBRID is the "nothing queued" marker, so queuing the hybrid rate while
     * disconnected has no effect on connect.
     */
    private int mReadySamplingRate = SPEECH_SAMPLING_RATE_HYBRID;

    /**
     * Set by the constructor and cleared by shutdown. Once it is null, speak and
     * onServiceDisconnected no longer rebind.
     */
    Context m_Context = null;
    /**
     * Intent action used for every bind; the target package comes from a string resource.
     */
    String strRemoteServiceName = "com.lge.mtalk.sfbttts.IRemoteService";
    /**
     * Language, rate and pitch are queued with separate change flags, because every value of these
     * is legal and none can serve as a "nothing queued" marker.
     */
    private Locale m_Loc = new Locale("ko", "KR");
    private float m_fSpeechRate = SPEECH_RATE_NORMAL;
    private float m_fPitch = SPEECH_PITCH_NORMAL;
    private boolean m_LanguageChangeFlag = false;
    private boolean m_SpeechRateChangeFlag = false;
    private boolean m_PitchChangeFlag = false;
    /**
     * BLUETOOTH_NONE is the "nothing queued" marker; a queued BLUETOOTH_NONE is never forwarded.
     */
    private int m_BluetoothState = BLUETOOTH_NONE;
    /**
     * STREAMTYPE_DEFAULT is the "nothing queued" marker; queuing the default stream type while
     * disconnected sends nothing on connect.
     */
    private int m_StreamType = STREAMTYPE_DEFAULT;

    OnSpeakListener onSpeakListener = null;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Every public method
     * checks it before making a remote call.
     */
    IRemoteService mService = null;

    /**
     * The null checks always pass here because the fields start as null. bindService returns
     * before the connection exists, so calls made right after construction take the disconnected
     * branch.
     */
    public LGSFTextToSpeech(Context context, OnSpeakListener listener) {
        if (onSpeakListener == null) {
            onSpeakListener = listener;
        }
        if (m_Context == null) {
            m_Context = context;
        }
        m_Context.bindService(new Intent(strRemoteServiceName).setPackage(m_Context.getString(R.string.mtalk_tts_package_name_new)), mConnection,
                Context.BIND_AUTO_CREATE);
        TTSLog.d("LGTTSBT", " " + strRemoteServiceName + " : ");
        mIsBound = true;
    }

    /**
     * Returns null for codes not in RETURN_MAPPINGS.
     */
    public static String getString(int returncode) {
        return RETURN_MAPPINGS.get(returncode);
    }

    /**
     * Set by the constructor and by speak's rebind; shutdown only unbinds while it is true, so a
     * second shutdown does nothing beyond stop().
     */
    private boolean mIsBound;

    /**
     * stop() runs first, while mService may still be connected. Unbinding then clears m_Context so
     * a later disconnect does not rebind. Clearing the listener makes the Handler drop any
     * messages still pending.
     */
    public void shutdown() {

        stop();

        if (mIsBound) {
            if (mService != null) {
                try {
                    mService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    TTSLog.e("LGTTSBT", "ERROR : shutdown");
                }
            }

            if (m_Context != null) {
                m_Context.unbindService(mConnection);
                m_Context = null;
            }

            onSpeakListener = null;
            mIsBound = false;
        }

    }

    /**
     * Always returns ERROR when disconnected, even though the value is queued. A caller cannot
     * tell "queued" from "failed". For example, BLUETOOTH_SCO_ON set before connect returns -1 and
     * is sent in onServiceConnected.
     */
    public int setBluetoothState(int eBTOnOff) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setBluetoothState(eBTOnOff);
            } else {
                TTSLog.d("LGTTSBT",
                        "[setBluetoothState] will set SpeechRate when mService is connected!");
                // Setting BLUETOOTH_NONE here queues nothing, because it is the marker value.
                m_BluetoothState = eBTOnOff;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "[setBluetoothState] RemoteException");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Works like setBluetoothState: when disconnected it returns ERROR and the value is sent on
     * connect, unless it is STREAMTYPE_DEFAULT.
     */
    public int setStreamType(int streamtype) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setStreamType(streamtype);
            } else {
                TTSLog.d("LGTTSBT",
                        "[setStreamType] will set StreamType when mService is connected!");
                m_StreamType = streamtype;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "[setStreamType] RemoteException");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * When disconnected, the rate is stored with its flag and returns ERROR. Repeated calls keep
     * only the last rate.
     */
    public int setSpeechRate(float fSpeechRate) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setSpeechRate(fSpeechRate);
            } else {
                TTSLog.d("LGTTSBT",
                        "[setSpeechRate] will set SpeechRate when mService is connected!");
                m_fSpeechRate = fSpeechRate;
                m_SpeechRateChangeFlag = true;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "[setSpeechRate] RemoteException");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Returns 0.0f when disconnected or on RemoteException, which is outside the rate constants'
     * range.
     */
    public float getSpeechRate() {
        float fSpeechRate = 0.0f;
        try {
            if (mService != null) {
                fSpeechRate = mService.getSpeechRate();
            } else {
                TTSLog.e("LGTTSBT", "[getSpeechRate] can't get SpeechRate");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : getSpeechRate");
            e.printStackTrace();
        }
        return fSpeechRate;
    }

    /**
     * Same queuing pattern as setSpeechRate, using m_fPitch and m_PitchChangeFlag.
     */
    public int setPitch(float fPitch) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setPitch(fPitch);
            } else {
                TTSLog.d("LGTTSBT",
                        "[setPitch] will set SpeechRate when mService is connected!");
                m_fPitch = fPitch;
                m_PitchChangeFlag = true;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "[setPitch] RemoteException");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Queues the actor when disconnected. Passing -1 (VOICE_NONE) queues nothing.
     */
    public int setVoiceActor(int nVoiceActor) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setVoiceActor(nVoiceActor);
            } else {
                TTSLog.e("LGTTSBT", "[setVoicActor] can't set VoiceActor");
                mReadyVoiceActor = nVoiceActor;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : setVoiceActor");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Unlike the other setters, nothing is queued here. A call before connection just returns
     * ERROR.
     */
    public int setVoiceEmotion(int nVoiceEmotion) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setVoiceEmotion(nVoiceEmotion);
            } else {
                TTSLog.e("LGTTSBT", "[setVoiceEmotion] can't set VoiceEmotion");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : setVoiceEmotion");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Queues the id when disconnected. APPLICATION_NONE cannot be queued because it is the marker.
     */
    public int setApplication(int nApplicationnIndex) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setApplication(nApplicationnIndex);
            } else {
                TTSLog.e("LGTTSBT", "[setApplication] can't set Application");
                mReadyApplication = nApplicationnIndex;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : setApplication");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Queues the index when disconnected. SPEECH_SAMPLING_RATE_HYBRID cannot be queued because it
     * is the marker.
     */
    public int setSamplingRate(int nSamplingRateIndex) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setSamplingRate(nSamplingRateIndex);
            } else {
                TTSLog.e("LGTTSBT", "[setSamplingRate] can't set samplingRate");
                mReadySamplingRate = nSamplingRateIndex;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : setSamplingRate");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Returns 0 when disconnected, which equals VOICE_1_WOMAN_NORMAL, so 0 alone does not prove a
     * connection.
     */
    public int getVoiceActor() {
        int VoiceActor = 0;
        try {
            if (mService != null) {
                VoiceActor = mService.getVoiceActor();
            } else {
                TTSLog.e("LGTTSBT", "[getVoiceActor] can't get VoiceActor");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : getVoiceActor");
            e.printStackTrace();
        }
        return VoiceActor;
    }

    /**
     * Returns 0 when disconnected, the same value as SPEECH_SAMPLING_RATE_16K.
     */
    public int getSamplingRate() {
        int nSamplingRate = 0;
        try {
            if (mService != null) {
                nSamplingRate = mService.getSamplingRate();
            } else {
                TTSLog.e("LGTTSBT", "[getSamplingRate] can't get SamplingRate");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : getSamplingRate");
            e.printStackTrace();
        }
        return nSamplingRate;
    }

    /**
     * Returns 0 when disconnected, the same value as APPLICATION_NONE.
     */
    public int getApplication() {
        int nApplication = 0;
        try {
            if (mService != null) {
                nApplication = mService.getApplication();
            } else {
                TTSLog.e("LGTTSBT", "[getApplication] can't get Application ID");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : getApplication");
            e.printStackTrace();
        }
        return nApplication;
    }

    /**
     * loc must be non-null when connected because its getters are called at once. When
     * disconnected, it is stored and sent as language and country strings on connect.
     */
    public int setLanguage(Locale loc) {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.setLanguage(loc.getLanguage(),
                        loc.getCountry());
            } else {
                m_Loc = loc;
                m_LanguageChangeFlag = true;
                TTSLog.d("LGTTSBT",
                        "[setLanguage] will set language when mService is connected!");
            }

        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "[setLanguage] Exception Error");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Maps the service's string through ConvertStringtoLocale, so an unlisted language comes back
     * as en_US. Returns null when disconnected.
     */
    public Locale getLanguage() {
        Locale loc = null;
        try {
            if (mService != null) {
                String sLanguage = mService.getLanguage();
                loc = ConvertStringtoLocale(sLanguage);
            } else {
                TTSLog.e("LGTTSBT", "[getLanguage] can't get language");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : getLanguage");
            e.printStackTrace();
        }
        return loc;
    }

    /**
     * Returns 0 when disconnected or on RemoteException.
     */
    public int getNumberOfAvailableLanguage() {
        int nNumberOfAvailableLanguage = 0;
        try {
            if (mService != null) {
                nNumberOfAvailableLanguage = mService
                        .getNumberOfAvailableLanguage();
            } else {
                TTSLog.e("LGTTSBT",
                        "[getNumberOfAvailableLanguage] mService is null");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : getNumberOfAvailableLanguage");
            e.printStackTrace();
        }
        return nNumberOfAvailableLanguage;
    }
 
    /**
     * The index is passed to the service unchecked. The result goes through the same
     * string-to-Locale mapping as getLanguage.
     */
    public Locale getLanguageFromIndex(int nLanguageIndex) {
        Locale loc = null;
        try {
            if (mService != null) {
                String sLanguage = mService
                        .getLanguageFromIndex(nLanguageIndex);
                loc = ConvertStringtoLocale(sLanguage);
            } else {
                TTSLog.e("LGTTSBT", "[getLanguageFromIndex] mService is null");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : getLanguageFromIndex");
            e.printStackTrace();
        }
        return loc;
    }

    /**
     * When connected, a null text returns ERROR without a remote call. When disconnected, a new
     * bind is requested and the text is held for onServiceConnected. Only the latest text is kept,
     * so two speak calls before connection play only the second.
     */
    public int speak(String TextString) {
        int nResult = ERROR;
        try {

            if (mService != null) {
                if (TextString != null) {
                    nResult = mService.speak(TextString);
                }
            } else {

                TTSLog.d("LGTTSBT",
                        "[speak] mService is null => will speak After Connecting Bind");

                // After shutdown m_Context is null, so no bind is attempted, but mIsBound is still
                // set and the text still queued.
                if (m_Context != null)
                    m_Context.bindService(new Intent(strRemoteServiceName).setPackage(m_Context.getString(R.string.mtalk_tts_package_name_new)),
                            mConnection, Context.BIND_AUTO_CREATE);

                mIsBound = true;

                mReadyText = TextString;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : speak");
            e.printStackTrace();
        }
         return nResult;
    }

    /**
     * Returns ERROR without effect when disconnected. It does not remove delayed messages queued
     * by mute.
     */
    public int stop() {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.stop();
            } else {
                TTSLog.e("LGTTSBT", "[stop] mService is null");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : stop");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Returns ERROR (-1) when disconnected, which is distinct from PLAYSTATE_STOPPED (1) and
     * PLAYSTATE_PLAYING (3).
     */
    public int getPlayState() {
        int nResult = ERROR;
        try {
            if (mService != null) {
                nResult = mService.getPlayState();
            } else {
                TTSLog.e("LGTTSBT", "[getPlayState] mService is null");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT", "ERROR : getPlayState");
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Applies queued state on connect and reconnects on disconnect. The remote calls here ignore
     * their return codes.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            TTSLog.d("LGTTSBT",
                    "[onServiceConnected] Success... then Call function(registerCallback)");
            mService = IRemoteService.Stub.asInterface(service);
            try {
                // Registering comes first so that the callbacks for the queued speak below reach
                // the listener.
                mService.registerCallback(mCallback);

                // Settings are sent before the queued text at the end of this method, so that text
                // is spoken with them. Each flag or marker is reset so a later reconnect does not
                // resend it.
                if (m_LanguageChangeFlag == true) {
                    TTSLog.d("LGTTSBT",
                            "[onServiceConnected] set language :"
                                    + m_Loc.getLanguage());
                    // The flag is cleared before the remote call. If that call throws, the
                    // language is not retried on the next connect.
                    m_LanguageChangeFlag = false;
                    mService.setLanguage(m_Loc.getLanguage(),
                            m_Loc.getCountry());
                }

                if (m_SpeechRateChangeFlag == true) {
                    TTSLog.d("LGTTSBT",
                            "[onServiceConnected] set SpeechRate :"
                                    + m_fSpeechRate);
                    m_SpeechRateChangeFlag = false;
                    mService.setSpeechRate(m_fSpeechRate);
                }

                if (m_PitchChangeFlag == true) {
                    TTSLog.d("LGTTSBT",
                            "[onServiceConnected] set Pitch :"
                                    + m_fPitch);
                    m_PitchChangeFlag = false;
                    mService.setPitch(m_fPitch);
                }

                if (mReadyVoiceActor != VOICE_NONE) {
                    TTSLog.d("LGTTSBT",
                            "[onServiceConnected] set VoiceActor :"
                                    + mReadyVoiceActor);
                    mService.setVoiceActor(mReadyVoiceActor);
                    mReadyVoiceActor = VOICE_NONE;
                }

                if (m_BluetoothState != BLUETOOTH_NONE) {
                    mService.setBluetoothState(m_BluetoothState);
                    m_BluetoothState = BLUETOOTH_NONE;
                }

                if (m_StreamType != STREAMTYPE_DEFAULT) {
                    TTSLog.d("LGTTSBT",
                            "[onServiceConnected] set StreamType :"
                                    + m_StreamType);
                    mService.setStreamType(m_StreamType);
                    m_StreamType = STREAMTYPE_DEFAULT;
                }

                if (mReadyApplication != APPLICATION_NONE) {
                    TTSLog.d("LGTTSBT",
                            "[onServiceConnected] set Appplication :"
                                    + mReadyApplication);
                    mService.setApplication(mReadyApplication);
                    mReadyApplication = APPLICATION_NONE;
                }

                if (mReadySamplingRate != SPEECH_SAMPLING_RATE_HYBRID) {
                    TTSLog.d("LGTTSBT",
                            "[onServiceConnected] set SamplingRate :"
                                    + mReadySamplingRate);
                    mService.setSamplingRate(mReadySamplingRate);
                    mReadySamplingRate = SPEECH_SAMPLING_RATE_HYBRID;
                }

                // Sent last so every queued setting is in effect when speaking starts.
                if (mReadyText != null) {
                    mService.speak(mReadyText);
                    mReadyText = null;
                }

            } catch (RemoteException e) {
                TTSLog.e("LGTTSBT",
                        "[onServiceConnected] the service has crashed");
            }
        }

        // The listener receives onComplete(ERROR_DISCONNECTED) so a running utterance still gets
        // an end event. A rebind is then requested unless shutdown has cleared m_Context.
        public void onServiceDisconnected(ComponentName className) {

            mService = null;
            mHandler.sendMessage(mHandler.obtainMessage(COMPLETE_MSG,
                    ERROR_DISCONNECTED, 0));
            TTSLog.e("LGTTSBT", "[onServiceDisconnected]");

            if (m_Context != null)
                m_Context.bindService(new Intent(strRemoteServiceName).setPackage(m_Context.getString(R.string.mtalk_tts_package_name_new)),
                        mConnection, Context.BIND_AUTO_CREATE);
        }
    };

    /**
     * These callbacks arrive from the remote side, usually on a binder thread, and are posted to
     * mHandler so the listener runs on the Handler's thread with the status as msg.arg1.
     */
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {

        public void completeTTS(int nStatus) throws RemoteException {
            mHandler.sendMessage(mHandler.obtainMessage(COMPLETE_MSG, nStatus,
                    0));
        }

        public void initTTS(int nStatus) throws RemoteException {
            mHandler.sendMessage(mHandler
                    .obtainMessage(INIT_MSG, nStatus, 0));

        }

    };

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, which
     * must have one. All listener calls happen there.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case INIT_MSG:
                // A null listener, as after shutdown, makes the message a no-op.
                if (onSpeakListener != null) {
                    TTSLog.d("LGTTSBT", "[Messgae] INIT_MSG");
                    onSpeakListener.onInit(msg.arg1);
                }
                break;
            case COMPLETE_MSG:
                if (onSpeakListener != null) {
                    TTSLog.d("LGTTSBT", "[Messgae] COMPLETE_MSG");
                    onSpeakListener.onComplete(msg.arg1);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }

        }
    };

    /**
     * onInit gets the status from the service's initTTS. onComplete gets completeTTS's status,
     * ERROR_DISCONNECTED on disconnect, or SUCCESS from mute.
     */
    public static interface OnSpeakListener {
        public void onInit(int status);

        public void onComplete(int status);
    }

    /**
     * Matches the whole string exactly. Some regional codes fold into others: "en_CA" gives en_US
     * and "fr_CA" gives fr_FR. Any other string, such as "nl_NL", also gives en_US. sLanguage must
     * be non-null.
     */
    private Locale ConvertStringtoLocale(String sLanguage) {
        Locale loc = null;

        if (sLanguage.compareTo("en_US") == 0) {
            loc = new Locale("en", "US");
        } else if (sLanguage.compareTo("en_GB") == 0) {
            loc = new Locale("en", "GB");
        } else if (sLanguage.compareTo("fr_FR") == 0) {
            loc = new Locale("fr", "FR");
        } else if (sLanguage.compareTo("es_ES") == 0) {
            loc = new Locale("es", "ES");
        } else if (sLanguage.compareTo("de_DE") == 0) {
            loc = new Locale("de", "DE");
        } else if (sLanguage.compareTo("it_IT") == 0) {
            loc = new Locale("it", "IT");
        } else if (sLanguage.compareTo("ko_KR") == 0) {
            loc = new Locale("ko", "KR");
        } else if (sLanguage.compareTo("es_MX") == 0) {
            loc = new Locale("es", "MX");
        } else if (sLanguage.compareTo("pt_PT") == 0) {
            loc = new Locale("pt", "PT");
        } else if (sLanguage.compareTo("en_CA") == 0) {
            loc = new Locale("en", "US");
        } else if (sLanguage.compareTo("fr_CA") == 0) {
            loc = new Locale("fr", "FR");
        } else if (sLanguage.compareTo("zh_CN") == 0) {
            loc = new Locale("zh", "CN");
        } else if (sLanguage.compareTo("ja_JP") == 0) {
            loc = new Locale("ja", "JP");
        } else if (sLanguage.compareTo("pt_BR") == 0) {
            loc = new Locale("pt", "BR");
        } else if (sLanguage.compareTo("ru_RU") == 0) {
            loc = new Locale("ru", "RU");
        } else if (sLanguage.compareTo("zh_HK") == 0) {
            loc = new Locale("zh", "HK");
        } else {
            loc = new Locale("en", "US");
        }

        return loc;
    }

    /**
     * Nothing is played; after msec milliseconds the listener's onComplete gets SUCCESS, which
     * lets a pause look like a finished utterance. A negative msec is treated by Handler as no
     * delay.
     */
    public int mute(long msec) {

        // The delayed message takes the same COMPLETE_MSG path as a real completion, so the
        // listener cannot tell the two apart. For example, mute(500) calls onComplete(0) about
        // half a second later.
        int nResult = SUCCESS;

        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(COMPLETE_MSG, nResult, 0), msec);

        return nResult;
    }
}
