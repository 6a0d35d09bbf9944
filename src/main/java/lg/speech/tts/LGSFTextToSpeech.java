/*
 * A client for a remote text-to-speech service that it reaches through a bound AIDL interface. The
 * constructor starts the bind, and onServiceConnected stores the proxy, registers the callback and
 * applies any language or rate set while unbound. Each public call forwards to the proxy when it
 * is connected. Otherwise it logs and returns a fallback such as ERROR, 0, 0.0f or null. The
 * service's init and completion callbacks are posted through a Handler so the listener runs on
 * that Handler's thread. shutdown stops speech, unregisters the callback and unbinds.
 */
package lg.speech.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.lge.mtalk.btreader.IRemoteService;
import com.lge.mtalk.btreader.IRemoteServiceCallback;

import java.util.Locale;

import kr.sylemex.btreader_common.R;

public class LGSFTextToSpeech {

	public static final int ERROR = -1;
	public static final int SUCCESS = 0;

	public static final int PLAYSTATE_PLAYING = 3;
	public static final int PLAYSTATE_STOPPED = 1;

	public static final int VOICE_ACTOR1 = 0;
	public static final int VOICE_ACTOR2 = 1;

	Context m_Context = null;

	String strRemoteServiceName = "com.lge.mtalk.btreader.IRemoteService";

	private Locale m_Loc = new Locale("en", "US");
	private float m_fSpeechRate = 1.0f;

	/**
	 * Mark a language or rate that was requested while no proxy existed, so onServiceConnected can
	 * apply it once.
	 */
	private boolean m_LanguageChangeFlag = false;
	private boolean m_SpeechRateChangeFlag = false;

	private static final String DebugMessage = "LGSFTextToSpeech";
	private static final Boolean DebugServiceFlag = false;

	// define message
	private static final int INIT_MSG = 2;
	private static final int COMPLETE_MSG = 3;
	private static final int PROGRESS_MSG = 4;
	
    /**
     * Set once a bind has been requested, and cleared only by shutdown. It decides whether
     * shutdown calls unbindService.
     */
    private boolean mIsBound;
    IRemoteService mService = null;

	OnSpeakListener onSpeakListener = null;

	/**
	 * Binding is asynchronous: mService stays null until onServiceConnected runs. Calls made right
	 * after construction therefore take the not-connected path, and only setLanguage and
	 * setSpeechRate are remembered for later.
	 */
	public LGSFTextToSpeech(Context context, OnSpeakListener listener) {

		if (onSpeakListener == null) {
			onSpeakListener = listener;
		}

		if (m_Context == null) {
			m_Context = context;
		}

		m_Context.bindService(new Intent(strRemoteServiceName).setPackage(m_Context.getString(R.string.mtalk_tts_package_name_old)),
				mConnection, Context.BIND_AUTO_CREATE);
		Log.d(DebugMessage, " " + strRemoteServiceName + " : ");
		mIsBound = true;

	}

	/**
	 * stop runs first, while the proxy may still be usable. If unregistering throws a
	 * RemoteException, it is logged and unbinding still happens.
	 */
	public void shutdown() {
		stop();
		if (mIsBound) {
			if (mService != null) {
				try {
					mService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					Log.e(DebugMessage, "ERROR : " + "shutdown");
				}
			}
			m_Context.unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	/**
	 * Returns ERROR when not connected. The flag is not kept for later.
	 */
	public int setSpeechProgress(boolean flag) {

		int nResult = ERROR;

		try {

			if (mService != null) {
				nResult = mService.setSpeechProgress(flag);
			} else {
				Log.e(DebugMessage, "[setSpeechProgress] mService is null");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "[setSpeechProgress] " + "RemoteException");
			e.printStackTrace();
		}
		return nResult;
	}

	/**
	 * When not connected, the rate is kept and ERROR is still returned, even though the rate will
	 * be applied on connection. Only the last rate set this way survives.
	 */
	public int setSpeechRate(float Rate) {

		int nResult = ERROR;

		try {

			if (mService != null) {
				nResult = mService.setSpeechRate(Rate);
			} else {
				Log.d(DebugMessage,
						"[setSpeechRate] will set SpeechRate when mService is connected!");
				m_fSpeechRate = Rate;
				m_SpeechRateChangeFlag = true;				
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "[setSpeechRate] " + "RemoteException");
			e.printStackTrace();
		}
		return nResult;

	}

	/**
	 * Returns 0.0f when not connected or when the remote call fails.
	 */
	public float getSpeechRate() {
		float fSpeechRate = 0.0f;

		try {

			if (mService != null) {
				fSpeechRate = mService.getSpeechRate();
			} else {
				Log.e(DebugMessage, "[getSpeechRate] " + "can't get SpeechRate");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "getSpeechRate");
			e.printStackTrace();
		}
		return fSpeechRate;
	}

	/**
	 * Not kept for later, so a call made before connection is lost.
	 */
	public int setVoiceActor(int nVoiceActor) {
		int nResult = ERROR;

		try {

			if (mService != null) {
				nResult = mService.setVoiceActor(nVoiceActor);
			} else {
				Log.e(DebugMessage, "[setVoicActor] " + "can't set VoiceActor");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "setVoiceActor");
			e.printStackTrace();
		}
		return nResult;
	}

	/**
	 * The fallback of 0 equals VOICE_ACTOR1, so callers cannot tell a failure from the first
	 * actor.
	 */
	public int getVoiceActor() {

		int VoiceActor = 0;

		try {

			if (mService != null) {
				VoiceActor = mService.getVoiceActor();
			} else {
				Log.e(DebugMessage, "[getVoiceActor] " + "can't get VoiceActor");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "getVoiceActor");
			e.printStackTrace();
		}
		return VoiceActor;
	}

	/**
	 * The service receives language and country as two strings. When not connected, the locale is
	 * queued like setSpeechRate and ERROR is returned.
	 */
	public int setLanguage(Locale loc)
	{
		int nResult = ERROR;
		
		try {

			if (mService != null) {
				nResult = mService.setLanguage( loc.getLanguage(), loc.getCountry());				
			} else {
				
				m_Loc = loc;
				m_LanguageChangeFlag = true;
				Log.d(DebugMessage, "[setLanguage] will set language when mService is connected!");

			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "[setLanguage] Exception Error");
			e.printStackTrace();
		}
		return nResult;
	}

	/**
	 * Returns null when not connected or on a RemoteException. Otherwise the service's string goes
	 * through ConvertStringtoLocale.
	 */
	public  Locale getLanguage()
	{
		Locale loc = null;
		
		try {

			if (mService != null) {
				
				String sLanguage = mService.getLanguage();
				loc = ConvertStringtoLocale(sLanguage);				
			} else {
				Log.e(DebugMessage, "[getLanguage] " + "can't get language");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "getLanguage");
			e.printStackTrace();
		}
		return loc;
	}

	public int getNumberOfAvailableLanguage()
	{
		int nNumberOfAvailableLanguage = 0;
		try {

			if (mService != null) {

				nNumberOfAvailableLanguage = mService.getNumberOfAvailableLanguage();
				
				return nNumberOfAvailableLanguage;
			} else {
				Log.e(DebugMessage, "[getNumberOfAvailableLanguage] mService is null");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "getNumberOfAvailableLanguage");
			e.printStackTrace();
		}		
		return nNumberOfAvailableLanguage;
	}

	/**
	 * The valid index range is whatever the service allows, presumably up to
	 * getNumberOfAvailableLanguage.
	 */
	public Locale getLanguageFromIndex(int nLanguageIndex)
	{
		Locale loc = null;
		try {

			if (mService != null) {
				String sLanguage = mService.getLanguageFromIndex(nLanguageIndex);
				loc = ConvertStringtoLocale(sLanguage);
				
			} else {
				Log.e(DebugMessage, "[getLanguageFromIndex] mService is null");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "getLanguageFromIndex");
			e.printStackTrace();
		}
		return loc;
	}

	/**
	 * When not connected, this requests a new bind and returns ERROR. The text is not queued, so
	 * the caller must speak again after the connection arrives.
	 */
	public int speak(String TextString) {
		int nResult = ERROR;
		try {

			if (mService != null) {
				nResult = mService.speak(TextString);
			} else {
				Log.e(DebugMessage, "[speak] mService is null => Connecting Bind");
				m_Context.bindService(new Intent(strRemoteServiceName).setPackage(m_Context.getString(R.string.mtalk_tts_package_name_old)),
						mConnection, Context.BIND_AUTO_CREATE);
				mIsBound = true;

			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "speak");
			e.printStackTrace();
		}
		
		return nResult;
	}

	public int stop() {

		int nResult = ERROR;

		try {

			if (mService != null) {
				nResult = mService.stop();
			} else {
				Log.e(DebugMessage, "[stop] mService is null");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "stop");
			e.printStackTrace();
		}

		return nResult;
	}

	public int getPlayState() {

		int nResult = ERROR;

		try {

			if (mService != null) {
				nResult = mService.getPlayState();
			} else {
				Log.e(DebugMessage, "[getPlayState] mService is null");
			}
		} catch (RemoteException e) {
			Log.e(DebugMessage, "ERROR : " + "getPlayState");
			e.printStackTrace();
		}

		return nResult;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			if (DebugServiceFlag) {
				Log.d(DebugMessage,
						"[onServiceConnected] Call function(registerCallback)");
			}

			// Wraps the binder in the AIDL proxy. From here on the public methods reach the
			// service.
			mService = IRemoteService.Stub.asInterface(service);

			try {
				// The callback is registered before queued settings are applied. If one remote
				// call throws, the settings after it are skipped and only logged.
				mService.registerCallback(mCallback);

				if (m_LanguageChangeFlag) {
					Log.d(DebugMessage,
							"[onServiceConnected] set language :"
									+ m_Loc.getLanguage());
					// The flag is cleared before the remote call, so a failed call is not retried
					// on a later connection.
					m_LanguageChangeFlag = false;
					mService.setLanguage( m_Loc.getLanguage(), m_Loc.getCountry());
				}
				if (m_SpeechRateChangeFlag) {
					Log.d(DebugMessage,
							"[onServiceConnected] set SpeechRate :"
									+ m_fSpeechRate);	
					m_SpeechRateChangeFlag = false;
					mService.setSpeechRate(m_fSpeechRate);	
				}
			} catch (RemoteException e) {
				Log.e(DebugMessage, "[onServiceConnected]"
						+ " the service has crashed");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the proxy is cleared. mIsBound stays true, so shutdown still unbinds, and calls
			// fall back to their not-connected paths until the service reconnects.
			mService = null;
			if (DebugServiceFlag) {
				Log.e(DebugMessage, "[onServiceDisconnected]");
			}
		}
	};

	/**
	 * Matching is exact and case-sensitive. Any string not listed falls back to Locale.UK, and
	 * null input throws NullPointerException. Some entries have no country: "fr_FR" gives
	 * Locale.FRENCH. Others are built from the raw codes as given, for example "spa_ESP" gives new
	 * Locale("spa", "ESP").
	 */
	private Locale ConvertStringtoLocale(String sLanguage)
	{
		Locale loc;
		
		if ( sLanguage.compareTo("en_US") == 0) {
			loc = Locale.US;
		} else if (sLanguage.compareTo("en_GB") == 0){
			loc = Locale.UK;
		} else if (sLanguage.compareTo("fr_FR") == 0)	{
			loc = Locale.FRENCH;
		} else if (sLanguage.compareTo("spa_ESP") == 0) {
			loc = new Locale("spa", "ESP");	
		} else if (sLanguage.compareTo("de_DE") == 0)	{
			loc = Locale.GERMANY;
		} else if (sLanguage.compareTo("it_IT") == 0)	{
			loc = Locale.ITALY;
		} else if (sLanguage.compareTo("ko_KR") == 0)	{
			loc = new Locale("ko", "KR");
		} else if (sLanguage.compareTo("spa_MX") == 0)	{
			loc = new Locale("spa", "MX");
		} else if (sLanguage.compareTo("po_PT") == 0)	{
			loc = new Locale("po", "PT");
		} else if (sLanguage.compareTo("en_CA") == 0)	{
			loc = Locale.CANADA;
		} else if (sLanguage.compareTo("fr_CA") == 0)	{
			loc = Locale.CANADA_FRENCH;
		} else if (sLanguage.compareTo("zh_CN") == 0)	{
			loc = Locale.CHINA;
		} else if (sLanguage.compareTo("ja_JP") == 0)	{
			loc = Locale.JAPAN;
		} else if (sLanguage.compareTo("zh_TW") == 0)	{
			loc = Locale.TAIWAN;
		} else {
			loc = Locale.UK;
		}
		
		return loc;
		
	}
	
	/**
	 * These methods are called by the service on a binder thread. They only repost the value, with
	 * the code in arg1, to mHandler.
	 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		public void completeTTS(int value) throws RemoteException {
			mHandler.sendMessage(mHandler
					.obtainMessage(COMPLETE_MSG, value, 0));
		}

		public void initTTS(int value) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(INIT_MSG, value, 0));
		}
	};

	/**
	 * The no-argument Handler uses the Looper of the thread that constructs this object, so
	 * construction must happen on a thread with a Looper. The listener given to the constructor
	 * must be non-null by the time a callback arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_MSG:
			
				if (DebugServiceFlag) {
					Log.d(DebugMessage, "[Messgae] INIT_MSG");
				}
				onSpeakListener.onInit(msg.arg1);
				break;
			case COMPLETE_MSG:
				if (DebugServiceFlag) {
					Log.d(DebugMessage, "[Messgae] COMPLETE_MSG");
				}
				onSpeakListener.onComplete(msg.arg1);			
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * onInit receives the value passed to initTTS, and onComplete the value passed to completeTTS.
	 */
	public interface OnSpeakListener {

		public void onInit(int result);

		public void onComplete(int reult);
	}
}
