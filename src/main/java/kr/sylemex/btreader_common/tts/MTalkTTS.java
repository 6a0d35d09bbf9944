/*
 * Wraps an LGSFTextToSpeech engine for reading messages aloud. The engine is created in the
 * constructor and configured in its onInit callback. speak() checks the headset through
 * BluetoothUtil and speaks only when the callback's first flag is true. Each onComplete is
 * forwarded to the listener given to setTTSCompleteListener, and destroy() shuts the engine down
 * and clears it.
 */
package kr.sylemex.btreader_common.tts;

import android.content.Context;
import android.media.AudioManager;

import com.lge.mtalk.sfbttts.LGSFTextToSpeech;

import java.util.Locale;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.listeners.OnCheckBluetoothHeadsetConnectedListener;
import kr.sylemex.btreader_common.listeners.OnTTSCompleteListener;
import kr.sylemex.btreader_common.utils.BluetoothUtil;
import kr.sylemex.btreader_common.utils.Logging;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

public class MTalkTTS {

	/**
	 * Returns a new object on every call, so each caller owns its own engine and should destroy()
	 * it.
	 */
	public static MTalkTTS instance(Context $context) {
		return new MTalkTTS($context);
	}

	private Context _context;
	private LGSFTextToSpeech _tts;
	private OnTTSCompleteListener _ttsCompleteListener;

	private MTalkTTS(Context $context) {
		_context = $context;
		init();
	}

	private void init() {
		_tts = new LGSFTextToSpeech(_context, ttsListener);
	}

	public void setTTSCompleteListener(OnTTSCompleteListener $listener) {
		_ttsCompleteListener = $listener;
	}

	/**
	 * Maps the stored voice speed to a rate. The slow or fast resource value selects that rate;
	 * any other value, including unknown ones, selects normal.
	 */
	public void restoreSpeechRate() {
		int speed = PreferenceHelper.instance(_context).voiceSpeed();

		if (speed == _context.getResources().getInteger(R.integer.speed_slow_value)) {
			_tts.setSpeechRate(TTS.SPEECH_RATE_SLOW);
		} else if (speed == _context.getResources().getInteger(R.integer.speed_fast_value)) {
			_tts.setSpeechRate(TTS.SPEECH_RATE_FAST);
		} else {
			_tts.setSpeechRate(TTS.SPEECH_RATE_NORMAL);
		}
	}

	/**
	 * Same mapping as restoreSpeechRate, for a speed that is not stored, so a later
	 * restoreSpeechRate() brings back the saved speed.
	 */
	public void setSpeechRate(int $speed) {
		if ($speed == _context.getResources().getInteger(R.integer.speed_slow_value)) {
			_tts.setSpeechRate(TTS.SPEECH_RATE_SLOW);
		} else if ($speed == _context.getResources().getInteger(R.integer.speed_fast_value)) {
			_tts.setSpeechRate(TTS.SPEECH_RATE_FAST);
		} else {
			_tts.setSpeechRate(TTS.SPEECH_RATE_NORMAL);
		}
	}

	/**
	 * $msg is final because the headset callback captures it. Exceptions thrown by the check are
	 * printed and the message is dropped.
	 */
	public void speak(final String $msg) {
		Logging.i(MTalkTTS.class.getSimpleName() + "|speak|LG TTS speak|" + $msg + "|");

		try {
			BluetoothUtil.isHeadsetConnected(_context, new OnCheckBluetoothHeadsetConnectedListener() {

				@Override
				public void onCheckedConnectionState(boolean $isLGHeadsetConnected,
													 boolean $isSupportGaia, String $name, String $address) {
					if ($isLGHeadsetConnected) {
						_tts.speak($msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (_tts != null) {
			_tts.stop();
		}
	}

	/**
	 * Stops, shuts down and clears the engine; a second call does nothing.
	 */
	public void destroy() {
		try {
			if (_tts != null) {
				_tts.stop();
				_tts.shutdown();
				_tts = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSpeaking() {
		return _tts.getPlayState() == LGSFTextToSpeech.PLAYSTATE_PLAYING;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init() hands it to the engine.
	 */
	private LGSFTextToSpeech.OnSpeakListener ttsListener = new LGSFTextToSpeech.OnSpeakListener() {

		@Override
		public void onInit(int status) {
			Logging.i(MTalkTTS.class.getSimpleName() + "|onInit|LG tts init : " + status + "|(success : 0)");

			// Language, voice, stream and rate are set only on SUCCESS. After any other status
			// the stored speed is not applied.
			if (status == LGSFTextToSpeech.SUCCESS) {
				_tts.setLanguage(new Locale("zh", "CN"));
				_tts.setVoiceActor(LGSFTextToSpeech.VOICE_1_WOMAN_NORMAL);
				_tts.setStreamType(AudioManager.STREAM_MUSIC);
				_tts.setApplication(LGSFTextToSpeech.APPLICATION_NONE);
				restoreSpeechRate();
			}
		}

		@Override
		public void onComplete(int status) {
			Logging.i(MTalkTTS.class.getSimpleName() + "|onComplete|mTalk TTS speak complete|");

			if (_ttsCompleteListener != null) {
				_ttsCompleteListener.onCompleted();
			}
		}
	};

}
