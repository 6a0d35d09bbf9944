/*
 * Runs in the background and reads incoming message texts aloud through a speech engine while a
 * Bluetooth headset is connected. It also runs a speed-dial mode that headset keys step through
 * and select. Intents from onStartCommand and from the registered receiver both go into
 * broadcastParse, which picks a branch by action string. Speech, speed-dial and headset state are
 * shared fields: the phone listener sets _isCalling, which gates speech, and two timers handle the
 * speed-dial timeout and headset polling. onCreate must build the engine, helpers and listeners
 * before any intent is handled, and onDestroy undoes them.
 */
package kr.sylemex.btreader_common.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.beans.ContactBean;
import kr.sylemex.btreader_common.listeners.OnCheckBluetoothHeadsetConnectedListener;
import kr.sylemex.btreader_common.listeners.OnTTSCompleteListener;
import kr.sylemex.btreader_common.receivers.MediaButtonIntentReceiver;
import kr.sylemex.btreader_common.tts.TTS;
import kr.sylemex.btreader_common.utils.AddressUtil;
import kr.sylemex.btreader_common.utils.BluetoothUtil;
import kr.sylemex.btreader_common.utils.GaiaManager;
import kr.sylemex.btreader_common.utils.Logging;
import kr.sylemex.btreader_common.utils.MediaSessionHelper;
import kr.sylemex.btreader_common.utils.NotificationHelper;
import kr.sylemex.btreader_common.utils.PreferenceHelper;
import kr.sylemex.btreader_common.utils.TTSMessageUtil;

public class MainService extends Service {

	/**
	 * Speech engine; the locale and engine-init branches replace it, and it is null after
	 * onDestroy.
	 */
	private TTS _tts;
	private AudioManager _audioManager;
	private GaiaManager _gaiaManager;
	private NotificationHelper _notificationHelper;

	/**
	 * Milliseconds isMusicActive waits before checking music a second time for a one-key headset.
	 */
	private final int SLEEP_TIME_FOR_ONE_KEY_HEADSET = 1000;
	/**
	 * Permission that senders of the app's own actions must hold before Android 13.
	 */
	private static final String INTERNAL_BROADCAST_PERMISSION = "com.lge.tone_n_talk_es.permission.INTERNAL_BROADCAST";

	/**
	 * Position in _speedDialContacts; increaseSpeedDialIndex wraps it at both ends, and
	 * cancelSpeedDialMode resets it to 0.
	 */
	private int _speedDialIndex = 0;
	private boolean _isSpeedDialMode = false;
	/**
	 * True while the phone rings or is off hook; each speech method except beep checks it first.
	 */
	private boolean _isCalling = false;

	/**
	 * Filled by startSpeedDialMode from favorites or call history, and read only while
	 * _isSpeedDialMode is true.
	 */
	private ArrayList<ContactBean> _speedDialContacts;
	/**
	 * One-shot timer that ends speed-dial mode; each key press in the mode restarts it.
	 */
	private Timer _autoCancelSpeedDialModeTimer;
	/**
	 * Polls every 2 s after an A2DP connect until checkConnectedBluetoothHeadset finds the headset
	 * and cancels it.
	 */
	private Timer _bluetoothConnectionCheckTimer;
	/**
	 * Created as the service is constructed, so posted work runs on the main thread's looper.
	 */
	private Handler _handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		_gaiaManager = GaiaManager.instance(getApplicationContext());
		_notificationHelper = new NotificationHelper(this);

		// If Bluetooth is off here, the notification is allowed later, in the adapter STATE_ON
		// branch.
		if (BluetoothUtil.isEnableBluetooth()) {
			_notificationHelper.putCanShow();
		}

		//listen call state
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Keeps _isCalling current; onDestroy removes this listener with LISTEN_NONE.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		_tts = TTS.instance(this);
		_tts.init();
		registReceiverFilters();
		// Sets the status for a headset that was already connected before the service started.
		checkConnectedBluetoothHeadset();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart may pass a null intent, which broadcastParse ignores. Actions left out of the
		// receiver's filter, such as the force_* ones, can arrive only through this path.
		broadcastParse(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every filter registered for this receiver, so both registrations made before
		// Android 13 go with it.
		unregisterReceiver(broadcastReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Nothing that was posted or scheduled may reach the engine once it is gone
		_handler.removeCallbacksAndMessages(null);
		if (_autoCancelSpeedDialModeTimer != null) {
			_autoCancelSpeedDialModeTimer.cancel();
		}
		if (_bluetoothConnectionCheckTimer != null) {
			_bluetoothConnectionCheckTimer.cancel();
		}
		_tts.destroy();
		_tts = null;
		// The helpers and the engine are torn down after the callbacks and timers are cleared.
		_notificationHelper.hide();
	}

	/**
	 * Lists the broadcast actions that broadcastParse handles; the force_* actions are not added
	 * here.
	 */
	private void registReceiverFilters() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getString(R.string.action_read_sms_mms_msg));
		intentFilter.addAction(getString(R.string.action_read_sns_msg));
		intentFilter.addAction(getString(R.string.action_read_messenger_msg));
		intentFilter.addAction(getString(R.string.action_read_service_change));
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		intentFilter.addAction(getString(R.string.action_init_mtalk_tts));
		intentFilter.addAction(getString(R.string.action_init_system_tts));
		intentFilter.addAction(getString(R.string.action_just_speak_for_voice_speed_changed));
		intentFilter.addAction(getString(R.string.action_get_gaia_connection_state));
		intentFilter.addAction(getString(R.string.action_speed_dial));
		intentFilter.addAction(getString(R.string.action_next));
		intentFilter.addAction(getString(R.string.action_prev));
		intentFilter.addAction(getString(R.string.action_app_icon_display_option_changed));
		intentFilter.addAction(getString(R.string.action_enable_all_headset_changed));
		intentFilter.addAction(getString(R.string.action_just_vibrate));
		intentFilter.addAction(getString(R.string.action_ignore));
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before Android 13 this receiver is open to every app: the app's own actions are
			// taken only from holders of its signature permission, the system's as they come.
			IntentFilter systemFilter = new IntentFilter();
			IntentFilter appFilter = new IntentFilter();
			// Splits by prefix: the Bluetooth and locale actions begin with "android." and go to
			// systemFilter. Every other action needs the sender to hold
			// INTERNAL_BROADCAST_PERMISSION.
			for (Iterator<String> actions = intentFilter.actionsIterator(); actions.hasNext(); ) {
				String action = actions.next();
				(action.startsWith("android.") ? systemFilter : appFilter).addAction(action);
			}
			registerReceiver(broadcastReceiver, systemFilter);
			// A null scheduler means onReceive runs on the main thread.
			registerReceiver(broadcastReceiver, appFilter, INTERNAL_BROADCAST_PERMISSION, null);
		}
	}

	/**
	 * Gets the state through BluetoothUtil's callback. When a headset is found, it also cancels
	 * and clears the polling timer, ending the 2 s checks. When none is found, the timer keeps
	 * running and the status is marked Bluetooth on but no device.
	 */
	private void checkConnectedBluetoothHeadset() {
		BluetoothUtil.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectedListener() {
			@Override
			public void onCheckedConnectionState(boolean isHeadsetConnected, boolean isSupportGaia, String deviceName, String deviceAddress) {
				if (isHeadsetConnected) {
					onBluetoothHeadsetConnected(deviceAddress, isSupportGaia);
					if (_bluetoothConnectionCheckTimer != null) {
						_bluetoothConnectionCheckTimer.cancel();
						_bluetoothConnectionCheckTimer = null;
					}
				} else {
					_notificationHelper.putStatusDescription(NotificationHelper.STATUS_BLUETOOTH_ON_BUT_NOT_CONN_DEVICE);
				}
			}
		});
	}

	/**
	 * Always updates the notification. GAIA connects only for a non-empty address, a device that
	 * supports it, and a manager that is not already connected.
	 */
	private void onBluetoothHeadsetConnected(String address, boolean isSupportGaia) {
		_notificationHelper.putStatusDescription(NotificationHelper.STATUS_CONNECT_DEVICE);
		_notificationHelper.showPlayButton();
		if (!TextUtils.isEmpty(address)) {
			if (isSupportGaia && !_gaiaManager.isConnected) {
				_gaiaManager.connect(address);
			}
		}
	}

	/**
	 * Plays the beep only if the headset check reports a connection.
	 */
	private void beep() {
		BluetoothUtil.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectedListener() {
			@Override
			public void onCheckedConnectionState(boolean isHeadsetConnected, boolean isSupportGaia, String deviceName, String deviceAddress) {
				if (isHeadsetConnected) {
					_tts.justBeep();
				}
			}
		});
	}

	/**
	 * Speaks only if all three hold: no call in progress, the read service switched on in
	 * preferences, and a headset connected. forceSpeak below skips the last two checks.
	 */
	private void speak(final String msg) {
		if (!_isCalling && PreferenceHelper.instance(getApplicationContext()).isReadServiceOn()) {
			BluetoothUtil.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectedListener() {
				@Override
				public void onCheckedConnectionState(boolean isHeadsetConnected, boolean isSupportGaia, String deviceName, String deviceAddress) {
					if (isHeadsetConnected) {
						_tts.speak(msg);
					}
				}
			});
		}
	}

	private void forceSpeak(String msg) {
		if (!_isCalling) {
			_tts.speak(msg);
		}
	}

	/**
	 * The speed-dial speak variants differ only in the engine method they call; each one is muted
	 * during a call.
	 */
	private void speakSpeedDialModeStart(String msg) {
		if (!_isCalling) {
			_tts.speakWithSpeedDialMode(msg);
		}
	}

	private void speakWithoutBeepSpeedMode(String msg) {
		if (!_isCalling) {
			_tts.speakWithoutBeepSpeedDialMode(msg);
		}
	}

	/**
	 * Shows the pause button while speaking. On completion the stored-queue index moves forward by
	 * 1 and the play button returns.
	 */
	private void speakStoredMessage(String msg) {
		if (!_isCalling) {
			_notificationHelper.showPauseButton();
			_tts.speakStoredMessage(msg, new OnTTSCompleteListener() {
				@Override
				public void onCompleted() {
					PreferenceHelper.instance(getApplicationContext()).increaseTTSQueueIndex(1);
					_notificationHelper.showPlayButton();
				}
			});
		}
	}

	private void speakCurrentTime(String msg) {
		if (!_isCalling) {
			_tts.speakCurrentTime(msg);
		}
	}

	/**
	 * A media session, or a media-button receiver before Lollipop, lets headset keys reach the
	 * app. cancelSpeedDialMode releases it.
	 */
	private void startSpeedDialMode() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Logging.d("new MediaSession");
			mMediaSessionHelper = new MediaSessionHelper(getApplicationContext(), "ToneNTalk_MediaSession");
		}
		else {
			//keep button event
			Logging.d("registerMediaButtonEvent");
			_audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName()));
		}

		int speedDialMode = PreferenceHelper.instance(this.getApplicationContext()).speedDialMode();

		// Three modes: direct dial calls one contact without entering the mode, favorites and
		// history step through a list. Any other value falls to call history.
		if (speedDialMode == getResources().getInteger(R.integer.speed_dial_direct_dial)) {
			ContactBean contactBean = AddressUtil.directDialContact(this.getApplicationContext());
			if (contactBean == null) {
				forceSpeak(this.getString(R.string.no_selected_speed_dial_contact));
			} else {
				callAfterTTS(contactBean);
			}
		} else {
			if (speedDialMode == getResources().getInteger(R.integer.speed_dial_favorite_call)) {
				_speedDialContacts = AddressUtil.favoriteCallContacts(this.getApplicationContext());
				// With an empty list the mode is never entered and nothing more is spoken.
				if (_speedDialContacts.isEmpty()) {
					forceSpeak(getString(R.string.no_selected_speed_dial_contact));
					return;
				}
			} else {
				_speedDialContacts = AddressUtil.callHistory(this.getApplicationContext());
				if (_speedDialContacts.isEmpty()) {
					forceSpeak(getString(R.string.no_recent_call_history));
					return;
				}
			}
			// Music is paused before the first name is announced, and the mode starts at index 0
			// with a 10 s timeout.
			_tts.pauseMusic();

			_isSpeedDialMode = true;
			_speedDialIndex = 0;
			ContactBean contactBean = _speedDialContacts.get(0);
			String name = contactBean.getName();
			speakSpeedDialModeStart(name);
			autoCancelSpeedDialMode();
		}
	}

	/**
	 * Clears the flag at once so further keys use their normal actions while the announcement
	 * plays; sendCall then cancels the mode fully.
	 */
	private void selectSpeedDial() {
		ContactBean contactBean = _speedDialContacts.get(_speedDialIndex);
		callAfterTTS(contactBean);
		_isSpeedDialMode = false;
	}

	/**
	 * The "$name" placeholder in the call_to string is replaced. Dialing waits for the completion
	 * callback, so the name is heard before the call.
	 */
	private void callAfterTTS(final ContactBean contactBean) {
		String msg = getString(R.string.call_to);
		msg = msg.replace("$name", contactBean.getName());
		_tts.speakWithoutQueue(msg, new OnTTSCompleteListener() {
			@Override
			public void onCompleted() {
				sendCall(contactBean);
			}
		});
	}

	/**
	 * Ends the mode first, which releases audio focus and the media session. NEW_TASK is needed to
	 * start an activity from a service context.
	 */
	private void sendCall(ContactBean contactBean) {
		cancelSpeedDialMode();
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + contactBean.getPhoneNumber()));
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(callIntent);
	}

	/**
	 * Each step restarts the timeout, so the user gets another 10 s per key press.
	 */
	private void prev() {
		Logging.i("MainService|prev|is dial mode? : " + _isSpeedDialMode + "|");
		if (_isSpeedDialMode) {
			increaseSpeedDialIndex(-1);
			ContactBean contactBean = _speedDialContacts.get(_speedDialIndex);
			speakWithoutBeepSpeedMode(contactBean.getName());
			autoCancelSpeedDialMode();
		}
	}

	private void next() {
		Logging.i("MainService|next|is dial mode? : " + _isSpeedDialMode + "|");
		if (_isSpeedDialMode) {
			increaseSpeedDialIndex(1);
			ContactBean contactBean = _speedDialContacts.get(_speedDialIndex);
			speakWithoutBeepSpeedMode(contactBean.getName());
			autoCancelSpeedDialMode();
		}
	}

	/**
	 * Wraps with the ±1 steps used here. With 3 contacts: index 0 plus -1 gives -1, which becomes
	 * 2; index 2 plus 1 gives 3, which becomes 0.
	 */
	private void increaseSpeedDialIndex(int add) {
		_speedDialIndex += add;
		if (_speedDialIndex >= _speedDialContacts.size()) {
			_speedDialIndex = 0;
		}
		if (_speedDialIndex < 0) {
			_speedDialIndex = _speedDialContacts.size() - 1;
		}
	}

	/**
	 * Cancels any pending timer first, so only one timeout is ever scheduled.
	 */
	private void autoCancelSpeedDialMode() {
		if (_autoCancelSpeedDialModeTimer != null) {
			_autoCancelSpeedDialModeTimer.cancel();
			_autoCancelSpeedDialModeTimer = null;
		}
		TimerTask autoCancelSpeedDialModeTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The mode ends on the main thread, where the keys move it
				_handler.post(new Runnable() {
					@Override
					public void run() {
						MainService.this.cancelSpeedDialMode();
					}
				});
			}
		};
		_autoCancelSpeedDialModeTimer = new Timer();
		// Fires once after 10 000 ms.
		_autoCancelSpeedDialModeTimer.schedule(autoCancelSpeedDialModeTimerTask, 10 * 1000);
	}

	/**
	 * Also runs after a direct dial, when the mode was never entered. The null checks let repeated
	 * calls pass harmlessly.
	 */
	private void cancelSpeedDialMode() {
		_tts.releaseAudioFocus();
		_isSpeedDialMode = false;
		_speedDialIndex = 0;
		if (_autoCancelSpeedDialModeTimer != null) {
			_autoCancelSpeedDialModeTimer.cancel();
			_autoCancelSpeedDialModeTimer = null;
		}
		Logging.i("MainService|autoCancelSpeedDialMode|############# canceled speed dial mode ################|");

		// Mirrors startSpeedDialMode: it releases the session, or unregisters the media-button
		// receiver on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Logging.d("MediaSession.release");
			if (mMediaSessionHelper != null) {
				mMediaSessionHelper.release();
				mMediaSessionHelper = null;
			}
		}
		else {
			//remove button event in service
			Logging.d("unregisterMediaButtonEvent");
			if (_audioManager != null) {
				_audioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName()));
			}
		}
	}

	@SuppressLint("NewApi")
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastParse(intent);
		}
	};

	/**
	 * Compares the action with equals against each known string in turn. A null action or an
	 * unknown one matches no branch and does nothing.
	 */
	private void broadcastParse(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			Logging.d(">>>>>" + action);

			if (getString(R.string.action_read_sms_mms_msg).equals(action)) {
				final String appName = intent.getStringExtra("app_name");
				final String iconResName = intent.getStringExtra("icon_res_name");
				final String msg = intent.getStringExtra("message");

				// Only SMS/MMS texts are stored in the persistent queue, which the prev key and
				// stored playback read later.
				PreferenceHelper.instance(getApplicationContext()).pushTTSQueue(appName, iconResName, msg);

				// The vibration strength comes from preferences. Speech is posted after the
				// resource-defined pause, so it starts after the vibration.
				_gaiaManager.vibrate(PreferenceHelper.instance(getApplicationContext()).vibrateSMS());
				_notificationHelper.showPlayButton();
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						speak(msg);
					}
				}, getResources().getInteger(R.integer.pause_term_after_vibrate));

			} else if (getString(R.string.action_read_sns_msg).equals(action)) {

				final String msg = intent.getStringExtra("message");

				// SNS texts are not queued. The beep-only preference swaps speech for a beep, and
				// that choice is read when the delay ends.
				_gaiaManager.vibrate(PreferenceHelper.instance(getApplicationContext()).vibrateSNS());
				_notificationHelper.showPlayButton();
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (PreferenceHelper.instance(getApplicationContext()).isBeepOnly()) {
							beep();
						} else {
							speak(msg);
						}
					}
				}, getResources().getInteger(R.integer.pause_term_after_vibrate));

			} else if (getString(R.string.action_read_messenger_msg).equals(action)) {

				final String msg = intent.getStringExtra("message");

				_gaiaManager.vibrate(PreferenceHelper.instance(getApplicationContext()).vibrateMessenger());
				_notificationHelper.showPlayButton();
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (PreferenceHelper.instance(getApplicationContext()).isBeepOnly()) {
							beep();
						} else {
							speak(msg);
						}
					}
				}, getResources().getInteger(R.integer.pause_term_after_vibrate));

			} else if (getString(R.string.action_read_service_change).equals(action)) {

				// Flips the preference. Then the status becomes: connected device; Bluetooth on
				// but no device (left unchanged if the adapter is off); or Bluetooth off when the
				// service was switched off.
				boolean isReadServiceOn = PreferenceHelper.instance(getApplicationContext()).isReadServiceOn();
				PreferenceHelper.instance(getApplicationContext()).putIsReadServiceOn(!isReadServiceOn);

				//notify to activity
				Intent replyData = new Intent(getString(R.string.action_read_service_changed));
				sendBroadcast(replyData);

				final boolean isOn = !isReadServiceOn;
				BluetoothUtil.isHeadsetConnected(this.getApplicationContext(), new OnCheckBluetoothHeadsetConnectedListener() {
					@Override
					public void onCheckedConnectionState(boolean isHeadsetConnected, boolean isSupportGaia, String deviceName, String deviceAddress) {
						if (isOn) {
							if (isHeadsetConnected) {
								_notificationHelper.putStatusDescription(NotificationHelper.STATUS_CONNECT_DEVICE);
							} else {
								if (BluetoothUtil.isEnableBluetooth()) {
									_notificationHelper.putStatusDescription(NotificationHelper.STATUS_BLUETOOTH_ON_BUT_NOT_CONN_DEVICE);
								}
							}
						} else {
							_notificationHelper.putStatusDescription(NotificationHelper.STATUS_BLUETOOTH_OFF);
						}
					}
				});

			} else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					// The default 0 equals STATE_DISCONNECTED, so a missing extra takes the
					// disconnect branch.
					int profileState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
					if (profileState == BluetoothProfile.STATE_CONNECTED) {
						// Checks the headset every 2 s after a connect, replacing any earlier
						// polling timer, until a check finds it.
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								checkConnectedBluetoothHeadset();
							}
						};
						if (_bluetoothConnectionCheckTimer != null) {
							_bluetoothConnectionCheckTimer.cancel();
						}
						_bluetoothConnectionCheckTimer = new Timer();
						_bluetoothConnectionCheckTimer.scheduleAtFixedRate(timerTask, 2000, 2000);

					} else if (profileState == BluetoothProfile.STATE_DISCONNECTED) {
						// On disconnect it rechecks, stops speech and stops polling.
						checkConnectedBluetoothHeadset();
						_tts.stop();
						if (_bluetoothConnectionCheckTimer != null) {
							_bluetoothConnectionCheckTimer.cancel();
							_bluetoothConnectionCheckTimer = null;
						}
						if (BluetoothUtil.isEnableBluetooth()) {
							_notificationHelper.putStatusDescription(NotificationHelper.STATUS_BLUETOOTH_ON_BUT_NOT_CONN_DEVICE);
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The MIN_VALUE default matches neither STATE_OFF nor STATE_ON, so a missing extra
				// is ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				if (state == BluetoothAdapter.STATE_OFF) {
					_tts.stop();
					_notificationHelper.hide();
					_gaiaManager.disconnect();
				} else if (state == BluetoothAdapter.STATE_ON) {
					_notificationHelper.putCanShow();
					// Switching the adapter on also turns the read service on and tells the
					// activity.
					PreferenceHelper.instance(getApplicationContext()).putIsReadServiceOn(true);
					//notify to activity
					Intent replyData = new Intent(getString(R.string.action_auto_read_on));
					sendBroadcast(replyData);
					_notificationHelper.putStatusDescription(NotificationHelper.STATUS_BLUETOOTH_ON_BUT_NOT_CONN_DEVICE);
				}
			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				// A locale change forces the system-engine preference, then rebuilds the engine
				// the same way the two init actions do.
				PreferenceHelper.instance(this.getApplicationContext()).putIsUseSystemTTS(true);
				if (_tts != null) {
					_tts.stop();
					_tts.destroy();
					_tts = null;
				}
				_tts = TTS.instance(this);
				_tts.init();
			} else if (getString(R.string.action_init_system_tts).equals(action)) {

				if (_tts != null) {
					_tts.stop();
					_tts.destroy();
					_tts = null;
				}
				_tts = TTS.instance(this);
				_tts.init();

			} else if (getString(R.string.action_init_mtalk_tts).equals(action)) {

				if (_tts != null) {
					_tts.stop();
					_tts.destroy();
					_tts = null;
				}
				_tts = TTS.instance(this);
				_tts.init();

			} else if (getString(R.string.action_just_speak_for_voice_speed_changed).equals(action)) {
				final String msg = intent.getStringExtra("message");
				// Falls back to the resource's normal speed when no speed extra is given.
				int speed = intent.getIntExtra("speed", getResources().getInteger(R.integer.speed_normal_value));
				_tts.speakWithSpeed(msg, speed);

			} else if (getString(R.string.action_get_gaia_connection_state).equals(action)) {
				_gaiaManager.sendConnectionBroadcast();
			} else if (getString(R.string.action_speed_dial).equals(action)) {
				// The first speed-dial key press starts the mode; the next one dials the contact
				// being announced.
				if (_isSpeedDialMode) {
					selectSpeedDial();
				} else {
					startSpeedDialMode();
				}
			} else if (getString(R.string.action_prev).equals(action)) {
				// Outside the mode, prev replays the last stored message, or a fallback text if
				// there is none, but only when no music is playing.
				if (_isSpeedDialMode) {
					prev();
				} else {
					if (!isMusicActive()) {
						String msg = PreferenceHelper.instance(getApplicationContext()).popLastTTSMsg();
						if (TextUtils.isEmpty(msg)) {
							msg = getString(R.string.no_saved_sns_msg);
						}
						speakStoredMessage(msg);
					}
				}
			} else if (getString(R.string.action_next).equals(action)) {
				if (_isSpeedDialMode) {
					next();
				} else {
					// Outside the mode, next speaks the current time when no music is playing.
					if (!isMusicActive()) {
						speakCurrentTime(TTSMessageUtil.currentTime(getApplicationContext()));
					}
				}

			} else if (getString(R.string.action_app_icon_display_option_changed).equals(action)) {
				// A missing extra counts as show always, which re-allows the notification and
				// refreshes its status.
				boolean isShowAlways = intent.getBooleanExtra("is_show_app_icon", true);

				if (isShowAlways) {
					_notificationHelper.putCanShowOnly();
					checkConnectedBluetoothHeadset();
				} else {
					_notificationHelper.hide();
				}
			} else if (getString(R.string.action_enable_all_headset_changed).equals(action)) {
				checkConnectedBluetoothHeadset();
			} else if (getString(R.string.action_just_vibrate).equals(action)) {
				// With no extra, 0 is passed to the vibrate call.
				final int vibrate = intent.getIntExtra("vibrate", 0);
				_gaiaManager.justVibrate(vibrate);
			} else if (getString(R.string.action_force_play_stored_message).equals(action)) {
				String message = intent.getStringExtra("message");
				speakStoredMessage(message);
			} else if (getString(R.string.action_force_pause_stored_message).equals(action)) {
				_tts.stop();
				_notificationHelper.showPlayButton();
			} else if (getString(R.string.action_force_prev_stored_message).equals(action)) {
				// Prev and next move the stored-queue index by -1 or +1 without speaking; the user
				// plays it afterwards.
				_tts.stop();
				PreferenceHelper.instance(getApplicationContext()).increaseTTSQueueIndex(-1);
				_notificationHelper.showPlayButton();
			} else if (getString(R.string.action_force_next_stored_message).equals(action)) {
				_tts.stop();
				PreferenceHelper.instance(getApplicationContext()).increaseTTSQueueIndex(1);
				_notificationHelper.showPlayButton();
			} else if (getString(R.string.action_ignore).equals(action)) {
				//stop music started by the bluetooth key after a short delay
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_tts.stopMusicForBlutoothKey();
					}
				}, 200);
			}
		}
	}

	/**
	 * For a one-key headset it sleeps 1000 ms on the calling thread (the main thread here) and
	 * checks again. So music that starts just after a key press still counts as active.
	 */
	private boolean isMusicActive() {
		if (_audioManager.isMusicActive()) {
			Logging.d("music activated");
			return true;
		} else {
			Logging.d("oneKeyHeadsetConnected=" + BluetoothUtil.isOneKeyHeadsetConnected() + " (" + BluetoothUtil.getConnectedDeviceName() + ")");
			if (BluetoothUtil.isOneKeyHeadsetConnected()) {
				try {
					Logging.d("[" + SLEEP_TIME_FOR_ONE_KEY_HEADSET + "]");
					Thread.sleep(SLEEP_TIME_FOR_ONE_KEY_HEADSET);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (_audioManager.isMusicActive()) {
					Logging.d("music activated (2nd check)");
					return true;
				}
			}
			return false;
		}
	}

	private MediaSessionHelper mMediaSessionHelper;

	/**
	 * Ringing and off-hook stop speech and set _isCalling. Every other state clears it. An
	 * exception from stop is swallowed so the flag is still set.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					_tts.stop();
				} catch (Exception e) {
				}
				_isCalling = true;
				break;

			case TelephonyManager.CALL_STATE_IDLE:
			default:
				_isCalling = false;
				break;
			}
		}
	};
}
