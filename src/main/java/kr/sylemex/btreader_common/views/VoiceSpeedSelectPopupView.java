/*
 * A popup body that lets the user choose one of three voice speeds (fast, normal, slow). Each
 * speed is a radio button inside its own tappable row. The inflated layout becomes this view's
 * single child, and the starting selection comes from the stored preference. Picking a speed keeps
 * the three radios exclusive and broadcasts a sample message with that speed so it can be heard at
 * once. The choice is stored only when saveSetting is called, and the host supplies the OK and
 * Cancel behaviour through setBtnClickListener.
 */
package kr.sylemex.btreader_common.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.PreferenceHelper;
import kr.sylemex.btreader_common.utils.SystemUtil;

public class VoiceSpeedSelectPopupView extends LinearLayout {
	private RadioButton _radioFast;
	private RadioButton _radioNormal;
	private RadioButton _radioSlow;
	private Button _btnOk;
	private Button _btnCancel;

	/**
	 * Runs for the newly checked button and for each one unchecked, but only the checked one acts.
	 * Each radio's tag must hold an integer string equal to its speed_*_value resource, or
	 * parseInt throws or changeCheckbox unchecks the button just picked. changeCheckbox re-enters
	 * this listener with isChecked false, which is why that case does nothing.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				int speed = Integer.parseInt(buttonView.getTag().toString());
				
				changeCheckbox(speed);
				
				Intent intent = new Intent(getContext().getString(R.string.action_just_speak_for_voice_speed_changed));
				String msg = String.format( getContext().getString(R.string.btreader_introduction), SystemUtil.versionName(getContext()));
				intent.putExtra("message", msg);
				intent.putExtra("speed", speed);
				getContext().sendBroadcast(intent);
			}
		}
	};
	
	/**
	 * Makes a whole row a tap target. RadioButton.toggle only checks, so tapping the row of the
	 * speed already chosen changes nothing.
	 */
	private OnClickListener layoutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layout_fast) {
				_radioFast.toggle();
			} else if (v.getId() == R.id.layout_normal) {
				_radioNormal.toggle();
			} else if (v.getId() == R.id.layout_slow) {
				_radioSlow.toggle();
			}
		}
	};
	
	public VoiceSpeedSelectPopupView(Context context) {
		super(context);
		init(context);
	}
	
	public VoiceSpeedSelectPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public VoiceSpeedSelectPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The layout is inflated without a parent, so its layout params are set by hand before it is
	 * added.
	 */
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_voice_speed_setting, null);
		
		ViewGroup layoutFast = (ViewGroup) view.findViewById(R.id.layout_fast);
		ViewGroup layoutNormal = (ViewGroup) view.findViewById(R.id.layout_normal);
		ViewGroup layoutSlow = (ViewGroup) view.findViewById(R.id.layout_slow);
		
		layoutFast.setOnClickListener(layoutClickListener);
		layoutNormal.setOnClickListener(layoutClickListener);
		layoutSlow.setOnClickListener(layoutClickListener);
		
		_btnOk = (Button) view.findViewById(R.id.btn_ok);
		_btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		_radioFast = (RadioButton) view.findViewById(R.id.radio_fast);
		_radioNormal = (RadioButton) view.findViewById(R.id.radio_normal);
		_radioSlow = (RadioButton) view.findViewById(R.id.radio_slow);
		
		// This runs before the listeners are attached, so showing the stored speed sends no
		// broadcast.
		changeCheckbox(PreferenceHelper.instance(context).voiceSpeed());
		
		_radioFast.setOnCheckedChangeListener(checkedChangeListener);
		_radioNormal.setOnCheckedChangeListener(checkedChangeListener);
		_radioSlow.setOnCheckedChangeListener(checkedChangeListener);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		
		this.addView(view);
	}
	
	/**
	 * Sets all three explicitly, so at most one stays checked. For example, a speed equal to
	 * speed_slow_value checks slow and unchecks normal and fast. A speed that matches no resource
	 * leaves all three unchecked.
	 */
	private void changeCheckbox(int speed) {
		_radioSlow.setChecked(speed == getResources().getInteger(R.integer.speed_slow_value));
		_radioNormal.setChecked(speed == getResources().getInteger(R.integer.speed_normal_value));
		_radioFast.setChecked(speed == getResources().getInteger(R.integer.speed_fast_value));
	}
	
	public void saveSetting() {
		// Normal is the default, so if no radio is checked the normal tag is what gets stored.
		int speed = Integer.parseInt(_radioNormal.getTag().toString());
		
		if (_radioFast.isChecked()) {
			speed = Integer.parseInt(_radioFast.getTag().toString());
		} else if (_radioSlow.isChecked()) {
			speed = Integer.parseInt(_radioSlow.getTag().toString());
		}
		
		PreferenceHelper.instance(getContext()).putVoiceSpeed(speed);
	}
	
	/**
	 * The buttons are found in init, so the listeners can be attached at any time after
	 * construction.
	 */
	public void setBtnClickListener(View.OnClickListener okListener, View.OnClickListener cancelListener) {
		_btnOk.setOnClickListener(okListener);
		_btnCancel.setOnClickListener(cancelListener);
	}
}
