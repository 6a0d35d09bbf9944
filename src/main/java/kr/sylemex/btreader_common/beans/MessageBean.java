/*
 * Carries an app name, an icon resource name and a message text. It parses them from JSON and
 * writes them back under the same three key constants, so toJsonObject output feeds back into the
 * string constructor.
 */
package kr.sylemex.btreader_common.beans;

import org.json.JSONObject;

public class MessageBean {

	private static final String APP_NAME = "app_name";
	private static final String ICON_RES_NAME = "icon_res_name";
	private static final String MESSAGE = "message";
	public String appName;
	public String iconResName;
	public String message;

	/**
	 * A missing key or bad JSON is printed and ends parsing, leaving that field and all later ones
	 * null.
	 */
	public MessageBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			appName = json.getString(APP_NAME);
			iconResName = json.getString(ICON_RES_NAME);
			message = json.getString(MESSAGE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MessageBean(String appName, String iconResName, String message) {
		this.appName = appName;
		this.iconResName = iconResName;
		this.message = message;
	}

	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();

		try {
			result.put(APP_NAME, appName);
			result.put(ICON_RES_NAME, iconResName);
			result.put(MESSAGE, message);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
