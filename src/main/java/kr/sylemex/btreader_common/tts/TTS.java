/*
 * Speaks text through one of two engines, the system engine or the MTalk engine, and the stored
 * preference picks which one for each call. init() must run first, because it gets the
 * AudioManager and creates the engine that the preference selects. Queued messages are spoken one
 * at a time, each after a beep. The direct speak methods stop current speech, empty the queue and
 * install their own completion listener on both engines. While speech runs, audio focus is
 * requested and a music stream at full volume is lowered. The handler restores the volume 3
 * seconds after a completion unless new speech cancels it.
 */
package kr.sylemex.btreader_common.tts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import kr.sylemex.btreader_common.listeners.OnBeepSoundListener;
import kr.sylemex.btreader_common.listeners.OnTTSCompleteListener;
import kr.sylemex.btreader_common.utils.BeepSoundUtil;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

public class TTS {
    public static final float SPEECH_RATE_NORMAL = 1.0f;
    public static final float SPEECH_RATE_FAST = 1.2f;
    public static final float SPEECH_RATE_SLOW = 0.8f;

    private static TTS sInstance = null;

    /**
     * Lazily creates the single instance, so only the first call's context is stored and later
     * contexts are ignored.
     */
    public static TTS instance(Context context) {
        if (TTS.sInstance == null) {
            TTS.sInstance = new TTS(context);
        }
        return TTS.sInstance;
    }

    private Context mContext;
    private SystemTTS mSystemTTS;
    private MTalkTTS mMtalkTTS;
    /**
     * The head of the list is the message being spoken, and the completion listener removes it
     * only after that message finishes.
     */
    private ArrayList<String> mTtsQueue;
    /**
     * Set by mStartSpeaking and cleared by mStopSpeaking, both run on the handler, and read by
     * stopMusicForBlutoothKey.
     */
    private boolean mIsSpeaking;
    /**
     * Records that reduceVolume lowered the stream, so rollBackVolme undoes only its own change.
     */
    private boolean mIsReduceVolume;

    private Handler mHandler;

    private OnTTSCompleteListener mOutsideTTSCompleteListener;

    private TTS(Context context) {
        mContext = context;
        mTtsQueue = new ArrayList<String>();
        mIsSpeaking = false;

        mIsReduceVolume = false;

        // A no-argument Handler binds to the looper of the constructing thread, so the first
        // instance() call needs a thread that has a Looper.
        mHandler = new Handler();
    }

    public void init() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
            initSystemTTS();
        } else {
            initMTalkTTS();
        }

    }

    public void initSystemTTS() {
        // Destroys the old engine before it is fetched again, so a re-init does not leave the
        // previous one running.
        if (mSystemTTS != null) {
            mSystemTTS.destroy();
            mSystemTTS = null;
        }
        mSystemTTS = SystemTTS.instance(mContext);
    }

    public void initMTalkTTS() {
        if (mMtalkTTS != null) {
            mMtalkTTS.destroy();
            mMtalkTTS = null;
        }
        mMtalkTTS = MTalkTTS.instance(mContext);
    }

    public void stop() {
        // Clearing first means a speakNext already posted on the handler finds an empty queue and
        // does nothing.
        mTtsQueue.clear();

        if (mSystemTTS != null) {
            mSystemTTS.stop();
        }
        if (mMtalkTTS != null) {
            mMtalkTTS.stop();
        }
    }

    public void destroy() {

        if (mSystemTTS != null) {
            mSystemTTS.destroy();
        }

        if (mMtalkTTS != null) {
            mMtalkTTS.destroy();
        }

        // After this, mAudioManager is null, and init() must run again before any speech or focus
        // call.
        if (mAudioManager != null) {
            releaseAudioFocus();
            mAudioManager = null;
        }
    }


    private OnTTSCompleteListener mTtsCompleteListener = new OnTTSCompleteListener() {
        @Override
        public void onCompleted() {

            // Drops the finished head, and the guard covers stop() having emptied the queue while
            // the message played.
            if (!mTtsQueue.isEmpty()) {
                mTtsQueue.remove(0);
            }
            // The volume restore is scheduled only after the last queued message.
            if (mTtsQueue.isEmpty()) {
                mHandler.postDelayed(mStopSpeaking, 3000);
            }


            releaseAudioFocus();

            // The next message starts on the handler 500 ms after this one finishes. An empty
            // queue schedules nothing: a speak() in between starts its message itself.
            if (!mTtsQueue.isEmpty()) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        speakNext();
                    }
                }, 500);
            }
        }
    };


    /**
     * Used only by the speed-dial methods; it schedules the volume restore but does not release
     * audio focus.
     */
    private OnTTSCompleteListener mTtsWithSpeedDialModeCompleteListener = new OnTTSCompleteListener() {
        @Override
        public void onCompleted() {
            mHandler.postDelayed(mStopSpeaking, 3000);

        }
    };

    private OnTTSCompleteListener mTtsWithoutQueueCompleteListener = new OnTTSCompleteListener() {

        @Override
        public void onCompleted() {
            releaseAudioFocus();
            mHandler.postDelayed(mStopSpeaking, 3000);

            // The outside listener fires only once: it is cleared before it runs, so a listener
            // that it sets for a speech of its own stays.
            if (mOutsideTTSCompleteListener != null) {
                OnTTSCompleteListener outsideListener = mOutsideTTSCompleteListener;
                mOutsideTTSCompleteListener = null;
                mTtsQueue.clear();
                outsideListener.onCompleted();
            }


        }
    };

    /**
     * Completion of speakWithSpeed puts the engine's normal rate back, so the changed rate lasts
     * for that one message.
     */
    private OnTTSCompleteListener mTtsForVoiceSpeedChangeCompleteListener = new OnTTSCompleteListener() {

        @Override
        public void onCompleted() {
            releaseAudioFocus();
            mHandler.postDelayed(mStopSpeaking, 3000);
            if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
                mSystemTTS.restoreSpeechRate();
            } else {
                mMtalkTTS.restoreSpeechRate();
            }
        }
    };

    /**
     * After a beep with no speech, only the focus needs releasing, because no speaking state was
     * started.
     */
    private OnBeepSoundListener mBeepSoundOnlyListener = new OnBeepSoundListener() {

        @Override
        public void onFinish() {
            releaseAudioFocus();
        }
    };

    /**
     * You can set the speech rate when you call speakWithSpeed method.
     */

    public void speakWithSpeed(String msg, int nSpeed) {
        // Stops current speech and clears the queue; no beep comes before this message.
        setSpeekSetting(mTtsForVoiceSpeedChangeCompleteListener);
        if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
            mSystemTTS.setSpeechRate(nSpeed);
            mSystemTTS.speak(msg);
        } else {
            mMtalkTTS.setSpeechRate(nSpeed);
            mMtalkTTS.speak(msg);
        }
    }

    public void justBeep() {
        pauseOrReduceMusic();
        BeepSoundUtil.beepAfterSlient(mContext, mBeepSoundOnlyListener);
    }

    public void speak(String msg) {

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Example: with an empty queue, speak("A") makes size 1 and starts A. Then speak("B")
        // makes size 2 and only waits. When A completes, A is removed and B starts 500 ms later.
        mTtsQueue.add(msg);  //arraylist에 메시지를 푸시한다.
        Log.i("TTS.java | speak", "|현재 쌓인 큐|" + mTtsQueue.toString() + "|");

        if (mTtsQueue.size() == 1) {
            speakNext();
        }
    }

    private void speakNext() {

        if (!mTtsQueue.isEmpty()) {
            // Uses the non-stopping variant, because stopping would clear the queue, including the
            // message about to be spoken.
            setSpeekSettingWithoutStop(mTtsCompleteListener); //tts 설정정보 세팅, 큐는 비우지 않는다

            // Each queued message is spoken from the beep's onFinish, so the beep always comes
            // before the speech.
            BeepSoundUtil.beepAfterSlient(mContext, new OnBeepSoundListener() {
                @Override
                public void onFinish() {

                    speakWithDelay();
                }
            });

        }
    }

    private void speakWithDelay() {
        try {
            // Reads the head without removing it. If stop() empties the queue during the beep,
            // get(0) throws, the catch prints it and nothing is spoken.
            String msg = mTtsQueue.get(0);
            if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
                Log.i("SystemTTS", "SystemTTS|msg " + msg);
                mSystemTTS.speak(msg);

            } else {

                mMtalkTTS.speak(msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void speakWithoutQueue(final String msg, OnTTSCompleteListener listener) {
        // Stored before the call because setSpeekSetting leaves this field alone, and
        // mTtsWithoutQueueCompleteListener fires it on completion.
        mOutsideTTSCompleteListener = listener;
        speakWithoutQueue(msg);
    }

    public void speakWithoutQueue(final String msg) {
        // Stops current speech and clears the queue before the beep plays.
        setSpeekSetting(mTtsWithoutQueueCompleteListener);
        BeepSoundUtil.beepAfterSlient(mContext, new OnBeepSoundListener() {
            @Override
            public void onFinish() {
                if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
                    mSystemTTS.speak(msg);
                } else {
                    mMtalkTTS.speak(msg);
                }
            }
        });
    }

    public void speakWithSpeedDialMode(final String msg) {
        setSpeekSetting(mTtsWithSpeedDialModeCompleteListener);
        BeepSoundUtil.beepAfterSlient(mContext, new OnBeepSoundListener() {
            @Override
            public void onFinish() {

                if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
                    mSystemTTS.speak(msg);
                } else {
                    mMtalkTTS.speak(msg);
                }
            }
        });
    }

    /**
     * Same listener as speakWithSpeedDialMode but speaks at once, with no beep.
     */
    public void speakWithoutBeepSpeedDialMode(final String msg) {
        setSpeekSetting(mTtsWithSpeedDialModeCompleteListener);
        if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
            mSystemTTS.speak(msg);
        } else {
            mMtalkTTS.speak(msg);
        }
    }

    /**
     * Same completion handling as speakWithoutQueue, but the message starts at once with no beep.
     */
    public void speakWithoutBeep(final String msg) {
        setSpeekSetting(mTtsWithoutQueueCompleteListener);
        if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
            mSystemTTS.speak(msg);
        } else {
            mMtalkTTS.speak(msg);
        }
    }

    public void speakCurrentTime(final String msg) {
        // Passing null also drops any outside listener left from an earlier call.
        speakStoredMessage(msg, null);
    }


    public void speakStoredMessage(final String msg, OnTTSCompleteListener listener) {
        mOutsideTTSCompleteListener = listener;
        setSpeekSetting(mTtsWithoutQueueCompleteListener);
        // Plays only the silent pause before speaking, with no beep.
        BeepSoundUtil.slient(mContext, new OnBeepSoundListener() {
            @Override
            public void onFinish() {
                if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
                    mSystemTTS.speak(msg);
                } else {
                    mMtalkTTS.speak(msg);
                }
            }
        });
    }

    private void setSpeekSetting(OnTTSCompleteListener onTTSCompleteListener) {

        setSpeekSetting(onTTSCompleteListener, true);
    }

    private void setSpeekSettingWithoutStop(OnTTSCompleteListener onTTSCompleteListener) {

        setSpeekSetting(onTTSCompleteListener, false);
    }

    private void setSpeekSetting(OnTTSCompleteListener onTTSCompleteListener, boolean isStop) { //tts 정보 설졍
        // Cancels a pending restore from an earlier completion so the volume is not raised during
        // the new speech; mStartSpeaking runs later on the handler, not during this call.
        mHandler.removeCallbacks(mStopSpeaking);
        mHandler.post(mStartSpeaking);

        pauseOrReduceMusic();

        if (isStop) {
            // When isStop is true, both engines stop and the queue is emptied.
            stop();
        }
        // Each engine that exists gets the same listener, so whichever one the preference uses
        // reports to it.
        if (mMtalkTTS != null) {
            mMtalkTTS.setTTSCompleteListener(onTTSCompleteListener);
        }
        if (mSystemTTS != null) {
            mSystemTTS.setTTSCompleteListener(onTTSCompleteListener);
        }
    }

    private Runnable mStartSpeaking = new Runnable() {

        @Override
        public void run() {

            reduceVolume();
            mIsSpeaking = true;
        }
    };

    private Runnable mStopSpeaking = new Runnable() {

        @Override
        public void run() {

            rollBackVolme();
            mIsSpeaking = false;
        }
    };

    // 음악 볼륨이 최대이면 두 단계 낮춘다.
    private void reduceVolume() {

        try {
            int currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Example: max 15 and current 15 sets 13 and marks the flag; current 14 changes
            // nothing.
            if (currentVol == maxVol) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol - 2, 0);
                mIsReduceVolume = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rollBackVolme() {

        try {
            int currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if (mIsReduceVolume) {
                // The max is restored only if the stream still sits at max - 2, so a level the
                // user changed meanwhile is kept; the flag is cleared either way.
                if (currentVol == maxVol - 2) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
                }
                mIsReduceVolume = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Focus changes are ignored, and the class never reacts to losing focus.
        public void onAudioFocusChange(int focusChange) {

        }
    };

    private AudioManager mAudioManager;

    //music pause
    public void pauseMusic() {

        try {
            // Transient focus asks other players to pause until the focus is abandoned.
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reduceMusic() {

        try {
            // This transient request lets other players keep playing at a lowered level.
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopMusicForBlutoothKey() {
        try {
            if (mIsSpeaking) {
                // Permanent focus is requested only while speech is marked as running.
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseAudioFocus() {

        // Abandoning with the same listener object undoes whichever of the three focus requests
        // was made last.
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
    }

    private void pauseOrReduceMusic() {
        // The preference decides between ducking and pausing other audio each time speech or a
        // beep starts.
        if (PreferenceHelper.instance(mContext).isReduceVolumeWhenMusicPlaying()) {
            reduceMusic();
        } else {
            pauseMusic();
        }
    }
}
