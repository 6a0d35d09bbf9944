/*
 * Holds a contact's id, name and phone number, and converts them to and from JSON keyed "id",
 * "name" and "phone".
 */
package kr.sylemex.btreader_common.beans;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ContactBean {
	private String mContactId;
	private String mName;
	private String mPhoneNumber;

	public ContactBean(Context context, String contactId, String name,
			String phoneNumber) {
		mContactId = contactId;
		mName = name;
		mPhoneNumber = phoneNumber;

	}

	/**
	 * A null or empty string leaves all fields null. A parse error keeps the fields read before
	 * it, so JSON without "name" sets only the id.
	 */
	public ContactBean(String info) {
		if (!TextUtils.isEmpty(info)) {
			try {
				JSONObject obj = new JSONObject(info);
				mContactId = obj.getString("id");
				mName = obj.getString("name");
				mPhoneNumber = obj.getString("phone");
			} catch (Exception e) {
			}
		}
	}

	public String getContactId() {
		return mContactId;
	}

	public String getName() {
		return mName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		try {
			result.put("name", mName);
			result.put("phone", mPhoneNumber);
			result.put("id", mContactId);
		} catch (Exception e) {
		}

		return result;
	}

	public String toJsonString() {
		String result = toJsonObject().toString();
		// Null fields are not stored, so a bean whose fields are all null gives "{}", which strips
		// to empty and becomes "".
		if (TextUtils.isEmpty(result.replace("{", "").replace("}", ""))) {
			result = "";
		}
		return result;
	}
}
