/*
 * Walks the user through system settings until a required service state holds, then saves the
 * setting through the subclass's saveSnsSetting and finishes. Below API 18 the app must be listed
 * among the accessibility services; from API 18 on it must not be listed there but must be a
 * notification listener. Each unmet condition shows a non-cancelable dialog whose OK button opens
 * the matching settings screen for a result, and onActivityResult re-checks on return, either
 * saving and finishing or, after the turn-off screen, running the whole check again.
 */
package kr.sylemex.btreader_common.bases;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.fragments.SimpleDialogFragment;
import kr.sylemex.btreader_common.utils.PreferenceHelper;
import kr.sylemex.btreader_common.utils.SystemUtil;

public abstract class BaseSNSSettingPopup extends BasePopupActivity {

	/**
	 * The three request codes tell onActivityResult which settings screen has returned.
	 */
	private static final int REQUEST_CODE_ACCESSIBILITY = 1001;
	private static final int REQUEST_CODE_NOTIFICATION_LISTENER = 1002;
	private static final int REQUEST_CODE_TURN_OFF_ACCESSIBILITY = 1003;
	protected PreferenceHelper _preferenceHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Set in onCreate, so it is null before then; subclasses can use it, for example from
		// saveSnsSetting.
		_preferenceHelper = PreferenceHelper.instance(getApplicationContext());
	}
	
	
	protected void accessibilityAndNotiMangerSetting()
	{
		// Below API 18 only the accessibility service route is checked.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if(SystemUtil.isContainedInAccessbility(getApplicationContext()))
			{
				saveSnsSetting();
				finish();
				
			}
			else
			{
				final SimpleDialogFragment fragment = new SimpleDialogFragment();
				fragment.setTitle(getString(R.string.information));
				fragment.setMessage(getString(R.string.accessibility_msg));
				fragment.setTitleIcon(android.R.drawable.ic_menu_info_details);
				
				fragment.setOnOkClickLitener(getString(R.string.accessibility_setting_popup_ok), new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
						startActivityForResult(intent, REQUEST_CODE_ACCESSIBILITY);
						
						fragment.getDialog().dismiss();
					}
				});
				
				// Not cancelable, so back or an outside touch cannot close the dialog; only the OK
				// listener dismisses it.
				fragment.setCancelable(false);
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				fragment.show(ft, "dialog");
			}
		}
		else
		{
			// From API 18 on, an enabled accessibility service must be turned off before the
			// notification listener step is reached.
			if(SystemUtil.isContainedInAccessbility(getApplicationContext()))
			{
				final SimpleDialogFragment fragment = new SimpleDialogFragment();
				fragment.setTitle(getString(R.string.information));
				fragment.setMessage(getString(R.string.accessibility_off_msg));
				fragment.setTitleIcon(android.R.drawable.ic_menu_info_details);
				
				fragment.setOnOkClickLitener(getString(R.string.accessibility_setting_popup_ok), new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
						// On return, onActivityResult calls accessibilityAndNotiMangerSetting
						// again, which re-checks this state.
						startActivityForResult(intent, REQUEST_CODE_TURN_OFF_ACCESSIBILITY);
						
						fragment.getDialog().dismiss();
					}
				});
				
				fragment.setCancelable(false);
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				fragment.show(ft, "dialog");
			}
			else
			{
				// Reached only when the app is not among the accessibility services.
				if(SystemUtil.isContainedInNotificationListeners(getApplicationContext()))
				{
					saveSnsSetting();
					finish();
					
				}
				else
				{
					final SimpleDialogFragment fragment = new SimpleDialogFragment();
					fragment.setTitle(getString(R.string.information));
					fragment.setMessage(getString(R.string.notiservice_msg));
					fragment.setTitleIcon(android.R.drawable.ic_menu_info_details);
					
					fragment.setOnOkClickLitener(getString(R.string.accessibility_setting_popup_ok), new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// Opens the notification listener settings screen by its action
							// string.
							Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
							startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_LISTENER);
							
							fragment.getDialog().dismiss();
						}
					});
					
					fragment.setCancelable(false);
					
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					fragment.show(ft, "dialog");
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE_ACCESSIBILITY)
		{
			// If the service is still not enabled, the activity stays open and no dialog is shown
			// again.
			if(SystemUtil.isContainedInAccessbility(getApplicationContext()))
			{
				saveSnsSetting();
				finish();
			}
		}
		else if(requestCode == REQUEST_CODE_NOTIFICATION_LISTENER)
		{
			if(SystemUtil.isContainedInNotificationListeners(getApplicationContext()))
			{
				saveSnsSetting();
				finish();
			}
		}
		else if(requestCode == REQUEST_CODE_TURN_OFF_ACCESSIBILITY)
		{
			// Repeats the full check, so if the service is still enabled the turn-off dialog
			// appears again; otherwise the flow moves on to the notification listener check.
			accessibilityAndNotiMangerSetting();
		}
	}
	
	protected abstract void saveSnsSetting();

}
