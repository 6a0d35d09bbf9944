/*
 * Turns accessibility events of the notification-state-changed type into spoken-message broadcasts
 * for this app, after the same three preference gates as the notification listener. Text comes
 * either from the event's own text list or from the second text-type action found by reflection in
 * the attached Notification's content view. One package is throttled so that at most one event is
 * accepted per 500 ms window.
 */
package kr.sylemex.btreader_common.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.Logging;
import kr.sylemex.btreader_common.utils.PreferenceHelper;
import kr.sylemex.btreader_common.utils.SystemUtil;
import kr.sylemex.btreader_common.utils.TTSMessageUtil;

public class NotificationServiceForBeforeJellybeanMR2 extends AccessibilityService {
	
	/**
	 * Gate for the throttled package. It closes when an event is accepted and a Handler reopens it
	 * 500 ms later, so repeats inside that window are dropped.
	 */
	private boolean _canReceiveKakaoTalk = true;
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
			// 어플 중지 상태 체크
			if(!PreferenceHelper.instance(getApplicationContext()).toggleAppStop())
				return;
			
			// display off 상황에 화면 켜져있지 않은지 체크
			if(PreferenceHelper.instance(getApplicationContext()).isReadWhenDisplayOff()
					&& SystemUtil.isScreenOn(getApplicationContext()))
				return;
			
			// 메신저 체크가 되어있지 않으면 pass
			if(!PreferenceHelper.instance(getApplicationContext()).isReadMessangerOn()
					&& !PreferenceHelper.instance(getApplicationContext()).isReadSNSOn())
				return;
			
			if(!TextUtils.isEmpty(event.getPackageName())) {
				
				String pkg = event.getPackageName().toString();
				
				// getText runs here as well, so the reflection is done once for the log and
				// possibly again below.
				Logging.i(NotificationServiceForBeforeJellybeanMR2.class.getSimpleName() + "|onAccessibilityEvent|"
						+ pkg + "|"
						+ event.getText().toString() + "|"
						+ getText(event) + "|"
						+ TextUtils.isEmpty(event.getText().toString().replace("[", "").replace("]", "").trim()));
				
				if(pkg.equals("com.kakao.talk")) {
					// Blank events return before the gate closes, so they do not start the 500 ms
					// window.
					if(!_canReceiveKakaoTalk || TextUtils.isEmpty(event.getText().toString().replace("[", "").replace("]", "").trim()))
						return;
					
					_canReceiveKakaoTalk = false;
					
					// new Handler() binds to the calling thread's Looper, which runs the reopening
					// Runnable.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							_canReceiveKakaoTalk = true;
						}
					}, 500);
				}
				
				String msg = null;
				
				// SNS 메세지는 Notification으로 받음
				if(pkg.equals("com.nhn.android.band") || pkg.equals("com.kakao.story") || pkg.equals("kr.co.vcnc.android.couple"))
					msg = getText(event);
				else {
					if(TextUtils.isEmpty(event.getText().toString().replace("[", "").replace("]", "").trim()))
						msg = getText(event);
					else
						msg = event.getText().toString();
				}
				
				if(TextUtils.isEmpty(msg))
					return;
				
				msg = TTSMessageUtil.makeTTSMsg(getApplicationContext(), pkg, msg);
				
				if(TextUtils.isEmpty(msg))
					return;
				
				String action = getString(R.string.action_read_messenger_msg);
				if(TTSMessageUtil.isFromSNS(pkg)) {
					action = getString(R.string.action_read_sns_msg);
				}
				
				Intent intent = new Intent(action);
				intent.setPackage(getPackageName());
				intent.putExtra("message", msg);
				sendBroadcast(intent);
			}
	}
	
	/**
	 * Counts actions whose reflected type is 9 or 10 and returns the value of the second such
	 * action. Types 9, 10 return the type-10 value, while a single match returns null. Any
	 * exception also yields null, such as parcelable data that is not a Notification or a null
	 * content view.
	 */
	private String getText(AccessibilityEvent event) {
		
		try {
			Notification notification = (Notification) event.getParcelableData();
			RemoteViews views = notification.contentView;
			Class<?> secretClass = views.getClass();
			
			Field[] f = secretClass.getDeclaredFields();
			for (int i = 0; i < f.length; i++) {
				if (f[i].getName().equals("mActions")) {
					f[i].setAccessible(true);
					
					int cnt = 0;
					ArrayList<Object> actions = (ArrayList<Object>) f[i].get(views);
					for (Object action : actions) {
						Field[] overfields = action.getClass().getDeclaredFields();
						
						Object value = null;
						Integer type = null;
						for (Field field : overfields) {
							field.setAccessible(true);
							if(field.getName().equals("value")) {
								value = field.get(action);
							}
							else if(field.getName().equals("type")) {
								type = field.getInt(action);
							}
						}
						
						if (type != null && (type == 9 || type == 10)) {
							cnt++;
							if (cnt == 2)
								return value.toString();
						}
					}
				}
			}
		}
		catch (Exception e) {}
		
		return null;
	}
	
	@Override
	public void onInterrupt() {
	}
	
	@Override
	protected void onServiceConnected() {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// Only notification-state-changed events are requested, with no delay between deliveries.
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.notificationTimeout = 0L;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		
		setServiceInfo(info);
	}
	
}
