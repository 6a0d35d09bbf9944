package kr.sylemex.btreader_common.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import kr.sylemex.btreader_common.bases.BaseSelectDialogFragment;
import kr.sylemex.btreader_common.views.VibratePatternSelectPopupView;

public class VibratePatternSelectDialogFragment extends
		BaseSelectDialogFragment {
	private String _currentName;
	private int _currentValue;
	@SuppressLint("ValidFragment")
	private VibratePatternSelectPopupView _vibratePatternSelectPopupView;

	/**
	 * The system recreates the fragment through this one, with the arguments it was given.
	 */
	public VibratePatternSelectDialogFragment() {
	}

	/**
	 * The name and value go in the arguments, so a fragment recreated by the system keeps them.
	 */
	public VibratePatternSelectDialogFragment(String name, int value) {
		Bundle arguments = new Bundle();
		arguments.putString("name", name);
		arguments.putInt("value", value);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		_currentName = getArguments().getString("name");
		_currentValue = getArguments().getInt("value");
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
