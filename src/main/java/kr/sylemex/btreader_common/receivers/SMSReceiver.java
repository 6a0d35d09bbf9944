/*
 * Turns an incoming SMS into a request to read it aloud. It checks the app's preferences and the
 * screen state, rebuilds the text from its PDUs and reduces the sender to digits. It then looks up
 * a contact name and broadcasts the formatted text to a receiver inside this app.
 */
package kr.sylemex.btreader_common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.AddressUtil;
import kr.sylemex.btreader_common.utils.Logging;
import kr.sylemex.btreader_common.utils.PreferenceHelper;
import kr.sylemex.btreader_common.utils.SystemUtil;

public class SMSReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive and read by makeTTSMsg, so makeTTSMsg depends on
	 * onReceive setting it first.
	 */
	private Context _context = null;

	/**
	 * SMS 수신 시 실행되는 메서드
	 * 
	 * @param context
	 *            호출한 컨텍스트가 전달됨
	 * @param intent
	 *            Intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		_context = context;

		// Skips the message when toggleAppStop is false, or when reading is limited to display-off
		// and the screen is on.
		if (!PreferenceHelper.instance(_context).toggleAppStop() ||
				(PreferenceHelper.instance(_context).isReadWhenDisplayOff() &&
				SystemUtil.isScreenOn(_context))) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus != null) {
				ArrayList<String> msgs = new ArrayList<String>();
				String number = "";
				for (int i = 0; i < pdus.length; i++) {
					SmsMessage smsMsg = SmsMessage
							.createFromPdu((byte[]) pdus[i]);
					// Each PDU overwrites number, so the last segment's sender is kept.
					number = smsMsg.getDisplayOriginatingAddress();
					msgs.add(smsMsg.getDisplayMessageBody());
				}

				// ';' 가 포함된 번호는 첫 부분만 사용
				if (!TextUtils.isEmpty(number) && number.contains(";")) {
					// Only the part before the first ';' is kept; an empty leading part leaves
					// number empty.
					number = number.split(";")[0];
				}

				if (!TextUtils.isEmpty(number)) {
					// Removes every non-digit, so "+82 10-1234-5678" becomes "821012345678".
					number = number.trim().replaceAll("[^0-9]", "");
				}

				// The segments of a long message join as they were split
				String msg = TextUtils.join("", msgs);

				Logging.i("SMSReceiver|onReceive| length : " + msg.length());

				if (!TextUtils.isEmpty(msg)) {
					String ttsMsg = makeTTSMsg(number, msg);
					Logging.i("SMSReceiver|onReceive|tts msg length : " + ttsMsg.length() + "|");

					Intent i = new Intent(_context.getString(R.string.action_read_sms_mms_msg));
					// Limiting the intent to this app's package keeps other apps from receiving
					// the message text.
					i.setPackage(_context.getPackageName());
					i.putExtra("app_name", "SMS/MMS");
					i.putExtra("icon_res_name", "indi_noti_sms");
					i.putExtra("message", ttsMsg);
					_context.sendBroadcast(i);
				}
			}
		}
	}

	/**
	 * TTS 에서 읽어줄 문자열 반환
	 * 
	 * @param phoneNumber
	 *            전화번호
	 * @param message
	 *            수신된 문자 메시지
	 * 
	 * @return TTS 엔진이 읽을 문자열
	 */
	private String makeTTSMsg(String phoneNumber, String message) {
		String displayName = null;
		if(!TextUtils.isEmpty(phoneNumber)) {
			displayName = AddressUtil.displayName(_context, phoneNumber);
		}
		String msg;
		// A missing number and a failed lookup both fall back to the template without a name,
		// where only "$msg" is filled.
		if (TextUtils.isEmpty(displayName)) {
			msg = _context.getString(R.string.msg_read_sms);
			msg = msg.replace("$msg", message);

		} else {
			msg = _context.getString(R.string.msg_read_sms_with_name);
			msg = msg.replace("$name", displayName);
			msg = msg.replace("$msg", message);
		}
		return msg;
	}
}
