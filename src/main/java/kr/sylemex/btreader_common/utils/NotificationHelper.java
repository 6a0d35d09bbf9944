/*
 * Builds and refreshes an ongoing custom-layout notification for a service, with a reading on/off
 * toggle, a play/pause button and a title area that opens MainActivity. Every update method does
 * nothing until putCanShow or putCanShowOnly sets _canShow, and again after hide. Updates edit the
 * shared RemoteViews _smallView. They post _notification through startForeground only while the
 * show-app-icon preference is on. Button clicks send intents to MainService, with actions taken
 * from string resources.
 */
package kr.sylemex.btreader_common.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.activities.MainActivity;
import kr.sylemex.btreader_common.beans.MessageBean;
import kr.sylemex.btreader_common.services.MainService;

public class NotificationHelper {
	public static final String STATUS_CONNECT_DEVICE = "Connected";
	public static final String STATUS_BLUETOOTH_ON_BUT_NOT_CONN_DEVICE = "Not Connected";
	public static final String STATUS_BLUETOOTH_OFF = "OFF";
	
	private Service _service;
	private Context _context;
	private RemoteViews _smallView;
	private NotificationCompat.Builder _notificationBuilder;
	private Notification _notification;

	/**
	 * Every startForeground call uses this one id, so each update replaces the same notification.
	 */
	private static final int NOTIFICATION_ID = 2131034162;
	/**
	 * Guards every update method. putCanShowOnly sets it and hide clears it.
	 */
	private boolean _canShow = false;

	private Intent _playToggleIntent;
	private PendingIntent _playTogglePendingIntent;
	private Intent _onToggleIntent;
	private PendingIntent _onTogglePendingIntent;

	public NotificationHelper(Service service){
		_service = service;
		_context = service.getApplicationContext();
		// Pendingintent 생성

		_playToggleIntent 			= new Intent(_context, MainService.class);
		
		
		_onToggleIntent 			= new Intent(_context, MainService.class);
		_onToggleIntent.setAction(_context.getString(R.string.action_read_service_change));
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent matching this intent and creates a
		// fresh one.
		_onTogglePendingIntent 		= PendingIntent.getService(_context, 0, _onToggleIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
		
		Intent runIntent     		= new Intent(_context, MainActivity.class);
		// Request code 1 keeps this activity PendingIntent apart from the service ones, which use
		// 0.
		PendingIntent runPendingIntent 	= PendingIntent.getActivity(_context, 1, runIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		_smallView 					= new RemoteViews(_context.getPackageName(), R.layout.view_notification);
		_smallView.setOnClickPendingIntent(R.id.btn_toggle_on, _onTogglePendingIntent);
		_smallView.setOnClickPendingIntent(R.id.layout_title, runPendingIntent);

		Resources res = _context.getResources();
		_notificationBuilder = new NotificationCompat.Builder(_context)
				.setSmallIcon(R.drawable.stat_notify_btheadset_off)
				.setTicker(res.getString(R.string.app_name))
				.setContentTitle(res.getString(R.string.app_name))
				;
		
		
		_notification = _notificationBuilder.build();
		
		// The custom layout is attached after build. The flags stop the user from clearing the
		// notification.
		_notification.contentView = _smallView;
		_notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
	}

	/**
	 * Example: "Connected" with reading on gives icon_on, the headset icon, and a visible play
	 * button and app icon. "Not Connected" hides both and keeps the off icons. With reading off,
	 * the text becomes "OFF" whatever was passed in.
	 */
	public void putStatusDescription(String description) {
		if (_canShow) {
			boolean isReadServiceOn = PreferenceHelper.instance(_context).isReadServiceOn(); 
			if(isReadServiceOn)_smallView.setImageViewResource(R.id.btn_toggle_on, R.drawable.noti_read_on_button);
			else _smallView.setImageViewResource(R.id.btn_toggle_on, R.drawable.noti_read_off_button);
			
			int appIconId = R.drawable.icon_off;
			int imgId = R.drawable.stat_notify_btheadset_off;
			Logging.i("NotificationHelper|putStatusDescription|" + description +"|");
			if(STATUS_CONNECT_DEVICE.equals(description)){
				if(isReadServiceOn){
					appIconId = R.drawable.icon_on;
					imgId = R.drawable.stat_notify_btheadset;
					_smallView.setViewVisibility(R.id.btn_toggle_play, View.VISIBLE);
					_smallView.setViewVisibility(R.id.img_app_icon, View.VISIBLE);
				}
			}
			else {
				_smallView.setViewVisibility(R.id.btn_toggle_play, View.GONE);
				_smallView.setViewVisibility(R.id.img_app_icon, View.GONE);
			}
			if(!isReadServiceOn){
				description = STATUS_BLUETOOTH_OFF;
				_smallView.setViewVisibility(R.id.btn_toggle_play, View.GONE);
				_smallView.setViewVisibility(R.id.img_app_icon, View.GONE);
			}
			_smallView.setTextViewText(android.R.id.content, description);
			_smallView.setImageViewResource(android.R.id.icon, appIconId);
			_notificationBuilder.setSmallIcon(imgId);
			// A new build is needed because the small icon changed on the builder. The layout is
			// attached again because build returns a new Notification.
			_notification = _notificationBuilder.build();
			_notification.contentView = _smallView;
			if (PreferenceHelper.instance(_context).isShowAppIcon()) {
				_service.startForeground(NOTIFICATION_ID, _notification);
			}
		}
	}

	public void showPlayButton(){
		if (_canShow) {
			// The message at the read position is looked up and left stored; when none is stored a
			// placeholder with the app name and a no-message text is played instead.
			MessageBean bean = PreferenceHelper.instance(_context).popLastTTSMessageBean();
			if(bean == null) 
				bean = new MessageBean(_context.getString(R.string.app_name), null, _context.getString(R.string.no_saved_sns_msg));
			// Only the message text travels as an extra. showPauseButton later reuses this same
			// intent, so the extra stays on it.
			_playToggleIntent.putExtra("message", bean.message);
			_playToggleIntent.setAction(_context.getString(R.string.action_force_play_stored_message));
			// This uses the same request code 0 as the toggle PendingIntent, but its different
			// action keeps the two distinct.
			_playTogglePendingIntent 	= PendingIntent.getService(_context, 0, _playToggleIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
			if (!TextUtils.isEmpty(bean.iconResName)) {
				// The icon is looked up by resource name. getIdentifier returns 0 when no drawable
				// has that name.
				int resId = _context.getResources().getIdentifier(bean.iconResName, "drawable", _context.getPackageName());
				_smallView.setImageViewResource(R.id.img_app_icon, resId);
			}
			_smallView.setImageViewResource(R.id.btn_toggle_play, R.drawable.noti_play_button);
			_smallView.setOnClickPendingIntent(R.id.btn_toggle_play, _playTogglePendingIntent);
			if (PreferenceHelper.instance(_context).isShowAppIcon()) {
				// The existing _notification is posted again. Its contentView is the same
				// _smallView object, so the edits above appear.
				_service.startForeground(NOTIFICATION_ID, _notification);
			}
		}
	}


	public void showPauseButton(){
		if (_canShow) {
			_smallView.setImageViewResource(R.id.btn_toggle_play, R.drawable.noti_pause_button);
			// Only the action changes here. The intent still carries the message extra set by
			// showPlayButton.
			_playToggleIntent.setAction(_context.getString(R.string.action_force_pause_stored_message));
			_playTogglePendingIntent 	= PendingIntent.getService(_context, 0, _playToggleIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
			_smallView.setOnClickPendingIntent(R.id.btn_toggle_play, _playTogglePendingIntent);
			if (PreferenceHelper.instance(_context).isShowAppIcon()) {
				_service.startForeground(NOTIFICATION_ID, _notification);
			}
		}
	}

	/**
	 * Refreshes only the toggle image from the stored preference and leaves the text and icons
	 * alone.
	 */
	public void toggleResdServiceButton(){
		if (_canShow) {
			boolean isReadServiceOn = PreferenceHelper.instance(_context).isReadServiceOn(); 
			if(isReadServiceOn)_smallView.setImageViewResource(R.id.btn_toggle_on, R.drawable.noti_read_on_button);
			else _smallView.setImageViewResource(R.id.btn_toggle_on, R.drawable.noti_read_off_button);
			if (PreferenceHelper.instance(_context).isShowAppIcon()) {
				_service.startForeground(NOTIFICATION_ID, _notification);
			}
		}
	}


	public void hide() {
		// stopForeground(true) also removes the notification. Clearing _canShow then blocks
		// further updates.
		_service.stopForeground(true);
		_canShow = false;
	}



	/**
	 * Enables updates, then posts right away through showPlayButton.
	 */
	public void putCanShow(){
		putCanShowOnly();
		showPlayButton();
	}
	
	/**
	 * Enables updates without posting. The notification appears on the next update call.
	 */
	public void putCanShowOnly(){
		_canShow = true;
	}
}
