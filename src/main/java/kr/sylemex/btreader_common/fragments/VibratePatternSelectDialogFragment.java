package kr.sylemex.btreader_common.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import kr.sylemex.btreader_common.bases.BaseSelectDialogFragment;
import kr.sylemex.btreader_common.views.VibratePatternSelectPopupView;

@SuppressLint("ValidFragment")
public class VibratePatternSelectDialogFragment extends
		BaseSelectDialogFragment {
	private String _currentName;
	private int _currentValue;
	@SuppressLint("ValidFragment")
	private VibratePatternSelectPopupView _vibratePatternSelectPopupView;

	/**
	 * These arguments are kept only in fields, not in a Bundle. A fragment recreated by the system
	 * therefore gets no name or value, which is why the lint warning is suppressed.
	 */
	public VibratePatternSelectDialogFragment(String name, int value) {
		_currentName = name;
		_currentValue = value;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The current name and value seed the popup's initial selection.
		_vibratePatternSelectPopupView = new VibratePatternSelectPopupView(
				getActivity(), _currentName, _currentValue);

		_vibratePatternSelectPopupView.setBtnClickListener(okClickListener,
				cancelClickListener);
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(_vibratePatternSelectPopupView).create();

		dialog.setOnDismissListener(onDismissListener);
		
		return dialog;
	}

	@Override
	protected void saveSetting() {
		_vibratePatternSelectPopupView.saveSetting();
	}

}
