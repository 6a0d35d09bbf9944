/*
 * Wraps the platform TextToSpeech, bound to the engine package stored in preferences. onInit picks
 * a completion listener by API level and sets the default locale. It shows a toast when the system
 * engine is in use and that locale is unsupported, then applies the stored speed. speak() flushes
 * the queue and speaks only after the headset check's first flag is true. Completions from either
 * listener reach the OnTTSCompleteListener.
 */
package kr.sylemex.btreader_common.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.listeners.OnCheckBluetoothHeadsetConnectedListener;
import kr.sylemex.btreader_common.listeners.OnTTSCompleteListener;
import kr.sylemex.btreader_common.utils.BluetoothUtil;
import kr.sylemex.btreader_common.utils.Logging;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

public class SystemTTS {

	/**
	 * Although synchronized, every call still builds a new object with its own engine.
	 */
	public static synchronized  SystemTTS instance(Context $context) {
		return new SystemTTS($context);
	}

	private Context _context;
	private TextToSpeech _tts;
	private OnTTSCompleteListener _ttsCompleteListener;

	private SystemTTS(Context $context) {
		_context = $context;
		init();
	}

	/**
	 * Shuts down any existing engine before creating one bound to the engine package named in
	 * preferences.
	 */
	private void init() {
		try {
			if(_tts != null) {
				_tts.stop();
				_tts.shutdown();
				_tts = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		_tts = new TextToSpeech(_context, ttsInitListener, PreferenceHelper.instance(_context).systemTTSPackageName());
	}

	public void setTTSCompleteListener(OnTTSCompleteListener $listener) {
		_ttsCompleteListener = $listener;
	}

	/**
	 * Slow or fast resource values select those rates; any other stored value selects normal.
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
	 * QUEUE_FLUSH drops anything queued or playing. Every utterance carries the fixed id
	 * "messageID", which the completion callbacks need, so those callbacks cannot tell messages
	 * apart.
	 */
	public void speak(final String $msg) {
		Logging.i(SystemTTS.class.getSimpleName() + "|speak|System TTS speak|" + $msg + "|");

		final HashMap<String, String> map = new HashMap<>();
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");

		try {
			BluetoothUtil.isHeadsetConnected(_context, new OnCheckBluetoothHeadsetConnectedListener() {

				@Override
				public void onCheckedConnectionState(boolean $isLGHeadsetConnected,
													 boolean $isSupportGaia, String $name, String $address) {
					if ($isLGHeadsetConnected) {
						_tts.speak($msg, TextToSpeech.QUEUE_FLUSH, map);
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
			if(_tts != null) {
				_tts.stop();
				_tts.shutdown();
				_tts = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSpeaking() {
		return _tts.isSpeaking();
	}

	private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {

		@Override
		@SuppressLint("NewApi")
		public void onInit(int $status) {
			if($status == TextToSpeech.SUCCESS) {
				// Exactly API 14 gets the older completed listener, since
				// UtteranceProgressListener arrived in API 15. Every other level gets the progress
				// listener.
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					_tts.setOnUtteranceCompletedListener(completedListener);
				}
				else {
					_tts.setOnUtteranceProgressListener(progressListener);
				}

				Locale locale = Locale.getDefault();
				_tts.setLanguage(locale);

				// The toast appears only when the system engine is chosen in preferences.
				// Exceptions from the availability check are ignored.
				if (PreferenceHelper.instance(_context).isUseSystemTTS()) {
					try {
						if (_tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
							Toast.makeText(_context, _context.getString(R.string.msg_not_support_tts), Toast.LENGTH_LONG).show();
						}
					} catch(Exception e) {}
				}
				// Reached only on SUCCESS; after any other status the stored speed is not applied.
				restoreSpeechRate();
			}
		}
	};

	@SuppressLint("NewApi")
	private UtteranceProgressListener progressListener = new UtteranceProgressListener() {

		@Override
		public void onStart(String $utteranceID) {
		}

		@Override
		public void onError(String $utteranceID) {
		}

		@Override
		public void onDone(String $utteranceID) {
			Logging.i(SystemTTS.class.getSimpleName() + " | onDone", "|new system TTS speak complete|");

			if(_ttsCompleteListener != null) {
				_ttsCompleteListener.onCompleted();
			}
		}
	};

	/**
	 * Registered only on API 14.
	 */
	private TextToSpeech.OnUtteranceCompletedListener completedListener = new TextToSpeech.OnUtteranceCompletedListener() {

		@Override
		public void onUtteranceCompleted(String $utteranceID) {
			Logging.i(SystemTTS.class.getSimpleName() + " | onUtteranceCompleted", "|old system TTS speak complete|");

			if(_ttsCompleteListener != null) {
				_ttsCompleteListener.onCompleted();
			}
		}
	};
}
