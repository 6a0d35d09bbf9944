/*
 * Wraps the LGSFTextToSpeech engine from the lg.speech.tts package, in the same create, configure,
 * speak and destroy pattern as MTalkTTS. On a successful init the language is chosen from this
 * app's package name and the stored speed is applied. speak() runs only after the headset check's
 * first flag is true, and completions go to the OnTTSCompleteListener.
 */
package kr.sylemex.btreader_common.tts;

import android.content.Context;

import java.util.Locale;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.listeners.OnCheckBluetoothHeadsetConnectedListener;
import kr.sylemex.btreader_common.listeners.OnTTSCompleteListener;
import kr.sylemex.btreader_common.utils.BluetoothUtil;
import kr.sylemex.btreader_common.utils.Logging;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

import lg.speech.tts.LGSFTextToSpeech;

public class OldMTalkTTS {
	
	/**
	 * Each call builds a new object with its own engine.
	 */
	public static OldMTalkTTS instance(Context $context) {
		return new OldMTalkTTS($context);
	}
	
	private Context _context;
	private LGSFTextToSpeech _tts;
	private OnTTSCompleteListener _ttsCompleteListener;
	
	private OldMTalkTTS(Context $context) {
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
	 * Slow or fast resource values select those rates; anything else selects normal.
	 */
	public void restoreSpeechRate() {
		int speed = PreferenceHelper.instance(_context).voiceSpeed();
		
		if(speed == _context.getResources().getInteger(R.integer.speed_slow_value)) {
			_tts.setSpeechRate(TTS.SPEECH_RATE_SLOW);
		}
		else if(speed == _context.getResources().getInteger(R.integer.speed_fast_value)) {
			_tts.setSpeechRate(TTS.SPEECH_RATE_FAST);
		}
		else {
			_tts.setSpeechRate(TTS.SPEECH_RATE_NORMAL);
		}
	}
	
	public void setSpeechRate(int $speed) {
		if($speed == _context.getResources().getInteger(R.integer.speed_slow_value)) {
			_tts.setSpeechRate(TTS.SPEECH_RATE_SLOW);
		}
		else if($speed == _context.getResources().getInteger(R.integer.speed_fast_value)) {
			_tts.setSpeechRate(TTS.SPEECH_RATE_FAST);
		}
		else {
			_tts.setSpeechRate(TTS.SPEECH_RATE_NORMAL);
		}
	}
	
	/**
	 * The message is spoken only from inside the headset callback. Exceptions from the check are
	 * printed and the message is dropped.
	 */
	public void speak(final String $msg) {
		Logging.i(OldMTalkTTS.class.getSimpleName() + "|speak|LG TTS speak|" + $msg + "|");
		
		try {
			BluetoothUtil.isHeadsetConnected(_context, new OnCheckBluetoothHeadsetConnectedListener() {
				
				@Override
				public void onCheckedConnectionState(boolean $isLGHeadsetConnected,
						boolean $isSupportGaia, String $name, String $address) {
					if($isLGHeadsetConnected) {
						_tts.speak($msg);
					}
				}
			});
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop() {
		_tts.stop();
	}
	
	/**
	 * Stops, shuts down and clears the engine; later calls do nothing.
	 */
	public void destroy() {
		try {
			if(_tts != null) {
				_tts.stop();
				_tts.shutdown();
				_tts = null;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSpeaking() {
		return _tts.getPlayState() == LGSFTextToSpeech.PLAYSTATE_PLAYING;
	}
	
	/**
	 * Initialized before the constructor body runs, so init() never passes a null listener.
	 */
	private LGSFTextToSpeech.OnSpeakListener ttsListener = new LGSFTextToSpeech.OnSpeakListener() {
		
		@Override
		public void onInit(int status) {
			Logging.i(OldMTalkTTS.class.getSimpleName() + "|onInit|LG tts init : " + status + "|(success : 0)");
			
			if(status == LGSFTextToSpeech.SUCCESS) {
				// The checks run in order, so a package name containing both "_uk" and "_pt" gets
				// UK English. A name with neither keeps the engine's default language.
				if (_context.getPackageName().contains("_uk")) {
					_tts.setLanguage(Locale.UK);
				} else if (_context.getPackageName().contains("_pt")) {
					_tts.setLanguage(new Locale("pt", "PT"));
				}
				restoreSpeechRate();
			}
		}
		
		@Override
		public void onComplete(int status) {
			Logging.i(OldMTalkTTS.class.getSimpleName() + "|onComplete|OldMTalk TTS speak complete|");
			
			if(_ttsCompleteListener != null) {
				_ttsCompleteListener.onCompleted();
			}
		}
	};
	
}
