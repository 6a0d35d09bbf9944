/*
 * Shows the vibrate patterns named in a string array as a single-choice list. Tapping a row
 * vibrates a sample by broadcast, and saveSetting stores the checked position for one kind of
 * notification. The kind and the starting row come from the three-argument constructor. The other
 * constructors leave the kind unset and start on row 0.
 */
package kr.sylemex.btreader_common.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

public class VibratePatternSelectPopupView extends LinearLayout {
	private ListView _listview;
	private Button _btnOk;
	private Button _btnCancel;
	private String _currentName;
	/**
	 * The row checked when init runs. The three-argument constructor sets it before calling init.
	 */
	private int _currentValue = 0;
	
	public VibratePatternSelectPopupView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public VibratePatternSelectPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VibratePatternSelectPopupView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_vibrate_pattern_setting_dialog, null);
		_btnOk = (Button) view.findViewById(R.id.btn_ok);
		_btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		String[] items = getResources().getStringArray(R.array.vibrate_pattern_name);
		// Rows come from vibrate_pattern_name in array order, so a row's position is the value
		// saved for it.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_single_choice, items);
		_listview = (ListView) view.findViewById(android.R.id.list);
		_listview.setAdapter(adapter);
		_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_listview.setOnItemClickListener(itemClickListener);
		// Checks the row at _currentValue, so stored positions must follow the array's order.
		_listview.setItemChecked(_currentValue, true);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
	}
	
	public VibratePatternSelectPopupView(Context context, String name, int value) {
		super(context);
		this._currentName = name;
		// The fields are assigned before init so that init checks the given row.
		this._currentValue = value;
		init(context);
	}
	
	public void setBtnClickListener(OnClickListener okListener, OnClickListener cancelListener) {
		_btnOk.setOnClickListener(okListener);
		_btnCancel.setOnClickListener(cancelListener);
	}
	
	public void saveSetting() {
		// Holds the checked list position, or -1 when no row is checked.
		int selected = _listview.getCheckedItemPosition();
		// Only the kinds sms, messenger and sns are saved; any other name writes nothing.
		if (_currentName.equals("sms")) {
			PreferenceHelper.instance(getContext()).putVibrateSMS(selected);
		} else if (_currentName.equals("messenger")) {
			PreferenceHelper.instance(getContext()).putVibrateMessenger(selected);
		} else if (_currentName.equals("sns")) {
			PreferenceHelper.instance(getContext()).putVibrateSNS(selected);
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping a row only plays a sample. The broadcast carries the position as the vibrate
			// extra, and nothing is stored until saveSetting.
			Intent intent = new Intent(getContext().getString(R.string.action_just_vibrate));
			intent.putExtra("vibrate", position);
			getContext().sendBroadcast(intent);
		}
	};

}
