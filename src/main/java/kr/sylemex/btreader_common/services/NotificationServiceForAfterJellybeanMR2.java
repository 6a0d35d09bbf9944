/*
 * Listens for posted notifications, picks a readable message from each and broadcasts it to this
 * app's reader. A notification is handled only after three preference gates pass. Its text comes
 * from the ticker or the EXTRA_TEXT extra, chosen per package, and is then rewritten by
 * TTSMessageUtil.makeTTSMsg. Text read from the content view by reflection is only logged. Empty
 * results are dropped at each step.
 */
package kr.sylemex.btreader_common.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.Logging;
import kr.sylemex.btreader_common.utils.PreferenceHelper;
import kr.sylemex.btreader_common.utils.SystemUtil;
import kr.sylemex.btreader_common.utils.TTSMessageUtil;

@SuppressLint("NewApi")
public class NotificationServiceForAfterJellybeanMR2 extends NotificationListenerService {
	
	@Override
	public void onNotificationPosted(StatusBarNotification event) {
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
		
		String pkg = event.getPackageName().toString();
		String tickerText = null;
		String extrasText = null;
		String customText = null;
		
		// Each source sits in its own try, so a missing ticker or extra, which throws on
		// toString(), leaves just that variable null while the others are still read.
		try {
			tickerText = event.getNotification().tickerText.toString();
		}
		catch(Exception e) {}
		try {
			customText = getText(event);
		}
		catch(Exception e) {}
		try {
			extrasText = event.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		}
		catch(Exception e) {}
		
		Logging.i(NotificationServiceForAfterJellybeanMR2.class.getSimpleName() + "|onNotificationPosted|" + pkg + "|" + tickerText + "|" + extrasText + "|" + customText + "|");
		
		if(TextUtils.isEmpty(pkg))
			return;
		
		// 카카오톡은 틱커텍스트가 없는경우 넘김
		if(pkg.equals("com.kakao.talk") && tickerText == null) {
			Logging.d("[kakao.talk]tickerText=" + tickerText);
			
			return;
		}
		
		// With no ticker the extras text is used instead. With neither, nothing is sent.
		if(TextUtils.isEmpty(tickerText)) {
			if(TextUtils.isEmpty(extrasText))
				return;
			tickerText = extrasText;
		}
		String msg = tickerText;
		
		// SNS 메세지는 EXTRA TEXT 사용
		if(pkg.equals("com.nhn.android.band") || pkg.equals("com.kakao.story") || pkg.equals("kr.co.vcnc.android.couple"))
			msg = extrasText;
		else if(pkg.equals("com.bbm") || pkg.equals("com.kakao.talk") || pkg.equals("org.telegram.messenger"))
			msg = tickerText;
		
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
	
	/**
	 * Reads the content view's private mActions list by reflection, then each action's own fields
	 * named value and type; getDeclaredFields sees only fields of the action's exact class. Text
	 * is overwritten on every match, so the last action whose type is 10 wins: types 4, 10, 10
	 * with values x, A, B give B. On any exception the trace is printed and whatever was found so
	 * far, or null, is returned.
	 */
	private String getText(StatusBarNotification event) {
		String text = null;

		try {
			Notification notification = event.getNotification();
			RemoteViews views = notification.contentView;
			Class<?> secretClass = views.getClass();

			Field[] f = secretClass.getDeclaredFields();
			for (int i = 0; i < f.length; i++) {
				if (f[i].getName().equals("mActions")) {
					f[i].setAccessible(true);

					ArrayList<Object> actions = (ArrayList<Object>) f[i].get(views);

					for (Object action : actions) {
						Field[] innerFields = action.getClass().getDeclaredFields();

						Object value = null;
						Integer type = null;
						for (Field field : innerFields) {
							field.setAccessible(true);
							if(field.getName().equals("value")) {
								value = field.get(action);
							}
							else if(field.getName().equals("type")) {
								type = field.getInt(action);
							}
						}

						if (type != null && type == 10) {
							text = value.toString();
						}

					}
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}
	
	@Override
	public void onNotificationRemoved(StatusBarNotification event) {
	}
}
