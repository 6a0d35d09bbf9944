/*
 * Looks up contact display names by phone number and builds the contact and message lists that
 * other code reads aloud. Name lookup first tries the number as given and then its formatted form.
 * Speed-dial and favorite contacts come from JSON strings held by PreferenceHelper and become
 * ContactBean objects. The call log and the SMS inbox are each queried for their ten newest rows,
 * which become contacts or templated message strings; call-log entries without a number are
 * dropped, and SMS names come from the provider or the contacts lookup.
 */
package kr.sylemex.btreader_common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.beans.ContactBean;

import org.json.JSONArray;

public class AddressUtil {

	/**
	 * Only when the raw number finds nothing (null or empty) is the PhoneNumberUtils-formatted
	 * number tried, so a contact stored in either form matches; if neither matches, the result is
	 * null or empty.
	 */
	public static String displayName(Context context, String phoneNo) {
		String name = AddressUtil.displayNameByNumber(context, Uri.encode(phoneNo));
		if(TextUtils.isEmpty(name)){
			name = AddressUtil.displayNameByNumber(context, Uri.encode(PhoneNumberUtils.formatNumber(phoneNo)));
		}
		return name;
	}

	/**
	 * Queries the PhoneLookup filter URI with the already-encoded number and returns the first
	 * row's display_name; any exception during the query leaves the result null.
	 */
	private static String displayNameByNumber(Context context, String phoneNo){
		String name = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phoneNo);
			Cursor cursor = context.getContentResolver().query(uri, new String[]{"display_name"}, null, null, null); 
			// An empty cursor skips the read and leaves name null.
			if(cursor.getCount() > 0){
				cursor.moveToFirst(); 
				name = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {}
		return name;
	}
	
	/**
	 * Get Speed dial contact
	 * @param context
	 * @return
	 */
	public static ContactBean directDialContact(Context context){
		String jsonString = PreferenceHelper.instance(context).speedDialSelectedContact();
		// A missing or empty preference gives null, so callers must check before using the
		// contact.
		return TextUtils.isEmpty(jsonString) ? null : new ContactBean(jsonString);
	}
	
	/**
	 * Get Speed Dial Contact name in parentheses, or an empty string if no speed dial contact is set.
	 * @param context
	 * @return
	 */
	public static String directDialContactName(Context context){
		String speed_dial_contact = "";
		ContactBean contact = directDialContact(context);
		if(contact != null) speed_dial_contact = "("+contact.getName()+")";
		return speed_dial_contact;
	}
	
	/**
	 * get favorite contacts saved in preferences
	 * @param context
	 * @return
	 */
	public static ArrayList<ContactBean> favoriteCallContacts(Context context) {
		ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
		// The preference holds a JSON array of strings, each of which is parsed into its own
		// ContactBean.
		String jsonString = PreferenceHelper.instance(context).speedDialSelectedContacts();
		if(!TextUtils.isEmpty(jsonString)){
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					String string = jsonArray.getString(i);
					ContactBean contact = new ContactBean(string);
					contacts.add(contact);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contacts;
	}
	
	/**
	 * get favorite contacts name string
	 * @param context
	 * @return
	 */
	public static String favoriteCallContactsName(Context context) {
		String contactsName = "";
		ArrayList<ContactBean> contacts = favoriteCallContacts(context);
		ArrayList<String> names = new ArrayList<String>();
		for (ContactBean contact : contacts) {
			names.add(contact.getName());
		}
		
		if(!names.isEmpty()){
			// For example, favorites A and B give "(A,B)"; with no favorites the result stays "".
			contactsName = "("+TextUtils.join(",",names)+")";
		}
		return contactsName;
	}
	
	/**
	 * get call history from call log
	 * @param context
	 * @return
	 */
	public static ArrayList<ContactBean> callHistory(Context context) {
		ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();

		String[] projection = new String[] {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER};
		String where = null;
		String[] selectionArgs = null;
		// The limit is appended to the sort clause, so at most the ten newest calls come back.
		String sortOrder = android.provider.CallLog.Calls.DATE + " DESC limit 10";
		Cursor callLogCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where, selectionArgs, sortOrder);
		int nameColumn = callLogCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		int phoneNumberColumn = callLogCursor.getColumnIndex(CallLog.Calls.NUMBER);

		if (callLogCursor.getCount() != 0) {
			callLogCursor.moveToFirst();
			while (callLogCursor.isAfterLast() == false) {
				String cachedName = callLogCursor.getString(nameColumn);
				String phoneNumber = callLogCursor.getString(phoneNumberColumn);
				// Rows without a number are skipped, so the list can hold fewer than ten contacts.
				if(!TextUtils.isEmpty(phoneNumber)){
					if(TextUtils.isEmpty(cachedName)) {
						// Without a cached name, the number spelled out by StringUtil.digitByDigit
						// stands in as the name.
						cachedName = StringUtil.digitByDigit(phoneNumber);
					}

					ContactBean contact = new ContactBean(context, null, cachedName, phoneNumber);
					contacts.add(contact);
				}
				callLogCursor.moveToNext();
			}
		}
		callLogCursor.close();
		return contacts;
	}
	
	/**
	 * get latest 10 sms messages as readable text
	 * @return
	 */
	public static ArrayList<String> latestSMSMessages(Context context) {
		ArrayList<String> messages = new ArrayList<String>();
		Uri uriSMSURI = Uri.parse("content://sms/inbox");
		// Same limit trick as the call log: the ten newest messages by date.
		Cursor cur = context.getContentResolver().query(uriSMSURI, null, null, null, "date desc limit 10");
		if(cur.getCount() != 0) {
			// Walking from the last row back to the first makes the list run from oldest to newest
			// among those ten.
			cur.moveToLast();
			while(cur.isBeforeFirst() == false) {
				String body = cur.getString(cur.getColumnIndex("body"));
				String address = cur.getString(cur.getColumnIndex("address"));
				String name = null;
				// getColumnIndex returns -1 when the provider has no name column; that case and an
				// empty name both fall back to the contacts lookup.
				if(cur.getColumnIndex("name") == -1){
					name = AddressUtil.displayName(context, address);
				}
				else{
					name = cur.getString(cur.getColumnIndex("name"));
					if(TextUtils.isEmpty(name)) name = AddressUtil.displayName(context, address);
				}
				
				String msg = null;
				// Templates use the $msg and $name placeholders; when no name is found, the
				// template without a name is used.
				if(TextUtils.isEmpty(name)){
					msg = context.getString(R.string.msg_read_sms).replace("$msg", body);
				}
				else{
					msg = context.getString(R.string.msg_read_sms_with_name).replace("$name", name).replace("$msg", body);
				}
				messages.add(msg);
				cur.moveToPrevious();
			}
		}
		cur.close();
		return messages;
	}
}
