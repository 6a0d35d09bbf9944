/*
 * Puts a voice speed selection popup in an AlertDialog, connecting the OK, cancel and dismiss
 * listeners inherited from the base class, and saves through that popup.
 */
package kr.sylemex.btreader_common.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import kr.sylemex.btreader_common.bases.BaseSelectDialogFragment;
import kr.sylemex.btreader_common.views.VoiceSpeedSelectPopupView;

public class VoiceSpeedSelectDialogFragment extends BaseSelectDialogFragment {

	private VoiceSpeedSelectPopupView _voiceSpeedSelectPopupView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		_voiceSpeedSelectPopupView = new VoiceSpeedSelectPopupView(
				getActivity());
		_voiceSpeedSelectPopupView.setBtnClickListener(okClickListener,
				cancelClickListener);

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(_voiceSpeedSelectPopupView).create();

		dialog.setOnDismissListener(onDismissListener);

		return dialog;
	}

	@Override
	protected void saveSetting() {
		// Relies on the view created in onCreateDialog, so a call made before the dialog is built
		// finds it null.
		_voiceSpeedSelectPopupView.saveSetting();
	}

}
